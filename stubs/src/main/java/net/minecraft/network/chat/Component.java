package net.minecraft.network.chat;

/**
 * Stand-in for the game's text component: a literal text or a translation key with arguments.
 */
public interface Component {
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null);
    }
}

package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Stand-in for the game's MutableComponent: resolves its key through the loaded language and
 * carries one colour style.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private ChatFormatting color;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        this.color = format;
        return this;
    }

    public ChatFormatting getColor() {
        return color;
    }

    @Override
    public String getString() {
        return text != null ? text : Language.translate(key, args);
    }
}

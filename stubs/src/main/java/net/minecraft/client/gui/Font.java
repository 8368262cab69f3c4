package net.minecraft.client.gui;

/**
 * Stand-in for the game's Font: 9 pixels high, 6 pixels a character.
 */
public class Font {
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }
}

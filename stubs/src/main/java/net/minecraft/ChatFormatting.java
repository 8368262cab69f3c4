package net.minecraft;

/**
 * Stand-in for the game's ChatFormatting: the text colours the mod uses.
 */
public enum ChatFormatting {
    GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55), AQUA(0x55FFFF), GOLD(0xFFAA00);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}

package net.minecraft.client;

/**
 * Stand-in for the game's KeyMapping: a press of its key counts a click that consumeClick takes.
 */
public class KeyMapping {
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.keyCode = keyCode;
    }

    public int getKeyCode() {
        return keyCode;
    }

    /** 替身游戏：玩家按下这个键。 */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}

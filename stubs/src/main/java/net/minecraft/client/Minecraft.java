package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;

/**
 * Stand-in for the game client (no window, no renderer): the open screen, the font, the options
 * and the work queued for the client thread. The stand-in game creates one at each start.
 */
public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public Screen screen;

    private final int guiWidth;
    private final int guiHeight;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** 把工作排到客户端线程（由 runTasks 执行）。 */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}

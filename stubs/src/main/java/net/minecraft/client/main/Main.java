/*
 * The game's Main parses launch options and opens a window; this one takes only an optional game
 * directory, posts a fixed set of setup events itself, and then drives the client from text
 * commands read on standard input.
 */
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.ralnovia.localmusicplayer.LocalMusicPlayerMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;
import standin.NullSoundDevice;

/**
 * The stand-in game's start (not the game's code): loads the mod as the game does, runs the client
 * loop at 20 ticks a second, and takes the player's hands as one command a line on standard input.
 */
public class Main {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static final Map<String, Integer> KEYS = Map.of(
            "M", GLFW.GLFW_KEY_M, "O", GLFW.GLFW_KEY_O, "PERIOD", GLFW.GLFW_KEY_PERIOD,
            "COMMA", GLFW.GLFW_KEY_COMMA, "ESC", GLFW.GLFW_KEY_ESCAPE,
            "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE, "F1", GLFW.GLFW_KEY_F1);

    public final Minecraft minecraft;
    public final IEventBus modBus;
    public final ModContainer container;
    private int mouseX;
    private int mouseY;
    private GuiGraphics frame = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);

    private Main(Minecraft minecraft, IEventBus modBus, ModContainer container) {
        this.minecraft = minecraft;
        this.modBus = modBus;
        this.container = container;
    }

    /** 如游戏一般加载模组；在客户端上完成初始化并进入世界。测试也从这里加载模组。 */
    public static Main launch(Path gameDir, Dist dist) {
        // 替身声卡：按真实时间收下 PCM
        System.setProperty("javax.sound.sampled.SourceDataLine", NullSoundDevice.class.getName());
        FMLPaths.GAMEDIR.set(gameDir.toAbsolutePath());
        FMLEnvironment.dist = dist;
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        String modId = LocalMusicPlayerMod.class.getAnnotation(Mod.class).value();
        Language.load(modId);
        Main game = new Main(new Minecraft(GUI_WIDTH, GUI_HEIGHT), BusBuilder.builder().build(), new ModContainer(modId));
        new LocalMusicPlayerMod(game.modBus, game.container);
        if (dist == Dist.CLIENT) {
            game.modBus.post(new RegisterKeyMappingsEvent(game.minecraft.options));
            game.modBus.post(new FMLClientSetupEvent());
            game.minecraft.runTasks();
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        }
        return game;
    }

    /** 一个客户端 tick，然后画一帧。 */
    public void tick() {
        minecraft.runTasks();
        if (minecraft.screen != null) minecraft.screen.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        GuiGraphics graphics = new GuiGraphics(GUI_WIDTH, GUI_HEIGHT);
        // The partial tick is always 0 and exactly one frame is drawn after each tick, while the
        // game draws frames between its 20 ticks a second as often as it can and passes the
        // fraction of a tick that has passed.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, runsNormally -> 0f));
        if (minecraft.screen != null) minecraft.screen.render(graphics, mouseX, mouseY, 0f);
        frame = graphics;
    }

    /** 按真实时间走 ticks 个 tick（每 tick 50 ms）。 */
    public void waitTicks(int ticks) {
        for (int i = 0; i < ticks; i++) {
            long start = System.nanoTime();
            tick();
            sleepRest(start);
        }
    }

    public GuiGraphics frame() {
        return frame;
    }

    /** 执行一条命令，返回要打印的文字；quit 返回 null。 */
    public String command(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "key" -> pressKey(KEYS.get(a[1].toUpperCase()));
                case "type" -> {
                    for (char c : line.trim().substring(4).trim().toCharArray()) {
                        if (minecraft.screen != null) minecraft.screen.charTyped(c, 0);
                    }
                }
                case "click" -> {
                    moveMouse(a[1], a[2]);
                    if (minecraft.screen != null) minecraft.screen.mouseClicked(mouseX, mouseY, 0);
                    if (minecraft.screen != null) minecraft.screen.mouseReleased(mouseX, mouseY, 0);
                }
                case "drag" -> {
                    moveMouse(a[1], a[2]);
                    int x1 = mouseX, y1 = mouseY;
                    if (minecraft.screen != null) minecraft.screen.mouseClicked(x1, y1, 0);
                    moveMouse(a[3], a[4]);
                    if (minecraft.screen != null) minecraft.screen.mouseDragged(mouseX, mouseY, 0, mouseX - x1, mouseY - y1);
                    if (minecraft.screen != null) minecraft.screen.mouseReleased(mouseX, mouseY, 0);
                }
                case "hover" -> moveMouse(a[1], a[2]);
                case "scroll" -> {
                    moveMouse(a[1], a[2]);
                    if (minecraft.screen != null) minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(a[3]));
                }
                case "mods" -> container.getCustomExtension(IConfigScreenFactory.class)
                        .ifPresent(f -> minecraft.setScreen(f.createScreen(container, minecraft.screen)));
                case "join" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
                case "leave" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                case "wait" -> waitTicks(Integer.parseInt(a[1]));
                case "show" -> {
                    return show();
                }
                case "quit" -> {
                    return null;
                }
                default -> {
                    return "unknown command: " + line;
                }
            }
        } catch (RuntimeException e) {
            return "bad command: " + line + " (" + e + ")";
        }
        // Each command that does not return early is followed by one extra tick, so a show that
        // comes next sees its effect; the game does not tick in response to input.
        tick();
        return "";
    }

    private void pressKey(int keyCode) {
        if (minecraft.screen != null) {
            minecraft.screen.keyPressed(keyCode, 0, 0);
        } else if (keyCode == GLFW.GLFW_KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
        } else {
            for (KeyMapping key : minecraft.options.keyMappings) {
                if (key.getKeyCode() == keyCode) key.click();
            }
        }
    }

    private void moveMouse(String x, String y) {
        mouseX = Integer.parseInt(x);
        mouseY = Integer.parseInt(y);
    }

    /** 上一帧的文字：每个字符串、每个填充块和提示框。 */
    private String show() {
        StringBuilder sb = new StringBuilder("screen: ")
                .append(minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()).append('\n');
        for (GuiGraphics.Text t : frame.texts) {
            sb.append(String.format("text %d %d #%08X %s%n", t.x(), t.y(), t.color(), t.text()));
        }
        for (GuiGraphics.Fill f : frame.fills) {
            sb.append(String.format("fill %d %d %d %d #%08X%n", f.x1(), f.y1(), f.x2(), f.y2(), f.color()));
        }
        if (frame.tooltip != null) sb.append("tooltip ").append(frame.tooltip).append('\n');
        return sb.toString();
    }

    private static void sleepRest(long start) {
        long rest = 50 - (System.nanoTime() - start) / 1_000_000;
        if (rest > 0) {
            try {
                Thread.sleep(rest);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void main(String[] args) {
        Main game = launch(Path.of(args.length > 0 ? args[0] : "run"), Dist.CLIENT);
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.add(line);
                }
            } catch (IOException ignored) {
            }
            input.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        System.out.println("[stand-in game] " + FMLPaths.GAMEDIR.get() + " loaded; commands: key, type, click, drag, "
                + "hover, scroll, mods, join, leave, wait, show, quit");
        while (true) {
            long start = System.nanoTime();
            String line = input.poll();
            if (line != null && !line.isBlank()) {
                String out = game.command(line);
                if (out == null) break;
                System.out.print(out.isEmpty() || out.endsWith("\n") ? out : out + "\n");
                System.out.flush();
            } else {
                game.tick();
            }
            sleepRest(start);
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }
}

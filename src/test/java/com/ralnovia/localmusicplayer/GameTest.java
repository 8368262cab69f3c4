/*
 * Base class for the game tests. Each test gets a fresh temporary game directory, places mp3 and
 * .lrc fixtures in its LocalMusic folder, starts the client with Main.launch, then drives it with
 * text commands such as key, click, scroll, wait and leave. Helpers read back what the last frame
 * drew (texts with their colours and positions, fills, tooltip) and what the mod wrote to disk
 * (the client TOML and progress.properties). Song and lyric files must be written before launch()
 * when a test relies on the start-up scan. After each test the world is left and the static HUD
 * overrides are cleared, so they do not leak into the next test.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.ralnovia.localmusicplayer.client.audio.MusicManager;
import com.ralnovia.localmusicplayer.client.gui.LyricsHudOverlay;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * 测试基类：在临时游戏目录里经由替身游戏加载模组，并像玩家一样输入命令。
 */
abstract class GameTest {
    /**
     * JUnit makes a new directory for every test, so config, music and progress files never carry
     * over between tests.
     */
    @TempDir
    Path gameDir;
    /**
     * Stays null until launch(); a test that sets it back to null makes leaveWorld skip the leave
     * command.
     */
    Main game;

    /**
     * createDirectories returns the existing folder without error, so every helper can call this
     * freely.
     */
    Path music() throws IOException {
        return Files.createDirectories(gameDir.resolve("LocalMusic"));
    }

    /** 把测试用 mp3（alpha.mp3：2 秒；beta.mp3：6 秒，带 ID3v2 标签）以 name 放进 LocalMusic/。 */
    Path song(String name, String resource) throws IOException {
        // The resource path is absolute on the test classpath, and name may differ from resource,
        // so one fixture can be copied under several song names; Files.copy throws if the target
        // already exists.
        try (InputStream in = GameTest.class.getResourceAsStream("/" + resource)) {
            Path p = music().resolve(name);
            Files.copy(in, p);
            return p;
        }
    }

    void lrc(String name, String text) throws IOException {
        Files.writeString(music().resolve(name), text, StandardCharsets.UTF_8);
    }

    Main launch() {
        game = Main.launch(gameDir, Dist.CLIENT);
        return game;
    }

    /**
     * The two override fields are static, so without this reset a preview left open by one test
     * would change what the next test's HUD draws.
     */
    @AfterEach
    void leaveWorld() {
        if (game != null) game.command("leave");
        LyricsHudOverlay.styleOverride = null;
        LyricsHudOverlay.simulateLines = null;
    }

    MusicManager mgr() {
        return MusicManager.get();
    }

    /**
     * A command reports a problem by returning text; the assertion fails with that text and uses
     * the command itself as the message.
     */
    void cmd(String... lines) {
        for (String line : lines) {
            assertEquals("", game.command(line), line);
        }
    }

    List<String> texts() {
        return game.frame().texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /**
     * Matches the whole text exactly; on failure the error lists every text in the frame.
     */
    GuiGraphics.Text text(String s) {
        return game.frame().texts.stream().filter(t -> t.text().equals(s)).findFirst()
                .orElseThrow(() -> new AssertionError("no text '" + s + "' in " + texts()));
    }

    /**
     * Unlike text(), this accepts a substring, for lines that carry changing parts such as times.
     */
    boolean shows(String s) {
        return texts().stream().anyMatch(t -> t.contains(s));
    }

    /** 点击画面上的文字（按钮的标签、列表的行）；先画一帧，让界面在上一帧里挪过的控件就位。 */
    void click(String label) {
        game.tick();
        GuiGraphics.Text t = text(label);
        // Offsets of 2 put the click a little inside the drawn text rather than on its top-left
        // corner.
        cmd("click " + (t.x() + 2) + " " + (t.y() + 2));
    }

    /** 按真实时间走 tick，直到条件成立（最多 max 个 tick）。 */
    void waitFor(BooleanSupplier condition, int max) {
        // The condition is checked before each tick, so one that already holds costs no tick; the
        // final assertion rechecks after the last of the max ticks.
        for (int i = 0; i < max; i++) {
            if (condition.getAsBoolean()) return;
            game.waitTicks(1);
        }
        assertTrue(condition.getAsBoolean(), "condition not reached in " + max + " ticks");
    }

    String config() throws IOException {
        return Files.readString(gameDir.resolve("config/localmusicplayer-client.toml"));
    }

    Properties progress() throws IOException {
        Properties p = new Properties();
        // A missing file is turned into a test failure with a message instead of an exception from
        // the test method.
        try (InputStream in = Files.newInputStream(music().resolve("progress.properties"))) {
            p.load(in);
        } catch (IOException e) {
            fail("no progress.properties: " + e);
        }
        return p;
    }
}

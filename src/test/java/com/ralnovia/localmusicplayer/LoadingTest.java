/*
 * Tests for loading the mod on the client and on a dedicated server, and for what setup does at
 * start. On the client, launch writes the default config with its comments, registers the config
 * screen extension and four key mappings, and creates the LocalMusic folder. Setup reads an
 * existing config, lists the mp3 files in order and pairs each song with a lyric file.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.PlayMode;
import com.ralnovia.localmusicplayer.client.audio.SongEntry;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.main.Main;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** J1 模组加载与 J2 客户端初始化。 */
class LoadingTest extends GameTest {

    @Test
    void clientLoadRegistersConfigScreenKeysAndListeners() throws Exception {
        launch();
        String toml = config();
        // The file must contain default values and their comments after launch: volume 80 with its
        // comment, and edge RIGHT_TOP.
        assertTrue(toml.contains("volume = 80") && toml.contains("#音量 (0-100)") && toml.contains("edge = \"RIGHT_TOP\""), toml);
        assertTrue(game.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        // Codes are compared in registration order: M, O, PERIOD, COMMA.
        assertEquals(List.of(GLFW.GLFW_KEY_M, GLFW.GLFW_KEY_O, GLFW.GLFW_KEY_PERIOD, GLFW.GLFW_KEY_COMMA),
                game.minecraft.options.keyMappings.stream().map(KeyMapping::getKeyCode).toList());
        // 监听器：M 经由 tick 打开界面
        cmd("key M");
        assertEquals("MusicPlayerScreen", game.minecraft.screen.getClass().getSimpleName());
    }

    @Test
    void dedicatedServerRegistersNothing() {
        // The key mapping event is posted by hand to a fresh Options, so an empty list shows the
        // mod's listener added nothing on a server. No config directory may appear there.
        game = Main.launch(gameDir, Dist.DEDICATED_SERVER);
        Options options = new Options();
        game.modBus.post(new RegisterKeyMappingsEvent(options));
        assertTrue(options.keyMappings.isEmpty());
        assertFalse(game.container.getCustomExtension(IConfigScreenFactory.class).isPresent());
        assertFalse(Files.exists(gameDir.resolve("config")));
        // Cleared so leaveWorld skips the leave command for this server launch.
        game = null;
    }

    @Test
    void setupReadsConfigAndListsSongsSortedWithTheirLyrics() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Written before launch so setup must read volume 30, SHUFFLE and a disabled HUD instead
        // of the defaults.
        Files.writeString(gameDir.resolve("config/localmusicplayer-client.toml"),
                "[general]\nvolume = 30\ndefaultPlayMode = \"SHUFFLE\"\n[hud]\nenabled = false\n");
        // A.MP3 checks an upper-case extension, c.d.mp3 checks that only the last extension is cut
        // off, and notes.txt must be left out.
        song("b.mp3", "alpha.mp3");
        song("A.MP3", "alpha.mp3");
        song("c.d.mp3", "alpha.mp3");
        song("notes.txt", "alpha.mp3");
        // c.d.lrc matches c.d.mp3; b.mp3.lrc keeps the .mp3 in its name and must not be paired
        // with b, so b has no lyric file.
        lrc("c.d.lrc", "[00:01]x");
        lrc("b.mp3.lrc", "[00:01]x");
        launch();
        assertEquals(30, ModConfig.volume.get());
        assertEquals(PlayMode.SHUFFLE, mgr().playMode());
        assertFalse(mgr().isHudEnabled());
        List<SongEntry> songs = mgr().playlist();
        // Expected order A, b, c.d, with the extension removed from each display name.
        assertEquals(List.of("A", "b", "c.d"), songs.stream().map(SongEntry::displayName).toList());
        assertEquals(List.of(false, false, true), songs.stream().map(SongEntry::hasLyrics).toList());
        assertEquals(music().resolve("c.d.lrc"), songs.get(2).lrcFile());
        assertNull(songs.get(1).lrcFile());
    }

    @Test
    void setupCreatesTheMusicFolder() {
        // Launches with nothing placed; setup alone must create LocalMusic.
        launch();
        assertTrue(Files.isDirectory(gameDir.resolve("LocalMusic")));
    }
}

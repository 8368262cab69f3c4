/*
 * Tests for progress.properties in LocalMusic: when playback writes it (starting a song, pause and
 * resume, every 400 ticks while playing, leaving the world) and what launch does with a record
 * already there. Tests write their own records to check resuming, a malformed position and a song
 * that no longer exists.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** J11：播放进度的保存与恢复。 */
class ProgressTest extends GameTest {

    /**
     * Backslashes are doubled because Properties.load reads a backslash as an escape, so a Windows
     * path would come back wrong. The position is written as given, so a non-number can be tested.
     */
    private void saved(Path song, String position, boolean paused) throws Exception {
        Files.writeString(music().resolve("progress.properties"),
                "song=" + song.toAbsolutePath().toString().replace("\\", "\\\\") + "\npositionMs=" + position + "\npaused=" + paused + "\n");
    }

    @Test
    void progressIsSavedOnChangePauseEvery400TicksAndOnStop() throws Exception {
        Path beta = song("beta.mp3", "beta.mp3");
        launch();
        cmd("key O");
        // Starting a song writes the record at once with its absolute path.
        assertEquals(beta.toAbsolutePath().toString(), progress().getProperty("song"));
        waitFor(() -> mgr().player().getCurrentMs() > 500, 40);
        // Pausing writes paused=true with the position reached, at least 500 ms; resuming writes
        // paused=false.
        cmd("key O");
        Properties p = progress();
        assertEquals("true", p.getProperty("paused"));
        assertTrue(Long.parseLong(p.getProperty("positionMs")) >= 500);
        cmd("key O");
        assertEquals("false", progress().getProperty("paused"));
        Path file = music().resolve("progress.properties");
        Files.delete(file);
        // 计数从开始播放算起：等到第一次定期保存，之后每 400 tick 一次
        for (int i = 0; i < 400 && !Files.exists(file); i++) game.tick();
        // Once the first periodic save has come, the file is deleted again so the gap can be
        // counted: 399 ticks write nothing and the 400th does.
        Files.delete(file);
        for (int i = 0; i < 399; i++) game.tick();
        assertFalse(Files.exists(music().resolve("progress.properties")));
        game.tick();
        assertTrue(Files.exists(music().resolve("progress.properties")));
        Files.delete(music().resolve("progress.properties"));
        // Leaving stops the player and writes the final position.
        cmd("leave");
        assertFalse(mgr().player().isActive());
        assertTrue(Long.parseLong(progress().getProperty("positionMs")) > 500);
    }

    @Test
    void joiningResumesTheSavedSongPausedAtItsPlace() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        saved(song("beta.mp3", "beta.mp3"), "3000", true);
        launch();
        assertEquals(1, mgr().currentIndex());
        assertTrue(mgr().isPaused());
        waitFor(() -> mgr().player().getCurrentMs() >= 3000, 20);
    }

    @Test
    void malformedPositionResumesFromTheStart() throws Exception {
        saved(song("beta.mp3", "beta.mp3"), "soon", false);
        launch();
        assertEquals(0, mgr().currentIndex());
        cmd("wait 2");
        assertTrue(mgr().player().getCurrentMs() < 1000);
    }

    @Test
    void recordOfAVanishedSongIsDeleted() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        saved(music().resolve("gone.mp3"), "1000", false);
        launch();
        assertEquals(-1, mgr().currentIndex());
        assertFalse(Files.exists(music().resolve("progress.properties")));
    }
}

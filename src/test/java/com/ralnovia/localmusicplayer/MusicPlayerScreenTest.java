/*
 * Tests for the player screen opened with M: the song list with its current-song marker and lyrics
 * tag, search by name, the Play/Pause/Resume/Next/Previous buttons, the mode and HUD toggles, the
 * volume slider, Refresh, and the progress bar with its tooltip and seek on click. Most tests
 * start from alpha (2 s, with lyrics) and beta (6 s, without) and read the frame after each
 * action.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ModConfig;

import java.nio.file.Files;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.Test;

/** J6–J8：播放器界面、按钮与进度条。 */
class MusicPlayerScreenTest extends GameTest {

    private void openWithTwoSongs() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        // Only alpha gets a lyric file, so only alpha's row should carry the Lyrics tag.
        lrc("alpha.lrc", "[00:00.50]la");
        launch();
        // The list only shows after some ticks (see the refresh test), so 12 ticks pass before any
        // row is read.
        cmd("key M", "wait 12");
    }

    @Test
    void songListMarksTheCurrentSongAndPlaysAClickedRow() throws Exception {
        openWithTwoSongs();
        assertEquals(37, text("alpha").x());
        assertTrue(text("Lyrics").y() == text("alpha").y(), "the lyrics tag stands on alpha's row");
        click("beta");
        assertEquals(1, mgr().currentIndex());
        waitFor(mgr()::isPlaying, 20);
        cmd("wait 1");
        assertTrue(shows("▶ beta"), texts().toString());
        assertTrue(shows("♪ beta   0:00 / 0:06"), texts().toString());
    }

    @Test
    void searchFiltersByNameIgnoringCase() throws Exception {
        openWithTwoSongs();
        click("Search...");
        cmd("type BET");
        assertFalse(texts().contains("alpha"));
        assertTrue(texts().contains("beta"));
        cmd("key BACKSPACE", "key BACKSPACE", "key BACKSPACE");
        assertTrue(texts().contains("alpha"));
    }

    @Test
    void emptyFolderNamesTheFolder() {
        launch();
        cmd("key M");
        assertTrue(shows("No mp3 files in " + gameDir.resolve("LocalMusic").toAbsolutePath()), texts().toString());
    }

    @Test
    void buttonsControlPlaybackModeHudAndVolume() throws Exception {
        openWithTwoSongs();
        click("Play");
        waitFor(mgr()::isPlaying, 20);
        cmd("wait 1");
        click("Pause");
        assertTrue(mgr().isPaused());
        click("Resume");
        click("Next");
        assertEquals(1, mgr().currentIndex());
        click("Previous");
        assertEquals(0, mgr().currentIndex());

        click("Mode: List");
        assertTrue(config().contains("defaultPlayMode = \"SINGLE\""), config());
        click("Mode: Single");
        click("Mode: Shuffle");
        assertTrue(texts().contains("Mode: List"));

        click("HUD: On");
        assertFalse(mgr().isHudEnabled());
        assertTrue(config().contains("enabled = false"));

        // 音量滑块在 x 252..362：点中间得 50%
        cmd("click 307 195");
        assertEquals(50, ModConfig.volume.get());
        assertTrue(texts().contains("Volume: 50%") && config().contains("volume = 50"));
    }

    @Test
    void refreshRescansKeepingTheCurrentSongByPath() throws Exception {
        openWithTwoSongs();
        click("beta");
        song("aaa.mp3", "alpha.mp3");
        click("Refresh");
        assertEquals(2, mgr().currentIndex());
        assertFalse(texts().contains("aaa"), "the list flashes once");
        cmd("wait 12");
        assertTrue(texts().contains("aaa"));
        cmd("leave");
        Files.delete(music().resolve("beta.mp3"));
        click("Refresh");
        assertEquals(-1, mgr().currentIndex());
    }

    @Test
    void progressBarFillsShowsTheTimeUnderThePointerAndSeeks() throws Exception {
        openWithTwoSongs();
        click("beta");
        waitFor(() -> mgr().player().getCurrentMs() > 1000, 40);
        cmd("hover 213 181");
        GuiGraphics.Fill gold = game.frame().fills.stream().filter(f -> f.color() == 0xFFFFD700).findFirst().orElseThrow();
        assertEquals(33, gold.x1());
        assertTrue(gold.x2() > 33 + 50 && gold.x2() < 213, "played part: " + gold);
        assertEquals("0:03 / 0:06", game.frame().tooltip);
        cmd("click 213 181");
        waitFor(() -> mgr().player().getCurrentMs() >= 3000, 20);
        assertTrue(mgr().player().getCurrentMs() < 4000);
    }
}

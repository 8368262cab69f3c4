/*
 * Tests for the four key bindings: M opens the player screen, O starts, pauses and resumes, PERIOD
 * moves to the next song and COMMA to the previous one. Each test reads MusicManager right after
 * the key commands; when a state comes only after playback has begun, the test waits ticks for it
 * first.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ClientEvents;
import com.ralnovia.localmusicplayer.client.gui.ModConfigScreen;
import com.ralnovia.localmusicplayer.client.gui.MusicPlayerScreen;

import org.junit.jupiter.api.Test;

/** J3–J5：快捷键。 */
class KeysTest extends GameTest {

    @Test
    void keyMOpensThePlayerOnlyWithoutAnotherScreen() {
        launch();
        cmd("mods");
        // The press is registered while the config screen is open; after one tick that screen must
        // still be shown.
        ClientEvents.OPEN_GUI.click();
        game.tick();
        assertTrue(game.minecraft.screen instanceof ModConfigScreen);
        // Once ESC closes the config screen, M with no screen open brings up the player.
        cmd("key ESC", "key M");
        assertTrue(game.minecraft.screen instanceof MusicPlayerScreen);
    }

    @Test
    void keyOStartsTheFirstSongThenPausesAndResumes() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        launch();
        cmd("key O");
        assertEquals(0, mgr().currentIndex());
        waitFor(mgr()::isPlaying, 20);
        cmd("key O");
        assertTrue(mgr().isPaused());
        cmd("key O");
        assertFalse(mgr().isPaused());
    }

    @Test
    void nextAndPreviousWrapAroundTheList() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        song("gamma.mp3", "alpha.mp3");
        launch();
        cmd("key PERIOD");
        assertEquals(0, mgr().currentIndex());
        cmd("key COMMA");
        assertEquals(2, mgr().currentIndex());
        cmd("key PERIOD");
        assertEquals(0, mgr().currentIndex());
        cmd("key PERIOD");
        assertEquals(1, mgr().currentIndex());
    }

    @Test
    void previousAfterThreeSecondsRestartsTheSong() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        launch();
        mgr().playIndex(1, 3500);
        waitFor(() -> mgr().player().getCurrentMs() > 3000, 20);
        cmd("key COMMA");
        assertEquals(1, mgr().currentIndex());
        assertTrue(mgr().player().getCurrentMs() < 1000);
        cmd("key COMMA");
        assertEquals(0, mgr().currentIndex());
    }
}

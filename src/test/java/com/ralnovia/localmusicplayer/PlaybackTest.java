/*
 * Tests for audio playback through MusicManager and its player: the position freezing while
 * paused, the total length estimated from file size, seeks held back from the end, and what each
 * play mode does when a song ends. Tests wait on positions read from the player, since playback
 * moves on with real ticks.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.audio.PlayMode;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** J9：播放、暂停、跳转、时长估算与歌曲结束后的续播。 */
class PlaybackTest extends GameTest {

    @Test
    void taggedMp3PlaysPausesAndEstimatesItsLength() throws Exception {
        Path beta = song("beta.mp3", "beta.mp3");
        launch();
        mgr().playIndex(0);
        // The total length is read only after playback has advanced past 300 ms.
        waitFor(() -> mgr().player().getCurrentMs() > 300, 40);
        // 32 kbit/s：文件字节数 * 8 / 32
        assertEquals(Files.size(beta) * 8 / 32, mgr().player().getTotalMs());
        cmd("key O", "wait 4");
        // Sampled 4 ticks after pausing; 6 more ticks must leave the position unchanged, and
        // resuming must move it on by over 100 ms.
        long at = mgr().player().getCurrentMs();
        cmd("wait 6");
        assertEquals(at, mgr().player().getCurrentMs());
        cmd("key O");
        waitFor(() -> mgr().player().getCurrentMs() > at + 100, 20);
    }

    @Test
    void seekStopsTwoSecondsBeforeTheEnd() throws Exception {
        song("beta.mp3", "beta.mp3");
        launch();
        mgr().playIndex(0);
        mgr().seekTo(60_000);
        long last = mgr().player().getTotalMs() - 2000;
        waitFor(() -> mgr().player().getCurrentMs() >= last, 20);
        assertTrue(mgr().player().getCurrentMs() < last + 700);
    }

    @Test
    void listModePlaysTheNextSongAndWrapsAround() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        launch();
        mgr().playIndex(0);
        waitFor(() -> mgr().currentIndex() == 1, 80);
        mgr().seekTo(6000);
        waitFor(() -> mgr().currentIndex() == 0, 80);
    }

    @Test
    void singleModeRepeatsTheSong() throws Exception {
        song("alpha.mp3", "alpha.mp3");
        song("beta.mp3", "beta.mp3");
        launch();
        mgr().setPlayMode(PlayMode.SINGLE);
        mgr().playIndex(0);
        waitFor(() -> mgr().player().getCurrentMs() > 1500, 60);
        waitFor(() -> mgr().player().getCurrentMs() < 1000, 60);
        assertEquals(0, mgr().currentIndex());
    }

    @Test
    void shuffleNeverPlaysTheSameSongTwiceInARow() throws Exception {
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) song(name, "alpha.mp3");
        launch();
        mgr().setPlayMode(PlayMode.SHUFFLE);
        int last = -1;
        for (int i = 0; i < 12; i++) {
            cmd("key PERIOD");
            assertNotEquals(last, mgr().currentIndex());
            last = mgr().currentIndex();
        }
    }
}

/*
 * Tests for the lyrics HUD drawn over the game while a song plays. Every test starts from beta.mp3
 * (6 s) with lyrics at 0 s, 1 s, 4 s (empty text) and 5 s plus a [ti:] line, which LrcParser
 * skips. Tests press O, wait until active lyric index 1 ("One"), then wait a few more ticks before
 * reading positions and colours from the last frame. Texts here are measured at 6 px per character
 * at scale 1, which the centre and right-edge checks rely on.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ModConfig;

import net.minecraft.client.gui.GuiGraphics;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** J10：歌词 HUD。 */
class LyricsHudTest extends GameTest {

    @BeforeEach
    void songWithLyrics() throws Exception {
        song("beta.mp3", "beta.mp3");
        // Parsed lines by index: 0 Zero, 1 One, 2 empty, 3 Five; the [ti:Beta] row yields no line.
        lrc("beta.lrc", "[ti:Beta]\n[00:00.00]Zero\n[00:01.00]One\n[00:04.00]\n[00:05.00]Five\n");
        launch();
    }

    @Test
    void hudShowsTitleWithProgressAndTheActiveLineDockedTopRight() {
        cmd("key O");
        waitFor(() -> mgr().activeLyricIndex() == 1, 60);
        // Extra ticks before reading the frame, so the line change to One has settled.
        cmd("wait 8");
        // The title is the first text, shows the progress 0:01 of 0:06 and sits at y 6 when docked
        // at the top.
        assertTrue(texts().get(0).startsWith("♪ beta  0:01 / 0:06"), texts().toString());
        assertEquals(6, text(texts().get(0)).y());
        GuiGraphics.Text one = text("One");
        assertEquals(0xFFFFD700, one.color());
        assertEquals(0xAAAAAAAA, text("Zero").color());
        // The empty 4 s line is drawn as a note in the other-lines colour.
        assertEquals(0xAAAAAAAA, text("♪").color(), "an empty line shows a note");
        // With 6 px per character, "One" spans 18 px, so its right end sits at x 421 when
        // right-aligned.
        assertEquals(421, one.x() + 6 * "One".length(), "right-aligned against the right edge");
        // The empty line follows One 13 px lower with default spacing at scale 1.
        assertEquals(13, text("♪").y() - one.y());
    }

    @Test
    void hudUsesTheConfiguredScaleEdgeColoursAndBackground() {
        // Scale 2 with spacing 1 makes the line step 20 px, and LEFT_BOTTOM puts One at x 6 and
        // the bottom of the note's line (its y plus 18) at 234.
        ModConfig.hudScale.set(2.0);
        ModConfig.hudEdge.set("LEFT_BOTTOM");
        ModConfig.hudLineSpacing.set(1);
        // "#FFD700" is not accepted, so the active colour stays the default gold; "80FF0000" is
        // read as ARGB with alpha 0x80.
        ModConfig.hudActiveColor.set("#FFD700");
        ModConfig.hudOtherColor.set("80FF0000");
        ModConfig.hudBgAlpha.set(0x40);
        cmd("key O");
        waitFor(() -> mgr().activeLyricIndex() == 1, 60);
        cmd("wait 8");
        GuiGraphics.Text one = text("One");
        assertEquals(6, one.x());
        assertEquals(20, text("♪").y() - one.y());
        assertEquals(234, text("♪").y() + 18);
        assertEquals(0xFFFFD700, one.color(), "unparsable colour falls back");
        assertEquals(0x80FF0000, text("Zero").color());
        // The background is one fill of black with alpha 0x40, from x -2 to 6 + 2 * (title width +
        // 4), and from 4 px above the title to 22 px below it.
        assertTrue(game.frame().fills.contains(new GuiGraphics.Fill(-2, text(texts().get(0)).y() - 4,
                6 + 2 * (6 * texts().get(0).length() + 4), text(texts().get(0)).y() + 22, 0x40000000)), game.frame().fills.toString());
    }

    @Test
    void negativeAnchorXCentresTheHudAndThePauseHintForDrawingOnly() {
        ModConfig.hudEdge.set("NONE");
        ModConfig.hudAlign.set("CENTER");
        ModConfig.hudAnchorX.set(-1);
        cmd("key O");
        waitFor(() -> mgr().activeLyricIndex() == 1, 60);
        cmd("wait 8");
        String title = texts().get(0);
        assertEquals(213, text(title).x() + 3 * title.length(), texts().toString());
        assertEquals(213, text("One").x() + 3 * "One".length());
        cmd("key O", "wait 1");
        assertEquals(213, text("Paused").x() + 3 * "Paused".length());
        assertEquals(-1, ModConfig.hudAnchorX.get());
    }

    @Test
    void hudScrollsToTheNextLine() {
        // With a 2 s scroll, One is still moving 4 ticks after becoming active and has moved by 40
        // ticks later.
        ModConfig.hudScrollSeconds.set(2.0);
        cmd("key O");
        waitFor(() -> mgr().activeLyricIndex() == 1, 60);
        cmd("wait 4");
        int moving = text("One").y();
        cmd("wait 40");
        assertNotEquals(moving, text("One").y());
    }

    @Test
    void pausedHudShowsAHintThenHides() {
        cmd("key O");
        waitFor(mgr()::isPlaying, 20);
        cmd("key O", "wait 1");
        assertEquals(java.util.List.of("Paused"), texts());
        cmd("wait 62");
        assertTrue(texts().isEmpty(), texts().toString());
        cmd("key O", "wait 1");
        assertTrue(shows("♪ beta"));
    }

    @Test
    void nothingIsDrawnWithTheHudOffOrTheGuiHidden() {
        // F1 hides the GUI and the HUD with it; F1 again shows it, and turning the HUD off through
        // the manager clears it after one tick.
        cmd("key O", "wait 2", "key F1");
        assertTrue(texts().isEmpty());
        cmd("key F1");
        assertTrue(shows("♪ beta"));
        mgr().setHudEnabled(false);
        cmd("wait 1");
        assertTrue(texts().isEmpty());
    }
}

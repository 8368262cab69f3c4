/*
 * Tests for the HUD preview on the config screen's Lyrics HUD tab and for the HUD position screen.
 * Both are reached with the mods command and the Lyrics HUD tab, and the Adjust... button only
 * comes into view after the tab is scrolled. The tests check the ModConfig values the screens
 * write and the static LyricsHudOverlay fields they set while open: lastContentLeft and
 * lastContentTop for where the content was drawn, and simulateLines and styleOverride for the
 * preview.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.gui.HudPositionScreen;
import com.ralnovia.localmusicplayer.client.gui.LyricsHudOverlay;
import com.ralnovia.localmusicplayer.client.gui.ModConfigScreen;

import org.junit.jupiter.api.Test;

/** J13 HUD 预览与 J14 HUD 位置。 */
class HudScreensTest extends GameTest {

    private void openHudTab() {
        launch();
        cmd("mods");
        click("Lyrics HUD");
    }

    /**
     * A wheel of -3 at (300, 100) scrolls the tab down far enough for Adjust... to be drawn and
     * clickable.
     */
    private void openPosition() {
        openHudTab();
        cmd("scroll 300 100 -3");
        click("Adjust...");
        assertTrue(game.minecraft.screen instanceof HudPositionScreen);
    }

    @Test
    void previewStepsThroughSampleLinesAndBackRestoresTheHud() {
        openHudTab();
        click("Preview");
        assertEquals(0xFFFFD700, text("Short line").color());
        assertEquals(0xAAAAAAAA, text("A line of middle length").color());
        click("Next Line");
        click("Next Line");
        assertEquals(0xFFFFD700, text("A long line of lyrics that runs on across the screen").color());
        click("Previous Line");
        assertEquals(0xFFFFD700, text("A line of middle length").color());
        click("Back");
        assertTrue(game.minecraft.screen instanceof ModConfigScreen);
        assertNull(LyricsHudOverlay.simulateLines);
        assertNull(LyricsHudOverlay.styleOverride);
    }

    @Test
    void edgeGroupTogglesExclusiveSidesAndResetUndocks() {
        openPosition();
        click("Dock Edges ▸");
        click("Left");
        assertEquals("LEFT_TOP", ModConfig.hudEdge.get());
        click("Bottom");
        assertEquals("LEFT_BOTTOM", ModConfig.hudEdge.get());
        click("✓ Bottom");
        click("✓ Left");
        assertEquals("NONE", ModConfig.hudEdge.get());
        click("Right");
        click("Reset");
        assertEquals("NONE", ModConfig.hudEdge.get());
        assertEquals(213, ModConfig.hudAnchorX.get());
        assertEquals(40, ModConfig.hudAnchorY.get());
    }

    @Test
    void dragMovesTheHudAndDoneSavesAndHandsTheAlignmentBack() throws Exception {
        // Written before launch so the screen starts from align LEFT, which Done must hand back
        // after the drag changed it.
        java.nio.file.Files.createDirectories(gameDir.resolve("config"));
        java.nio.file.Files.writeString(gameDir.resolve("config/localmusicplayer-client.toml"), "[hud]\nalign = \"LEFT\"\n");
        openPosition();
        int left = LyricsHudOverlay.lastContentLeft, top = LyricsHudOverlay.lastContentTop;
        // The drag starts 5 px inside the content's top-left corner and ends 100 px left and 70 px
        // lower, so the content must move by exactly (-100, +70) and the HUD must be undocked.
        cmd("drag " + (left + 5) + " " + (top + 5) + " " + (left - 95) + " " + (top + 75));
        assertEquals("NONE", ModConfig.hudEdge.get());
        // 松开时对齐从 RIGHT 回到 LEFT，anchor 随之换算，内容停在放下的位置
        assertEquals(left - 100, LyricsHudOverlay.lastContentLeft);
        assertEquals(top + 70, LyricsHudOverlay.lastContentTop);
        // Taken before Done so the saved file can be compared with the anchor set by the drag.
        int anchorX = ModConfig.hudAnchorX.get();
        click("Done");
        assertTrue(game.minecraft.screen instanceof ModConfigScreen);
        // Done returns to the config screen with the alignment shown as Left and writes anchorX,
        // edge and align to the file.
        assertTrue(texts().contains("Align: Left"), texts().toString());
        String toml = config();
        assertTrue(toml.contains("anchorX = " + anchorX) && toml.contains("edge = \"NONE\"") && toml.contains("align = \"LEFT\""), toml);
    }

    @Test
    void cancelOrEscRevertsAndButtonsMoveOutOfTheHudsWay() {
        openPosition();
        int left = LyricsHudOverlay.lastContentLeft, top = LyricsHudOverlay.lastContentTop;
        cmd("drag " + (left + 5) + " " + (top + 5) + " " + (left + 5) + " " + (top + 170), "wait 1");
        assertEquals(40, text("Done").y() - 6);
        cmd("key ESC");
        assertEquals("RIGHT_TOP", ModConfig.hudEdge.get());
        assertEquals(40, ModConfig.hudAnchorY.get());
    }
}

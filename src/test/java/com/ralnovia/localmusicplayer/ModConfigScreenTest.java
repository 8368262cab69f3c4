/*
 * Tests for the config screen opened with the mods command: the General and Lyrics HUD tabs, wheel
 * scrolling over the HUD tab's 15 rows, the alignment button locked while the HUD is docked to a
 * side, and how Save, Cancel, Restore Defaults and ESC treat edits. The tests check both the
 * values shown on screen and those in ModConfig and the TOML file.
 */
package com.ralnovia.localmusicplayer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.PlayMode;
import com.ralnovia.localmusicplayer.client.gui.ModConfigScreen;

import org.junit.jupiter.api.Test;

/** J12：配置界面。 */
class ModConfigScreenTest extends GameTest {

    @Test
    void tabsShowTheirRowsAndTheHudTabScrollsWithTheWheel() {
        launch();
        cmd("mods");
        assertTrue(game.minecraft.screen instanceof ModConfigScreen);
        assertTrue(texts().containsAll(java.util.List.of("Volume: 80", "Mode: List", "Play Mode")), texts().toString());
        click("Lyrics HUD");
        assertTrue(texts().containsAll(java.util.List.of("Show HUD", "Alignment", "Align: Right")), texts().toString());
        // Scale is below the visible rows until the tab is scrolled.
        assertFalse(texts().contains("Scale"));
        cmd("scroll 300 100 -10");
        // After a wheel of -10, the Scale row's button top (text y minus 6) is at 104.
        assertEquals(104, text("Scale").y() - 6);
        // A wheel of -100 goes past the end, so the list stops at its last row with the first one
        // out of view.
        cmd("scroll 300 100 -100");
        assertTrue(texts().contains("Other Lines Color") && !texts().contains("Show HUD"), "scrolled to the last of 15 rows");
    }

    @Test
    void alignmentIsLockedWithATooltipWhileDockedToASide() {
        launch();
        cmd("mods");
        click("Lyrics HUD");
        click("Align: Right");
        cmd("hover 300 165");
        assertEquals("Locked while the HUD is docked to the left or right edge", game.frame().tooltip);
        assertTrue(texts().contains("Align: Right"));
        ModConfig.hudEdge.set("TOP");
        click("General");
        click("Lyrics HUD");
        click("Align: Right");
        assertTrue(texts().contains("Align: Center"));
    }

    @Test
    void saveWritesTheConfigAndAppliesHudAndModeToTheRunningPlayer() throws Exception {
        song("beta.mp3", "beta.mp3");
        launch();
        cmd("key O", "mods");
        click("Mode: List");
        click("Mode: Single");
        cmd("click 342 65");
        click("Lyrics HUD");
        click("On");
        click("Save");
        assertNull(game.minecraft.screen);
        assertFalse(mgr().isHudEnabled());
        assertEquals(PlayMode.SHUFFLE, mgr().playMode());
        String toml = config();
        assertTrue(toml.contains("volume = 50") && toml.contains("defaultPlayMode = \"SHUFFLE\"") && toml.contains("enabled = false"), toml);
    }

    @Test
    void restoreDefaultsResetsOnlyTheTabAndCancelDiscards() throws Exception {
        launch();
        ModConfig.volume.set(30);
        ModConfig.hudScale.set(2.0);
        ModConfig.SPEC.save();
        cmd("mods");
        click("Restore Defaults");
        assertTrue(texts().contains("Volume: 80"));
        click("Cancel");
        assertEquals(30, ModConfig.volume.get());
        cmd("mods");
        click("Restore Defaults");
        click("Save");
        assertEquals(80, ModConfig.volume.get());
        assertEquals(2.0, ModConfig.hudScale.get());
        assertTrue(config().contains("volume = 80") && config().contains("scale = 2.0"));
        cmd("mods", "click 342 65", "key ESC");
        assertEquals(80, ModConfig.volume.get());
    }
}

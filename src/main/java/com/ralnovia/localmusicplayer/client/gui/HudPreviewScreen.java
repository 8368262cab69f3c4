/*
 * Shows the lyrics HUD in a given style, driven by placeholder lines, so the style can be judged
 * before it is applied. init writes the style and sample keys into LyricsHudOverlay's shared
 * static fields. Previous and Next move the active index within the sample array, and render draws
 * the HUD at the configured anchor each frame. onClose clears those fields again before returning
 * to the parent.
 */
package com.ralnovia.localmusicplayer.client.gui;

import com.ralnovia.localmusicplayer.client.ModConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Full-screen preview of the given HUD style, using placeholder lyric lines that can be stepped through.
 */
public class HudPreviewScreen extends Screen {

    private final Screen parent;
    private final LyricsHudOverlay.HudStyle style;

    // Placeholder lyric translation keys of mixed lengths.
    private static final String[] SAMPLE_LINES = new String[]{
            "gui.localmusicplayer.preview.line.short",
            "gui.localmusicplayer.preview.line.mid",
            "gui.localmusicplayer.preview.line.long",
            "gui.localmusicplayer.preview.line.short2",
            "gui.localmusicplayer.preview.line.mid2",
    };

    public HudPreviewScreen(Screen parent, LyricsHudOverlay.HudStyle style) {
        super(Component.translatable("gui.localmusicplayer.preview.title"));
        this.parent = parent;
        this.style = style;
    }

    /**
     * Runs again on resize, which restarts the preview at the first line.
     */
    @Override
    protected void init() {
        // Set up the simulated preview state before adding widgets.
        LyricsHudOverlay.styleOverride = style;
        LyricsHudOverlay.simulateLines = SAMPLE_LINES;
        LyricsHudOverlay.simulateActive = 0;
        // Resets the overlay's animation state so the preview starts fresh.
        LyricsHudOverlay.INSTANCE.resetAnimation();

        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.preview.prev"), b -> {
            // Both buttons clamp the index to 0..SAMPLE_LINES.length - 1, so extra clicks at
            // either end do nothing.
            if (LyricsHudOverlay.simulateActive > 0) LyricsHudOverlay.simulateActive--;
        }).bounds(20, this.height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.preview.next"), b -> {
            if (LyricsHudOverlay.simulateActive < SAMPLE_LINES.length - 1) LyricsHudOverlay.simulateActive++;
        }).bounds(130, this.height - 28, 100, 20).build());
        // Back goes through onClose, so the button and Escape share the same cleanup.
        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.preview.back"), b -> onClose())
                .bounds(this.width - 100, this.height - 28, 90, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int ax = ModConfig.hudAnchorX.get();
        // A negative stored anchor means the screen centre here too, but unlike the position
        // screen the resolved value is not written back.
        if (ax < 0) ax = this.width / 2;
        int ay = ModConfig.hudAnchorY.get();
        if (ay < 0) ay = this.height / 2;
        LyricsHudOverlay.INSTANCE.renderAt(graphics, ax, ay, partialTick);
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.localmusicplayer.preview.hint"),
                this.width / 2, 10, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        // Resets all three shared fields that init set.
        LyricsHudOverlay.styleOverride = null;
        LyricsHudOverlay.simulateLines = null;
        LyricsHudOverlay.simulateActive = 0;
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return true; }
}

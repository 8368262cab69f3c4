/*
 * Draws the lyrics HUD: an optional title and progress line above a window of three or four lyric
 * lines around the active one, scaled about an anchor point and optionally snapped to a screen
 * edge. render checks GUI visibility, HUD enablement, playback and pause state, then hands the
 * configured anchor to renderAt, while renderPreview lays out fixed sample lines the same way.
 * Every style value is read from styleOverride when it is set, otherwise from ModConfig. Scrolling
 * between lines is smoothed by updateAnimation, whose state persists on the shared INSTANCE
 * between frames. Each draw publishes the final anchor and screen-space content bounds to static
 * fields.
 */
package com.ralnovia.localmusicplayer.client.gui;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.LyricLine;
import com.ralnovia.localmusicplayer.client.audio.LyricsTrack;
import com.ralnovia.localmusicplayer.client.audio.MusicManager;
import com.ralnovia.localmusicplayer.client.audio.SongEntry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class LyricsHudOverlay {

    /**
     * Shared instance; the animation and pause-timer fields below live on it, so every caller of
     * this object shares one scroll position.
     */
    public static final LyricsHudOverlay INSTANCE = new LyricsHudOverlay();
    public static final int EDGE_MARGIN = 6;
    /**
     * Three seconds, expressed in nanoseconds to compare directly with System.nanoTime
     * differences.
     */
    private static final long PAUSE_HIDE_DELAY_NANOS = 3_000_000_000L;

    /**
     * Fractional lyric index drawn at y = 0 of the anchor; -1 means nothing is positioned yet,
     * which makes the next updateAnimation call jump straight to its target.
     */
    private float displayCenter = -1f;
    /**
     * Zero means no previous frame was timed, so the first updateAnimation call uses a frame delta
     * of 0.
     */
    private long lastTimeNanos = 0;

    /**
     * Start index, target index and seconds elapsed for the current linear scroll from animFrom to
     * animTo.
     */
    private float animFrom = 0f;
    private float animTo = -1f;
    private float animElapsed = 0f;

    /**
     * Nanotime of the first paused frame in the current pause, or -1 when no pause countdown is
     * running.
     */
    private long pausedHideStartNanos = -1;

    /**
     * Carries the same settings that are otherwise read from ModConfig; align is matched exactly
     * against LEFT and RIGHT, while edge is searched for LEFT, RIGHT, TOP and BOTTOM, or equals
     * NONE.
     */
    public record HudStyle(
        boolean showTitle,
        boolean showProgress,
        double scale,
        int lineSpacing,
        int titleGap,
        int bgAlpha,
        boolean fadeEffect,
        double scrollSeconds,
        boolean shadow,
        int activeColor,
        int otherColor,
        String align,
        String edge
    ) {}

    /**
     * When non-null, every style value comes from this record, except that a null edge still falls
     * back to the configured edge.
     */
    public static HudStyle styleOverride = null;
    /** Simulation: translation keys of the lines to show; null = disabled. */
    public static String[] simulateLines = null;
    /** 0-based index of the line that should appear active in simulation. */
    public static int simulateActive = 0;

    /**
     * Anchor actually used by the last renderAt or renderPreview call, after any edge snapping.
     */
    public static int lastAnchorX = 0;
    public static int lastAnchorY = 0;

    /**
     * Screen-space box of the last drawn content (anchor plus local bounds times scale); left
     * unchanged when a renderAt call lays out no items.
     */
    public static int lastContentLeft = 0;
    public static int lastContentTop = 0;
    public static int lastContentRight = 0;
    public static int lastContentBottom = 0;

    /**
     * Leaves animFrom and animElapsed untouched, because the -1 center makes the next
     * updateAnimation snap and overwrite them.
     */
    public void resetAnimation() {
        displayCenter = -1f;
        lastTimeNanos = 0;
        animTo = -1f;
    }

    public void render(GuiGraphics graphics, float partialTick) {
        if (Minecraft.getInstance().options.hideGui) return;
        MusicManager mgr = MusicManager.get();
        if (!mgr.isHudEnabled()) return;
        // Clearing the center while nothing is playing makes the next track jump to its first
        // active line instead of scrolling in from the old position.
        if (!mgr.player().isActive()) {
            displayCenter = -1f;
            pausedHideStartNanos = -1;
            return;
        }

        boolean autoHide = ModConfig.hudHideWhenPaused.get();
        if (autoHide) {
            boolean paused = mgr.player().isPaused();
            if (paused) {
                long now = System.nanoTime();
                // The delay counts from the first paused frame seen; resuming clears it below, so
                // each pause gets the full three seconds.
                if (pausedHideStartNanos < 0) pausedHideStartNanos = now;
                // Once the delay passes, nothing is drawn; the center is cleared so that resuming
                // jumps to the current line rather than scrolling.
                if (now - pausedHideStartNanos >= PAUSE_HIDE_DELAY_NANOS) {
                    displayCenter = -1f;
                    return;
                }
                // During the delay only the paused hint is shown, in place of the lyrics.
                renderPauseHint(graphics);
                return;
            } else {
                pausedHideStartNanos = -1;
            }
        }

        // A negative configured X means the horizontal center of the GUI.
        int anchorX = ModConfig.hudAnchorX.get();
        if (anchorX < 0) anchorX = graphics.guiWidth() / 2;
        renderAt(graphics, anchorX, ModConfig.hudAnchorY.get(), partialTick);
    }

    /**
     * Draws one line of paused text centered vertically on the anchor, using the same scale,
     * alignment and edge snapping as the lyrics but with bounds computed from this single line.
     */
    private void renderPauseHint(GuiGraphics graphics) {
        HudStyle o = styleOverride;
        Font font = Minecraft.getInstance().font;

        float scale = (float) (o != null ? o.scale() : ModConfig.hudScale.get());
        boolean shadow = o != null ? o.shadow() : ModConfig.hudShadow.get();
        String align = o != null ? o.align() : ModConfig.hudAlign.get();

        String edge = (o != null && o.edge() != null) ? o.edge() : ModConfig.hudEdge.get();
        // A left or right edge forces matching alignment so the text extends away from that edge.
        if (edge != null && edge.contains("LEFT")) align = "LEFT";
        else if (edge != null && edge.contains("RIGHT")) align = "RIGHT";

        String text = Component.translatable("gui.localmusicplayer.hud.paused").getString();
        int tw = font.width(text);
        int th = font.lineHeight;

        int xOff = alignX(tw, align);
        int minX = xOff, maxX = xOff + tw;
        // Vertical extent is symmetric around the anchor; with a line height of 9, integer
        // division gives -4 to 4.
        int minY = -th / 2, maxY = th / 2;

        int anchorX = ModConfig.hudAnchorX.get();
        if (anchorX < 0) anchorX = graphics.guiWidth() / 2;
        int anchorY = ModConfig.hudAnchorY.get();
        if (edge != null && !edge.equals("NONE")) {
            // Worked example: LEFT alignment gives minX = 0, so anchorX = 6 and the text starts 6
            // px from the left edge at any scale.
            if (edge.contains("LEFT")) anchorX = Math.round(EDGE_MARGIN - minX * scale);
            else if (edge.contains("RIGHT")) anchorX = Math.round(graphics.guiWidth() - EDGE_MARGIN - maxX * scale);
            // With minY = -4 and scale 2, anchorY = round(6 + 8) = 14, putting the scaled top of
            // the text 6 px below the screen top.
            if (edge.contains("TOP")) anchorY = Math.round(EDGE_MARGIN - minY * scale);
            else if (edge.contains("BOTTOM")) anchorY = Math.round(graphics.guiHeight() - EDGE_MARGIN - maxY * scale);
        }

        graphics.pose().pushPose();
        graphics.pose().translate(anchorX, anchorY, 0);
        graphics.pose().scale(scale, scale, 1.0f);
        graphics.drawString(font, text, xOff, -th / 2, 0xFFFFFFFF, shadow);
        graphics.pose().popPose();
    }

    /**
     * Lays out and draws the HUD around the given anchor; unlike render it performs no visibility,
     * playback or pause checks.
     */
    public void renderAt(GuiGraphics graphics, int anchorX, int anchorY, float partialTick) {
        MusicManager mgr = MusicManager.get();
        LyricsTrack lyrics = mgr.currentLyrics();
        int active = mgr.activeLyricIndex();

        HudStyle o = styleOverride;

        boolean showTitle = o != null ? o.showTitle() : ModConfig.hudShowTitle.get();
        boolean showProgress = o != null ? o.showProgress() : ModConfig.hudShowProgress.get();
        Font font = Minecraft.getInstance().font;

        float scale = (float) (o != null ? o.scale() : ModConfig.hudScale.get());
        int lineSpacing = o != null ? o.lineSpacing() : ModConfig.hudLineSpacing.get();
        int lineH = font.lineHeight + lineSpacing;
        float scrollSeconds = (float) (o != null ? o.scrollSeconds() : ModConfig.hudScrollSeconds.get());
        boolean fadeEffect = o != null ? o.fadeEffect() : ModConfig.hudFadeEffect.get();
        boolean shadow = o != null ? o.shadow() : ModConfig.hudShadow.get();
        int activeColor = o != null ? o.activeColor() : ModConfig.parseColor(ModConfig.hudActiveColor.get(), 0xFFFFD700);
        int otherColor = o != null ? o.otherColor() : ModConfig.parseColor(ModConfig.hudOtherColor.get(), 0xFFAAAAAA);
        String align = o != null ? o.align() : ModConfig.hudAlign.get();
        int titleGap = o != null ? o.titleGap() : ModConfig.hudTitleGap.get();
        int bgAlpha = o != null ? o.bgAlpha() : ModConfig.hudBgAlpha.get();

        String edge = (o != null && o.edge() != null) ? o.edge() : ModConfig.hudEdge.get();
        if (edge != null && edge.contains("LEFT")) align = "LEFT";
        else if (edge != null && edge.contains("RIGHT")) align = "RIGHT";

        // Extract lyrics data
        String[] lyricsTexts = null;
        int activeIdx = -1;
        float center = 0;

        if (simulateLines != null) {
            // Clamps the simulated active index into the line array; with an empty array the
            // result is 0, and the lyric loop then skips every out-of-range index.
            int simActive = Math.max(0, Math.min(simulateActive, simulateLines.length - 1));
            lyricsTexts = new String[simulateLines.length];
            for (int i = 0; i < simulateLines.length; i++) {
                lyricsTexts[i] = Component.translatable(simulateLines[i]).getString();
            }
            activeIdx = simActive;
            center = updateAnimation(simActive, scrollSeconds);
        } else if (lyrics.isValid() && active >= 0) {
            // Real lyrics are used only when the track is valid and there is an active line;
            // otherwise just the title line can appear.
            List<LyricLine> lines = lyrics.lines();
            lyricsTexts = new String[lines.size()];
            for (int i = 0; i < lines.size(); i++) {
                lyricsTexts[i] = lines.get(i).text();
            }
            activeIdx = active;
            center = updateAnimation(active, scrollSeconds);
        }

        // Build content items as parallel arrays of text, position, width and color
        String[] texts = new String[64];
        // Parallel arrays of drawn items: at most one title entry plus four lyric entries are ever
        // filled.
        int[] xOffs = new int[64];
        int[] yTops = new int[64];
        int[] wids = new int[64];
        int[] colors = new int[64];
        int count = 0;

        int titleBgX = 0, titleBgY = 0, titleBgW = 0, titleBgH = 0;
        boolean hasTitleBg = false;

        SongEntry cur = mgr.currentSong();
        // Simulation counts as having a song, so the title can show without a real track.
        boolean hasSong = simulateLines != null || cur != null;

        String timeText = null;
        if (showProgress) {
            if (simulateLines != null) {
                // Fixed sample progress text for simulation.
                timeText = "1:23 / 3:45";
            } else if (cur != null) {
                timeText = formatTime(mgr.player().getCurrentMs()) + " / " + formatTime(mgr.player().getTotalMs());
            }
        }

        // Name and progress share one line. With the title off, that line still appears, without
        // the name, whenever progress text exists.
        if ((showTitle && hasSong) || (!showTitle && timeText != null)) {
            // The preview label stands in for the name during simulation and whenever no song is
            // current.
            String name = (cur != null && simulateLines == null) ? cur.displayName() : Component.translatable("gui.localmusicplayer.preview.song").getString();
            String titleStr = showTitle ? "\u266a " + name : "\u266a";
            if (timeText != null) titleStr += "  " + timeText;
            int tw = font.width(titleStr);
            int th = font.lineHeight;
            // Places the title one row plus titleGap above the row just above center; with line
            // height 9, spacing 2 and gap 4, ty = -11 - 9 - 4 = -24.
            int ty = -lineH - th - titleGap;
            int tx = alignX(tw, align);

            // The background box covers only the title line, padded 4 px on each side horizontally
            // and 2 px vertically.
            if (bgAlpha > 0) {
                titleBgX = tx - 4;
                titleBgY = ty - 2;
                titleBgW = tw + 8;
                titleBgH = th + 4;
                hasTitleBg = true;
            }

            texts[count] = titleStr; xOffs[count] = tx; yTops[count] = ty;
            wids[count] = tw; colors[count] = 0xFFFFFFFF;
            count++;
        }

        if (lyricsTexts != null && activeIdx >= 0) {
            // The window spans one line beyond each neighbor of the fractional center; center 2.4
            // gives indices 1 to 4, and an exact center of 2 gives 1 to 3.
            int lo = (int) Math.floor(center) - 1;
            int hi = (int) Math.ceil(center) + 1;
            for (int i = lo; i <= hi; i++) {
                if (i < 0 || i >= lyricsTexts.length) continue;
                String text = lyricsTexts[i];
                // Blank lyric lines still draw a note symbol so they stay visible.
                if (text.isEmpty()) text = "\u266a";
                int tw = font.width(text);
                int y = Math.round((i - center) * lineH);
                int color = i == activeIdx ? activeColor : otherColor;

                // Lines within one row of center keep full alpha; farther ones fade linearly
                // toward zero at two rows, so dist 1.5 scales alpha 255 to 128.
                if (fadeEffect) {
                    float dist = i - center;
                    if (dist > 1f) {
                        float fade = Math.min(1f, 2f - dist);
                        color = withAlpha(color, Math.round(((color >>> 24) & 0xFF) * fade));
                    } else if (dist < -1f) {
                        float fade = Math.max(0f, dist + 2f);
                        color = withAlpha(color, Math.round(((color >>> 24) & 0xFF) * fade));
                    }
                }

                texts[count] = text; xOffs[count] = alignX(tw, align); yTops[count] = y;
                wids[count] = tw; colors[count] = color;
                count++;
            }
        }

        // Compute content bounds and adjust anchor for edge snapping
        if (count > 0) {
            // Bounds are in unscaled local coordinates; yTops hold line tops, so the bottom adds
            // the font height.
            int[] bounds = contentBounds(xOffs, yTops, wids, count, font.lineHeight);
            if (edge != null && !edge.equals("NONE")) {
                // Snapping replaces the anchor so the scaled content edge lands EDGE_MARGIN px
                // inside the screen edge; a horizontal and a vertical edge can both apply.
                if (edge.contains("LEFT")) anchorX = Math.round(EDGE_MARGIN - bounds[0] * scale);
                else if (edge.contains("RIGHT")) anchorX = Math.round(graphics.guiWidth() - EDGE_MARGIN - bounds[1] * scale);
                if (edge.contains("TOP")) anchorY = Math.round(EDGE_MARGIN - bounds[2] * scale);
                else if (edge.contains("BOTTOM")) anchorY = Math.round(graphics.guiHeight() - EDGE_MARGIN - bounds[3] * scale);
            }
            // Published bounds use the anchor after snapping, so they match what is drawn.
            lastContentLeft = Math.round(anchorX + bounds[0] * scale);
            lastContentRight = Math.round(anchorX + bounds[1] * scale);
            lastContentTop = Math.round(anchorY + bounds[2] * scale);
            lastContentBottom = Math.round(anchorY + bounds[3] * scale);
        }

        // Render
        graphics.pose().pushPose();
        // Translating before scaling keeps the anchor fixed on screen while the local offsets are
        // multiplied by scale.
        graphics.pose().translate(anchorX, anchorY, 0);
        graphics.pose().scale(scale, scale, 1.0f);

        // The background is filled before the text so the text draws on top of it.
        if (hasTitleBg) {
            drawBg(graphics, titleBgX, titleBgY, titleBgW, titleBgH, bgAlpha);
        }

        for (int i = 0; i < count; i++) {
            graphics.drawString(font, texts[i], xOffs[i], yTops[i], colors[i], shadow);
        }

        lastAnchorX = anchorX;
        lastAnchorY = anchorY;

        graphics.pose().popPose();
    }

    /**
     * Same layout and snapping as renderAt, but with three fixed sample lines at rows -1, 0 and +1
     * (the middle one active), no scroll animation and no fading; sample progress text is used
     * when no song is current.
     */
    public void renderPreview(GuiGraphics graphics, int anchorX, int anchorY) {
        MusicManager mgr = MusicManager.get();

        HudStyle o = styleOverride;

        boolean showTitle = o != null ? o.showTitle() : ModConfig.hudShowTitle.get();
        boolean showProgress = o != null ? o.showProgress() : ModConfig.hudShowProgress.get();
        Font font = Minecraft.getInstance().font;

        float scale = (float) (o != null ? o.scale() : ModConfig.hudScale.get());
        int lineSpacing = o != null ? o.lineSpacing() : ModConfig.hudLineSpacing.get();
        int lineH = font.lineHeight + lineSpacing;
        boolean shadow = o != null ? o.shadow() : ModConfig.hudShadow.get();
        int activeColor = o != null ? o.activeColor() : ModConfig.parseColor(ModConfig.hudActiveColor.get(), 0xFFFFD700);
        int otherColor = o != null ? o.otherColor() : ModConfig.parseColor(ModConfig.hudOtherColor.get(), 0xFFAAAAAA);
        String align = o != null ? o.align() : ModConfig.hudAlign.get();
        int titleGap = o != null ? o.titleGap() : ModConfig.hudTitleGap.get();
        int bgAlpha = o != null ? o.bgAlpha() : ModConfig.hudBgAlpha.get();

        String edge = (o != null && o.edge() != null) ? o.edge() : ModConfig.hudEdge.get();
        if (edge != null && edge.contains("LEFT")) align = "LEFT";
        else if (edge != null && edge.contains("RIGHT")) align = "RIGHT";

        String[] texts = new String[16];
        int[] xOffs = new int[16];
        int[] yTops = new int[16];
        int[] wids = new int[16];
        int[] colors = new int[16];
        int count = 0;

        int titleBgX = 0, titleBgY = 0, titleBgW = 0, titleBgH = 0;
        boolean hasTitleBg = false;

        SongEntry cur = mgr.currentSong();

        String timeText = null;
        if (showProgress) {
            if (cur != null) {
                timeText = formatTime(mgr.player().getCurrentMs()) + " / " + formatTime(mgr.player().getTotalMs());
            } else {
                timeText = "1:23 / 3:45";
            }
        }

        if (showTitle || timeText != null) {
            // Unlike renderAt, the title line is built whenever showTitle is on, with the preview
            // label when no song is current.
            String name = cur != null ? cur.displayName() : Component.translatable("gui.localmusicplayer.preview.song").getString();
            String titleStr = showTitle ? "\u266a " + name : "\u266a";
            if (timeText != null) titleStr += "  " + timeText;
            int tw = font.width(titleStr);
            int th = font.lineHeight;
            int ty = -lineH - th - titleGap;
            int tx = alignX(tw, align);

            if (bgAlpha > 0) {
                titleBgX = tx - 4;
                titleBgY = ty - 2;
                titleBgW = tw + 8;
                titleBgH = th + 4;
                hasTitleBg = true;
            }

            texts[count] = titleStr; xOffs[count] = tx; yTops[count] = ty;
            wids[count] = tw; colors[count] = 0xFFFFFFFF;
            count++;
        }

        String[] preview = {
            Component.translatable("gui.localmusicplayer.preview.line.a").getString(),
            Component.translatable("gui.localmusicplayer.preview.line.b").getString(),
            Component.translatable("gui.localmusicplayer.preview.line.c").getString()
        };
        for (int i = 0; i < preview.length; i++) {
            int tw = font.width(preview[i]);
            // Gives y offsets of -lineH, 0 and lineH for the three sample lines.
            int y = Math.round((i - 1) * lineH);
            texts[count] = preview[i]; xOffs[count] = alignX(tw, align); yTops[count] = y;
            wids[count] = tw; colors[count] = i == 1 ? activeColor : otherColor;
            count++;
        }

        if (count > 0) {
            int[] bounds = contentBounds(xOffs, yTops, wids, count, font.lineHeight);
            if (edge != null && !edge.equals("NONE")) {
                if (edge.contains("LEFT")) anchorX = Math.round(EDGE_MARGIN - bounds[0] * scale);
                else if (edge.contains("RIGHT")) anchorX = Math.round(graphics.guiWidth() - EDGE_MARGIN - bounds[1] * scale);
                if (edge.contains("TOP")) anchorY = Math.round(EDGE_MARGIN - bounds[2] * scale);
                else if (edge.contains("BOTTOM")) anchorY = Math.round(graphics.guiHeight() - EDGE_MARGIN - bounds[3] * scale);
            }
            lastContentLeft = Math.round(anchorX + bounds[0] * scale);
            lastContentRight = Math.round(anchorX + bounds[1] * scale);
            lastContentTop = Math.round(anchorY + bounds[2] * scale);
            lastContentBottom = Math.round(anchorY + bounds[3] * scale);
        }

        graphics.pose().pushPose();
        graphics.pose().translate(anchorX, anchorY, 0);
        graphics.pose().scale(scale, scale, 1.0f);

        if (hasTitleBg) {
            drawBg(graphics, titleBgX, titleBgY, titleBgW, titleBgH, bgAlpha);
        }

        for (int i = 0; i < count; i++) {
            graphics.drawString(font, texts[i], xOffs[i], yTops[i], colors[i], shadow);
        }

        lastAnchorX = anchorX;
        lastAnchorY = anchorY;

        graphics.pose().popPose();
    }

    /**
     * Returns {minX, maxX, minY, maxY} over the first count items; callers pass count > 0, since
     * zero would leave the MAX/MIN starting values.
     */
    private int[] contentBounds(int[] xOffs, int[] yTops, int[] wids, int count, int fontH) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < count; i++) {
            minX = Math.min(minX, xOffs[i]);
            maxX = Math.max(maxX, xOffs[i] + wids[i]);
            minY = Math.min(minY, yTops[i]);
            maxY = Math.max(maxY, yTops[i] + fontH);
        }
        return new int[]{minX, maxX, minY, maxY};
    }

    /**
     * Jumps straight to the target when nothing is positioned or it is more than 2.5 lines away;
     * otherwise a changed target starts a new linear scroll from the position currently shown.
     * Example: from 3 to 4 with scrollSeconds 0.2, a 0.05 s frame gives t = 0.25 and a center of
     * 3.25.
     */
    private float updateAnimation(float target, float scrollSeconds) {
        long now = System.nanoTime();
        float dt = lastTimeNanos == 0 ? 0f : (now - lastTimeNanos) / 1_000_000_000f;
        lastTimeNanos = now;

        if (displayCenter < 0 || Math.abs(target - displayCenter) > 2.5f) {
            displayCenter = target;
            animTo = target;
            // Marking elapsed as complete makes the branch below settle on the target.
            animElapsed = scrollSeconds;
        } else if (target != animTo) {
            animFrom = displayCenter;
            animTo = target;
            animElapsed = 0;
        }

        // With scrollSeconds of 0 this test fails, so the center snaps to the target and the
        // division below is never reached.
        if (animElapsed < scrollSeconds) {
            // A negative delta is clamped to 0, so the elapsed time never goes backward.
            animElapsed = Math.min(scrollSeconds, animElapsed + Math.max(dt, 0f));
            float t = animElapsed / scrollSeconds;
            displayCenter = animFrom + (animTo - animFrom) * t;
        } else {
            displayCenter = animTo;
        }

        return displayCenter;
    }

    /**
     * Returns the text's left x relative to the anchor; any value other than LEFT or RIGHT centers
     * it, so a width of 41 gives -20.
     */
    private int alignX(int textWidth, String align) {
        return switch (align) {
            case "LEFT" -> 0;
            case "RIGHT" -> -textWidth;
            default -> -textWidth / 2;
        };
    }

    /**
     * Negative times show as 0:00; 83500 ms gives 1 minute and 23 seconds, formatted as 1:23.
     */
    private static String formatTime(long ms) {
        if (ms < 0) ms = 0;
        long m = (ms / 1000) / 60;
        long s = (ms / 1000) % 60;
        return String.format("%d:%02d", m, s);
    }

    /**
     * Fills with black whose alpha is the given 0 to 255 value shifted into the top byte.
     */
    private void drawBg(GuiGraphics graphics, int x, int y, int w, int h, int alpha) {
        graphics.fill(x, y, x + w, y + h, alpha << 24);
    }

    /**
     * Replaces the top byte of an ARGB color with the given alpha and keeps the RGB bits.
     */
    private static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}

/*
 * Lets the player drag the lyrics HUD to a new anchor and pick the screen edges it docks to,
 * writing ModConfig's anchor and edge values live while the screen is open. Each frame, render
 * draws the real HUD or a placeholder at the configured anchor. It then reads LyricsHudOverlay's
 * last content bounds to move the hints and buttons out of the HUD's way, and mouseClicked uses
 * the same bounds to decide whether a click starts a drag. A drag clears the edge to NONE and
 * keeps the alignment the old edge implied; on release the anchor is converted back to the
 * fallback alignment so the content stays put. done saves everything and reports the alignment to
 * the callback, while cancel restores the values captured on the first init.
 */
package com.ralnovia.localmusicplayer.client.gui;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.LyricsTrack;
import com.ralnovia.localmusicplayer.client.audio.MusicManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lets the player drag the lyrics HUD anchor to any screen position and choose the screen edges
 * the HUD docks to.
 */
public class HudPositionScreen extends Screen {

    /**
     * Screen reopened by both done and cancel.
     */
    private final Screen parent;
    /**
     * Base for every preview override; the copy keeps all fields except the edge, which is null,
     * so previews built from it by withAlign carry a null edge.
     */
    private final LyricsHudOverlay.HudStyle style;

    /**
     * Set only by a left click inside the HUD content; mouseDragged and mouseReleased act only
     * while it is true and only for the left button.
     */
    private boolean dragging = false;
    /** Anchor values at the start of the drag. */
    private int baseX, baseY;
    /** Mouse position at the start of the drag. */
    private int startX, startY;

    /** Values when entering the screen (so "Cancel" can revert). */
    private int initialX, initialY;
    /**
     * Stays null until the first init, so it also marks whether the initial values have been
     * captured.
     */
    private String initialEdge;

    /** "Anchor edge" option group (click title to expand/collapse; multi-select). */
    private Button edgeLeft, edgeRight, edgeTop, edgeBottom, edgeToggle;
    /**
     * Not reset by init, so a resize keeps the group open or closed.
     */
    private boolean edgesExpanded = false;

    private Button doneButton, cancelButton, resetButton;

    /**
     * May be null; done calls it only when it is set, passing the final alignment.
     */
    private final Consumer<String> onAlignChanged;
    /** Currently applied alignment; drives the preview style. */
    private String currentAlign;

    public HudPositionScreen(Screen parent, LyricsHudOverlay.HudStyle style,
                             Consumer<String> onAlignChanged) {
        super(Component.translatable("gui.localmusicplayer.position.title"));
        this.parent = parent;
        this.onAlignChanged = onAlignChanged;
        this.style = style == null ? null
                : new LyricsHudOverlay.HudStyle(style.showTitle(), style.showProgress(), style.scale(),
                        style.lineSpacing(), style.titleGap(), style.bgAlpha(),
                        style.fadeEffect(), style.scrollSeconds(), style.shadow(),
                        style.activeColor(), style.otherColor(), style.align(), null);
        // The start alignment comes from the stored edge, e.g. "LEFT_TOP" gives "LEFT", while
        // "TOP" or "NONE" falls back to the style's align, or to hudAlign when no style was given.
        this.currentAlign = alignForEdge(ModConfig.hudEdge.get(),
                style != null ? style.align() : ModConfig.hudAlign.get());
    }

    @Override
    protected void init() {
        syncAlign(); // 根据当前 edge 更新 preview style 的 align
        int x = ModConfig.hudAnchorX.get();
        int y = ModConfig.hudAnchorY.get();
        // A negative stored anchor is replaced by the screen centre (width 480 gives x 240) and
        // written back below, so drag, reset and render all work with a real coordinate.
        if (x < 0) x = this.width / 2;
        if (y < 0) y = this.height / 2;
        // These hold the resolved values, so Cancel restores the centred coordinate rather than
        // the original negative one. They are taken on the first init only: a resize runs init
        // again with the values already changed.
        if (this.initialEdge == null) {
            this.initialX = x;
            this.initialY = y;
            this.initialEdge = ModConfig.hudEdge.get();
        }
        // These are in-memory sets only; nothing is persisted until done calls save.
        ModConfig.hudAnchorX.set(x);
        ModConfig.hudAnchorY.set(y);

        // 左侧"停靠边缘"组—— 默认只显示标题，点击展开所有按钮。
        edgeLeft = edgeButton(96, "gui.localmusicplayer.position.edgeLeft", "LEFT");
        edgeRight = edgeButton(116, "gui.localmusicplayer.position.edgeRight", "RIGHT");
        edgeTop = edgeButton(136, "gui.localmusicplayer.position.edgeTop", "TOP");
        edgeBottom = edgeButton(156, "gui.localmusicplayer.position.edgeBottom", "BOTTOM");
        // The label starts empty and is filled in by refreshEdgeButtons, which must run only after
        // all four edge buttons and this toggle exist because it updates all five.
        this.edgeToggle = addRenderableWidget(Button.builder(Component.literal(""), b -> {
            edgesExpanded = !edgesExpanded;
            refreshEdgeButtons();
        }).bounds(20, 176, 100, 20).build());
        refreshEdgeButtons();

        // These are the default bottom positions; render moves the buttons every frame when the
        // HUD covers them.
        this.resetButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.localmusicplayer.position.reset"),
                b -> resetToDefault()
        ).bounds(20, this.height - 28, 110, 20).build());
        this.doneButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.localmusicplayer.position.done"),
                b -> done()
        ).bounds(this.width - 196, this.height - 28, 90, 20).build());
        this.cancelButton = addRenderableWidget(Button.builder(
                Component.translatable("gui.localmusicplayer.position.cancel"),
                b -> cancel()
        ).bounds(this.width - 100, this.height - 28, 90, 20).build());
    }

    /** 建一个边缘切换按钮（多选 toggle，按下后刷新所有按钮的文字）。 */
    private Button edgeButton(int y, String labelKey, String dir) {
        // After toggling the direction, the alignment is recomputed, so picking a horizontal edge
        // changes the preview alignment at once.
        return addRenderableWidget(Button.builder(Component.translatable(labelKey), b -> {
            ModConfig.hudEdge.set(toggleEdge(ModConfig.hudEdge.get(), dir));
            syncAlign();
            refreshEdgeButtons();
        }).bounds(20, y, 76, 20).build());
    }

    /** 从一个 edge 组合推算显示对齐；不含 LEFT/RIGHT 时返回 fallback。 */
    private static String alignForEdge(String edge, String fallback) {
        // These are substring checks with LEFT tested first; toggleEdge never stores both, so
        // "RIGHT_BOTTOM" gives "RIGHT" and "TOP" gives the fallback.
        if (edge != null) {
            if (edge.contains("LEFT")) return "LEFT";
            if (edge.contains("RIGHT")) return "RIGHT";
        }
        return fallback;
    }

    /** 拷贝一份 style，仅改 align（不改 edge）。null 返回 null。 */
    private static LyricsHudOverlay.HudStyle withAlign(LyricsHudOverlay.HudStyle s, String align) {
        if (s == null) return null;
        return new LyricsHudOverlay.HudStyle(s.showTitle(), s.showProgress(), s.scale(), s.lineSpacing(),
                s.titleGap(), s.bgAlpha(), s.fadeEffect(), s.scrollSeconds(), s.shadow(),
                s.activeColor(), s.otherColor(), align, s.edge());
    }

    /** 把 HUD 当前对齐切换为指定值，并同步预览样式。 */
    private void setCurrentAlign(String align) {
        currentAlign = align;
        // With no style, styleOverride is left untouched and only currentAlign changes.
        if (style != null) LyricsHudOverlay.styleOverride = withAlign(style, align);
    }

    /** 拖动松开时回退用的对齐：style 的 align，没有 style 时用 hudAlign。 */
    private String fallbackAlign() {
        return style != null ? style.align() : ModConfig.hudAlign.get();
    }

    /** 按当前 edge 重新计算对齐并同步预览。 */
    private void syncAlign() {
        setCurrentAlign(alignForEdge(ModConfig.hudEdge.get(), fallbackAlign()));
    }

    /**
     * 返回给定对齐下 anchor 相对内容中心的 X 偏移：
     *  LEFT → -width/2
     *  RIGHT → +width/2
     *  其余 → 0
     */
    private static int anchorOffset(String align, int width) {
        // For a content width of 200, LEFT gives -100 and RIGHT gives +100; any other value,
        // including "CENTER", gives 0.
        return switch (align) {
            case "LEFT" -> -width / 2;
            case "RIGHT" -> width / 2;
            default -> 0;
        };
    }

    /** 把 anchor X 从 fromAlign 下的语义转换到 toAlign 下的语义，使屏幕上内容位置不动。 */
    private int convertAnchorX(int anchor, String fromAlign, String toAlign) {
        // Uses the width from the most recent render. For example, anchor 300 converted from LEFT
        // to RIGHT with width 200 gives 300 + 100 + 100 = 500: the same content, now anchored at
        // its right edge.
        int width = LyricsHudOverlay.lastContentRight - LyricsHudOverlay.lastContentLeft;
        return anchor - anchorOffset(fromAlign, width) + anchorOffset(toAlign, width);
    }

    // 多选停靠边缘。example："LEFT" → "LEFT_TOP" → "TOP"。NONE 表示没有停靠。
    private String toggleEdge(String current, String dir) {
        // A null or "NONE" edge starts from an empty set.
        List<String> parts = new ArrayList<>();
        if (current != null && !current.equals("NONE"))
            parts.addAll(Arrays.asList(current.split("_")));
        // Toggling an edge that is already selected removes it; otherwise the opposite edge on the
        // same axis is dropped first, e.g. "LEFT_TOP" plus BOTTOM becomes "LEFT_BOTTOM".
        if (parts.contains(dir)) {
            parts.remove(dir);
        } else {
            // 互斥：添加 LEFT/RIGHT 时去掉另一个水平；添加 TOP/BOTTOM 时去掉另一个垂直
            if (dir.equals("LEFT") || dir.equals("RIGHT")) {
                parts.remove("LEFT"); parts.remove("RIGHT");
            } else {
                parts.remove("TOP"); parts.remove("BOTTOM");
            }
            parts.add(dir);
        }
        // Removing the last edge stores "NONE" rather than an empty string.
        if (parts.isEmpty()) return "NONE";
        StringBuilder sb = new StringBuilder();
        // The result is rebuilt in a fixed order, so the same selection always gives the same
        // string, e.g. TOP then LEFT yields "LEFT_TOP".
        for (String d : new String[]{"LEFT", "RIGHT", "TOP", "BOTTOM"}) {
            if (parts.contains(d)) {
                if (sb.length() > 0) sb.append('_');
                sb.append(d);
            }
        }
        return sb.toString();
    }

    /**
     * 刷新边缘按钮的可见性与标签。"停靠边缘" 标题常显，
     * 收起时其余按钮移出屏幕，选中的选项带勾号。
     */
    private void refreshEdgeButtons() {
        String e = ModConfig.hudEdge.get();
        // The arrow appended to the translated title shows whether the group is open.
        edgeToggle.setMessage(Component.literal(Component.translatable(
                "gui.localmusicplayer.position.edgeTitle").getString()
                + (edgesExpanded ? " ▾" : " ▸")));
        // Collapsed buttons are parked above the screen instead of being removed, so they stay
        // registered but cannot be seen or reached.
        edgeLeft.setY(edgesExpanded ? 96 : -100);
        edgeRight.setY(edgesExpanded ? 116 : -100);
        edgeTop.setY(edgesExpanded ? 136 : -100);
        edgeBottom.setY(edgesExpanded ? 156 : -100);
        edgeLeft.setMessage(edgeText("gui.localmusicplayer.position.edgeLeft", e.contains("LEFT")));
        edgeRight.setMessage(edgeText("gui.localmusicplayer.position.edgeRight", e.contains("RIGHT")));
        edgeTop.setMessage(edgeText("gui.localmusicplayer.position.edgeTop", e.contains("TOP")));
        edgeBottom.setMessage(edgeText("gui.localmusicplayer.position.edgeBottom", e.contains("BOTTOM")));
    }

    private Component edgeText(String labelKey, boolean selected) {
        return Component.literal((selected ? "✓ " : "") + Component.translatable(labelKey).getString());
    }

    /**
     * Restores the defaults in memory only; done persists them and cancel undoes them.
     */
    private void resetToDefault() {
        // Negative defaults are resolved to the centre, as in init.
        int x = ModConfig.hudAnchorX.getDefault();
        int y = ModConfig.hudAnchorY.getDefault();
        if (x < 0) x = this.width / 2;
        if (y < 0) y = this.height / 2;
        ModConfig.hudAnchorX.set(x);
        ModConfig.hudAnchorY.set(y);
        // Clearing the edge makes the alignment fall back to the style's or hudAlign.
        ModConfig.hudEdge.set("NONE");
        syncAlign();
        refreshEdgeButtons();
    }

    /**
     * Commits the values by saving them. hudAlign is changed only here, taking whatever alignment
     * the last edge click, drag release or reset left.
     */
    private void done() {
        ModConfig.hudAnchorX.save();
        ModConfig.hudAnchorY.save();
        ModConfig.hudEdge.save();
        // 把当前对齐写回 hudAlign 并通知调用方。
        ModConfig.hudAlign.set(currentAlign);
        ModConfig.hudAlign.save();
        if (onAlignChanged != null) onAlignChanged.accept(currentAlign);
        // Drops the preview style so the normal HUD uses its own style again.
        LyricsHudOverlay.styleOverride = null;
        minecraft.setScreen(parent);
    }

    /**
     * Reverts the anchor and edge to the values captured in the first init without saving
     * anything; hudAlign needs no revert because only done writes it.
     */
    private void cancel() {
        ModConfig.hudAnchorX.set(initialX);
        ModConfig.hudAnchorY.set(initialY);
        ModConfig.hudEdge.set(initialEdge);
        LyricsHudOverlay.styleOverride = null;
        minecraft.setScreen(parent);
    }

    /**
     * Escape goes through the same revert path as the Cancel button.
     */
    @Override
    public void onClose() { cancel(); }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // The anchor is read fresh each frame, so drag updates show immediately.
        int ax = ModConfig.hudAnchorX.get();
        int ay = ModConfig.hudAnchorY.get();
        // 有正在播放的歌曲或歌词时显示真实歌词，否则显示占位文本。
        MusicManager mgr = MusicManager.get();
        LyricsTrack lyrics = mgr.currentLyrics();
        // The live HUD is drawn when a song is playing or valid lyrics exist; otherwise
        // renderPreview draws placeholder content at the same anchor.
        boolean hasContent = mgr.currentSong() != null
                || (lyrics != null && lyrics.isValid());
        if (hasContent) {
            LyricsHudOverlay.INSTANCE.renderAt(graphics, ax, ay, partialTick);
        } else {
            LyricsHudOverlay.INSTANCE.renderPreview(graphics, ax, ay);
        }

        // HUD 靠近屏幕顶部时，把提示文字移到屏幕中部。
        boolean nearTop = LyricsHudOverlay.lastContentTop < 40;
        int hintY1 = nearTop ? this.height / 2 - 16 : 10;
        int hintY2 = nearTop ? this.height / 2 - 4 : 22;
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.localmusicplayer.position.hint1"),
                this.width / 2, hintY1, 0xFFFFFF);
        graphics.drawCenteredString(this.font,
                Component.translatable("gui.localmusicplayer.position.hint2"),
                this.width / 2, hintY2, 0xAAAAAA);

        // 完成/取消按钮被 HUD 盖住时移到上方。
        int cl = LyricsHudOverlay.lastContentLeft;
        int ct = LyricsHudOverlay.lastContentTop;
        int cr = LyricsHudOverlay.lastContentRight;
        int cb = LyricsHudOverlay.lastContentBottom;
        // This region covers Done and Cancel together (x from width-196 to width-10, y from
        // height-28 to height-8); on overlap both move to y 40, or to y 10 when the HUD sits near
        // the top.
        if (intersects(cl, ct, cr, cb, this.width - 196, this.height - 28, this.width - 10, this.height - 8)) {
            int btnY = nearTop ? 10 : 40;
            doneButton.setY(btnY);
            cancelButton.setY(btnY);
        } else {
            doneButton.setY(this.height - 28);
            cancelButton.setY(this.height - 28);
        }

        // 边缘选择区域与 HUD 重叠时，整组一起移到右侧。
        int grpY = 176;
        int grpX = 20;
        if (edgesExpanded) {
            if (intersects(cl, ct, cr, cb, 20, 96, 120, 196)) grpX = this.width - 120;
            edgeToggle.setX(grpX); edgeLeft.setX(grpX); edgeRight.setX(grpX);
            edgeTop.setX(grpX); edgeBottom.setX(grpX);
        } else {
            if (intersects(cl, ct, cr, cb, grpX, grpY, grpX + 100, grpY + 20)) grpX = this.width - 120;
            edgeToggle.setX(grpX);
        }
        // 重置按钮被 HUD 盖住时移到上方。
        if (intersects(cl, ct, cr, cb, 20, this.height - 28, 130, this.height - 8)) {
            resetButton.setY(70);
        } else {
            resetButton.setY(this.height - 28);
        }
    }

    /**
     * The inequalities are strict, so rectangles that only touch, e.g. r1 == l2, do not count as
     * overlapping.
     */
    private static boolean intersects(int l1, int t1, int r1, int b1, int l2, int t2, int r2, int b2) {
        return l1 < r2 && r1 > l2 && t1 < b2 && b1 > t2;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 让按钮先处理点击。
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        // A left click outside the HUD content falls through as unhandled.
        if (button == 0) {
            // 仅当点到面板有效区域内时才开始拖动。
            if (mouseX < LyricsHudOverlay.lastContentLeft
                    || mouseX > LyricsHudOverlay.lastContentRight
                    || mouseY < LyricsHudOverlay.lastContentTop
                    || mouseY > LyricsHudOverlay.lastContentBottom) {
                return false;
            }
            // 固定当前显示对齐并清空 edge —— 拖动即自由定位。
            // 不重写 hudAlign；done() 时才按 currentAlign 回写。
            String before = ModConfig.hudEdge.get();
            String effAlign = alignForEdge(before, fallbackAlign());
            setCurrentAlign(effAlign);
            ModConfig.hudEdge.set("NONE");
            dragging = true;
            // 以 HUD 上次渲染的 anchor 为基准（对齐换算在松开时一次做）。
            baseX = LyricsHudOverlay.lastAnchorX;
            baseY = LyricsHudOverlay.lastAnchorY;
            ModConfig.hudAnchorX.set(baseX);
            ModConfig.hudAnchorY.set(baseY);
            startX = (int) mouseX;
            startY = (int) mouseY;
            refreshEdgeButtons();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (dragging && button == 0) {
            // The anchor follows the mouse delta and is clamped at 0 on the left and top only;
            // e.g. base 100, start 150, mouse 30 gives -20, stored as 0.
            ModConfig.hudAnchorX.set(Math.max(0, baseX + (int) (mouseX - startX)));
            ModConfig.hudAnchorY.set(Math.max(0, baseY + (int) (mouseY - startY)));
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The release is consumed even when no alignment conversion is needed.
        if (dragging && button == 0) {
            dragging = false;
            // 松开时回落到 fallback 对齐，并按两种对齐的差异换算 anchorX，使内容不跳动。
            String fb = fallbackAlign();
            if (!fb.equals(currentAlign)) {
                // For example, after a drag with RIGHT and fallback LEFT at width 200, anchor 500
                // becomes 500 - 100 - 100 = 300, clamped at 0.
                ModConfig.hudAnchorX.set(Math.max(0, convertAnchorX(
                        ModConfig.hudAnchorX.get(), currentAlign, fb)));
                setCurrentAlign(fb);
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Pauses a single-player game while positioning.
     */
    @Override
    public boolean isPauseScreen() { return true; }
}

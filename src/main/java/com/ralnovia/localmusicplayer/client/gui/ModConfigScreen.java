/*
 * Shows a paused, two-tab settings screen ("general" and HUD) whose controls edit only private
 * temp copies of the ModConfig values, read once in the constructor. Each row helper builds a
 * widget whose consumer writes one temp field, and registers it with a label through addRow. init
 * is re-run on tab switch and on restore-defaults, rebuilding all widgets from the temps, and
 * render repositions those rows each frame by the scroll offset. saveSettings writes the temps
 * back, saves the spec, pushes volume, HUD and play mode to MusicManager and returns to the parent
 * screen; the preview and position screens receive a HudStyle built from the temps.
 */
package com.ralnovia.localmusicplayer.client.gui;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.MusicManager;
import com.ralnovia.localmusicplayer.client.audio.PlayMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModConfigScreen extends Screen {
    private final Screen parent;
    /**
     * Only "general" is tested anywhere; any other value is treated as the HUD tab. It outlives
     * init, so a rebuild keeps the current tab.
     */
    private String selectedTab = "general";
    /**
     * Pixels subtracted from every row's Y in render; kept within 0..maxScrollOffset by init and
     * mouseScrolled.
     */
    private int scrollOffset = 0;
    private int maxScrollOffset = 0;
    /**
     * Total rows height plus 20 px padding, set by init and used for the scrollbar thumb size.
     */
    private int contentHeight = 0;
    
    /**
     * Also bounds the area that accepts wheel scrolling and the dark sidebar fill.
     */
    private static final int SIDEBAR_WIDTH = 120;
    private static final int ROW_HEIGHT = 24;
    /**
     * Y of the first row at scroll 0; the visible track runs from here to tabContentEnd().
     */
    private static final int TAB_CONTENT_START = 60;
    
    /**
     * Parallel to rowLabels: index i's label is drawn beside widget i. addRow is the only place
     * that adds to either, keeping both the same length.
     */
    private final List<AbstractWidget> rows = new ArrayList<>();
    private final List<Component> rowLabels = new ArrayList<>(); // 行名称，由 render() 绘制在控件左侧

    // 临时配置变量（从当前配置读取，保存时写回）
    private int tempVolume;
    /**
     * Expected to hold a PlayMode constant name such as "LIST"; it is only converted with valueOf
     * when saving.
     */
    private String tempPlayMode;
    private boolean tempHudEnabled;
    private boolean tempHideWhenPaused;
    private boolean tempShowTitle;
    private boolean tempShowProgress;
    private double tempScale;
    private int tempLineSpacing;
    private int tempTitleGap;
    private int tempBgAlpha;
    private double tempScrollSeconds;
    private boolean tempFadeEffect;
    private boolean tempShadow;
    private String tempActiveColor;
    private String tempOtherColor;
    private String tempAlign;
    
    /**
     * Temps are read once here, so unsaved edits survive tab switches and re-inits, and closing
     * without saving leaves ModConfig untouched.
     */
    public ModConfigScreen(Screen parent) {
        super(Component.translatable("gui.localmusicplayer.config.title"));
        this.parent = parent;
        
        this.tempVolume = ModConfig.volume.get();
        this.tempPlayMode = ModConfig.defaultPlayMode.get();
        this.tempHudEnabled = ModConfig.hudEnabled.get();
        this.tempHideWhenPaused = ModConfig.hudHideWhenPaused.get();
        this.tempShowTitle = ModConfig.hudShowTitle.get();
        this.tempShowProgress = ModConfig.hudShowProgress.get();
        this.tempScale = ModConfig.hudScale.get();
        this.tempLineSpacing = ModConfig.hudLineSpacing.get();
        this.tempTitleGap = ModConfig.hudTitleGap.get();
        this.tempBgAlpha = ModConfig.hudBgAlpha.get();
        this.tempScrollSeconds = ModConfig.hudScrollSeconds.get();
        this.tempFadeEffect = ModConfig.hudFadeEffect.get();
        this.tempShadow = ModConfig.hudShadow.get();
        this.tempActiveColor = ModConfig.hudActiveColor.get();
        this.tempOtherColor = ModConfig.hudOtherColor.get();
        this.tempAlign = ModConfig.hudAlign.get();
    }

    /**
     * 标签内容区下边界：窗口高度 -80，随窗口大小变化。
     */
    private int tabContentEnd() {
        return height - 80;
    }

    @Override
    protected void init() {
        super.init();
        // Clearing widgets and both lists is needed because init runs again on tab clicks and
        // restore; without it rows would pile up and labels would no longer match their widgets.
        this.clearWidgets();
        rows.clear();
        rowLabels.clear();

        // 行控件 x 靠右，左侧留出行名称
        int buttonX = width - 140;

        // 左侧选项卡按钮
        Button generalTabBtn = Button.builder(Component.translatable("gui.localmusicplayer.config.tab.general"), b -> {
            // Scroll resets so the new tab starts at its top, then init rebuilds the widgets for
            // that tab.
            this.selectedTab = "general";
            this.scrollOffset = 0;
            this.init();
        }).bounds(10, 50, 100, 20).build();
        addRenderableWidget(generalTabBtn);

        Button hudTabBtn = Button.builder(Component.translatable("gui.localmusicplayer.config.tab.hud"), b -> {
            this.selectedTab = "hud";
            this.scrollOffset = 0;
            this.init();
        }).bounds(10, 80, 100, 20).build();
        addRenderableWidget(hudTabBtn);
        
        // Only the initial placement; render overwrites each row's Y every frame from its index
        // and the scroll offset.
        int y = TAB_CONTENT_START;
        if (selectedTab.equals("general")) {
            addSliderRow(buttonX, y, "gui.localmusicplayer.config.volume", 0, 100, tempVolume, v -> tempVolume = v);
            y += ROW_HEIGHT;
            // 循环模式：点击在 顺序 → 单曲 → 随机 之间切换
            addModeRow(buttonX, y);
        } else {
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.hudEnabled", tempHudEnabled, v -> tempHudEnabled = v);
            y += ROW_HEIGHT;
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.hideWhenPaused", tempHideWhenPaused, v -> tempHideWhenPaused = v);
            y += ROW_HEIGHT;
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.showTitle", tempShowTitle, v -> tempShowTitle = v);
            y += ROW_HEIGHT;
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.showProgress", tempShowProgress, v -> tempShowProgress = v);
            y += ROW_HEIGHT;
            // 对齐：HUD 贴靠左/右边时锁定，并用 Tooltip 提示
            addAlignRow(buttonX, y);
            y += ROW_HEIGHT;
            // HUD 位置在独立的调整界面中设置
            addRow(Button.builder(Component.translatable("gui.localmusicplayer.config.positionButton"),
                    b -> this.minecraft.setScreen(new HudPositionScreen(this, buildStyle(), v -> this.tempAlign = v)))
                    .bounds(buttonX, y, 110, 20).build(),
                    Component.translatable("gui.localmusicplayer.config.hudPosition"));
            y += ROW_HEIGHT;
            addDoubleSliderRow(buttonX, y, "gui.localmusicplayer.config.scale", 0.5, 4.0, tempScale, v -> tempScale = v);
            y += ROW_HEIGHT;
            addSliderRow(buttonX, y, "gui.localmusicplayer.config.lineSpacing", 0, 50, tempLineSpacing, v -> tempLineSpacing = v);
            y += ROW_HEIGHT;
            addSliderRow(buttonX, y, "gui.localmusicplayer.config.titleGap", 0, 50, tempTitleGap, v -> tempTitleGap = v);
            y += ROW_HEIGHT;
            addSliderRow(buttonX, y, "gui.localmusicplayer.config.bgAlpha", 0, 255, tempBgAlpha, v -> tempBgAlpha = v);
            y += ROW_HEIGHT;
            addDoubleSliderRow(buttonX, y, "gui.localmusicplayer.config.scrollSeconds", 0.05, 2.0, tempScrollSeconds, v -> tempScrollSeconds = v);
            y += ROW_HEIGHT;
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.fadeEffect", tempFadeEffect, v -> tempFadeEffect = v);
            y += ROW_HEIGHT;
            addBoolRow(buttonX, y, "gui.localmusicplayer.config.shadow", tempShadow, v -> tempShadow = v);
            y += ROW_HEIGHT;
            addEditRow(buttonX, y, "gui.localmusicplayer.config.activeColor", tempActiveColor, v -> tempActiveColor = v);
            y += ROW_HEIGHT;
            addEditRow(buttonX, y, "gui.localmusicplayer.config.otherColor", tempOtherColor, v -> tempOtherColor = v);
        }

        // Example: the HUD tab has 15 rows, so 15*24+20 = 380; with a 400 px window the track is
        // 400-80-60 = 260, giving maxScrollOffset 120. The general tab's 68 px fits, so its max is
        // 0.
        contentHeight = rows.size() * ROW_HEIGHT + 20;
        maxScrollOffset = Math.max(0, contentHeight - (tabContentEnd() - TAB_CONTENT_START));
        // After a tab switch or resize the limit can shrink, so the retained offset is clamped to
        // it.
        scrollOffset = Math.min(scrollOffset, maxScrollOffset);
        
        // HUD 标签：右上角「预览」按钮，打开 HUD 预览界面
        if (selectedTab.equals("hud")) {
            // Gold fill with a brighter hover color, placed left of the restore button in the top
            // bar.
            addRenderableWidget(new ColoredButton(width - 212, 10, 48, 16,
                    Component.translatable("gui.localmusicplayer.config.preview"),
                    0xFFDAA520, 0xFFEFB800,
                    b -> this.minecraft.setScreen(new HudPreviewScreen(this, buildStyle()))));
        }
        // “恢复默认值”靠右放置，与“预览”留出间隔
        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.config.restore"), b -> restoreDefaults()).bounds(width - 160, 8, 150, 20).build());
        
        // Save and cancel share the bottom-right corner; cancel goes through onClose, which
        // discards the temps.
        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.config.save"), b -> saveSettings()).bounds(width - 220, height - 45, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.config.cancel"), b -> onClose()).bounds(width - 110, height - 45, 100, 20).build());
    }

    /**
     * 添加一行控件：widget 显示当前值，
     * 行名称 label 登记为独立 Component，由 render() 绘制在控件左侧。
     */
    private void addRow(AbstractWidget widget, Component label) {
        // The widget is both rendered and recorded for scroll positioning; the label is drawn
        // separately by render.
        addRenderableWidget(widget);
        rows.add(widget);
        rowLabels.add(label);
    }

    private Component onOffText(boolean v) {
        return Component.translatable(v ? "gui.localmusicplayer.config.on" : "gui.localmusicplayer.config.off");
    }

    private void addBoolRow(int buttonX, int y, String nameKey, boolean value, Consumer<Boolean> onApply) {
        // A one-element array lets the click lambda flip the button's own state, since captured
        // locals must be effectively final.
        final boolean[] cur = {value};
        // 按钮只显示 开 / 关；行名称由 render() 绘制
        Button b = Button.builder(onOffText(cur[0]), btn -> {
            // Toggle, push the new value to the temp field, then relabel the button to match.
            cur[0] = !cur[0];
            onApply.accept(cur[0]);
            btn.setMessage(onOffText(cur[0]));
        }).bounds(buttonX, y, 110, 20).build();
        addRow(b, Component.translatable(nameKey));
    }

    /** 循环模式：按钮显示当前模式，点击循环 顺序→单曲→随机 */
    private void addModeRow(int buttonX, int y) {
        // Array order defines the cycle. If tempPlayMode matches none of them, idx stays 0 and the
        // button starts at LIST.
        String[] modes = {"LIST", "SINGLE", "SHUFFLE"};
        final int[] idx = {0};
        for (int i = 0; i < modes.length; i++) if (modes[i].equals(tempPlayMode)) idx[0] = i;
        // These names must be PlayMode constants, or valueOf throws while the row is built.
        Component name = Component.translatable(PlayMode.valueOf(modes[idx[0]]).displayKey());
        Component msg = Component.translatable("gui.localmusicplayer.config.playmode.value", name);
        Button b = Button.builder(msg, btn -> {
            // Wraps around: from SHUFFLE (2), (2+1)%3 = 0 gives LIST.
            idx[0] = (idx[0] + 1) % modes.length;
            tempPlayMode = modes[idx[0]];
            Component n = Component.translatable(PlayMode.valueOf(modes[idx[0]]).displayKey());
            btn.setMessage(Component.translatable("gui.localmusicplayer.config.playmode.value", n));
        }).bounds(buttonX, y, 110, 20).build();
        addRow(b, Component.translatable("gui.localmusicplayer.config.playMode"));
    }

    /** 显示名：居中/靠左/靠右 */
    private static String alignKey(String a) {
        // Any value other than LEFT or RIGHT is shown as centered.
        return switch (a) {
            case "LEFT" -> "gui.localmusicplayer.align.left";
            case "RIGHT" -> "gui.localmusicplayer.align.right";
            default -> "gui.localmusicplayer.align.center";
        };
    }

    /** HUD 位置含 LEFT/RIGHT 时对齐方式被强制为对应的靠左/靠右，返回该强制对齐；否则返回 null（不限制）。 */
    private static String edgeForcedAlign(String edge) {
        if (edge == null) return null;
        // Substring match, so an edge value like "TOP_LEFT" forces LEFT; LEFT is tested first, so
        // a value containing both yields LEFT.
        if (edge.contains("LEFT")) return "LEFT";
        if (edge.contains("RIGHT")) return "RIGHT";
        return null;
    }

    /**
     * 对齐方式：循环 居中/靠左/靠右。
     * 当 HUD 位置贴靠左/右时，对齐方式固定为对应方向且按钮置为不可用，
     * 并通过 Tooltip 提示原因。
     */
    private void addAlignRow(int buttonX, int y) {
        // The lock follows the stored edge setting read when the row is built, not any temp value.
        String forced = edgeForcedAlign(ModConfig.hudEdge.get());
        boolean locked = forced != null;
        // While locked the forced direction is shown, but tempAlign itself is left unchanged;
        // saveSettings applies the forced value instead.
        String display = locked ? forced : tempAlign;
        Component msg = Component.translatable("gui.localmusicplayer.config.align.value",
                Component.translatable(alignKey(display)));
        Button b = Button.builder(msg, btn -> {
            // Second guard besides active = false, so a locked button never changes tempAlign.
            if (locked) return; // 锁定时不可更改
            String[] aligns = {"CENTER", "LEFT", "RIGHT"};
            int idx = 0;
            // An unrecognised tempAlign leaves idx at 0, so the next click selects LEFT.
            for (int i = 0; i < aligns.length; i++) if (aligns[i].equals(tempAlign)) idx = i;
            idx = (idx + 1) % aligns.length;
            tempAlign = aligns[idx];
            btn.setMessage(Component.translatable("gui.localmusicplayer.config.align.value",
                    Component.translatable(alignKey(aligns[idx]))));
        }).bounds(buttonX, y, 110, 20).build();
        b.active = !locked;
        if (locked) {
            b.setTooltip(Tooltip.create(Component.translatable("gui.localmusicplayer.config.align.locked")));
        }
        addRow(b, Component.translatable("gui.localmusicplayer.config.align"));
    }

    private void addSliderRow(int buttonX, int y, String nameKey, int min, int max, int value, Consumer<Integer> onApply) {
        AbstractSliderButton s = new AbstractSliderButton(buttonX, y, 110, 20, Component.translatable(nameKey),
                (double) (value - min) / (max - min)) {
            @Override
            protected void updateMessage() {
                // Rounded to the nearest integer, e.g. bgAlpha at fraction 0.5 gives round(127.5)
                // = 128.
                int v = min + (int) Math.round(this.value * (max - min));
                setMessage(Component.literal(Component.translatable(nameKey).getString() + ": " + v));
            }
            @Override
            protected void applyValue() {
                // Uses the same rounding as updateMessage, so the stored temp equals the number on
                // the button.
                onApply.accept(min + (int) Math.round(this.value * (max - min)));
            }
        };
        // Sets the starting text from the given value in the same "name: value" form the slider
        // uses after moves.
        s.setMessage(Component.literal(Component.translatable(nameKey).getString() + ": " + value));
        addRow(s, Component.translatable(nameKey));
    }

    private void addDoubleSliderRow(int buttonX, int y, String nameKey, double min, double max, double value, Consumer<Double> onApply) {
        AbstractSliderButton s = new AbstractSliderButton(buttonX, y, 110, 20, Component.translatable(nameKey),
                (value - min) / (max - min)) {
            @Override
            protected void updateMessage() {
                // Not rounded; only the label shows two decimals, e.g. scale 0.5..4.0 at fraction
                // 0.5 shows 2.25.
                double v = min + this.value * (max - min);
                setMessage(Component.literal(Component.translatable(nameKey).getString() + ": " + String.format("%.2f", v)));
            }
            @Override
            protected void applyValue() {
                // The temp receives the unrounded double.
                onApply.accept(min + this.value * (max - min));
            }
        };
        s.setMessage(Component.literal(Component.translatable(nameKey).getString() + ": " + String.format("%.2f", value)));
        addRow(s, Component.translatable(nameKey));
    }

    private void addEditRow(int buttonX, int y, String nameKey, String value, Consumer<String> onApply) {
        EditBox box = new EditBox(font, buttonX, y, 110, 20, Component.translatable(nameKey));
        // Eight characters per color string; the text is not checked here but parsed later in
        // buildStyle with a fallback color.
        box.setMaxLength(8);
        box.setValue(value);
        // The responder runs on every edit, so the temp tracks each keystroke, including partial
        // input.
        box.setResponder(onApply::accept);
        addRow(box, Component.translatable(nameKey));
    }

    /** 用当前临时配置构造一份 HUD 样式（供预览 / 位置选择器使用） */
    private LyricsHudOverlay.HudStyle buildStyle() {
        // Colors that parseColor cannot read fall back to fixed gold and grey; the edge comes from
        // stored config because it is not edited on this screen.
        return new LyricsHudOverlay.HudStyle(tempShowTitle, tempShowProgress, tempScale, tempLineSpacing, tempTitleGap,
                tempBgAlpha, tempFadeEffect, tempScrollSeconds, tempShadow,
                ModConfig.parseColor(tempActiveColor, 0xFFFFD700),
                ModConfig.parseColor(tempOtherColor, 0xFFAAAAAA),
                tempAlign, ModConfig.hudEdge.get());
    }

    /**
     * Only the shown tab's temps are reset, and nothing reaches ModConfig until save.
     */
    private void restoreDefaults() {
        if (selectedTab.equals("general")) {
            tempVolume = ModConfig.volume.getDefault();
            tempPlayMode = ModConfig.defaultPlayMode.getDefault();
        } else {
            tempHudEnabled = ModConfig.hudEnabled.getDefault();
            tempHideWhenPaused = ModConfig.hudHideWhenPaused.getDefault();
            tempShowTitle = ModConfig.hudShowTitle.getDefault();
            tempShowProgress = ModConfig.hudShowProgress.getDefault();
            tempScale = ModConfig.hudScale.getDefault();
            tempLineSpacing = ModConfig.hudLineSpacing.getDefault();
            tempTitleGap = ModConfig.hudTitleGap.getDefault();
            tempBgAlpha = ModConfig.hudBgAlpha.getDefault();
            tempScrollSeconds = ModConfig.hudScrollSeconds.getDefault();
            tempFadeEffect = ModConfig.hudFadeEffect.getDefault();
            tempShadow = ModConfig.hudShadow.getDefault();
            tempActiveColor = ModConfig.hudActiveColor.getDefault();
            tempOtherColor = ModConfig.hudOtherColor.getDefault();
            tempAlign = ModConfig.hudAlign.getDefault();
        }
        // Rebuilding makes every widget show the restored temps, since widgets copy their values
        // only when created.
        init();
    }

    private void saveSettings() {
        // Every field is written, including ones on the tab not being shown.
        ModConfig.volume.set(tempVolume);
        ModConfig.defaultPlayMode.set(tempPlayMode);
        ModConfig.hudEnabled.set(tempHudEnabled);
        ModConfig.hudHideWhenPaused.set(tempHideWhenPaused);
        ModConfig.hudShowTitle.set(tempShowTitle);
        ModConfig.hudShowProgress.set(tempShowProgress);
        ModConfig.hudScale.set(tempScale);
        ModConfig.hudLineSpacing.set(tempLineSpacing);
        ModConfig.hudTitleGap.set(tempTitleGap);
        ModConfig.hudBgAlpha.set(tempBgAlpha);
        ModConfig.hudScrollSeconds.set(tempScrollSeconds);
        ModConfig.hudFadeEffect.set(tempFadeEffect);
        ModConfig.hudShadow.set(tempShadow);
        ModConfig.hudActiveColor.set(tempActiveColor);
        ModConfig.hudOtherColor.set(tempOtherColor);
        // HUD 贴靠左/右时保存强制的对齐方式
        String forced = edgeForcedAlign(ModConfig.hudEdge.get());
        // When the stored edge forces a direction, that direction is saved instead of tempAlign.
        ModConfig.hudAlign.set(forced != null ? forced : tempAlign);
        // Persists the written values through the config spec.
        ModConfig.SPEC.save();
        
        // 立即应用音量
        MusicManager.get().player().setVolume(tempVolume / 100.0);
        // HUD 开关与播放模式同样交给正在运行的播放器；未知模式保持原样（同 init）
        MusicManager.get().setHudEnabled(tempHudEnabled);
        // valueOf throws for an unknown name; the catch leaves the player's mode unchanged and
        // still lets the screen close.
        try { MusicManager.get().setPlayMode(PlayMode.valueOf(tempPlayMode)); } catch (Exception ignored) {}
        onClose();
    }

    @Override
    public void onClose() {
        // Shared by cancel and save; on cancel the temps are simply dropped with this screen.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Wheel input scrolls only over the content area right of the sidebar and inside the
        // track; elsewhere it goes to the default handling.
        if (mouseX > SIDEBAR_WIDTH && mouseY > TAB_CONTENT_START && mouseY < tabContentEnd()) {
            // 10 px per wheel notch; one notch down (-1) adds 10 before clamping.
            scrollOffset += (int)(verticalAmount * -10);
            scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        
        // 应用滚动偏移，超出内容区的控件移到 y=-1000，使其不渲染也不响应点击
        for (int i = 0; i < rows.size(); i++) {
            // Example: row 3 with offset 30 sits at 60+72-30 = 102.
            int rowY = TAB_CONTENT_START + i * ROW_HEIGHT - scrollOffset;
            // The visible band starts at 40, above TAB_CONTENT_START, and includes a row whose top
            // equals tabContentEnd().
            if (rowY >= 40 && rowY <= tabContentEnd()) {
                rows.get(i).setY(rowY);
            } else {
                rows.get(i).setY(-1000);
            }
        }
        
        // Widgets are drawn only after their Y has been set for this frame; the sidebar, title and
        // labels are then drawn over them.
        super.render(graphics, mouseX, mouseY, partialTick);
        
        // 绘制左侧导航栏
        graphics.fill(0, 0, SIDEBAR_WIDTH, height, 0x80000000);
        graphics.fill(SIDEBAR_WIDTH, 0, SIDEBAR_WIDTH + 1, height, 0xFF000000);
        
        // 绘制标题与当前选项卡高亮
        graphics.drawCenteredString(font, title, SIDEBAR_WIDTH / 2, 20, 0xFFFFFF);
        if (selectedTab.equals("general")) {
            // Highlight rectangles match the bounds of the two tab buttons.
            graphics.fill(10, 50, 110, 70, 0x4000FF00);
        } else {
            graphics.fill(10, 80, 110, 100, 0x4000FF00);
        }
        // Center of the content area to the right of the sidebar.
        int centerX = (SIDEBAR_WIDTH + width) / 2;
        graphics.drawCenteredString(font, Component.translatable(selectedTab.equals("general") ? "gui.localmusicplayer.config.general.title" : "gui.localmusicplayer.config.hud.title"), centerX, 40, 0xFFFFFF);
        
        // 顺次绘制行名称，与控件同一行、起点 x=140
        for (int i = 0; i < rows.size(); i++) {
            // Same formula and band as the widget pass, so each label stays level with its
            // control, offset 6 px down.
            int rowY = TAB_CONTENT_START + i * ROW_HEIGHT - scrollOffset;
            if (rowY >= 40 && rowY <= tabContentEnd()) {
                graphics.drawString(font, rowLabels.get(i), 140, rowY + 6, 0xFFFFFF, false);
            }
        }
        
        // 绘制滚动条
        if (maxScrollOffset > 0) {
            int scrollbarX = width - 20;
            int scrollbarH = tabContentEnd() - TAB_CONTENT_START;
            // The thumb length is the visible share of the content, at least 20 px: 260*260/380
            // gives 177 for the HUD example.
            int thumbH = Math.max(20, (int)(scrollbarH * 1.0 / contentHeight * scrollbarH));
            // The thumb moves over the track minus its own length: at offset 120 of 120 it starts
            // at 60+(260-177) = 143.
            int thumbY = TAB_CONTENT_START + (int)(scrollOffset * 1.0 / maxScrollOffset * (scrollbarH - thumbH));
            graphics.fill(scrollbarX, TAB_CONTENT_START, scrollbarX + 8, tabContentEnd(), 0x30000000);
            graphics.fill(scrollbarX, thumbY, scrollbarX + 8, thumbY + thumbH, 0x80FFFFFF);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning true makes this a pause screen, which halts the game in single-player.
        return true;
    }

    /**
     * 实色按钮：铺满填充色（悬停/聚焦时换色）+ 底部阴影线 + 居中白字。
     */
    private static class ColoredButton extends Button {
        /**
         * Fill used when idle; hoverColor replaces it while hovered or focused.
         */
        private final int fillColor;
        private final int hoverColor;

        ColoredButton(int x, int y, int w, int h, Component message, int fillColor, int hoverColor, OnPress onPress) {
            super(x, y, w, h, message, onPress, Button.DEFAULT_NARRATION);
            this.fillColor = fillColor;
            this.hoverColor = hoverColor;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The whole face is flat-filled instead of the default button texture.
            int c = isHoveredOrFocused() ? hoverColor : fillColor;
            graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), c);
            // 底部阴影线
            graphics.fill(getX(), getY() + getHeight() - 1, getX() + getWidth(), getY() + getHeight(), 0x40000000);
            Minecraft mc = Minecraft.getInstance();
            // White text centered horizontally; (height-8)/2 gives a 4 px top offset for the 16 px
            // preview button.
            graphics.drawCenteredString(mc.font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFFFFFFF);
        }
    }
}

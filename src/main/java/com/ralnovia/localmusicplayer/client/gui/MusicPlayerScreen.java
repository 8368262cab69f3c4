/*
 * Builds the client-side music player screen, whose widgets all act on the shared MusicManager
 * singleton. init lays out the song list, search box, transport and option buttons, volume slider
 * and seekable progress bar. Button clicks only call into the manager; tick re-reads the manager's
 * state each tick to relabel the play/pause, mode and HUD buttons, so labels catch up on the next
 * tick. render draws the title, advances the list's flash animation, draws the list, and shows the
 * current song with elapsed and total time, or a hint naming the music folder when the playlist is
 * empty.
 */
package com.ralnovia.localmusicplayer.client.gui;

import com.ralnovia.localmusicplayer.client.ModConfig;
import com.ralnovia.localmusicplayer.client.audio.MusicManager;
import com.ralnovia.localmusicplayer.client.audio.SongEntry;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选曲界面：顶部搜索框 + 播放列表（当前播放高亮），底部显示当前歌曲、播放时间/总时间和播放进度条。
 *   - 底部按钮：上一首 / 播放·暂停 / 下一首，以及播放模式、HUD 开关、音量滑块。
 *   - "打开音乐文件夹"：用系统文件管理器打开音乐目录。
 *   - 点击列表歌曲：播放该歌曲。打开界面时列表滚动居中到当前歌曲。
 *   - 刷新歌单后列表闪动一次。
 */
public class MusicPlayerScreen extends Screen {

    private static final Logger LOGGER = LoggerFactory.getLogger(MusicPlayerScreen.class);

    /**
     * Lowercases os.name with the ROOT locale; a missing property falls back to an empty string
     * and so to false. openMusicFolder uses this to choose between explorer and the platform
     * opener.
     */
    private static final boolean WINDOWS =
            System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");

    /** 列表区域 */
    private SongListWidget list;
    /** 顶部搜索框 */
    private EditBox searchBox;
    /** 播放/暂停按钮 */
    private Button playPauseBtn;
    /** 播放模式按钮 */
    private Button modeBtn;
    /** HUD 开关按钮 */
    private Button hudBtn;

    /** 按钮/控件统一高度 */
    private static final int BTN_H = 20;
    /** 底部信息栏（歌词时间 + 进度条）占用的高度 */
    private static final int BOTTOM_BAR = 82;

    public MusicPlayerScreen() {
        super(Component.translatable("gui.localmusicplayer.screen.title"));
    }

    /**
     * Each call builds every widget afresh with an empty search and a new list, so the filter text
     * and scroll position are not carried over from a previous layout.
     */
    @Override
    protected void init() {
        MusicManager mgr = MusicManager.get();

        // 列表区域：为底部信息/按钮预留整块空间（无论是否播放都留出完整位置）
        int listTop = 28;
        // The list spans from y 28 down to height minus 82; on a 240-pixel-high screen that is 28
        // to 158, a 130-pixel viewport.
        int listBottom = this.height - BOTTOM_BAR;
        // 列表项高度固定 16
        list = new SongListWidget(this.minecraft, this.width, this.height, listTop, listBottom, 16);
        // Registered with addWidget rather than addRenderableWidget, so super.render does not draw
        // it; render draws it itself, right after advancing the flash.
        this.addWidget(list);
        // Must run before centerOnIndex, which returns early while the list has no entries; it
        // also starts the flash, so the list flashes each time the screen opens.
        refreshList();
        // 打开时居中到当前播放歌曲
        list.centerOnIndex(MusicManager.get().currentIndex());

        // 顶部搜索框（左上角）
        searchBox = this.addRenderableWidget(new EditBox(this.font, 4, 6, 140, 16,
            Component.translatable("gui.localmusicplayer.screen.search")));
        searchBox.setMaxLength(32);
        searchBox.setHint(Component.translatable("gui.localmusicplayer.screen.search"));
        // Every keystroke rebuilds the entries through setFilter, which scrolls back to the top
        // without flashing.
        searchBox.setResponder(text -> list.setFilter(text));

        // 底部按钮行（点击区域固定在屏幕底部可视区，不随歌词 / 进度条变化）
        int barY = this.height - BTN_H - 8;        // 播放/暂停/下一首 行
        // On a 240-pixel screen the option row sits at y 188 and the transport row at y 212,
        // leaving the progress bar (y 178, 8 high) just above the option row.
        int optY = this.height - BTN_H * 2 - 12;   // 播放模式 / HUD / 音量 行

        // ---- 第二行（上排）：播放模式 | HUD | 音量，整体居中 ----
        int cx = this.width / 2;
        int gap = 4;
        int optW = 90;
        int volW = 110;
        // 90 + 4 + 90 + 4 + 110 = 298, so the row starts 149 pixels left of centre.
        int optTotal = optW + gap + optW + gap + volW;
        int optX = cx - optTotal / 2;

        // The label reflects the mode at build time only; the click just cycles the mode, and tick
        // rewrites the label afterwards.
        this.modeBtn = this.addRenderableWidget(Button.builder(
            Component.translatable(mgr.playMode().displayKey()),
            b -> mgr.cyclePlayMode()
        ).bounds(optX, optY, optW, BTN_H).build());

        this.hudBtn = this.addRenderableWidget(Button.builder(
            hudLabel(),
            b -> mgr.toggleHud()
        ).bounds(optX + optW + gap, optY, optW, BTN_H).build());

        // 音量滑块（0-100，改动即生效并写入配置）
        this.addRenderableWidget(new VolumeSlider(optX + (optW + gap) * 2, optY, volW, BTN_H,
            ModConfig.volume.get() / 100.0));

        // ---- 第三行（下排）：上一首 / 播放/暂停 / 下一首 ----
        int bw = 70;
        // Three 70-wide buttons with two 4-pixel gaps span 218 pixels, so the first starts 109
        // left of centre.
        int prevX = cx - (bw * 3 + gap * 2) / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.screen.prev"),
            b -> mgr.previous()).bounds(prevX, barY, bw, BTN_H).build());

        this.playPauseBtn = this.addRenderableWidget(Button.builder(
            Component.translatable("gui.localmusicplayer.screen.play"),
            b -> mgr.togglePlayPause()
        ).bounds(prevX + bw + gap, barY, bw, BTN_H).build());

        this.addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.screen.next"),
            b -> mgr.next()).bounds(prevX + (bw + gap) * 2, barY, bw, BTN_H).build());

        // ---- 顶部右侧（列表上方）：刷新歌单 / 打开音乐文件夹 ----
        this.addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.screen.openFolder"),
            b -> openMusicFolder()).bounds(this.width - 152, 5, 70, BTN_H).build());
        // rescan must come before refreshList, because the list is rebuilt from whatever playlist
        // the manager holds at that moment.
        this.addRenderableWidget(Button.builder(Component.translatable("gui.localmusicplayer.screen.refresh"),
            b -> { mgr.rescan(); refreshList(); }).bounds(this.width - 78, 5, 70, BTN_H).build());

        // 底部进度条（可点击 seek，位于按钮行上方）
        int barW = Math.min(360, this.width - 24);
        // The bar is at most 360 wide and keeps a 12-pixel margin on each side on narrow screens,
        // centred horizontally.
        this.addRenderableWidget(new ProgressBarWidget(
            (this.width - barW) / 2, this.height - 62, barW));
    }

    private void refreshList() {
        list.refresh();
    }

    /** 打开音乐文件夹 */
    private void openMusicFolder() {
        Path dir = MusicManager.get().getMusicDir();
        // Returns without any message when the manager has no music directory.
        if (dir == null) return;
        File file = dir.toFile();
        // A failure to launch the process or open the folder is only logged, so the screen stays
        // open and usable.
        try {
            if (WINDOWS) {
                new ProcessBuilder("explorer", file.getAbsolutePath()).start();
            } else {
                Util.getPlatform().openFile(file);
            }
        } catch (Exception e) {
            LOGGER.error("[LocalMusicPlayer] 打开音乐文件夹失败: {}", file, e);
        }
    }

    @Override
    public void tick() {
        MusicManager mgr = MusicManager.get();
        // 播放/暂停按钮文字随状态切换（停止后文字回退到"播放"）
        if (mgr.isPaused()) {
            playPauseBtn.setMessage(Component.translatable("gui.localmusicplayer.screen.resume"));
        } else if (mgr.isPlaying()) {
            playPauseBtn.setMessage(Component.translatable("gui.localmusicplayer.screen.pause"));
        } else {
            playPauseBtn.setMessage(Component.translatable("gui.localmusicplayer.screen.play"));
        }
        modeBtn.setMessage(Component.translatable(mgr.playMode().displayKey()));
        hudBtn.setMessage(hudLabel());
    }

    /** HUD 开关按钮文字（绿色 / 红色） */
    private Component hudLabel() {
        // Called both when the button is built and on every tick, so the colour follows the
        // manager's HUD flag.
        return MusicManager.get().isHudEnabled()
                ? Component.translatable("gui.localmusicplayer.screen.hudOn").withStyle(ChatFormatting.GREEN)
                : Component.translatable("gui.localmusicplayer.screen.hudOff").withStyle(ChatFormatting.RED);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(this.font, this.title, this.width / 2, 8, 0xFFFFFF);

        // Because this runs once per frame, the 12-step flash lasts 12 frames and its speed
        // depends on the frame rate.
        list.tickFlash();
        list.render(graphics, mouseX, mouseY, partialTick);

        // 底部信息：当前歌曲名 + 播放时间/总时间
        MusicManager mgr = MusicManager.get();
        SongEntry cur = mgr.currentSong();
        // With no current song but a non-empty playlist, nothing is drawn in the info line.
        if (cur != null) {
            long curMs = mgr.player().getCurrentMs();
            long total = mgr.player().getTotalMs();
            String time = formatTime(curMs) + " / " + formatTime(total);
            String line = "♪ " + cur.displayName() + "   " + time;
            // Drawn 8 pixels below the top of the reserved bottom area, at height minus 74.
            graphics.drawCenteredString(this.font, line, this.width / 2, this.height - BOTTOM_BAR + 8, 0xFFE0E0E0);
        } else if (mgr.playlist().isEmpty()) {
            graphics.drawCenteredString(this.font,
                Component.translatable("gui.localmusicplayer.screen.noSongs", mgr.getMusicDir())
                    .withStyle(ChatFormatting.YELLOW),
                this.width / 2, this.height / 2 - 8, 0xFFFFFF);
        }
    }

    /** 毫秒 → m:ss */
    private static String formatTime(long ms) {
        // Negative times clamp to 0:00. Minutes are not folded into hours: 143,500 ms gives 143 s,
        // shown as 2:23, and 3,725,000 ms gives 62:05.
        if (ms < 0) ms = 0;
        long totalSec = ms / 1000;
        long m = totalSec / 60;
        long s = totalSec % 60;
        return String.format("%d:%02d", m, s);
    }

    // ===================== 歌曲列表控件 =====================

    /**
     * 播放列表：
     * - 当前播放歌曲高亮；播放中加"▶ "前缀，暂停时加"⏸ "前缀
     * - 有歌词的歌曲在行右侧用金色显示"有歌词"标记
     * - 支持按歌名搜索过滤
     * - 刷新后列表闪动一次
     */
    private static class SongListWidget extends ObjectSelectionList<SongListWidget.Entry> {

        /** 闪动总帧数，前半段隐藏列表项 */
        private static final int FLASH_TOTAL = 12;
        /**
         * Counts down from FLASH_TOTAL in tickFlash; flashHidden is what Entry.render reads.
         */
        private int flashTicks = 0;
        private boolean flashHidden = false;
        /** 搜索过滤（小写） */
        private String searchQuery = "";
        /** 记录 itemHeight 用于居中计算 */
        private final int itemHeight;

        SongListWidget(Minecraft mc, int screenWidth, int screenHeight, int top, int bottom, int itemHeight) {
            // The superclass takes the viewport height, so bottom minus top is passed with top as
            // the list's y.
            super(mc, screenWidth, bottom - top, top, itemHeight);
            // Kept in this class's own field for the centering arithmetic.
            this.itemHeight = itemHeight;
        }

        /** 重新构建列表项（滚动回顶部；同时触发闪动） */
        void refresh() {
            applyFilter();
            flashTicks = FLASH_TOTAL;
        }

        /** 按搜索语应用过滤（不闪动） */
        void setFilter(String query) {
            // Null becomes empty, and the query is trimmed and lowercased so matching against
            // lowercased names ignores case.
            this.searchQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
            applyFilter();
        }

        private void applyFilter() {
            clearEntries();
            List<SongEntry> songs = MusicManager.get().playlist();
            // Each entry keeps its position in the full playlist, not its row in the filtered
            // list, so clicks and highlighting still address the right song after filtering.
            for (int i = 0; i < songs.size(); i++) {
                SongEntry s = songs.get(i);
                // An empty query lets every song through.
                if (!searchQuery.isEmpty() && !s.displayName().toLowerCase(Locale.ROOT).contains(searchQuery)) {
                    continue;
                }
                addEntry(new Entry(s, i));
            }
            setScrollAmount(0);
        }

        /** 把指定索引的歌曲滚动到列表垂直居中 */
        void centerOnIndex(int index) {
            // Does nothing for a negative index or an empty list.
            if (index < 0 || children().isEmpty()) return;
            // 目标项 y = index*itemHeight 滚到视口垂直居中：target = y - (visibleH - itemH)/2
            double target = index * itemHeight - (this.getHeight() - itemHeight) / 2.0;
            setScrollAmount(Math.max(0, Math.min(target, getMaxScroll())));
        }

        /** 由 Screen.render() 每帧调用以推进闪动动画 */
        void tickFlash() {
            if (flashTicks > 0) {
                // With 12 steps, the values 12 down to 7 hide entries and 6 down to 1 show them,
                // so entries stay hidden for the first 6 frames.
                flashHidden = flashTicks > FLASH_TOTAL / 2;
                flashTicks--;
            } else {
                flashHidden = false;
            }
        }

        /**
         * On a 300-pixel-wide screen this gives 276; the lyrics tag position depends on this
         * width.
         */
        @Override
        public int getRowWidth() {
            // 限制行宽居中
            return Math.min(360, width - 24);
        }

        /** 每一首歌对应一个列表项：鼠标左键点中播放该歌曲 */
        private class Entry extends ObjectSelectionList.Entry<Entry> {
            private final SongEntry song;
            private final int index;

            Entry(SongEntry song, int index) {
                this.song = song;
                this.index = index;
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
                // 闪动前半段跳过列表项的渲染
                if (flashHidden) return;
                Font font = Minecraft.getInstance().font;
                MusicManager mgr = MusicManager.get();
                // Compares against the stored playlist index, so the highlight survives filtering.
                boolean isCurrent = mgr.currentIndex() == this.index;

                Component name;
                if (isCurrent) {
                    // Two spaces when neither playing nor paused keep the current song's name
                    // aligned with the prefixed forms.
                    String prefix = mgr.isPlaying() ? "▶ " : (mgr.isPaused() ? "⏸ " : "  ");
                    name = Component.literal(prefix + song.displayName()).withStyle(ChatFormatting.AQUA);
                } else {
                    name = Component.literal(song.displayName());
                }
                graphics.drawString(font, name, left + 4, top + 4, isCurrent ? 0x55FFFF : 0xFFFFFF, false);
                // 有歌词标记：徽标右对齐贴齐列表宽度右侧（不要跟着歌名长度走）
                if (song.hasLyrics()) {
                    // The translated tag is flattened to a string so its pixel width can be
                    // measured; it ends 6 pixels before the right edge of the row.
                    String tag = Component.translatable("gui.localmusicplayer.song.hasLyrics").getString();
                    graphics.drawString(font, Component.literal(tag).withStyle(ChatFormatting.GOLD),
                            left + getRowWidth() - font.width(tag) - 6, top + 4, 0xFFFFFF, false);
                }
            }

            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                // Only the left button plays the song and consumes the click; other buttons are
                // passed on.
                if (button == 0) {
                    MusicManager.get().playIndex(this.index);
                    return true;
                }
                return false;
            }

            @Override
            public Component getNarration() {
                return Component.literal(song.displayName());
            }
        }
    }

    // ===================== 底部进度条 =====================

    /**
     * 播放进度条：
     * - 已播放部分以金色填充，其余部分为深色底纹
     * - 悬浮时显示对应位置的时间 / 总时间，点击可 seek 跳转
     */
    private static class ProgressBarWidget extends AbstractWidget {
        ProgressBarWidget(int x, int y, int width) {
            // The widget is fixed at 8 pixels high; the visible bar inside it is thinner.
            super(x, y, width, 8, Component.translatable("gui.localmusicplayer.screen.progressBar"));
        }

        @Override
        public void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            MusicManager mgr = MusicManager.get();
            long cur = mgr.player().getCurrentMs();
            long total = mgr.player().getTotalMs();
            // With no known length, neither the bar nor the tooltip is drawn.
            if (total <= 0) return;

            int x = getX();
            int y = getY();
            int w = getWidth();
            int barH = 5;
            // A 5-pixel bar in an 8-pixel widget is offset by 1 pixel, since integer division
            // rounds 3/2 down.
            int barY = y + (getHeight() - barH) / 2;
            // 待放底纹（深灰）
            graphics.fill(x, barY, x + w, barY + barH, 0x60000000);
            // 已放底纹（金色）
            double ratio = Math.max(0, Math.min(1, (double) cur / total));
            // Example: width 360, 60,000 ms played of 240,000 gives a ratio of 0.25, so 90 pixels
            // are filled.
            int playedW = (int) Math.round(w * ratio);
            if (playedW > 0) {
                graphics.fill(x, barY, x + playedW, barY + barH, 0xFFFFD700);
            }

            // 悬浮提示：显示当前悬浮位置对应的时间 / 总时间（例如 0:12 / 2:23）
            if (isHovered) {
                // Hovering halfway along the bar for a 143,000 ms song gives 71,500 ms, shown as
                // 1:11 / 2:23.
                double hoverRatio = Math.max(0, Math.min(1, (double) (mouseX - x) / w));
                String text = formatTime((long) (hoverRatio * total)) + " / " + formatTime(total);
                graphics.renderTooltip(Minecraft.getInstance().font, Component.literal(text), mouseX, mouseY);
            }
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            MusicManager mgr = MusicManager.get();
            long total = mgr.player().getTotalMs();
            if (total <= 0) return;
            // Uses the same mouse-to-time mapping as the tooltip, so a click seeks to the time
            // last shown, clamped to the start or end of the song.
            double ratio = Math.max(0, Math.min(1, (mouseX - getX()) / getWidth()));
            mgr.seekTo((long) (ratio * total));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
            // 进度条无需朗读
        }
    }

    // ===================== 音量滑块 =====================

    /**
     * 音量滑块：显示百分比，数值改变时立即设置播放器音量，
     * 并把百分比写入配置的 volume 后保存。
     */
    private static class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, double value) {
            super(x, y, width, height, Component.translatable("gui.localmusicplayer.screen.volumeLabel"), value);
            // Called here so the slider shows the percentage right away instead of the
            // constructor's label.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // The slider value runs from 0 to 1; 0.456 rounds to 46.
            int pct = (int) Math.round(value * 100);
            setMessage(Component.translatable("gui.localmusicplayer.screen.volume", pct));
        }

        @Override
        protected void applyValue() {
            // 写入配置、应用音量并持久化
            int pct = (int) Math.round(value * 100);
            // Runs on each value change, so dragging writes the config and saves it repeatedly.
            ModConfig.volume.set(pct);
            // Uses the rounded percentage rather than the raw slider value, so the player volume
            // matches what is stored and displayed.
            MusicManager.get().player().setVolume(pct / 100.0);
            ModConfig.SPEC.save();
        }
    }
}

/*
 * Singleton that turns the MP3 files of a LocalMusic folder into a playlist, drives an Mp3Player
 * through it according to a PlayMode, tracks the active lyric line, and writes the current song,
 * position and pause flag to a properties file so a later session can resume. Callers obtain it
 * with get(), then call init() to set paths, read config and scan, then resumeLastSession();
 * tick() must run regularly to refresh the lyric index and throttle saves. When a song ends, the
 * player's callback posts work to the Minecraft main thread, which picks the next index under the
 * instance lock. rescan() swaps in a new unmodifiable list rather than editing it, so readers
 * never see a half-built playlist.
 */
package com.ralnovia.localmusicplayer.client.audio;

import com.ralnovia.localmusicplayer.client.ModConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 音乐管理器。
 *
 * 负责扫描 LocalMusic 目录、控制播放、加载歌词，
 * 并将播放进度持久化到 progress.properties，以便下次启动恢复播放位置。
 */
public class MusicManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(MusicManager.class);

    /**
     * Created lazily by the synchronized get(), so only one instance exists.
     */
    private static MusicManager instance;

    private final Mp3Player player;
    /**
     * Shared by computeNextIndex and computePrevIndex for shuffle picks.
     */
    private final Random random = new Random();

    private Path musicDir;

    // ---- 播放进度持久化 ----
    private Path progressFile;
    /**
     * Written to the file as "paused" by saveProgress; kept in step by playIndex, previous and
     * togglePlayPause.
     */
    private boolean lastPausedState = false;

    // ---- 播放列表 (不可变引用交换，避免并发修改异常) ----
    private volatile List<SongEntry> playlist = Collections.emptyList();
    /**
     * -1 means no song is selected, in which case currentSong() returns null; readers copy it into
     * a local so the bounds check and the get use the same value.
     */
    private volatile int currentIndex = -1;
    private volatile PlayMode playMode = PlayMode.LIST;

    // ---- 歌词 ----
    private volatile LyricsTrack currentLyrics = LyricsTrack.empty();
    private volatile int activeLyricIndex = -1;

    private volatile boolean hudEnabled = true;

    // ---- 歌词 Tick 缓存 ----
    private volatile int prevActiveLyric = -2;

    // ---- 进度保存节流 ----
    private static final int SAVE_PROGRESS_INTERVAL_TICKS = 400;
    /**
     * Counts ticks while the player is active; at 400 ticks (20 seconds at the usual 20 ticks per
     * second) progress is saved and the count restarts.
     */
    private int saveProgressTicks = 0;

    private MusicManager() {
        // The finish callback may fire off the main thread, so onSongFinished reposts its work
        // through Minecraft.execute.
        this.player = new Mp3Player(this::onSongFinished);
    }

    public static synchronized MusicManager get() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    /** 初始化：创建音乐目录、读取配置并扫描歌曲 */
    public void init() {
        musicDir = FMLPaths.GAMEDIR.get().resolve("LocalMusic");
        progressFile = musicDir.resolve("progress.properties");
        // A failure here is ignored; rescan then finds no directory and leaves the playlist empty.
        try { Files.createDirectories(musicDir); } catch (IOException ignored) {}

        try {
            // An unknown name in config makes valueOf throw, and the catch keeps the LIST default.
            playMode = PlayMode.valueOf(ModConfig.defaultPlayMode.get());
        } catch (Exception ignored) {}
        hudEnabled = ModConfig.hudEnabled.get();
        // Config volume is on a 0–100 scale; 75 becomes 0.75 for the player.
        player.setVolume(ModConfig.volume.get() / 100.0);

        rescan();
    }

    public Path getMusicDir() { return musicDir; }

    /** 重新扫描 LocalMusic 目录 */
    public synchronized void rescan() {
        List<SongEntry> songs = new ArrayList<>();
        if (musicDir != null && Files.isDirectory(musicDir)) {
            // The glob matches only these three case spellings, so "song.mP3" is skipped.
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(musicDir, "*.{mp3,MP3,Mp3}")) {
                List<Path> sorted = new ArrayList<>();
                stream.forEach(sorted::add);
                // Sorting by file name, ignoring case, makes the index order stable across
                // rescans.
                sorted.sort(this::compareByName);
                for (Path mp3 : sorted) {
                    String name = stripExtension(mp3.getFileName().toString());
                    // A lyrics file must share the MP3's base name in the same folder: "a.mp3"
                    // pairs with "a.lrc".
                    Path lrc = musicDir.resolve(name + ".lrc");
                    boolean hasLrc = Files.isRegularFile(lrc);
                    songs.add(new SongEntry(mp3, name, hasLrc ? lrc : null, hasLrc));
                }
            } catch (IOException ignored) {}
        }

        // 尝试保留当前播放项（按路径匹配）
        SongEntry cur = currentSong();
        playlist = Collections.unmodifiableList(songs);
        int newIdx = -1;
        if (cur != null) {
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).mp3File().equals(cur.mp3File())) {
                    newIdx = i;
                    break;
                }
            }
        }
        // Becomes -1 if the playing file is gone from the new scan; the player itself is not
        // touched here.
        currentIndex = newIdx;
    }

    /** 根据索引播放 */
    public synchronized void playIndex(int idx) {
        playIndex(idx, 0L, false);
    }

    /** 根据索引播放，可指定起始位置 */
    public synchronized void playIndex(int idx, long seekMs) {
        playIndex(idx, seekMs, false);
    }

    /** 根据索引播放，可指定起始位置和暂停状态 */
    public synchronized void playIndex(int idx, long seekMs, boolean startPaused) {
        // Out-of-range indexes, including the -1 that computeNextIndex returns for an empty list,
        // are silently ignored.
        if (idx < 0 || idx >= playlist.size()) return;
        currentIndex = idx;
        lastPausedState = startPaused;
        SongEntry song = playlist.get(idx);
        loadLyrics(song);
        // Both lyric trackers are reset so a line from the previous song is not shown before the
        // next tick.
        activeLyricIndex = -1;
        prevActiveLyric = -2;
        player.play(song.mp3File(), song.displayName(), seekMs, startPaused);
        player.setVolume(ModConfig.volume.get() / 100.0);
        // Saved at once, so a new song is recorded without waiting for the 400-tick timer.
        saveProgress();
    }

    /** 播放下一首 */
    public synchronized void next() {
        if (playlist.isEmpty()) return;
        int idx = computeNextIndex(false);
        playIndex(idx);
    }

    /** 播放上一首 */
    public synchronized void previous() {
        if (playlist.isEmpty()) return;
        // More than 3 s into an active song restarts it instead of going back: at 5000 ms the song
        // restarts, at 2000 ms the previous song plays.
        if (player.getCurrentMs() > 3000 && player.isActive()) {
            SongEntry song = currentSong();
            if (song != null) {
                loadLyrics(song);
                lastPausedState = false;
                player.play(song.mp3File(), song.displayName());
                player.setVolume(ModConfig.volume.get() / 100.0);
            }
            return;
        }
        int idx = computePrevIndex();
        playIndex(idx);
    }

    /** 切换暂停/继续 */
    public void togglePlayPause() {
        // With the player inactive, only a fresh state (no selection, non-empty list) starts song
        // 0; otherwise nothing happens.
        if (!player.isActive()) {
            if (currentIndex < 0 && !playlist.isEmpty()) {
                playIndex(0);
            }
            return;
        }
        if (player.isPaused()) {
            player.resume();
            lastPausedState = false;
        } else {
            player.pause();
            lastPausedState = true;
        }
        saveProgress();
    }

    /** seek 到指定毫秒（从该位置重新播放当前歌曲） */
    public synchronized void seekTo(long ms) {
        int idx = currentIndex;
        if (idx < 0 || playlist.isEmpty()) return;
        long total = player.getTotalMs();
        if (total <= 0) return;
        // Clamps to [0, total − 2000]: for a 180000 ms song, 179500 becomes 178000 and −500
        // becomes 0; if total is under 2000, the negative upper bound is lifted to 0.
        long target = Math.max(0, Math.min(ms, total - 2_000));
        // Seeking replays the song from the target position and keeps its paused state.
        playIndex(idx, target, player.isPaused());
    }

    /** 切换 PlayMode */
    public synchronized void cyclePlayMode() {
        // Cycles LIST → SINGLE → SHUFFLE → LIST and saves the choice to config, unlike
        // setPlayMode.
        playMode = playMode.next();
        ModConfig.defaultPlayMode.set(playMode.name());
        ModConfig.SPEC.save();
    }

    /** 彻底停止 */
    public void stop() {
        saveProgress();
        player.stop();
    }

    // ---- 内部逻辑 ----

    private void onSongFinished() {
        // 切回主线程处理播放结束
        Minecraft.getInstance().execute(() -> {
            // Locks the same monitor as the synchronized methods, so auto-advance cannot
            // interleave with next(), previous() or rescan().
            synchronized (this) {
                if (playlist.isEmpty()) return;
                int idx;
                // SINGLE replays the same index; if it is -1, the bounds check below skips
                // playback.
                if (playMode == PlayMode.SINGLE) {
                    idx = currentIndex;
                } else {
                    idx = computeNextIndex(true);
                }
                if (idx >= 0 && idx < playlist.size()) {
                    playIndex(idx);
                }
            }
        });
    }

    private int computeNextIndex(boolean autoAdvance) {
        int size = playlist.size();
        if (size == 0) return -1;
        if (playMode == PlayMode.SHUFFLE) {
            if (size == 1) return 0;
            int r;
            // Rerolls until the pick differs from the current song; with currentIndex -1 the first
            // pick is always accepted.
            do { r = random.nextInt(size); } while (r == currentIndex);
            return r;
        }
        // 顺序下一首（循环）
        return (currentIndex + 1) % size;
    }

    private int computePrevIndex() {
        int size = playlist.size();
        if (size == 0) return -1;
        if (playMode == PlayMode.SHUFFLE) {
            if (size == 1) return 0;
            int r;
            do { r = random.nextInt(size); } while (r == currentIndex);
            return r;
        }
        // Adding size keeps the value non-negative before the modulo: with size 5, index 0 gives
        // 4, and -1 gives 3.
        return (currentIndex - 1 + size) % size;
    }

    private void loadLyrics(SongEntry song) {
        // Both the flag and the path are checked before parsing.
        if (song != null && song.hasLyrics() && song.lrcFile() != null) {
            currentLyrics = LrcParser.parse(song.lrcFile());
        } else {
            currentLyrics = LyricsTrack.empty();
        }
    }

    /** 更新当前歌词索引，并定期保存进度 */
    public void tick() {
        // 定期保存进度
        if (player.isActive()) {
            saveProgressTicks++;
            if (saveProgressTicks >= SAVE_PROGRESS_INTERVAL_TICKS) {
                saveProgressTicks = 0;
                saveProgress();
            }
        } else {
            // Resetting while inactive means a save comes a full 400 active ticks after playback
            // resumes.
            saveProgressTicks = 0;
        }
        // 更新歌词索引
        if (player.isActive() && currentLyrics.isValid()) {
            // Recomputed from the player position every tick rather than advanced step by step, so
            // seeks are picked up at once.
            activeLyricIndex = currentLyrics.indexOfActive(player.getCurrentMs());
        } else {
            activeLyricIndex = -1;
        }
    }

    // ---- 播放进度持久化 ----

    private void saveProgress() {
        SongEntry song = currentSong();
        // Nothing is written while no song is selected.
        if (song == null) return;
        try {
            Properties p = new Properties();
            // The full path string is stored; resumeLastSession matches it by exact string
            // equality.
            p.setProperty("song", song.mp3File().toString());
            p.setProperty("positionMs", String.valueOf(player.getCurrentMs()));
            p.setProperty("paused", String.valueOf(lastPausedState));
            // Each save overwrites the whole file.
            try (OutputStream out = Files.newOutputStream(progressFile)) {
                p.store(out, "LocalMusicPlayer playback progress");
            }
        } catch (IOException e) {
            LOGGER.error("[LocalMusicPlayer] 保存播放进度失败: {}", progressFile, e);
        }
    }

    /** 应在 init 与 rescan 之后调用, 恢复上次播放 */
    public void resumeLastSession() {
        // Does nothing before init() or when no progress has been saved yet.
        if (progressFile == null || !Files.isRegularFile(progressFile)) return;
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(progressFile)) {
            p.load(in);
        } catch (IOException e) {
            return;
        }
        String last = p.getProperty("song", "");
        if (last.isEmpty()) return;

        long pos = 0;
        // A malformed position falls back to 0, so the song starts from the beginning.
        try { pos = Long.parseLong(p.getProperty("positionMs", "0")); } catch (NumberFormatException ignored) {}
        boolean paused = Boolean.parseBoolean(p.getProperty("paused", "false"));

        // Requires the playlist to be filled already, which is why this must follow rescan.
        for (int i = 0; i < playlist.size(); i++) {
            if (playlist.get(i).mp3File().toString().equals(last)) {
                playIndex(i, pos, paused);
                return;
            }
        }
        // 文件已移除/重命名, 则清除无效记录
        try { Files.deleteIfExists(progressFile); } catch (IOException ignored) {}
    }

    // ---- Getters ----
    public List<SongEntry> playlist() { return playlist; }
    public int currentIndex() { return currentIndex; }
    public SongEntry currentSong() {
        int i = currentIndex;
        return (i >= 0 && i < playlist.size()) ? playlist.get(i) : null;
    }
    public PlayMode playMode() { return playMode; }
    /**
     * Changes the mode for this session only; nothing is saved to config.
     */
    public void setPlayMode(PlayMode m) { this.playMode = m; }
    public LyricsTrack currentLyrics() { return currentLyrics; }
    public int activeLyricIndex() { return activeLyricIndex; }
    public boolean isHudEnabled() { return hudEnabled; }
    public void setHudEnabled(boolean v) { this.hudEnabled = v; }
    /**
     * Flips the flag and saves it to config, so the choice survives a restart.
     */
    public void toggleHud() {
        hudEnabled = !hudEnabled;
        ModConfig.hudEnabled.set(hudEnabled);
        ModConfig.SPEC.save();
    }
    public Mp3Player player() { return player; }
    public boolean isPlaying() { return player.isPlaying(); }
    public boolean isPaused() { return player.isPaused(); }

    // ---- 工具 ----

    private String stripExtension(String name) {
        // dot > 0 leaves names like ".hidden" whole and strips only the last extension: "a.b.mp3"
        // gives "a.b".
        int dot = name.lastIndexOf('.');
        return (dot > 0) ? name.substring(0, dot) : name;
    }

    private int compareByName(Path a, Path b) {
        return a.getFileName().toString().compareToIgnoreCase(b.getFileName().toString());
    }
}

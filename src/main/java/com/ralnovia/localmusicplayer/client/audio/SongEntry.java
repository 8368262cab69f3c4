/*
 * Immutable record of one scanned track: its MP3 path, the display name taken from the file name
 * without its extension, and the path of the matching .lrc file with a flag telling whether one
 * exists.
 */
package com.ralnovia.localmusicplayer.client.audio;

import java.nio.file.Path;

/**
 * 一首歌的基础信息条目。
 * 不可变设计, 与对应的歌词文件路径绑定。
 */
public class SongEntry {
    private final Path mp3File;
    private final String displayName;
    /**
     * rescan sets this to null exactly when hasLyrics is false.
     */
    private final Path lrcFile;      // 可能为 null
    private final boolean hasLyrics;

    public SongEntry(Path mp3File, String displayName, Path lrcFile, boolean hasLyrics) {
        this.mp3File = mp3File;
        this.displayName = displayName;
        this.lrcFile = lrcFile;
        this.hasLyrics = hasLyrics;
    }

    public Path mp3File() { return mp3File; }
    public String displayName() { return displayName; }
    public Path lrcFile() { return lrcFile; }
    public boolean hasLyrics() { return hasLyrics; }
}

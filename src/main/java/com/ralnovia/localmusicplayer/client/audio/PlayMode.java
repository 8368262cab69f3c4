/*
 * The three playback orders MusicManager consults when choosing the next track; next() cycles
 * through them and displayKey() maps each to a translation key.
 */
package com.ralnovia.localmusicplayer.client.audio;

/**
 * 播放模式。
 * LIST    : 列表循环（顺序）
 * SINGLE  : 单曲循环
 * SHUFFLE : 随机播放
 */
public enum PlayMode {
    LIST, SINGLE, SHUFFLE;

    public PlayMode next() {
        PlayMode[] v = values();
        // Wraps by modulo, so SHUFFLE is followed by LIST.
        return v[(ordinal() + 1) % v.length];
    }

    public String displayKey() {
        return switch (this) {
            case LIST -> "gui.localmusicplayer.playmode.list";
            case SINGLE -> "gui.localmusicplayer.playmode.single";
            case SHUFFLE -> "gui.localmusicplayer.playmode.shuffle";
        };
    }
}

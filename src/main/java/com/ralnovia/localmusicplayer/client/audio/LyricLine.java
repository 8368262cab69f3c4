/*
 * Immutable lyric line holding a start time in milliseconds and its text, ordered by time alone.
 */
package com.ralnovia.localmusicplayer.client.audio;

/**
 * 一行歌词：起始时间（毫秒）+ 文本。
 */
public record LyricLine(long timeMs, String text) implements Comparable<LyricLine> {

    @Override
    public int compareTo(LyricLine o) {
        return Long.compare(this.timeMs, o.timeMs);
    }
}

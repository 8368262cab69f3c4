/*
 * Keeps a time-sorted copy of lyric lines and finds the line to highlight for a playback time by
 * binary search; a track counts as valid only when it has at least one line.
 */
package com.ralnovia.localmusicplayer.client.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 解析后的完整歌词轨道。按时间升序排列。同一时间戳多行会保留原顺序。
 */
public class LyricsTrack {

    private final List<LyricLine> lines;
    private final boolean valid;

    public LyricsTrack(List<LyricLine> lines) {
        // Sorting a copy leaves the caller's list untouched.
        List<LyricLine> copy = new ArrayList<>(lines);
        Collections.sort(copy);
        this.lines = copy;
        this.valid = !copy.isEmpty();
    }

    public static LyricsTrack empty() {
        return new LyricsTrack(Collections.emptyList());
    }

    public boolean isValid() {
        return valid;
    }

    public List<LyricLine> lines() {
        return lines;
    }

    /**
     * 找到 timeMs 对应的"当前应高亮"的歌词行索引（最后一个 timeMs <= 给定毫秒的行）。
     * 二分查找。没有则返回 -1。
     */
    public int indexOfActive(long timeMs) {
        if (lines.isEmpty()) {
            return -1;
        }
        int lo = 0, hi = lines.size() - 1;
        int ans = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            // For line times 0, 1000 and 5000, a query of 3000 returns 1, and a query before the
            // first line's time leaves ans at -1.
            if (lines.get(mid).timeMs() <= timeMs) {
                ans = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return ans;
    }
}

package com.ralnovia.localmusicplayer.client.audio;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * .lrc 歌词解析器：把带时间标签的行解析为 {@link LyricsTrack}。
 * <p>
 * 支持 [mm:ss]、[mm:ss.xx]、[mm:ss.xxx]，一行可带多个时间标签（每个标签各得一行歌词）。
 * 没有时间标签的行（[ar:...]、[ti:...]、空行、纯文本）被跳过。
 * </p>
 */
public class LrcParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(LrcParser.class);

    /** 一个时间标签：分、秒、可选的两位（百分秒）或三位（毫秒）小数。 */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d{2,3}))?]");

    /**
     * Reads the file as UTF-8 (a leading byte-order mark is dropped). A file that cannot be read
     * gives an empty track, so the song still plays without lyrics.
     */
    public static LyricsTrack parse(Path lrcFile) {
        List<String> rows;
        try {
            rows = Files.readAllLines(lrcFile, StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOGGER.warn("[LocalMusicPlayer] 读取歌词失败: {}", lrcFile, e);
            return LyricsTrack.empty();
        }
        List<LyricLine> lines = new ArrayList<>();
        for (String row : rows) {
            if (row.startsWith("\uFEFF")) row = row.substring(1);
            // 行首连续的时间标签；文本是最后一个标签之后的部分
            Matcher m = TIME_TAG.matcher(row);
            List<Long> times = new ArrayList<>();
            int end = 0;
            while (m.region(end, row.length()).lookingAt()) {
                String frac = m.group(3);
                // "50" 是百分秒（500 ms），"500" 是毫秒
                long fracMs = frac == null ? 0 : Long.parseLong(frac) * (frac.length() == 2 ? 10 : 1);
                times.add((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000 + fracMs);
                end = m.end();
            }
            // An empty text is kept: the HUD draws a note for it.
            String text = row.substring(end).trim();
            for (long t : times) {
                lines.add(new LyricLine(t, text));
            }
        }
        return new LyricsTrack(lines);
    }
}

/*
 * Checks LrcParser on files written to a JUnit temporary folder: how time tags become
 * milliseconds, which lines are kept, the order of the result, and that a missing file gives an
 * invalid track.
 */
package com.ralnovia.localmusicplayer.client.audio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** LrcParser 的解析规则。 */
class LrcParserTest {
    @TempDir
    Path dir;

    private List<LyricLine> parse(String text) throws Exception {
        Path f = dir.resolve("song.lrc");
        Files.writeString(f, text, StandardCharsets.UTF_8);
        return LrcParser.parse(f).lines();
    }

    @Test
    void parsesFractionsAndSeveralTagsSortedByTime() throws Exception {
        // Fractions are read by their digit count: .23 is 230 ms, giving 61 230 for [01:01.23],
        // and .045 is 45 ms, giving 72 045; the line with two tags becomes two lyrics, at 12 000
        // and 65 500.
        assertEquals(List.of(
                new LyricLine(5_000, "plain"),
                new LyricLine(12_000, "chorus"),
                new LyricLine(61_230, "two digits"),
                new LyricLine(65_500, "chorus"),
                new LyricLine(72_045, "三位小数")),
                parse("\uFEFF[01:05.50][00:12.00] chorus \n[01:01.23]two digits\n[01:12.045]三位小数\n[00:05]plain\n"));
    }

    @Test
    void skipsLinesWithoutTimeTagsAndKeepsEmptyText() throws Exception {
        assertEquals(List.of(new LyricLine(1_000, ""), new LyricLine(2_000, "text")),
                parse("[ar:Someone]\n[ti:Title]\n\nplain text\n[00:01.00]   \n[00:02.00]text\n"));
    }

    @Test
    void unreadableFileGivesAnInvalidTrack() {
        assertFalse(LrcParser.parse(dir.resolve("missing.lrc")).isValid());
    }
}

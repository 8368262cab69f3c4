/*
 * Plays one MP3 file at a time on its own daemon thread, outside the game's sound engine. play()
 * stops any earlier thread, resets the shared volatile state, estimates the length and starts
 * runPlayback. runPlayback skips an ID3v2 tag, decodes frames with the jl decoder, scales them by
 * the volume and writes 16-bit PCM to a SourceDataLine. Callers and the audio thread communicate
 * only through volatile fields and pauseLock. Each audio thread also checks that it is still the
 * thread stored in the field, so an old thread that outlives stop() exits on its own.
 */
package com.ralnovia.localmusicplayer.client.audio;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 独立于 Minecraft 声音系统的 mp3 播放器。
 * <p>
 * 基于 javazoom jl-decoder 解码 + javax.sound.sampled 输出。每首歌独立新建一个
 * 播放线程，通过停止标志和线程中断实现切歌与跳转。
 * </p>
 */
public class Mp3Player {

    private static final Logger LOGGER = LoggerFactory.getLogger(Mp3Player.class);

    /** 播放线程对象；同一时间最多存在一个。 */
    private volatile Thread thread;
    /** 暂停标志（音频线程轮询读取）。 */
    private volatile boolean paused = false;
    /** 停止标志（音频线程轮询读取）。 */
    private volatile boolean stopped = false;
    /** 线程暂停/恢复用的锁。 */
    private final Object pauseLock = new Object();

    /** 当前音量（0.0~1.0）。 */
    private volatile double volume = 0.8;

    /** 当前已播放时间（毫秒）。 */
    private volatile long currentMs = 0;
    /** 总时长（毫秒，估算值）。 */
    private volatile long totalMs = 0;
    /** 是否正在播放。 */
    private volatile boolean playing = false;
    /** 当前歌曲显示名称。 */
    private volatile String playingName = "";

    /** 跳转起点（毫秒）。 */
    private volatile long seekStartMs = 0;

    /** 播放结束回调。 */
    private final Runnable onFinish;

    public Mp3Player(Runnable onFinish) {
        this.onFinish = onFinish;
    }

    // ---------------------------------------------------------------------------
    // 播放状态访问。
    // ---------------------------------------------------------------------------

    public void setVolume(double v) {
        // Clamped to 0.0–1.0, so 1.5 becomes 1.0; writeSamples reads the value for each frame, so
        // a change is heard from the next decoded frame.
        this.volume = Math.max(0.0, Math.min(1.0, v));
    }

    /** 当前是否有歌曲正在非暂停播放。 */
    public boolean isPlaying() {
        // The audio thread sets playing itself, so this can still be false for a moment after
        // play() returns.
        return playing && !paused;
    }

    /** 当前是否处于暂停状态。 */
    public boolean isPaused() {
        return paused;
    }

    /** 当前是否有活动播放线程（无论暂停与否）。 */
    public boolean isActive() {
        return thread != null && thread.isAlive();
    }

    public long getCurrentMs() {
        return currentMs;
    }

    public long getTotalMs() {
        return totalMs;
    }

    public String getPlayingName() {
        return playingName;
    }

    // ---------------------------------------------------------------------------
    // 播放控制。
    // ---------------------------------------------------------------------------

    /**
     * 播放指定文件（从头播放）。
     */
    public synchronized void play(Path mp3File, String displayName) {
        play(mp3File, displayName, 0, false);
    }

    /**
     * 从指定毫秒位置开始播放。
     */
    public synchronized void play(Path mp3File, String displayName, long seekMs) {
        play(mp3File, displayName, seekMs, false);
    }

    /**
     * 从指定毫秒位置开始播放。
     *
     * @param startPaused 若为 true，线程启动后立即处于暂停状态（保留进度等待恢复）。
     */
    public synchronized void play(Path mp3File, String displayName, long seekMs, boolean startPaused) {
        // Stopping first sets stopped to true and waits. Resetting stopped afterwards lets the new
        // thread run, while an old thread still alive after the join is caught by the thread check
        // in isStopped.
        stopInternal();
        stopped = false;
        paused = startPaused;
        // currentMs starts at 0 even when seeking, because the seek loop counts frame durations up
        // from the start of the file.
        currentMs = 0;
        seekStartMs = Math.max(0, seekMs);
        // The duration estimate opens and reads the file a second time, on the calling thread,
        // before playback starts.
        totalMs = estimateDurationMs(mp3File);
        playingName = displayName == null ? "" : displayName;

        // The field is assigned before start(), so the new thread finds itself there when
        // isStopped compares.
        thread = new Thread(() -> runPlayback(mp3File), "LocalMusicPlayer-Audio");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * This only sets a flag: the audio thread blocks before reading its next frame. Audio already
     * in the line's requested 16384-byte buffer still plays, which is about 93 ms for 44100 Hz
     * stereo.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        // paused is cleared before the notify so that a woken thread sees false, and notifyAll
        // wakes it at once instead of after the 200 ms wait timeout.
        this.paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public synchronized void stop() {
        stopInternal();
    }

    private void stopInternal() {
        stopped = true;
        paused = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        // interrupt() breaks a paused thread out of its wait, and join waits at most 300 ms. After
        // that the field is cleared anyway, so a slow thread is left to stop itself through
        // isStopped.
        Thread t = thread;
        if (t != null) {
            t.interrupt();
            try {
                t.join(300);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
        playing = false;
    }

    /** 本线程是否应停止：已调用 stop，或已被新的播放线程取代（旧线程可能没在 join 内退出）。 */
    private boolean isStopped() {
        return stopped || thread != Thread.currentThread();
    }

    // ---------------------------------------------------------------------------
    // 播放主循环。
    // ---------------------------------------------------------------------------

    private void runPlayback(Path file) {
        playing = true;
        SourceDataLine line = null;
        try (InputStream in = openAudioStream(file)) {
            Bitstream bitstream = new Bitstream(in);
            Decoder decoder = new Decoder();
            // The first frame is decoded only to learn the sample rate and channel count for the
            // output format. A file with no frame returns here, and the finally block cleans up.
            Header header = bitstream.readFrame();
            if (header == null) {
                return;
            }
            SampleBuffer sample = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            int freq = sample.getSampleFrequency();
            int channels = sample.getChannelCount();
            // Signed 16-bit little-endian PCM, matching the byte order that writeSamples produces.
            AudioFormat format = new AudioFormat(freq, 16, channels, true, false);
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            line = (SourceDataLine) AudioSystem.getLine(info);
            // 缓冲区大小（字节）。
            line.open(format, 16384);
            line.start();

            long seekMs = seekStartMs;
            boolean seekActive = seekMs > 0;

            // 跳转：逐帧推进到目标位置；距离目标超过 2s 时只累加时间不解码。
            while (seekActive && currentMs < seekMs && !isStopped()) {
                header = bitstream.readFrame();
                if (header == null) {
                    break;
                }
                // For a seek to 60000 ms, frames up to about 58000 ms are skipped without
                // decoding, and only the last 2000 ms are decoded, still with no output. currentMs
                // stops at the first frame boundary at or past the target, so it can overshoot by
                // less than one frame.
                if ((seekMs - currentMs) > 2000) {
                    bitstream.closeFrame();
                    currentMs += header.ms_per_frame();
                    continue;
                }
                try {
                    decoder.decodeFrame(header, bitstream);
                    currentMs += header.ms_per_frame();
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    // 解码越界时跳过本帧。
                }
                bitstream.closeFrame();
            }

            if (!seekActive) {
                // 从头播放时先输出首帧。
                writeSamples(line, sample);
                bitstream.closeFrame();
            }

            while (!isStopped()) {
                if (paused) {
                    synchronized (pauseLock) {
                        // The 200 ms timeout makes the loop recheck isStopped even without a
                        // notify, such as when a newer play() has replaced this thread; an
                        // interrupt is treated as a stop.
                        while (paused && !isStopped()) {
                            try {
                                // 带超时等待，被唤醒后再次检查条件
                                pauseLock.wait(200);
                            } catch (InterruptedException e) {
                                stopped = true;
                                break;
                            }
                        }
                    }
                    if (isStopped()) break;
                }
                // A null header marks the end of the stream, which leads to the natural-finish
                // path below.
                header = bitstream.readFrame();
                if (header == null) {
                    break;
                }

                try {
                    SampleBuffer sb = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                    writeSamples(line, sb);
                    // currentMs grows only for frames that decoded and were written, so a skipped
                    // frame adds no time.
                    currentMs += header.ms_per_frame();
                } catch (ArrayIndexOutOfBoundsException ignored) {
                    // 解码越界时跳过本帧，继续播放后续帧。
                }
                bitstream.closeFrame();
            }

            // onFinish runs only when the file ends on its own, and it runs on the audio thread.
            // It is not run after stop() or a newer play(), after an exception, or when the first
            // frame is missing.
            if (!isStopped()) {
                // drain() blocks until the buffered audio has played, so onFinish runs after the
                // last samples are heard.
                line.drain();
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        } catch (Exception e) {
            LOGGER.error("[LocalMusicPlayer] 播放失败: {}", file, e);
        } finally {
            // A replaced thread leaves playing to the thread that replaced it.
            if (thread == Thread.currentThread()) {
                playing = false;
            }
            if (line != null) {
                try {
                    line.stop();
                } catch (Exception ignored) {
                }
                try {
                    line.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void writeSamples(SourceDataLine line, SampleBuffer sb) {
        short[] samples = sb.getBuffer();
        // The length counts interleaved shorts across all channels, so the byte array is twice as
        // long.
        int len = sb.getBufferLength();
        byte[] bytes = new byte[len * 2];
        double vol = volume;
        for (int i = 0; i < len; i++) {
            // Example: sample 20000 at volume 0.8 gives 16000 (0x3E80), which is written as low
            // byte 0x80 followed by high byte 0x3E.
            int s = (int) (samples[i] * vol);
            if (s > Short.MAX_VALUE) {
                s = Short.MAX_VALUE;
            } else if (s < Short.MIN_VALUE) {
                s = Short.MIN_VALUE;
            }
            bytes[i * 2] = (byte) (s & 0xFF);
            bytes[i * 2 + 1] = (byte) ((s >> 8) & 0xFF);
        }
        line.write(bytes, 0, bytes.length);
    }

    /** 粗略估算时长：读取首帧后按 文件大小*8/位率 估算。 */
    private long estimateDurationMs(Path file) {
        // Uses the first frame's bitrate for the whole file and the full file size, tag bytes
        // included. A 4,000,000-byte file at 128000 bit/s gives 4,000,000 × 8 × 1000 / 128000 =
        // 250,000 ms. Any failure, a missing frame or a non-positive bitrate returns 0.
        try (InputStream in = openAudioStream(file)) {
            Bitstream bs = new Bitstream(in);
            Header h = bs.readFrame();
            if (h == null) {
                return 0;
            }
            long fileSize = file.toFile().length();
            int bitrate = h.bitrate();
            if (bitrate <= 0) {
                return 0;
            }
            return (fileSize * 8L * 1000L) / bitrate;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 打开可解码的音频流，自动跳过 ID3v2 头。若文件不是 ID3 开头则原样返回。
     */
    private static InputStream openAudioStream(Path file) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file.toFile()));
        // mark(16) lets reset() return to the start after peeking 10 bytes; if fewer than 10 bytes
        // were read, the stream is returned unchanged.
        in.mark(16);
        byte[] head = new byte[10];
        int n = in.read(head);
        in.reset();
        // ID3v2 头："ID3"（49 44 33）+ 版本 2 字节 + 标志 1 字节 + 4 字节 synchsafe 长度。
        if (n >= 10 && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            long size = 0;
            // synchsafe 整数：4 字节各取低 7 位拼接，总大小（不含这 10 字节头）
            for (int i = 6; i <= 9; i++) {
                // Example: size bytes 00 00 02 01 give (2 << 7) | 1 = 257, so 267 bytes are
                // skipped, header included.
                size = (size << 7) | (head[i] & 0x7F);
            }
            long skip = 10 + size;
            // bit 4 置位表示有页脚（footer），再跳过 10 字节
            if ((head[5] & 0x10) != 0) {
                skip += 10;
            }
            // 跳过整个标签；剩余即首个音频帧。标签比文件长时先关闭文件再抛出。
            try {
                in.skipNBytes(skip);
            } catch (IOException e) {
                in.close();
                throw e;
            }
        }
        // The stream now sits at the first byte after any tag; the caller owns it and closes it.
        return in;
    }
}

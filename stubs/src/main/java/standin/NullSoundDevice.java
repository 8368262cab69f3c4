/*
 * Supplies one Java Sound mixer whose source lines drop every byte written to them and only sleep
 * for the time that audio would take to play.
 */
package standin;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound device (these machines have no sound card): a Java Sound mixer whose output line
 * discards the PCM it is given, but takes it at the format's real rate, so playback runs in real
 * time. The stand-in game makes it the default SourceDataLine.
 */
public class NullSoundDevice extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Null sound device", "stand-in", "Discards audio in real time", "1") {};
    private static final Line.Info LINE = new Line.Info(SourceDataLine.class);

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (INFO.equals(info)) return new DeviceMixer();
        throw new IllegalArgumentException("not this device: " + info);
    }

    /** 基类：Line 的空实现（无控件、无监听）。 */
    private abstract static class BaseLine implements Line {
        boolean open;

        @Override public void open() { open = true; }
        @Override public void close() { open = false; }
        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type control) { return false; }
        @Override public Control getControl(Control.Type control) { throw new IllegalArgumentException("no controls"); }
        /**
         * Listeners are dropped, so no OPEN, CLOSE, START or STOP events are ever sent, unlike
         * Java Sound lines, which report these to their listeners.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    private static class DeviceMixer extends BaseLine implements Mixer {
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE}; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        @Override public void unsynchronize(Line[] lines) { }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) throw new IllegalArgumentException("unsupported line: " + info);
            return new PacedLine();
        }
    }

    /** 输出线：按格式的帧率计时收下字节，缓冲区满时阻塞写入。 */
    private static class PacedLine extends BaseLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        private int bufferSize = 16384;
        private boolean running;
        private long frames;
        /** 已写入的数据全部“播完”的时刻。 */
        private long endNanos;

        @Override public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
        @Override public void open(AudioFormat format, int bufferSize) { this.format = format; this.bufferSize = bufferSize; open(); }
        @Override public void open(AudioFormat format) { open(format, bufferSize); }
        @Override public void start() { running = true; }
        @Override public void stop() { running = false; }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        @Override public int getBufferSize() { return bufferSize; }
        @Override public int available() { return bufferSize - (int) Math.min(bufferSize, bytesQueued()); }
        @Override public int getFramePosition() { return (int) getLongFramePosition(); }
        @Override public long getLongFramePosition() { return frames - bytesQueued() / format.getFrameSize(); }
        @Override public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1_000_000L / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public void flush() { endNanos = System.nanoTime(); }
        @Override public void drain() { sleepUntil(endNanos); }

        /**
         * Time counts from the write whether or not start was called, so queued bytes drain even
         * while stopped, unlike a real line, which holds them until started.
         */
        @Override
        public int write(byte[] b, int off, int len) {
            long now = System.nanoTime();
            endNanos = Math.max(endNanos, now) + nanosOf(len);
            frames += len / format.getFrameSize();
            // 写入后最多留一个缓冲区的数据未播
            sleepUntil(endNanos - nanosOf(bufferSize));
            return len;
        }

        private long nanosOf(long bytes) {
            return (long) (bytes / format.getFrameSize() / format.getFrameRate() * 1e9);
        }

        private long bytesQueued() {
            long left = Math.max(0, endNanos - System.nanoTime());
            return (long) (left / 1e9 * format.getFrameRate()) * format.getFrameSize();
        }

        private static void sleepUntil(long nanos) {
            long ms = (nanos - System.nanoTime()) / 1_000_000;
            if (ms <= 0) return;
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

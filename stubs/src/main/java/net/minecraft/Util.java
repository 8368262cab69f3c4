package net.minecraft;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the game's Util: the platform's file opener.
 */
public class Util {
    private static final OS PLATFORM = new OS();

    public static OS getPlatform() {
        return PLATFORM;
    }

    public static class OS {
        /** 把文件或文件夹交给系统的打开程序。 */
        public void openFile(File file) throws IOException {
            new ProcessBuilder("xdg-open", file.getAbsolutePath()).start();
        }
    }
}

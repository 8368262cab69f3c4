package net.neoforged.fml.loading;

import java.nio.file.Path;

/**
 * Stand-in for FML's FMLPaths: the game folder, set by the stand-in game at start.
 */
public enum FMLPaths {
    GAMEDIR;

    private Path path;

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}

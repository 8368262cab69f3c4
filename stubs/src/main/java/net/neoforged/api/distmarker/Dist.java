package net.neoforged.api.distmarker;

/**
 * Stand-in for the loader's Dist (the game is not available here): which side is running.
 */
public enum Dist {
    CLIENT, DEDICATED_SERVER;

    public boolean isDedicatedServer() {
        return this == DEDICATED_SERVER;
    }
}

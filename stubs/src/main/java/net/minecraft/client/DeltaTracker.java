package net.minecraft.client;

/**
 * Stand-in for the game's DeltaTracker: the partial tick of a frame.
 */
@FunctionalInterface
public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);
}

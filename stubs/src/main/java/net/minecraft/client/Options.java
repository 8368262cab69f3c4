package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's Options: the F1 switch and the registered key mappings.
 */
public class Options {
    public boolean hideGui = false;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

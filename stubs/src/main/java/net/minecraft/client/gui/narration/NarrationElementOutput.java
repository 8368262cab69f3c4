package net.minecraft.client.gui.narration;

/**
 * Stand-in for the game's narration output; nothing is narrated here.
 */
public interface NarrationElementOutput {
}

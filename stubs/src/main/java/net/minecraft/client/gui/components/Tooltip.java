package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's Tooltip: a text shown while its widget is hovered.
 */
public class Tooltip {
    final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }
}

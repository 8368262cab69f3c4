package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/**
 * Stand-in for NeoForge's game event bus holder; the bus itself is the real net.neoforged:bus.
 * The stand-in game sets a fresh bus at each start.
 */
public class NeoForge {
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}

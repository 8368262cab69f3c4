package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's client player network events (game bus): joining and leaving a world.
 */
public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}

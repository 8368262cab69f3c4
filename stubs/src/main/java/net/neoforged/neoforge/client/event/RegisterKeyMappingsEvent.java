package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for NeoForge's key-mapping registration event (mod bus): adds keys to the options.
 */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    public void register(KeyMapping key) {
        options.keyMappings.add(key);
    }
}

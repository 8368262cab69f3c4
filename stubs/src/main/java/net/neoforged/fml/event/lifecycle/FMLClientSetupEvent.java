package net.neoforged.fml.event.lifecycle;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

/**
 * Stand-in for FML's client setup event (mod bus). Queued work runs on the client thread.
 */
public class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        Minecraft.getInstance().execute(work);
    }
}

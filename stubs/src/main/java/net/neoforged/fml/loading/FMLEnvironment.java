package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * Stand-in for FML's FMLEnvironment: the side the stand-in game runs as.
 */
public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}

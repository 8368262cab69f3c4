package net.neoforged.fml.config;

/**
 * Stand-in for FML's ModConfig: only the config type is used.
 */
public class ModConfig {
    public enum Type {
        CLIENT
    }
}

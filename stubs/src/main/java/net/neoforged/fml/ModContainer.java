/*
 * registerConfig reads and writes the config file at once, where FML instead loads registered
 * configs later during mod loading.
 */
package net.neoforged.fml;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for FML's ModContainer: loads the mod's config file and keeps its extension points.
 */
public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensions = new HashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /** 读入 <game>/config/<modid>-client.toml；文件不存在时写出默认值与注释。 */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        spec.load(FMLPaths.GAMEDIR.get().resolve("config")
                .resolve(modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
    }

    public <T> void registerExtensionPoint(Class<T> type, T extension) {
        extensions.put(type, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> type) {
        return Optional.ofNullable(type.cast(extensions.get(type)));
    }
}

/*
 * Holds one static key-to-text table filled only from each mod's en_us.json, unlike the game,
 * which also loads the chosen language and resource packs.
 */
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import com.google.gson.JsonParser;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for the game's language table: each mod's assets/<modid>/lang/en_us.json, read by the
 * stand-in game at start. A missing key shows the key.
 */
public class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    public static void load(String modId) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String translate(String key, Object... args) {
        String pattern = TABLE.getOrDefault(key, key);
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        try {
            return String.format(pattern, shown);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }
}

/*
 * Values live in memory, start at their defaults, and touch the file only in load, which reads the
 * file and then rewrites it, and in save.
 */
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

/**
 * Stand-in for NeoForge's ModConfigSpec: typed values in TOML sections, read from and written to
 * the config file through night-config. A value of the wrong type or out of range in the file
 * falls back to its default.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** 由 ModContainer 调用：读入配置文件，然后写回（不存在时写出默认值与注释）。 */
    public void load(Path file) {
        this.file = file;
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance()).build()) {
            if (Files.isRegularFile(file)) cfg.load();
            for (ConfigValue<?> v : values) {
                v.read(cfg.get(v.path));
            }
        }
        save();
    }

    public void save() {
        if (file == null) return;
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig cfg = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().build()) {
            for (ConfigValue<?> v : values) {
                cfg.set(v.path, v.value);
                cfg.setComment(v.path, v.comment);
            }
            sectionComments.forEach(cfg::setComment);
            cfg.save();
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), takeComment());
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, takeComment()));
        }

        public ConfigValue<String> define(String name, String defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, takeComment()));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, takeComment(), min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, takeComment(), min, max));
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), sectionComments);
            for (ConfigValue<?> v : values) {
                v.spec = spec;
            }
            return spec;
        }

        private List<String> path(String name) {
            List<String> p = new ArrayList<>(section);
            p.add(name);
            return p;
        }

        private String takeComment() {
            String c = comment;
            comment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        /**
         * Gives the default before load runs, unlike NeoForge, whose get throws until its config
         * has been loaded.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public void save() {
            spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        /** 文件中的值：类型或范围不符时为 null。 */
        @SuppressWarnings("unchecked")
        T accept(Object raw) {
            return defaultValue.getClass().isInstance(raw) ? (T) raw : null;
        }

        void read(Object raw) {
            T v = accept(raw);
            value = v != null ? v : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, Integer defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer accept(Object raw) {
            return (raw instanceof Integer || raw instanceof Long)
                    && ((Number) raw).longValue() >= min && ((Number) raw).longValue() <= max
                    ? ((Number) raw).intValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, Double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment);
            this.min = min;
            this.max = max;
        }

        @Override
        Double accept(Object raw) {
            return raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max
                    ? n.doubleValue() : null;
        }
    }
}

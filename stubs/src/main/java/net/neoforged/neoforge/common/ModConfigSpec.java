// Stand-in for NeoForge's ModConfigSpec: typed values with defaults and ranges, read from `key = value` lines of a config file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public void load(Path file) {
        Map<String, String> lines = new HashMap<>();
        if (file != null && Files.isRegularFile(file)) {
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String text = line.strip();
                    int eq = text.indexOf('=');
                    // Section headers are skipped, so a key matches by its bare name whatever
                    // table it sits in, whereas NeoForge reads the file as TOML with nested paths.
                    if (text.isEmpty() || text.startsWith("#") || text.startsWith("[") || eq <= 0) {
                        continue;
                    }
                    String key = unquote(text.substring(0, eq).strip());
                    String value = text.substring(eq + 1).strip();
                    int comment = value.indexOf('#');
                    if (comment >= 0 && !value.startsWith("\"")) {
                        value = value.substring(0, comment).strip();
                    }
                    lines.put(key, unquote(value));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) {
            value.reset();
            String text = lines.get(value.key);
            if (text != null) {
                value.read(text);
            }
        }
    }

    private static String unquote(String text) {
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            return text.substring(1, text.length() - 1);
        }
        return text;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment is dropped here, while NeoForge attaches it to the next defined value and
         * writes it to the file.
         */
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String key;
        private final T defaultValue;
        private T value;

        ConfigValue(String key, T defaultValue) {
            this.key = key;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        void reset() {
            value = defaultValue;
        }

        void read(String text) {
            try {
                value = parse(text);
            } catch (RuntimeException e) {
                value = defaultValue;
            }
        }

        abstract T parse(String text);
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String key, int defaultValue, int min, int max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String text) {
            return Math.clamp(Long.parseLong(text), min, max);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String key, double defaultValue, double min, double max) {
            super(key, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Double parse(String text) {
            double value = Double.parseDouble(text);
            if (Double.isNaN(value)) {
                throw new NumberFormatException(text);
            }
            return Math.clamp(value, min, max);
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String key, boolean defaultValue) {
            super(key, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            if (text.equalsIgnoreCase("true")) {
                return true;
            }
            if (text.equalsIgnoreCase("false")) {
                return false;
            }
            throw new IllegalArgumentException(text);
        }
    }
}

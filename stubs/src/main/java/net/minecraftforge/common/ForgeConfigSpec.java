/* Stand-in for Forge's ForgeConfigSpec (host, not rebuilt here): a TOML config layout (sections, comments, defaults, ranges) over night-config. */
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import java.io.IOException;
import java.nio.file.*;
import java.util.*;
import java.util.function.Function;
import net.minecraftforge.fml.config.IConfigSpec;
import org.slf4j.*;

/**
 * Only boolean, int-range and double-range values can be defined in this stub, while Forge's
 * builder also defines other kinds, such as enums and lists.
 */
public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private volatile CommentedFileConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    @Override
    public synchronized void acceptConfig(CommentedFileConfig cfg) {
        Path file = cfg.getNioPath();
        boolean changed = !Files.exists(file);
        if (!changed) {
            try {
                cfg.load();
            } catch (ParsingException e) {
                Path bak = file.resolveSibling(file.getFileName() + ".bak");
                LOGGER.warn("Config file {} could not be read ({}); it is kept as {} and rewritten with defaults", file, e.getMessage(), bak);
                try {
                    Files.move(file, bak, StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException io) {
                    LOGGER.warn("Could not back up {}", file, io);
                }
                cfg.clear();
                changed = true;
            }
        }
        changed |= correct(cfg);
        if (changed) cfg.save();
        this.config = cfg;
    }

    /** Puts every value in range with its default, re-sets the comments; true when anything changed. */
    private boolean correct(CommentedConfig cfg) {
        boolean changed = false;
        for (Map.Entry<List<String>, String> e : sectionComments.entrySet()) {
            Object section = cfg.get(e.getKey());
            if (!(section instanceof CommentedConfig)) {
                if (section != null) {
                    LOGGER.warn("Config section {} was not a table; reset", String.join(".", e.getKey()));
                }
                cfg.set(e.getKey(), cfg.createSubConfig());
                changed = true;
            }
            if (!Objects.equals(e.getValue(), cfg.getComment(e.getKey()))) {
                if (e.getValue() == null) {
                    cfg.removeComment(e.getKey());
                } else {
                    cfg.setComment(e.getKey(), e.getValue());
                }
                changed = true;
            }
        }
        for (ConfigValue<?> v : values) {
            Object raw = cfg.get(v.path);
            Object fixed = v.check(raw);
            // A number outside its range gets null from the checker, so it is reset to the default
            // here, whereas Forge clamps it to the nearest bound.
            if (fixed == null) {
                if (raw != null) {
                    LOGGER.warn("Config value {} = {} is wrong or out of range; reset to its default {}", v.dotted(), raw, v.defaultValue);
                }
                cfg.set(v.path, v.defaultValue);
                changed = true;
            } else if (!fixed.equals(raw) || fixed.getClass() != raw.getClass()) {
                cfg.set(v.path, fixed);
                changed = true;
            }
            String comment = v.fullComment();
            if (!Objects.equals(comment, cfg.getComment(v.path))) {
                if (comment == null) {
                    cfg.removeComment(v.path);
                } else {
                    cfg.setComment(v.path, comment);
                }
                changed = true;
            }
        }
        return changed;
    }

    /** Writes the current values to the config file. */
    public void save() {
        CommentedFileConfig data = requireLoaded();
        synchronized (data) {
            data.save();
        }
    }

    private CommentedFileConfig requireLoaded() {
        CommentedFileConfig c = config;
        if (c == null) throw new IllegalStateException("Cannot use config values before the config is loaded");
        return c;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;
        private ForgeConfigSpec built;

        public Builder comment(String... comment) {
            pendingComment = comment.length == 0 ? null : String.join("\n", comment);
            return this;
        }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            List<String> key = List.copyOf(currentPath);
            String old = sectionComments.get(key);
            sectionComments.put(key, pendingComment != null ? pendingComment : old);
            pendingComment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            }
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(this, fullPath(path), defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(this, fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, fullPath(path), defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (built != null) throw new IllegalStateException("Cannot define values after build()");
            for (ConfigValue<?> v : values) {
                if (v.path.equals(value.path)) throw new IllegalArgumentException("Config value " + value.dotted() + " is defined twice");
            }
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(split(path));
            return List.copyOf(p);
        }

        /** The comment given just before a define belongs to that value. */
        private String takeComment() {
            String c = pendingComment;
            pendingComment = null;
            return c;
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Config builder has unclosed sections: " + currentPath);
            if (built == null) built = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
            return built;
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    public static class ConfigValue<T> {
        private final Builder builder;
        final List<String> path;
        final T defaultValue;
        private final String comment;
        private final String rangeNote;
        private final Function<Object, Object> checker;

        ConfigValue(Builder builder, List<String> path, T defaultValue, String rangeNote, Function<Object, Object> checker) {
            this.builder = builder;
            this.path = path;
            this.defaultValue = Objects.requireNonNull(defaultValue);
            this.comment = builder.takeComment();
            this.rangeNote = rangeNote;
            this.checker = checker;
        }

        /** The value to keep for a raw file value (converted to this value's type), or null when it must reset to the default. */
        Object check(Object raw) { return raw == null ? null : checker.apply(raw); }

        String dotted() { return String.join(".", path); }

        String fullComment() {
            if (rangeNote == null) return comment;
            return comment == null ? rangeNote : comment + "\n" + rangeNote;
        }

        private CommentedFileConfig data() {
            ForgeConfigSpec spec = builder.built;
            if (spec == null) throw new IllegalStateException("Cannot get config value before the spec is built");
            return spec.requireLoaded();
        }

        /** The current value; IllegalStateException until the config has loaded. */
        @SuppressWarnings("unchecked")
        public T get() {
            // Each call reads the file value and checks it again, while Forge caches the value
            // after its first read until the config reloads.
            CommentedFileConfig data = data();
            Object raw;
            synchronized (data) {
                raw = data.get(path);
            }
            Object v = check(raw);
            return v == null ? defaultValue : (T) v;
        }

        /** Changes the value in memory (written by ForgeConfigSpec.save). */
        public void set(T value) {
            CommentedFileConfig data = data();
            synchronized (data) {
                data.set(path, Objects.requireNonNull(value));
            }
        }

        @Override
        public String toString() { return "ConfigValue[" + dotted() + "]"; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, List<String> path, boolean defaultValue) {
            super(builder, path, defaultValue, null, raw -> raw instanceof Boolean ? raw : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, List<String> path, int defaultValue, int min, int max) {
            super(builder, path, defaultValue, "Range: " + min + " ~ " + max, raw -> {
                if (!(raw instanceof Integer || raw instanceof Long || raw instanceof Short || raw instanceof Byte)) return null;
                long l = ((Number) raw).longValue();
                return l >= min && l <= max ? Integer.valueOf((int) l) : null;
            });
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + dotted() + " is outside " + min + " ~ " + max);
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, List<String> path, double defaultValue, double min, double max) {
            super(builder, path, defaultValue, "Range: " + min + " ~ " + max, raw -> {
                if (!(raw instanceof Number n)) return null;
                double d = n.doubleValue();
                return d >= min && d <= max ? Double.valueOf(d) : null;
            });
            if (defaultValue < min || defaultValue > max) {
                throw new IllegalArgumentException("Default " + defaultValue + " of " + dotted() + " is outside " + min + " ~ " + max);
            }
        }
    }
}

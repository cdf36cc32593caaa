/* Stand-in for Minecraft's Climate (host, not rebuilt here): climate parameter ranges and points, the sampler record reading the six climate density functions at a quart position, and nearest-point lookup of a parameter list. */
package net.minecraft.world.level.biome;

import com.google.gson.*;

import java.util.*;

import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    /** The climate at one point. */
    public record TargetPoint(double temperature, double humidity, double continentalness, double erosion,
                              double depth, double weirdness) {}

    /** A closed range of one climate parameter. */
    public record Parameter(double min, double max) {
        public static Parameter point(double v) { return new Parameter(v, v); }
        public static Parameter span(double min, double max) { return new Parameter(Math.min(min, max), Math.max(min, max)); }

        /** Distance from v to this range (0 inside). */
        public double distance(double v) { return v < min ? min - v : v > max ? v - max : 0.0; }

        public JsonElement toJson() {
            if (min == max) return new com.google.gson.JsonPrimitive(min);
            JsonArray a = new JsonArray();
            a.add(min);
            a.add(max);
            return a;
        }

        /** A number, or [min, max]. */
        public static Parameter fromJson(JsonElement e) {
            if (e == null || e.isJsonNull()) return point(0);
            if (e.isJsonArray()) {
                JsonArray a = e.getAsJsonArray();
                return span(a.get(0).getAsDouble(), a.get(1).getAsDouble());
            }
            return point(e.getAsDouble());
        }
    }

    public record ParameterPoint(Parameter temperature, Parameter humidity, Parameter continentalness,
                                 Parameter erosion, Parameter depth, Parameter weirdness, double offset) {
        /** Squared distance of a target to this point (lower fits better). */
        public double fitness(TargetPoint t) {
            double d0 = temperature.distance(t.temperature()), d1 = humidity.distance(t.humidity()),
                    d2 = continentalness.distance(t.continentalness()), d3 = erosion.distance(t.erosion()),
                    d4 = depth.distance(t.depth()), d5 = weirdness.distance(t.weirdness());
            return d0 * d0 + d1 * d1 + d2 * d2 + d3 * d3 + d4 * d4 + d5 * d5 + offset * offset;
        }

        /** Codec of the JSON form below (spawn_target, biome source entries). */
        public static final com.mojang.serialization.Codec<ParameterPoint> CODEC =
                net.minecraft.world.level.levelgen.DensityFunctions.codec(
                        j -> j instanceof JsonObject o ? com.mojang.serialization.DataResult.success(fromJson(o))
                                : com.mojang.serialization.DataResult.error("Not a climate parameter point: " + j),
                        p -> com.mojang.serialization.DataResult.success(p.toJson()));

        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.add("temperature", temperature.toJson());
            o.add("humidity", humidity.toJson());
            o.add("continentalness", continentalness.toJson());
            o.add("erosion", erosion.toJson());
            o.add("depth", depth.toJson());
            o.add("weirdness", weirdness.toJson());
            o.addProperty("offset", offset);
            return o;
        }

        /** {"temperature": x | [a, b], "humidity": .., "continentalness": .., "erosion": .., "depth": .., "weirdness": .., "offset": x}; missing parameters are 0. */
        public static ParameterPoint fromJson(JsonObject o) {
            return new ParameterPoint(Parameter.fromJson(o.get("temperature")), Parameter.fromJson(o.get("humidity")),
                    Parameter.fromJson(o.get("continentalness")), Parameter.fromJson(o.get("erosion")),
                    Parameter.fromJson(o.get("depth")), Parameter.fromJson(o.get("weirdness")),
                    o.has("offset") ? o.get("offset").getAsDouble() : 0.0);
        }
    }

    /** Reads the climate functions; sample takes quart coordinates (block >> 2). */
    public record Sampler(DensityFunction temperature, DensityFunction humidity, DensityFunction continentalness,
                          DensityFunction erosion, DensityFunction depth, DensityFunction weirdness,
                          List<ParameterPoint> spawnTarget) {
        public TargetPoint sample(int qx, int qy, int qz) {
            DensityFunction.SinglePointContext c = new DensityFunction.SinglePointContext(qx << 2, qy << 2, qz << 2);
            return new TargetPoint(temperature.m_207386_(c), humidity.m_207386_(c), continentalness.m_207386_(c),
                    erosion.m_207386_(c), depth.m_207386_(c), weirdness.m_207386_(c));
        }
    }

    /** Values keyed by parameter points; findValue gives the value of the best fitting point. */
    public static class ParameterList<T> {
        private final List<Map.Entry<ParameterPoint, T>> values;

        public ParameterList(List<Map.Entry<ParameterPoint, T>> values) {
            if (values.isEmpty()) throw new IllegalArgumentException("Need at least one value");
            this.values = List.copyOf(values);
        }

        public List<Map.Entry<ParameterPoint, T>> values() { return values; }

        public T findValue(TargetPoint target) {
            Map.Entry<ParameterPoint, T> best = values.get(0);
            double bestFit = best.getKey().fitness(target);
            for (int i = 1; i < values.size(); i++) {
                Map.Entry<ParameterPoint, T> e = values.get(i);
                double f = e.getKey().fitness(target);
                if (f < bestFit) { bestFit = f; best = e; }
            }
            return best.getValue();
        }
    }
}

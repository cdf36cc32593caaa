/* Stand-in for Minecraft's Direction (host, not rebuilt here): the six block faces with their axis and unit step, the axes, and the horizontal/vertical planes. */
package net.minecraft.core;

import net.minecraft.util.*;
import org.jetbrains.annotations.Nullable;

import java.util.*;
import java.util.function.Predicate;

/**
 * Each face carries its axis, unit step and horizontal index, and the 0..3 lookup maps south,
 * west, north, east, with negatives taken by absolute remainder (-1 gives west), as in Minecraft;
 * unlike Minecraft's Direction, this stub keeps no 3D index, normal vector or axis direction.
 */
public enum Direction implements StringRepresentable {
    DOWN("down", Axis.Y, 0, -1, 0, -1),
    UP("up", Axis.Y, 0, 1, 0, -1),
    NORTH("north", Axis.Z, 0, 0, -1, 2),
    SOUTH("south", Axis.Z, 0, 0, 1, 0),
    WEST("west", Axis.X, -1, 0, 0, 1),
    EAST("east", Axis.X, 1, 0, 0, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final String name;
    private final Axis axis;
    private final int stepX, stepY, stepZ, data2d;

    Direction(String name, Axis axis, int stepX, int stepY, int stepZ, int data2d) {
        this.name = name; this.axis = axis; this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; this.data2d = data2d;
    }

    /** Horizontal direction from index 0..3 (south, west, north, east). */
    public static Direction m_122407_(int index) { return BY_2D[Math.abs(index % 4)]; }

    public Direction m_122424_() {
        return switch (this) {
            case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST;
        };
    }

    public int m_122429_() { return stepX; }

    public int getStepY() { return stepY; }

    public int m_122431_() { return stepZ; }

    @Override public String getSerializedName() { return name; }

    @Override public String toString() { return name; }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X("x"), Y("y"), Z("z");

        private final String name;

        Axis(String name) { this.name = name; }

        @Override public String getSerializedName() { return name; }

        @Override public boolean test(@Nullable Direction d) { return d != null && d.axis == this; }

        @Override public String toString() { return name; }
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) { this.faces = faces; }

        /** Random direction of this plane. */
        public Direction m_235690_(RandomSource random) { return faces[random.m_188503_(faces.length)]; }

        @Override public boolean test(@Nullable Direction d) { return d != null && Arrays.asList(faces).contains(d); }

        @Override public Iterator<Direction> iterator() { return Arrays.asList(faces).iterator(); }
    }
}

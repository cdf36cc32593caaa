/* Stand-in for Minecraft's MapDecoration (host, not rebuilt here): a marker on a map, at map coordinates -128..127. */
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS,
        MANSION, MONUMENT, RED_X;

        public byte getIcon() { return (byte) ordinal(); }

    }

    private final Type type;
    private final byte x, y, rot;

    public MapDecoration(Type type, byte x, byte y, byte rot) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.rot = rot;
    }

    public Type getType() { return type; }

    @Override
    public String toString() { return "MapDecoration[" + type + " at " + x + "," + y + ", rot " + rot + "]"; }
}

/* Stand-in for Streams Reflowing's ColumnPlan (optional mod, not rebuilt here): what the stream engine plans for one block column: whether a stream channel runs there, its unit flow direction, and the column's distance to the corridor's centre line. */
package dev.streamsreflowing.core.compose;

public record ColumnPlan(boolean inChannel, double flowDirX, double flowDirZ, double distance) {
    /** No corridor here at all. */
    public static final ColumnPlan NONE = new ColumnPlan(false, 0, 0, Double.POSITIVE_INFINITY);
}

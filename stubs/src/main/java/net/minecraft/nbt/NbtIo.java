/* Stand-in for Minecraft's NbtIo (host, not rebuilt here): reads and writes NBT in the binary format (a named root compound), gzipped for files such as structure templates and saved data. */
package net.minecraft.nbt;

import java.io.*;
import java.util.zip.*;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static CompoundTag readCompressed(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data);
        }
    }

    public static CompoundTag readCompressed(File file) throws IOException {
        return readCompressed(new FileInputStream(file));
    }

    public static void writeCompressed(CompoundTag tag, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            write(tag, data);
        }
    }

    public static void writeCompressed(CompoundTag tag, File file) throws IOException {
        writeCompressed(tag, new FileOutputStream(file));
    }

    /** Reads a named root compound (uncompressed). */
    public static CompoundTag read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != Tag.TAG_COMPOUND) throw new IOException("Root tag must be a named compound tag, got type " + type);
        in.readUTF();
        return (CompoundTag) readPayload(in, type, 0);
    }

    /** Writes the tag as a root compound with an empty name (uncompressed). */
    public static void write(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(Tag.TAG_COMPOUND);
        out.writeUTF("");
        tag.write(out);
    }

    private static Tag readPayload(DataInput in, byte type, int depth) throws IOException {
        // Nesting deeper than 512 raises an IOException in this stub. Minecraft keeps the same
        // limit of 512 but throws an unchecked exception.
        if (depth > MAX_DEPTH) throw new IOException("NBT tag too deep");
        switch (type) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.m_128679_(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.m_128500_(in.readDouble());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] b = new byte[length(in)];
                in.readFully(b);
                return new ByteArrayTag(b);
            }
            case Tag.TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case Tag.TAG_LIST: {
                byte elem = in.readByte();
                int n = length(in);
                // A non-empty list whose element type is 0 raises an IOException here. Minecraft
                // throws an unchecked exception with this message.
                if (elem == Tag.TAG_END && n > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in, elem, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String name = in.readUTF();
                    c.m_128365_(name, readPayload(in, t, depth + 1));
                }
                return c;
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[length(in)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            // An unknown type id raises an IOException in this stub, whereas Minecraft throws an
            // IllegalArgumentException for an invalid tag id.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    private static int length(DataInput in) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative NBT length " + n);
        return n;
    }
}

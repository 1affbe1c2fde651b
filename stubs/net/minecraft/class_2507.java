// Stands in for Minecraft's NbtIo (Yarn nbt.NbtIo, Mojang NbtIo).
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class class_2507 {
    private class_2507() {
    }

    /** Reads a gzip-compressed binary compound (the format of .nbt and .dat files). */
    public static class_2487 method_10629(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)));
        int type = data.readByte();
        if (type != 10) {
            throw new IOException("Root tag must be a compound, not type " + type);
        }
        data.readUTF();
        return (class_2487) read(data, 10, 0);
    }

    /** Writes a compound gzip-compressed, as {@link #method_10629} reads it. */
    public static void method_10634(class_2487 compound, OutputStream out) throws IOException {
        DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)));
        data.writeByte(10);
        data.writeUTF("");
        write(data, compound);
        data.close();
    }

    private static class_2520 read(DataInput in, int type, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("NBT nested too deep");
        }
        return switch (type) {
            case 1 -> new class_2481(in.readByte());
            case 2 -> new class_2516(in.readShort());
            case 3 -> new class_2497(in.readInt());
            case 4 -> new class_2503(in.readLong());
            case 5 -> new class_2494(in.readFloat());
            case 6 -> new class_2489(in.readDouble());
            // Byte arrays come back as plain lists of bytes here, while the game keeps type 7 as
            // its own byte-array tag; when written out again, such a list is stored as a type 9
            // list of bytes, so a round trip changes the tag type.
            case 7 -> {
                class_2499 bytes = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    bytes.add(new class_2481(in.readByte()));
                }
                yield bytes;
            }
            case 8 -> new class_2519(in.readUTF());
            case 9 -> {
                int elementType = in.readByte();
                class_2499 list = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    list.add(read(in, elementType, depth + 1));
                }
                yield list;
            }
            case 10 -> {
                class_2487 compound = new class_2487();
                for (int entryType; (entryType = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    compound.method_10566(key, read(in, entryType, depth + 1));
                }
                yield compound;
            }
            // Int and long arrays (11 and 12) likewise become plain lists here rather than the
            // game's array tags.
            case 11 -> {
                class_2499 ints = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    ints.add(new class_2497(in.readInt()));
                }
                yield ints;
            }
            case 12 -> {
                class_2499 longs = new class_2499();
                for (int i = in.readInt(); i > 0; i--) {
                    longs.add(new class_2503(in.readLong()));
                }
                yield longs;
            }
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }

    private static void write(DataOutput out, class_2520 element) throws IOException {
        switch (element) {
            case class_2481 b -> out.writeByte(b.number().byteValue());
            case class_2516 s -> out.writeShort(s.number().shortValue());
            case class_2497 i -> out.writeInt(i.number().intValue());
            case class_2503 l -> out.writeLong(l.number().longValue());
            case class_2494 f -> out.writeFloat(f.number().floatValue());
            case class_2489 d -> out.writeDouble(d.number().doubleValue());
            case class_2519 s -> out.writeUTF(s.value());
            case class_2499 list -> {
                int elementType = list.isEmpty() ? 0 : class_2499.typeOf(list.get(0));
                out.writeByte(elementType);
                out.writeInt(list.size());
                for (class_2520 item : list) {
                    write(out, item);
                }
            }
            case class_2487 compound -> {
                for (String key : compound.method_10541()) {
                    class_2520 value = compound.method_10580(key);
                    out.writeByte(class_2499.typeOf(value));
                    out.writeUTF(key);
                    write(out, value);
                }
                out.writeByte(0);
            }
            default -> throw new IOException("Cannot write " + element);
        }
    }
}

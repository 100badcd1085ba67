// Stand-in for Minecraft's FriendlyByteBuf: writes and reads bytes in a growable array (varints, UTF, arrays, NBT).
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.ShortTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
    private static final int MAX_NBT_DEPTH = 512;

    private byte[] data = new byte[256];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (count < 0 || count > readableBytes()) {
            throw new IndexOutOfBoundsException("Needs " + count + " bytes, " + readableBytes() + " readable");
        }
    }

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    private void writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
    }

    private byte[] readBytes(int count) {
        need(count);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + count);
        readerIndex += count;
        return out;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        // Only the char count is checked, and the error is an IllegalArgumentException; Minecraft
        // throws an EncoderException and also rejects encodings longer than three bytes per
        // allowed char.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * These checks throw IllegalStateException here; Minecraft throws Netty's DecoderException.
     */
    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || (long) length > (long) maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is invalid: " + length);
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    /**
     * An oversized length throws IllegalStateException here; Minecraft throws Netty's
     * DecoderException.
     */
    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        }
        return readBytes(length);
    }

    public FriendlyByteBuf writeNbt(Tag tag) {
        if (tag == null) {
            return writeByte(0);
        }
        writeByte(typeId(tag));
        writePayload(tag);
        return this;
    }

    /**
     * No size quota is kept here, only the 512-level depth limit; Minecraft's readNbt also stops
     * once about 2 MiB of tag data has been accounted.
     */
    public CompoundTag readNbt() {
        byte type = readByte();
        if (type == 0) {
            return null;
        }
        if (type != 10) {
            throw new IllegalStateException("Expected a compound tag, got type " + type);
        }
        return (CompoundTag) readPayload(type, 0);
    }

    private static int typeId(Tag tag) {
        return switch (tag) {
            case ByteTag t -> 1;
            case ShortTag t -> 2;
            case IntTag t -> 3;
            case LongTag t -> 4;
            case FloatTag t -> 5;
            case DoubleTag t -> 6;
            case ByteArrayTag t -> 7;
            case StringTag t -> 8;
            case ListTag t -> 9;
            case CompoundTag t -> 10;
            case IntArrayTag t -> 11;
            case LongArrayTag t -> 12;
        };
    }

    private void writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
    }

    private long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = value << 8 | readByte() & 0xFF;
        }
        return value;
    }

    private void writeString(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
    }

    private String readString() {
        return new String(readBytes(readVarInt()), StandardCharsets.UTF_8);
    }

    /**
     * Ints, shorts and floats go out as varints, strings with a varint length, lists with a type
     * byte per element and compounds with a count prefix. Minecraft writes standard binary NBT
     * instead: fixed-width big-endian numbers, modified UTF-8 with a short length, one element
     * type per list, and compounds closed by an end tag. So these bytes cannot be read by
     * Minecraft, and Minecraft's bytes cannot be read here.
     */
    private void writePayload(Tag tag) {
        switch (tag) {
            case ByteTag t -> writeByte(t.value());
            case ShortTag t -> writeVarInt(t.value());
            case IntTag t -> writeVarInt(t.value());
            case LongTag t -> writeLong(t.value());
            case FloatTag t -> writeVarInt(Float.floatToRawIntBits(t.value()));
            case DoubleTag t -> writeLong(Double.doubleToRawLongBits(t.value()));
            case ByteArrayTag t -> writeByteArray(t.getAsByteArray());
            case StringTag t -> writeString(t.value());
            case ListTag t -> {
                writeVarInt(t.size());
                for (Tag element : t) {
                    writeNbt(element);
                }
            }
            case CompoundTag t -> {
                writeVarInt(t.size());
                for (String key : t.keySet()) {
                    writeString(key);
                    writeNbt(t.get(key));
                }
            }
            case IntArrayTag t -> {
                writeVarInt(t.getAsIntArray().length);
                for (int v : t.getAsIntArray()) {
                    writeVarInt(v);
                }
            }
            case LongArrayTag t -> {
                writeVarInt(t.getAsLongArray().length);
                for (long v : t.getAsLongArray()) {
                    writeLong(v);
                }
            }
        }
    }

    private int readCount() {
        int count = readVarInt();
        need(count);
        return count;
    }

    private Tag readPayload(byte type, int depth) {
        if (depth > MAX_NBT_DEPTH) {
            throw new IllegalStateException("NBT tree is too deep");
        }
        return switch (type) {
            case 1 -> new ByteTag(readByte());
            case 2 -> new ShortTag((short) readVarInt());
            case 3 -> IntTag.valueOf(readVarInt());
            case 4 -> new LongTag(readLong());
            case 5 -> new FloatTag(Float.intBitsToFloat(readVarInt()));
            case 6 -> new DoubleTag(Double.longBitsToDouble(readLong()));
            case 7 -> new ByteArrayTag(readBytes(readVarInt()));
            case 8 -> StringTag.valueOf(readString());
            case 9 -> {
                int count = readCount();
                ListTag list = new ListTag();
                for (int i = 0; i < count; i++) {
                    list.add(readElement(depth));
                }
                yield list;
            }
            case 10 -> {
                int count = readCount();
                CompoundTag compound = new CompoundTag();
                for (int i = 0; i < count; i++) {
                    String key = readString();
                    compound.put(key, readElement(depth));
                }
                yield compound;
            }
            case 11 -> {
                int count = readCount();
                int[] values = new int[count];
                for (int i = 0; i < count; i++) {
                    values[i] = readVarInt();
                }
                yield new IntArrayTag(values);
            }
            case 12 -> {
                int count = readCount();
                long[] values = new long[count];
                for (int i = 0; i < count; i++) {
                    values[i] = readLong();
                }
                yield new LongArrayTag(values);
            }
            default -> throw new IllegalStateException("Unknown NBT tag type " + type);
        };
    }

    private Tag readElement(int depth) {
        byte type = readByte();
        if (type == 0) {
            throw new IllegalStateException("Unexpected end tag inside NBT");
        }
        return readPayload(type, depth + 1);
    }
}

// Stand-in for Minecraft's RegistryByteBuf (class_9129): a growable byte buffer with a reader and a writer index.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_9129 {
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public class_9129() {
    }

    public int readerIndex() {
        return readerIndex;
    }

    public int writerIndex() {
        return writerIndex;
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    public class_9129 writeByte(int value) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + 1 exceeds writerIndex(" + writerIndex + ")");
        }
        return data[readerIndex++];
    }

    public class_9129 writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public class_9129 writeLong(long value) {
        for (int shift = 56; shift >= 0; shift -= 8) {
            writeByte((int) (value >>> shift));
        }
        return this;
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (readByte() & 0xFF);
        }
        return value;
    }

    public class_9129 writeDouble(double value) {
        return writeLong(Double.doubleToRawLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** VarInt as the game writes it: 7 bits a byte, high bit set while more follow. */
    public class_9129 hostWriteVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int hostReadVarInt() {
        int value = 0;
        int size = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << (size++ * 7);
            if (size > 5) {
                throw new RuntimeException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    public class_9129 hostWriteVarLong(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long hostReadVarLong() {
        long value = 0;
        int size = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7F) << (size++ * 7);
            if (size > 10) {
                throw new RuntimeException("VarLong too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    /** A string as the game writes it: VarInt byte length, then UTF-8 bytes (at most 32767 chars). */
    public class_9129 hostWriteString(String value) {
        // Too long a string throws IllegalArgumentException here, unlike the game, which throws
        // Netty's EncoderException and also caps the encoded length at three bytes a character.
        if (value.length() > 32767) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max 32767)");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        hostWriteVarInt(bytes.length);
        for (byte b : bytes) {
            writeByte(b);
        }
        return this;
    }

    public String hostReadString() {
        int length = hostReadVarInt();
        // Only a fit within the readable bytes is checked here, unlike the game, which also
        // refuses more than 32767 characters or three times that in bytes.
        if (length < 0 || length > readableBytes()) {
            throw new IndexOutOfBoundsException("String length " + length + " exceeds readable bytes " + readableBytes());
        }
        String value = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return value;
    }
}

/*
 * Converts ints to and from four big-endian bytes on streams, ByteBuffers and arrays, and wraps
 * one value in a single-entry map.
 */
package com.altemex.edu.oraleval.sdk.sep15.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * 字节工具类
 */
public class ByteUtils {

    /**
     * 按大端序写入int值
     */
    public static void writeInt(int intVal, OutputStream target) throws IOException {
        // OutputStream.write(int) keeps only the low 8 bits, so a negative value left by the
        // arithmetic shift still writes the right byte. Example: 0x12345678 is written as 0x12,
        // 0x34, 0x56, 0x78.
        int val = intVal;
        val = val & 0xFF000000;
        val = val >> 24;
        target.write(val);

        val = intVal;
        val = val & 0x00FF0000;
        val = val >> 16;
        target.write(val);

        val = intVal;
        val = val & 0x0000FF00;
        val = val >> 8;
        target.write(val);

        val = intVal;
        val = val & 0x000000FF;
        val = val >> 0;
        target.write(val);
    }

    /**
     * 按大端序写入int值
     */
    public static void writeInt(int intVal, ByteBuffer target) {
        // Each put advances the buffer's position; fewer than 4 remaining bytes makes put throw
        // BufferOverflowException.
        int val = intVal;
        val = val & 0xFF000000;
        val = val >> 24;
        target.put((byte) val);

        val = intVal;
        val = val & 0x00FF0000;
        val = val >> 16;
        target.put((byte) val);

        val = intVal;
        val = val & 0x0000FF00;
        val = val >> 8;
        target.put((byte) val);

        val = intVal;
        val = val & 0x000000FF;
        val = val >> 0;
        target.put((byte) val);
    }

    /**
     * 从指定索引中读取int值
     */
    public static int readIntAt(byte[] dst, int offset) {
        // Masking each byte with 0xFF stops sign extension. Example: bytes FF 00 00 01 give
        // 0xFF000001, which is -16777215.
        return ((dst[offset + 0] & 0xFF) << 24) | ((dst[offset + 1] & 0xFF) << 16) | ((dst[offset + 2] & 0xFF) << 8) | ((dst[offset + 3] & 0xFF) << 0);
    }

    /**
     * 读取int值
     */
    public static int readInt(ByteBuffer src) {
        // Takes four bytes from the current position in big-endian order, whatever byte order the
        // buffer is set to, and advances the position by 4.
        byte[] dst = new byte[4];

        for (int i = 0; i < 4; i++) {
            dst[i] = src.get();
        }
        return readIntAt(dst, 0);
    }

    /**
     * 将参数包装到Map中
     */
    public static HashMap wrapInMap(final Object keyword, String name) {
        // A raw map holding keyword under the key name.
        HashMap hashMap = new HashMap();
        hashMap.put(name, keyword);
        return hashMap;
    }
}

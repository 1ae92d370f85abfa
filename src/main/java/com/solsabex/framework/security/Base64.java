/*
 * Encodes bytes to Base64 text with the standard 64-character alphabet, and decodes such text back
 * to bytes. The encoder packs each group of three input bytes into a 24-bit int and emits four
 * 6-bit characters, adding no '=' padding. The decoder pads its input with '=' to a multiple of
 * four, then reverses the packing group by group, using indexOf to map each character to its 6-bit
 * value.
 */
package com.solsabex.framework.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Base64 {

    /**
     * Only entry 0 is read by the code below; indexOf takes the index of the alphabet it searches.
     */
    static String[] alphabet = new String[]
			{ "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"};


    public static String encode(byte[] data) {
        return encodeTo(data, 0, data.length, null).toString();
    }

    /**
     * Appends to sb, creating one when sb is null, the encoding of data[off..off+len). For
     * example, bytes 77,97,110 form d = 0x4D616E, whose 6-bit fields 19,22,5,46 give "TWFu".
     */
    public static StringBuffer encodeTo(byte data[], int off, int len, StringBuffer sb) {
        char b64[] = alphabet[0].toCharArray();
        if (sb == null) {
            sb = new StringBuffer(data.length * 3 / 2);
        }
        // end is the last index at which a full three-byte group can still start.
        int end = off + len - 3;
        int i = off;
        while (i <= end) {
            int d = (((((int) data[i]) & 0x0ff) << 16) |
                    ((((int) data[i + 1]) & 0x0ff) << 8) |
                    (((int) data[i + 2]) & 0x0ff));

            sb.append(b64[(d >> 18) & 0x3f]);
            sb.append(b64[(d >> 12) & 0x3f]);
            sb.append(b64[(d >> 6) & 0x3f]);
            sb.append(b64[d & 0x3f]);
            i += 3;
        }
        // Two leftover bytes give three characters (77,97 give "TWE"); one leftover byte gives two
        // characters.
        if (i == off + len - 2) {
            int d = (((((int) data[i]) & 0x0ff) << 16) |
                    ((((int) data[i + 1]) & 0x0ff) << 8));

            sb.append(b64[(d >> 18) & 0x3f]);
            sb.append(b64[(d >> 12) & 0x3f]);
            sb.append(b64[(d >> 6) & 0x3f]);
        } else if (i == off + len - 1) {
            int d = (((((int) data[i]) & 0x0ff) << 16));

            sb.append(b64[(d >> 18) & 0x3f]);
            sb.append(b64[(d >> 12) & 0x3f]);
        }
        return sb;
    }

    /**
     * Returns the 6-bit value of c, and returns 0 for '=' or for any character not in the
     * alphabet.
     */
    public static int indexOf(char c, int ai) {
        char b64[] = alphabet[ai].toCharArray();
        if (c == '=') {
            return 0;
        }
        for (int i = 0; i < 64; i++) {
            if (b64[i] == c) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Returns null for null input, and also when decoding throws.
     */
    public static byte[] decode(String data) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (data == null) {
            return null;
        }
        byte result[] = null;
        try {
            decodeTo(data, bos);
            result = bos.toByteArray();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Inside tri, '=' counts as 0; when the third or fourth character of a group is '=', output
     * stops after one or two bytes.
     */
    public static void decodeTo(String data, ByteArrayOutputStream bos) {
        int len = data.length();

        // For example, a 6-character string gives rem 2 here, so two '=' are appended.
        int rem = data.length() % 4;
        if (rem > 0) {
            rem = 4 - rem;
        }
        for (int i = 0; i < rem; i++)
            data += "=";

        int i = 0;
        while (true) {
            // skip whitespace before each group of four characters
            while (i < len && data.charAt(i) <= ' ') {
                i++;
            }

            if (i == len)
                break;
            int tri = (indexOf(data.charAt(i), 0) << 18) +
                    (indexOf(data.charAt(i + 1), 0) << 12) +
                    (indexOf(data.charAt(i + 2), 0) << 6) +
                    (indexOf(data.charAt(i + 3), 0));

            bos.write((tri >> 16) & 255);
            if (data.charAt(i + 2) == '=')
                break;
            bos.write((tri >> 8) & 255);
            if (data.charAt(i + 3) == '=')
                break;
            bos.write(tri & 255);

            i += 4;
        }
    }


}

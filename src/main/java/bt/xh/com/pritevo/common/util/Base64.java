/*
 * Converts between byte arrays and standard Base64 text, using the alphabet A–Z, a–z, 0–9, '+',
 * '/' with '=' padding. The static block builds two lookup tables once: encodeTable maps a 6-bit
 * value to its character, and decodeTable maps an ASCII code to its value or -1. encode packs each
 * 3 bytes into 4 characters and pads a 1- or 2-byte remainder. decode strips whitespace in place,
 * reverses the packing and returns null for malformed input rather than throwing.
 */
package bt.xh.com.pritevo.common.util;

public final class Base64 {
    private static final char[] encodeTable = new char[64];
    /**
     * Indexed by character code below 128. -1 marks anything outside the alphabet, '=' included,
     * so padding is recognised only through isPadding.
     */
    private static final byte[] decodeTable = new byte[128];    // mapping from character -> value

    static {
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (0 + (i - 'A'));
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (26 + (i - 'a'));
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (52 + (i - '0'));
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);

        for (int i = 0, j = 26; i <= 25; i++, j++)
            encodeTable[j] = (char) ('a' + i);

        for (int i = 0, j = 52; i <= 9; i++, j++)
            encodeTable[j] = (char) ('0' + i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    private static boolean isWhitespace(char ch) {
        return (ch == '\u0020' || ch == '\r' || ch == '\n' || ch == '\t');
    }

    private static boolean isPadding(char ch) {
        return (ch == '=');
    }

    private static boolean isValidBase64Char(char ch) {
        // The ch < 128 test runs first, so a non-ASCII character is rejected before it could index
        // past the 128-entry table.
        return (ch < 128 && decodeTable[ch] != -1);
    }


/////////////////////////////////////////////////////////////////////////////////

    /**
     * Base64 encodes a chunk of data.
     *
     * @param data binary data to encode.
     * @return encoded string.
     */
    public static String encode(byte[] data) {
        if (data == null) return null;

        int dataBits = data.length * 8;
        if (dataBits == 0) return "";

        int encodedOffset = 0;
        // Four characters per started 24-bit group. For example, 5 bytes are 40 bits, and 40 / 24
        // gives 1 full group plus a partial one, so 8 characters.
        int encodedLength = 4 * (dataBits % 24 != 0 ? dataBits / 24 + 1 : dataBits / 24);
        char[] encoded = new char[encodedLength];
        int sixbitGroups = 0;
        int dataOffset = 0;

        while (sixbitGroups < dataBits / 24) {
            byte b0 = data[dataOffset++];
            byte b1 = data[dataOffset++];
            byte b2 = data[dataOffset++];
            byte b1Low = (byte) (b1 & 0x0F);
            byte b01 = (byte) ((b0 & 0x03));
            // Bytes are signed, so >> on a negative byte copies the sign bit, and the XOR clears
            // those copies in the low 8 bits the cast keeps. For 0x80 (-128), -128 >> 2 ends in
            // 0xE0, and 0xE0 ^ 0xC0 = 0x20 = 32, the unsigned result. val1 and val2 do the same
            // with masks sized for shifts of 4 and 6.
            byte val0 = (byte) ((b0 & ~0x7F) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xC0);
            byte val1 = (byte) ((b1 & ~0x7F) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xF0);
            byte val2 = (byte) ((b2 & ~0x7F) == 0 ? b2 >> 6 : b2 >> 6 ^ 0xFC);
            // Worked example "Man" (0x4D 0x61 0x6E): 19, then 6 | 1 << 4 = 22, then 1 << 2 | 1 =
            // 5, then 0x6E & 0x3F = 46, giving "TWFu".
            encoded[encodedOffset++] = encodeTable[val0];
            encoded[encodedOffset++] = encodeTable[(val1 | (b01 << 4))];
            encoded[encodedOffset++] = encodeTable[(b1Low << 2 | val2)];
            encoded[encodedOffset++] = encodeTable[b2 & 0x3F];
            ++sixbitGroups;
        }

        // Two leftover bytes (16 bits) fill three characters, the third holding b1's low 4 bits
        // followed by two zero bits, then one '='.
        if (dataBits % 24 == 16) {
            byte b0 = data[dataOffset++];
            byte b1 = data[dataOffset++];
            byte b2 = (byte) (b1 & 0x0F);
            byte b01 = (byte) (b0 & 0x03);
            b0 = (byte) ((b0 & ~0x7F) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xC0);
            b1 = (byte) ((b1 & ~0x7F) == 0 ? b1 >> 4 : b1 >> 4 ^ 0xF0);
            encoded[encodedOffset++] = encodeTable[b0];
            encoded[encodedOffset++] = encodeTable[(b1 | (b01 << 4))];
            encoded[encodedOffset++] = encodeTable[b2 << 2];
            encoded[encodedOffset++] = '=';
        } else if (dataBits % 24 == 8) {
            byte b0 = data[dataOffset++];
            byte b1 = (byte) (b0 & 0x03);
            b0 = (byte) ((b0 & ~0x7F) == 0 ? b0 >> 2 : b0 >> 2 ^ 0xC0);
            encoded[encodedOffset++] = encodeTable[b0];
            encoded[encodedOffset++] = encodeTable[b1 << 4];
            encoded[encodedOffset++] = '=';
            encoded[encodedOffset++] = '=';
        }

        return new String(encoded);
    }

    /**
     * Base64 解码, 数据不合法时返回 null
     */
    public static byte[] decode(String s) {
        if (s == null) return null;

        // toCharArray returns a new array, so compacting it in place leaves s unchanged.
        char[] encoded = s.toCharArray();
        int base64Count = removeWhitespace(encoded);
        // Padding counts toward the length, so input whose trimmed length is not a multiple of 4
        // gives null.
        if (base64Count % 4 != 0)
            return null;

        int numberGroups = base64Count / 4;
        // Empty or whitespace-only input decodes to an empty array.
        if (numberGroups == 0)
            return new byte[0];

        byte[] decodedData = new byte[numberGroups * 3];
        int encodedIndex = 0;
        int dataIndex = 0;
        int i = 0;
        // Every group but the last must be four alphabet characters. '=' fails isValidBase64Char,
        // so padding before the final group gives null.
        for (; i < numberGroups - 1; ++i) {
            if (!isValidBase64Char(encoded[encodedIndex++]) ||
                    !isValidBase64Char(encoded[encodedIndex++]) ||
                    !isValidBase64Char(encoded[encodedIndex++]) ||
                    !isValidBase64Char(encoded[encodedIndex++]))
                return null;

            byte b1 = decodeTable[encoded[encodedIndex - 4]];
            byte b2 = decodeTable[encoded[encodedIndex - 3]];
            byte b3 = decodeTable[encoded[encodedIndex - 2]];
            byte b4 = decodeTable[encoded[encodedIndex - 1]];

            decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[dataIndex++] = (byte) ((b2 & 0xF) << 4 | ((b3 >> 2) & 0xF));
            // Values are 0–63, so right shifts bring in no sign bits. This cast drops b3's top
            // four bits, which the second byte already carries.
            decodedData[dataIndex++] = (byte) (b3 << 6 | b4);
        }

        if (!isValidBase64Char(encoded[encodedIndex++]) ||
                !isValidBase64Char(encoded[encodedIndex++]))
            return null;

        byte b1 = decodeTable[encoded[encodedIndex - 2]];
        byte b2 = decodeTable[encoded[encodedIndex - 1]];

        char c3 = encoded[encodedIndex++];
        char c4 = encoded[encodedIndex++];

        if (isValidBase64Char(c3) &&
                isValidBase64Char(c4)) {

            byte b3 = decodeTable[c3];
            byte b4 = decodeTable[c4];
            decodedData[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            decodedData[dataIndex++] = (byte) ((b2 & 0xF) << 4 | ((b3 >> 2) & 0xF));
            decodedData[dataIndex++] = (byte) (b3 << 6 | b4);

        } else if (isPadding(c3) && isPadding(c4)) {

            // With "==" only 8 bits count, so b2's low 4 bits must be zero. For "TQ==": T = 19, Q
            // = 16, 16 & 0xF = 0, and the byte is 19 << 2 | 16 >> 4 = 77. "TR==" returns null.
            if ((b2 & 0xF) != 0) // last 4 bits should be zero
                return null;

            byte[] tmp = new byte[i * 3 + 1];
            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
            // dataIndex equals i * 3 here, since each earlier group wrote three bytes.
            tmp[dataIndex] = (byte) (b1 << 2 | b2 >> 4);
            return tmp;

        } else if (isValidBase64Char(c3) && isPadding(c4)) {

            byte b3 = decodeTable[c3];
            // With one '=' 16 bits count, so b3's low 2 bits must be zero.
            if ((b3 & 0x3) != 0) // last 2 bits should be zero
                return null;

            byte[] tmp = new byte[i * 3 + 2];
            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
            tmp[dataIndex++] = (byte) (b1 << 2 | b2 >> 4);
            tmp[dataIndex] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            return tmp;

        } else {
            // Any other combination, such as '=' followed by an alphabet character, is rejected.
            return null;
        }

        return decodedData;
    }

    /**
     * Moves the non-whitespace characters to the front of data, in order, and returns their count.
     * Entries past that count keep old values, and decode never reads them.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null)
            return 0;
        int newSize = 0;
        int len = data.length;
        for (int i = 0; i < len; i++)
            if (!isWhitespace(data[i]))
                data[newSize++] = data[i];
        return newSize;
    }
}

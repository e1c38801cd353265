/*
 * Encodes bytes with the standard Base64 alphabet into a char array padded with '='. A static
 * initializer builds the alphabet and also a reverse lookup table.
 */
package app.util;

public class Base64Encoder {
    /**
     * Filled A–Z, a–z, 0–9, '+', '/' so that each index equals the 6-bit value it encodes.
     */
    private static char[] alphabet = new char[64];

    private static byte[] decodeTable;

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            alphabet[i++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            alphabet[i++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            alphabet[i++] = c;
        }

        alphabet[i++] = '+';

        alphabet[i++] = '/';

        // Reverse lookup indexed by ASCII code, with 128 entries; characters outside the alphabet
        // map to 0xFF.
        decodeTable = new byte[128];

        for (int j = 0; j < decodeTable.length; j++) {
            decodeTable[j] = (byte) 0xFF;
        }

        for (int j = 0; j < alphabet.length; j++) {
            decodeTable[alphabet[j]] = (byte) j;
        }
    }

    /**
     * A null array throws NullPointerException when its length is read.
     */
    public static char[] encode(byte[] data) {
        return encode(data, data.length);
    }

    /**
     * len must not exceed data.length; only the first len bytes are encoded.
     */
    public static char[] encode(byte[] data, int len) {
        // length without padding; positions from here on are filled with '='
        int outputLength = (len * 4 + 2) / 3;
        // With len=4, outputLength=(16+2)/3=6, len3=2 and len4=8, so the loop writes 8 chars and
        // positions 6 and 7 become '='.
        int len3 = (len + 2) / 3;
        int len4 = len3 * 4;
        int ptr = 0;
        char[] text = new char[len4];

        for (int m = 0; m < len; ) {
            int first = data[m++] & 0xFF;
            // Bytes past len count as zero; their bits land only in positions at or past
            // outputLength, which are written as '='.
            int second = m < len ? (data[m++] & 0xFF) : 0;
            int third = m < len ? (data[m++] & 0xFF) : 0;
            int base64ValueA = first >>> 2;
            int base64ValueB = ((first & 0x03) << 4) | (second >>> 4);
            int base64ValueC = ((second & 0x0F) << 2) | (third >>> 6);
            int base64ValueD = third & 0x3F;
            text[ptr++] = alphabet[base64ValueA];
            text[ptr++] = alphabet[base64ValueB];
            text[ptr] = (ptr < outputLength) ? alphabet[base64ValueC] : '=';
            ptr++;
            text[ptr] = (ptr < outputLength) ? alphabet[base64ValueD] : '=';
            ptr++;
        }
        return text;
    }
}

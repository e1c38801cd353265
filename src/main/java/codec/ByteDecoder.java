package codec;

/**
 * The project's hidden strings stay hidden: this decodes nothing and gives "" for every input.
 */
public class ByteDecoder {

    public static String decode(byte[] data, byte[] key) {
        return "";
    }
}

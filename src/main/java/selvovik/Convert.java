package selvovik;

/**
 ; Conversions between the protocol's numbers (byte code, short param) and
 ; their hexadecimal text. */
public class Convert {

    public static String byte2Hexa(byte b) {
        return String.format("%02X", b);
    }

    public static String short2Hexa(short s) {
        return String.format("%04X", s);
    }

    /* The short written high byte first (as DataOutputStream.writeShort does). */
    public static short bytebyte2short(byte high, byte low) {
        // The mask keeps a negative low byte from sign-extending over the high byte: high 0x12 and
        // low 0x80 give 0x1280, not 0xFF80.
        return (short)((high << 8) | (low & 0xFF));
    }

    public static byte int2codeOp(int c) {
        return (byte)c;
    }

    public static short int2param(int p) {
        return (short)p;
    }
}

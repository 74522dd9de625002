package com.teldeza.carcollect.serialport;

/**
 * Hex helpers for the serial ports.
 */
public class MyFunc {

    /**
     * "05a9 0d" -> {0x05, (byte) 0xA9, 0x0D}. Spaces are ignored; an odd length gets a leading 0.
     */
    public static byte[] HexToByteArr(String inHex) {
        String hex = inHex.replace(" ", "");
        if (hex.length() % 2 == 1) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    /**
     * {0x05, (byte) 0xA9} -> "05 A9 ": upper case, each byte followed by a space.
     */
    public static String ByteArrToHex(byte[] inBytArr) {
        StringBuilder builder = new StringBuilder();
        for (byte b : inBytArr) {
            builder.append(String.format("%02X", b & 0xFF)).append(' ');
        }
        return builder.toString();
    }
}

/*
 * Converts between integers, hex strings, BCD-packed bytes, binary strings and character codes,
 * and joins byte arrays. Every method is static and keeps no state, so the methods can be called
 * in any order. The hex and BCD converters pair up in both directions: the byte-to-text methods
 * yield lowercase hex, while the integer-to-hex method yields uppercase.
 */
package com.ss.bluetooth.utils;

import java.io.UnsupportedEncodingException;

public class HexUtil {
    /**
     * Pads to an even digit count so the text splits cleanly into bytes, then uppercases it: 255
     * gives "ff" then "FF", and 256 gives "100" then "0100".
     */
    public static String algorismToHEXString(int algorism) {
        String result = Integer.toHexString(algorism);

        if (result.length() % 2 == 1) {
            result = "0" + result;

        }
        result = result.toUpperCase();

        return result;
    }

    /**
     * A null input counts as empty. When both inputs are empty the result is null, not a
     * zero-length array.
     */
    public static byte[] arraycat(byte[] buf1, byte[] buf2) {
        byte[] bufret = null;
        int len1 = 0;
        int len2 = 0;
        if (buf1 != null)
            len1 = buf1.length;
        if (buf2 != null)
            len2 = buf2.length;
        int totalen = len1 + len2;
        if (totalen > 0)
            bufret = new byte[totalen];
        if (len1 > 0) {
            System.arraycopy(buf1, 0, bufret, 0, len1);
        }
        if (len2 > 0) {
            System.arraycopy(buf2, 0, bufret, len1, len2);
        }
        return bufret;
    }

    /**
     * Each byte yields its high nibble and then its low nibble as decimal digits, and one leading
     * '0' is then dropped: {0x01, 0x23} gives "0123" and then "123".
     */
    public static String bcd2Str(byte[] bytes) {
        StringBuffer temp = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
            temp.append((byte) (bytes[i] & 0x0f));
        }
        return temp.toString().substring(0, 1).equalsIgnoreCase("0") ? temp
                .toString().substring(1) : temp.toString();
    }

    /**
     * Reads characters from the right, weighting each by a power of two. "101" gives 1 + 0 + 4 =
     * 5.
     */
    public static int binaryToAlgorism(String binary) {
        int max = binary.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = binary.charAt(i - 1);
            int algorism = c - '0';
            result += Math.pow(2, max - i) * algorism;
        }
        return result;
    }

    public static byte charToByte(char c) {
        // Only uppercase hex digits are found. Any other character gives indexOf's -1, which casts
        // to byte -1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Splits the text into two-character pieces and adds them as decimal numbers: "1020" gives 10
     * + 20 = 30. Input of odd length makes the last substring call throw.
     */
    public static int getHexValue(String fucId) {
        int sum = 0;
        for (int i = 0; i < fucId.length(); i = i + 2) {
            sum = sum + Integer.valueOf(fucId.substring(i, i + 2));
        }
        return sum;
    }

    public static int hexStringToAlgorism(String hex) {
        hex = hex.toUpperCase();
        int max = hex.length();
        int result = 0;
        for (int i = max; i > 0; i--) {
            char c = hex.charAt(i - 1);
            int algorism = 0;
            if (c >= '0' && c <= '9') {
                algorism = c - '0';
            } else {
                // For uppercase letters, subtracting 55 maps 'A' (65) to 10, so "1A" gives 10 +
                // 1*16 = 26.
                algorism = c - 55;
            }
            result += Math.pow(16, max - i) * algorism;
        }
        return result;
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing first lets lowercase input match charToByte's table. An odd trailing
        // character is ignored because length rounds down.
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Each two-digit hex pair becomes one char: "4142" gives "AB".
     */
    public static String hexToAscii(String hexValue) {
        StringBuilder output = new StringBuilder("");
        for (int i = 0; i < hexValue.length(); i += 2) {
            String str = hexValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    public static byte[] hz2utf(String content) {
        byte[] contentByte = null;
        try {
            contentByte = content.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return contentByte;
    }

    /**
     * Odd-length text gets a leading zero, so "123" becomes "0123" and packs into {0x01, 0x23}.
     * The letters a-z and A-Z map to 10 upward.
     */
    public static byte[] str2Bcd(String str) {
        int len = str.length();
        if (len % 2 != 0) {
            str = "0" + str;
            len = str.length();
        }
        byte[] ret = new byte[len >= 2 ? len / 2 : len];
        byte[] tmp = str.getBytes();
        for (int i = 0; i < str.length() / 2; i++) {
            int high;
            if (tmp[i * 2] >= '0' && tmp[i * 2] <= '9') {
                high = tmp[i * 2] - '0';
            } else {
                if (tmp[i * 2] >= 'a' && tmp[i * 2] <= 'z') {
                    high = tmp[i * 2] - 'a';
                } else {
                    high = tmp[i * 2] - 'A';
                }
                high += 10;
            }
            int low;
            if (tmp[i * 2 + 1] >= '0' && tmp[i * 2 + 1] <= '9') {
                low = tmp[i * 2 + 1] - '0';
            } else {
                if (tmp[i * 2 + 1] >= 'a' && tmp[i * 2 + 1] <= 'z') {
                    low = tmp[i * 2 + 1] - 'a';
                } else {
                    low = tmp[i * 2 + 1] - 'A';
                }
                low += 10;
            }
            ret[i] = (byte) ((high << 4) + low);
        }
        return ret;
    }

    public static int[] string2ASCII(String key) {
        if ((key == null) || ("".equals(key)))
            return null;
        char[] tem = key.toCharArray();
        int[] asciiArray = new int[tem.length];
        for (int i = 0; i < tem.length; i++) {
            // Each element is the char's UTF-16 code unit, which equals its ASCII code for ASCII
            // text.
            asciiArray[i] = tem[i];
        }
        return asciiArray;
    }

    public static String toHexString(byte b) {
        // Masking with 0xFF keeps negative bytes in the range 0-255, so (byte) -1 gives "ff"
        // rather than a sign-extended value.
        String value = Integer.toHexString(b & 0xFF);
        if (value.length() == 1)
            value = '0' + value;
        return value;
    }

    public static String  bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty array gives null rather than "".
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, so {0x0A, (byte) 0xFF} gives "0aff".
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}

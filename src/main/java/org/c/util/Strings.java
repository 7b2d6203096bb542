/*
 * String and byte conversion helpers that do not use the default locale or charset: ASCII-only
 * case changes, a byte/char mapping that keeps only the low eight bits, and a hand-written UTF-8
 * decoder. A static initializer reads the platform line separator once at class load, through a
 * privileged action with two fallbacks. Apart from that field the methods keep no state, and each
 * throws NullPointerException on a null argument.
 */
package org.c.util;

import java.security.AccessController;
import java.security.PrivilegedAction;

public final class Strings {
    private static String lineSeparator;

    static
    {
        try {
            // Runs inside doPrivileged so the property read uses this class's permissions rather
            // than those of the code that triggered loading. The raw PrivilegedAction type is why
            // the result needs a cast.
            lineSeparator = (String) AccessController.doPrivileged(
                    new PrivilegedAction()
                    {
                        public String getLineSeparator()
                        {
                            return System.getProperty("line.separator");
                        }

                        @Override
                        public Object run()
                        {
                            return getLineSeparator();
                        }
                    }
            );
        } catch (Exception e)
        {
            // If the privileged read fails, the %n format supplies the platform separator, and a
            // plain newline is the last fallback.
            try
            {
                lineSeparator = String.format("%n");
            } catch (Exception ex) {
                lineSeparator = "\n";
            }
        }
    }

    public static String toUpperAscii(String s)
    {
        char[]  chars = s.toCharArray();
        boolean changed = false;

        for (int i = 0; i != chars.length; i++)
        {
            char    ch = chars[i];

            // Only a-z are changed, so the result does not depend on the default locale the way
            // String.toUpperCase can.
            if ('a' <= ch && 'z' >= ch)
            {
                changed = true;
                chars[i] = (char)(ch - 'a' + 'A');
            }
        }

        // Input with nothing to change is returned as the same instance, with no new String built.
        if (changed)
        {
            return new String(chars);
        }

        return s;
    }



    /**
     * A locale independent version of toLowerCase.
     *
     * @param string input to be converted
     * @return a lowercase version of the input.
     */
    public static String toLowerAscii(String string)
    {
        char[]  chars = string.toCharArray();
        boolean changed = false;

        for (int i = 0; i != chars.length; i++)
        {
            char    ch = chars[i];

            // Only A-Z are mapped, by the same fixed offset, so non-ASCII letters pass through
            // untouched.
            if ('A' <= ch && 'Z' >= ch)
            {
                changed = true;
                chars[i] = (char)(ch - 'A' + 'a');
            }
        }

        if (changed)
        {
            return new String(chars);
        }

        return string;
    }

    /**
     * Convert the passed in String to a byte array by extracting the low order bytes.
     *
     * @param string string to be converted
     * @return a byte array representing the string input.
     */
    public static byte[] stringToBytes(String string)
    {
        byte[] bytes = new byte[string.length()];

        for (int i = 0; i != bytes.length; i++)
        {
            // The cast keeps only the low eight bits of each char, so characters above U+00FF lose
            // information; for example U+20AC becomes 0xAC.
            bytes[i] = (byte)string.charAt(i);
        }

        return bytes;
    }

    /**
     * Convert the passed in byte array into a character array.
     *
     * @param bytes byte array to convert.
     * @return a character array containing the contents of the bytes array.
     */
    public static char[] bytesToChars(byte[] bytes)
    {
        char[] chars = new char[bytes.length];

        for (int i = 0; i != chars.length; i++)
        {
            // Masking with 0xff stops sign extension, so byte -1 becomes U+00FF rather than
            // U+FFFF.
            chars[i] = (char)(bytes[i] & 0xff);
        }

        return chars;
    }

    /**
     * Convert the passed in byte array into a character array.
     *
     * @param bytes byte array to convert.
     * @return a String containing the contents of the bytes array.
     */
    public static String bytesToString(byte[] bytes)
    {
        return new String(bytesToChars(bytes));
    }

    /**
     * A UTF8 decoder.
     *
     * @param bytes byte array containing UTF8 encoded chars.
     * @return the String representing the decoded chars.
     */
    public static String utf8ToString(byte[] bytes)
    {
        int     c = 0;
        int     length = 0;

        // first pass: count the chars, a 4 byte sequence gives a surrogate pair
        while (c < bytes.length)
        {
            length++;
            // The high bits of the lead byte choose the sequence length. Both passes must classify
            // it the same way, or i would run past the end of chars.
            if ((bytes[c] & 0xf0) == 0xf0)
            {
                length++;
                c += 4;
            }
            else if ((bytes[c] & 0xe0) == 0xe0)
            {
                c += 3;
            }
            else if ((bytes[c] & 0xc0) == 0xc0)
            {
                c += 2;
            }
            else
            {
                c++;
            }
        }

        char[]  chars = new char[length];
        int     i = 0;

        c = 0;
        while (c < bytes.length)
        {
            char ch;

            if ((bytes[c] & 0xf0) == 0xf0)
            {
                // For F0 9F 98 80 this gives 0x1F600 - 0x10000 = 0xF600, written as the pair D83D
                // DE00: the high ten bits go after 0xD800 and the low ten bits after 0xDC00.
                int codePoint = (((bytes[c] & 0x03) << 18) | ((bytes[c + 1] & 0x3f) << 12) | ((bytes[c + 2] & 0x3f) << 6) | (bytes[c + 3] & 0x3f)) - 0x10000;
                chars[i++] = (char)(0xd800 | (codePoint >> 10));
                ch = (char)((codePoint & 0x3ff) | 0xdc00);
                c += 4;
            }
            else if ((bytes[c] & 0xe0) == 0xe0)
            {
                // Three-byte form: E2 82 AC yields (0x2 << 12) | (0x02 << 6) | 0x2C = 0x20AC.
                ch = (char)(((bytes[c] & 0x0f) << 12) | ((bytes[c + 1] & 0x3f) << 6) | (bytes[c + 2] & 0x3f));
                c += 3;
            }
            else if ((bytes[c] & 0xd0) == 0xd0)
            {
                ch = (char)(((bytes[c] & 0x1f) << 6) | (bytes[c + 1] & 0x3f));
                c += 2;
            }
            else if ((bytes[c] & 0xc0) == 0xc0)
            {
                ch = (char)(((bytes[c] & 0x1f) << 6) | (bytes[c + 1] & 0x3f));
                c += 2;
            }
            else
            {
                // Any other byte, including a stray continuation byte, becomes the char with that
                // value. A sequence cut off at the end of the array throws
                // ArrayIndexOutOfBoundsException.
                ch = (char)(bytes[c] & 0xff);
                c++;
            }

            chars[i++] = ch;
        }

        return new String(chars);
    }
}

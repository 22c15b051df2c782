/*
 * Loads a table of strings from a packed resource on first use and caches it. loadOffset sets the
 * base that table numbers are added to and drops the cache. format replaces % followed by a digit
 * with the matching entry from an argument array.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class Strings {
    private static int tableOffset;
    private static String[] cache;

    public static final String getString(int index) {
        if(cache == null) {
            cache = loadTable(0);
        }
        return cache[index];
    }
    
    public static final void clearCache() {
        cache = null;
    }

    private static String[] loadTable(int table) {
        // The resource holds two UTF strings: all texts joined together, then one char per entry
        // giving its length; for example, "HiYou" with lengths 2 and 3 yields "Hi" and "You".
        byte[] data = ResourceLoader.readResourceBytes(tableOffset + table);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream input = new DataInputStream(byteStream);
        String text = null;
        String lengths = null;
        try {
            try {
                text = input.readUTF();
                lengths = input.readUTF();
            } finally {
                ResourceLoader.closeQuietly(input);
            }
        } catch (IOException e) { }
        int count;
        String[] result = new String[count = lengths.length()];
        int offset = 0;
        for (int i = 0; i < count; i++) {
            int length = lengths.charAt(i) & '\uffff';
            result[i] = text.substring(offset, offset + length);
            offset += length;
        }
        return result;
    }

    public static final String getFormattedString(int index, String[] args) {
        return format(getString(index), args);
    }

    public static final String format(String pattern, String[] args) {
        int length = pattern.length();
        StringBuffer buffer = new StringBuffer(length);
	int step = 0;
        int state = 0;
        // State 1 means a % was just read, so the next character goes to appendFormatArg instead
        // of being copied.
        for (int pos = 0; pos < length; pos += step) {
            switch (state) {
                case 0:
                    if ('%' == pattern.charAt(pos)) {
                        state = 1;
                    } else {
                        buffer.append(pattern.charAt(pos));
                    }
                    step = 1;
                    break;
                case 1:
                    step = appendFormatArg(buffer, pattern, pos, args);
                    state = 0;
                    break;
            }
        }
        return buffer.toString();
    }


    public static final void loadOffset(DataInputStream input) throws IOException {
        tableOffset = input.readUnsignedShort();
        clearCache();
    }
    
    private static final int appendFormatArg(StringBuffer buffer, String pattern, int pos, String[] args) {
        int argIndex;
        // Subtracting '0' turns the character into an index; "%%" gives a literal %, and an index
        // outside args adds nothing. Example: "%0 of %1" with {"3", "5"} gives "3 of 5".
        if ('%' == pattern.charAt(pos))
            buffer.append('%');
        else if ((argIndex = pattern.charAt(pos) - 48) >= 0 && argIndex < args.length) {
            buffer.append(args[argIndex]);
        }
        return 1;
    }
}

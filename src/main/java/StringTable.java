/**
 * Loads 37 strings from one byte resource at startup, one per newline-terminated line, and returns
 * them by index. getString returns null outside 0..36 and needs loadStrings to have run first.
 */
public final class StringTable {
    private static String[] strings;
    
    public static void loadStrings() {
        StringTable.strings = new String[37];
        byte[] allBytes = ImageLoader.loadBytes(28);
        int cBytes = 0;
        for (int i=0; i < 37; i++) {
            StringBuffer sb = new StringBuffer();
            // Each byte becomes one char, so the resource is read one byte per character.
            while ((char)(0xFF & allBytes[cBytes]) != '\n') {
                // An escaped "\n" in the resource becomes a real line break
                if (sb.length() != 0 && sb.charAt(sb.length() - 1) == '\\' && (char)(0xFF & allBytes[cBytes]) == 'n') {
                    sb.setCharAt(sb.length() - 1, '\n');
                }
                else {
                    sb.append((char)(0xFF & allBytes[cBytes]));
                }
                cBytes++;
            }
            cBytes++;
            // Drops the carriage return left by CRLF line endings.
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r') {
                sb.deleteCharAt(sb.length() - 1);
            }
            StringTable.strings[i] = sb.toString();
        }
    }
    
    public static String getString(int stringCode) {
        if (stringCode >= StringTable.strings.length || stringCode < 0) {
            return null;
        }
        else {
            return StringTable.strings[stringCode];
        }
    }
}

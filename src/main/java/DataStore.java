import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The one reader of resources. A resource id is group << 16 | entry, and group g is the plain
 * text file /g.txt on the classpath. A line that starts with a number opens entry of that number,
 * and the rest of the line is its text; a line that starts with a space or tab goes on with the
 * entry above it. Blank lines and lines whose first mark is '#' are skipped.
 */
public final class DataStore {
    /**
     * Group number to a table of entry number to text, read on first use and kept.
     */
    private final Hashtable groups = new Hashtable();

    /**
     * Returns the text of the entry, or null when the group or entry does not exist.
     */
    public String get(int id) {
        // The upper 16 bits are the group and the lower the entry: 6 << 16 | 3 is entry 3 of
        // /6.txt.
        Integer group = new Integer(id >>> 16);
        Hashtable entries = (Hashtable) groups.get(group);
        if (entries == null) {
            // A missing or unreadable file is kept as an empty table, so it is read only once.
            entries = read("/" + group + ".txt");
            groups.put(group, entries);
        }
        return (String) entries.get(new Integer(id & 0xffff));
    }

    /**
     * Returns the entry split at white space into numbers.
     */
    public int[] getNumbers(int id) {
        String text = get(id);
        if (text == null) {
            return null;
        }
        String[] words = split(text);
        int[] numbers = new int[words.length];
        for (int i = 0; i < words.length; i++) {
            // A word that is not a number throws NumberFormatException.
            numbers[i] = Integer.parseInt(words[i]);
        }
        return numbers;
    }

    static String[] split(String text) {
        int count = 0;
        int length = text.length();
        for (int i = 0; i < length; i++) {
            // A word starts at a char above space that follows the start or a space; every control
            // char counts as space.
            if (text.charAt(i) > ' ' && (i == 0 || text.charAt(i - 1) <= ' ')) {
                count++;
            }
        }
        String[] words = new String[count];
        int word = 0;
        int start = -1;
        // Runs to length inclusive, so a word at the end is closed.
        for (int i = 0; i <= length; i++) {
            boolean space = i == length || text.charAt(i) <= ' ';
            if (space && start >= 0) {
                words[word++] = text.substring(start, i);
                start = -1;
            } else if (!space && start < 0) {
                start = i;
            }
        }
        return words;
    }

    private static Hashtable read(String name) {
        Hashtable entries = new Hashtable();
        InputStream in = DataStore.class.getResourceAsStream(name);
        if (in == null) {
            return entries;
        }
        String file;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            file = new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            // A read failure gives an empty group, like a missing file.
            return entries;
        }
        Integer key = null;
        StringBuffer text = null;
        int start = 0;
        int length = file.length();
        while (start < length) {
            int end = start;
            while (end < length && file.charAt(end) != '\n') {
                end++;
            }
            String line = file.substring(start, end);
            // Files with CRLF line ends keep a \r after the split at \n.
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            // The last line needs no newline after it.
            start = end + 1;
            // Blank and comment lines do not end an entry, so continuation lines may follow them.
            if (line.trim().length() == 0 || line.trim().charAt(0) == '#') {
                continue;
            }
            char first = line.charAt(0);
            if (first == ' ' || first == '\t') {
                if (text != null) {
                    // Kept with its leading white space and joined with \n.
                    text.append('\n').append(line);
                }
                continue;
            }
            // A repeated entry number replaces the earlier text.
            if (key != null) {
                entries.put(key, text.toString());
            }
            int space = 0;
            while (space < line.length() && line.charAt(space) > ' ') {
                space++;
            }
            // A first word that is not a number throws NumberFormatException, which get does not
            // catch.
            key = new Integer(Integer.parseInt(line.substring(0, space)));
            // Only one separator after the number is dropped: "3  x" keeps " x".
            text = new StringBuffer(space < line.length() ? line.substring(space + 1) : "");
        }
        if (key != null) {
            entries.put(key, text.toString());
        }
        return entries;
    }
}

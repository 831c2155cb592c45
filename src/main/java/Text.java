import javax.microedition.lcdui.Font;

/**
 * Strings by resource id from the string table, the screen size, and the commands on the soft
 * keys.
 */
public final class Text {
    private static final DataStore store = new DataStore();
    // The command on each soft key slot, -1 for none. The Engine turns a press of slot 0 into
    // GameCanvas.lastKey.
    static final int[] softKeys = {-1, -1};

    private Text() {
    }

    public static String get(int id) {
        return store.get(id);
    }

    /**
     * Puts args[n] in place of each "{n}" in the template.
     */
    public static String format(String template, String[] args) {
        StringBuffer text = new StringBuffer();
        int start = 0;
        int open;
        // Each '{' needs a later '}' with a number between them, and that number must index args.
        // For example, "{1} of {0}" with {"3", "5"} gives "5 of 3".
        while ((open = template.indexOf('{', start)) >= 0) {
            int close = template.indexOf('}', open);
            text.append(template.substring(start, open));
            text.append(args[Integer.parseInt(template.substring(open + 1, close))]);
            start = close + 1;
        }
        return text.append(template.substring(start)).toString();
    }

    public static int getScreenWidth() {
        return Engine.instance.getWidth();
    }

    public static int getScreenHeight() {
        return Engine.instance.getHeight();
    }

    /**
     * The height of the bar at the foot of the screen that names the soft key's command.
     */
    public static int getBarHeight() {
        // Two pixels beyond one line of the default font.
        return Font.getDefaultFont().getHeight() + 2;
    }

    public static void clearSoftKeys() {
        softKeys[0] = -1;
        softKeys[1] = -1;
    }

    public static void setSoftKey(int command, int slot) {
        // The slot is 0 or 1.
        softKeys[slot] = command;
    }
}

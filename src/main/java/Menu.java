import java.util.Vector;

/**
 * A grid of items, each of which may open a page of its own (another Menu). The arrow keys move
 * the selection among the enabled items, fire opens the selected item's page and closes it
 * again, and the soft key answers the menu's command. Nothing in the game draws a menu, so it
 * keeps only what its own work reads.
 */
public final class Menu {
    // The command to leave, which the menu and the end screens put on the soft key
    static final int LEAVE = 1;
    // Per item; -1 marks a disabled item, which the selection skips
    public int[] itemStates;
    // Per item, the kind of page it opens, -1 for none
    public int[] pageTypes;
    public Menu[] subMenus;
    int columns;
    int selected;
    // The page on show, null while the grid shows
    Menu page;
    String title;
    private Sprite icon;

    public Menu() {
    }

    /**
     * Every item starts enabled (state 0) and opens no page. The columns value is the step that up
     * and down move the selection.
     */
    public void setGrid(int columns, int count, int rows) {
        this.columns = columns;
        itemStates = new int[count];
        pageTypes = new int[count];
        subMenus = new Menu[count];
        for (int i = 0; i < count; i++) {
            pageTypes[i] = -1;
        }
    }

    /**
     * Breaks text at its spaces into lines no wider than width in the font. A word wider than
     * width stands on a line of its own.
     */
    public static String[] wrapText(String text, KeyHandler font, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int length = text.length();
        int start = 0;
        while (start < length) {
            // A run of spaces yields empty words, which the end > start check skips.
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = length;
            }
            if (end > start) {
                String word = text.substring(start, end);
                if (line.length() > 0) {
                    // A word joins the current line only if the joined text, space included, is no
                    // wider than width. Otherwise the line is closed and the word starts the next
                    // one.
                    if (font.stringWidth(line.toString() + ' ' + word) > width) {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else {
                        line.append(' ');
                    }
                }
                line.append(word);
            }
            // This skips the space. After the last word it reaches length + 1, which ends the
            // loop.
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void disableItem(int index) {
        itemStates[index] = -1;
    }

    // Style, fonts, item labels and bounds serve only drawing, which no code does.
    public void setStyle(int style) {
    }

    public void setFonts(KeyHandler a, KeyHandler b, KeyHandler c, KeyHandler d) {
    }

    public void setTitle(String title, Sprite icon, int c) {
        this.title = title;
        this.icon = icon;
    }

    public void setItem(int index, int a, String label, Sprite icon, int b) {
    }

    public void select(int index) {
        selected = index;
    }

    public void setBounds(int x, int y, int width, int height) {
    }

    /**
     * Handles this frame's keys. Answers {0, command} when the soft key gives the menu's
     * command, else null.
     */
    public int[] update(int ms) {
        Engine engine = Engine.instance;
        // This is checked before the keys are taken, so a leave press leaves menuKeys untouched
        // for the next call.
        if (engine.game.lastKey == LEAVE) {
            return new int[] {0, LEAVE};
        }
        int keys = engine.menuKeys;
        // Taken, so that a press acts once even if update runs again before the next frame.
        engine.menuKeys = 0;
        // Bit 0x10 is fire. It closes an open page first; otherwise it opens the selected item's
        // page, but only if that item has a page type.
        if ((keys & 0x10) != 0) {
            if (page != null) {
                page = null;
            } else if (pageTypes[selected] != -1) {
                page = subMenus[selected];
            }
        } else if (page == null) {
            if ((keys & 1) != 0) {
                move(-1);
            } else if ((keys & 2) != 0) {
                move(1);
            } else if ((keys & 4) != 0) {
                move(-columns);
            } else if ((keys & 8) != 0) {
                move(columns);
            }
        }
        return null;
    }

    /**
     * Moves the selection by step, as many times as it takes to reach an enabled item; it stays
     * where it is when there is none that way.
     */
    private void move(int step) {
        // The walk stops at either end of the item array and does not wrap, so a row step past the
        // first or last row leaves the selection as it was.
        for (int i = selected + step; i >= 0 && i < itemStates.length; i += step) {
            if (itemStates[i] != -1) {
                selected = i;
                return;
            }
        }
    }

    public void refreshSoftKeys() {
        Text.setSoftKey(LEAVE, 0);
    }

    /**
     * This releases every sub menu as well, and drops the open page, which is always one of them.
     */
    public void release() {
        if (icon != null) {
            icon.release();
            icon = null;
        }
        if (subMenus != null) {
            for (int i = 0; i < subMenus.length; i++) {
                if (subMenus[i] != null) {
                    subMenus[i].release();
                    subMenus[i] = null;
                }
            }
        }
        page = null;
    }
}

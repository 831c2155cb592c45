/**
 * STUB - being written.
 */
public final class Menu {
    public int[] itemStates;
    public int[] pageTypes;
    public Menu[] subMenus;

    public Menu() {
    }

    public void setGrid(int columns, int count, int rows) {
        itemStates = new int[count];
        pageTypes = new int[count];
        subMenus = new Menu[count];
        for (int i = 0; i < count; i++) {
            pageTypes[i] = -1;
        }
    }

    public static String[] wrapText(String text, KeyHandler font, int width) {
        return new String[] {text};
    }

    public void disableItem(int index) {
    }

    public void setStyle(int style) {
    }

    public void setFonts(KeyHandler a, KeyHandler b, KeyHandler c, KeyHandler d) {
    }

    public void setTitle(String title, Sprite icon, int c) {
    }

    public void setItem(int index, int a, String label, Sprite icon, int b) {
    }

    public void select(int index) {
    }

    public void setBounds(int x, int y, int width, int height) {
    }

    public int[] update(int ms) {
        return null;
    }

    public void refreshSoftKeys() {
    }

    public void release() {
    }
}

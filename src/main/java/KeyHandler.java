import javax.microedition.lcdui.Font;

/**
 * A font that Menu measures and wraps text with.
 */
public final class KeyHandler {
    private final Font font;

    public KeyHandler(Font font) {
        this.font = font;
    }

    /**
     * The width in px of the text in this font.
     */
    int stringWidth(String text) {
        return font.stringWidth(text);
    }
}

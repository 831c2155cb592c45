import java.util.Hashtable;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

/**
 * Shows each hint once, in an Alert over the Engine. The hint texts are the entries of group 6
 * of the string table. While the Alert is up the game holds through GameCanvas.paused, which the
 * Engine clears when it is shown again.
 */
public final class Input {
    private final Display display;
    private final Hashtable shown = new Hashtable();
    private Alert alert;

    public Input(Display display) {
        this.display = display;
    }

    public boolean showHint(int hint) {
        Integer key = new Integer(hint);
        // Each hint number shows at most once for the life of this Input.
        if (shown.containsKey(key)) {
            return false;
        }
        // Marked before showing, so a hint joined to an open Alert counts as shown too.
        shown.put(key, key);
        Engine engine = Engine.instance;
        String text = Text.get(6 << 16 | hint);
        // Hints asked for while one is up join it, so that each is read.
        if (engine.game.paused && alert != null) {
            alert.setString(alert.getString() + "\n" + text);
            return true;
        }
        engine.game.paused = true;
        alert = new Alert(null, text, null, AlertType.INFO);
        // When the Alert closes the Engine shows again, and showNotify clears paused.
        display.setCurrent(alert, engine);
        return true;
    }
}

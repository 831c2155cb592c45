import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The start. It reads what to play from the application properties: Game-Mode (3 plays the enemy
 * formation, 4 and 7 are timed), Game-Level (the level number, or the enemy count in mode 3),
 * Game-Collectible (the collectible the level awards) and Game-Challenge (true for challenge
 * play). Then it makes the game and shows the Engine, which runs it.
 */
public final class Game extends MIDlet {
    private Engine engine;

    protected void startApp() {
        // The game already runs, so a later startApp makes nothing again.
        if (engine != null) {
            return;
        }
        Profile profile = new Profile(number("Game-Mode"), number("Game-Level"), number("Game-Collectible"),
                "true".equals(getAppProperty("Game-Challenge")));
        Display display = Display.getDisplay(this);
        KeyHandler plain = new KeyHandler(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        KeyHandler bold = new KeyHandler(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        GameCanvas game = new GameCanvas(profile, new Input(display), plain, bold);
        engine = new Engine(this, game);
        display.setCurrent(engine);
        // The frame loop gets its own thread so that startApp returns.
        new Thread(engine).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    private int number(String name) {
        String value = getAppProperty(name);
        // A missing property reads as 0; a value that is not a number throws
        // NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}

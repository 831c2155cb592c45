import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Runs MicroEmulator in this JVM, headless, with an empty MIDlet, so that tests can make images,
 * fonts and canvases, and builds a game the way Game does, with its Engine.
 */
public final class Host extends MIDlet {
    static Host midlet;

    protected void startApp() {
        midlet = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static synchronized void start() {
        if (midlet == null) {
            org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--logCallLocation", "false",
                    "Host"});
        }
    }

    /**
     * A game built as Game builds it, with its Engine made but not started.
     */
    static GameCanvas game(Profile profile) {
        start();
        Display display = Display.getDisplay(midlet);
        KeyHandler font = new KeyHandler(javax.microedition.lcdui.Font.getDefaultFont());
        GameCanvas game = new GameCanvas(profile, new Input(display), font, font);
        new Engine(midlet, game);
        return game;
    }
}

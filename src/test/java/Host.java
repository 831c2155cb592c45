import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Runs MicroEmulator in this JVM, headless, with an empty MIDlet, so that tests can make images,
 * fonts and canvases, and builds a game the way Game does, with its Engine.
 */
public final class Host extends MIDlet {
    static Host midlet;

    protected void startApp() {
        // Set when the emulator starts this MIDlet; game reads it right after start returns.
        midlet = this;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static synchronized void start() {
        // Synchronized, with a null check, so the emulator starts only once per JVM.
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
        // One KeyHandler over the default font serves as both fonts.
        KeyHandler font = new KeyHandler(Font.getDefaultFont());
        GameCanvas game = new GameCanvas(profile, new Input(display), font, font);
        new Engine(midlet, game);
        return game;
    }

    /**
     * A game loaded and started as the Engine does it, with 20 ms frames.
     */
    static GameCanvas play(Profile profile) {
        GameCanvas game = game(profile);
        for (int step = 0; step < game.getLoadStepCount(); step++) {
            game.loadStep(step);
        }
        // A profile whose first setting is 3 starts at level 1, any other at level 0.
        game.startLevel(profile.getSettings()[0] == 3 ? 1 : 0);
        Engine.instance.frameTime = 20;
        return game;
    }

    /**
     * Ticks the game for ms of 20 ms frames and answers the last result.
     */
    static int run(GameCanvas game, int ms) {
        int result = 0;
        // Stops at the first nonzero result. The time rounds up to whole frames, so 30 ms runs two
        // ticks.
        for (int time = 0; time < ms && result == 0; time += 20) {
            result = game.tick(0);
            // Cleared after each tick so a pause from that tick does not stop the next one.
            game.paused = false;
        }
        return result;
    }
}

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The screen and the frame loop. Its thread runs every load step, starts the level, then ticks
 * the game each frame until tick answers non-zero, when the resources are unloaded and the MIDlet
 * ends. Keys are gathered as they come and handed to the game at the start of a frame.
 */
public final class Engine extends Canvas implements Runnable {
    public static Engine instance;
    final GameCanvas game;
    private final MIDlet midlet;
    int frameTime;
    private long lastFrame;
    // The keys pressed in this frame, for Menu: 1 left, 2 right, 4 up, 8 down, 0x10 fire
    int menuKeys;
    private final Object keyLock = new Object();
    private int keysDown;
    private int keysUp;
    private int softKey = -1;

    public Engine(MIDlet midlet, GameCanvas game) {
        // Input reaches the game through this static.
        instance = this;
        this.midlet = midlet;
        this.game = game;
        setFullScreenMode(true);
    }

    /**
     * The ms between the last two frames.
     */
    public int getFrameTime() {
        return frameTime;
    }

    /**
     * Starts the frame measure again, so the time spent loading does not count as a frame.
     */
    public void resetClock() {
        lastFrame = System.currentTimeMillis();
        frameTime = 0;
    }

    public void run() {
        // Loading holds the lock that paint takes, so no paint sees an array made but not filled.
        synchronized (this) {
            int count = game.getLoadStepCount();
            for (int step = 0; step < count; step++) {
                game.loadStep(step);
            }
            // Setting 3 starts mode 1, the formation; any other value starts mode 0, the board.
            game.startLevel(game.profile.getSettings()[0] == 3 ? 1 : 0);
            // Puts the play command, 9, on the soft key.
            game.updateSoftKeys();
        }
        int frame = 0;
        int result = 0;
        while (result == 0) {
            long now = System.currentTimeMillis();
            frameTime = (int) (now - lastFrame);
            lastFrame = now;
            synchronized (this) {
                // Keys are taken under the lock, so a tick never sees half of a key change.
                takeKeys();
                result = game.tick(frame++);
            }
            // Outside the lock, since paint takes the same lock.
            repaint();
            // A frame lasts at least 17 ms, so that every tick plays a whole frame and takes the
            // keys handed to it.
            long wait = now + 17 - System.currentTimeMillis();
            try {
                // At least 1 ms, so a late frame still lets the key and paint threads run.
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                // Interruption ends the loop, and the game is still unloaded and the MIDlet ended.
                break;
            }
        }
        synchronized (this) {
            game.unloadResources();
        }
        midlet.notifyDestroyed();
    }

    /**
     * Hands the keys pressed and released since the last frame to the game.
     */
    void takeKeys() {
        synchronized (keyLock) {
            // Only left, right and fire (0x13) are held. A press and release in the same frame
            // leave the bit clear.
            game.keyFlags = (game.keyFlags | keysDown & 0x13) & ~keysUp;
            // Fire is also latched, so a tap inside one frame still counts.
            game.pressFlags |= keysDown & 0x10;
            if (softKey != -1) {
                game.lastKey = softKey;
            }
            menuKeys = keysDown;
            keysDown = 0;
            keysUp = 0;
            softKey = -1;
        }
    }

    private int keyBit(int keyCode) {
        switch (getGameAction(keyCode)) {
            case LEFT:
                return 1;
            case RIGHT:
                return 2;
            case UP:
                return 4;
            case DOWN:
                return 8;
            case FIRE:
                return 0x10;
            default:
                return 0;
        }
    }

    protected void keyPressed(int keyCode) {
        synchronized (keyLock) {
            // The left soft key gives the command that Text.setSoftKey put on slot 0.
            if (keyCode == -6) {
                softKey = Text.softKeys[0];
                return;
            }
            int bit = keyBit(keyCode);
            keysDown |= bit;
            // A press after a release in the same frame cancels the release.
            keysUp &= ~bit;
        }
    }

    protected void keyReleased(int keyCode) {
        // The soft key records no release; its press is taken as a command.
        if (keyCode != -6) {
            synchronized (keyLock) {
                keysUp |= keyBit(keyCode);
            }
        }
    }

    protected void showNotify() {
        // Closing a hint Alert shows the Engine again, which ends the pause.
        game.paused = false;
    }

    /**
     * Clears the screen and shows the score.
     */
    protected synchronized void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (game.scoreSprites != null) {
            // At half the screen width, 2 px from the top.
            game.drawNumber(graphics, game.scoreSprites[1], game.score, getWidth() >> 1, 2, 0);
        }
    }
}

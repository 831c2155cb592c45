/*
 * Runs the whole program in MicroEmulator and sends key events as a player would. Because the
 * game's frames advance apart from the test, each step polls shared state until it changes.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Canvas;
import org.junit.Test;

/**
 * The program as a player starts it: MicroEmulator runs Game, whose Engine loads level 0 and plays
 * it frame by frame until the soft key ends it.
 */
public class StartTest {
    /**
     * Polls every 50 ms, up to 200 times (10 s), and fails with the given message if the flag is
     * never set.
     */
    private static void waitFor(String what, boolean[] done, Runnable check) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            Thread.sleep(50);
            check.run();
        }
        assertTrue(what, done[0]);
    }

    @Test
    public void gameStartsPlaysAndEndsOnTheSoftKey() throws InterruptedException {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--logCallLocation", "false", "Game"});
        final boolean[] done = {false};
        waitFor("level loaded", done, new Runnable() {
            public void run() {
                done[0] = Engine.instance != null && Engine.instance.game.levelLoaded;
            }
        });
        final Engine engine = Engine.instance;
        final GameCanvas game = engine.game;
        assertEquals(28, game.board.blockCount);
        final int start = game.paddle.position.x;
        engine.keyPressed(engine.getKeyCode(Canvas.RIGHT));
        done[0] = false;
        waitFor("paddle moved", done, new Runnable() {
            public void run() {
                // Holding right must move the paddle more than 10 px from where it started.
                done[0] = game.paddle.position.x > start + (10 << 12);
            }
        });
        engine.keyReleased(engine.getKeyCode(Canvas.RIGHT));
        engine.keyPressed(engine.getKeyCode(Canvas.FIRE));
        done[0] = false;
        waitFor("ball launched", done, new Runnable() {
            public void run() {
                done[0] = game.playerBody.velocity.y < 0;
            }
        });
        // After key -6 the test waits until the score sprites are released to null.
        engine.keyPressed(-6);
        done[0] = false;
        waitFor("game ended", done, new Runnable() {
            public void run() {
                done[0] = game.scoreSprites == null;
            }
        });
    }
}

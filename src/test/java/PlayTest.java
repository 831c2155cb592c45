/*
 * Plays whole runs through Host.play and GameCanvas.tick, checking lives, the end screens and
 * their results, the counts kept in the Profile, and the hints shown through Input.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/**
 * The rules of a run that the Profile and Input keep: lives, the end screen and the hints.
 */
public class PlayTest {
    @Test
    public void losingTheLastLifeEndsAfterTheEndScreen() {
        GameCanvas game = Host.play(new Profile(0, 1, 0, false));
        // Power-up 8 raises 3 lives to 4. Each pass launches the ball and drops it out at the
        // bottom, until no lives remain.
        game.applyPowerup(8);
        assertEquals(4, game.profile.getLives());
        for (int life = 4; life > 0; life--) {
            game.pressFlags = 0x10;
            Host.run(game, 20);
            game.playerBody.position.set(20 << 12, game.worldHeight - (2 << 12));
            game.playerBody.velocity.set(0, 139 << 12);
            assertEquals(0, Host.run(game, 1000));
        }
        assertEquals(0, game.profile.getLives());
        assertTrue(game.gameEnded);
        assertEquals(5, game.endReason);
        // With end reason 5, the end screen runs for up to 9 s before tick answers 2, and one loss
        // is recorded.
        assertEquals(2, Host.run(game, 9000));
        assertEquals(1, game.profile.losses);
    }

    @Test
    public void theLastChallengeClearedEndsWithTheFinalEndScreen() {
        GameCanvas game = Host.play(new Profile(0, 1, 0, true));
        assertEquals("Challenge 2", game.message);
        BallManager manager = game.ballManager;
        for (int layer = 0; layer < game.board.layerCount; layer++) {
            for (int cell = 0; cell < manager.blockBodies[layer].length; cell++) {
                // Every block of every layer is hit once with a freshly aimed ball, which leaves
                // none counted.
                manager.hitBlocks(BallManagerTest.aim(new PhysicsBody(), manager.blockBodies[layer][cell]), 0);
            }
        }
        assertEquals(0, manager.blocksLeft);
        Host.run(game, 1100);
        assertTrue(game.menuPhase);
        for (int press = 0; press < 2; press++) {
            game.pressFlags = 0x10;
            Host.run(game, 20);
        }
        assertTrue(game.gameEnded);
        assertEquals(3, game.endReason);
        assertEquals(0, Host.run(game, 1000));
        game.lastKey = 1;
        // After the final end screen (reason 3), ticks answer 0 until lastKey is set; then the run
        // ends with 2 and one finished level.
        assertEquals(2, Host.run(game, 20));
        assertEquals(1, game.profile.levelsFinished);
    }

    @Test
    public void eachHintShowsOnceAndHoldsTheGame() {
        GameCanvas game = Host.play(new Profile(0, 0, 0, false));
        int ticks = 0;
        // Ticks until a hint pauses the game, for at most 100 frames. While paused, frameTick does
        // not advance.
        while (!game.paused && ticks++ < 100) {
            game.tick(0);
        }
        assertTrue(game.paused);
        int frameTick = game.frameTick;
        game.tick(0);
        assertEquals(frameTick, game.frameTick);
        Input input = new Input(javax.microedition.lcdui.Display.getDisplay(Host.midlet));
        assertTrue(input.showHint(4));
        // Input shows hint 4 only on the first call.
        assertFalse(input.showHint(4));
    }
}

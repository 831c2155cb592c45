import static org.junit.Assert.*;
import org.junit.Test;

/**
 * The three slips mended in GameCanvas.
 */
public class SlipsTest {
    @Test
    public void theTenthExtraBallBreaksBlocksAndAnyBallsHitCounts() throws Exception {
        GameCanvas game = Host.play(new Profile(0, 1, 0, false));
        for (int i = 0; i < 10; i++) {
            game.ballActive[i] = true;
            game.ballBodies[i].radius = 3 << 12;
            game.ballBodies[i].position.set(8 << 12, 200 << 12);
            game.ballBodies[i].velocity.set(0, 0);
        }
        // Level 1's normal layer has a one-hit block at column 3, row 3.
        int[] states = game.board.states[1];
        game.ballBodies[9].position.set((3 * 16 + 8) << 12, (3 * 8 + 4) << 12);
        Host.run(game, 40);
        assertEquals(-1, states[0]);
        // Under homing, a block hit by any ball asks for a new target, though later balls miss.
        game.applyPowerup(6);
        Host.run(game, 20);
        java.lang.reflect.Field needTarget = GameCanvas.class.getDeclaredField("needTarget");
        needTarget.setAccessible(true);
        assertFalse(needTarget.getBoolean(game));
        game.ballBodies[9].position.set(8 << 12, 200 << 12);
        game.ballBodies[0].position.set((4 * 16 + 8) << 12, (3 * 8 + 4) << 12);
        Host.run(game, 20);
        assertEquals(-1, states[1]);
        assertTrue(needTarget.getBoolean(game));
    }

    @Test
    public void modeFourCountsOnlyEnabledLayers() {
        Profile profile = new Profile(4, 0, 0, false);
        // Level 0 without its overlay, layer 3
        profile.layerSelection = new int[] {0, 1, 2, 4};
        GameCanvas game = Host.play(profile);
        assertEquals(3, game.board.layerCount);
        assertEquals(22, game.board.blockCount);
    }

    @Test
    public void aRevivedStrongEnemyShowsItsAnimation() {
        GameCanvas game = Host.play(new Profile(3, 8, 0, false));
        Arena arena = game.arena;
        int strong = 1;
        while (arena.enemies[strong][0] != 2) {
            strong++;
        }
        arena.enemies[strong][3] = -1;
        arena.lastDestroyed = strong;
        game.applyPowerup(20);
        assertEquals(4, arena.enemies[strong][3]);
        assertEquals(11, arena.enemySprites[strong].getAnimation());
    }
}

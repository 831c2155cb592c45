/*
 * These tests play game mode 3 with a Profile whose level number is the enemy count, and read the
 * arena's enemies rows directly. In those rows [0] is the kind, [1] the column, [2] the row and
 * [3] the health, with -1 once the enemy is removed. Some tests only inspect the formation; others
 * call collide and hitEnemy directly, or tick the game until it returns a result.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ArenaTest {
    /**
     * Runs every load step in order and starts level 1, then fixes the engine frame at 20 ms for
     * the ticks that follow.
     */
    static GameCanvas play(int enemyCount) {
        GameCanvas game = Host.game(new Profile(3, enemyCount, 0, false));
        for (int s = 0; s < game.getLoadStepCount(); s++) {
            game.loadStep(s);
        }
        game.startLevel(1);
        Engine.instance.frameTime = 20;
        return game;
    }

    static int tick(GameCanvas game) {
        // Clears paused before every tick; ballClearsFormation keeps ticking until the result is
        // nonzero.
        game.paused = false;
        return game.tick(0);
    }

    // The ball, aimed at the core from below, breaks it; the level clears, the result menu
    // counts up the score, and fire leaves with 2.
    @Test
    public void ballClearsFormation() {
        GameCanvas game = play(5);
        Arena arena = game.arena;
        PhysicsBody core = arena.bodies[0];
        game.pressFlags = 0x10;
        tick(game);
        int result = 0;
        // The 1000-tick bound makes a game that never ends fail at the assertion instead of
        // hanging.
        for (int i = 0; i < 1000 && result == 0; i++) {
            // While the formation stands and the ball is not rising, it is put 20 px below the
            // core's bottom centre, moving up at 139 px/s with its own radius.
            if (!arena.cleared && game.playerBody.velocity.y >= 0) {
                game.playerBody.launch(core.position.x + (core.size.x >> 1), core.position.y + core.size.y
                        + (20 << 12), 0, -139 << 12, game.playerBody.radius);
            }
            if (game.menuPhase && game.menuTimer == 0) {
                assertTrue(game.score > 0);
                game.pressFlags = 0x10;
            }
            result = tick(game);
        }
        assertEquals(2, result);
        for (int i = 0; i < 5; i++) {
            assertEquals(-1, arena.enemies[i][3]);
        }
    }

    // Kinds, counts, cells and the mirror about column 0, for an odd and an even count of others.
    @Test
    public void formationMirrorsAndKeepsLimits() {
        // Counts of 8 and 5 leave 7 and 4 other enemies: one odd, one even.
        int[] counts = {8, 5};
        for (int c = 0; c < 2; c++) {
            Arena arena = play(counts[c]).arena;
            int[][] enemies = arena.enemies;
            int others = counts[c] - 1;
            int half = others / 2;
            int[] ratio = Data.enemyRatios[0];
            // Integer division rounds the strong share of one half down.
            int strongLimit = half * ratio[0] / (ratio[0] + ratio[1]);
            assertEquals(0, enemies[0][0]);
            assertEquals(2, enemies[0][3]);
            int first = 1;
            // With an odd count, enemy 1 is a kind 2 enemy at column 0, row 1, which mirrors onto
            // itself, so the pair checks start at 2.
            if (others % 2 != 0) {
                assertEquals(2, enemies[1][0]);
                assertEquals(0, enemies[1][1]);
                assertEquals(1, enemies[1][2]);
                first = 2;
            }
            int strong = 0;
            for (int i = first; i < counts[c]; i++) {
                assertTrue(enemies[i][1] != 0);
                assertEquals(4, enemies[i][3]);
                if (enemies[i][0] == 2) {
                    strong++;
                }
                int mirrors = 0;
                for (int j = 0; j < counts[c]; j++) {
                    if (j != i) {
                        assertTrue(enemies[j][1] != enemies[i][1] || enemies[j][2] != enemies[i][2]);
                        if (enemies[j][1] == -enemies[i][1] && enemies[j][2] == enemies[i][2]
                                && enemies[j][0] == enemies[i][0]) {
                            mirrors++;
                        }
                    }
                }
                assertEquals(1, mirrors);
            }
            // Each strong enemy in one half has a mirror partner, so the total is twice the limit.
            assertEquals(2 * strongLimit, strong);
            assertEquals(-arena.minColumn, arena.maxColumn);
        }
    }

    // A moving ball overlapping an enemy from below takes one health, is pushed out and sent
    // down, and does not hit again; a blast with no speed hits every enemy it covers.
    @Test
    public void collideBouncesBallAndBlastOnlyHits() {
        Arena arena = play(5).arena;
        // Takes the enemy among 1 to 4 with the greatest row.
        int low = 1;
        for (int i = 2; i < 5; i++) {
            if (arena.enemies[i][2] > arena.enemies[low][2]) {
                low = i;
            }
        }
        PhysicsBody box = arena.bodies[low];
        PhysicsBody ball = new PhysicsBody();
        int bottom = box.position.y + box.size.y;
        // The ball is centred 1 px below the box with a 3 px radius, so it overlaps by 2 px while
        // moving up at 100 px/s.
        ball.launch(box.position.x + (box.size.x >> 1), bottom + (1 << 12), 5 << 12, -100 << 12, 3 << 12);
        arena.collide(ball);
        assertEquals(3, arena.enemies[low][3]);
        // These values match bounceOutOf's rule. One 13 ms step earlier the ball was about 1.3 px
        // lower and still overlapping on both axes, so the 2 px overlap in y beats the one in x.
        // The ball is therefore sent down from the bottom face.
        assertEquals(100 << 12, ball.velocity.y);
        assertEquals(5 << 12, ball.velocity.x);
        assertEquals(bottom + (3 << 12), ball.position.y);
        // The ball now lies exactly against the box, which PhysicsBody.touches does not count as
        // overlap.
        arena.collide(ball);
        assertEquals(3, arena.enemies[low][3]);
        PhysicsBody blast = new PhysicsBody();
        // The radius of 1000 px covers every enemy, so enemy 0 drops from 2 to 1, enemy low from 3
        // to 2, and the rest from 4 to 3.
        blast.launch(arena.width >> 1, arena.height >> 1, 0, 0, 1000 << 12);
        arena.collide(blast);
        assertEquals(1, arena.enemies[0][3]);
        for (int i = 1; i < 5; i++) {
            assertEquals(i == low ? 2 : 3, arena.enemies[i][3]);
        }
        assertEquals(0, blast.velocity.x | blast.velocity.y);
        assertEquals(arena.width >> 1, blast.position.x);
    }

    // Each hit shows the animation of the health left; at 0 the tick removes the enemy, which
    // drops a reward, and revive brings it back.
    @Test
    public void hitEnemyCountsDownAndRewards() {
        GameCanvas game = play(8);
        Arena arena = game.arena;
        // These are the animations expected after health drops to 3, 2, 1 and 0; the last two are
        // the same.
        int[] expected = {10, 9, 8, 8};
        for (int i = 0; i < 4; i++) {
            arena.hitEnemy(1, null);
            assertEquals(3 - i, arena.enemies[1][3]);
            assertEquals(expected[i], arena.enemySprites[1].getAnimation());
        }
        tick(game);
        assertEquals(-1, arena.enemies[1][3]);
        assertEquals(1, arena.lastDestroyed);
        assertTrue(game.slotActive[0]);
        // Powerup 20 brings back the last destroyed enemy at health 4 and clears lastDestroyed.
        game.applyPowerup(20);
        assertEquals(4, arena.enemies[1][3]);
        assertEquals(-1, arena.lastDestroyed);
    }

    @Test
    public void aRevivedStrongEnemyShowsItsAnimation() {
        GameCanvas game = Host.play(new Profile(3, 8, 0, false));
        Arena arena = game.arena;
        int strong = 1;
        while (arena.enemies[strong][0] != 2) {
            strong++;
        }
        // The destruction is set up by hand rather than by hits.
        arena.enemies[strong][3] = -1;
        arena.lastDestroyed = strong;
        game.applyPowerup(20);
        assertEquals(4, arena.enemies[strong][3]);
        assertEquals(11, arena.enemySprites[strong].getAnimation());
    }
}

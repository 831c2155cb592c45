/*
 * Checks BallManager's block collisions inside real games built by Host.play. Each test loads a
 * level, launches the ball by setting press flag 0x10 and ticking one 20 ms frame, and then does
 * one of two things: it places a ball with aim and calls hitBlocks directly, or it lets
 * GameCanvas.tick carry the ball. Positions, sizes and speeds are fixed point with 12 fraction
 * bits, so n << 12 is n pixels or n px/s. The tests read and write the manager's and board's
 * arrays directly, and they rely on level 0's layout in the class comment.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/**
 * The block board as GameCanvas plays it through BallManager. Level 0 loads its layers as 0 large
 * (row 0: states 0 4 . 4 0), 1 tall (row 1: 1 . 2 . 5 . 5 . 2 . 1), 2 overlay (row 4: six 3s,
 * hidden behind the gate) and 3 normal (row 6: 0 0 1 1 2 . 2 1 1 0 0, row 7: . 3 3 . 6 6 6 . 3 3 .).
 */
public class BallManagerTest {
    /**
     * Starts the level in mode 0 with no collectible and presses flag 0x10 for one frame. The
     * level-one test below shows the ball flying up after this, so every caller begins with the
     * ball in play.
     */
    private static GameCanvas launched(int level) {
        GameCanvas game = Host.play(new Profile(0, level, 0, false));
        game.pressFlags = 0x10;
        Host.run(game, 20);
        return game;
    }

    /** A ball of radius 3 centred 2 px below the block's bottom middle, flying up at 139 px/s. */
    static PhysicsBody aim(PhysicsBody ball, PhysicsBody block) {
        // The ball's x is the block's left edge plus half its width. Its y is the block's bottom
        // plus 2 px, so with radius 3 the ball's top edge sits 1 px inside the block. For the 16 x
        // 8 key block at (64, 56) the centre is (72, 66).
        ball.launch(block.position.x + (block.size.x >> 1), block.position.y + block.size.y + (2 << 12), 0,
                -139 << 12, 3 << 12);
        return ball;
    }

    @Test
    public void levelOneIsPlayedToItsClearAndTheKeyWaitsForTheTarget() {
        GameCanvas game = launched(1);
        BallManager manager = game.ballManager;
        // Level 1 loads two layers, so row holds the bodies of its last layer, and states is the
        // matching board row.
        PhysicsBody[] row = manager.blockBodies[1];
        int[] states = game.board.states[1];
        // Of level 1's 10 blocks, 7 are counted as targets.
        assertEquals(10, manager.blocksLeft);
        assertEquals(7, manager.targetBlocks);
        // Cell 2 is hit first and again last. After the first hit its state reads 6; every other
        // hit, including the second on cell 2, leaves -1.
        int[] order = {2, 0, 1, 3, 2};
        for (int i = 0; i < order.length; i++) {
            // The ball is moved 30 px below the aimed spot, so the frame loop itself carries it up
            // into the block.
            aim(game.playerBody, row[order[i]]).position.y += 30 << 12;
            // At 139 px/s, 400 ms covers about 55 px. That is enough to close the 30 px gap and
            // rebound.
            Host.run(game, 400);
            assertTrue(game.playerBody.velocity.y > 0);
            assertEquals(i == 0 ? 6 : -1, states[order[i]]);
        }
        // These five hits use up the keys, and the level is then finished.
        assertEquals(0, manager.keysLeft);
        assertEquals(3, manager.itemAnimIndex);
        assertTrue(game.finished);
        int result = 0;
        // Keeps pressing for up to 5 s of frames until tick answers nonzero. A cleared level
        // answers 2.
        for (int time = 0; time < 5000 && result == 0; time += 20) {
            game.pressFlags = 0x10;
            result = Host.run(game, 20);
        }
        assertEquals(2, result);
    }

    @Test
    public void aHitStepsOneStateAndOnlyFreezeLetsAWallBreak() {
        GameCanvas game = launched(0);
        BallManager manager = game.ballManager;
        PhysicsBody ball = new PhysicsBody();
        // Cell 0 of the normal layer is row 6, column 0, which starts at state 0.
        int[] states = game.board.states[3];
        int score = game.score;
        int left = manager.blocksLeft;
        // A state-0 block steps 0, 1, 2, 3 and breaks on the fourth hit. Each pass re-aims the
        // ball because the bounce has turned its velocity downward.
        for (int hits = 1; hits <= 4; hits++) {
            assertTrue(manager.hitBlocks(aim(ball, manager.blockBodies[3][0]), 0));
            assertTrue(ball.velocity.y > 0);
            assertEquals(hits == 4 ? -1 : hits, states[0]);
        }
        // The four hits together add 400 points, but only the break lowers blocksLeft.
        assertEquals(score + 400, game.score);
        assertEquals(left - 1, manager.blocksLeft);
        assertTrue(manager.blockTimers[3][0] > 0);
        // Cleared so that the next assertion sees only the wall hit.
        manager.hitDeadly = false;
        // Under the gap in the tall row below it
        aim(ball, manager.blockBodies[0][1]).position.x = 56 << 12;
        // A state-4 wall is not damaged. hitBlocks answers false and the state stays 4, but the
        // ball still bounces and hitDeadly is set.
        assertFalse(manager.hitBlocks(ball, 0));
        assertEquals(4, game.board.states[0][1]);
        assertTrue(manager.hitDeadly);
        assertTrue(ball.velocity.y > 0);
        // A ball that passes through damages a block once, as it enters.
        aim(ball, manager.blockBodies[3][1]);
        // With 2 as the second argument the ball is not bounced. Six 13 ms steps move it about 11
        // px up into the block. hitBlocks sees it on every step, yet the state rises only from 0
        // to 1.
        for (int step = 0; step < 6; step++) {
            manager.hitBlocks(ball, 2);
            ball.update(13);
        }
        assertEquals(1, states[1]);
        assertEquals(-139 << 12, ball.velocity.y);
        // Freeze turns the wall into a 3, which breaks without counting: walls were never counted.
        game.applyPowerup(7);
        left = manager.blocksLeft;
        aim(ball, manager.blockBodies[0][1]).position.x = 56 << 12;
        // Once frozen, the same wall breaks: hitBlocks answers true and the state becomes -1.
        assertTrue(manager.hitBlocks(ball, 0));
        assertEquals(-1, game.board.states[0][1]);
        assertEquals(left, manager.blocksLeft);
    }

    @Test
    public void anExplodingBlockDamagesItsNeighboursAndGhostLosesTheBallOnAWall() {
        GameCanvas game = launched(0);
        BallManager manager = game.ballManager;
        // As if the gate had opened the overlay
        manager.layerVisible[2] = true;
        int score = game.score;
        // Cell 2 of the tall layer is its first 5. Breaking it steps cell 1 from 2 to 3, leaves
        // the other 5 in cell 3 unchanged, and breaks the first three 3s of the overlay.
        manager.hitBlocks(aim(new PhysicsBody(), manager.blockBodies[1][2]), 0);
        assertEquals(-1, game.board.states[1][2]);
        assertEquals(3, game.board.states[1][1]);
        assertEquals(5, game.board.states[1][3]);
        for (int cell = 0; cell < 6; cell++) {
            assertEquals(cell < 3 ? -1 : 3, game.board.states[2][cell]);
        }
        // One hit adds 420 points. blocksLeft drops by 4: the 5 itself plus three overlay blocks,
        // since cell 1 only stepped.
        assertEquals(score + 400 + 20, game.score);
        assertEquals(28 - 4, manager.blocksLeft);
        // Power-up 12 is then applied. x = 120 lies within the wall at column 3 (96 to 128), and
        // the game is ending within two frames.
        game.applyPowerup(12);
        aim(game.playerBody, manager.blockBodies[0][2]).position.x = 120 << 12;
        Host.run(game, 40);
        assertTrue(game.ending);
    }

    @Test
    public void aMoverBendsTheBallAndATurretSpeedsItUp() {
        GameCanvas game = launched(0);
        PhysicsBody ball = game.playerBody;
        // 20 px right of the mover at (32, 64), falling
        ball.position.set(52 << 12, 60 << 12);
        ball.velocity.set(0, 139 << 12);
        Host.run(game, 100);
        assertTrue(ball.velocity.x < -(10 << 12));
        assertEquals(139 << 12, ball.velocity.length(), 139 << 4);
        // Below the turret at (128, 112), rising toward it
        ball.position.set(128 << 12, 150 << 12);
        ball.velocity.set(0, -139 << 12);
        Host.run(game, 100);
        // After passing the turret the ball is faster than 150 px/s.
        assertTrue(ball.velocity.length() > 150 << 12);
    }

    @Test
    public void aPickupHoldsTheBallUntilFireThrowsItOut() {
        GameCanvas game = launched(0);
        BallManager manager = game.ballManager;
        PhysicsBody ball = game.playerBody;
        ball.position.set(16 << 12, 90 << 12);
        ball.velocity.set(0, 139 << 12);
        // After 600 ms the ball is held still at y = 93 with the pickup active. Fire then releases
        // it at launch speed, and within 200 ms it is above y = 80.
        Host.run(game, 600);
        assertTrue(manager.pickupActive[0]);
        assertEquals(0, ball.velocity.length());
        assertEquals(93 << 12, ball.position.y);
        game.pressFlags = 0x10;
        Host.run(game, 200);
        assertFalse(manager.pickupActive[0]);
        assertEquals(139 << 12, ball.velocity.length(), 139 << 4);
        assertTrue(ball.position.y < 80 << 12);
    }

    @Test
    public void aGateHitByTheBallShowsItsHiddenLayerWithAFade() {
        GameCanvas game = launched(0);
        BallManager manager = game.ballManager;
        // While the gate is closed its layer is hidden, and hitBlocks ignores its blocks.
        assertFalse(manager.hitBlocks(aim(new PhysicsBody(), manager.blockBodies[2][0]), 0));
        aim(game.playerBody, manager.gateBodies[0]);
        // Hitting the gate shows layer 2, clears the gate's flag and body, starts a fade on that
        // layer and bounces the ball. After 500 ms more the fade is over, and the layer's blocks
        // can be hit.
        Host.run(game, 100);
        assertTrue(manager.layerVisible[2]);
        assertFalse(game.board.gateActive[0]);
        assertNull(manager.gateBodies[0]);
        assertEquals(2, manager.fadeLayer);
        assertTrue(manager.fadeTime > 0);
        assertTrue(game.playerBody.velocity.y > 0);
        Host.run(game, 500);
        assertEquals(-1, manager.fadeLayer);
        assertTrue(manager.hitBlocks(aim(new PhysicsBody(), manager.blockBodies[2][0]), 0));
    }

    @Test
    public void aBrokenBlockDropsTheCapsuleThatTheLevelSettingsMakeCertain() {
        GameCanvas game = launched(0);
        int[] settings = game.board.levelSettings;
        for (int kind = 0; kind < settings.length; kind++) {
            // Every kind gets weight 0 except kind 7, which gets 100, so the capsule that drops
            // can only be kind 7.
            settings[kind] = kind == 7 ? 100 : 0;
        }
        // The one-hit block at column 1, row 7 of the normal layer; the paddle waits below it.
        PhysicsBody block = game.ballManager.blockBodies[3][10];
        // The paddle is centred under the block, so the capsule falls straight onto it at the same
        // x.
        game.paddle.position.x = block.position.x + (block.size.x >> 1);
        aim(game.playerBody, block);
        Host.run(game, 100);
        assertEquals(-1, game.board.states[3][10]);
        int slot = 0;
        while (!game.slotActive[slot]) {
            slot++;
        }
        assertEquals(7, game.slotKind[slot]);
        assertEquals(game.paddle.position.x, game.slotPos[slot].x);
        // Once the capsule is caught, freezeSaveTimer runs and the state-4 wall at layer 0, cell 1
        // becomes 3, as the freeze power-up did earlier.
        Host.run(game, 4000);
        assertFalse(game.slotActive[slot]);
        assertTrue(game.freezeSaveTimer > 0);
        assertEquals(3, game.board.states[0][1]);
    }

    @Test
    public void theIdleLaserFallsToThePaddleInLiteModeToo() {
        Profile profile = new Profile(0, 1, 0, false);
        // Lite mode loads no power-up labels.
        profile.liteMode = true;
        GameCanvas game = Host.play(profile);
        game.pressFlags = 0x10;
        Host.run(game, 20);
        // An idle time above 10000 makes the next frame drop a kind-1 capsule into slot 0. After
        // 2.5 s it has reached the paddle and set effect flag 1.
        game.ballManager.idleTime = 10001;
        Host.run(game, 20);
        assertEquals(1, game.slotKind[0]);
        Host.run(game, 2500);
        assertTrue(game.effectFlags[1]);
    }

    @Test
    public void theTenthExtraBallBreaksBlocksAndAnyBallsHitCounts() throws Exception {
        GameCanvas game = Host.play(new Profile(0, 1, 0, false));
        // Fills all 10 ball slots and parks the balls, still, at (8, 200), away from the blocks.
        for (int i = 0; i < 10; i++) {
            game.ballActive[i] = true;
            game.ballBodies[i].radius = 3 << 12;
            game.ballBodies[i].position.set(8 << 12, 200 << 12);
            game.ballBodies[i].velocity.set(0, 0);
        }
        // Level 1's normal layer has a one-hit block at column 3, row 3.
        int[] states = game.board.states[1];
        // (56, 28) is the centre of the 16 x 8 cell at column 3, row 3, so ball 9 overlaps that
        // block without moving.
        game.ballBodies[9].position.set((3 * 16 + 8) << 12, (3 * 8 + 4) << 12);
        Host.run(game, 40);
        assertEquals(-1, states[0]);
        // Under homing, a block hit by any ball asks for a new target, though later balls miss.
        game.applyPowerup(6);
        Host.run(game, 20);
        // needTarget is read by reflection. One frame after homing it is false again; after ball 0
        // breaks cell 1 it is true.
        java.lang.reflect.Field needTarget = GameCanvas.class.getDeclaredField("needTarget");
        needTarget.setAccessible(true);
        assertFalse(needTarget.getBoolean(game));
        game.ballBodies[9].position.set(8 << 12, 200 << 12);
        game.ballBodies[0].position.set((4 * 16 + 8) << 12, (3 * 8 + 4) << 12);
        Host.run(game, 20);
        assertEquals(-1, states[1]);
        assertTrue(needTarget.getBoolean(game));
    }
}

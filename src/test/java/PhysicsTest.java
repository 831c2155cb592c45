/*
 * Checks the ball's flight through games launched on level 1, where the frame loop moves and
 * bounces the ball. It also checks PhysicsBody.checkBounds and the FixedMath and Vec helpers
 * directly. Values use 12 fraction bits, and speed checks allow an error of 139 << 4, which is
 * 1/256 of the launch speed.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/**
 * The ball's flight, bounces and steering, played through GameCanvas.tick where a job rests on it.
 */
public class PhysicsTest {
    private static GameCanvas launched(int gameMode) {
        GameCanvas game = Host.play(new Profile(gameMode, 1, 0, false));
        // Flag 0x10 held for one 20 ms frame launches the ball.
        game.pressFlags = 0x10;
        Host.run(game, 20);
        return game;
    }

    @Test
    public void aLaunchedBallFliesUpAt139() {
        PhysicsBody ball = launched(0).playerBody;
        assertEquals(139 << 12, ball.velocity.length(), 139 << 4);
        assertTrue(ball.velocity.y < 0);
    }

    @Test
    public void theBallBouncesOffTheWalls() {
        GameCanvas game = launched(0);
        PhysicsBody ball = game.playerBody;
        // The ball is 4 px from the left wall and moving left, and within 60 ms it moves right.
        // Near the top, the upward ball turns down.
        ball.position.set(4 << 12, 150 << 12);
        ball.velocity.set(-100 << 12, -60 << 12);
        Host.run(game, 60);
        assertTrue(ball.velocity.x > 0);
        ball.position.set(120 << 12, 4 << 12);
        ball.velocity.set(20 << 12, -130 << 12);
        Host.run(game, 60);
        assertTrue(ball.velocity.y > 0);
    }

    @Test
    public void thePaddleBendsTheBounceByWhereTheBallLands() {
        GameCanvas game = launched(0);
        PhysicsBody paddle = game.paddle;
        // The paddle's position is its centre, so its top is the centre less half its height.
        int top = paddle.position.y - (paddle.size.y >> 1);
        int[] offsets = {0, 16, -16};
        int[] directions = new int[3];
        for (int i = 0; i < 3; i++) {
            PhysicsBody ball = game.playerBody;
            ball.position.set(paddle.position.x + (offsets[i] << 12), top - (4 << 12));
            ball.velocity.set(0, 139 << 12);
            Host.run(game, 40);
            assertTrue(ball.velocity.y < 0);
            assertEquals(139 << 12, ball.velocity.length(), 139 << 4);
            directions[i] = ball.velocity.x;
        }
        // 139 << 10 is a quarter of the speed. Landing 16 px right or left sends the ball that way
        // faster than a quarter of its speed; landing at the centre keeps the sideways speed under
        // an eighth.
        assertTrue(directions[1] > 139 << 10);
        assertTrue(directions[2] < -(139 << 10));
        assertTrue(Math.abs(directions[0]) < 139 << 9);
    }

    @Test
    public void aBallPastTheBottomCostsALifeButComesBackInModeSeven() {
        GameCanvas game = launched(0);
        game.playerBody.position.set(20 << 12, game.worldHeight - (2 << 12));
        game.playerBody.velocity.set(0, 139 << 12);
        // In mode 0 the ball falling out at the bottom leaves 2 lives. In mode 7 it bounces back
        // up, and 3 lives remain.
        Host.run(game, 2000);
        assertEquals(2, game.profile.getLives());
        game = launched(7);
        game.playerBody.position.set(20 << 12, game.worldHeight - (2 << 12));
        game.playerBody.velocity.set(0, 139 << 12);
        Host.run(game, 40);
        assertTrue(game.playerBody.velocity.y < 0);
        assertEquals(3, game.profile.getLives());
    }

    @Test
    public void checkBoundsReportsTheEdgeItReflects() {
        // The 4 x 4 box is 2 px past the left edge and moving left. checkBounds answers 1, clamps
        // x to 0 and sends it right; a second call finds nothing and answers 0.
        PhysicsBody box = new PhysicsBody(new Vec(-2 << 12, 5 << 12), new Vec(-1 << 12, 0), new Vec(4 << 12, 4 << 12));
        assertEquals(1, box.checkBounds(0, 100 << 12, 100 << 12));
        assertEquals(0, box.position.x);
        assertTrue(box.velocity.x > 0);
        assertEquals(0, box.checkBounds(0, 100 << 12, 100 << 12));
        PhysicsBody ball = new PhysicsBody();
        ball.launch(50 << 12, 99 << 12, 0, 10 << 12, 3 << 12);
        // With radius 3, touching the bottom answers 4, the right answers 2 and the top answers 3,
        // each turning the ball back.
        assertEquals(4, ball.checkBounds(0, 100 << 12, 100 << 12));
        assertTrue(ball.velocity.y < 0);
        ball.launch(99 << 12, 50 << 12, 10 << 12, 0, 3 << 12);
        assertEquals(2, ball.checkBounds(0, 100 << 12, 100 << 12));
        ball.launch(50 << 12, 1 << 12, 0, -(10 << 12), 3 << 12);
        assertEquals(3, ball.checkBounds(0, 100 << 12, 100 << 12));
    }

    @Test
    public void gravityBendsTowardThePaddleAndHomingTowardTheNearestBlock() {
        GameCanvas game = launched(0);
        // Power-up 5: a ball 30 px left of and 40 px above the paddle, moving up, gains rightward
        // speed toward the paddle at the same 139 px/s.
        game.applyPowerup(5);
        PhysicsBody ball = game.playerBody;
        PhysicsBody paddle = game.paddle;
        ball.position.set(paddle.position.x - (30 << 12), paddle.position.y - (40 << 12));
        ball.velocity.set(0, -(139 << 12));
        Host.run(game, 40);
        assertTrue(ball.velocity.x > 0);
        assertEquals(139 << 12, ball.velocity.length(), 139 << 4);
        game = launched(0);
        // Power-up 6: a ball moving right at (30, 60) turns upward within 100 ms.
        game.applyPowerup(6);
        ball = game.playerBody;
        // Level 1's nearest breakable blocks lie above the ball.
        ball.position.set(30 << 12, 60 << 12);
        ball.velocity.set(139 << 12, 0);
        Host.run(game, 100);
        assertTrue(ball.velocity.y < 0);
    }

    @Test
    public void fixedPointKeepsLargeValuesAndTheZeroVector() {
        // 275000 << 12 fits in an int, but shifting it left 12 more bits would not, so div must
        // keep the dividend's range. mul's 240 by 20 likewise has a raw product beyond 32 bits.
        assertEquals(27500 << 12, FixedMath.div(1100 * 250 << 12, 10 << 12));
        assertEquals(240 * 20 << 12, FixedMath.mul(240 << 12, 20 << 12));
        // 3 / 2 is 1.5, which is 6144 at 4096 per unit.
        assertEquals(6144, FixedMath.fraction(3, 2));
        Vec zero = new Vec();
        // Normalizing the zero vector leaves it zero. A 220 px/s vector has an exact length and
        // normalizes to 4096.
        zero.normalize();
        assertEquals(0, zero.x | zero.y);
        Vec fast = new Vec(220 << 12, 0);
        assertEquals(220 << 12, fast.length());
        fast.normalize();
        assertEquals(4096, fast.x);
    }
}

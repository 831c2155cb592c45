/**
 * The enemy formation of mode 1. GameCanvas builds the formation, drifts it, drops power-ups and
 * handles destroyed enemies itself; this class holds that state and lets balls and blasts hit the
 * enemies. Enemy i is enemies[i] = {kind, column, row, health, drop timer} with its box in
 * bodies[i] (top-left and size). Kind 0 is the core, 1 weak, 2 strong. Health 0 means destroyed
 * this frame, -1 gone.
 */
public final class Arena {
    public int[][] enemies;
    public Profile profile;
    public int enemyCount;
    public Sprite[] enemySprites;
    public int cellWidth;
    public int cellHeight;
    public boolean cleared;
    public int lastDestroyed;
    public int minColumn;
    public int maxColumn;
    public int minRow;
    public int maxRow;
    public int width;
    public int height;
    public PhysicsBody[] bodies;
    public GameCanvas game;
    public int[] dropChances;
    public Vec dropVelocity;
    public int[] rewardChances;

    public Arena(Profile profile, GameCanvas game) {
        this.profile = profile;
        this.game = game;
        // Sized to match the weight tables, one chance for each listed power-up.
        dropChances = new int[Data.dropWeights.length];
        rewardChances = new int[Data.rewardWeights.length];
        // Drops fall straight down at 60 px/s.
        dropVelocity = new Vec(0, 60 << 12);
    }

    /**
     * Hits every living enemy whose box the circle overlaps. A moving ball also bounces off it and
     * is pushed out, so it cannot hit the same enemy again next frame. A blast has no speed and
     * only hits.
     */
    public void collide(PhysicsBody body) {
        // Only a moving body bounces, so a blast's zero velocity is what marks it as a blast.
        boolean moving = body.velocity.x != 0 || body.velocity.y != 0;
        for (int i = 0; i < enemyCount; i++) {
            // Health 0 and -1 are skipped, so an enemy destroyed this frame takes no further hits.
            if (enemies[i][3] > 0 && body.touches(bodies[i])) {
                hitEnemy(i, body);
                if (moving) {
                    // The loop goes on after the push, so one ball can hit two overlapping enemies
                    // in a frame.
                    body.bounceOutOf(bodies[i]);
                }
            }
        }
    }

    /**
     * Takes one health from enemy index and shows the animation for the health left, four per
     * kind. Each hit scores 100, as a block struck in the board does. At 0 GameCanvas.tick takes
     * over. The body is the ball or blast that hit, or null for the timed strike.
     */
    public void hitEnemy(int index, PhysicsBody body) {
        int[] enemy = enemies[index];
        enemy[3]--;
        game.addScore(100);
        if (enemy[3] > 0) {
            // The animation is kind * 4 + health - 1: a strong enemy (2) with 2 health left plays
            // 9.
            enemySprites[index].setAnimation((enemy[0] << 2) + enemy[3] - 1, -2, true);
        }
    }
}

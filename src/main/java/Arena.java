/**
 * STUB - being written.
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
        dropChances = new int[Data.dropWeights.length];
        rewardChances = new int[Data.rewardWeights.length];
        dropVelocity = new Vec(0, 60 << 12);
    }

    public void collide(PhysicsBody body) {
    }

    public void hitEnemy(int index, PhysicsBody body) {
    }
}

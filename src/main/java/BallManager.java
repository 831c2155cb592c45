/**
 * STUB - being written.
 */
public final class BallManager {
    public Sprite[][] blockSprites;
    public Sprite[] itemSprites;
    public Profile profile;
    public Sprite[][] effectSprites;
    public Board board;
    public PhysicsBody[][] blockBodies;
    public int[][] blockTimers;
    public int blocksLeft;
    public int keysLeft;
    public int targetBlocks;
    public Trajectory[] trajectories;
    public PhysicsBody[] gateBodies;
    public boolean[] layerVisible;
    public int itemAnimIndex;
    public int fadeLayer;
    public Vec[] pickupPositions;
    public boolean[] pickupActive;
    public int[] pickupTimers;
    public int[] pickupStates;
    public int idleTime;
    public boolean hasTarget;
    public int targetLayer;
    public int targetCell;
    public GameCanvas game;
    public PhysicsBody blastBody;
    public boolean hitDeadly;
    public int fadeTime;

    public BallManager(Profile profile, Board board, GameCanvas game) {
        this.profile = profile;
        this.board = board;
        this.game = game;
        blastBody = new PhysicsBody();
    }

    public void moveBody(PhysicsBody body, int ms) {
    }

    public void collideGates(PhysicsBody body) {
    }

    public int findCatcher(PhysicsBody body) {
        return -1;
    }

    public void releaseBody(PhysicsBody body, int catcher) {
    }

    public boolean hitBlocks(PhysicsBody body, int mode) {
        return false;
    }

    public void spawnDebris(Vec position) {
    }

    public void openExit() {
    }
}

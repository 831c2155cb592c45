/**
 * Plays the block board (mode 0) for GameCanvas: balls against blocks, gates, catchers
 * (pickups), turrets and movers. GameCanvas builds most arrays itself in its load steps and
 * startLevel, and reads the counts, timers and flags kept here.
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
    // The ball each pickup last caught, or null, so that moveBody knows the balls to keep
    private PhysicsBody[] heldBodies;

    public BallManager(Profile profile, Board board, GameCanvas game) {
        this.profile = profile;
        this.board = board;
        this.game = game;
        blastBody = new PhysicsBody();
    }

    /**
     * Keeps a held ball resting on its pickup, and bends a moving ball with every turret and
     * mover in range. A turret speeds the ball up, to at most 220 px/s.
     */
    public void moveBody(PhysicsBody body, int ms) {
        // heldBodies stays null until findCatcher first runs.
        if (heldBodies != null) {
            for (int i = 0; i < heldBodies.length; i++) {
                if (heldBodies[i] == body) {
                    // Anything that moved the ball away (a new round, another ball taking over)
                    // ended the hold.
                    if (touchesPickup(body, i)) {
                        rest(body, i);
                        return;
                    }
                    heldBodies[i] = null;
                    pickupActive[i] = false;
                }
            }
        }
        // A held or stopped ball is not steered.
        if (body.velocity.x == 0 && body.velocity.y == 0) {
            return;
        }
        // The first board.turrets.length trajectories are the turrets', and only they are capped.
        int turrets = board.turrets.length;
        for (int i = 0; i < trajectories.length; i++) {
            Vec steered = trajectories[i].steer(body.position, body.velocity, body.velocity.length(), ms);
            // Each trajectory acts on the velocity the one before it left, so their order matters.
            body.velocity.set(steered.x, steered.y);
            // 220 << 12 is 220 px/s in fixed point, 901120.
            if (i < turrets && body.velocity.length() > 220 << 12) {
                body.velocity.normalize();
                body.velocity.scale(220 << 12);
            }
        }
    }

    /**
     * Opens every active gate the ball touches: the gate's layer shows or hides with a fade, the
     * gate is spent, and the ball bounces off it.
     */
    public void collideGates(PhysicsBody body) {
        for (int i = 0; i < gateBodies.length; i++) {
            PhysicsBody gate = gateBodies[i];
            // A spent gate's body is null, so each gate toggles its layer only once.
            if (gate != null && body.touches(gate)) {
                body.bounceOutOf(gate);
                int layer = board.gates[i].layer;
                layerVisible[layer] = !layerVisible[layer];
                fadeLayer = layer;
                // The fade runs up to the fade sprite's duration when a layer shows and down to
                // 0 when it hides.
                fadeTime = layerVisible[layer] ? 0 : effectSprites[0][0].getDuration();
                board.gateActive[i] = false;
                gateBodies[i] = null;
            }
        }
    }

    /**
     * Answers the pickup that now holds the ball, or -1. A pickup catches a ball that touches its
     * box of one large tile and rests it on its top. Touching includes resting there, so a ball
     * that takes over the place of a held one is caught as well.
     */
    public int findCatcher(PhysicsBody body) {
        if (heldBodies == null) {
            // Sized to pickupPositions, which must be set before the first catch.
            heldBodies = new PhysicsBody[pickupPositions.length];
        }
        for (int i = 0; i < heldBodies.length; i++) {
            if (heldBodies[i] == body) {
                // GameCanvas no longer counts this ball as held.
                heldBodies[i] = null;
                pickupActive[i] = false;
            }
        }
        // The first pickup touched wins, so a ball touching two is held by the lower index.
        for (int i = 0; i < heldBodies.length; i++) {
            if (touchesPickup(body, i)) {
                heldBodies[i] = body;
                pickupActive[i] = true;
                rest(body, i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Throws a held ball up out of its pickup, leaning toward the middle of the board. It is
     * lifted clear of the catch first, since a frame may pass before it moves.
     */
    public void releaseBody(PhysicsBody body, int catcher) {
        // Another ball may have taken this pickup since, and its hold is kept.
        if (heldBodies[catcher] == body) {
            heldBodies[catcher] = null;
        }
        pickupActive[catcher] = false;
        // 2 << 12 is 2 px up.
        body.position.y -= 2 << 12;
        // << 11 is half a tile in fixed point: the 32 px large tile puts the middle 16 px right of
        // the pickup's x.
        int middle = pickupPositions[catcher].x + (board.getTileWidth(0) << 11);
        // The sideways speed, 1024, is a quarter of the upward 4096, and points toward the board's
        // middle.
        body.velocity.set(middle < board.width << 11 ? 1024 : -1024, -4096);
    }

    /**
     * Tests a body against the blocks of every visible layer and damages what it hits. Mode 0 is
     * a ball that bounces off the blocks it hits; mode 2 a ball that passes through, damaging a
     * block only as it enters it; mode 1 a blast that damages every block its circle covers.
     * Answers whether a block was damaged: unbreakable and locked blocks do not count, so a ball
     * that only meets those still lets the idle laser come.
     */
    public boolean hitBlocks(PhysicsBody body, int mode) {
        // A blast may set off another state 5 block, which launches blastBody again, so the
        // circle is read once here.
        int x = body.position.x;
        int y = body.position.y;
        int radius = body.radius;
        // The position about 13 ms before, speed times 13 / 1000, in 64 bits against overflow. At
        // 220 px/s that is about 2.9 px back.
        int previousX = x - (int) ((long) body.velocity.x * 13 / 1000);
        int previousY = y - (int) ((long) body.velocity.y * 13 / 1000);
        boolean hit = false;
        for (int layer = 0; layer < board.layerCount; layer++) {
            if (!layerVisible[layer]) {
                continue;
            }
            int[] states = board.states[layer];
            for (int cell = 0; cell < states.length; cell++) {
                PhysicsBody block = blockBodies[layer][cell];
                // State -1 is an empty or broken cell.
                if (states[cell] == -1 || !PhysicsBody.touches(x, y, radius, block.position.x, block.position.y,
                        block.size.x, block.size.y)) {
                    continue;
                }
                // A blast never sets hitDeadly; a ball touching state 4 does, whether it bounces
                // or passes through.
                if (mode != 1 && states[cell] == 4) {
                    hitDeadly = true;
                }
                if (mode == 0) {
                    body.bounceOutOf(block);
                    // Read again after the bounce, so the blocks after it are tested at the
                    // pushed-out place.
                    x = body.position.x;
                    y = body.position.y;
                    // |= still calls damageBlock once hit is already true.
                    hit |= damageBlock(layer, cell);
                } else if (mode == 1 || !PhysicsBody.touches(previousX, previousY, radius, block.position.x,
                        block.position.y, block.size.x, block.size.y)) {
                    hit |= damageBlock(layer, cell);
                }
            }
        }
        if (hit) {
            // Only real damage resets the idle time.
            idleTime = 0;
        }
        return hit;
    }

    /**
     * Shows block debris falling from a block's top-left corner.
     */
    public void spawnDebris(Vec position) {
        // Debris falls at 40 px/s.
        game.spawnEffect(2, position.x, position.y, 0, 40 << 12);
    }

    /**
     * Plays the exit animation when the last key block breaks.
     */
    public void openExit() {
        // Nothing is played when the item sprites were not loaded.
        if (itemSprites != null) {
            itemAnimIndex = 3;
            itemSprites[3].setTime(0);
        }
    }

    /**
     * Damages one block by the rules of the timed strike in GameCanvas.tick: one state a hit,
     * 100 points a step; a key block breaks only once blocksLeft has reached the target; a
     * state 5 block blasts its neighbours. A breakable block that breaks may drop a capsule.
     * Answers whether the block changed.
     */
    private boolean damageBlock(int layer, int cell) {
        int[] states = board.states[layer];
        int state = states[cell];
        Vec position = blockBodies[layer][cell].position;
        // States 4 and 5 get no hit effect: 5 gets the blast effect below, and 4 takes no damage.
        if (state != 4 && state != 5) {
            game.spawnEffect(0, position.x, position.y, 0, 0);
        }
        if (state >= 0 && state <= 3) {
            // States 0 to 3 go up one per hit and 3 breaks to -1, so a state 0 block takes four
            // hits.
            states[cell] = state == 3 ? -1 : state + 1;
            game.addScore(100);
            spawnDebris(position);
            if (state == 3) {
                // A block that freeze turned from 4 into 3 was never counted.
                if (game.freezeSaveTimer != 0 && game.savedStates[layer][cell] == 4) {
                    blocksLeft++;
                }
                blocksLeft--;
                // The length of the break effect, from the row of the layer's grid type.
                blockTimers[layer][cell] = effectSprites[board.getLayerType(layer)][3].getDuration();
                dropPowerup(blockBodies[layer][cell]);
            }
            return true;
        }
        // A locked key block answers false, so it neither scores nor resets the idle time.
        if (state == 6 && blocksLeft <= targetBlocks) {
            game.addScore(100);
            states[cell] = -1;
            keysLeft--;
            // This reaches 0 only once, on the last key.
            if (keysLeft == 0) {
                openExit();
            }
            return true;
        }
        if (state == 5) {
            game.spawnEffect(1, position.x, position.y, 0, 0);
            // Cleared before the blast, so the nested hitBlocks skips this block and every chain
            // ends.
            states[cell] = -1;
            blocksLeft--;
            // The blast has 1.5 times the block's width as its radius.
            blastBody.launch(position.x, position.y, 0, 0,
                    FixedMath.mul(blockBodies[layer][cell].size.x, FixedMath.fraction(3, 2)));
            hitBlocks(blastBody, 1);
            // 20 for the blast block itself, on top of 100 for each block the blast damages.
            game.addScore(20);
            dropPowerup(blockBodies[layer][cell]);
            return true;
        }
        return false;
    }

    /**
     * A broken block may drop a capsule, falling straight down at 60 px/s from its middle:
     * board.levelSettings[kind] is the chance in percent that it drops that kind. Kinds already
     * in play are skipped, and the revive (20) acts on the formation alone.
     */
    private void dropPowerup(PhysicsBody block) {
        // Chances add up in kind order: with 10 for kind 0 and 5 for kind 1, a roll under 10 drops
        // kind 0 and 10 to 14 drops kind 1. A kind in play adds nothing, and a roll past the total
        // drops nothing.
        int roll = Profile.random(100);
        int sum = 0;
        // Kind 20, the revive, is never dropped here, though levelSettings has 21 slots.
        for (int kind = 0; kind < 20; kind++) {
            if (!game.hasPowerup(kind) && (sum += board.levelSettings[kind]) > roll) {
                // >> 1 halves the size, giving the block's middle.
                game.spawnPowerup(kind, block.position.x + (block.size.x >> 1), block.position.y + (block.size.y >> 1),
                        0, 60 << 12);
                return;
            }
        }
    }

    /**
     * Whether the ball touches the pickup's box, or rests on it: 1 px more than its radius.
     */
    private boolean touchesPickup(PhysicsBody body, int pickup) {
        Vec position = pickupPositions[pickup];
        // 1 << 12 is 1 px in fixed point, so a ball resting exactly on the top still touches.
        return PhysicsBody.touches(body.position.x, body.position.y, body.radius + (1 << 12), position.x, position.y,
                board.getTileWidth(0) << 12, board.getTileHeight(0) << 12);
    }

    /**
     * Puts a held ball at rest on the middle of its pickup's top.
     */
    private void rest(PhysicsBody body, int pickup) {
        Vec position = pickupPositions[pickup];
        // Half the 32 px tile width is 16 px; the ball's bottom sits on the pickup's top.
        body.position.set(position.x + (board.getTileWidth(0) << 11), position.y - body.radius);
        body.velocity.set(0, 0);
    }
}

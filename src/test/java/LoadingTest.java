/*
 * Checks the data that GameCanvas's load steps and startLevel produce, through games built by
 * Host.play. It verifies that resource arrays are filled, that levels give the expected layer,
 * block and object counts, that bodies sit on the board's grid, and that layer selections and
 * timed modes change what loads. It also checks, on their own, Sprite timing and copies, shared
 * image loading, drawNumber's digit order, Text formatting and Trig's quarter turns.
 */
import static org.junit.Assert.*;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/**
 * Resources and levels, loaded through GameCanvas's own load steps.
 */
public class LoadingTest {
    /**
     * Walks nested Object arrays depth first, so a null anywhere inside fails the test. Arrays of
     * primitives are only checked for being non-null.
     */
    private static void assertNoNull(Object[] array) {
        for (int i = 0; i < array.length; i++) {
            assertNotNull(array[i]);
            if (array[i] instanceof Object[]) {
                assertNoNull((Object[]) array[i]);
            }
        }
    }

    @Test
    public void theLoadStepsLeaveNothingNullThatPlayReads() {
        GameCanvas game = Host.play(new Profile(0, 0, 0, false));
        BallManager manager = game.ballManager;
        Object[] loaded = {game.menuSprite, game.scoreSprites, game.levelSprites, game.powerupSprites,
                game.iconSprites, game.gameOverSprite, game.timeBar, game.effectSprites, game.overlay, game.cellSprites,
                game.hud, game.powerupLabels, game.hintTexts, game.scoreTemplate, game.winTemplate, game.menuSprites,
                game.endSprites, game.collectionMenu, game.helpTexts, manager.blockSprites, manager.itemSprites,
                manager.effectSprites};
        assertNoNull(loaded);
        // Index 0 is skipped, so collectibleNames[0] may be null.
        for (int i = 1; i < game.collectibleNames.length; i++) {
            assertNotNull(game.collectibleNames[i]);
        }
        // Two seconds of frames must pass with tick answering 0 each time.
        assertEquals(0, Host.run(game, 2000));
    }

    @Test
    public void levelsLoadWithTheirLayersBlocksAndObjects() {
        Board board = Host.play(new Profile(0, 0, 0, false)).board;
        assertEquals(4, board.layerCount);
        assertEquals(28, board.blockCount);
        // Level 0 has 28 blocks, 3 of them keys: the three 6s in row 7.
        assertEquals(3, board.keyBlockCount);
        // Level 0 has exactly one object of each of the five kinds.
        int[] objects = {board.pickups.length, board.turrets.length, board.movers.length, board.triggers.length,
                board.gates.length};
        assertArrayEquals(new int[] {1, 1, 1, 1, 1}, objects);
        // The gate names layer 3 of the file; among the loaded layers it is 2, past the object layer.
        assertEquals(2, board.gates[0].layer);
        assertTrue(board.gateActive[0]);
        assertEquals(2, board.levelSettings[0]);
        // 176 is 11 normal columns of 16 px, matching the 11-cell rows of the normal layer.
        assertEquals(176, board.width);
        // Level 1 loads 2 layers, 10 blocks and 1 key block, and its first level setting is 3
        // where level 0's is 2.
        GameCanvas game = Host.play(new Profile(0, 1, 0, false));
        assertEquals(2, game.board.layerCount);
        assertEquals(10, game.board.blockCount);
        assertEquals(1, game.board.keyBlockCount);
        assertEquals(3, game.board.levelSettings[0]);
    }

    @Test
    public void startLevelBuildsBodiesFromTheBoard() {
        GameCanvas game = Host.play(new Profile(0, 0, 0, false));
        BallManager manager = game.ballManager;
        // Layer 0 is large: its first block, column 0 of row 0, is 32 x 16 at the origin.
        PhysicsBody block = manager.blockBodies[0][0];
        assertEquals(32 << 12, block.size.x);
        assertEquals(0, block.position.x);
        // The last layer is normal: its block at column 4, row 7 is 16 x 8.
        PhysicsBody key = manager.blockBodies[3][12];
        assertEquals(6, game.board.states[3][12]);
        // * binds tighter than <<, so this is (4 * 16) << 12, which is 64 px. Likewise 7 * 8 gives
        // y = 56 px.
        assertEquals(4 * 16 << 12, key.position.x);
        assertEquals(7 * 8 << 12, key.position.y);
        assertEquals(2, manager.trajectories.length);
        assertNotNull(manager.gateBodies[0]);
        // The gate sits at 128 px, column 4 of the 32 px large grid.
        assertEquals(4 * 32 << 12, manager.gateBodies[0].position.x);
        // The gate starts closed, so its layer is hidden.
        assertFalse(manager.layerVisible[2]);
    }

    @Test
    public void aSelectionAndTheTimedModesChooseTheLayers() {
        Profile profile = new Profile(0, 0, 0, false);
        // Selecting only these two layers loads 2 layers and no gate.
        profile.layerSelection = new int[] {0, 4};
        Board board = Host.play(profile).board;
        assertEquals(2, board.layerCount);
        assertEquals(0, board.gates.length);
        // Adding 3 runs this loop for modes 4 and 7 only. Both load 3 layers and 22 blocks, which
        // is 28 less the overlay's six, and the gate starts inactive.
        for (int mode = 4; mode <= 7; mode += 3) {
            board = Host.play(new Profile(mode, 0, 0, false)).board;
            assertEquals(3, board.layerCount);
            assertEquals(22, board.blockCount);
            assertFalse(board.gateActive[0]);
        }
    }

    @Test
    public void spritesFollowFrameTimes() {
        // Images are made through MicroEmulator, so it must be running first.
        Host.start();
        // The game over animation plays once: 8 frames of 100 ms.
        Sprite once = new Sprite(Trig.loadImage(1376294), false);
        assertEquals(800, once.getDuration());
        // At 799 ms the 800 ms animation is not finished; 1 ms more finishes it, and setTime(0)
        // makes it unfinished again.
        once.update(799);
        assertFalse(once.isFinished());
        once.update(1);
        assertTrue(once.isFinished());
        once.setTime(0);
        assertFalse(once.isFinished());
        // The digits loop: 10 frames of 100 ms, so 1050 ms in shows frame 0 again.
        Sprite loop = new Sprite(Trig.loadImage(983062), true);
        Sprite.Frame first = loop.getFrame();
        // 1050 ms into a 1000 ms loop is 50 ms into frame 0. Another 100 ms reaches 1150, which is
        // frame 1.
        loop.update(1050);
        assertFalse(loop.isFinished());
        assertSame(first, loop.getFrame());
        loop.update(100);
        assertNotSame(first, loop.getFrame());
        // A copy keeps its own time over the same frames.
        Sprite copy = loop.copy();
        // The copy starts at the loop's 1150 ms, and 900 ms more brings it to 2050, which is frame
        // 0. The original stays on frame 1.
        copy.update(900);
        assertSame(first, copy.getFrame());
        assertNotSame(first, loop.getFrame());
        // loadSharedImage answers the same object for the same id; loadImage answers a new one
        // each time.
        assertSame(Trig.loadSharedImage(1114126, true), Trig.loadSharedImage(1114126, true));
        assertNotSame(Trig.loadImage(1114126), Trig.loadImage(1114126));
    }

    @Test
    public void drawNumberDrawsEachDigit() {
        GameCanvas game = Host.play(new Profile(0, 0, 0, false));
        Sprite digits = game.scoreSprites[1];
        final Image[] images = new Image[10];
        for (int d = 0; d < 10; d++) {
            digits.setFrame(d);
            images[d] = digits.getFrame().image;
        }
        final StringBuffer drawn = new StringBuffer();
        Graphics graphics = new Graphics() {
            public void drawImage(Image image, int x, int y, int anchor) {
                for (int d = 0; d < 10; d++) {
                    if (images[d] == image) {
                        // Each recognised digit is put in front of the text drawn so far. "305"
                        // therefore shows that drawNumber draws 5, then 0, then 3, least
                        // significant first.
                        drawn.insert(0, d);
                    }
                }
            }
        };
        game.drawNumber(graphics, digits, 305, 50, 0, 0);
        assertEquals("305", drawn.toString());
    }

    @Test
    public void textFormatsAndTrigTurns() {
        Host.start();
        assertEquals("Lives: 2", Text.format(Text.get(54), new String[] {"2"}));
        assertEquals("Challenge 3", Text.format(Text.get(55), new String[] {"3"}));
        // A full turn is 65536, so these are 0, 90, 180 and 270 degrees, with sine and cosine
        // scaled by 4096.
        int[] quarters = {0, 16384, 32768, 49152};
        int[] sines = {0, 4096, 0, -4096};
        for (int i = 0; i < 4; i++) {
            assertEquals(sines[i], Trig.sin(quarters[i]));
            assertEquals(sines[(i + 1) % 4], Trig.cos(quarters[i]));
        }
    }

    @Test
    public void modeFourCountsOnlyEnabledLayers() {
        Profile profile = new Profile(4, 0, 0, false);
        // Level 0 without its overlay, layer 3
        profile.layerSelection = new int[] {0, 1, 2, 4};
        // Mode 4 with this selection loads 3 layers and 22 blocks, leaving out the overlay's six
        // blocks.
        GameCanvas game = Host.play(profile);
        assertEquals(3, game.board.layerCount);
        assertEquals(22, game.board.blockCount);
    }
}

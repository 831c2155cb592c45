/*
 * Drives menus through the Engine's key handling. It plays a level to its collection menu, wraps
 * text with a real font, and moves the selection in a hand-built grid Menu. press queues one key
 * code through Engine.keyPressed, takes the keys and answers the result of a single tick.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import org.junit.Test;

public class MenuTest {
    private static int press(GameCanvas game, int keyCode) {
        Engine.instance.keyPressed(keyCode);
        Engine.instance.takeKeys();
        return game.tick(0);
    }

    // A cleared level that awards collectible 3 ends in the collection menu, which shows the won
    // item's page, and its soft key leaves with the collectible kept.
    @Test
    public void collectibleMenuLeavesWithTheItem() {
        Profile profile = new Profile(0, 1, 3, false);
        GameCanvas game = Host.game(profile);
        for (int s = 0; s < game.getLoadStepCount(); s++) {
            game.loadStep(s);
        }
        game.startLevel(0);
        // With no keys left, the level clears without any block being hit.
        game.ballManager.keysLeft = 0;
        Engine.instance.frameTime = 20;
        // Ticks for up to 500 frames, until soft key 0 reads 38.
        for (int i = 0; i < 500 && Text.softKeys[0] != 38; i++) {
            game.paused = false;
            assertEquals(0, game.tick(i));
        }
        // Key -6 changes soft key 0 to 1, and -5 then opens the page for collectible 3, titled
        // with its place, 1 of 9.
        assertEquals(0, press(game, -6));
        assertEquals(1, Text.softKeys[0]);
        assertEquals(0, press(game, -5));
        Menu page = game.collectionMenu.page;
        assertSame(game.collectionMenu.subMenus[3], page);
        assertTrue(page.title.endsWith(" (1/9)"));
        // The next -6 ends the run with result 2 and keeps collectible 3 in the profile.
        assertEquals(2, press(game, -6));
        assertTrue(profile.collected[3]);
    }

    @Test
    public void wrapTextKeepsLinesWithinWidth() {
        Host.start();
        KeyHandler font = new KeyHandler(Font.getDefaultFont());
        int width = font.stringWidth("aaa bb");
        // "c" cannot join "dddddddddd" within the width, so it stands alone. The long word gets a
        // line of its own rather than being split.
        assertArrayEquals(new String[] {"aaa bb", "c", "dddddddddd", "e"},
                Menu.wrapText("aaa bb c dddddddddd e", font, width));
    }

    // The arrows skip disabled items and stop at the edge; fire opens a page and closes it.
    @Test
    public void selectionSkipsDisabledItems() {
        Host.game(new Profile(0, 0, 0, false));
        Engine engine = Engine.instance;
        Menu menu = new Menu();
        menu.setGrid(3, 9, 3);
        menu.disableItem(4);
        menu.disableItem(7);
        menu.disableItem(2);
        menu.select(1);
        int[] keys = {8, 2, 1, 1, 1, 4};
        int[] expected = {1, 3, 1, 0, 0, 0};
        // Each key value is set as the menu key flags for one update. update answers null, and the
        // selection must then equal the paired expected index.
        for (int i = 0; i < keys.length; i++) {
            engine.menuKeys = keys[i];
            assertNull(menu.update(20));
            assertEquals(expected[i], menu.selected);
        }
        // Page type 7 with a sub-menu on item 0: fire opens the page, the update after it leaves
        // the page open, and a second fire closes it.
        menu.pageTypes[0] = 7;
        menu.subMenus[0] = new Menu();
        engine.menuKeys = 0x10;
        menu.update(20);
        assertSame(menu.subMenus[0], menu.page);
        menu.update(20);
        assertSame(menu.subMenus[0], menu.page);
        engine.menuKeys = 0x10;
        menu.update(20);
        assertNull(menu.page);
    }
}

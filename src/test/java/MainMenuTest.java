import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 3: seven menu items, the cursor wraps both ways, 5 or the left soft key opens the item. */
public class MainMenuTest {
    @Test
    public void cursorWrapsAndItemsOpen() throws Exception {
        Phone.start();
        Phone.toMenu();
        assertEquals(7, ((String[]) Phone.get("mainItems")).length);
        Phone.press(Phone.UP);
        assertEquals((byte) 6, Phone.get("menuCursor"));
        Phone.press(Phone.DOWN);
        assertEquals((byte) 0, Phone.get("menuCursor"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(70);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitScreen(50);
    }
}

/*
 * Opens the third menu item (screen 41) and turns the tutorial pages with the arrow keys. Sixteen
 * RIGHT presses from page 0 stop on the last page, index 15, rather than running past it. One LEFT
 * press goes back to 14, and the right soft key returns to the menu, screen 14.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 9: sixteen tutorial pages, left/right page, right soft key back to the menu. */
public class TutorialTest {
    @Test
    public void pagesThroughSixteenPages() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(41);
        for (int page = 1; page <= 16; page++) {
            Phone.press(Phone.RIGHT);
            // The 150 ms pause gives each page turn time to take effect before the next press.
            Thread.sleep(150);
        }
        assertEquals((byte) 15, Phone.get("subScreen"));
        Phone.press(Phone.LEFT);
        assertEquals((byte) 14, Phone.get("subScreen"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

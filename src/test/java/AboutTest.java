/*
 * Drives the About screen through Phone. It checks that there is at least one page and that DOWN
 * moves to page 1 and repaints the text band. It checks that the second UP leaves the index at 0,
 * then that the right soft key returns to the main menu (14).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 12: the about text pages up and down; right soft key back to the menu. */
public class AboutTest {
    @Test
    public void aboutPagesAndReturns() throws Exception {
        Phone.start();
        Phone.toAbout();
        assertTrue((Integer) Phone.get("pageCount") >= 1);
        int[] first = Phone.pixels(0, 60, 176, 100);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("pageIndex"));
        // Gives the game loop time to paint the new page into the back buffer before the band is
        // compared with the first page's pixels.
        Thread.sleep(300);
        assertFalse(Arrays.equals(first, Phone.pixels(0, 60, 176, 100)));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(0, Phone.get("pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

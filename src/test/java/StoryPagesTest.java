/*
 * Walks the story from the menu: FIRE opens screen 92 on page 0, and DOWN then FIRE picks the
 * second option, opening page 1. Each further FIRE turns one page, and the test waits up to 10000
 * ms for the scene to scroll to (page-1)*208-48, which is 160 for page 2 and 784 for page 5. A
 * final FIRE after page 5 starts endless play (mode -1) on screen 91.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: "no" on story page 0 pages through story pages 1-5 while the scene scrolls, then play. */
public class StoryPagesTest {
    @Test
    public void secondOptionPagesThroughStory() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.FIRE);
        Phone.waitScreen(92);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals((byte) 1, Phone.get("subScreen"));
        for (int page = 2; page <= 5; page++) {
            Phone.press(Phone.FIRE);
            assertEquals((byte) page, Phone.get("subScreen"));
            Phone.waitFor("scrollOffset", Integer.valueOf((page - 1) * 208 - 48), 10000);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScreen(91);
        assertEquals(-1, Phone.get("mode"));
    }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: 5 on the About screen opens the posters; 5 on a poster asks the phone to open its link. */
public class MoreGamesTest {
    @Test
    public void postersPageAndRequestLink() throws Exception {
        Phone.start();
        Phone.toAbout();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(43);
        assertEquals(0, Phone.get("pageIndex"));
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals((byte) 3, Phone.get("adIndex"));
        Phone.press(Phone.LEFT);
        assertEquals((byte) 2, Phone.get("adIndex"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.printed().contains("gameId=10543"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

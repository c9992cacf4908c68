/*
 * Starts on the language screen, moves to the entry at index 1 and confirms it. It then checks two
 * loaded texts, and that the notice (12), title (13) and main menu (14) screens follow in turn,
 * with the menu's first item in that language.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Job 2: the language screen picks Bahasa Malaysia, the notice and title screens lead to the menu. */
public class LanguageTest {
    @Test
    public void malayTextsThenNoticeTitleAndMenu() throws Exception {
        Phone.start();
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("languageIndex"));
        Phone.press(Phone.FIRE);
        Phone.waitScreen(12);
        String[] texts = (String[]) Phone.get("texts");
        assertEquals("Keluar", texts[7]);
        assertEquals("teruskan", texts[136]);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(13);
        assertNotNull(Phone.get("levelData"));
        assertNotNull(Phone.get("title"));
        // LEFT, not FIRE, is used here to leave the title screen for the menu.
        Phone.press(Phone.LEFT);
        Phone.waitScreen(14);
        assertEquals("Main Tanpa Had", ((String[]) Phone.get("mainItems"))[0]);
    }
}

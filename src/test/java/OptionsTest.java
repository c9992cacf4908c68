/*
 * Opens the options screen (70) from the fourth menu item. It checks that FIRE and RIGHT toggle
 * sound, updating the sound object and the text of item 4, and that DOWN moves to entry 1, where
 * FIRE and LEFT toggle vibration. The right soft key then returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: sound and vibration switched on the options screen. */
public class OptionsTest {
    @Test
    public void soundAndVibrationToggle() throws Exception {
        Phone.start();
        Phone.toMenu();
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScreen(70);
        Object sound = Phone.get("sound");
        // Sound starts on, so the first FIRE turns it off.
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get(sound, "enabled"));
        assertEquals("Sound Off", ((String[]) Phone.get("optionItems"))[4]);
        Phone.press(Phone.RIGHT);
        assertEquals(Boolean.TRUE, Phone.get(sound, "enabled"));
        assertEquals("Sound On", ((String[]) Phone.get("optionItems"))[4]);
        Phone.press(Phone.DOWN);
        assertEquals((byte) 1, Phone.get("modeIndex"));
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.FALSE, Phone.get("vibrateOn"));
        Phone.press(Phone.LEFT);
        assertEquals(Boolean.TRUE, Phone.get("vibrateOn"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

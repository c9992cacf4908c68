/*
 * Checks the in-game pause. The left soft key sets phase 1 and pauses the game, the menu cursor
 * passes over index 2 both ways, and FIRE on entry 0 resumes. Focus loss through hideNotify gives
 * phase 2, which FIRE does not leave but the left soft key does. Entry 1 restarts the clock at 90,
 * and entry 3 leaves to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: the pause menu in play, and the pause screen after focus loss. */
public class PauseTest {
    @Test
    public void pauseMenuAndFocusLoss() throws Exception {
        Phone.start();
        Phone.toGame();
        Phone.press(Phone.LEFT_SOFT);
        assertEquals((byte) 1, Phone.get("phase"));
        assertEquals(Boolean.TRUE, Phone.get("paused"));
        Phone.press(Phone.DOWN);
        assertEquals((byte) 1, Phone.get("menuIndex"));
        // DOWN from 1 lands on 3 and two UPs from 3 reach 0, so index 2 is never selected.
        Phone.press(Phone.DOWN);
        assertEquals((byte) 3, Phone.get("menuIndex"));
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((byte) 0, Phone.get("menuIndex"));
        Phone.press(Phone.FIRE);
        Phone.waitFor("phase", Byte.valueOf((byte) 0), 5000);
        assertEquals(Boolean.FALSE, Phone.get("paused"));

        // hideNotify and showNotify are called directly on the canvas to stand for the phone
        // losing and regaining focus.
        Phone.call(Phone.canvas, "hideNotify");
        assertEquals((byte) 2, Phone.get("phase"));
        Phone.call(Phone.canvas, "showNotify");
        assertEquals(Boolean.TRUE, Phone.get("paused"));
        Phone.press(Phone.FIRE);
        assertEquals((byte) 2, Phone.get("phase"));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals((byte) 0, Phone.get("phase"));
        assertEquals(Boolean.FALSE, Phone.get("paused"));

        // Setting the clock to 50 makes the restart through entry 1 visible as a return to 90.
        Phone.set("timeLeft", 50);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(90, Phone.get("timeLeft"));
        assertEquals((byte) 0, Phone.get("phase"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals((byte) 3, Phone.get("menuIndex"));
        Phone.press(Phone.FIRE);
        Phone.waitScreen(14);
    }
}

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 15: the exit item shows the logo screen, then the MIDlet destroys itself. */
public class ExitTest {
    @Test
    public void exitShowsLogoThenDestroys() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(20);
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == Phone.midlet && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

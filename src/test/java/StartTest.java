import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the emulator starts MainMidlet, the splash runs and the language screen opens. */
public class StartTest {
    @Test
    public void splashEndsOnLanguageScreen() throws Exception {
        Phone.start();
        assertEquals(100, Phone.get(Phone.get(Phone.midlet, "splash"), "progress"));
        assertEquals(Phone.midlet.getClass().getClassLoader(), Phone.canvas.getClass().getClassLoader());
        assertEquals(Phone.canvas, Phone.call(Phone.get(Phone.midlet, "display"), "getCurrent"));
    }
}

/*
 * Checks sound output in three parts. First, the sound objects and the nine effect clips load.
 * Second, a track plays while sound is on, and stays stopped after the menu's fourth item toggles
 * the option off. Third, the static hex decoder turns text into bytes and refuses bad lines, each
 * with its own message.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 16: effects from Sound.dat through the Nokia sound API, music through MMAPI, the sound option. */
public class SoundTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void clipsLoadAndObeyTheSoundOption() throws Exception {
        Object sound = Phone.get("sound");
        assertEquals("AudioManager", sound.getClass().getName());
        assertEquals("MidiPlayer", Phone.get("soundAlt").getClass().getName());
        // Nine clips must be loaded, and none may be empty.
        byte[][] clips = (byte[][]) Phone.get("AudioManager", "clips");
        assertEquals(9, clips.length);
        for (int i = 0; i < 9; i++) {
            assertTrue(clips[i].length > 0);
        }
        Object[] sounds = (Object[]) Phone.get(sound, "sounds");
        Phone.call(sound, "playTrack", 3, 70, 1, 1);
        // State 0 is the SOUND_PLAYING value of the Nokia sound API.
        assertEquals(0, Phone.get(sounds[3], "state"));

        Phone.toMenu();
        // Three DOWN presses reach the fourth menu item, whose screen 70 opens. FIRE there
        // switches sound off, after which the track is stopped (state 1) and a new playTrack
        // leaves it stopped.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScreen(70);
        Phone.press(Phone.FIRE);
        assertEquals(1, Phone.get(sounds[3], "state"));
        Phone.call(sound, "playTrack", 3, 70, 1, 1);
        assertEquals(1, Phone.get(sounds[3], "state"));
    }

    @Test
    public void badClipLinesAreRefused() throws Exception {
        byte[] bytes = (byte[]) Phone.call("AudioManager", "hexToBytes", "0aff");
        // 0xff decodes to the signed byte -1.
        assertEquals(10, bytes[0]);
        assertEquals(-1, bytes[1]);
        assertRefused("abc", "Err 1");
        assertRefused("-1", "Err 2");
        assertRefused("zz", "Err 3: zz");
    }

    static void assertRefused(String hex, String message) throws Exception {
        try {
            Phone.call("AudioManager", "hexToBytes", hex);
            // fail throws an AssertionError, which is an Error and so escapes the Exception catch
            // and fails the test.
            fail(hex);
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }
}

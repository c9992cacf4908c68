/*
 * Tests two sprites the hero meets in flight by calling their tick directly on a paused game, then
 * unpausing to watch the rest play out. touching puts the canvas into a known flight state and
 * moves the named sprite onto the hero's position. The hero is read once in @BeforeClass and
 * shared by both tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** In flight: the friend beside the card ball hands it over, the walker bounces the hero. */
public class FieldSpritesTest {
    static Object hero;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGame();
        hero = Phone.get("hero");
    }

    /** Pauses the game clock, puts the hero in flight and the sprite on the hero. */
    static Object touching(String name) throws Exception {
        Phone.set("paused", true);
        // Gives the running game loop time to see the pause before the fields below are
        // overwritten.
        Thread.sleep(200);
        Phone.set("sliding", true);
        Phone.set("dropping", false);
        Phone.set("fieldRefresh", false);
        Phone.set("swingCooldown", 0);
        Phone.set("timeLeft", 50);
        Phone.set("mode", -1);
        Object sprite = Phone.get(name);
        Phone.set(sprite, "x", Phone.get(hero, "x"));
        Phone.set(sprite, "y", Phone.get(hero, "y"));
        Phone.call(sprite, "show");
        return sprite;
    }

    @Test
    public void friendHandsOverTheCardBall() throws Exception {
        Object friend = touching("friend");
        // Ball 3 becomes the card ball through cardSlot and is set to frame 2, worth 20 points, at
        // y -500, so only the friend's handover acts on it.
        Object card = ((Object[]) Phone.get("balls"))[3];
        Phone.set("cardSlot", 3);
        Phone.set(card, "frameIndex", 2);
        Phone.set(card, "points", 20);
        Phone.set(card, "y", -500);
        Phone.set(friend, "frameIndex", 0);
        Phone.set("score", 0);
        Phone.set("gainLevel", 0);
        // The friend's tick sets dropping; the card ball's own tick then moves it to frame 5 and
        // adds its 20 points to the score, 0 + 20 = 20.
        Phone.call(friend, "tick");
        assertEquals(Boolean.TRUE, Phone.get("dropping"));
        Phone.call(card, "tick");
        assertEquals(5, Phone.get(card, "frameIndex"));
        assertEquals(20, Phone.get("score"));

        // Once unpaused, the friend's hit flag must clear by itself within 5 s.
        Phone.set("paused", false);
        Phone.waitFor("friend.hit", Boolean.FALSE, 5000);
    }

    @Test
    public void walkerBouncesTheHeroWithItsSound() throws Exception {
        Object walker = touching("platform");
        Phone.set(walker, "width", 40);
        Phone.set(walker, "height", 48);
        Phone.set(walker, "frameIndex", 0);
        Object sound = Phone.get("sound");
        Object[] sounds = (Object[]) Phone.get(sound, "sounds");
        // Sound 6 is stopped first; after the bounce the test waits up to 5 s for its state to
        // read 0.
        Phone.call(sounds[6], "stop");
        Phone.call(walker, "tick");
        assertEquals(Boolean.TRUE, Phone.get(walker, "flipped"));
        assertEquals(Boolean.TRUE, Phone.get("dropping"));
        int x = (Integer) Phone.get(walker, "x");

        Phone.set("paused", false);
        Phone.waitFor("platform.flipped", Boolean.FALSE, 5000);
        // Once the flip has ended, the hero must stand 45 pixels right of the walker's x at the
        // moment of the touch.
        assertEquals(x + 45, Phone.get(hero, "x"));
        long end = System.currentTimeMillis() + 5000;
        while (!Integer.valueOf(0).equals(Phone.get(sounds[6], "state")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(0, Phone.get(sounds[6], "state"));
        assertTrue((Integer) Phone.get(walker, "frameIndex") >= 2);
    }
}

/*
 * Checks the five bonus-item kinds one at a time on a paused endless game. take resets the canvas
 * fields the items change, drops the item on the hero and runs one tick, and each test then reads
 * the points and side effects. Both tests share the canvas started once in @BeforeClass.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The bonus item: each of its five kinds has its own effect and worth. */
public class BonusItemTest {
    static Object stick;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGame();
        // Pausing keeps the game loop from moving sprites or the clock while the tests set fields
        // and call tick by hand.
        Phone.set("paused", true);
        stick = Phone.get("stick");
    }

    /** Touches a bonus item that shows this kind; returns the points it gave. */
    static int take(int kind) throws Exception {
        Object hero = Phone.get("hero");
        Phone.set("dropping", false);
        Phone.set("ropeState", -1);
        Phone.set("swingCooldown", 0);
        Phone.set("timeLeft", 50);
        Phone.set("score", 0);
        // The stick is placed on the hero with kind (kind + 4) % 5, the one before kind, so that
        // its tick is expected to advance it to kind; for kind 0 it starts at 4.
        Phone.call(stick, "setPosition", Phone.get(hero, "x"), Phone.get(hero, "y"), (kind + 4) % 5);
        Phone.call(stick, "tick");
        assertEquals(kind, Phone.get(stick, "frameIndex"));
        assertEquals(Boolean.TRUE, Phone.get(stick, "used"));
        assertEquals(kind, Phone.get("ropeState"));
        return (Integer) Phone.get("score");
    }

    @Test
    public void fiveKinds() throws Exception {
        // Mode -1 is the one the endless game starts in (EndlessGameTest checks it after launch),
        // and there the items give points.
        Phone.set("mode", -1);
        assertEquals(50, take(0));

        assertEquals(30, take(1));
        assertEquals(Boolean.TRUE, Phone.get("dropping"));
        assertEquals(12, Phone.get(Phone.get("hero"), "frameIndex"));

        assertEquals(50, take(2));
        assertEquals(8, Phone.get("swingCooldown"));

        Object[] balls = (Object[]) Phone.get("balls");
        Phone.set(balls[0], "frameIndex", 5);
        Phone.set(balls[1], "frameIndex", 2);
        assertEquals(50, take(3));
        assertEquals(5, Phone.get(balls[0], "frameIndex"));
        assertEquals(4, Phone.get(balls[1], "frameIndex"));

        assertEquals(0, take(4));
        assertEquals(Boolean.FALSE, Phone.get("dropping"));
    }

    @Test
    public void noPointsInLevelModes() throws Exception {
        // Mode 2 runs the same items but, as asserted, gives 0 points for kinds 0 and 1.
        Phone.set("mode", 2);
        assertEquals(0, take(0));
        assertEquals(0, take(1));
    }
}

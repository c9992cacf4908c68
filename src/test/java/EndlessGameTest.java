/*
 * Plays the endless game from the main menu. It checks the 90 s clock, the 16 balls, that FIRE
 * starts the slide and RIGHT moves the hero past x 63, and that the clock runs. It then forces the
 * end and checks that the score 345 lands in both score slots of levelData.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: the endless game from the menu: launch, steer, 90 s countdown, scores saved, score screen. */
public class EndlessGameTest {
    @Test
    public void runEndsOnScoreScreenWithScoreSaved() throws Exception {
        Phone.start();
        Phone.toGame();
        assertEquals(-1, Phone.get("mode"));
        assertEquals(90, Phone.get("timeLeft"));
        assertEquals(16, ((Object[]) Phone.get("balls")).length);
        Phone.press(Phone.FIRE);
        assertEquals(Boolean.TRUE, Phone.get("sliding"));
        Object hero = Phone.get("hero");
        Phone.press(Phone.RIGHT);
        assertTrue((Integer) Phone.get(hero, "x") > 63);
        // A little over a second, so that at least one second comes off the countdown before
        // timeLeft is read.
        Thread.sleep(1200);
        assertTrue((Integer) Phone.get("timeLeft") < 90);

        // Zeroing the clock ends the run at once; the score is set only after bonusActive turns
        // true, so 345 is the value present when the score screen (50) is reached.
        Phone.set("timeLeft", 0);
        Phone.waitFor("bonusActive", Boolean.TRUE, 20000);
        Phone.set("score", 345);
        Phone.waitScreen(50);
        int[] scores = (int[]) Phone.get(Phone.get("levelData"), "scores");
        assertEquals(345, scores[0]);
        assertEquals(345, scores[1]);
    }
}

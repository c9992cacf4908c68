/*
 * Walks the level campaign from the main menu's second item: three story pages by right soft key,
 * then the selection screen (15), whose subScreen byte tracks each step. A mode is picked and
 * played, and the score is forced to the target. The win is checked in memory and in store game1
 * before the result screen leads back with the next mode chosen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: picture story, selection, briefing, a won mode saved, result screen, next mode chosen. */
public class LevelCampaignTest {
    @Test
    public void firstLevelModeIsWonAndSaved() throws Exception {
        Phone.start();
        Phone.toMenu();
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(60);
        // Each right soft key advances the story, and subScreen equals the page number after each
        // press.
        for (int page = 1; page <= 3; page++) {
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals((byte) page, Phone.get("subScreen"));
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(15);
        assertEquals((byte) 2, Phone.get("subScreen"));
        // DOWN leaves levelIndex at 0, so the first level is the one confirmed by FIRE.
        Phone.press(Phone.DOWN);
        assertEquals(0, Phone.get("levelIndex"));
        Phone.press(Phone.FIRE);
        assertEquals((byte) 3, Phone.get("subScreen"));
        Phone.press(Phone.FIRE);
        Phone.waitScreen(92);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(91);
        assertEquals(0, Phone.get("mode"));
        assertEquals(Boolean.TRUE, Phone.get("inLevelMode"));
        // During the level briefing, DOWN turns to page 1 and the right soft key closes it,
        // clearing inLevelMode.
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.get("pageIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Boolean.FALSE, Phone.get("inLevelMode"));

        // Reaching targetScore wins the mode, and the game moves to the score screen (50).
        Phone.set("score", Phone.get("targetScore"));
        Phone.waitScreen(50);
        int[][] grid = (int[][]) Phone.get("levelGridData");
        assertEquals(1, grid[0][0]);
        // A fresh LevelData over store game1 reads the record back, showing that the win was
        // written and not only kept in levelGridData.
        int[][] saved = (int[][]) Phone.get(Phone.make("LevelData", "game1"), "table");
        assertEquals(1, saved[0][0]);
        assertTrue((Integer) Phone.get("elapsedSeconds") >= 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(15);
        assertEquals((byte) 3, Phone.get("subScreen"));
        // Back on the selection screen, mode has moved from 0 to 1.
        assertEquals(1, Phone.get("mode"));
    }
}

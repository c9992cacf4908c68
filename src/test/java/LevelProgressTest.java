/*
 * Tests what happens at the end of a level run. finish rigs the canvas with a grid row, the
 * unlocked count, target 5 and a score, sets bonusActive and screen 91, then polls until screen 50
 * or 61 is up and drawn. The tests then compare the in-memory grid, unlockedLevels and
 * clearedCount with what a fresh LevelData over store game1 reads back. All tests share one game
 * started in @BeforeClass.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Level progress at the end of a level run: cleared marks, unlocking, replays, result screens. */
public class LevelProgressTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGame();
    }

    /** Ends a run of mode on level, with the score reached; returns the result screen. */
    static int finish(int level, int mode, int unlocked, int[] row, int score) throws Exception {
        int[][] grid = (int[][]) Phone.get("levelGridData");
        // The given row replaces the level's grid row in place, so the run sees that level's
        // earlier clears.
        grid[level] = row;
        Phone.set("levelIndex", level);
        Phone.set("unlockedLevels", unlocked);
        Phone.set("targetScore", 5);
        Phone.set("mode", mode);
        Phone.set("score", score);
        Phone.set("stageTicks", 30);
        Phone.set("bonusActive", true);
        Phone.set("screenId", 91);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Object screen = Phone.get("screenId");
            // Only a result screen that has also raised needsRedraw counts, so callers read state
            // after it is drawn; on timeout the current id is returned for the assertion to
            // report.
            if ((screen.equals(50) || screen.equals(61)) && Phone.get("needsRedraw").equals(Boolean.TRUE)) {
                return (Integer) screen;
            }
            Thread.sleep(20);
        }
        return (Integer) Phone.get("screenId");
    }

    static Object stored() throws Exception {
        return Phone.make("LevelData", "game1");
    }

    @Test
    public void fifthClearedModeUnlocksNextLevel() throws Exception {
        // Mode 4 is the one empty cell of row {1,1,1,1,0}; score 5 meets target 5, so the row
        // fills, and unlockedLevels goes from 0 to 1 and is saved as option.
        assertEquals(50, finish(0, 4, 0, new int[] {1, 1, 1, 1, 0}, 5));
        assertEquals(1, Phone.get("unlockedLevels"));
        assertEquals(1, Phone.get(stored(), "option"));
        assertEquals(1, ((int[][]) Phone.get(stored(), "table"))[0][4]);

        // Level 1's first clear counts one cleared mode but leaves the saved option at 1.
        assertEquals(50, finish(1, 0, 1, new int[] {1, 0, 0, 0, 0}, 5));
        assertEquals(1, Phone.get("clearedCount"));
        assertEquals(1, Phone.get(stored(), "option"));
    }

    @Test
    public void replayingAnEarlierLevelSavesNothing() throws Exception {
        // The store is first reset to option 2 with an empty table; the win on level 0 is then not
        // written to it, and unlockedLevels stays 2.
        Phone.call(Phone.get("levelData"), "save", 0, new int[5][5], 2, Phone.get("scoreTable"));
        assertEquals(50, finish(0, 2, 2, new int[] {0, 0, 0, 0, 0}, 5));
        assertEquals(0, ((int[][]) Phone.get(stored(), "table"))[0][2]);
        assertEquals(2, Phone.get("unlockedLevels"));
    }

    @Test
    public void lossAndLastLevelShowPictureScreen() throws Exception {
        // Score 2 is below target 5, so the grid cell stays 0 and screen 61 shows instead of 50.
        assertEquals(61, finish(3, 1, 3, new int[] {0, 0, 0, 0, 0}, 2));
        assertEquals(0, ((int[][]) Phone.get("levelGridData"))[3][1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(15);

        // Filling level 4's row also ends on screen 61 and is still written to the store; its
        // right soft key then leads to the main menu (14) rather than to selection (15).
        assertEquals(61, finish(4, 4, 4, new int[] {1, 1, 1, 1, 0}, 5));
        assertEquals(1, ((int[][]) Phone.get(stored(), "table"))[4][4]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

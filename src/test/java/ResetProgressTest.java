/*
 * Drives the menu by key presses to check that a reset wipes progress both in memory and in the
 * record store. It marks some levels cleared and one level unlocked, picks the second menu item
 * and answers both questions with the second option. It then checks that the unlocked count and
 * the in-memory grid are zero, and that a LevelData newly built for game1 reads back a zero option
 * and an all-zero table.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: "continue?" no, "reset?" yes clears every cleared mark and unlocked level and saves. */
public class ResetProgressTest {
    @Test
    public void resetClearsProgressAndReplaysStory() throws Exception {
        Phone.start();
        Phone.toMenu();
        int[][] grid = (int[][]) Phone.get("levelGridData");
        // A full row 0 and the single cell (1,2) give the reset something to clear; the same grid
        // reference is checked again at the end.
        grid[0] = new int[] {1, 1, 1, 1, 1};
        grid[1][2] = 1;
        Phone.set("unlockedLevels", 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(15);
        // Screen 15 opens on sub-screen 0, the first question; DOWN then FIRE answers it and moves
        // on to sub-screen 1.
        assertEquals((byte) 0, Phone.get("subScreen"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals((byte) 1, Phone.get("subScreen"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitScreen(60);
        assertEquals(0, Phone.get("unlockedLevels"));
        // Building a fresh LevelData reads the saved record, so zeros here show that the reset was
        // written out and not only applied in memory.
        Object stored = Phone.make("LevelData", "game1");
        assertEquals(0, Phone.get(stored, "option"));
        int[][] table = (int[][]) Phone.get(stored, "table");
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                assertEquals(0, table[row][col]);
                assertEquals(0, grid[row][col]);
            }
        }
    }
}

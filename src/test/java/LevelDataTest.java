/*
 * Tests the saved record class LevelData, built by Phone.make from a store name. One test reads a
 * store that was never written and checks the defaults. The other saves twice, reopens the same
 * store with a second object and compares every field, showing that score slot 0 keeps the higher
 * score while slot 1 takes the latest.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The saved game record: defaults on an empty store, every field kept in order, best score kept. */
public class LevelDataTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void emptyStoreGivesDefaults() throws Exception {
        Object data = Phone.make("LevelData", "empty");
        // An unwritten store gives two zero score slots, option 0 and a table whose every row is
        // five zeros.
        assertArrayEquals(new int[] {0, 0}, (int[]) Phone.get(data, "scores"));
        assertEquals(0, Phone.get(data, "option"));
        for (int[] row : (int[][]) Phone.get(data, "table")) {
            assertArrayEquals(new int[5], row);
        }
        String[][] labels = (String[][]) Phone.get(data, "labels");
        // Label row 1 defaults to two zeros, and rows 2 to 6 default to a dash and a zero.
        assertArrayEquals(new String[] {"0", "0"}, labels[1]);
        for (int row = 2; row < 7; row++) {
            assertArrayEquals(new String[] {"-", "0"}, labels[row]);
        }
    }

    @Test
    public void saveAndReloadKeepEveryFieldInOrder() throws Exception {
        Object data = Phone.make("LevelData", "order");
        // Grid cells hold 1 to 25 (row * 5 + col + 1) and each label is r<row>c<col>, so any
        // shifted or swapped field would fail the compare.
        int[][] grid = new int[5][5];
        String[][] labels = new String[7][2];
        for (int row = 0; row < 7; row++) {
            for (int col = 0; col < 5; col++) {
                if (row < 5) {
                    grid[row][col] = row * 5 + col + 1;
                }
                if (col < 2) {
                    labels[row][col] = "r" + row + "c" + col;
                }
            }
        }
        Phone.call(data, "save", 90, grid, 3, labels);
        // Saving 40 after 90 leaves scores {90, 40}: slot 0 keeps the best score and slot 1 the
        // last.
        Phone.call(data, "save", 40, grid, 3, labels);

        Object again = Phone.make("LevelData", "order");
        assertArrayEquals(new int[] {90, 40}, (int[]) Phone.get(again, "scores"));
        assertEquals(3, Phone.get(again, "option"));
        int[][] table = (int[][]) Phone.get(again, "table");
        for (int row = 0; row < 5; row++) {
            assertArrayEquals(grid[row], table[row]);
        }
        String[][] read = (String[][]) Phone.get(again, "labels");
        // Label row 1, column 0 is rewritten with the last score, 40, while column 1 keeps the
        // given r1c1.
        assertEquals("40", read[1][0]);
        assertEquals("r1c1", read[1][1]);
        for (int row = 2; row < 7; row++) {
            assertArrayEquals(labels[row], read[row]);
        }
    }
}

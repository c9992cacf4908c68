import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 11: best and last score shown from the menu, kept in the record store for the next start. */
public class ScoresTest {
    @Test
    public void bestAndLastScoreKept() throws Exception {
        Phone.start();
        Phone.toMenu();
        Object data = Phone.get("levelData");
        Object grid = Phone.get("levelGridData");
        Object labels = Phone.get("scoreTable");
        Phone.call(data, "save", 500, grid, 0, labels);
        Phone.call(data, "save", 200, grid, 0, labels);
        int[] next = (int[]) Phone.get(Phone.make("LevelData", "game1"), "scores");
        assertEquals(500, next[0]);
        assertEquals(200, next[1]);
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.waitScreen(50);
        assertEquals(-1, Phone.get("mode"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitScreen(14);
    }
}

/*
 * Checks the scoring rules by placing a ball under the paused game's hero and ticking it once, so
 * only the collision code changes the score. A shared reset puts every field these rules read back
 * to a known start before each case. The cases cover chains in endless mode (-1), the five level
 * modes 0 to 4, and the difficulty steps. A further case compares pixels of the screen and of the
 * sprite sheets to see that the kinds these rules tell apart are drawn differently.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The scoring of collected balls: endless chains and combos, the five level modes, difficulty; and
 * the kinds that these rules tell apart are drawn apart.
 */
public class ScoringRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toGame();
        Phone.set("paused", true);
    }

    /** A ball of this colour and worth, collected by touching the hero. */
    static void collect(int colour, int points) throws Exception {
        Object hero = Phone.get("hero");
        Object ball = Phone.make("ItemSprite");
        // The ball gets the hero's x and sits 25 pixels below its y, close enough that a single
        // tick counts as a touch.
        Phone.set(ball, "x", Phone.get(hero, "x"));
        Phone.set(ball, "y", (Integer) Phone.get(hero, "y") + 25);
        Phone.set(ball, "width", 16);
        Phone.set(ball, "height", 16);
        Phone.set(ball, "frameIndex", colour);
        Phone.set(ball, "points", points);
        Phone.call(ball, "tick");
        // Frame 5 after the tick shows that the ball was taken.
        assertEquals(5, Phone.get(ball, "frameIndex"));
    }

    /**
     * Target, sequence (0,1,2), nothing matched, empty chain (-1 entries), 50 time units and
     * ItemSprite level, threshold and index all start from the same values, so cases don't leak
     * into one another.
     */
    static void reset(int mode, int target) throws Exception {
        Phone.set("targetScore", target);
        Phone.set("sequenceColors", new int[] {0, 1, 2});
        Phone.set("matchedColors", new int[] {-1, -1, -1});
        Phone.set("mode", mode);
        Phone.set("score", 0);
        Phone.set("gainLevel", 0);
        Phone.set("chainColors", new int[] {-1, -1, -1});
        Phone.set("timeLeft", 50);
        Phone.set("ItemSprite", "level", 1);
        Phone.set("ItemSprite", "levelThreshold", 1);
        Phone.set("ItemSprite", "sequenceIndex", 0);
    }

    @Test
    public void endlessChainsComboAndWildcard() throws Exception {
        reset(-1, 0);
        // Three colour-1 balls worth 20: the first two add 60 together, and the third adds 80 and
        // completes a chain of three. Completing the chain adds 5 time units (50 to 55) and raises
        // the bonus flag.
        collect(1, 20);
        collect(1, 20);
        assertEquals(60, Phone.get("score"));
        collect(1, 20);
        assertEquals(60 + 60 + 20, Phone.get("score"));
        assertEquals(55, Phone.get("timeLeft"));
        assertEquals(Boolean.TRUE, Phone.get("showBonus"));

        reset(-1, 0);
        // Colour 4 acts as a wildcard: after 4 then 2 the chain reads {2,2,-1}. Another 4
        // completes it, and the test expects 10+20+30 for the three links plus 100 for the combo,
        // 160 in all.
        collect(4, 10);
        collect(2, 10);
        assertArrayEquals(new int[] {2, 2, -1}, (int[]) Phone.get("chainColors"));
        collect(4, 10);
        assertEquals(10 + 20 + 30 + 100, Phone.get("score"));

        reset(-1, 0);
        // A second ball of another colour restarts the chain with only that colour, so gainLevel
        // becomes 1. The score is just 10+10 and no time is added.
        collect(0, 10);
        collect(1, 10);
        assertEquals(1, Phone.get("gainLevel"));
        assertArrayEquals(new int[] {1, -1, -1}, (int[]) Phone.get("chainColors"));
        assertEquals(20, Phone.get("score"));
        assertEquals(50, Phone.get("timeLeft"));
    }

    @Test
    public void levelModesCountTheirOwnRule() throws Exception {
        // Mode 0 with start colour 2: the colour-2 ball and the wildcard score 2 between them, and
        // a colour-1 ball drops the score back to 0.
        reset(0, 10);
        Phone.set("startColor", 2);
        collect(2, 10);
        collect(4, 10);
        assertEquals(2, Phone.get("score"));
        collect(1, 10);
        assertEquals(0, Phone.get("score"));

        // Mode 1: each colour-3 ball adds 2, reaching the target of 6 on the third ball.
        reset(1, 6);
        collect(3, 10);
        collect(3, 10);
        assertEquals(4, Phone.get("score"));
        collect(3, 10);
        assertEquals(6, Phone.get("score"));

        // Mode 2: three balls of one colour earn one point; the first two alone earn nothing.
        reset(2, 5);
        collect(0, 10);
        collect(0, 10);
        assertEquals(0, Phone.get("score"));
        collect(0, 10);
        assertEquals(1, Phone.get("score"));

        reset(3, 5);
        // Mode 3 follows the sequence 0,1,2. A colour-1 ball at index 0 does not advance it, while
        // 0 and then the wildcard move it to 2. Colour 2 completes the sequence, scoring 1 and
        // resetting both the index and matchedColors.
        collect(1, 10);
        assertEquals(0, Phone.get("ItemSprite", "sequenceIndex"));
        collect(0, 10);
        collect(4, 10);
        assertEquals(2, Phone.get("ItemSprite", "sequenceIndex"));
        collect(2, 10);
        assertEquals(1, Phone.get("score"));
        assertEquals(0, Phone.get("ItemSprite", "sequenceIndex"));
        assertArrayEquals(new int[] {-1, -1, -1}, (int[]) Phone.get("matchedColors"));

        reset(4, 5);
        // Mode 4 counts only balls worth 20: one worth 10 scores nothing.
        collect(0, 10);
        assertEquals(0, Phone.get("score"));
        collect(0, 20);
        assertEquals(1, Phone.get("score"));
    }

    @Test
    public void risingScoreMakesPlatformsLikelierAndSpeedsUp() throws Exception {
        reset(-1, 0);
        // Going from 190 to 210 crosses 200: obstacleChance drops from 10 to 9 and ItemSprite
        // level rises to 2, but there is no speed-up yet. Going from 390 to 410 leaves a chance of
        // 1 where it is and turns speedUp on.
        Phone.set("obstacleChance", 10);
        Phone.set("speedUp", false);
        Phone.set("score", 190);
        collect(0, 20);
        assertEquals(9, Phone.get("obstacleChance"));
        assertEquals(2, Phone.get("ItemSprite", "level"));
        assertEquals(Boolean.FALSE, Phone.get("speedUp"));
        Phone.set("obstacleChance", 1);
        Phone.set("score", 390);
        collect(1, 20);
        assertEquals(1, Phone.get("obstacleChance"));
        assertEquals(Boolean.TRUE, Phone.get("speedUp"));
    }

    @Test
    public void ballFriendAndBonusKindsLookApart() throws Exception {
        reset(-1, 0);
        // For each kind 0 to 3 the chain is filled with that kind. After a 300 ms wait for a
        // redraw, the screen pixel at (8,170) must equal the centre of that kind's 16-pixel cell
        // in the first item sheet; the & 0xFFFFFF drops alpha.
        Object items = ((Object[]) Phone.get("ItemSprite", "itemImages"))[0];
        int[] balls = centres(items, 5, 16);
        for (int kind = 0; kind < 4; kind++) {
            Phone.set("chainColors", new int[] {kind, kind, kind});
            Thread.sleep(300);
            assertEquals(balls[kind], Phone.pixels(8, 170, 1, 1)[0] & 0xFFFFFF);
        }
        // The wildcard's 16-pixel column at x=72 must change colour from top to bottom. The five
        // friend cells and the five bonus cells, 32 pixels each, must have five distinct centre
        // colours.
        int[] wildcard = Phone.pixels(items, 72, 0, 1, 16);
        assertNotEquals(wildcard[0], wildcard[15]);
        assertEquals(5, distinct(centres(Phone.get("friends"), 5, 32)));
        assertEquals(5, distinct(centres(((Object[]) Phone.get("Obstacle", "bonusImages"))[0], 5, 32)));
    }

    /** The centre pixel of each square cell along a picture's top. */
    static int[] centres(Object image, int count, int cell) throws Exception {
        int[] rgb = new int[count];
        for (int k = 0; k < count; k++) {
            // With 16-pixel cells, cell k=2 is sampled at (40,8).
            rgb[k] = Phone.pixels(image, k * cell + cell / 2, cell / 2, 1, 1)[0] & 0xFFFFFF;
        }
        return rgb;
    }

    static int distinct(int[] values) {
        java.util.Set<Integer> set = new java.util.HashSet<Integer>();
        for (int v : values) {
            set.add(v);
        }
        return set.size();
    }
}

/*
 * Runs a 176x208 game on a FullCanvas and keeps almost all of its state in static fields that the
 * timer task, the paint methods and the key handlers share. A timer fires every 83 ms. Each tick
 * advances the shared tick counter, runs the hero's rise-and-fall logic on screen 91, steps the
 * wipe transition and requests a repaint. paint picks a drawing routine by screenId, draws into a
 * static back buffer and copies the buffer to the screen in one call. A screen change starts with
 * showTransition; when its wipe completes, loadScene shows a loading screen and calls changeScreen
 * on a new thread, which loads resources and sets state before it stores the new screenId. Key
 * presses reach one handler per screen, and only while needsRedraw is set, so keys are dropped
 * during a wipe.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends FullCanvas implements Runnable {

    // ------------------------------------------------------------------
    // App / audio / timer
    // ------------------------------------------------------------------
    public MainMidlet   midlet;
    /**
     * Holds saved progress. changeScreen(13) builds it from the gid application property and
     * copies its scores, table and option into fields here, and every later save passes the
     * current values back through save.
     */
    public LevelData    levelData;
    /**
     * The task scheduled in the constructor runs every 83 ms, about 12 ticks per second, so
     * timeLeft, which drops once every 12 ticks, counts close to real seconds.
     */
    public Timer        timer;
    /**
     * Main sound player. initSound always creates it, and stopSounds stops its tracks 0 to 8.
     */
    public static AudioManager sound;
    /**
     * Set only when the media Player class is present and a MidiPlayer instance can be created.
     * When it is non-null, the title music plays and stops through it instead of through sound.
     */
    public static AudioManager soundAlt;

    // ------------------------------------------------------------------
    // Screen / state indices
    // ------------------------------------------------------------------
    public byte menuIndex; public byte phase; public byte menuCursor; public byte direction;
    /**
     * adIndex selects the poster on screen 43 (0..3), modeIndex the option row on screen 70, and
     * letterIndex the chosen answer on the first page of screen 92. subScreen is the current page
     * or step of screens 15, 41, 60, 61 and 92.
     */
    public byte adIndex;   public byte modeIndex; public byte letterIndex; public byte subScreen;

    // ------------------------------------------------------------------
    // Counters
    // ------------------------------------------------------------------
    public static int tick; public static int score; public static int idleTicks; public static int dropStep; public static int scrollOffset;
    /**
     * floorIndex is recomputed by drawScrollBackground from scrollOffset. slotX, slotY and
     * ballKind are scratch values that resetStage reuses for each ball. timeLeft counts down from
     * 90.
     */
    public static int floorIndex; public static int slotX; public static int slotY; public static int ballKind; public static int timeLeft;
    /**
     * gainLevel is the multiplier shown with a gain. animStep is the frame counter of the current
     * gain label, title face, level-name slide or tutorial demo, so each screen resets it before
     * use.
     */
    public static int gainLevel; public static int animStep; public static int obstacleRow; public static int pickCount;
    /**
     * maxSpeed starts at 12 and rises by 4 to at most 32. ropeState -1 is the rest value that
     * resetGame and landings set.
     */
    public static int maxSpeed; public static int stickX; public static int stickKind; public static int ropeState;
    /**
     * swingCooldown only counts down here. baseState is the hero frame that the left and right
     * lean frames are offset from. obstacleChance is n in a 1-in-n platform chance per stage.
     * cardSlot is -1 or the index of the ball that carries the friend.
     */
    public static int swingCooldown; public static int baseState; public static int obstacleChance; public static int cardSlot;
    /**
     * dropDistance is the number of rising ticks in a jump: direction * 208 / maxSpeed, for
     * example 2 * 208 / 12 = 34.
     */
    public static int obstacleSize; public static int dropDistance; public static int dropSpeed; public static int startColor;
    /**
     * In level mode, mode is the stage (0..4) within level levelIndex and targetScore is its goal;
     * mode -1 means the endless game. savedScore is the value passed first to every save.
     */
    public static int targetScore; public static int mode; public static int progressPercent; public static int savedScore;
    /**
     * unlockedLevels is the highest level index that can be chosen (0..4). clearedCount counts the
     * cleared stages of a level, and wipeWidth is the width of the pause-menu bars.
     */
    public static int levelIndex; public static int elapsedSeconds; public static int wipeWidth; public static int unlockedLevels;
    /**
     * Shared by every paged text. drawPagedList recomputes pageCount on each draw, and the key
     * handlers limit pageIndex using the value from the most recent draw.
     */
    public static int clearedCount; public  static int pageIndex = 0; public  static int pageCount = 0;
    /**
     * loadProgress is the filled width of the progress bar in pixels, 0..100. stageTicks times the
     * pause after a stage ends. titleX and titleScroll are the right edges of the two title
     * clouds.
     */
    public static int loadProgress = 0; public static int stageTicks; public static int gainPoints; public static int titleX;
    /**
     * swingPhase runs 1, 2, 0. A jump start or a landing sets it to 1, and each
     * drawScrollBackground call advances it one step; it picks the surface frame and drives the
     * end-of-play bounce.
     */
    public static int titleScroll; public  static int swingPhase;
    /**
     * Start point and per-frame offset of a flying score label. They are captured when animStep is
     * 0 and reused for the following frames.
     */
    public int textX = 0; public int textY = 0; public int textDx = 0; public int textDy = 0;

    /**
     * languageIndex 0 selects the first text file and the story overlay images. The two arrow
     * values are 5-pixel nudges that the pause menu paint decreases back to 0.
     */
    public int languageIndex; public int arrowLeftX; public int arrowRightX;

    // ------------------------------------------------------------------
    // Graphics/resources
    // ------------------------------------------------------------------
    public static Graphics backBuffer; public static Image backImage; public static Image mainLogo; public static Image floor;
    /**
     * Images are loaded on first need in changeScreen and kept for the rest of the run; each load
     * is skipped when its field is already set.
     */
    public static Image roof; public static Image ground; public static Image friends; public static Image friends2;
    public static Image blur; public static Image poster1; public static Image poster2; public static Image poster3;
    public static Image lock; public static Image back2Image; public static Image back1Image; public static Image trophy;
    public static Image story1; public static Image story2; public static Image story3; public static Image story4;
    public static Image pencil; public static Image title; public static Image cloud; public static Image wall;
    public static Image face; public static Image love; public static Image surface; public static Image companyLogo2;
    public static Image win; public static Image lose; public static Image story2a; public static Image story3a;
    public static Image story4a; public static Image number;
    /**
     * Built in changeScreen(11). The draw code uses index 0 as an up marker, 1 as down, 2 as left
     * and 3 as right.
     */
    public static Image[] arrowImages;

    // ------------------------------------------------------------------
    // Flags
    // ------------------------------------------------------------------
    public static boolean bonusActive; public static boolean sliding; public static boolean showGain; public static boolean dropping;
    /**
     * started turns true on the first fire of a stage and gates the clock. ascending and dropping
     * choose the landing branch in the timer, and speedUp raises maxSpeed at the next landing.
     */
    public static boolean started; public static boolean ascending; public static boolean bounced; public static boolean speedUp;
    /**
     * needsRedraw is false while a wipe is pending and true once it completes. keyPressed ignores
     * keys while it is false, and the static screens are redrawn on every tick only in that state.
     */
    public static boolean needsRedraw; public static boolean vibrateOn = true; public static boolean inLevelMode;
    public static boolean continueSelected; public static boolean resetSelected; public static boolean canContinue;
    /**
     * musicPending asks changeScreen(14) to restart the title music after a game stopped it.
     * repaintAll and fieldRefresh ask the paints to redraw their static parts.
     */
    public static boolean musicPending; public static boolean repaintAll; public static boolean fieldRefresh;
    /**
     * canVibrate is true only on MIDP 2.0 profiles. It guards vibration, the vibration option and
     * the link actions on screen 43.
     */
    public static boolean canVibrate; public static boolean playing; public static boolean showBonus;
    /**
     * Holds every sprite of the current screen. changeScreen(14) creates it, and resetGame and the
     * tutorial and story setups empty and refill it.
     */
    public static SpriteList sprites;
    public  String[] menuTexts;  public String[] mainItems;  public String[] stageTitles;  public String[] optionItems;
    /**
     * ballKinds holds, for each ball, the face column drawn above it, with 5 marking cardSlot.
     * slotKinds holds the six hidden ball indices, and levelGridData[level][stage] is 1 once that
     * stage is cleared. paused stops the timer logic.
     */
    public  String[] modeNames;  public  int[] ballKinds;  public  int[] slotKinds;  public  int[][] levelGridData;  public  boolean paused;
    /**
     * fading drives the pause-menu bars. screenId selects both the paint routine and the key
     * handler; 30 marks a scene being loaded, and the timer logic idles on it.
     */
    public  boolean fading;  public int screenId;  public static Hero hero;  public static ItemSprite[] balls;
    /**
     * resetGame creates these for play, and the tutorial and story setups replace them; the timer
     * and moveScene use whichever objects are current.
     */
    public static ItemSprite cardBall;  public static Obstacle stick;  public static CharacterSprite friend;
    public static FlipperSprite platform;

    // ------------------------------------------------------------------
    // Text / color / misc
    // ------------------------------------------------------------------
    public static Random rng = new Random();
    /**
     * Three-slot color lists for the chain panel. A slot holding -1 is drawn white by
     * setColorByIndex.
     */
    public static int[] chainColors;  public static int[] sequenceColors;  public static int[] matchedColors;
    /**
     * texts holds the current language's lines, indexed by line number in the text resource.
     * wrappedLines is the last wrapped story page.
     */
    public static String[] texts;  public static Vector wrappedLines;
    /**
     * One wipe is shared by all screens. Its reverse value is the pending target, or 0 after a
     * scene has been loaded.
     */
    public WipeSprite transition = new WipeSprite();

    // ------------------------------------------------------------------
    // Font sizes and alignment constants
    // ------------------------------------------------------------------
    public static short charW1 = 9; public static short charH1 = 9; public static short charW2 = 11; public static short charH2 = 9;
    /**
     * Glyph cell sizes of the small, medium and large sheets. fontSmall, fontMedium and fontLarge
     * are selector values compared against each other, not sizes.
     */
    public static short charW3 = 10; public static short charH3 = 11; public static short fontSmall = 1; public static short fontMedium = 2;
    public static short fontLarge = 3; public static short alignLeft = 0; public static short alignCenter = 1; public static short alignRight = 2;

    // ------------------------------------------------------------------
    // Special resources / misc
    // ------------------------------------------------------------------
    public static Image smallChars; public static Image mediumChars; public static Image largeChars;
    /**
     * loadScene uses it for target 51 to fetch the score table.
     */
    public ScoreUploader scoreUploader;
    /**
     * A table from a fetch holds its success flag in the first cell, which loadScene compares with
     * "true".
     */
    public String[][] scoreTable;
    /**
     * Written by the loader thread and read by keyPressed on the event thread.
     */
    public boolean uploadFailed = false;
    public Thread loaderThread;

    public GameCanvas(MainMidlet app) {
        this.midlet = app;
        // The back buffer is static, so it is built once per process at the fixed 176x208 size
        // that all drawing code assumes.
        if (this.backBuffer == null) {
            this.backImage = Image.createImage(176, 208);
            this.backBuffer = this.backImage.getGraphics();
        }
        if (this.timer == null) {
            this.timer = new Timer();
            // Repeats every 83 ms with no initial delay. A Timer runs its tasks on one thread, so
            // the tick body never overlaps itself.
            this.timer.schedule(
                new TimerTask() {
                    public final void run() {
                        // Nothing advances while paused or while loadScene has set screen 30; in
                        // those cases the else branch only counts idle ticks.
                        if (!GameCanvas.this.paused && GameCanvas.this.screenId != 30) {
                            // Wraps to 49 rather than 0, so checks such as tick > 24 and tick > 60
                            // stay true across the wrap.
                            if (++GameCanvas.tick == 9999) {
                                GameCanvas.tick = 49;
                            }

                            // Requests a collection about every 8.3 seconds.
                            if (GameCanvas.tick % 100 == 0) {
                                System.gc();
                            }

                            // Game logic runs only on screen 91, in three stages: the intro card
                            // while inLevelMode is set, play while bonusActive is false, and then
                            // the end-of-stage pause.
                            if (GameCanvas.this.screenId == 91) {
                                if (!GameCanvas.bonusActive) {
                                    if (!GameCanvas.inLevelMode) {
                                        // Runs once per 12 ticks, about once a second, and only
                                        // after the first fire of the stage.
                                        if (GameCanvas.started && GameCanvas.tick % 12 == 0) {
                                            if (GameCanvas.timeLeft > 0) {
                                                GameCanvas.timeLeft--;

                                                // Starts the warning track when the clock reaches
                                                // 10, if sound is on.
                                                if (GameCanvas.timeLeft == 10 && GameCanvas.sound.enabled) {
                                                    GameCanvas.sound.playTrack(5, 70, 1, 50);
                                                }

                                                GameCanvas.elapsedSeconds++;
                                                // In mode 1 the score decays by one point every
                                                // third second while it is between 0 and the goal.
                                                // For example, a score of 10 when timeLeft becomes
                                                // 30 drops to 9.
                                                if (GameCanvas.mode == 1 && GameCanvas.score < GameCanvas.targetScore && GameCanvas.score > 0 && GameCanvas.timeLeft % 3 == 0) {
                                                    GameCanvas.score--;
                                                }

                                                // Vibrates on the even seconds below 10, so at 8, 6,
                                                // 4, 2 and 0.
                                                if (GameCanvas.canVibrate && GameCanvas.timeLeft < 10 && GameCanvas.timeLeft % 2 == 0 && GameCanvas.vibrateOn)
                                                    GameCanvas.this.midlet.display.vibrate(1000);
                                            }

                                            if (GameCanvas.swingCooldown > 0) {
                                                GameCanvas.swingCooldown--;
                                            }
                                        }

                                        // While sliding, a jump has three parts chosen by
                                        // comparing dropStep with dropDistance: the rise, the turn
                                        // at the top and the fall. When dropping is set, those
                                        // parts are replaced: the hero attaches to the flipped
                                        // platform or the hit friend and then rides the scene back
                                        // down.
                                        if (GameCanvas.sliding) {
                                            if (GameCanvas.dropping) {
                                                GameCanvas.needsRedraw = false;
                                                GameCanvas.moveScene(0);
                                                GameCanvas.hero.setOrigin(0, 0);
                                                // A flipped platform or a hit friend is used once:
                                                // its flag is cleared here, so the hero is placed
                                                // only on the first tick of the landing.
                                                if (GameCanvas.platform.flipped) {
                                                    GameCanvas.hero.setPosition(GameCanvas.platform.x + 45, GameCanvas.platform.y);
                                                    GameCanvas.hero.frameIndex = 13;
                                                    GameCanvas.platform.frameIndex = 3;
                                                    GameCanvas.platform.flipped = false;
                                                } else if (GameCanvas.friend.hit) {
                                                    // Places the hero at the friend's right edge, 10
                                                    // pixels in, and plays the hit sound only while more
                                                    // than 10 seconds remain.
                                                    GameCanvas.hero.setPosition(GameCanvas.friend.x + GameCanvas.friend.width - 10, GameCanvas.friend.y);
                                                    GameCanvas.hero.frameIndex = 15;
                                                    GameCanvas.friend.frameIndex = 0;
                                                    GameCanvas.friend.hit = false;
                                                    if (GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) {
                                                        GameCanvas.sound.playTrack(2, 70, 1, 1);
                                                    }
                                                }

                                                // Return to the ground. While scrollOffset is above
                                                // 0 the scene scrolls back at speed 32. At 0 the
                                                // hero moves down until his bottom edge meets 208;
                                                // then the stage is re-rolled and the next jump
                                                // restarts at direction 1.
                                                if (GameCanvas.ascending) {
                                                    if (GameCanvas.scrollOffset == 0) {
                                                        GameCanvas.moveScene(0);
                                                        // The hero's bottom edge is y + height, so he stops
                                                        // when it would reach the 208-pixel screen bottom.
                                                        if (GameCanvas.hero.y + GameCanvas.dropSpeed < 208 - GameCanvas.hero.height) {
                                                            GameCanvas.hero.originY = GameCanvas.dropSpeed;
                                                        } else {
                                                            GameCanvas.hero.setOrigin(0, 0);
                                                            GameCanvas.hero.y = 208 - GameCanvas.hero.height;
                                                            GameCanvas.hero.frameIndex = 21;
                                                            GameCanvas.sliding = false;
                                                            GameCanvas.ascending = false;
                                                            GameCanvas.bounced = true;
                                                            GameCanvas.this.resetStage(-1);
                                                            GameCanvas.this.direction = 1;
                                                            // With direction 1 and maxSpeed 12, this gives 208 /
                                                            // 12 = 17 rising ticks.
                                                            GameCanvas.dropDistance = Math.abs(GameCanvas.this.direction * 208 / GameCanvas.maxSpeed);
                                                            GameCanvas.dropStep = 0;
                                                            GameCanvas.dropSpeed = GameCanvas.maxSpeed;
                                                            GameCanvas.dropping = false;
                                                            if (GameCanvas.canVibrate && GameCanvas.vibrateOn) {
                                                                GameCanvas.this.midlet.display.vibrate(1000);
                                                            }

                                                            if (GameCanvas.sound.enabled && GameCanvas.timeLeft > 10) {
                                                                GameCanvas.sound.playTrack(2, 70, 1, 1);
                                                            }
                                                        }
                                                    } else {
                                                        // 32 is the highest value maxSpeed can reach, so the
                                                        // ride back down runs at top speed.
                                                        GameCanvas.dropSpeed = 32;
                                                        GameCanvas.moveScene(-1);
                                                    }
                                                }
                                            } else if (GameCanvas.dropStep < GameCanvas.dropDistance) {
                                                GameCanvas.moveScene(1);
                                                GameCanvas.dropStep++;
                                                if (GameCanvas.hero.y + 4 < 208 - GameCanvas.hero.height) {
                                                    GameCanvas.hero.originY = 4;
                                                } else {
                                                    GameCanvas.hero.originY = 0;
                                                    GameCanvas.hero.y = 208 - GameCanvas.hero.height;
                                                }
                                            } else if (GameCanvas.dropStep == GameCanvas.dropDistance) {
                                                GameCanvas.moveScene(0);
                                                if (GameCanvas.dropSpeed > 0) {
                                                    if (GameCanvas.maxSpeed <= 12) {
                                                        GameCanvas.dropSpeed--;
                                                    } else if (GameCanvas.maxSpeed <= 20) {
                                                        GameCanvas.dropSpeed -= 2;
                                                    } else if (GameCanvas.maxSpeed <= 24) {
                                                        GameCanvas.dropSpeed -= 3;
                                                    } else if (GameCanvas.maxSpeed <= 28) {
                                                        GameCanvas.dropSpeed -= 4;
                                                    } else {
                                                        GameCanvas.dropSpeed -= 5;
                                                    }

                                                    GameCanvas.hero.originY = -GameCanvas.dropSpeed;
                                                } else {
                                                    GameCanvas.hero.setOrigin(0, 0);
                                                    GameCanvas.dropStep++;
                                                    GameCanvas.hero.frameIndex = 7;
                                                    GameCanvas.baseState = 7;
                                                }
                                            } else if (GameCanvas.dropStep > GameCanvas.dropDistance) {
                                                if (GameCanvas.dropSpeed < GameCanvas.maxSpeed) {
                                                    if (GameCanvas.maxSpeed <= 12) {
                                                        GameCanvas.dropSpeed++;
                                                    } else if (GameCanvas.maxSpeed <= 20) {
                                                        GameCanvas.dropSpeed += 2;
                                                    } else if (GameCanvas.maxSpeed <= 24) {
                                                        GameCanvas.dropSpeed += 3;
                                                    } else if (GameCanvas.maxSpeed <= 28) {
                                                        GameCanvas.dropSpeed += 4;
                                                    } else {
                                                        GameCanvas.dropSpeed += 5;
                                                    }
                                                }

                                                if (GameCanvas.ropeState == 0) {
                                                    GameCanvas.dropSpeed = 8;
                                                }

                                                // Once the scene is at ground level, the hero
                                                // himself drops dropSpeed + 4 pixels per tick until
                                                // he reaches y 95, his standing row.
                                                if (GameCanvas.scrollOffset == 0) {
                                                    GameCanvas.moveScene(0);
                                                    // ropeState 3 returns to -1 once the scene is back
                                                    // at the ground.
                                                    if (GameCanvas.ropeState == 3) {
                                                        GameCanvas.ropeState = -1;
                                                    }

                                                    if (GameCanvas.hero.y + GameCanvas.dropSpeed + 4 < 95) {
                                                        GameCanvas.hero.setOrigin(0, GameCanvas.dropSpeed + 4);
                                                    } else {
                                                        GameCanvas.hero.setOrigin(0, 0);
                                                        GameCanvas.hero.y = 95;
                                                        GameCanvas.hero.frameIndex = 1;
                                                        // Landing. The stage is re-rolled and the next jump
                                                        // height changes: landing inside x 30..146 raises
                                                        // direction by one up to 4, and landing near an edge
                                                        // lowers it down to 1. From direction 2 at maxSpeed
                                                        // 12, a centered landing gives direction 3 and
                                                        // dropDistance 624 / 12 = 52.
                                                        GameCanvas.baseState = 2;
                                                        GameCanvas.dropStep = 0;
                                                        GameCanvas.this.resetStage(-1);
                                                        if (GameCanvas.this.direction < 5) {
                                                            if (GameCanvas.hero.x >= 30 && GameCanvas.hero.x + GameCanvas.hero.width <= 146) {
                                                                if (GameCanvas.this.direction < 4) GameCanvas.this.direction++;
                                                            } else if (GameCanvas.this.direction > 1) {
                                                                GameCanvas.this.direction--;
                                                            }

                                                            GameCanvas.dropDistance = Math.abs(GameCanvas.this.direction * 208 / GameCanvas.maxSpeed);
                                                        }

                                                        // A pending speed-up takes effect on the ground.
                                                        // maxSpeed rises by 4 to at most 32 and dropDistance
                                                        // is recomputed, so at the same direction the rise
                                                        // is shorter: 3 * 208 / 16 = 39 ticks instead of 52.
                                                        if (GameCanvas.speedUp) {
                                                            if (GameCanvas.maxSpeed < 32) GameCanvas.maxSpeed += 4;
                                                            GameCanvas.speedUp = false;
                                                            GameCanvas.dropSpeed = GameCanvas.maxSpeed;
                                                            GameCanvas.dropDistance = Math.abs(GameCanvas.this.direction * 208 / GameCanvas.maxSpeed);
                                                        }

                                                        // ropeState 0 ends here: it goes back to -1, and the
                                                        // next jump restarts from direction 1 at full speed.
                                                        if (GameCanvas.ropeState == 0) {
                                                            GameCanvas.ropeState = -1;
                                                            GameCanvas.dropSpeed = GameCanvas.maxSpeed;
                                                            GameCanvas.this.direction = 1;
                                                            GameCanvas.dropDistance = Math.abs(GameCanvas.this.direction * 208 / GameCanvas.maxSpeed);
                                                        }

                                                        // Running out of time, or reaching the goal in level
                                                        // mode, ends play after this landing; in mode -1
                                                        // play ends only when time runs out.
                                                        if (GameCanvas.timeLeft == 0 || GameCanvas.mode > -1 && GameCanvas.score == GameCanvas.targetScore) {
                                                            GameCanvas.sliding = false;
                                                            GameCanvas.hero.frameIndex = 0;
                                                            GameCanvas.needsRedraw = false;
                                                            GameCanvas.fieldRefresh = true;
                                                        }

                                                        // Starts the three-step surface animation that
                                                        // drawScrollBackground advances.
                                                        GameCanvas.swingPhase = 1;
                                                    }
                                                } else {
                                                    if (GameCanvas.hero.y - 4 > 0) {
                                                        GameCanvas.hero.originY = -4;
                                                    } else {
                                                        GameCanvas.hero.originY = 0;
                                                        GameCanvas.hero.y = 0;
                                                    }

                                                    GameCanvas.moveScene(-1);
                                                }
                                            }
                                        } else if (GameCanvas.mode > -1 && GameCanvas.score == GameCanvas.targetScore || GameCanvas.timeLeft == 0) {
                                            if (GameCanvas.swingPhase == 1) {
                                                GameCanvas.hero.y += 2;
                                            } else if (GameCanvas.swingPhase == 2) {
                                                GameCanvas.hero.y -= 6;
                                            } else if (GameCanvas.swingPhase == 0) {
                                                GameCanvas.hero.y += 4;
                                                GameCanvas.bonusActive = true;
                                            }

                                            GameCanvas.fieldRefresh = true;
                                        }
                                    }
                                } else {
                                    // End-of-stage pause. Sounds stop on the second tick, and the
                                    // result is handled on tick 40, about 3.3 seconds after play
                                    // ended.
                                    GameCanvas.needsRedraw = false;
                                    GameCanvas.stageTicks++;
                                    if (GameCanvas.stageTicks == 2) {
                                        GameCanvas.stopSounds();
                                        if (GameCanvas.score == GameCanvas.targetScore && GameCanvas.sound.enabled) {
                                            GameCanvas.sound.playTrack(7, 50, 1, 1);
                                        }
                                    }

                                    if (GameCanvas.stageTicks == 40) {
                                        if (GameCanvas.mode > -1) {
                                            if (GameCanvas.score == GameCanvas.targetScore) {
                                                // Only a stage of the highest unlocked level counts
                                                // toward progress; replaying an earlier level just
                                                // moves on to the scores screen.
                                                if (GameCanvas.levelIndex == GameCanvas.unlockedLevels) {
                                                    GameCanvas.this.levelGridData[GameCanvas.levelIndex][GameCanvas.mode] = 1;
                                                    GameCanvas.clearedCount = 0;

                                                    for (int cell = 0; cell < GameCanvas.this.levelGridData[GameCanvas.levelIndex].length; cell++) {
                                                        if (GameCanvas.this.levelGridData[GameCanvas.levelIndex][cell] == 1) {
                                                            GameCanvas.clearedCount++;
                                                        }
                                                    }

                                                    // A level with all five stages cleared unlocks the
                                                    // next one, up to index 4. Example: on level 1 with
                                                    // stages 0, 1, 3 and 4 already cleared, clearing
                                                    // stage 2 gives clearedCount 5 and unlockedLevels 2.
                                                    if (GameCanvas.clearedCount == 5 && GameCanvas.unlockedLevels < 4) {
                                                        GameCanvas.unlockedLevels++;
                                                    }

                                                    // Saves after each counted win. savedScore is passed
                                                    // unchanged, so the stored endless score is kept.
                                                    GameCanvas.this.levelData.save(GameCanvas.savedScore, GameCanvas.this.levelGridData, GameCanvas.unlockedLevels, GameCanvas.this.scoreTable);
                                                    // The ending screen 61 follows only when every level
                                                    // is unlocked and level 4 has all five stages
                                                    // cleared; otherwise the scores screen 50 is next.
                                                    if (GameCanvas.unlockedLevels < 4) {
                                                        GameCanvas.this.showTransition(50);
                                                    } else if (GameCanvas.levelIndex == 4 && GameCanvas.clearedCount == 5) {
                                                        GameCanvas.this.showTransition(61);
                                                    } else {
                                                        GameCanvas.this.showTransition(50);
                                                    }
                                                } else {
                                                    GameCanvas.this.showTransition(50);
                                                }
                                            } else {
                                                // Goal missed: screen 61 shows the lose picture,
                                                // because score is below targetScore.
                                                GameCanvas.this.showTransition(61);
                                            }
                                        } else {
                                            // Endless mode passes its final score as the first
                                            // save argument and keeps it in savedScore, so later
                                            // saves write it again; scene 51 then sends it.
                                            GameCanvas.this.levelData.save(GameCanvas.score, GameCanvas.this.levelGridData, GameCanvas.unlockedLevels, GameCanvas.this.scoreTable);
                                            GameCanvas.savedScore = GameCanvas.score;
                                            GameCanvas.this.showTransition(51);
                                        }
                                    }
                                }

                                // sprites.tick runs after all the state changes above, on every
                                // screen-91 tick, the intro card included.
                                GameCanvas.sprites.tick();
                            }

                            // When tick returns 1 and reverse is 0, a scene was just revealed:
                            // keys are accepted again and tick restarts at 0 for the new screen's
                            // animations. Any other reverse value is the target stored by
                            // showTransition, and it is loaded now. The loading screens 31 to 33
                            // are excluded, so their wipe never starts a second load.
                            if (GameCanvas.this.transition.tick() == 1) {
                                if (GameCanvas.this.transition.reverse == 0) {
                                    if (GameCanvas.this.screenId == 91) {
                                        GameCanvas.this.fading = false;
                                    }

                                    GameCanvas.tick = 0;
                                    GameCanvas.needsRedraw = true;
                                } else if (GameCanvas.this.screenId != 31 && GameCanvas.this.screenId != 32 && GameCanvas.this.screenId != 33) {
                                    GameCanvas.this.loadScene(GameCanvas.this.transition.reverse);
                                }
                            }

                            // Cleared on every running tick and counted only in the paused branch.
                            GameCanvas.idleTicks = 0;
                            // Screen 92 also needs sprite steps, for its scrolling story scene.
                            if (GameCanvas.this.screenId == 92) {
                                GameCanvas.sprites.tick();
                            } else if (GameCanvas.this.screenId != 30 && GameCanvas.this.screenId != 31 && GameCanvas.this.screenId != 32) {
                                // Screen 20 shows the closing logos for a little over 24 ticks,
                                // about two seconds, and then exits the application.
                                if (GameCanvas.this.screenId == 20 && GameCanvas.tick > 24) {
                                    GameCanvas.this.midlet.destroyApp(false);
                                    GameCanvas.this.midlet.notifyDestroyed();
                                }
                            } else if (GameCanvas.this.midlet.splash != null) {
                                GameCanvas.this.midlet.splash.repaint();
                            }

                            // Most screens are redrawn on every tick. Screens 60, 61, 11, 43 and
                            // the level intro card change little, so they are redrawn on every
                            // tick only while a wipe runs (needsRedraw false) and otherwise every
                            // 5th tick. Screen 41 repaints without waiting in serviceRepaints.
                            if (GameCanvas.this.screenId != 60
                                && GameCanvas.this.screenId != 61
                                && (GameCanvas.this.screenId != 91 || !GameCanvas.inLevelMode)
                                && GameCanvas.this.screenId != 11
                                && GameCanvas.this.screenId != 43) {
                                GameCanvas.this.repaint();
                                if (GameCanvas.this.screenId != 41) {
                                    GameCanvas.this.serviceRepaints();
                                }
                            } else if (!GameCanvas.needsRedraw) {
                                GameCanvas.this.repaint();
                                GameCanvas.this.serviceRepaints();
                            } else if (GameCanvas.tick % 5 == 0) {
                                GameCanvas.this.repaint();
                                GameCanvas.this.serviceRepaints();
                            }
                        } else {
                            // Paused: only the game screen keeps repainting, so its pause menu and
                            // suspend screen stay visible.
                            GameCanvas.idleTicks++;
                            if (GameCanvas.this.screenId == 91) {
                                GameCanvas.this.repaint();
                            }
                        }
                    }
                },
                0L,
                83L
            );
        }

        // A missing font sheet leaves its field null, and the failure is not reported.
        try {
            this.smallChars = Image.createImage("/SmallChars.i");
            this.mediumChars = Image.createImage("/MediumChars.i");
            this.largeChars = Image.createImage("/LargeChars.i");
        } catch (Exception e) {
        }

        this.scoreUploader = new ScoreUploader(app);
    }

    /**
     * Draws into the shared back buffer and then copies it out in a single drawImage, so the
     * visible screen never shows a half-drawn frame.
     */
    public final void paint(Graphics graphics) {
        this.backBuffer.setClip(0, 0, 176, 208);
        // Screens 11, 12 and 43 share paintLanguage, and 60 and 61 share paintEnding. An id with
        // no branch draws nothing new and keeps the previous buffer contents.
        if (this.screenId == 91) {
            this.paintGame();
        } else if (this.screenId != 11 && this.screenId != 12 && this.screenId != 43) {
            if (this.screenId == 13 || this.screenId == 14 || this.screenId == 15) {
                this.paintTitle();
            } else if (this.screenId == 31 || this.screenId == 32 || this.screenId == 33) {
                this.paintLoading();
            } else if (this.screenId == 42) {
                this.paintAbout();
            } else if (this.screenId == 41) {
                this.paintTutorial();
            } else if (this.screenId == 70) {
                this.paintOptions();
            } else if (this.screenId == 92) {
                this.paintWorld();
            } else if (this.screenId != 60 && this.screenId != 61) {
                if (this.screenId == 50) {
                    this.paintScores();
                } else if (this.screenId == 20) {
                    this.paintSplash();
                }
            } else {
                this.paintEnding();
            }
        } else {
            this.paintLanguage();
        }

        // The wipe is drawn over every screen except the loading screens, which therefore show no
        // transition.
        if (this.screenId != 31 && this.screenId != 32 && this.screenId != 33) {
            this.transition.drawWipe(this.backBuffer, this.mainLogo);
        }

        // Resets the clip that drawText and the sprite drawing leave changed, then draws a 1-pixel
        // black border around the screen.
        this.backBuffer.setClip(0, 0, 176, 208);
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.drawRect(0, 0, 175, 207);
        graphics.drawImage(this.backImage, 0, 0, 0);
    }

    /**
     * On the game screen the game stays paused after the canvas returns: the suspend screen chosen
     * by hideNotify remains until soft key -6 resumes play.
     */
    public final void showNotify() {
        if (this.screenId != 91) {
            this.paused = false;
            // The language and intro screens 11 and 12 come before the title music; on every other
            // screen the music restarts here.
            if (this.screenId != 11 && this.screenId != 12 && sound.enabled) {
                if (soundAlt == null) {
                    sound.playTrack(0, 70, 1, 0);
                } else {
                    soundAlt.playTrack(0, 70, 1, -1);
                }
            }
        }

        repaintAll = true;
        this.repaint();
        this.serviceRepaints();
    }

    /**
     * Called when the canvas is hidden. All sounds stop, the timer logic halts and the game screen
     * switches to its suspend phase 2; needsRedraw is set so that the resume key is not dropped.
     */
    public final void hideNotify() {
        stopSounds();
        this.paused = true;
        this.fading = true;
        this.phase = 2;
        idleTicks = 0;
        wipeWidth = 0;
        repaintAll = true;
        this.repaint();
        needsRedraw = true;
    }

    /**
     * Keys are routed by screenId only while needsRedraw is true; showTransition clears it, so
     * presses during a wipe are dropped. After a failed score fetch only soft key -7 is accepted,
     * and it restores the saved score table.
     */
    public final void keyPressed(int keyCode) {
        if (uploadFailed) {
            if (keyCode == -7) {
                uploadFailed = false;
                scoreTable = levelData.labels;
                return;
            }
        } else if (needsRedraw) {
            if (this.screenId == 91) {
                this.handleGameKey(keyCode);
            } else if (this.screenId == 11 || this.screenId == 43 || this.screenId == 12) {
                this.handleLanguageKey(keyCode);
            } else if (this.screenId == 13 || this.screenId == 14 || this.screenId == 15) {
                this.handleMenuKey(keyCode);
            } else if (this.screenId == 50) {
                this.handleScoresKey(keyCode);
            } else if (this.screenId == 42) {
                this.handleAboutKey(keyCode);
            } else if (this.screenId == 41) {
                this.handleTutorialKey(keyCode);
            } else if (this.screenId == 70) {
                this.handleOptionsKey(keyCode);
            } else if (this.screenId == 92) {
                this.handleStoryKey(keyCode);
            } else if (this.screenId == 60 || this.screenId == 61) {
                this.handleEndKey(keyCode);
            }
        }
    }

    /**
     * Key repeats are passed on only on the game screen.
     */
    public final void keyRepeated(int keyCode) {
        if (this.screenId == 91) {
            this.keyRepeatedAction(keyCode);
        }
    }

    /**
     * Key releases stop the hero's sideways move, again only on screen 91.
     */
    public final void keyReleased(int keyCode) {
        if (this.screenId == 91) {
            this.keyReleasedAction(keyCode);
        }
    }

    /**
     * Stops the alternate player's track 0 and all nine tracks of the main player, slots 0 to 8,
     * whether or not they are playing.
     */
    public static void stopSounds() {
        if (soundAlt != null) {
            soundAlt.stopTrack(0, 0);
        }

        for (int slot = 0; slot < 9; slot++) {
            sound.stopTrack(slot, 0);
        }
    }

    /**
     * Loads a text resource as an array of lines, the form texts uses.
     */
    private static String[] loadLines(String path) {
        InputStream resourceAsStream = path.getClass().getResourceAsStream(path);
        // Starts at 1 and adds one per line feed, so the array has room for a final line without a
        // line feed. A missing resource leaves the count at 1 and returns a single null entry.
        int lineCount = 1;
        StringBuffer buffer = new StringBuffer();

        try {
            if (resourceAsStream != null) {
                int read;
                while ((read = resourceAsStream.read()) != -1) {
                    // Carriage returns are dropped here, so CR LF files split the same way as LF
                    // files: "ab\r\ncd" gives the lines ab and cd.
                    if (read != 13) {
                        buffer.append((char)read);
                    }

                    if (read == '\n') {
                        lineCount++;
                    }
                }

                resourceAsStream.close();
            }
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("Error ").append(e).toString());
        }

        String[] lines = new String[lineCount];
        int length = buffer.length();
        StringBuffer line = new StringBuffer();
        int lineIndex = 0;

        // A line feed ends a line, the last character ends the final line, and a backslash
        // followed by u turns the next four characters into one hex code point.
        for (int pos = 0; pos < length; pos++) {
            if (buffer.charAt(pos) == '\n') {
                lines[lineIndex++] = line.toString();
                line = new StringBuffer();
            } else if (pos == length - 1) {
                line.append(buffer.charAt(pos));
                lines[lineIndex++] = line.toString();
                line = new StringBuffer();
            } else if (buffer.charAt(pos) == '\\' && buffer.charAt(pos + 1) == 'u') {
                // \\uXXXX escape in the text resource
                StringBuffer hex;
                (hex = new StringBuffer()).append(new char[]{buffer.charAt(pos + 2), buffer.charAt(pos + 3), buffer.charAt(pos + 4), buffer.charAt(pos + 5)});
                // Skips the u and the four hex digits; the loop's own increment then moves past
                // the last digit.
                char ch = (char)Integer.parseInt(hex.toString(), 16);
                pos += 5;
                line.append(ch);
            } else {
                line.append(buffer.charAt(pos));
            }
        }

        return lines;
    }

    /**
     * Greedy word wrap by pixel width. State 0 builds the first word character by character and
     * breaks it when the line is already too wide. After the first space or line feed, state 1
     * collects whole words and moves a word to a new line when line, space and word together
     * exceed maxWidth. Line feeds count as spaces, not as forced breaks. Example in the medium
     * font with maxWidth 20: "ab cd" measures 31, so the result is ab and cd.
     */
    private static Vector wrapText(String text, int maxWidth, int font) {
        Vector lines = new Vector();
        String line = "";
        String word = "";
        String part = "";
        int state = 0;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ' && text.charAt(i) != '\n' && state == 0) {
                // The width is checked before the character is added, so a first word can run one
                // character past maxWidth.
                if (measureText(line, font) > maxWidth) {
                    lines.addElement(line);
                    line = new StringBuffer().append(text.charAt(i)).append("").toString();
                } else {
                    line = new StringBuffer().append(line).append(text.charAt(i)).toString();
                }
            } else if (state == 1 && text.charAt(i) != ' ' && text.charAt(i) != '\n') {
                word = new StringBuffer().append(word).append(text.charAt(i)).toString();
            }

            // A word is complete at a space, a line feed or the last character; the last character
            // has just been appended to word above.
            if (state == 1 && (text.charAt(i) == ' ' || text.charAt(i) == '\n' || i == text.length() - 1)) {
                if (measureText(new StringBuffer().append(line).append(" ").append(word).toString(), font) > maxWidth) {
                    lines.addElement(line);
                    line = word;
                    word = "";

                    // A single word wider than maxWidth is cut into pieces: part grows one
                    // character at a time, and as soon as it is too wide, everything before that
                    // character becomes a line.
                    while (measureText(line, font) > maxWidth) {
                        for (int j = 0; j < line.length(); j++) {
                            if (measureText(part = new StringBuffer().append(part).append(line.charAt(j)).toString(), font) > maxWidth) {
                                lines.addElement(part.substring(0, j));
                                part = "";
                                line = line.substring(j, line.length());
                                break;
                            }
                        }
                    }
                } else {
                    line = new StringBuffer().append(line).append(" ").append(word).toString();
                    word = "";
                }
            }

            if (state == 0 && (text.charAt(i) == ' ' || text.charAt(i) == '\n')) {
                state = 1;
            }
        }

        // Final flush: the pending word either fits on the current line or starts the last one.
        if (measureText(new StringBuffer().append(line).append(" ").append(word).toString(), font) > maxWidth) {
            lines.addElement(line);
            line = word;
            word = "";
        }

        if (word != "") {
            line = new StringBuffer().append(line).append(" ").append(word).toString();
        }

        if (line != "") {
            while (measureText(line, font) > maxWidth) {
                for (int i = 0; i < line.length(); i++) {
                    if (measureText(part = new StringBuffer().append(part).append(line.charAt(i)).toString(), font) > maxWidth) {
                        lines.addElement(part.substring(0, i));
                        part = "";
                        line = line.substring(i, line.length());
                        break;
                    }
                }
            }

            // Keeps a trailing space of the input on the last line.
            if (text.charAt(text.length() - 1) == ' ') {
                line = new StringBuffer().append(line).append(" ").toString();
            }

            lines.addElement(line);
            return lines;
        } else {
            return lines;
        }
    }

    /**
     * Applies the same vertical origin to all 16 balls, the stick, the friend when a card slot
     * exists, and the platform when it is shown. dir 1 shifts them by +dropSpeed and raises
     * scrollOffset, -1 does the opposite, and 0 stops them. It indexes the 16-ball array that
     * resetGame builds.
     */
    public static void moveScene(int dir) {
        if (dir == 1) {
            scrollOffset += dropSpeed;

            for (int i = 0; i < 16; i++) {
                balls[i].setOrigin(0, dropSpeed);
            }

            stick.setOrigin(0, dropSpeed);
            if (cardSlot != -1) {
                friend.setOrigin(0, dropSpeed);
            }

            if (!platform.hidden) {
                platform.originY = dropSpeed;
            }
        } else if (dir == 0) {
            for (int i = 0; i < 16; i++) {
                balls[i].setOrigin(0, 0);
            }

            stick.setOrigin(0, 0);
            if (cardSlot != -1) {
                friend.setOrigin(0, 0);
            }

            if (!platform.hidden) {
                platform.originY = 0;
            }
        } else if (dir == -1) {
            scrollOffset -= dropSpeed;
            // Clamped at 0 so the background and the ball rows never scroll below ground level.
            if (scrollOffset < 0) scrollOffset = 0;

            for (int i = 0; i < 16; i++) {
                balls[i].setOrigin(0, -dropSpeed);
            }

            stick.setOrigin(0, -dropSpeed);
            if (cardSlot != -1) {
                friend.setOrigin(0, -dropSpeed);
            }

            if (!platform.hidden) {
                platform.originY = -dropSpeed;
            }
        }
    }

    /**
     * Re-rolls the 4 by 4 ball grid of the current stage: colors, face columns, six gaps, an
     * optional friend and platform, and the stick. Rows are one floor (208 pixels) apart and start
     * at scrollOffset, so the grid lines up with the scene at the moment of the call.
     */
    public final void resetStage(int spawnMode) {
        pickCount = 0;

        for (int idx = 0; idx < 16; idx++) {
            balls[idx].show();
            // Columns are at x 10, 55, 100 and 145. Row r sits at y scrollOffset - 208 * r, so
            // ball 5 is in column 1, one floor up.
            slotX = 10 + idx % 4 * 45;
            slotY = -idx / 4 * 208 + scrollOffset;
            // Mode 0 favors the stage color: rolls 0..3 (40 percent) give startColor, and the rest
            // pick one of the other three colors. Example: startColor 2 and roll 7 give (2 + 1 +
            // 1) % 4 = 0.
            if (mode == 0) {
                int roll;
                if ((roll = Math.abs(rng.nextInt()) % 10) < 4) {
                    ballKind = startColor;
                } else {
                    ballKind = (startColor + (1 + roll % 3)) % 4;
                }
            } else {
                // Other modes draw 0..20 and divide by 5, so kinds 0..3 each get 5 chances in 21,
                // and kind 4, the flickering color, only 1.
                ballKind = Math.abs(rng.nextInt()) % 21 / 5;
            }

            balls[idx].setPosition(slotX, slotY, ballKind);
            balls[idx].setOrigin(0, 0);
            // Each ball has an even chance to get the next of the first four face columns, 0 to 3
            // in order, worth 20 points. Every other ball gets column 4 and 10 points.
            if (Math.abs(rng.nextInt()) % 2 == 0) {
                if (pickCount < 4) {
                    ballKinds[idx] = pickCount;
                    pickCount++;
                    balls[idx].points = 20;
                } else {
                    ballKinds[idx] = 4;
                    balls[idx].points = 10;
                }
            } else {
                ballKinds[idx] = 4;
                balls[idx].points = 10;
            }
        }

        // Six gaps. Entry i hides one ball in row i % 4, so rows 0 to 3 get one gap each and rows
        // 0 and 1 a second one. If the second gap matches the first, its column moves one to the
        // right with wrap-around: offset 2 becomes 3.
        for (int idx = 0; idx < 6; idx++) {
            int offset = Math.abs(rng.nextInt()) % 4;
            slotKinds[idx] = idx % 4 * 4 + offset;
            if (idx > 3 && slotKinds[idx] == slotKinds[idx % 4]) {
                slotKinds[idx] = idx % 4 * 4 + (offset + 1) % 4;
            }

            balls[slotKinds[idx]].hide();
        }

        // Half of all stages get a friend: a random ball, moved on by 2 for each gap it matches,
        // checked in slotKinds order. The friend is kept only if that ball is visible and its y is
        // under 144, since the friend is drawn 41 pixels above it; otherwise cardSlot becomes -1.
        if (Math.abs(rng.nextInt()) % 2 == 0) {
            cardSlot = Math.abs(rng.nextInt()) % 16;

            for (int idx = 0; idx < 6; idx++) {
                if (cardSlot == slotKinds[idx]) {
                    cardSlot = (cardSlot + 2) % 16;
                }
            }

            if (!balls[cardSlot].hidden && balls[cardSlot].y < 144) {
                ballKinds[cardSlot] = 5;
                friend.setPosition(balls[cardSlot].x - 8, balls[cardSlot].y - 41);
                friend.frameIndex = 3;
                friend.show();
                balls[cardSlot].points = 20;
            } else {
                cardSlot = -1;
                friend.hide();
            }
        } else {
            cardSlot = -1;
            friend.hide();
        }

        // Only spawnMode -1 rolls the platform: one chance in obstacleChance (10 after resetGame)
        // to place it 48 pixels above a random row's floor, with size 2 or 3.
        if (spawnMode == -1) {
            if (Math.abs(rng.nextInt()) % obstacleChance == 0) {
                obstacleRow = Math.abs(rng.nextInt()) % 4;
                obstacleSize = 2 + Math.abs(rng.nextInt()) % 2;
                platform.setPosition(0, -obstacleRow * 208 - 48, obstacleSize);
                platform.frameIndex = 0;
                platform.show();
            } else {
                platform.hide();
            }
        }

        // The stick is always re-rolled at y -772, with a random x that keeps its full width
        // inside the 176-pixel screen.
        stickX = Math.abs(rng.nextInt()) % (176 - stick.width);
        stickKind = Math.abs(rng.nextInt()) % 5;
        stick.setPosition(stickX, -772, stickKind);
        stick.setOrigin(0, 0);
        stick.show();
    }

    /**
     * Maps a ball or chain color index to the back buffer color: 0 red, 1 blue, 2 yellow, 3 green.
     * 4 gives a new random mix of full or zero channels on each call, so it flickers between
     * paints. Any other value, including -1 for an empty slot, gives white.
     */
    private static void setColorByIndex(int index) {
        switch(index) {
            case 0:
                backBuffer.setColor(255, 0, 0);
                break;
            case 1:
                backBuffer.setColor(0, 0, 255);
                break;
            case 2:
                backBuffer.setColor(255, 255, 0);
                break;
            case 3:
                backBuffer.setColor(0, 255, 0);
                break;
            case 4:
                backBuffer.setColor(Math.abs(rng.nextInt()) % 2 * 255, Math.abs(rng.nextInt()) % 2 * 255, Math.abs(rng.nextInt()) % 2 * 255);
                break;
            default:
                backBuffer.setColor(255, 255, 255);
                break;
        }
    }

    /**
     * Starts a stage from scratch. It clears the play flags, rebuilds every sprite and the
     * per-ball arrays, sets the stage goal and base timing, and marks level mode so the intro card
     * shows first. Endless mode rolls its stage here; level mode rolls it when -7 dismisses the
     * intro in handleGameKey.
     */
    private void resetGame() {
        phase = 0;
        bonusActive = false;
        sliding = false;
        started = false;
        dropping = false;
        showGain = false;
        bounced = false;
        speedUp = false;
        repaintAll = true;
        sprites.removeAllElements();
        // Goals grow with the level. On level 2 they are 7 in modes 0 and 3, 55 in mode 1, 11 in
        // mode 2 and 20 in mode 4.
        if (mode > -1) {
            canContinue = false;
            if (mode == 0) {
                startColor = Math.abs(rng.nextInt()) % 4;
                // Mode 0's card ball shows the stage color on the intro card, and it is hidden
                // again when the intro is dismissed.
                cardBall = new ItemSprite(0, 0, 176, 208);
                sprites.add(cardBall);
                cardBall.hide();
                targetScore = 3 + levelIndex * 2;
            } else if (mode == 1) {
                targetScore = 25 + levelIndex * 15;
                progressPercent = 0;
            } else if (mode == 2) {
                targetScore = 5 + levelIndex * 3;
            } else if (mode == 3) {
                targetScore = 3 + levelIndex * 2;
                sequenceColors = new int[]{-1, -1, -1};

                for (int i = 0; i < 3; i++) {
                    sequenceColors[i] = Math.abs(rng.nextInt()) % 4;
                }
            } else if (mode == 4) {
                targetScore = 10 + levelIndex * 5;
            }
        }

        // Counters shared on ItemSprite are static, so they are reset here for each stage.
        ItemSprite.level = 1;
        ItemSprite.levelThreshold = 1;
        ItemSprite.sequenceIndex = 0;
        elapsedSeconds = 0;
        maxSpeed = 12;
        timeLeft = 90;
        swingPhase = 0;
        stageTicks = 0;
        gainLevel = 0;
        letterIndex = 0;
        direction = 0;
        animStep = 0;
        dropStep = 0;
        ropeState = -1;
        score = 0;
        obstacleChance = 10;
        cardSlot = -1;
        swingCooldown = 0;
        scrollOffset = 0;
        obstacleRow = 0;
        // direction is 0 at this point, so dropDistance starts at 0; the first fire sets direction
        // 1 and recomputes it.
        dropDistance = Math.abs(direction * 208 / maxSpeed);
        dropSpeed = maxSpeed;
        pageIndex = 0;
        hero = new Hero(63, 95, 176, 208, 24);
        hero.frameIndex = 0;
        baseState = 2;
        sprites.add(hero);
        hero.hide();
        friend = new CharacterSprite(0, 0, 176, 208, 3);
        friend.frameIndex = 3;
        sprites.add(friend);
        friend.hide();
        platform = new FlipperSprite(0, 95, 176, 208, 5);
        sprites.add(platform);
        platform.hide();
        stickX = 10 + Math.abs(rng.nextInt()) % 144;
        stickKind = Math.abs(rng.nextInt()) % 5;
        stick = new Obstacle(stickX, -772, 176, 208);
        sprites.add(stick);
        stick.hide();
        // Sized for the 16 balls that moveScene, resetStage and paintGame index.
        ballKinds = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        slotKinds = new int[]{-1, -1, -1, -1, -1, -1};
        pickCount = 0;
        balls = new ItemSprite[16];

        for (int i = 0; i < 16; i++) {
            balls[i] = new ItemSprite(0, 0, 176, 208);
            sprites.add(balls[i]);
            balls[i].hide();
        }

        if (mode == -1) {
            this.resetStage(-1);
        }

        // Empty chain slots, which are drawn white.
        chainColors = new int[]{-1, -1, -1};
        matchedColors = new int[]{-1, -1, -1};
        // Stops the title music before play.
        if (soundAlt == null) {
            sound.stopTrack(0, 0);
        } else {
            soundAlt.stopTrack(0, 0);
        }

        System.gc();
        this.paused = false;
        this.fading = false;
        // inLevelMode means the intro card is showing; mode -1 skips it.
        if (mode > -1) {
            inLevelMode = true;
        } else {
            inLevelMode = false;
        }

        // Restarts tick so the tick-based blinks and the 60-tick key-repeat guard count from the
        // start of the stage.
        tick = 0;
    }

    /**
     * Fills menuTexts with the text lines a screen pages through: the about text for 42, the 19
     * tutorial lines for 41, one intro description per stage for 91 (indexed by mode), the six
     * story pages for 92, and the intro text and prompt for 12.
     */
    private void setMenuTexts(int screen) {
        if (screen == 42) {
            this.menuTexts = new String[]{texts[70], texts[71], texts[72]};
        } else if (screen == 41) {
            this.menuTexts = new String[]{
                texts[87],
                texts[88],
                texts[89],
                texts[90],
                texts[91],
                texts[92],
                texts[93],
                texts[94],
                texts[95],
                texts[96],
                texts[97],
                texts[98],
                texts[99],
                texts[100],
                texts[101],
                texts[102],
                texts[103],
                texts[104],
                texts[105]
            };
        } else if (screen == 91) {
            this.menuTexts = new String[]{texts[60], texts[61], texts[62], texts[63], texts[64]};
        } else if (screen == 92) {
            this.menuTexts = new String[]{texts[65], texts[66], texts[67], texts[128], texts[68], texts[69]};
        } else if (screen == 12) {
            this.menuTexts = new String[]{texts[57], texts[127]};
        }
    }

    /**
     * Switches screens off the timer thread. Screen 30 makes the timer logic idle, the game, title
     * and scores targets get their loading screens 31, 32 and 33, and a new thread waits, loads
     * and finally calls changeScreen. For 13 and 91 the wait keeps the loading screen up for at
     * least a second; other targets wait only 50 ms.
     */
    public final void loadScene(int scene) {
        // paused is set and then cleared at once; it is screenId 30 that keeps the timer task idle
        // from here on.
        this.paused = true;
        this.screenId = 30;
        this.paused = false;
        loadProgress = 0;
        if (scene == 91) {
            this.screenId = 31;
        } else if (scene == 13) {
            this.screenId = 32;
        } else if (scene == 51) {
            this.screenId = 33;
        }

        (
                new Thread() {
                    public int target;

                    {
                        // Captures the target for the thread, which later replaces 51 with 50.
                        this.target = scene;
                    }

                    public final void run() {
                        try {
                            // Target 51 fetches the online scores first and then shows the scores
                            // screen 50, whether or not the fetch worked.
                            if (this.target != 13 && this.target != 91) {
                                if (this.target == 51) {
                                    try {
                                        // Fetches using the second stored score. A table whose
                                        // first cell reads "true" is kept and saved; any other
                                        // reply, or an exception, sets uploadFailed.
                                        GameCanvas.this.scoreTable = GameCanvas.this.scoreUploader.fetchScores(GameCanvas.this.levelData.scores[1], 5);
                                        if (GameCanvas.this.scoreTable[0][0].equals("true")) {
                                            GameCanvas.this.uploadFailed = false;
                                            GameCanvas.this.levelData.save(GameCanvas.savedScore, GameCanvas.this.levelGridData, GameCanvas.unlockedLevels, GameCanvas.this.scoreTable);
                                        } else {
                                            GameCanvas.this.uploadFailed = true;
                                        }
                                    } catch (Exception e) {
                                        GameCanvas.this.uploadFailed = true;
                                    }

                                    this.target = 50;
                                    Thread.sleep(1000L);
                                }
                            } else {
                                Thread.sleep(1000L);
                            }

                            Thread.sleep(50L);
                        } catch (Exception ignored) {
                        }

                        // Runs on this loader thread, not on the timer or event thread, so screen
                        // setup and image loading happen here while the timer keeps drawing the
                        // loading screen.
                        GameCanvas.this.changeScreen(this.target);
                    }
                }
            )
            .start();
    }

    /**
     * Starts a wipe whose completion loads target. Clearing needsRedraw drops key presses and
     * switches the static screens to per-tick redraws until the new screen is revealed.
     */
    public final void showTransition(int target) {
        needsRedraw = false;
        // The reveal in changeScreen uses the same geometry with target 0, which is how the timer
        // tells the two wipes apart when tick completes.
        this.transition.configure(0, 0, 176, 208, 8, target, 6, 1);
    }

    /**
     * Prefers the media API. If the Player class loads, a MidiPlayer is created as soundAlt next
     * to the main AudioManager; if a lookup or the instance creation fails, only the main
     * AudioManager is built and soundAlt stays null.
     */
    private static void initSound() {
        try {
            Class.forName("javax.microedition.media.Player");
            soundAlt = (AudioManager)Class.forName("MidiPlayer").newInstance();
            sound = new AudioManager();
            sound.initPlayers();
        } catch (Exception e) {
            sound = new AudioManager();
            sound.initPlayers();
        }
    }

    /**
     * Prepares one screen's resources and state and only then stores it in screenId, so paint
     * never sees a screen whose images and sprites are not ready. After the switch, every screen
     * except 11, 12 and 13 gets a reveal wipe with target 0.
     */
    public final void changeScreen(int screen) {
        switch(screen) {
            case 11:
                // First screen after the splash. Keys are accepted at once, because no wipe runs
                // here.
                needsRedraw = true;
                initSound();
                this.midlet.splash.advanceProgress();
                this.midlet.splash.advanceProgress();

                try {
                    if (back2Image == null) {
                        back2Image = Image.createImage("/back2.i");
                    }

                    if (pencil == null) {
                        pencil = Image.createImage("/pencil.i");
                    }

                    if (mainLogo == null) {
                        mainLogo = Image.createImage("/MainLogo.i");
                    }

                    arrowImages = new Image[4];
                    // The four arrows are built from one palette and one pixel block and differ in
                    // a single argument.
                    byte[] palette = AssetLoader.readBytes("/arrow.p");
                    byte[] pixels = AssetLoader.readBytes("/arrow.d");
                    arrowImages[0] = AssetLoader.buildImage(12, 16, 6, pixels, palette, 0, 0, 0, 0);
                    arrowImages[1] = AssetLoader.buildImage(12, 16, 6, pixels, palette, 0, 2, 0, 0);
                    arrowImages[2] = AssetLoader.buildImage(12, 16, 6, pixels, palette, 0, 3, 0, 0);
                    arrowImages[3] = AssetLoader.buildImage(12, 16, 6, pixels, palette, 0, 1, 0, 0);
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                }

                this.midlet.splash.advanceProgress();
                languageIndex = 0;
                tick = 0;
                this.midlet.display.setCurrent(this.midlet.gameCanvas);
                // A MIDP 2.0 profile is taken to mean the device can vibrate and open links.
                if (System.getProperty("microedition.profiles").indexOf("2.0", 0) >= 0) {
                    canVibrate = true;
                } else {
                    canVibrate = false;
                }

                this.repaint();
                break;
            case 12:
                this.setMenuTexts(screen);
                repaintAll = true;
                pageIndex = 0;
                pageCount = 0;
                tick = 0;
                break;
            case 13:
                // Title load. loadProgress climbs in 5-pixel steps, twenty of them, so the bar
                // reaches its full 100 pixels when loading is done. Each image is loaded only
                // while its field is still null, so a later visit reloads only what is missing.
                loadProgress = 0;
                loadProgress += 5;

                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }

                String appProperty = this.midlet.getAppProperty("gid");
                // LevelData is built from the gid application property, and its labels become the
                // initial score table.
                levelData = new LevelData(appProperty);
                scoreTable = levelData.labels;

                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
                loadProgress += 5;
                unlockedLevels = 0;
                // scores[0] becomes savedScore, table is the cleared-mode table, and option
                // seeds unlockedLevels.
                savedScore = levelData.scores[0];
                levelGridData = levelData.table;
                unlockedLevels = levelData.option;
                loadProgress += 5;

                try {
                    if (back1Image == null) {
                        back1Image = Image.createImage("/back1.i");
                    }
                    loadProgress += 5;
                    if (title == null) {
                        title = Image.createImage("/title.i");
                    }
                    loadProgress += 5;
                    Hero.loadImages();
                    loadProgress += 5;
                    ItemSprite.loadImages();
                    loadProgress += 5;
                    Obstacle.loadImages();
                    loadProgress += 5;
                    CharacterSprite.loadImages();
                    loadProgress += 5;
                    FlipperSprite.loadImages();
                    loadProgress += 5;
                    if (wall == null) {
                        wall = Image.createImage("/wall.i");
                    }

                    if (floor == null) {
                        floor = Image.createImage("/floor.i");
                    }
                    loadProgress += 5;
                    if (roof == null) {
                        roof = Image.createImage("/roof.i");
                    }
                    loadProgress += 5;
                    if (friends == null) {
                        friends = Image.createImage("/friends.i");
                    }
                    loadProgress += 5;
                    if (friends2 == null) {
                        friends2 = Image.createImage("/friends2.i");
                    }
                    loadProgress += 5;
                    if (ground == null) {
                        ground = Image.createImage("/ground.i");
                    }
                    loadProgress += 5;
                    if (face == null) {
                        face = Image.createImage("/face.i");
                    }
                    loadProgress += 5;
                    if (lock == null) {
                        lock = Image.createImage("/lock.i");
                    }
                    loadProgress += 5;
                    if (love == null) {
                        love = Image.createImage("/love.i");
                    }

                    if (cloud == null) {
                        cloud = Image.createImage("/cloud.i");
                    }
                    loadProgress += 5;
                    if (trophy == null) {
                        trophy = Image.createImage("/trophy.i");
                    }

                    if (number == null) {
                        number = Image.createImage("/number.i");
                    }
                    loadProgress += 5;
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                }

                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }

                // Title music starts once loading is done.
                if (sound.enabled) {
                    if (soundAlt == null) {
                        sound.playTrack(0, 70, 1, 0);
                    } else {
                        soundAlt.playTrack(0, 70, 1, -1);
                    }
                }
                loadProgress += 5;
                tick = 0;
                musicPending = false;
                break;
            case 14:
                // musicPending is set when a game screen is entered, so returning to the menu
                // restarts the music once.
                if (musicPending) {
                    if (sound.enabled) {
                        if (soundAlt == null) {
                            sound.playTrack(0, 70, 1, 0);
                        } else {
                            soundAlt.playTrack(0, 70, 1, -1);
                        }
                    }

                    musicPending = false;
                }

                // The item order is the order handleMenuKey switches on: item 0 leads to 92, 1 to
                // 60 or 15, 2 to 41, 3 to 70, 4 to 50, 5 to 42 and 6 to 20.
                this.mainItems = new String[]{texts[0], texts[1], texts[2], texts[3], texts[131], texts[6], texts[7]};
                this.stageTitles = new String[]{texts[9], texts[10], texts[11], texts[12], texts[13]};
                // Pause menu rows in the order handleGameKey handles them: resume, restart, stage
                // select, main menu, sound toggle and exit. Row 4 shows the current sound state.
                this.optionItems = new String[]{
                    texts[15],
                    texts[16],
                    texts[17],
                    texts[18],
                    new StringBuffer().append(texts[34]).append(" ").append(texts[35]).toString(),
                    texts[7]
                };
                this.modeNames = new String[]{texts[122], texts[123], texts[124], texts[125], texts[126]};
                if (!sound.enabled) {
                    this.optionItems[4] = new StringBuffer().append(texts[34]).append(" ").append(texts[36]).toString();
                }

                // A new sprite list is created here; screens 41, 91 and 92, reached later, empty
                // and refill this list rather than creating their own.
                this.sprites = new SpriteList();
                // mode stays -1 until a level stage is chosen; canContinue is recomputed when the
                // level menu item is chosen.
                mode = -1;
                modeIndex = 0;
                canContinue = true;
                titleX = -40;
                titleScroll = 0;
                tick = 0;
                break;
            case 15:
                // Level menu entry. After the story (canContinue set) or a fully cleared level,
                // the level list (page 2) opens with stage 0. After the pause menu's stage select
                // (menuIndex 2) or a finished level stage, the stage list (page 3) opens, and a
                // won stage moves mode to the next stage or, if that one is cleared, to the
                // highest uncleared stage. Example: row [1, 1, 0, 1, 0] after winning stage 0
                // gives 1, which is cleared, so mode becomes 4.
                if (canContinue || clearedCount == 5) {
                    this.subScreen = 2;
                    mode = 0;
                    clearedCount = 0;
                } else {
                    if (menuIndex == 2 || mode > -1 && bonusActive) {
                        this.subScreen = 3;
                        if (score == targetScore) {
                            mode = (mode + 1) % 5;
                            if (this.levelGridData[levelIndex][mode] == 1) {
                                for (int i = 0; i < 5; i++) {
                                    if (this.levelGridData[levelIndex][i] == 0) {
                                        mode = i;
                                    }
                                }
                            }
                        }
                    } else {
                        this.subScreen = 0;
                        mode = 0;
                    }
                }

                animStep = 0;
                pageIndex = 0;
                pageCount = 0;
                tick = 0;
                // The continue question starts on its first answer and the reset question on its
                // second.
                continueSelected = true;
                resetSelected = false;
                break;
            case 20:
                try {
                    // Closing logos for screen 20. Load failures are ignored, and paintSplash
                    // draws whatever was set.
                    this.midlet.splash.firstLogo = Image.createImage("/CompanyLogo.i");
                    this.midlet.splash.secondLogo = Image.createImage("/CompanyLogo1.i");
                    companyLogo2 = Image.createImage("/CompanyLogo2.i");
                } catch (Exception e) {
                }

                tick = 0;
                break;
            case 33:
                needsRedraw = false;
                this.loaderThread = null;
                this.loaderThread = new Thread(this);
                this.loaderThread.start();
                break;
            case 41:
                // Tutorial sprites: a friend, a platform, a stick and eight balls, all hidden
                // until a page shows them.
                this.setMenuTexts(screen);
                this.playing = false;
                repaintAll = true;
                fieldRefresh = true;
                this.subScreen = 0;
                animStep = 0;
                sprites.removeAllElements();
                friend = new CharacterSprite(0, 0, 176, 208, 3);
                friend.frameIndex = 0;
                sprites.add(friend);
                friend.hide();
                platform = new FlipperSprite(0, 95, 176, 208, 5);
                platform.frameIndex = 0;
                sprites.add(platform);
                platform.hide();
                stickX = 10 + Math.abs(rng.nextInt()) % 144;
                stickKind = Math.abs(rng.nextInt()) % 5;
                stick = new Obstacle(stickX, -772, 176, 208);
                sprites.add(stick);
                stick.hide();
                pickCount = 0;
                // The tutorial uses 8 balls. paintTutorial positions indices 0..6 and
                // handleTutorialKey touches all 8.
                balls = new ItemSprite[8];

                for (int i = 0; i < 8; i++) {
                    balls[i] = new ItemSprite(0, 0, 176, 208);
                    sprites.add(balls[i]);
                    balls[i].hide();
                }
                break;
            case 42:
            case 50:
                // The scores screen 50 needs no texts and no logo; 42 loads the logo that
                // paintAbout draws.
                if (screen != 50) {
                    this.setMenuTexts(screen);

                    try {
                        this.midlet.splash.firstLogo = Image.createImage("/CompanyLogo2.i");
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                    }
                }

                pageIndex = 0;
                pageCount = 0;
                menuIndex = 0;
                repaintAll = true;
                tick = 0;
                break;
            case 43:
                repaintAll = true;
                pageIndex = 0;

                try {
                    this.midlet.splash.firstLogo = Image.createImage("/CompanyLogo.i");
                    // Posters are loaded once, but firstLogo is replaced on every visit.
                    if (poster1 == null) {
                        poster1 = Image.createImage("/poster1.i");
                    }

                    if (poster2 == null) {
                        poster2 = Image.createImage("/poster2.i");
                    }

                    if (poster3 == null) {
                        poster3 = Image.createImage("/poster3.i");
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                }

                tick = 0;
                break;
            case 60:
                this.subScreen = 0;

                try {
                    if (story1 == null) {
                        story1 = Image.createImage("/story1.i");
                    }

                    if (story2 == null) {
                        story2 = Image.createImage("/story2.i");
                    }

                    if (story3 == null) {
                        story3 = Image.createImage("/story3.i");
                    }

                    if (story4 == null) {
                        story4 = Image.createImage("/story4.i");
                    }

                    // The overlay images exist only for language 0, and paintEnding draws them
                    // only in that case.
                    if (languageIndex == 0) {
                        if (story2a == null) {
                            story2a = Image.createImage("/story2a.i");
                        }

                        if (story3a == null) {
                            story3a = Image.createImage("/story3a.i");
                        }

                        if (story4a == null) {
                            story4a = Image.createImage("/story4a.i");
                        }
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                }

                tick = 0;
                break;
            case 61:
                this.subScreen = 0;

                try {
                    if (win == null) {
                        win = Image.createImage("/win.i");
                    }

                    if (lose == null) {
                        lose = Image.createImage("/lose.i");
                    }
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("Image not found\n").append(e).toString());
                }

                tick = 0;
                break;
            // Game load: three 30-pixel steps and a final 10 fill the 100-pixel bar.
            case 91:
                loadProgress = 0;

                try {
                    loadProgress += 30;
                    if (blur == null) {
                        blur = Image.createImage("/blur.i");
                    }
                    loadProgress += 30;
                    if (surface == null) {
                        surface = Image.createImage("/surface.i");
                    }
                    loadProgress += 30;
                } catch (Exception e) {
                }

                if (soundAlt == null) {
                    sound.stopTrack(0, 0);
                } else {
                    soundAlt.stopTrack(0, 0);
                }

                // Music is stopped for play, and musicPending makes the main menu restart it
                // later.
                musicPending = true;
                // The intro texts are needed only in level mode.
                if (mode > -1) {
                    this.setMenuTexts(screen);
                }

                pageIndex = 0;
                pageCount = 0;
                animStep = 0;
                fieldRefresh = false;
                this.playing = true;
                loadProgress += 10;
                // resetGame runs last, after the images that the game paints are in place.
                this.resetGame();
                break;
            case 92:
                // Story scene: a friend and a platform about two floors up, the stick higher
                // still, four face balls on the ground row, and three more balls one floor up
                // whose color paintWorld cycles.
                sprites.removeAllElements();
                bonusActive = false;
                this.playing = false;
                repaintAll = true;
                fieldRefresh = true;
                scrollOffset = 0;
                this.subScreen = 0;
                pageIndex = 0;
                pageCount = 0;
                // stickKind also serves as the color counter of the upper story balls, starting at
                // 4.
                stickKind = 4;
                this.setMenuTexts(screen);
                friend = new CharacterSprite(100, -457, 176, 208, 3);
                friend.frameIndex = 0;
                sprites.add(friend);
                platform = new FlipperSprite(20, -464, 176, 208, 5);
                platform.frameIndex = 2;
                platform.setPosition(20, -464, 0);
                sprites.add(platform);
                stick = new Obstacle(72, -772, 176, 208);
                stick.frameIndex = 0;
                sprites.add(stick);
                pickCount = 0;
                balls = new ItemSprite[7];

                for (int i = 0; i < 7; i++) {
                    if (i < 4) {
                        balls[i] = new ItemSprite(10 + i * 45, 0, 176, 208);
                        balls[i].setPosition(10 + i * 45, 0, i);
                    } else {
                        balls[i] = new ItemSprite(30 + (i - 4) * 50, -208, 176, 208);
                        balls[i].setPosition(30 + (i - 4) * 50, -208, stickKind);
                    }

                    sprites.add(balls[i]);
                }
                break;
        }

        if (screen != 13 && screen != 11 && screen != 12) {
            this.transition.configure(0, 0, 176, 208, 8, 0, this.transition.type, 1);
        }

        this.screenId = screen;
        this.repaint();
        this.serviceRepaints();
        System.gc();
    }

    /**
     * Draws the game screen by phase: 0 is play or the level intro card, 1 the pause menu with its
     * sliding bars, and 2 the suspend screen set by hideNotify. The soft key labels at the bottom
     * follow the phase.
     */
    private void paintGame() {
        this.backBuffer.setClip(0, 0, 176, 208);
        if (phase == 0) {
            int idx;
            // The scrolling background, floor numbers and ground are drawn only while repaintAll
            // is set.
            if (repaintAll) {
                this.drawScrollBackground();
            }

            if (!inLevelMode) {
                if (timeLeft > 0) {
                    // Draws the face above each visible on-screen ball, using ballKinds as the
                    // column in a strip: a 32 by 50 cell from friends, or a 46 by 42 cell from
                    // friends2 when the ball's frame is 5 or more. The card ball (kind 5) shows
                    // its friends cell only while the friend's frame is 3. Cells sit 39 or 42
                    // pixels above the row line and 8 pixels left of the ball.
                    for (idx = 0; idx < 16; idx++) {
                        if (balls[idx].y > 0 && balls[idx].y < 250 && !balls[idx].hidden) {
                            if (balls[idx].frameIndex < 5) {
                                this.backBuffer.setClip(2 + idx % 4 * 45, -idx / 4 * 208 + scrollOffset - 39, 32, 50);
                                this.backBuffer
                                    .drawImage(friends, 2 + idx % 4 * 45 - ballKinds[idx] * 32, -idx / 4 * 208 + scrollOffset - 39, Graphics.TOP | Graphics.LEFT);
                            } else if (ballKinds[idx] < 5) {
                                this.backBuffer.setClip(2 + idx % 4 * 45, -idx / 4 * 208 + scrollOffset - 42, 46, 42);
                                this.backBuffer
                                    .drawImage(friends2, 2 + idx % 4 * 45 - ballKinds[idx] * 46, -idx / 4 * 208 + scrollOffset - 42, Graphics.TOP | Graphics.LEFT);
                            } else if (this.friend.frameIndex == 3) {
                                this.backBuffer.setClip(2 + idx % 4 * 45, -idx / 4 * 208 + scrollOffset - 39, 32, 50);
                                this.backBuffer
                                    .drawImage(friends, 2 + idx % 4 * 45 - ballKinds[idx] * 32, -idx / 4 * 208 + scrollOffset - 39, Graphics.TOP | Graphics.LEFT);
                            }

                            this.backBuffer.setClip(0, 0, 176, 208);
                        }
                    }
                }

                this.sprites.draw(this.backBuffer);
                this.backBuffer.setClip(0, 0, 176, 208);
                // Hero frames 15 and 16 get a heart above him that bobs with tick % 3.
                if (hero.frameIndex == 15 || hero.frameIndex == 16) {
                    this.backBuffer.drawImage(love, hero.x - 10, hero.y - 40 - tick % 3, Graphics.TOP | Graphics.LEFT);
                }

                // Below 11 seconds the clock blinks, visible for 3 ticks out of every 6.
                if (timeLeft < 11) {
                    if (tick % 6 < 3) {
                        drawText(this.backBuffer, new StringBuffer().append("T:").append(timeLeft).toString(), 3, 2, fontLarge, alignLeft);
                    }
                } else {
                    drawText(this.backBuffer, new StringBuffer().append("T:").append(timeLeft).toString(), 3, 2, fontLarge, alignLeft);
                }

                // The start prompt blinks whenever the hero is not sliding, both before the first
                // fire and between jumps.
                if (!sliding && timeLeft > 0 && !bonusActive && tick % 6 < 3) {
                    drawText(this.backBuffer, new StringBuffer().append(texts[43]).append(" ").append(texts[19]).toString(), 88, 74, fontLarge, alignCenter);
                }

                // Left and right hints flank the hero for the first 5 seconds of play.
                if (elapsedSeconds < 5 && tick % 6 < 3) {
                    this.backBuffer.drawImage(arrowImages[2], hero.x - 10, hero.y + 30, Graphics.RIGHT | Graphics.TOP);
                    this.backBuffer.drawImage(arrowImages[3], hero.x + hero.width + 10, hero.y + 30, Graphics.TOP | Graphics.LEFT);
                }

                // An off-screen platform gets an edge marker: an up marker at the top when it is
                // above the view, a down marker at the bottom when it is below.
                if (!platform.hidden) {
                    if (platform.y < 0) {
                        this.backBuffer.drawImage(arrowImages[0], platform.x, 0, Graphics.TOP | Graphics.LEFT);
                    } else if (platform.y > 208) {
                        // The arrow is anchored at its bottom, so y 208 puts it flush with the bottom.
                        this.backBuffer.drawImage(arrowImages[1], platform.x, 208, Graphics.LEFT | Graphics.BOTTOM);
                    }
                }

                this.backBuffer.setClip(0, 0, 176, 208);
                // Mini map of the 4 by 4 grid. Ball dots are 10 pixels apart across and 13 apart
                // per row, and the frame marks the visible row, rising 1 pixel per 16 of
                // scrollOffset, so one floor of 208 pixels moves it exactly one 13-pixel row.
                this.backBuffer.drawImage(blur, 130, 141, Graphics.TOP | Graphics.LEFT);

                for (idx = 0; idx < 16; idx++) {
                    if (!balls[idx].hidden) {
                        setColorByIndex(balls[idx].frameIndex);
                        if (balls[idx].frameIndex != 5) {
                            this.backBuffer.fillRect(136 + idx % 4 * 10, 196 - idx / 4 * 13, 4, 4);
                        }
                    }
                }

                this.backBuffer.setColor(0, 0, 0);
                this.backBuffer.drawRect(129, 195 - scrollOffset / 16, 46, 13);
                this.backBuffer.setColor(0, 0, 0);
                // Chain panel of three swatches. In mode 1 it moves 10 pixels right to clear that
                // mode's progress bar at x 1..10.
                this.backBuffer.fillRect(mode == 1 ? 12 : 2, 164, 12, 34);

                for (idx = 0; idx < 3; idx++) {
                    if (mode == 3) {
                        // Mode 3 shows the colors matched so far; the target sequence is drawn
                        // separately beside it.
                        setColorByIndex(matchedColors[idx]);
                    } else {
                        setColorByIndex(chainColors[idx]);
                    }

                    this.backBuffer.fillRect(mode == 1 ? 13 : 3, 165 + idx * 11, 10, 10);
                }

                // Each mode draws its score display and the flying label of the last gain. The
                // label's start is captured at animStep 0 and then moves by textDx and textDy per
                // frame, so in most modes it travels toward that mode's score display over 5
                // frames.
                if (mode == -1) {
                    drawText(this.backBuffer, new StringBuffer().append("S:").append(score).toString(), 173, 2, fontSmall, alignRight);
                    if (showGain) {
                        if (animStep < 3) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y + hero.height / 2;
                            }

                            // gainLevel is reset to 0 at the end of the first frame that shows
                            // level 3, so the later frames of the same label show 0 as x3.
                            drawWaveText(
                                new StringBuffer().append(gainPoints).append(" x").append(gainLevel == 0 ? 3 : gainLevel).toString(),
                                textX,
                                textY,
                                fontLarge,
                                alignLeft
                            );
                            // A bonus adds a rising +5 at the top left and the wavy bonus word at
                            // the bottom left.
                            if (showBonus) {
                                drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                                drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), 5, 178, fontLarge, alignLeft);
                            }

                            animStep++;
                        } else {
                            showGain = false;
                            showBonus = false;
                        }
                    }
                } else if (mode == 0) {
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(2, 143, 14, 14);
                    setColorByIndex(startColor);
                    this.backBuffer.fillRect(3, 144, 12, 12);
                    drawText(this.backBuffer, new StringBuffer().append(score).append("/").append(targetScore).toString(), 18, 146, fontSmall, alignLeft);
                    if (showGain) {
                        if (animStep < 5) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y;
                                // Aimed at the score box near (0, 186). Starting from (60, 96) the
                                // steps are 12 and 18, so frame 4 draws at (12, 168).
                                textDx = textX / 5;
                                textDy = (186 - textY) / 5;
                            }

                            // When the score is 0, texts[49] is shown in place of +1.
                            if (score > 0) {
                                drawText(this.backBuffer, "+ 1", textX - textDx * animStep, textY + textDy * animStep, fontLarge, alignLeft);
                            } else {
                                drawText(this.backBuffer, texts[49], textX, textY, fontLarge, alignLeft);
                            }

                            if (showBonus) {
                                drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                                drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), 5, 178, fontLarge, alignLeft);
                            }

                            animStep++;
                        } else {
                            showGain = false;
                            showBonus = false;
                        }
                    }
                } else if (mode == 1) {
                    // Progress is a percentage of the goal and also the bar height in pixels,
                    // growing up from y 195: 30 of 55 gives 54. At 100 the bar blinks on even
                    // ticks.
                    progressPercent = score * 100 / targetScore;
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(1, 92, 10, 106);
                    this.backBuffer.setColor(255, 255, 255);
                    this.backBuffer.fillRect(2, 93, 8, 104);
                    this.backBuffer.setColor(255, 0, 0);
                    if (progressPercent == 100) {
                        if (tick % 2 == 0) {
                            this.backBuffer.fillRect(3, 195 - progressPercent, 6, progressPercent);
                        }
                    } else {
                        this.backBuffer.fillRect(3, 195 - progressPercent, 6, progressPercent);
                    }

                    if (showGain) {
                        if (animStep < 5) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y;
                                textDx = textX / 5;
                                // Aims the multiplier at the top of the red bar.
                                textDy = (196 - progressPercent - textY) / 5;
                            }

                            if (showBonus) {
                                drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                                drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), 5, 178, fontLarge, alignLeft);
                            }

                            drawText(
                                this.backBuffer,
                                new StringBuffer().append("x").append(gainLevel == 0 ? 3 : gainLevel).toString(),
                                textX - textDx * animStep,
                                textY + textDy * animStep,
                                fontLarge,
                                alignLeft
                            );
                            animStep++;
                        } else {
                            showGain = false;
                            showBonus = false;
                        }
                    }
                } else if (mode == 2) {
                    // Mode 2 animates only bonus hits; while the bonus shows, the score line is
                    // redrawn in the large font on even ticks.
                    if (showBonus) {
                        if (animStep < 5) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y + hero.height / 2;
                            }

                            drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                            drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), 5, 178, fontLarge, alignLeft);
                            drawText(this.backBuffer, "+ 1", textX, textY, fontLarge, alignLeft);
                            if (tick % 2 == 0) {
                                drawText(
                                    this.backBuffer,
                                    new StringBuffer().append(texts[42]).append(" : ").append(score).append("/").append(targetScore).toString(),
                                    3,
                                    143,
                                    fontLarge,
                                    alignLeft
                                );
                            }

                            animStep++;
                        } else {
                            showBonus = false;
                        }
                    } else {
                        drawText(
                            this.backBuffer,
                            new StringBuffer().append(texts[42]).append(" : ").append(score).append("/").append(targetScore).toString(),
                            3,
                            143,
                            fontSmall,
                            alignLeft
                        );
                    }
                } else if (mode == 3) {
                    drawText(this.backBuffer, new StringBuffer().append(score).append("/").append(targetScore).toString(), 2, 148, fontSmall, alignLeft);
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(15, 164, 12, 34);

                    for (idx = 0; idx < 3; idx++) {
                        setColorByIndex(sequenceColors[idx]);
                        this.backBuffer.fillRect(16, 165 + idx * 11, 10, 10);
                        drawText(this.backBuffer, new StringBuffer().append("").append(idx + 1).toString(), 19, 165 + idx * 11, fontSmall, alignCenter);
                    }

                    if (showGain) {
                        if (animStep < 5) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y + hero.height / 2;
                                textDx = (176 - textX) / 5;
                                textDy = (148 - textY) / 5;
                            }

                            if (showBonus) {
                                drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                                drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), textX, textY, fontLarge, alignLeft);
                            }

                            drawText(this.backBuffer, "+ 1", textX - textDx * animStep, textY + textDy * animStep, fontLarge, alignLeft);
                            animStep++;
                        } else {
                            showGain = false;
                            showBonus = false;
                        }
                    }
                } else if (mode == 4) {
                    drawText(this.backBuffer, new StringBuffer().append(score).append("/").append(targetScore).toString(), 173, 2, fontSmall, alignRight);
                    if (showGain) {
                        if (animStep < 5) {
                            if (animStep == 0) {
                                textX = hero.x;
                                textY = hero.y + hero.height / 2;
                                // Aimed at the score in the top right. Starting from (60, 100) the
                                // steps are 23 and 20, so frame 4 draws at (152, 20).
                                textDx = (176 - textX) / 5;
                                textDy = textY / 5;
                            }

                            if (showBonus) {
                                drawText(this.backBuffer, "+ 5", 5, 15 - animStep, fontSmall, alignLeft);
                                drawWaveText(new StringBuffer().append(texts[42]).append("!").toString(), 5, 178, fontLarge, alignLeft);
                            }

                            drawText(this.backBuffer, "+ 1", textX + textDx * animStep, textY - textDy * animStep, fontLarge, alignLeft);
                            animStep++;
                        } else {
                            showGain = false;
                            showBonus = false;
                        }
                    }
                }

                // A full chain of three clears the swatches after it has been shown for one frame.
                if (gainLevel == 3) {
                    for (idx = 0; idx < 3; idx++) {
                        chainColors[idx] = -1;
                    }

                    gainLevel = 0;
                }
            } else {
                // Intro card of a level stage. The white page and header are redrawn only while
                // repaintAll is set.
                if (this.repaintAll) {
                    this.backBuffer.setColor(255, 255, 255);
                    this.backBuffer.fillRect(0, 25, 176, 183);
                    this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
                }

                this.backBuffer.setColor(255, 255, 255);
                this.backBuffer.fillRect(0, 40, 176, 15);
                // Modes 0 and 1 show the goal as a picture: the card ball with "x" and
                // targetScore, or a bar that fills in 5-pixel steps from 0 to 40 as tick % 17
                // advances.
                if (mode < 2) {
                    if (tick % 10 < 5) {
                        drawText(this.backBuffer, new StringBuffer().append(texts[38]).append(": ").toString(), 20, 40, fontMedium, alignLeft);
                        drawText(this.backBuffer, new StringBuffer().append(texts[38]).append(": ").toString(), 20, 39, fontMedium, alignLeft);
                    }

                    if (mode == 0) {
                        cardBall.setPosition(78, 35, startColor);
                        cardBall.show();
                        hero.hide();
                        this.sprites.draw(this.backBuffer);
                        drawText(this.backBuffer, new StringBuffer().append("x ").append(targetScore).toString(), 101, 40, fontSmall, alignLeft);
                    } else {
                        this.backBuffer.setColor(0, 0, 0);
                        this.backBuffer.fillRect(86, 38, 46, 14);
                        this.backBuffer.setColor(255, 255, 255);
                        this.backBuffer.fillRect(87, 40, 42, 10);
                        this.backBuffer.setColor(255, 0, 0);
                        this.backBuffer.fillRect(88, 41, tick % 17 / 2 * 5, 8);
                    }
                } else if (tick % 10 < 5) {
                    // Modes 2 to 4 state the goal using texts 39 to 41, drawn twice one pixel
                    // apart as a bold effect.
                    drawText(
                        this.backBuffer,
                        new StringBuffer().append(texts[38]).append(" : ").append(targetScore).append(" ").append(texts[39 + (mode - 2)]).toString(),
                        88,
                        40,
                        fontMedium,
                        alignCenter
                    );
                    drawText(
                        this.backBuffer,
                        new StringBuffer().append(texts[38]).append(" : ").append(targetScore).append(" ").append(texts[39 + (mode - 2)]).toString(),
                        88,
                        39,
                        fontMedium,
                        alignCenter
                    );
                }

                if (this.repaintAll) {
                    // The stage description is paged 8 lines at a time, and handleGameKey pages it
                    // with up and down.
                    drawPagedList(88, 80, wrapText(this.menuTexts[mode], 156, fontMedium), 8, fontMedium);
                }

                // The full intro is redrawn until the reveal wipe finishes; after that only the
                // blinking goal line changes.
                if (needsRedraw) {
                    this.repaintAll = false;
                }
            }

            // After a level stage ends, the result banner shows: texts[115] in wavy text on
            // success, texts[116] otherwise.
            if (bonusActive && mode > -1) {
                if (score >= targetScore) {
                    drawWaveText(texts[115], 88, 40, fontLarge, alignCenter);
                } else {
                    drawText(this.backBuffer, texts[116], 88, 40, fontLarge, alignCenter);
                }
            }
        } else if (phase == 1) {
            // Pause menu. Two orange bars grow 16 pixels per frame from opposite sides until they
            // reach 176, which takes 11 frames; then the chosen row appears between arrows that
            // ease back from their 5-pixel nudge. Resuming clears fading, the bars shrink the same
            // way, and play continues only once they are gone.
            this.drawScrollBackground();
            this.backBuffer.setClip(0, 0, 176, 208);
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 78, 176, 52);
            this.backBuffer.setColor(255, 153, 0);
            this.backBuffer.fillRect(0, 79, wipeWidth, 10);
            this.backBuffer.fillRect(176 - wipeWidth, 119, wipeWidth, 10);
            if (this.fading) {
                if (wipeWidth < 176) {
                    wipeWidth += 16;
                } else {
                    drawText(this.backBuffer, texts[26], 88, 80, fontSmall, alignCenter);
                    drawText(this.backBuffer, this.optionItems[menuIndex], 88, 99, fontLarge, alignCenter);
                    this.backBuffer.drawImage(arrowImages[2], 15 - arrowLeftX, 101, Graphics.TOP | Graphics.LEFT);
                    this.backBuffer.drawImage(arrowImages[3], 161 + arrowRightX, 101, Graphics.RIGHT | Graphics.TOP);
                    if (arrowLeftX > 0) {
                        arrowLeftX--;
                    }

                    if (arrowRightX > 0) {
                        arrowRightX--;
                    }
                }
            } else if (wipeWidth > 0) {
                wipeWidth -= 16;
            } else {
                this.paused = false;
                phase = 0;
            }
        } else {
            // Suspend screen shown after hideNotify.
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
            this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
            drawText(this.backBuffer, texts[26], 88, 104, fontLarge, alignCenter);
        }

        // Soft key labels: the right one only on the intro card, the left one during play, in the
        // pause menu and on the suspend screen.
        if (phase == 0) {
            if (inLevelMode) {
                drawText(this.backBuffer, texts[19], 173, 198, fontSmall, alignRight);
            } else {
                drawText(this.backBuffer, texts[22], 3, 198, fontSmall, alignLeft);
            }
        } else if (phase == 1) {
            drawText(this.backBuffer, texts[23], 3, 198, fontSmall, alignLeft);
        } else {
            drawText(this.backBuffer, texts[15], 3, 198, fontSmall, alignLeft);
        }
    }

    /**
     * Story screen 92. Page 0 asks a question with two answers, marked by letterIndex. Pages 2 to
     * 5 scroll the scene 16 pixels per frame until page n sits at scrollOffset (n - 1) * 208 - 48,
     * for page 3 that is 368, and a page's text box appears only once the scene has stopped.
     */
    private void paintWorld() {
        int idx;
        if (this.subScreen != 0) {
            this.drawScrollBackground();
            this.friend.show();
            this.platform.show();
            this.stick.show();

            // Page 1 hides the balls. Later pages show them and draw each face above its ball,
            // with the three upper balls all using column 4.
            for (idx = 0; idx < 7; idx++) {
                if (this.subScreen == 1) {
                    this.balls[idx].hide();
                } else {
                    this.balls[idx].show();
                    if (this.balls[idx].y > 0 && this.balls[idx].y < 250) {
                        this.backBuffer.setClip(this.balls[idx].x - 8, this.balls[idx].y - 41, 32, 50);
                        if (idx < 4) {
                            this.backBuffer.drawImage(friends, this.balls[idx].x - idx * 32 - 8, this.balls[idx].y - 41, Graphics.TOP | Graphics.LEFT);
                        } else {
                            this.backBuffer.drawImage(friends, this.balls[idx].x - 128 - 8, this.balls[idx].y - 41, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            this.backBuffer.drawImage(love, this.friend.x + 30 - tick % 6 / 3, this.friend.y - 25 - tick % 9 / 3, Graphics.TOP | Graphics.LEFT);
            if (this.friend.frameIndex == 2 && tick % 15 == 0) {
                this.friend.frameIndex = 0;
            }

            // Once the scene has settled, the sprites' origins are cleared so they stop along with
            // it.
            if (this.subScreen == 1 && scrollOffset == 0 || scrollOffset == (this.subScreen - 1) * 208 - 48) {
                this.friend.setOrigin(0, 0);
                this.platform.setOrigin(0, 0);
                this.stick.setOrigin(0, 0);

                for (idx = 0; idx < 7; idx++) {
                    this.balls[idx].setOrigin(0, 0);
                }

                if (this.subScreen == 1) {
                    this.backBuffer.setClip(0, 0, 176, 208);
                    this.backBuffer.drawImage(arrowImages[1], 83, 148 - tick % 5, Graphics.TOP | Graphics.LEFT);
                    this.backBuffer.drawImage(arrowImages[2], 30 - tick % 5, 158, Graphics.TOP | Graphics.LEFT);
                    this.backBuffer.drawImage(arrowImages[3], 146 + tick % 5, 158, Graphics.RIGHT | Graphics.TOP);
                    drawText(this.backBuffer, "4", 47, 159, fontLarge, alignLeft);
                    drawText(this.backBuffer, "6", 129, 159, fontLarge, alignRight);
                }

                this.backBuffer.setClip(0, 0, 176, 208);
                wrappedLines = wrapText(this.menuTexts[this.subScreen], 141, fontMedium);
                this.backBuffer.setColor(255, 153, 0);
                // The box grows with the wrapped text, 12 pixels per line plus margins, and sits
                // lower on the last page.
                this.backBuffer.fillRect(10, this.subScreen < 5 ? 10 : 80, 156, wrappedLines.size() * 12 + 15);
                this.backBuffer.setColor(255, 255, 255);
                this.backBuffer.fillRect(15, this.subScreen < 5 ? 15 : 85, 146, wrappedLines.size() * 12 + 5);
                drawPagedList(88, this.subScreen < 5 ? 20 : 90, wrappedLines, 9, fontMedium);
                if (this.subScreen > 1) {
                    drawText(this.backBuffer, texts[20], 3, 198, fontSmall, alignLeft);
                }

                if (this.subScreen < 5) {
                    drawText(this.backBuffer, texts[21], 173, 198, fontSmall, alignRight);
                } else {
                    drawText(this.backBuffer, texts[19], 173, 198, fontSmall, alignRight);
                }
            }

            // Every 6 ticks the three upper balls step together to the next of the five colors.
            if (tick % 6 == 0) {
                stickKind = (stickKind + 1) % 5;

                for (idx = 4; idx < 7; idx++) {
                    this.balls[idx].frameIndex = stickKind;
                }
            }

            // The scene scrolls up until it reaches the page's position, and back down when an
            // earlier page is chosen, never below 0.
            if (this.subScreen > 1 && scrollOffset < (this.subScreen - 1) * 208 - 48) {
                scrollOffset += 16;
                this.friend.setOrigin(0, 16);
                this.platform.setOrigin(0, 16);
                this.stick.setOrigin(0, 16);

                for (idx = 0; idx < 7; idx++) {
                    this.balls[idx].setOrigin(0, 16);
                }
            } else if (scrollOffset > (this.subScreen - 1) * 208 - 48 && scrollOffset > 0) {
                scrollOffset -= 16;
                this.friend.setOrigin(0, -16);
                this.platform.setOrigin(0, -16);
                this.stick.setOrigin(0, -16);

                for (idx = 0; idx < 7; idx++) {
                    this.balls[idx].setOrigin(0, -16);
                }
            }

            this.sprites.draw(this.backBuffer);
        } else {
            // Page 0: the pencil and underline follow letterIndex, 20 pixels per row.
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
            this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
            drawPagedList(88, 60, wrapText(this.menuTexts[this.subScreen], 156, fontMedium), 6, fontMedium);
            this.backBuffer
                .drawImage(
                    pencil, 68 + measureText(texts[27 + letterIndex], fontMedium), letterIndex == 0 ? 119 : 139, Graphics.LEFT | Graphics.BOTTOM
                );
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(68, 119 + letterIndex * 20, measureText(texts[27 + letterIndex], fontMedium) + 2, 2);
            drawText(this.backBuffer, texts[27], 68, 109, fontMedium, alignLeft);
            drawText(this.backBuffer, texts[28], 68, 129, fontMedium, alignLeft);
            if (tick % 5 < 3) {
                drawText(this.backBuffer, new StringBuffer().append(texts[43]).append(" ").append(texts[23]).toString(), 88, 154, fontSmall, alignCenter);
            }
        }
    }

    /**
     * Draws one page of pre-wrapped lines centered on x and sets pageCount from the list; the page
     * shown is the shared pageIndex. Line pitch is the font height plus 3: 12 for small and
     * medium, 14 for large. Example: 17 lines at 8 per page give pageCount 2, three pages. A down
     * marker shows while more pages follow; on the last page an up marker shows instead.
     */
    private static void drawPagedList(int x, int y, Vector lines, int perPage, int font) {
        backBuffer.setClip(0, 0, 176, 208);
        int row = 0;
        int lineStep;
        if (font == fontSmall) {
            lineStep = charH1 + 3;
        } else if (font == fontMedium) {
            lineStep = charH2 + 3;
        } else {
            lineStep = charH3 + 3;
        }

        pageCount = (lines.size() - 1) / perPage;

        for (int index = pageIndex * perPage; index < lines.size() && index < (pageIndex + 1) * perPage; index++) {
            drawText(backBuffer, lines.elementAt(index).toString(), x, y + lineStep * row, font, alignCenter);
            row++;
        }

        if (lines.size() > perPage) {
            if (pageIndex < pageCount) {
                backBuffer.drawImage(arrowImages[1], 88, y + perPage * lineStep + 3, Graphics.HCENTER | Graphics.TOP);
            } else if (pageIndex > 0) {
                backBuffer.drawImage(arrowImages[0], 88, y - 3, Graphics.HCENTER | Graphics.BOTTOM);
            }
        }
    }

    /**
     * floorIndex = scrollOffset / 208 and scrollOffset % 208 is the position within that floor;
     * 500 gives floor 2 at offset 84. The floor image is drawn anchored at its top and at its
     * bottom. From floor 4 on, a fixed frame is drawn.
     */
    private void drawScrollBackground() {
        floorIndex = scrollOffset / 208;
        if (floorIndex < 4) {
            this.backBuffer.drawImage(floor, 88, scrollOffset % 208, Graphics.HCENTER | Graphics.TOP);
            this.backBuffer.drawImage(floor, 88, scrollOffset % 208, Graphics.HCENTER | Graphics.BOTTOM);
            // Floor numbers come from a strip of 9 by 18 digit cells. The floor at the bottom of
            // the view shows cell floorIndex, and the one above shows cell floorIndex + 1.
            this.backBuffer.setClip(161, 15 + scrollOffset % 208, 9, 18);
            this.backBuffer.drawImage(number, 161 - floorIndex * 9, 15 + scrollOffset % 208, Graphics.TOP | Graphics.LEFT);
            this.backBuffer.setClip(161, -193 + scrollOffset % 208, 9, 18);
            this.backBuffer.drawImage(number, 161 - (floorIndex + 1) * 9, -193 + scrollOffset % 208, Graphics.TOP | Graphics.LEFT);
            backBuffer.setClip(0, 0, 176, 208);
            if (floorIndex <= 0) {
                this.backBuffer.drawImage(wall, 0, 208 + scrollOffset % 208, Graphics.LEFT | Graphics.BOTTOM);
                this.backBuffer.drawImage(ground, 0, 208 + scrollOffset % 208, Graphics.LEFT | Graphics.BOTTOM);
                // Surface frames are 26 pixels tall, swingPhase picks one of them, and the clip
                // shows only that frame.
                if (this.screenId == 91 && swingPhase > 0) {
                    this.backBuffer.setClip(0, 151 + scrollOffset % 208, 176, 26);
                    this.backBuffer.drawImage(surface, 88, 151 + scrollOffset % 208 - (swingPhase - 1) * 26, Graphics.HCENTER | Graphics.TOP);
                }
            } else if (floorIndex == 3) {
                this.backBuffer.drawImage(roof, 88, scrollOffset % 208 - 104, Graphics.HCENTER | Graphics.BOTTOM);
            }
        } else {
            this.backBuffer.drawImage(floor, 88, 0, Graphics.HCENTER | Graphics.TOP);
            this.backBuffer.drawImage(roof, 88, 0, Graphics.HCENTER | Graphics.TOP);
        }

        // Because swingPhase advances here, the end bounce and the surface animation in the timer
        // run at the paint rate.
        if (swingPhase == 1) {
            swingPhase = 2;
        } else if (swingPhase == 2) {
            swingPhase = 0;
        }

        this.backBuffer.setClip(0, 0, 176, 208);
    }

    /**
     * Draws screen 11 (language choice), 12 (intro text) and 43 (posters 0 to 2 and a text page
     * 3). On 43 the prompt depends on canVibrate: with it, a red box offers the link action;
     * without it, a text is shown instead.
     */
    private void paintLanguage() {
        if (this.repaintAll) {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
            this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
        }

        if (this.screenId == 11) {
            int width = measureText(this.languageIndex == 0 ? "English" : "Bahasa Malaysia", fontMedium);
            drawText(this.backBuffer, "select your language :", 88, 53, fontMedium, alignCenter);
            this.backBuffer.drawImage(pencil, 35 + width, 108 + this.languageIndex * 22, Graphics.LEFT | Graphics.BOTTOM);
            drawText(this.backBuffer, "English", 30, 98, fontMedium, alignLeft);
            drawText(this.backBuffer, "Bahasa Malaysia", 30, 120, fontMedium, alignLeft);
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(30, 108 + this.languageIndex * 22, width + 2, 2);
            if (tick % 10 < 5) {
                drawText(this.backBuffer, "Press 5 to select", 88, 173, fontSmall, alignCenter);
            }
        } else if (this.screenId == 12) {
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 43, 176, 20);
            drawWaveText(texts[51], 88, 45, fontLarge, alignCenter);
            if (this.repaintAll) {
                // The prompt text is drawn twice one pixel apart as a bold effect, so pageCount
                // ends up from that last list.
                drawPagedList(88, 70, wrapText(this.menuTexts[0], 166, fontMedium), 10, fontMedium);
                drawPagedList(88, 163, wrapText(this.menuTexts[1], 166, fontMedium), 2, fontMedium);
                drawPagedList(88, 162, wrapText(this.menuTexts[1], 166, fontMedium), 2, fontMedium);
                this.repaintAll = false;
            }

            this.backBuffer.fillRect(0, 188, 176, 20);
            if (tick % 10 < 5) {
                drawText(this.backBuffer, new StringBuffer().append(texts[43]).append(" ").append(texts[136]).toString(), 88, 188, fontSmall, alignCenter);
            }
        } else {
            if (this.adIndex == 0) {
                this.backBuffer.drawImage(poster1, 88, 119, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.adIndex == 1) {
                this.backBuffer.drawImage(poster2, 88, 119, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.adIndex == 2) {
                this.backBuffer.drawImage(poster3, 88, 119, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                drawText(this.backBuffer, texts[129], 88, 60, fontMedium, alignCenter);
                drawPagedList(88, 90 + this.midlet.splash.firstLogo.getHeight(), wrapText(texts[130], 166, fontMedium), 5, fontMedium);
                this.backBuffer.drawImage(this.midlet.splash.firstLogo, 88, 80, Graphics.HCENTER | Graphics.TOP);
            }

            if (canVibrate) {
                if (tick % 10 < 5) {
                    this.backBuffer.setColor(255, 0, 0);
                    this.backBuffer.fillRect(28, 166, 120, 24);
                    if (adIndex < 3) {
                        drawText(this.backBuffer, texts[43], 88, 168, fontSmall, alignCenter);
                        drawText(this.backBuffer, texts[52], 88, 178, fontSmall, alignCenter);
                    } else {
                        drawText(this.backBuffer, texts[43], 88, 168, fontSmall, alignCenter);
                        drawText(this.backBuffer, texts[53], 88, 178, fontSmall, alignCenter);
                    }
                }
            } else if (tick % 15 < 10) {
                this.backBuffer.setColor(255, 0, 0);
                this.backBuffer.fillRect(20, 92, 136, 60);
                drawPagedList(88, 94, wrapText(new StringBuffer().append(texts[135]).append(" http://portal.example").toString(), 136, fontSmall), 5, fontSmall);
            }

            if (this.adIndex > 0) {
                this.backBuffer.drawImage(arrowImages[2], 3 + tick % 9 / 3, 96, Graphics.TOP | Graphics.LEFT);
            }

            if (this.adIndex < 3) {
                this.backBuffer.drawImage(arrowImages[3], 173 - tick % 9 / 3, 96, Graphics.RIGHT | Graphics.TOP);
            }

            drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
        }
    }

    /**
     * Draws the title (13), the main menu (14) and the pages of the level menu (15).
     */
    private void paintTitle() {
        int i;
        if (this.screenId == 13) {
            this.backBuffer.drawImage(mainLogo, 88, 0, Graphics.HCENTER | Graphics.TOP);
            if (tick % 10 < 5) {
                drawText(this.backBuffer, texts[14], 88, 168, fontSmall, alignCenter);
            }
        } else if (this.screenId == 14) {
            this.backBuffer.setClip(0, 0, 176, 208);
            i = 0;
            animStep++;
            int faceFrame;
            // The face animation runs an 89-step cycle: frame 0 with blinks of frame 1 at steps 20
            // and 40, then frames 2, 3, 2 and 1, then back to 0. Each face frame is 60 pixels wide
            // in the strip.
            if (animStep < 60) {
                if (animStep % 20 == 0) {
                    faceFrame = 1;
                } else {
                    faceFrame = 0;
                }
            } else if (animStep < 66) {
                faceFrame = 2;
            } else if (animStep < 78) {
                faceFrame = 3;
            } else if (animStep < 84) {
                faceFrame = 2;
            } else if (animStep < 89) {
                faceFrame = 1;
            } else {
                faceFrame = 0;
                animStep = 0;
            }

            // The clouds drift 3 and 4 pixels per frame and wrap once their right edge passes the
            // screen width plus their own width.
            titleX += 3;
            titleScroll += 4;
            if (titleX > 176 + cloud.getWidth()) {
                titleX = -40;
            }

            if (titleScroll > 176 + cloud.getWidth()) {
                titleScroll = 0;
            }

            this.backBuffer.drawImage(back1Image, 88, 208, Graphics.HCENTER | Graphics.BOTTOM);
            backBuffer.setClip(14, faceFrame == 3 ? 81 : 83, 60, 70);
            this.backBuffer.drawImage(face, 14 - faceFrame * 60, faceFrame == 3 ? 151 : 153, Graphics.LEFT | Graphics.BOTTOM);
            this.backBuffer.setClip(0, 0, 176, 208);
            this.backBuffer.drawImage(cloud, titleX, 5, Graphics.RIGHT | Graphics.TOP);
            this.backBuffer.drawImage(cloud, titleScroll, 50, Graphics.RIGHT | Graphics.TOP);
            this.backBuffer.drawImage(title, 88, 10, Graphics.HCENTER | Graphics.TOP);
            backBuffer.setClip(0, 0, 176, 208);
            this.backBuffer.setColor(255, 153, 0);
            // The highlight bar fits the right-aligned item: 4 pixels wider than the text, ending
            // at x 166.
            this.backBuffer.fillRect(162 - measureText(this.mainItems[menuCursor], fontLarge), 88 + menuCursor * 15, measureText(this.mainItems[menuCursor], fontLarge) + 4, 14);

            for (i = 0; i < this.mainItems.length; i++) {
                // Item 5 blinks.
                if (i == 5) {
                    if (tick % 5 < 3) {
                        drawText(this.backBuffer, this.mainItems[i], 164, 90 + i * 15, fontLarge, alignRight);
                    }
                } else {
                    drawText(this.backBuffer, this.mainItems[i], 164, 90 + i * 15, fontLarge, alignRight);
                }
            }

            this.backBuffer.drawImage(pencil, 166, 100 + menuCursor * 15, Graphics.LEFT | Graphics.BOTTOM);
        } else {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
            this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
            drawWaveText(texts[1], 88, 45, fontLarge, alignCenter);
            // Pages 0 and 1 are yes/no questions. Page 2 lists the levels, with locks on those
            // above unlockedLevels. Page 3 slides the chosen level name to the top and then lists
            // its stages with trophies.
            if (this.subScreen < 2) {
                drawPagedList(88, 70, wrapText(texts[58 + subScreen], 156, fontMedium), 5, fontMedium);
                drawText(this.backBuffer, texts[27], 68, 130, fontMedium, alignLeft);
                drawText(this.backBuffer, texts[28], 68, 150, fontMedium, alignLeft);
                if (subScreen == 0) {
                    this.backBuffer.drawImage(pencil, 68 + measureText(continueSelected ? texts[27] : texts[28], fontMedium) + 2, continueSelected ? 140 : 160, Graphics.LEFT | Graphics.BOTTOM);
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(68, continueSelected ? 140 : 160, measureText(continueSelected ? texts[27] : texts[28], fontMedium) + 2, 2);
                } else {
                    this.backBuffer.drawImage(pencil, 68 + measureText(resetSelected ? texts[27] : texts[28], fontMedium) + 2, resetSelected ? 140 : 160, Graphics.LEFT | Graphics.BOTTOM);
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(68, resetSelected ? 140 : 160, measureText(resetSelected ? texts[27] : texts[28], fontMedium) + 2, 2);
                }
            } else if (this.subScreen == 2) {
                for (i = 0; i < 5; i++) {
                    drawText(this.backBuffer, modeNames[i], 25, 83 + i * 22, fontMedium, alignLeft);
                    if (i > unlockedLevels) {
                        this.backBuffer.drawImage(lock, 5, 75 + i * 22, Graphics.TOP | Graphics.LEFT);
                    }
                }

                this.backBuffer.drawImage(pencil, 30 + measureText(modeNames[levelIndex], fontMedium), 93 + levelIndex * 22, Graphics.LEFT | Graphics.BOTTOM);
                this.backBuffer.setColor(0, 0, 0);
                this.backBuffer.fillRect(25, 93 + levelIndex * 22, measureText(modeNames[levelIndex], fontMedium) + 2, 2);
            } else if (this.subScreen == 3) {
                // The name moves over 5 frames from (20, 83 + 22 * level) to about (40, 70). Level
                // 1 starts at y 105 and moves up 7 pixels per frame.
                if (animStep == 0) {
                    textX = 20;
                    textY = 83 + levelIndex * 22;
                    textDx = (40 - textX) / 5;
                    textDy = (textY - 70) / 5;
                }

                drawText(this.backBuffer, modeNames[levelIndex], textX + textDx * animStep, textY - textDy * animStep, fontMedium, alignLeft);
                drawText(this.backBuffer, modeNames[levelIndex], textX + textDx * animStep, textY - textDy * animStep - 1, fontMedium, alignLeft);
                if (animStep == 5) {
                    for (i = 0; i < 5; i++) {
                        drawText(this.backBuffer, new StringBuffer().append(this.stageTitles[i]).append("!").toString(), 25, 93 + i * 20, fontMedium, alignLeft);
                        if (this.levelGridData[levelIndex][i] == 1) {
                            this.backBuffer.drawImage(trophy, 10, 93 + i * 20, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    // Stage rows are 20 pixels apart, so the underline for mode 2 is at y 143.
                    this.backBuffer.drawImage(pencil, 30 + measureText(this.stageTitles[mode], fontMedium), 103 + (mode * 20), Graphics.LEFT | Graphics.BOTTOM);
                    this.backBuffer.setColor(0, 0, 0);
                    this.backBuffer.fillRect(25, 103 + mode * 20, 2 + measureText(this.stageTitles[mode], fontMedium), 2);
                } else if (animStep < 5) {
                    animStep++;
                }
            }

            drawText(this.backBuffer, texts[23], 3, 198, fontSmall, alignLeft);
            drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
        }
    }

    /**
     * Endless mode shows the two stored scores, the second one blinking. Level mode shows the
     * level, the stage and the seconds the last stage took.
     */
    private void paintScores() {
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.fillRect(0, 0, 176, 25);
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 25, 176, 183);
        this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 30, 176, 20);
        drawWaveText(mode == -1 ? texts[4] : texts[131], 88, 34, fontLarge, alignCenter);
        if (mode == -1) {
            drawText(this.backBuffer, new StringBuffer().append(texts[29]).append(" :").toString(), 88, 60, fontMedium, alignCenter);
            drawText(this.backBuffer, new StringBuffer().append("").append(levelData.scores[0]).toString(), 88, 75, fontMedium, alignCenter);
            drawText(this.backBuffer, new StringBuffer().append(texts[30]).append(" :").toString(), 88, 100, fontMedium, alignCenter);
            if (tick % 10 < 5) {
                drawText(this.backBuffer, new StringBuffer().append("").append(levelData.scores[1]).toString(), 88, 115, fontMedium, alignCenter);
            }
        } else {
            drawText(this.backBuffer, new StringBuffer().append(texts[31]).append(" : ").toString(), 12, 60, fontMedium, alignLeft);
            drawText(this.backBuffer, new StringBuffer().append(texts[31]).append(" : ").toString(), 12, 59, fontMedium, alignLeft);
            drawText(this.backBuffer, this.modeNames[levelIndex], 15, 72, fontMedium, alignLeft);
            drawText(this.backBuffer, new StringBuffer().append(texts[32]).append(" : ").toString(), 12, 90, fontMedium, alignLeft);
            drawText(this.backBuffer, new StringBuffer().append(texts[32]).append(" : ").toString(), 12, 89, fontMedium, alignLeft);
            drawText(this.backBuffer, this.stageTitles[mode], 15, 102, fontMedium, alignLeft);
            drawText(this.backBuffer, new StringBuffer().append(texts[33]).append(" : ").append(elapsedSeconds).append(" s").toString(), 12, 130, fontMedium, alignLeft);
        }

        drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
    }

    private void paintAbout() {
        if (this.repaintAll) {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
        }

        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 30, 176, 20);
        this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
        drawWaveText(texts[6], 88, 34, fontLarge, alignCenter);
        if (this.repaintAll) {
            drawPagedList(88, 60, wrapText(this.menuTexts[0], 156, fontMedium), 8, fontMedium);
            drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
        }

        this.backBuffer.drawImage(this.midlet.splash.firstLogo, 88, 75, Graphics.HCENTER | Graphics.TOP);
        if (needsRedraw) {
            this.repaintAll = false;
        }
    }

    /**
     * Tutorial pages 0 to 15. Page 0 lists contents, pages 1 to 4 explain play with small demos,
     * pages 5 to 9 show each stick kind, and pages 10 and up take their titles from texts 0 and 9
     * to 13. The demos step every 12 ticks.
     */
    private void paintTutorial() {
        if (this.repaintAll) {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 25);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillRect(0, 25, 176, 183);
            this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
        }

        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 43, 176, 20);
        drawWaveText(texts[2], 88, 45, fontLarge, alignCenter);
        if (this.subScreen == 0) {
            if (this.repaintAll) {
                drawText(this.backBuffer, this.menuTexts[0], 88, 65, fontMedium, alignCenter);
                drawText(this.backBuffer, this.menuTexts[0], 88, 64, fontMedium, alignCenter);

                for (int i = 0; i < 3; i++) {
                    drawText(this.backBuffer, this.menuTexts[i + 1], 15, 85 + i * 13, fontMedium, alignLeft);
                }
            }
        } else {
            if (this.repaintAll) {
                if (this.subScreen < 5) {
                    drawPagedList(88, 65, wrapText(this.menuTexts[3 + subScreen], 156, fontMedium), 8, fontMedium);
                } else {
                    if (this.subScreen < 10) {
                        // Pages 5 to 9 map to texts 117 to 121 and to stick frames 0 to 4.
                        drawText(this.backBuffer, texts[117 + this.subScreen - 5], 88, 65, fontMedium, alignCenter);
                        drawText(this.backBuffer, texts[117 + this.subScreen - 5], 88, 64, fontMedium, alignCenter);
                    } else if (this.subScreen == 10) {
                        drawText(this.backBuffer, texts[0], 88, 65, fontMedium, alignCenter);
                        drawText(this.backBuffer, texts[0], 88, 64, fontMedium, alignCenter);
                    } else {
                        drawText(this.backBuffer, texts[9 + this.subScreen - 11], 88, 65, fontMedium, alignCenter);
                        drawText(this.backBuffer, texts[9 + this.subScreen - 11], 88, 64, fontMedium, alignCenter);
                    }

                    drawPagedList(88, 80, wrapText(this.menuTexts[3 + subScreen], 156, fontMedium), 10, fontMedium);
                }
            }

            if (this.subScreen == 1) {
                this.backBuffer.setColor(255, 255, 255);
                this.backBuffer.fillRect(0, 128, 176, 80);
                this.backBuffer.drawImage(ground, 0, 193, Graphics.LEFT | Graphics.BOTTOM);
                this.backBuffer.drawImage(arrowImages[1], 83, 133 - tick % 5, Graphics.TOP | Graphics.LEFT);
                backBuffer.setClip(0, 0, 176, 208);
            } else if (this.subScreen == 2) {
                for (int idx = 0; idx < 7; idx++) {
                    if (idx < 4) {
                        this.balls[idx].setPosition(18 + idx * 40, 164, idx);
                        this.balls[idx].show();
                        this.backBuffer.setClip(10 + idx * 40, 121, 32, 50);
                        this.backBuffer.drawImage(friends, 10 + idx * 40 - idx * 32, 121, Graphics.TOP | Graphics.LEFT);
                    } else {
                        this.balls[idx].hide();
                    }
                }

                this.sprites.draw(this.backBuffer);
                this.backBuffer.setClip(0, 0, 176, 208);
            } else if (this.subScreen == 3) {
                for (int idx = 0; idx < 7; idx++) {
                    if (idx < 4) {
                        this.balls[idx].hide();
                    } else {
                        // The three demo balls share one color, cycling from 0 to 4 every 12
                        // ticks.
                        this.balls[idx].setPosition(15 + (idx - 4) * 30, 164, this.animStep);
                        this.balls[idx].show();
                    }
                }

                this.sprites.draw(this.backBuffer);
                this.backBuffer.setClip(0, 0, 176, 208);
                drawText(this.backBuffer, "+", 35, 169, fontSmall, alignLeft);
                drawText(this.backBuffer, "+", 65, 169, fontSmall, alignLeft);
                this.backBuffer.setColor(0, 0, 0);
                this.backBuffer.fillRect(94, 168, 8, 3);
                this.backBuffer.fillRect(94, 172, 8, 3);
                this.backBuffer.setColor(255, 255, 0);
                this.backBuffer.drawLine(95, 169, 100, 169);
                this.backBuffer.drawLine(95, 173, 100, 173);
                drawText(this.backBuffer, texts[46], 105, 161, fontMedium, alignLeft);
                drawText(this.backBuffer, texts[47], 105, 174, fontMedium, alignLeft);
                if (tick % 12 == 0) {
                    if (this.animStep < 4) {
                        this.animStep++;
                    } else {
                        this.animStep = 0;
                    }
                }
            } else if (this.subScreen == 4) {
                this.backBuffer.setColor(255, 255, 255);
                this.backBuffer.fillRect(0, 139, 176, 139);
                if (this.animStep == 0) {
                    this.platform.setPosition(30, 139, 0);
                    this.friend.showAt(106, 139);
                    this.platform.frameIndex = 2;
                    this.friend.frameIndex = 0;
                } else if (this.animStep == 1) {
                    this.platform.frameIndex = 0;
                    this.friend.frameIndex = 1;
                } else if (this.animStep == 2) {
                    this.platform.frameIndex = 1;
                    this.friend.frameIndex = 2;
                }

                this.platform.show();
                this.friend.show();
                this.sprites.draw(this.backBuffer);
                if (this.repaintAll) {
                    drawText(this.backBuffer, texts[48], 30, 129, fontMedium, alignLeft);
                    drawText(this.backBuffer, texts[48], 30, 128, fontMedium, alignLeft);
                    drawText(this.backBuffer, texts[50], 111, 129, fontMedium, alignLeft);
                    drawText(this.backBuffer, texts[50], 111, 128, fontMedium, alignLeft);
                }

                if (tick % 12 == 0) {
                    if (this.animStep < 2) {
                        this.animStep++;
                    } else {
                        this.animStep = 0;
                    }
                }
            } else if (this.subScreen > 4 && this.subScreen < 10) {
                this.backBuffer.setColor(255, 255, 255);
                this.backBuffer.fillRect(72, 158, 32, 32);
                this.stick.setPosition(72, 158, this.subScreen - 5);
                this.stick.show();
                this.sprites.draw(this.backBuffer);
            } else if (this.subScreen == 15) {
                this.backBuffer.setClip(0, 144, 92, 42);
                this.backBuffer.drawImage(friends2, 0, 144, Graphics.TOP | Graphics.LEFT);
                this.backBuffer.setClip(92, 144, 92, 42);
                this.backBuffer.drawImage(friends2, -5, 144, Graphics.TOP | Graphics.LEFT);
            }
        }

        drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
        drawText(this.backBuffer, new StringBuffer().append(this.subScreen + 1).append("/16").toString(), 88, 198, fontSmall, alignCenter);
        this.backBuffer.setClip(0, 0, 176, 208);
        if (this.subScreen > 0) {
            this.backBuffer.drawImage(arrowImages[2], 68, 208, Graphics.RIGHT | Graphics.BOTTOM);
        }

        if (this.subScreen < 15) {
            this.backBuffer.drawImage(arrowImages[3], 108, 208, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (needsRedraw) {
            this.repaintAll = false;
        }
    }

    /**
     * Screen 60 pages through four story pictures with soft key labels. Screen 61 shows the lose
     * picture when score is below the goal, and the win picture otherwise.
     */
    private void paintEnding() {
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.fillRect(0, 0, 176, 208);
        if (this.screenId == 60) {
            if (this.subScreen == 0) {
                this.backBuffer.drawImage(story1, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            } else if (this.subScreen == 1) {
                this.backBuffer.drawImage(story2, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                if (languageIndex == 0)
                    this.backBuffer.drawImage(story2a, 6, 177, Graphics.LEFT | Graphics.BOTTOM);

            } else if (this.subScreen == 2) {
                this.backBuffer.drawImage(story3, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                if (languageIndex == 0)
                    this.backBuffer.drawImage(story3a, 34, 169, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                this.backBuffer.drawImage(story4, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
                if (languageIndex == 0)
                    this.backBuffer.drawImage(story4a, 6, 177, Graphics.LEFT | Graphics.BOTTOM);
                drawText(this.backBuffer, texts[19], 173, 198, fontSmall, alignRight);
            }

            if (this.subScreen < 3) {
                drawText(this.backBuffer, texts[21], 173, 198, fontSmall, alignRight);
            }

            if (this.subScreen > 0) {
                drawText(this.backBuffer, texts[20], 3, 198, fontSmall, alignLeft);
            }
        } else {
            this.backBuffer.drawImage(score < targetScore ? lose : win, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
            drawText(this.backBuffer, texts[21], 173, 198, fontSmall, alignRight);
        }
    }

    /**
     * Two radio rows: sound, and vibration when canVibrate is set. The arrow marks modeIndex at 45
     * pixels per row, and the filled dot sits under the active choice.
     */
    private void paintOptions() {
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.fillRect(0, 0, 176, 25);
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 25, 176, 183);
        this.backBuffer.drawImage(back2Image, 88, 0, Graphics.HCENTER | Graphics.TOP);
        drawWaveText(texts[3], 88, 34, fontLarge, alignCenter);
        this.backBuffer.drawImage(arrowImages[3], 3, 52 + this.modeIndex * 45, Graphics.TOP | Graphics.LEFT);
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.fillArc(29, 74, 10, 10, 0, 360);
        this.backBuffer.fillArc(79, 74, 10, 10, 0, 360);
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillArc(30, 75, 8, 8, 0, 360);
        this.backBuffer.fillArc(80, 75, 8, 8, 0, 360);
        this.backBuffer.setColor(0, 0, 0);
        if (sound.enabled) {
            this.backBuffer.fillArc(31, 76, 6, 6, 0, 360);
        } else {
            this.backBuffer.fillArc(81, 76, 6, 6, 0, 360);
        }

        drawText(this.backBuffer, new StringBuffer().append(texts[34]).append(" :").toString(), 23, 55, fontMedium, alignLeft);
        drawText(this.backBuffer, texts[35], 45, 75, fontSmall, alignLeft);
        drawText(this.backBuffer, texts[36], 95, 75, fontSmall, alignLeft);
        if (canVibrate) {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillArc(29, 119, 10, 10, 0, 360);
            this.backBuffer.fillArc(79, 119, 10, 10, 0, 360);
            this.backBuffer.setColor(255, 255, 255);
            this.backBuffer.fillArc(30, 120, 8, 8, 0, 360);
            this.backBuffer.fillArc(80, 120, 8, 8, 0, 360);
            this.backBuffer.setColor(0, 0, 0);
            if (vibrateOn) {
                this.backBuffer.fillArc(31, 121, 6, 6, 0, 360);
            } else {
                this.backBuffer.fillArc(81, 121, 6, 6, 0, 360);
            }

            drawText(this.backBuffer, new StringBuffer().append(texts[37]).append(" :").toString(), 23, 100, fontMedium, alignLeft);
            drawText(this.backBuffer, texts[35], 45, 120, fontSmall, alignLeft);
            drawText(this.backBuffer, texts[36], 95, 120, fontSmall, alignLeft);
        }

        drawText(this.backBuffer, texts[20], 173, 198, fontSmall, alignRight);
    }

    /**
     * Screen 32 shows the logo and the progress bar. Screens 31 and 33 show a black screen with a
     * title and an animated line. Screen 33 has no bar, because its wait is on the network.
     */
    private void paintLoading() {
        if (this.screenId != 31 && this.screenId != 33) {
            if (this.screenId == 32) {
                this.backBuffer.drawImage(mainLogo, 0, 0, Graphics.TOP | Graphics.LEFT);
                this.paintProgressBar();
            }
        } else {
            this.backBuffer.setColor(0, 0, 0);
            this.backBuffer.fillRect(0, 0, 176, 208);
            String s = texts[55];
            drawText(
                this.backBuffer, this.screenId == 31 ? texts[56] : texts[73], 88, 99, fontLarge, alignCenter
            );
            // The line's x comes from the width of the full text, so it does not shift as
            // characters appear; tick % 12 / 3 adds 0 to 3 of the last three characters.
            drawText(this.backBuffer, s.substring(0, s.length() - 3 + tick % 12 / 3), 88 - measureText(s, fontSmall) / 2, 114, fontSmall, alignLeft);
            if (this.screenId != 33) {
                this.paintProgressBar();
            }
        }
    }

    /**
     * A 104 by 9 frame with a 102-pixel white inside and a gray fill loadProgress pixels wide, so
     * a value of 100 fills it up to a 1-pixel margin.
     */
    private void paintProgressBar() {
        this.backBuffer.setColor(0, 0, 0);
        this.backBuffer.fillRect(this.getWidth() / 2 - 52, this.getHeight() - 15, 104, 9);
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(this.getWidth() / 2 - 51, this.getHeight() - 14, 102, 7);
        this.backBuffer.setColor(155, 155, 155);
        this.backBuffer.fillRect(this.getWidth() / 2 - 50, this.getHeight() - 13, loadProgress, 5);
    }

    private void paintSplash() {
        this.backBuffer.setColor(255, 255, 255);
        this.backBuffer.fillRect(0, 0, 176, 208);
        this.backBuffer.drawImage(this.midlet.splash.firstLogo, 87, 10, Graphics.HCENTER | Graphics.TOP);
        this.backBuffer.drawImage(this.midlet.splash.secondLogo, 87, 103, Graphics.HCENTER | Graphics.VCENTER);
        this.backBuffer.drawImage(companyLogo2, 87, 198, Graphics.HCENTER | Graphics.BOTTOM);
    }

    // Draws the text one character at a time, lifting the character at the current tick position.
    private static void drawWaveText(String text, int x, int y, int font, int align) {
        int offset = 0;
        int textWidth = measureText(text, font);
        // tick % (length + 5) walks the raised character across the text and then leaves 5 ticks
        // with none raised, so a 10-character text repeats every 15 ticks.
        if (align == alignCenter) {
            x -= textWidth / 2;
        } else if (align == alignRight) {
            x += textWidth;
        }

        int length = text.length();
        int drawX = x;

        for (int c = 0; c < length; c++) {
            if (c != tick % (length + 5)) {
                drawText(backBuffer, new StringBuffer().append("").append(text.charAt(c)).toString(), drawX, y, font, alignLeft);
            } else {
                drawText(backBuffer, new StringBuffer().append("").append(text.charAt(c)).toString(), drawX, y - 2, font, alignLeft);
            }

            drawX += measureText(new StringBuffer().append("").append(text.charAt(c)).toString(), font);
        }
    }

    /**
     * Handles the title (13), main menu (14) and mode/level selection (15). The game actions UP,
     * LEFT, RIGHT, DOWN and FIRE work the same as the keys 2, 4, 6, 8 and 5. -6 and -7 are soft
     * keys.
     */
    private void handleMenuKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (this.screenId == 13) {
            this.loadScene(14);
        } else if (this.screenId == 14) {
            if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == -6) {
                if (this.menuCursor == 0) {
                    letterIndex = 0;
                    this.showTransition(92);
                    this.menuCursor = 0;
                    mode = -1;
                } else if (this.menuCursor == 1) {
                    // The level menu opens on the story (screen 60) only for a first game: no
                    // level beyond 0 unlocked and no stage of level 0 cleared.
                    if (unlockedLevels <= 0) {
                        for (int i = 0; i < this.levelGridData[0].length; i++) {
                            if (this.levelGridData[0][i] == 1) {
                                canContinue = false;
                                break;
                            }

                            canContinue = true;
                        }
                    } else {
                        canContinue = false;
                    }

                    if (canContinue) {
                        this.showTransition(60);
                    } else {
                        this.showTransition(15);
                    }
                } else if (this.menuCursor == 2) {
                    this.showTransition(41);
                } else if (this.menuCursor == 3) {
                    this.showTransition(70);
                } else if (this.menuCursor == 4) {
                    this.showTransition(50);
                } else if (this.menuCursor == 5) {
                    this.showTransition(42);
                } else {
                    this.loadScene(20);
                }
            } else if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
                // Left and up both move back, wrapping from the first item to the last.
                --this.menuCursor;
                if (this.menuCursor < 0) {
                    this.menuCursor = (byte)(this.mainItems.length - 1);
                }

                this.repaint();
            } else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
                ++this.menuCursor;
                if (this.menuCursor > this.mainItems.length - 1) {
                    this.menuCursor = 0;
                }

                this.repaint();
            }
        } else if (keyCode == -7) {
            // -7 goes back one page: from the continue question or the level list to the main
            // menu, from the reset question to the continue question, and from the stage list to
            // the level list.
            if (this.subScreen == 0 || this.subScreen == 2) {
                this.showTransition(14);
            } else if (this.subScreen == 1) {
                this.subScreen = 0;
            } else if (this.subScreen == 3) {
                animStep = 0;
                this.subScreen = 2;
            }
        } else if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
            if (this.subScreen == 0) {
                continueSelected = !continueSelected;
            } else if (this.subScreen == 1) {
                resetSelected = !resetSelected;
            } else if (this.subScreen == 2) {
                // Levels range from 0 to unlockedLevels without wrapping; stages wrap.
                if (levelIndex > 0) {
                    --levelIndex;
                }
            } else if (this.subScreen == 3) {
                --mode;
                if (mode < 0) {
                    mode = this.stageTitles.length - 1;
                }
            }

            this.repaint();
        } else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
            if (this.subScreen == 0) {
                continueSelected = !continueSelected;
            } else if (this.subScreen == 1) {
                resetSelected = !resetSelected;
            } else if (this.subScreen == 2 && levelIndex < unlockedLevels) {
                ++levelIndex;
            }

            if (this.subScreen == 3) {
                ++mode;
                if (mode > this.stageTitles.length - 1) {
                    mode = 0;
                }
            }

            this.repaint();
        } else if (keyCode == -6 || gameAction == FIRE || keyCode == KEY_NUM5) {
            if (this.subScreen == 0) {
                if (continueSelected) {
                    this.subScreen = 2;
                } else {
                    this.subScreen = 1;
                }
            } else if (this.subScreen == 1) {
                // Reset clears every cleared mark and all unlocks, saves, and plays the story
                // again.
                if (resetSelected) {
                    for (int i = 0; i < this.levelGridData.length; i++) {
                        for (int j = 0; j < this.levelGridData[i].length; j++) {
                            this.levelGridData[i][j] = 0;
                        }
                    }

                    unlockedLevels = 0;
                    this.levelData.save(savedScore, this.levelGridData, unlockedLevels, this.scoreTable);
                    this.showTransition(60);
                } else {
                    this.subScreen = 2;
                }
            } else if (this.subScreen == 2) {
                animStep = 0;
                this.subScreen = 3;
            } else if (this.subScreen == 3) {
                // When canContinue is set, screen 92 opens with its second answer preselected, and
                // that answer leads into the story pages before play.
                if (canContinue) {
                    letterIndex = 1;
                    this.showTransition(92);
                } else {
                    this.showTransition(91);
                }
            }
        }
    }

    private void handleScoresKey(int keyCode) {
        // Back returns to the main menu after an endless game, or to the stage list after a level
        // stage.
        if (keyCode == -7) {
            if (mode == -1) {
                this.showTransition(14);
            } else {
                this.subScreen = 2;
                animStep = 0;
                this.showTransition(15);
            }
        }
    }

    /**
     * Screen 42 pages its text with up and down, bounded by the pageCount of the last draw; fire
     * opens the more-games screen 43.
     */
    private void handleAboutKey(int keyCode) {
        if (keyCode == -7) {
            this.showTransition(14);
        } else {
            int gameAction;
            if ((gameAction = this.getGameAction(keyCode)) != DOWN && keyCode != KEY_NUM8) {
                if ((gameAction == UP || keyCode == KEY_NUM2) && pageIndex > 0) {
                    --pageIndex;
                } else if (gameAction == FIRE || keyCode == KEY_NUM5) {
                    this.showTransition(43);
                }
            } else if (pageIndex < pageCount) {
                ++pageIndex;
            }

            // Every key repaints the whole page, because paintAbout draws its text only while
            // repaintAll is set.
            repaintAll = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * Pages 0..15. Outside the demo pages, hide() is called again on the sprites those pages call
     * show() on.
     */
    private void handleTutorialKey(int keyCode) {
        if (keyCode == -7) {
            this.showTransition(14);
        } else {
            int gameAction;
            if ((gameAction = this.getGameAction(keyCode)) != RIGHT && keyCode != KEY_NUM6) {
                if (gameAction == LEFT || keyCode == KEY_NUM4) {
                    if (this.subScreen > 0) {
                        --this.subScreen;
                    }

                    animStep = 0;
                }
            } else {
                if (this.subScreen < 15) {
                    ++this.subScreen;
                }

                animStep = 0;
            }

            if (this.subScreen != 2 && this.subScreen != 3) {
                for (int idx = 0; idx < 8; idx++) {
                    this.balls[idx].hide();
                }
            }

            if (this.subScreen != 4) {
                this.platform.hide();
                this.friend.hide();
            }

            if (this.subScreen < 5 || this.subScreen > 9) {
                this.stick.hide();
            }

            repaintAll = true;
            this.repaint();
            this.serviceRepaints();
        }
    }

    /**
     * -7 moves through the story pages and, after the last one, opens the level menu with
     * canContinue set. On screen 61 it goes to the level menu after a loss and to the main menu
     * after a win. -6 goes back one story page.
     */
    private void handleEndKey(int keyCode) {
        if (keyCode == -7) {
            if (this.screenId == 60) {
                if (this.subScreen < 3) {
                    ++this.subScreen;
                } else {
                    canContinue = true;
                    this.showTransition(15);
                }
            } else if (score < targetScore) {
                this.showTransition(15);
            } else {
                this.showTransition(14);
            }
        } else if (keyCode == -6 && this.screenId == 60 && this.subScreen > 0) {
            --this.subScreen;
        }
    }

    /**
     * Left, right or fire toggles the selected row: row 0 is sound and row 1 is vibration, which
     * exists only with canVibrate. Up and down switch rows only in that case. Turning vibration on
     * vibrates once as feedback.
     */
    private void handleOptionsKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (keyCode == -7) {
            this.showTransition(14);
        } else if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == FIRE || keyCode == KEY_NUM5) {
            if (modeIndex == 0) {
                try {
                    if (sound.enabled) {
                        stopSounds();
                        sound.enabled = false;
                        // Keeps the pause menu's sound row in step with the setting.
                        this.optionItems[4] = new StringBuffer().append(texts[34]).append(" ").append(texts[36]).toString();
                    } else {
                        sound.enabled = true;
                        if (soundAlt == null) {
                            sound.playTrack(0, 70, 1, 0);
                        } else {
                            soundAlt.playTrack(0, 70, 1, -1);
                        }

                        this.optionItems[4] = new StringBuffer().append(texts[34]).append(" ").append(texts[35]).toString();
                    }
                } catch (Exception e) {
                }
            } else if (canVibrate) {
                if (vibrateOn) {
                    vibrateOn = false;
                } else {
                    vibrateOn = true;
                    this.midlet.display.vibrate(1000);
                }
            }
        } else if (gameAction == UP || keyCode == KEY_NUM2 || gameAction == DOWN || keyCode == KEY_NUM8) {
            if (canVibrate) {
                modeIndex = (byte)((modeIndex + 1) % 2);
            }
        }

        this.repaint();
    }

    /**
     * Page 0: up or down toggles letterIndex, and fire with letterIndex 1 opens the story pages;
     * any other answer starts the game. Pages 1 to 5: -6 goes back but not below page 1, -7 or
     * fire goes forward, and from page 5 the game starts.
     */
    private void handleStoryKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (this.subScreen == 0) {
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                if (letterIndex == 1) {
                    this.subScreen = 1;
                } else {
                    this.showTransition(91);
                }
            } else if (gameAction == UP || keyCode == KEY_NUM2 || gameAction == DOWN || keyCode == KEY_NUM8) {
                letterIndex = (byte)((letterIndex + 1) % 2);
            }
        } else {
            if (keyCode == -6) {
                if (this.subScreen > 1) {
                    --this.subScreen;
                }
            } else if (keyCode == -7 || gameAction == FIRE || keyCode == KEY_NUM5) {
                if (this.subScreen < 5) {
                    ++this.subScreen;
                } else {
                    this.showTransition(91);
                }
            }

            animStep = 0;
        }
    }

    /**
     * Screen 11 toggles the language and, on fire, loads its text lines. Screen 12 moves on to the
     * title. Screen 43 pages through the posters 0 to 3, and with canVibrate, fire opens the link
     * for the current poster.
     */
    private void handleLanguageKey(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        if (this.screenId == 11) {
            if (gameAction != UP && keyCode != KEY_NUM2 && gameAction != DOWN && keyCode != KEY_NUM8) {
                if (gameAction == FIRE || keyCode == KEY_NUM5) {
                    if (this.languageIndex == 0) {
                        texts = loadLines("/english.txt");
                    } else {
                        texts = loadLines("/malay.txt");
                    }

                    this.loadScene(12);
                }
            } else {
                this.languageIndex = (this.languageIndex + 1) % 2;
            }
        } else if (this.screenId == 12) {
            if (gameAction == FIRE || keyCode == KEY_NUM5) {
                this.loadScene(13);
            }
        } else if (keyCode == -7) {
            this.showTransition(14);
        } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
            if (this.adIndex > 0) {
                --this.adIndex;
            }
        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
            if (this.adIndex < 3) {
                ++this.adIndex;
            }
        } else if ((gameAction == FIRE || keyCode == KEY_NUM5) && canVibrate) {
            try {
                if (this.adIndex == 0) {
                    this.midlet.platformRequest("http://www.portal.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10546");
                } else if (this.adIndex == 1) {
                    this.midlet.platformRequest("http://www.portal.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10641");
                } else if (this.adIndex == 2) {
                    this.midlet.platformRequest("http://www.portal.example/index-wap.php?m=game&c=shw_gamedetail&gameId=10543");
                } else {
                    this.midlet.platformRequest("http://portal.example");
                }
            } catch (Exception e) {
            }
        }

        this.repaint();
    }

    /**
     * Phase 0: -6 opens the pause menu during play, -7 leaves the intro card, rolls the stage and
     * shows the hero, and up and down page the intro text. In play, fire starts a jump when none
     * is running, and left or right set an 8-pixel sideways origin, with lean frames baseState + 1
     * and + 3 while sliding unless ropeState is 0. Phase 1 runs the pause menu, and phase 2
     * resumes on -6.
     */
    private void handleGameKey(int keyCode) {
        if (phase == 0) {
            if (keyCode == -6) {
                if (!inLevelMode) {
                    idleTicks = 0;
                    wipeWidth = 0;
                    this.fading = true;
                    menuIndex = 0;
                    phase = 1;
                    this.paused = true;
                    this.repaint();
                    this.serviceRepaints();
                    return;
                }
            } else if (keyCode == -7) {
                if (inLevelMode) {
                    repaintAll = true;
                    inLevelMode = false;
                    this.resetStage(-1);
                    if (mode == 0) {
                        cardBall.hide();
                    }

                    hero.show();
                    return;
                }
            } else {
                int gameAction = this.getGameAction(keyCode);
                if (inLevelMode) {
                    if (gameAction != UP && keyCode != KEY_NUM2) {
                        if ((gameAction == DOWN || keyCode == KEY_NUM8) && pageIndex < pageCount) {
                            ++pageIndex;
                        }
                    } else if (pageIndex > 0) {
                        --pageIndex;
                    }

                    repaintAll = true;
                    this.repaint();
                    return;
                }

                if (!dropping && timeLeft > 0) {
                    if (sliding) {
                        if (gameAction == LEFT || keyCode == KEY_NUM4) {
                            if (ropeState != 0) {
                                hero.frameIndex = baseState + 1;
                            }

                            hero.setOrigin(-8, 0);
                        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                            if (ropeState != 0) {
                                hero.frameIndex = baseState + 3;
                            }

                            hero.setOrigin(8, 0);
                        }
                    } else if (gameAction != FIRE && keyCode != KEY_NUM5) {
                        if (gameAction == LEFT || keyCode == KEY_NUM4) {
                            hero.setOrigin(-8, 0);
                        } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                            hero.setOrigin(8, 0);
                        }
                    } else {
                        started = true;
                        sliding = true;
                        hero.frameIndex = 1;
                        baseState = 2;
                        direction = 1;
                        // direction 1 at maxSpeed 12 gives a 17-tick rise.
                        dropDistance = Math.abs(direction * 208 / maxSpeed);
                        swingPhase = 1;
                        bounced = false;
                        hero.holdTicks = 0;
                    }
                }
            }
        } else if (phase == 1) {
            int gameAction = this.getGameAction(keyCode);
            if (keyCode == -6 || gameAction == FIRE || keyCode == KEY_NUM5) {
                if (menuIndex == 0) {
                    this.fading = false;
                    this.repaint();
                    this.serviceRepaints();
                } else if (menuIndex == 1) {
                    this.resetGame();
                    this.repaint();
                    this.serviceRepaints();
                } else if (menuIndex == 2) {
                    this.loadScene(15);
                } else if (menuIndex == 3) {
                    this.loadScene(14);
                } else if (menuIndex == 4) {
                    try {
                        if (sound.enabled) {
                            stopSounds();
                            sound.enabled = false;
                            this.optionItems[4] = new StringBuffer().append(texts[34]).append(" ").append(texts[36]).toString();
                        } else {
                            sound.enabled = true;
                            sound.playTrack(3, 70, 1, 1);
                            if (timeLeft < 10) {
                                sound.playTrack(5, 70, 1, 50);
                            }

                            this.optionItems[4] = new StringBuffer().append(texts[34]).append(" ").append(texts[35]).toString();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    this.loadScene(20);
                }
            } else if (gameAction == LEFT || keyCode == KEY_NUM4 || gameAction == UP || keyCode == KEY_NUM2) {
                --menuIndex;
                // Endless mode has no stage select, so row 2 is skipped in both directions: going
                // back from 3 gives 1, and going forward from 1 gives 3.
                if (mode == -1 && menuIndex == 2)
                    menuIndex = 1;
                this.arrowLeftX = 5;
                if (menuIndex < 0) {
                    menuIndex = (byte)(this.optionItems.length - 1);
                }

                this.repaint();
            } else if (gameAction == RIGHT || keyCode == KEY_NUM6 || gameAction == DOWN || keyCode == KEY_NUM8) {
                ++menuIndex;
                if (mode == -1 && menuIndex == 2)
                    menuIndex = 3;
                this.arrowRightX = 5;
                if (menuIndex > (byte)(this.optionItems.length - 1)) {
                    menuIndex = 0;
                }

                this.repaint();
            }
        } else if (keyCode == -6) {
            phase = 0;
            this.fading = false;
            repaintAll = true;
            this.paused = false;
            this.repaint();
            this.serviceRepaints();
        }
    }

    private void keyRepeatedAction(int keyCode) {
        if (!bonusActive && phase == 0 && tick > 60) {
            this.getGameAction(keyCode);
        }
    }

    /**
     * Stops the sideways move when left or right is released during play, and restores the upright
     * frame baseState unless the hero shows frame 23.
     */
    private void keyReleasedAction(int keyCode) {
        int gameAction;
        if (this.needsRedraw
            && !inLevelMode
            && ((gameAction = this.getGameAction(keyCode)) == LEFT || keyCode == KEY_NUM4 || gameAction == RIGHT || keyCode == KEY_NUM6)
            && !dropping) {
            if (sliding) {
                hero.setOrigin(0, 0);
                if (hero.frameIndex != 23) {
                    hero.frameIndex = baseState;
                }
            } else {
                hero.setOrigin(0, 0);
            }
        }
    }

    public final void run() {}

    /**
     * Sums the per-character widths from charWidthInFont with no extra spacing, so "ab" in the
     * medium font measures 7 + 6 = 13.
     */
    private static int measureText(String text, int font) {
        int total = 0;

        for (int i = 0; i < text.length(); i++) {
            total += charWidthInFont(text.charAt(i), font);
        }

        return total;
    }

    /**
     * Draws text glyph by glyph from the font's sheet, clipping to one cell per glyph. Alignment
     * comes from first adding up the widths: text 30 pixels wide at x 88 starts at 73 when
     * centered, or at 57 when right-aligned after the 1-pixel nudge. On exit the clip is set at
     * the origin, with the width and height read on entry.
     */
    public static void drawText(Graphics graphics, String text, int x, int y, int font, int align) {
        if (align == alignRight) {
            --x;
        }

        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int startX = x;
        int length = text.length();

        for (int ci = 0; ci < length; ci++) {
            x += charWidthInFont(text.charAt(ci), font);
        }

        int drawX;
        if (align == alignLeft) {
            drawX = startX;
        } else if (align == alignCenter) {
            drawX = startX - (x - startX) / 2;
        } else {
            drawX = startX - (x - startX);
        }

        for (int ci = 0; ci < text.length(); ci++) {
            int index = charIndex(text.charAt(ci));
            int width = charWidthInFont(text.charAt(ci), font);
            if (font == fontSmall) {
                graphics.setClip(drawX, y, charW1, charH1);
            } else if (font == fontMedium) {
                graphics.setClip(drawX, y, charW2, charH2);
            } else {
                graphics.setClip(drawX, y, charW3, charH3);
            }

            // glyph sheets hold 10 characters per row
            int sheetRow = index / 10;
            // Example: 'Z' is index 25, so row 2 and column 5, and in the small font the sheet is
            // shifted 45 pixels left and 18 up.
            if (font == fontSmall) {
                graphics.drawImage(smallChars, drawX - (index - 10 * sheetRow) * charW1, y - charH1 * sheetRow, Graphics.TOP | Graphics.LEFT);
            } else if (font == fontMedium) {
                graphics.drawImage(mediumChars, drawX - (index - 10 * sheetRow) * charW2, y - charH2 * sheetRow, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(largeChars, drawX - (index - 10 * sheetRow) * charW3, y - charH3 * sheetRow, Graphics.TOP | Graphics.LEFT);
            }

            drawX += width;
        }

        graphics.setClip(0, 0, clipWidth, clipHeight);
    }

    // Width table: "$n" sets the width for the characters that follow it.
    private static int charWidthInFont(char c, int font) {
        // A character that is not listed gets the width set by the last marker: 7 for small, 6 for
        // medium and 8 for large. In the small font, '[' follows $4 and is 4 wide, and a marker
        // letter counts from 10, so $a means 10. An unknown font value leaves the table empty and
        // returns 0.
        String codes = "";
        if (font == fontSmall) {
            codes = "$3Ii1:.'!,$4[]$8Qq$9@#$7";
        } else if (font == fontMedium) {
            codes = "$2:.'!$3[],$41$5EeFfPp2356890-/?$7AaGgMmRrTtVvXxYy4$8Oo#$9@$aWwQq$6";
        } else if (font == fontLarge) {
            codes = "$4.$5Ii1:[]',$6FfJjLl-!$7PpRrSsTtYy258?$9GgMmOoQqWw*$a@$8";
        }

        int width = 0;
        int i = 0;

        for (i = 0; i < codes.length(); i++) {
            if (codes.charAt(i) == '$') {
                i++;
                if (codes.charAt(i) >= '1' && codes.charAt(i) <= '9') {
                    width = codes.charAt(i) - '1' + 1;
                } else {
                    width = codes.charAt(i) - 'a' + 10;
                }
            } else if (c == codes.charAt(i)) {
                return width;
            }
        }

        return width;
    }

    /**
     * Maps a character to its cell in the glyph sheets: letters in either case to 0..25, digits 1
     * to 9 to 26..34, then the symbols of the table from 35, with '0' at 35 and ':' at 36. A
     * double quote shares cell 43 with the apostrophe, and any other character, such as a space,
     * runs past the table to 50.
     */
    private static int charIndex(char c) {
        if (c >= 'A' && c <= 'Z') {
            return c - 'A';
        } else if (c >= 'a' && c <= 'z') {
            return c - 'a';
        } else if (c >= '1' && c <= '9') {
            return c - '1' + 26;
        } else {
            String codes = "0:-()./+'@!,?*#";

            int index;
            for (index = 35; index < 50; index++) {
                if (c == codes.charAt(index - 35)) {
                    break;
                }

                if (c == '"') {
                    index = 43;
                    break;
                }
            }

            return index;
        }
    }
}

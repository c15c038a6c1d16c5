/*
 * Runs one three-against-three ball match, with our units in fighters playing the defenders, and
 * draws it on a small fixed screen. The constructor loads the art once. handleKey turns cursor and
 * confirm keys into menu flags and actions, and paint2, called each frame, advances play before
 * drawing it. Shared flags such as playerTurn, ownedUnits, enemyUnits, waitingForTurn, shooting
 * and moving say where the ball is and what it is doing. A shot's outcome is fixed by a stat roll
 * when it starts, and the enemy picks an action from aiParam every 30 frames. Reaching goalsToWin
 * writes rewards back to GameScreen and releases the art.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class MatchView {
    /**
     * Frames the closing story screen has been shown. paintStory counts it up to 500 and then
     * exits the MIDlet.
     */
    private int creditTicks;
    /**
     * Set by paintEnd when GameScreen.resultCode is 88 at the end of the match. paintStory then
     * takes over the screen instead of the return to the map.
     */
    private boolean ended;
    /**
     * Static, so every MatchView shares it. The constructor sets it once loading is done, and
     * handleKey and paint2 do nothing while it is false. paintEnd clears it right after releasing
     * the art, which makes the later painters that test it skip the released sprites.
     */
    public static boolean ready;

    /**
     * Marks the active one of our three units: the passer or shooter whose animation plays, whose
     * face shows in the panel and whose stats the catch and interception rolls read. It stays on
     * the passer while a pass flies and moves to the receiver on the catch.
     */
    private boolean[] selectedUnit = new boolean[3];
    /**
     * Enemy counterpart of selectedUnit. It marks the enemy unit whose face, messages, shot aim
     * and stats are used on the enemy turn.
     */
    private boolean[] targetedUnit = new boolean[3];
    private Random random    = new Random();
    /**
     * Decision value for the enemy holder, read by updateEnemyAi. It is seeded whenever an enemy
     * gains the ball, in a range that depends on which slot caught it, and reseeded after each
     * decision.
     */
    private int    aiParam;
    /**
     * Roll of 0 to 9 made when an enemy shoots. A value at or above the shooter's specialThreshold
     * turns the shot into a skill shot.
     */
    private int    randomShot;
    /**
     * Clock time sampled by paintCursor each frame. The cursor sprite advances a frame only when
     * this value is even, so its blink rate follows the clock and not the frame count.
     */
    private long   lastTime;
    /**
     * Static guard: the constructor calls loadAssets only while it is false. paintEnd resets it
     * together with ready, so the next match loads fresh art.
     */
    public static boolean loaded;
    private boolean playerTurn   = true;  //true表示是否是我方回合
    private boolean inputEnabled = true;  //true表示可以进行状态选择
    /**
     * Open sub-menu flags, set by handleKey and read by paintMenu and paint2. actionMenu picks a
     * pass receiver, moveMenu a dribble direction and attackMenu a skill. With none set, the main
     * menu of four actions is shown.
     */
    private boolean actionMenu;
    private boolean moveMenu;
    private boolean attackMenu;
    /**
     * Which of our units holds the ball. Every pass, shot and handover clears it before the ball
     * moves, so that nothing pins the ball to a unit while it flies.
     */
    private boolean[] ownedUnits = new boolean[3];
    /**
     * Which enemy unit holds the ball, the mirror of ownedUnits. Slot 2 is the enemy keeper, whose
     * possession starts the automatic pass in updateEnemyAi.
     */
    private boolean[] enemyUnits = new boolean[3];
    /**
     * True while a pass or handover is in flight. carryPass only moves the ball while it is set,
     * and the catch in checkFighterCatch or checkDefenderCatch clears it.
     */
    private boolean waitingForTurn;
    /**
     * True from the start of a shot until a goal or a keeper catch. resolveBallMove only flies the
     * ball while it is set, and paintUnits, paintMessages and paintShotEffects switch to shot art.
     */
    private boolean shooting;
    /**
     * Our dribble animation is running. runMoveAnim steps it and clears it after 21 steps.
     */
    private boolean moving;
    /**
     * The enemy dribble animation is running. runDefenderMoveAnim steps it, and paintUnits draws
     * the run animation for the marked enemy.
     */
    private boolean enemyMoving;
    /**
     * Set when the chosen pass receiver already holds the ball, so that no pass starts. Starting a
     * real pass clears it.
     */
    private boolean highlighted;
    /**
     * A goal was just scored. It freezes unit movement in paintUnits, switches the panel to the
     * crowd in paintCheer, and lets paintRoundTransition show the score and restart play.
     */
    private boolean sideScored;
    /**
     * A skill shot is in flight. It selects the slower skill speed and the skill timers, adds the
     * skill bonus to our keeper roll, and switches the ball to the effect sprite. paintBallSprite
     * clears it on the first frame without a skill shot.
     */
    private boolean specialActive;
    /**
     * Set by checkKeeperHit when a shot the keeper will not catch touches that keeper. The keeper
     * then draws its hit animation and stops patrolling, until paintRoundTransition clears the
     * flag at the restart after the goal.
     */
    private boolean ourKeeperHit;
    private boolean enemyKeeperHit;
    /**
     * Set when a skill shot strikes a keeper or when the ultimate cut-scene ends. While it is set,
     * the hit effect sprite is drawn over the struck units.
     */
    private boolean specialDone;
    /**
     * Set when the ultimate ends, so that every enemy unit draws its hit animation and not just
     * the keeper. The restart after our goal clears it.
     */
    private boolean drawBigEffects;
    /**
     * Outcome rolled by decideKeeperCatch when a shot starts. resolveBallMove stops the ball at a
     * keeper only when it is true, and checkKeeperHit marks a hit only when it is false.
     */
    private boolean keeperCatches;
    /**
     * Set by updateScore once a score reaches goalsToWin. It starts paintEnd's sequence and
     * freezes unit movement.
     */
    private boolean matchOver;
    /**
     * Keeps awardWin from paying out more than once per match, since paintEnd can reach it on
     * several frames.
     */
    private boolean rewarded;
    /**
     * The ultimate cut-scene drawn by paintSpecial is running. It takes the place of a normal
     * shot: no ball flight and no keeper roll.
     */
    private boolean specialMode;
    /**
     * Aftermath of the ultimate, drawn by paintSpecialEffect, paintSpecialWord and paintDarken.
     * While it is set, the ball is hidden and the units do not move.
     */
    private boolean intro;
    /**
     * The skill art for the current shot has been loaded by loadSpecialFrames. It is cleared when
     * the shot ends, so the next skill loads the art for its own specialId.
     */
    private boolean effectPlayed;
    /**
     * The ground frames of the cut-scene were loaded in its first part. The second part clears it
     * so the next cut-scene loads them again.
     */
    private boolean specialLoaded;
    /**
     * The hit art for the cut-scene's second part was loaded. The reset at the end of the
     * cut-scene clears it.
     */
    private boolean specialAssets;
    /**
     * The match was lost against an enemy type above 10. paintEnd then skips the return to the
     * map, and paintGameOver shows the failure text and exits.
     */
    private boolean finalScreen;
    /**
     * Goals needed to end the match, from the constructor. updateScore ends the match when either
     * score equals it.
     */
    private int goalsToWin;
    /**
     * Alternates between 1 and 2, one step per frame, through nextFrameTick.
     */
    private int frameCounter = 1;
    /**
     * Shared 30-frame timer for the automatic keeper pass and each enemy decision. Each use resets
     * it to 1, so the next action comes 29 frames after the reset.
     */
    private int countdown    = 1;
    /**
     * Times the score display after a goal (up to 50) and paces the crowd, which advances only on
     * even values. paintEnd also counts it up at the end of the match.
     */
    private int frameTick    = 1;
    /**
     * Frames of the end-of-match sequence. The result images and the payout run while it is at
     * most 80, and the exit step runs after that.
     */
    private int endTimer     = 1;
    /**
     * Reveal step of the four result images, one more image every 6 steps. Past 24 it stops
     * counting and paintEnd writes the result fields.
     */
    private int scoreAnim;
    /**
     * Frames the marked unit waits before walking home after a pass or shot. setTurnTimers sets
     * it, and each waiting caller in moveLeftSide and moveRightSide decrements it, so two waiting
     * units use it up twice as fast.
     */
    private int delay;
    /**
     * Frames the ball holds still before a shot flies. resolveBallMove moves the ball only once it
     * is negative, so 0 holds one frame and 7 holds eight.
     */
    private int pauseTicks;
    /**
     * Frame counter of the ultimate cut-scene. Its aftermath reuses it from zero.
     */
    private int animTick;
    /**
     * stepA is how far the cut-scene faces slide per frame. stepB is the signed bob step of the
     * weapon, flipped at each end of the bob.
     */
    private int stepA  = 2;
    private int stepB  = 2;
    /**
     * Pixels per frame that specialY drops in the cut-scene's second part.
     */
    private int fallSpeed  = 20;
    /**
     * Vertical bob of the weapon in the cut-scene's first part. The weapon is drawn at y = -150 -
     * yOffset, so a smaller offset draws it lower.
     */
    private int yOffset    = 10;
    /**
     * Distance the cut-scene faces still have to slide in, ours to the right and the enemy's to
     * the left. Both start at 65 and drop by stepA.
     */
    private int xOffsetA   = 65;
    private int xOffsetB   = 65;
    /**
     * Height of the falling weapon in the cut-scene's second part, drawn at y = -123 - specialY.
     * The ground starts shaking once it reaches 0.
     */
    private int specialY   = 200;
    /**
     * Horizontal scroll of the effect strip in the aftermath. It grows by scrollStep, 4 pixels,
     * each frame and is reset to 0 when the aftermath ends.
     */
    private int scroll     = 0;
    private int scrollStep = 4;
    /**
     * Random points, x 0 to 159 and y 0 to 79, where the aftermath draws the hit sprite. They are
     * rolled when the cut-scene ends.
     */
    private int[] starX = new int[30];
    private int[] starY = new int[30];
    /**
     * Which of the four land grounds was picked, 0 to 3. paintField matches the border colour to
     * it.
     */
    private int groundIndex;
    /**
     * Frames the pass, shot or skill animation has run. paintUnits and paintShotEffects switch
     * phases on it, and each catch resets it to 0.
     */
    private int shotCount;
    /**
     * Frames the failure screen has shown. paintGameOver exits once it reaches 30.
     */
    private int finalTimer;
    /**
     * Sixteen black ARGB values whose alpha byte rises by 0x10 per entry, filled in by the
     * constructor.
     */
    private int[] colors = new int[16];
    private String groundPath;

    private Image groundImage;

    /**
     * Pitch rectangle in screen pixels. The right goal line is fieldLeft + fieldWidth + 10 = 164,
     * and the left one is fieldLeft - ball width - 10 = 22 - 10 - 10 = 2.
     */
    private int fieldLeft   = 22;
    private int fieldTop    = 13;
    private int fieldWidth  = 132;
    private int fieldHeight = 96;
    /**
     * Column width 132 / 12 = 11 and half-height 96 / 2 = 48, used to place units on pitch columns
     * and to centre them vertically.
     */
    private int cellWidth   = fieldWidth / 12;
    private int cellHeight  = fieldHeight / 2;

    private Image frameImage;
    private Image poleImage;
    private Image selectImage;
    /**
     * Pixels per step for dribbles on both sides.
     */
    private int dribbleSpeed  = 1;
    /**
     * Step sizes in pixels: chasers move at speedSlow, plain shots at speedMid and skill shots at
     * speedFast, so a skill shot crosses the pitch more slowly than a plain one.
     */
    private int speedSlow = 2;
    private int speedMid = 8;
    private int speedFast = 3;
    /**
     * Patrol directions, +1 or -1. A and C are for our slots 0 and 1, B and D for the enemy's.
     */
    private int groundDirA = 1;
    private int groundDirB = -1;
    private int groundDirC = 1;
    private int groundDirD = -1;
    /**
     * Patrol directions of our keeper (dirE) and the enemy keeper (dirF).
     */
    private int dirE       = 1;
    private int dirF       = -1;
    /**
     * Action art for our units. bulletImages holds the enemy's. Index = action * 2, plus 1 on
     * water stages, for stand, pass, run, shoot, special and under attack in that order.
     */
    private Image[] planeImages = new Image[12];
    private Image[] bulletImages = new Image[12];
    /**
     * One sprite per animation is shared by every unit of a side. Each unit moves it before
     * painting, and each nextFrame call advances the same animation for all of them.
     */
    private Sprite[] planeSprites = new Sprite[12];
    private Sprite[] bulletSprites = new Sprite[12];
    /**
     * Frame size of the action art. It is larger than a unit's 16 by 16 box, so the art is drawn 7
     * (ours) or 11 (enemy) pixels left and 4 up of the unit.
     */
    private int spriteW = 34;
    private int spriteH = 22;
    private Image[] actImages = new Image[3];
    private int actW = 16;
    private int actH = 16;
    /**
     * Our three units: slots 0 and 1 are field players and slot 2 is the keeper.
     */
    private PlaneFaceSprite[] fighters   = new PlaneFaceSprite[3];
    private Image[] defImages = new Image[3];
    private int defW = 16;
    private int defH = 16;
    /**
     * Enemy units in the same slot order, with slot 2 as keeper.
     */
    private FaceSprite[] defenders = new FaceSprite[3];
    /**
     * Skill effect art for specialId. effectA wraps it for us, and effectB, mirrored, for the
     * enemy.
     */
    private Image specialGround;
    private int   effectW = 54;
    private int   effectH = 22;
    private MapSprite effectA;
    private MapSprite effectB;
    private int specialId;  //特殊攻击索引
    private Image flagImage;
    private int flagW    = 13;
    private int flagH    = 15;
    /**
     * Ten score flags across the top. Flags 0 to 4 count our goals from the left, and flags 9 down
     * to 5 count the enemy's from the right.
     */
    private Sprite[] flagSprites = new Sprite[10];
    private Image underAttackImage;
    private int smallW = 18;
    private int smallH = 20;
    /**
     * Hit effect for specialId % 4. It is built whenever skill art loads, in loadSpecialFrames or
     * in the cut-scene.
     */
    private Sprite underAttackSprite;
    /**
     * Ultimate weapon art per slot of ours, loaded only for units able to use an ultimate when the
     * match loads.
     */
    private Image[] specialWeapons = new Image[3];
    private Image   specialAir;
    private Sprite[] specialAirSprites = new Sprite[2];
    private Image   specialFrame;
    private Sprite[] specialFrameSprites = new Sprite[2];
    private Image   specialWend;
    private Image[] specialGroundFrames = new Image[2];
    private int wendW = 80;
    private int wendH = 208;
    private Sprite wendSprite;
    private Image wordImage;
    private Image selectSheet;
    private int selectW = 21;
    private int selectH = 14;
    /**
     * Menu cursor. It sits on a 2 by 2 grid whose top-left cell is (selectX, selectY), with cells
     * 40 pixels apart in x and 16 in y.
     */
    private Sprite selectSprite;
    private int selectX;
    private int selectY;
    private Image selectMovieImage;
    private Sprite selectMovieSprite;
    private Image soccerImage;
    private int ballW = 10;
    private int ballH = 10;
    /**
     * The ball. Its position drives the goal tests, the catches and the chasers.
     */
    private SteeringSprite ballSprite;
    /**
     * Last point the ball was pinned to its holder: just right of our unit or just left of an
     * enemy, with its bottom on the holder's bottom.
     */
    private int ballTargetX = 10;
    private int ballTargetY = 10;
    private Image[] victoryImages = new Image[4];
    private Image[] failImages = new Image[4];
    /**
     * Big digits shown after a goal. The frame index is the score itself.
     */
    private Sprite scoreNumA;
    private Sprite scoreNumB;
    private Image numImage;
    private int numW = 30;
    private int numH = 34;
    /**
     * Crowd animation: index 1 cheers for us and index 0 for the enemy.
     */
    private Sprite[] cheerSprites = new Sprite[2];
    private Image[] cheerImages = new Image[2];
    private int cheerW = 36;
    private int cheerH = 48;
    /**
     * Live-panel dribble art: the bullet version for the enemy and the plane version for us.
     */
    private Sprite dribbleBulletSprite;
    private Image dribbleBulletImage;
    private Sprite dribblePlaneSprite;
    private Image dribblePlaneImage;
    private int dribbleW = 55;
    private int dribbleH = 34;
    private String liveGroundPath;
    /**
     * Panel backdrop below the pitch. B is the mirrored view for the enemy side, and every
     * live-panel animation is drawn on top of one of them.
     */
    private Sprite liveSpriteA;
    private Sprite liveSpriteB;
    private Image liveGroundImage;
    private int liveW = 83;
    private int liveH = 34;
    private Image liveImagePass;
    private int passW = 83;
    private int passH = 34;
    private Sprite livePassA;
    private Sprite livePassB;
    private Image liveImageShoot;
    private int shootW = 83;
    private int shootH = 34;
    private Sprite liveShootA;
    private Sprite liveShootB;
    private Image liveSpecialShootImage;
    private int liveSpecialW = 83;
    private int liveSpecialH = 34;
    private Sprite liveSpecialA;
    private Sprite liveSpecialB;
    /**
     * panelX + panelY + 7 = 80 is the live panel's x. panelY and panelH are also used as the face
     * position (13, 124) in paintFighters.
     */
    private int panelX = 60;
    private int panelY = 13;
    private int panelH = 124;
    /**
     * Copied from liveSpriteA's position, (80, 124), as the anchor for menu text, messages, cursor
     * and crowd.
     */
    private int panelLeft;
    private int panelTop;
    /**
     * Shared parity counter. The live-panel painters advance their animation only on even values,
     * so it plays at half rate, and paintCheer resets it after a goal.
     */
    private int blinkTick = 0;
    /**
     * 22 + 11 * 6 = 88 and 96 + 34 - 6 = 124. The same x, 88, is where the defender chasing our
     * slot 1 switches from enemy slot 0 to slot 1.
     */
    private int dribbleX = fieldLeft + cellWidth * 6;
    private int dribbleY = fieldHeight + dribbleH - 6;
    /**
     * Pass command replayed by onCommand every frame: 10 targets slot 0 and 11 targets slot 1. It
     * is never cleared, so carryPass's waitingForTurn test is what stops the replay.
     */
    private int pendingAction;
    private int moveTicks;     //移动时间
    /**
     * Patrol band of both keepers, derived from the enemy keeper's height.
     */
    private int defenderTopY;
    private int defenderBottomY;
    /**
     * Dribble direction: 1 is the middle row (y 60), 2 the upper row (y 20) and 3 the lower row (y
     * 100). runMoveAnim sets it to 0 when our dribble ends.
     */
    private int moveMode = 1;
    //比分
    private int playerScore = 0;
    private int enemyScore  = 0;
    /**
     * Indices of our three units in GameScreen.fighters, used for power, experience and level
     * write-backs.
     */
    private int fighterIdxA;
    private int fighterIdxB;
    private int fighterIdxC;
    /**
     * Enemy type codes passed to the enemy FaceSprites.
     */
    private int teamA;
    private int teamB;
    private int teamC;

    /**
     * Power cost shown for the skill under the cursor. A cell with no usable skill leaves the
     * previous value showing.
     */
    private int costValue;
    private Font smallFont   = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private Font bigFont;

    /**
     * charIdxA..C index GameScreen.fighters, so power and experience are written back there.
     * typeA..C go to the enemy FaceSprites and are tested against 10 when the match is lost.
     */
    public MatchView(int charIdxA, int charIdxB, int charIdxC, int typeA, int typeB, int typeC, int goalsToWin) {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Clears the five per-slot level-up flags that levelUpParty sets and counts into
        // bonusCount.
        for (int i = 0; i <= 4; ++i) {
            GameScreen.levelledUp[i] = false;
        }
        fighterIdxA = charIdxA;
        fighterIdxB = charIdxB;
        fighterIdxC = charIdxC;
        teamA = typeA;
        teamB = typeB;
        teamC = typeC;
        this.goalsToWin = goalsToWin;
        // Sixteen black colours whose alpha byte steps from 0x01 to 0xF1.
        colors[0]  = 0x01000000;
        colors[1]  = 0x11000000;
        colors[2]  = 0x21000000;
        colors[3]  = 0x31000000;
        colors[4]  = 0x41000000;
        colors[5]  = 0x51000000;
        colors[6]  = 0x61000000;
        colors[7]  = 0x71000000;
        colors[8]  = 0x81000000;
        colors[9]  = 0x91000000;
        colors[10] = 0xA1000000;
        colors[11] = 0xB1000000;
        colors[12] = 0xC1000000;
        colors[13] = 0xD1000000;
        colors[14] = 0xE1000000;
        colors[15] = 0xF1000000;
        // levelUpParty adds one to bonusCount for each level-up flag it finds set, so the count
        // starts from zero for this match.
        GameScreen.bonusCount = 0;
        // loaded is static, so art is loaded only when no match holds it. loadAssets also places
        // the units and gives slot 1 the ball.
        if (!loaded) {
            loadAssets();
        }
        System.out.println("完成读取图片。");
        // Set last, so handleKey and paint2 never act on a match that is still loading.
        ready = true;
    }

    /**
     * Moves the cursor one cell with the direction keys and acts on the cell when a confirm key
     * arrives. The meaning of each cell depends on which sub-menu is open. Every action needs
     * inputEnabled, so keys do nothing while a pass, shot, dribble or cut-scene runs.
     */
    public final void handleKey(int keyCode) {
        if (ready) {
            // getKeyStates returns a bit mask of held keys. Comparing it with == accepts the move
            // only when exactly that key is held.
            if ((GameData.gameScreen.getKeyStates() == GameCanvas.UP_PRESSED) && inputEnabled) {
                // Up is allowed only from the lower row, which keeps the cursor inside the grid.
                if (selectSprite.getY() == selectY + 16)
                    selectSprite.move(0, -16);
            }
            // Down is allowed only from the upper row, 16 pixels down.
            if ((GameData.gameScreen.getKeyStates() == GameCanvas.DOWN_PRESSED) && inputEnabled) {
                if (selectSprite.getY() == selectY)
                    selectSprite.move(0, 16);
            }
            // Left is allowed only from the right column, 40 pixels back.
            if ((GameData.gameScreen.getKeyStates() == GameCanvas.LEFT_PRESSED) && inputEnabled) {
                if (selectSprite.getX() == selectX + 40)
                    selectSprite.move(-40, 0);
            }
            // Right is allowed only from the left column.
            if ((GameData.gameScreen.getKeyStates() == GameCanvas.RIGHT_PRESSED) && inputEnabled) {
                if (selectSprite.getX() == selectX)
                    selectSprite.move(40, 0);
            }
            // confirm keys: fire, '5' and left soft key
            if (keyCode == -5 || keyCode == 53 || keyCode == -0x15)
                if (inputEnabled) {
                    // Top-left cell. In the main menu it opens the pass menu, and inside a
                    // sub-menu it acts as back.
                    if (selectSprite.getX() == selectX && selectSprite.getY() == selectY) {
                        if (!actionMenu) {
                            if (moveMenu) {
                                moveMenu = false;
                                // Backing out of the dribble menu also puts the cursor back on
                                // this cell.
                                selectSprite.setPosition(selectX, selectY);
                            } else if (attackMenu) {
                                attackMenu = false;
                            } else
                                actionMenu = true;
                        } else {
                            actionMenu = false;
                        }
                    } else if (selectSprite.getX() == (selectX + 40) && selectSprite.getY() == selectY) {
                        // Only the holder's slot is tested. If the holder is slot 0 itself,
                        // highlighted is set and no pass starts.
                        if (actionMenu) {
                            for (int i = 0; i <= 2; ++i)
                                if (ownedUnits[i]) {
                                    if (i == 0) {
                                        highlighted = true;
                                        break;
                                    } else {
                                        // waitingForTurn must be set before setTurnTimers so the
                                        // pass timings (delay 5, pauseTicks 0) are chosen.
                                        // onCommand then calls carryPass(0) from the next paint2
                                        // onward.
                                        pendingAction  = 10;
                                        inputEnabled   = false;
                                        actionMenu     = false;
                                        highlighted    = false;
                                        waitingForTurn = true;
                                        setTurnTimers();
                                        break;
                                    }
                                }
                        } else if (moveMenu) {
                            // A dribble first checks whether the defender touching the ball
                            // out-rates the dribbler. If so, handBallToBlocker hands the ball over
                            // instead of moving.
                            if (isDribbleBlocked())
                                handBallToBlocker();
                            else {
                                // moveMode 1 heads for the middle row. runMoveAnim starts stepping
                                // on the next frame through updatePlay.
                                moveMode  = 1;
                                moving    = true;
                                moveTicks = 0;
                                moveMenu  = false;
                            }
                        } else if (attackMenu) {
                            // Small skill: it costs 2 power and needs at least one skill. Only
                            // slots 0 and 1 are checked, so the keeper never uses a skill.
                            for (int i = 0; i <= 1; ++i)
                                if (ownedUnits[i] && fighters[i].power >= 2 && fighters[i].skillCount >= 1) {
                                    setTurnTimers();
                                    specialActive = true;
                                    // specialActive and specialId are set before decideKeeperCatch
                                    // so the skill bonus counts toward the keeper's catch.
                                    // setTurnTimers then picks the skill timing: delay 30 and
                                    // pauseTicks 7.
                                    specialId = fighters[i].skillValues[0];
                                    // Power is spent here, before the shot flies, and only comes
                                    // back to GameScreen at the end of the match.
                                    fighters[i].power -= 2;
                                    shooting = true;
                                    decideKeeperCatch();
                                    setTurnTimers();
                                    inputEnabled = false;
                                    moveMenu     = false;
                                    actionMenu   = false;
                                    attackMenu   = false;
                                    selectSprite.setPosition(selectX, selectY);
                                    // Ownership is dropped so nothing pins the ball.
                                    // resolveBallMove then flies it from the next frame on.
                                    for (int j = 0; j <= 2; ++j)
                                        ownedUnits[j] = false;
                                }
                        } else {
                            // shooting must be true before decideKeeperCatch and setTurnTimers.
                            // The latter then gives delay 10 and pauseTicks 0 for a plain shot.
                            shooting = true;
                            decideKeeperCatch();
                            setTurnTimers();
                            inputEnabled = false;
                            moveMenu     = false;
                            actionMenu   = false;
                            attackMenu   = false;
                            selectSprite.setPosition(selectX, selectY);
                            for (int i = 0; i <= 2; ++i)
                                ownedUnits[i] = false;
                        }
                    } else if (selectSprite.getX() == selectX && selectSprite.getY() == selectY + 16) {
                        // Only the holder's slot is tested. If slot 1 already holds the ball,
                        // highlighted is set and no pass starts.
                        if (actionMenu) {
                            for (int i = 0; i <= 2; ++i) {
                                if (ownedUnits[i]) {
                                    if (i == 1) {
                                        highlighted = true;
                                        break;
                                    } else {
                                        pendingAction  = 11;
                                        inputEnabled   = false;
                                        actionMenu     = false;
                                        highlighted    = false;
                                        waitingForTurn = true;
                                        setTurnTimers();
                                        break;
                                    }
                                }
                            }
                        } else if (moveMenu) {
                            if (isDribbleBlocked()) {
                                handBallToBlocker();
                            } else {
                                // moveMode 2 heads for the upper row, y 20.
                                moveMode  = 2;
                                moving    = true;
                                moveTicks = 0;
                                moveMenu  = false;
                            }
                        } else if (attackMenu) {
                            // Medium skill: it costs 4 power, needs two skills and uses the second
                            // skill value as specialId.
                            for (int i = 0; i <= 1; ++i)
                                if (ownedUnits[i] && fighters[i].power >= 4 && fighters[i].skillCount >= 2) {
                                    setTurnTimers();
                                    specialActive = true;
                                    specialId = fighters[i].skillValues[1];
                                    fighters[i].power -= 4;
                                    shooting = true;
                                    decideKeeperCatch();
                                    setTurnTimers();
                                    inputEnabled = false;
                                    moveMenu     = false;
                                    actionMenu   = false;
                                    attackMenu   = false;
                                    selectSprite.setPosition(selectX, selectY);
                                    for (int j = 0; j <= 2; ++j)
                                        ownedUnits[j] = false;
                                }
                        } else {
                            // Opening the dribble menu puts the cursor on the back cell.
                            moveMenu   = true;
                            actionMenu = false;
                            attackMenu = false;
                            selectSprite.setPosition(selectX, selectY);
                        }
                    } else if (selectSprite.getX() == (selectX + 40) && selectSprite.getY() == selectY + 16) {
                        if (moveMenu) {
                            if (isDribbleBlocked()) {
                                handBallToBlocker();
                            } else {
                                // moveMode 3 heads for the lower row, y 100.
                                moveMode  = 3;
                                moving    = true;
                                moveTicks = 0;
                                moveMenu  = false;
                            }
                        } else if (attackMenu) {
                            // The ultimate costs 10 power and needs three skills. It sets
                            // specialMode instead of shooting, so paintSpecial plays the
                            // cut-scene, and the goal is counted in its aftermath with no keeper
                            // roll.
                            for (int i = 0; i <= 1; ++i)
                                if (ownedUnits[i] && fighters[i].power >= 10 && fighters[i].skillCount >= 3) {
                                    specialMode = true;
                                    fighters[i].power -= 10;
                                    inputEnabled = false;
                                    moveMenu     = false;
                                    actionMenu   = false;
                                    attackMenu   = false;
                                    selectSprite.setPosition(selectX, selectY);
                                    specialId = fighters[i].skillValues[2];
                                    for (int j = 0; j <= 2; ++j)
                                        ownedUnits[j] = false;
                                }
                        } else if (!actionMenu) {
                            // Opening the skill menu puts the cursor on the back cell, so a stray
                            // confirm just closes it.
                            selectSprite.setPosition(selectX, selectY);
                            attackMenu = true;
                            actionMenu = false;
                            moveMenu   = false;
                        }
                    }
                }
            // right soft key backs out of the open sub-menu
            if (keyCode == -0x16 && inputEnabled) {
                if (actionMenu) {
                    actionMenu = false;
                    return;
                }

                if (moveMenu) {
                    moveMenu = false;
                    return;
                }

                if (attackMenu) {
                    attackMenu = false;
                }
            }
        }
    }

    /**
     * Picks the ground, loads all match art and builds the sprites, then places the units. An
     * IOException prints its message and skips the loads after it, but placeUnits still runs and
     * loaded is still set.
     */
    private void loadAssets() {
        try {
            // stages 12 and 13 are played on water
            if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                // nextInt() % 4 lies in -3 to 3 because % keeps the sign, so abs gives 0 to 3 and
                // one of the four cases always matches.
                groundIndex = Math.abs(random.nextInt() % 4);
                switch (groundIndex) {
                case 0:
                    groundPath = "/res/match/ground/ground_0.png";
                    liveGroundPath = "/res/match/live_ground/live_ground_0.png";
                    break;
                case 1:
                    groundPath = "/res/match/ground/ground_1.png";
                    liveGroundPath = "/res/match/live_ground/live_ground_1.png";
                    break;
                case 2:
                    groundPath = "/res/match/ground/ground_2.png";
                    liveGroundPath = "/res/match/live_ground/live_ground_2.png";
                    break;
                case 3:
                    groundPath = "/res/match/ground/ground_3.png";
                    liveGroundPath = "/res/match/live_ground/live_ground_3.png";
                    break;
                default:
                    break;
                }
            } else {
                groundPath = "/res/match/ground/ground_4.png";
                liveGroundPath = "/res/match/live_ground/live_ground_4.png";
            }
            // groundPath is always set by this point, since groundIndex can only be 0 to 3 and the
            // water branch sets it too.
            groundImage  = Image.createImage(groundPath);

            frameImage  = Image.createImage("/res/match/frame.png");
            poleImage   = Image.createImage("/res/match/pole.png");

            selectImage = Image.createImage("/res/match/frame_selcet_back.png");

            // Each unit gets its own image object for its sprite, even though the file is the same
            // for both sides.
            actImages[0] = Image.createImage("/res/match/act/act_back.png");
            actImages[1] = Image.createImage("/res/match/act/act_back.png");
            actImages[2] = Image.createImage("/res/match/act/act_back.png");
            // Our units take their GameScreen index and enemies their type code, so each sprite
            // carries its own unit's data.
            fighters[0]  = new PlaneFaceSprite(actImages[0], actW, actH, fighterIdxA);
            fighters[0].setFrame(0);
            fighters[1]  = new PlaneFaceSprite(actImages[1], actW, actH, fighterIdxB);
            fighters[1].setFrame(0);
            fighters[2]  = new PlaneFaceSprite(actImages[2], actW, actH, fighterIdxC);
            fighters[2].setFrame(0);

            defImages[0] = Image.createImage("/res/match/act/act_back.png");
            defImages[1] = Image.createImage("/res/match/act/act_back.png");
            defImages[2] = Image.createImage("/res/match/act/act_back.png");
            defenders[0] = new FaceSprite(defImages[0], defW, defH, teamA);
            defenders[0].setFrame(0);
            defenders[1] = new FaceSprite(defImages[1], defW, defH, teamB);
            defenders[1].setFrame(0);
            defenders[2] = new FaceSprite(defImages[2], defW, defH, teamC);
            defenders[2].setFrame(0);

            // even slots hold the land animations, odd slots the water ones
            if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                planeImages[0]  = Image.createImage("/res/match/act/act_plane_stand.png");
                planeImages[1]  = null;
                planeImages[2]  = Image.createImage("/res/match/act/act_plane_pass.png");
                planeImages[3]  = null;
                planeImages[4]  = Image.createImage("/res/match/act/act_plane_run.png");
                planeImages[5]  = null;
                planeImages[6]  = Image.createImage("/res/match/act/act_plane_shoot.png");
                planeImages[7]  = null;
                planeImages[8]  = Image.createImage("/res/match/act/act_plane_special.png");
                planeImages[9]  = null;
                planeImages[10] = Image.createImage("/res/match/act/act_plane_under_attack.png");
                planeImages[11] = null;

                bulletImages[0]  = Image.createImage("/res/match/act/act_bullet_stand.png");
                bulletImages[1]  = null;
                bulletImages[2]  = Image.createImage("/res/match/act/act_bullet_pass.png");
                bulletImages[3]  = null;
                bulletImages[4]  = Image.createImage("/res/match/act/act_bullet_run.png");
                bulletImages[5]  = null;
                bulletImages[6]  = Image.createImage("/res/match/act/act_bullet_shoot.png");
                bulletImages[7]  = null;
                bulletImages[8]  = Image.createImage("/res/match/act/act_bullet_special.png");
                bulletImages[9]  = null;
                bulletImages[10] = Image.createImage("/res/match/act/act_bullet_under_attack.png");
                bulletImages[11] = null;
                // Only the land (even) sprites are built here. The odd slots stay null, so every
                // draw must use the same currentMap 12/13 test when choosing a slot.
                for (int i = 0; i < planeImages.length; i += 2) {
                    // Enemy sprites are mirrored so they face the other way from ours.
                    planeSprites[i]  = new Sprite(planeImages[i], spriteW, spriteH);
                    bulletSprites[i] = new Sprite(bulletImages[i], spriteW, spriteH);
                    bulletSprites[i].setTransform(Sprite.TRANS_MIRROR);
                }

            } else {
                planeImages[0]  = null;
                planeImages[1]  = Image.createImage("/res/match/act/act_plane_stand_water.png");
                planeImages[2]  = null;
                planeImages[3]  = Image.createImage("/res/match/act/act_plane_pass_water.png");
                planeImages[4]  = null;
                planeImages[5]  = Image.createImage("/res/match/act/act_plane_run_water.png");
                planeImages[6]  = null;
                planeImages[7]  = Image.createImage("/res/match/act/act_plane_shoot_water.png");
                planeImages[8]  = null;
                planeImages[9]  = Image.createImage("/res/match/act/act_plane_special_water.png");
                planeImages[10] = null;
                planeImages[11] = Image.createImage("/res/match/act/act_plane_under_attack_water.png");
                bulletImages[0]  = null;
                bulletImages[1]  = Image.createImage("/res/match/act/act_bullet_stand_water.png");
                bulletImages[2]  = null;
                bulletImages[3]  = Image.createImage("/res/match/act/act_bullet_pass_water.png");
                bulletImages[4]  = null;
                bulletImages[5]  = Image.createImage("/res/match/act/act_bullet_run_water.png");
                bulletImages[6]  = null;
                bulletImages[7]  = Image.createImage("/res/match/act/act_bullet_shoot_water.png");
                bulletImages[8]  = null;
                bulletImages[9]  = Image.createImage("/res/match/act/act_bullet_special_water.png");
                bulletImages[10] = null;
                bulletImages[11] = Image.createImage("/res/match/act/act_bullet_under_attack_water.png");
                for (int i = 1; i < planeImages.length; i += 2) {
                    planeSprites[i]  = new Sprite(planeImages[i], spriteW, spriteH);
                    bulletSprites[i] = new Sprite(bulletImages[i], spriteW, spriteH);
                    bulletSprites[i].setTransform(Sprite.TRANS_MIRROR);
                }
            }
            // Shared ultimate art loads only if some unit can afford an ultimate now. power only
            // goes down in this class, so any unit that can use one later was counted here.
            boolean foundSpecial = false;
            // Only our units are checked, since an ultimate can only be chosen on our turn.
            for (int i = 0; i <= 2; ++i) {
                if (fighters[i].skillCount >= 3 && fighters[i].power >= 10) {
                    System.out.println(fighters[i].name + "  读取奥义武器");
                    // The weapon file is chosen by the unit's weaponId and stored under our slot
                    // index, which paintSpecial reads through selectedUnit.
                    specialWeapons[i] = Image.createImage("/res/match/special/X/special_X_weapon_" + fighters[i].weaponId + ".png");
                    foundSpecial = true;
                }

            }
            if (foundSpecial) {
                System.out.println("读取奥义图片");
                specialAir = Image.createImage("/res/match/special/X/special_X_air.png");
                specialAirSprites[0] = new Sprite(specialAir, specialAir.getWidth(), specialAir.getHeight());
                specialAirSprites[1] = new Sprite(specialAir, specialAir.getWidth(), specialAir.getHeight());
                specialAirSprites[1].setTransform(Sprite.TRANS_MIRROR);
                specialFrame = Image.createImage("/res/match/special/X/special_X_frame.png");
                specialFrameSprites[0] = new Sprite(specialFrame, specialFrame.getWidth(), specialFrame.getHeight());
                specialFrameSprites[1] = new Sprite(specialFrame, specialFrame.getWidth(), specialFrame.getHeight());
                specialFrameSprites[1].setTransform(Sprite.TRANS_MIRROR);
                specialWend = Image.createImage("/res/match/special/X/special_X_wend.png");
                // The cut-scene backdrop is placed once at x 52 and only animated afterwards.
                wendSprite = new SteeringSprite(specialWend, wendW, wendH);
                wendSprite.setPosition(52, 0);
                wendSprite.setFrame(0);
            }

            soccerImage = Image.createImage("/res/match/soccer.png");
            ballSprite = new SteeringSprite(soccerImage, ballW, ballH);
            ballSprite.setFrame(0);

            flagImage = Image.createImage("/res/match/flag.png");
            // Flags sit 15 pixels apart from x 18, so flag 9 lands at x 153.
            for (int i = 0; i <= 9; ++i) {
                flagSprites[i] = new MapSprite(flagImage, flagW, flagH);
                flagSprites[i].setPosition(18 + i * 15, 1);
                flagSprites[i].setFrame(0);
            }

            // Four victory and four defeat images, revealed one after another by paintEnd.
            for (int k = 0; k < victoryImages.length; k++) {
                victoryImages[k] = Image.createImage("/res/match/victory_live_" + k + ".png");
            }
            for (int m = 0; m < failImages.length; m++) {
                failImages[m] = Image.createImage("/res/match/fail_live_" + m + ".png");
            }

            numImage  = Image.createImage("/res/match/num_big.png");
            scoreNumA = new Sprite(numImage, numW, numH);
            scoreNumA.setFrame(0);
            // Score digits at x 22 + 22 = 44 and x 22 + 77 = 99, both at y 48.
            scoreNumA.setPosition(fieldLeft + cellWidth * 2, cellHeight);
            scoreNumB = new Sprite(numImage, numW, numH);
            scoreNumB.setFrame(0);
            scoreNumB.setPosition(fieldLeft + cellWidth * 7, cellHeight);

            cheerImages[0] = Image.createImage("/res/match/cheer_live_0.png");
            cheerSprites[0] = new Sprite(cheerImages[0], cheerW, cheerH);
            cheerSprites[0].setFrame(0);
            cheerImages[1] = Image.createImage("/res/match/cheer_live_1.png");
            cheerSprites[1] = new Sprite(cheerImages[1], cheerW, cheerH);
            cheerSprites[1].setFrame(0);

            dribbleBulletImage = Image.createImage("/res/match/live_bullet_dribble_0.png");
            dribbleBulletSprite = new Sprite(dribbleBulletImage, dribbleW, dribbleH);
            // Both dribble animations start at the panel's dribble anchor, (88, 124).
            dribbleBulletSprite.setPosition(dribbleX, dribbleY);
            dribblePlaneImage = Image.createImage("/res/match/live_plane_dribble_0.png");
            dribblePlaneSprite = new Sprite(dribblePlaneImage, dribbleW, dribbleH);
            dribblePlaneSprite.setPosition(dribbleX, dribbleY);

            liveGroundImage = Image.createImage(liveGroundPath);
            liveSpriteA = new Sprite(liveGroundImage, liveW, liveH);
            liveSpriteB = new Sprite(liveGroundImage, liveW, liveH);
            // The enemy backdrop is a mirrored view of the same image.
            liveSpriteB.setTransform(Sprite.TRANS_MIRROR);
            liveSpriteA.setPosition(panelY + panelX + 7, dribbleY);
            liveSpriteB.setPosition(panelY + panelX + 7, dribbleY);
            // panelLeft and panelTop copy the backdrop's position, so menu text, messages and
            // crowd follow it.
            panelLeft  = liveSpriteA.getX();
            panelTop   = liveSpriteA.getY();

            liveImagePass = Image.createImage("/res/match/live/live_pass.png");
            livePassA = new Sprite(liveImagePass, passW, passH);
            livePassA.setFrame(0);
            livePassA.setPosition(liveSpriteA.getX(), liveSpriteA.getY());
            livePassB = new Sprite(liveImagePass, passW, passH);
            livePassB.setFrame(0);
            livePassB.setTransform(Sprite.TRANS_MIRROR);
            livePassB.setPosition(liveSpriteA.getX(), liveSpriteA.getY());

            liveImageShoot = Image.createImage("/res/match/live/live_shoot.png");
            liveShootA = new Sprite(liveImageShoot, shootW, shootH);
            liveShootA.setFrame(0);
            liveShootA.setPosition(liveSpriteA.getX(), liveSpriteA.getY());
            liveShootB = new Sprite(liveImageShoot, shootW, shootH);
            liveShootB.setFrame(0);
            liveShootB.setTransform(Sprite.TRANS_MIRROR);
            liveShootB.setPosition(liveSpriteA.getX(), liveSpriteA.getY());

            selectSheet = Image.createImage("/res/match/match_select.png");
            selectSprite = new Sprite(selectSheet, selectW, selectH);
            selectX = panelLeft;
            // The cursor's top-left cell is 44 pixels below the panel top, at (80, 168). The other
            // cells are then (120, 168), (80, 184) and (120, 184).
            selectY = panelTop + 44;
            selectSprite.setPosition(selectX, selectY);

            selectMovieImage = Image.createImage("/res/match/match_select_movie.png");
            selectMovieSprite = new Sprite(selectMovieImage, selectW, selectH);
            // The highlight starts on the cursor, and paintCursor aligns it again every frame.
            selectMovieSprite.setPosition(selectX, selectY);
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        placeUnits();
        loaded = true;
    }

    /**
     * Puts each unit on its starting column, centred vertically on the pitch. Our slot 0 goes to
     * column 7 (x 99), slot 1 to column 2 (x 44) and our keeper just left of the pitch. The enemy
     * goes to columns 4 and 9, with its keeper at the right edge. The keeper patrol band is fixed
     * here from the enemy keeper's height.
     */
    private void placeUnits() {
        fighters[0].placeAt(fieldLeft + cellWidth * 7, fieldTop + cellHeight - fighters[0].getHeight() / 2);
        fighters[1].placeAt(fieldLeft + cellWidth * 2, fieldTop + cellHeight - fighters[1].getHeight() / 2);
        fighters[2].placeAt(fieldLeft - 15, fieldTop + cellHeight - fighters[2].getHeight() / 2 - 3);

        defenders[0].placeAt(fieldLeft + cellWidth * 4, fieldTop + cellHeight - defenders[0].getHeight() / 2);
        defenders[1].placeAt(fieldLeft + cellWidth * 9, fieldTop + cellHeight - defenders[1].getHeight() / 2);
        defenders[2].placeAt(fieldLeft + fieldWidth - defenders[2].getWidth() + 14, fieldTop + cellHeight - defenders[2].getHeight() / 2 - 3);
        // The band spans from two keeper heights below the pitch top to three above its bottom,
        // and both keepers use it.
        defenderTopY = fieldTop + defenders[2].getHeight() * 2 + 2;
        defenderBottomY = fieldTop + fieldHeight - defenders[2].getHeight() * 3 - 5;
        selectSprite.setPosition(selectX, selectY);
        // the match starts with our second player holding the ball
        ownedUnits[1] = true;
        // placeBallAtUnit reads ownedUnits, so the holder must be marked before this call.
        placeBallAtUnit();
        // Slot 1 is also marked active, so its face and stats are used from the first frame.
        selectedUnit[1] = true;
    }

    /**
     * Draws the labels of the open menu on the cursor cells, at +22/+63 in x and +42/+58 in y from
     * the panel. The skill menu also shows the cost under the cursor and the remaining power.
     */
    private void paintMenu(Graphics g) {
        // Nothing is drawn while input is closed, so the labels disappear during passes, shots and
        // dribbles.
        if (inputEnabled) {
            if (highlighted)
                g.setColor(255, 0, 0);

            if (moveMenu) {
                g.setColor(0xffffff);
                // Dribble menu: back in the top-left, then middle, up and down in the cells where
                // handleKey maps them.
                drawOutlinedText(g, "选择方向", panelLeft + 4, panelTop + 7, 0x660000, 0xffff99);
                drawOutlinedText(g, "返", panelLeft + 22, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "中", panelLeft + 22 + 41, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "上", panelLeft + 22, panelTop + 58, 0x660000, 0xffff99);
                drawOutlinedText(g, "下", panelLeft + 22 + 41, panelTop + 58, 0x660000, 0xffff99);
                return;
            } else if (actionMenu) {
                g.setColor(0xffffff);
                // Pass menu: back, slot 0 and slot 1. The bottom-right cell has no label and no
                // pass action.
                drawOutlinedText(g, "选择目标", panelLeft + 4, panelTop + 7, 0x660000, 0xffff99);
                drawOutlinedText(g, "返", panelLeft + 22, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "前", panelLeft + 22 + 41, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "后", panelLeft + 22, panelTop + 58, 0x660000, 0xffff99);
                return;
            } else if (attackMenu) {
                g.setColor(0xffffff);
                drawOutlinedText(g, "返", panelLeft + 22, panelTop + 42, 0x660000, 0xffff99);

                // selectedUnit decides whose skills are listed, and each label appears only if
                // that unit has that many skills.
                for (int i = 0; i <= 2; ++i) {
                    if (selectedUnit[i]) {
                        if (fighters[i].skillCount >= 1) {
                            drawOutlinedText(g, "小", panelLeft + 22 + 41, panelTop + 42, 0x660000, 0xffff99);
                        }
                        if (fighters[i].skillCount >= 2) {
                            drawOutlinedText(g, "中", panelLeft + 22, panelTop + 58, 0x660000, 0xffff99);
                        }
                        if (fighters[i].skillCount >= 3) {
                            drawOutlinedText(g, "奥", panelLeft + 22 + 41, panelTop + 58, 0x660000, 0xffff99);
                        }
                        // cost of the skill under the cursor
                        if (selectSprite.getX() == selectX) {
                            if (selectSprite.getY() == selectY) {
                                costValue = 0;
                            } else if (selectSprite.getY() == (selectY + 16)) {
                                if (fighters[i].skillCount >= 2)
                                    costValue = 4;
                            }
                        } else if (selectSprite.getX() == (selectX + 40)) {
                            if (selectSprite.getY() == selectY) {
                                if (fighters[i].skillCount >= 1)
                                    costValue = 2;
                            } else if (selectSprite.getY() == (selectY + 16)) {
                                if (fighters[i].skillCount >= 3)
                                    costValue = 10;
                            }
                        }
                    }
                }
                // Shows the holder's remaining power against maxPower. Our keeper is not checked,
                // so nothing shows while it holds the ball.
                for (int i = 0; i <= 1; ++i)
                    if (ownedUnits[i]) {
                        if (fighters[i].skillCount == 0) {
                            drawOutlinedText(g, "暂无技能", panelLeft + 3, panelTop + 8, 0x660000, 0xffff99);
                        } else {
                            drawOutlinedText(g, "消耗:" + costValue, panelLeft + 4, panelTop + 1, 0x660000, 0xffff99);
                            drawOutlinedText(g, "剩余:" + fighters[i].power + "/" + fighters[i].maxPower, panelLeft + 4, panelTop + 17, 0x660000, 0xffff99);
                        }
                    }
                return;
            } else {
                // Main menu: pass, shoot, dribble and skill in the same cells as handleKey's
                // actions.
                g.setColor(0xffffff);
                drawOutlinedText(g, "传", panelLeft + 22, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "射", panelLeft + 22 + 41, panelTop + 42, 0x660000, 0xffff99);
                drawOutlinedText(g, "带", panelLeft + 22, panelTop + 58, 0x660000, 0xffff99);
                drawOutlinedText(g, "技", panelLeft + 22 + 41, panelTop + 58, 0x660000, 0xffff99);
            }

        }
    }

    /**
     * Draws the cursor and a looping highlight over it while input is open. The highlight advances
     * every frame, while the cursor advances only on frames where the clock reads an even
     * millisecond.
     */
    private void paintCursor(Graphics g) {
        if (inputEnabled) {
            selectSprite.paint(g);
            selectMovieSprite.setPosition(selectSprite.getX(), selectSprite.getY());
            selectMovieSprite.paint(g);
            selectMovieSprite.nextFrame();
            lastTime = System.currentTimeMillis();
            if (lastTime % 2 == 0) {
                selectSprite.nextFrame();
            }
        }
    }

    /**
     * Every frame runs both logic and drawing, and the order matters. paintUnits may create the
     * skill effect sprites, updatePlay resolves passes and shots, and only then does
     * paintBallSprite use those sprites. paintRoundTransition updates the match-over flag before
     * paintEnd, which may release resources. The later painters that check ready skip the released
     * sprites.
     */
    public final void paint2(Graphics g) {
        // The small font is set before the ready test, so text drawn later defaults to it.
        g.setFont(smallFont);
        if (!ready) {
            return;
        }
        g.setColor(255, 255, 255);
        // A white 300 by 400 fill covers the whole screen before each redraw.
        g.fillRect(0, 0, 300, 400);

        g.drawImage(groundImage, 0, 0, 0);
        // Transform 2 is Sprite.TRANS_MIRROR, so the left 88 by 120 of the ground is mirrored into
        // x 88, which makes the pitch symmetric.
        g.drawRegion(groundImage, 0, 0, 88, 120, 2, 88, 0, 0);
        // Panel background under the live animations.
        g.drawImage(selectImage, 80, 124 + 41, 0);

        // Movement happens inside paintUnits before the units are drawn, so the drawn positions
        // are this frame's.
        paintUnits(g);
        updatePlay();
        updateEnemyAi();
        paintBallSprite(g);

        paintDribble(g);

        paintLivePass(g);

        paintShotEffects(g);

        paintMessages(g);

        paintRoundTransition(g);

        paintCursor(g);

        nextFrameTick();

        paintScoreFlags(g);

        paintCheer(g);

        paintEnd(g);

        paintFighters(g);

        paintDarken(g);

        // A second copy of the panel background goes behind an open sub-menu.
        if (actionMenu || attackMenu || moveMenu) {
            g.drawImage(selectImage, 80, 124, 0);
        }
        paintMenu(g);

        // Borders, cut-scene and end screens come last so that they cover the pitch and the panel.
        paintField(g);
        paintSpecialWord(g);
        paintSpecialEffect(g);
        paintSpecial(g);
        paintGameOver(g);
        paintStory(g);
    }

    /**
     * Defender 1 heads at speedSlow for the ball when the ball's centre is left of its own, and
     * otherwise for our slot 0. It stands still while it already touches its target by pixel test.
     */
    private void chaseBallFromFirst() {
        if (ballSprite.getX() + (ballSprite.getWidth() / 2) < (defenders[1].getX() + defenders[1].getWidth() / 2)) {
            if (!defenders[1].collidesWith(ballSprite, true)) {
                defenders[1].moveToward(ballSprite.getX() + ballSprite.getWidth() / 2, ballSprite.getY() + ballSprite.getHeight() / 2, speedSlow);
            }
        } else {
            if (!defenders[1].collidesWith(fighters[0], true)) {
                defenders[1].moveToward(fighters[0].getX() + fighters[0].getWidth() / 2, fighters[0].getY() + fighters[0].getHeight() / 2, speedSlow);
            }
        }
    }

    /**
     * Same as chaseBallFromFirst, but defender 1 shadows our slot 1, for when slot 1 holds the
     * ball right of x 88.
     */
    private void chaseBallFromSecond() {
        if (ballSprite.getX() + (ballSprite.getWidth() / 2) < (defenders[1].getX() + defenders[1].getWidth() / 2)) {
            if (!defenders[1].collidesWith(ballSprite, true)) {
                defenders[1].moveToward(ballSprite.getX() + ballSprite.getWidth() / 2, ballSprite.getY() + ballSprite.getHeight() / 2, speedSlow);
            }
        } else {
            if (!defenders[1].collidesWith(fighters[1], true)) {
                defenders[1].moveToward(fighters[1].getX() + fighters[1].getWidth() / 2, fighters[1].getY() + fighters[1].getHeight() / 2, speedSlow);
            }
        }
    }

    /**
     * Defender 0 version, shadowing our slot 1 while slot 1 holds the ball at or left of x 88.
     */
    private void chaseBallFromThird() {
        if (ballSprite.getX() + (ballSprite.getWidth() / 2) < (defenders[0].getX() + defenders[0].getWidth() / 2)) {
            if (!defenders[0].collidesWith(ballSprite, true)) {
                defenders[0].moveToward(ballSprite.getX() + ballSprite.getWidth() / 2, ballSprite.getY() + ballSprite.getHeight() / 2, speedSlow);
            }
        } else {
            if (!defenders[0].collidesWith(fighters[1], true)) {
                defenders[0].moveToward(fighters[1].getX() + fighters[1].getWidth() / 2, fighters[1].getY() + fighters[1].getHeight() / 2, speedSlow);
            }
        }
    }

    /**
     * Enemy-turn chaser: our slot 1 goes for the ball when it lies right of its centre, and
     * otherwise marks enemy slot 0, which holds it.
     */
    private void chaseBallFromFourth() {
        if (ballSprite.getX() + (ballSprite.getWidth() / 2) > (fighters[1].getX() + fighters[1].getWidth() / 2)) {
            if (!fighters[1].collidesWith(ballSprite, true)) {
                fighters[1].moveToward(ballSprite.getX() + ballSprite.getWidth() / 2, ballSprite.getY() + ballSprite.getHeight() / 2, speedSlow);
            }
        } else {
            if (!fighters[1].collidesWith(defenders[0], true)) {
                fighters[1].moveToward(defenders[0].getX() + defenders[0].getWidth() / 2, defenders[0].getY() + defenders[0].getHeight() / 2, speedSlow);
            }
        }
    }

    /**
     * Our slot 0 chases the ball or marks enemy slot 1, mirroring chaseBallFromFourth.
     */
    private void chaseBallFromFifth() {
        if (ballSprite.getX() + (ballSprite.getWidth() / 2) > (fighters[0].getX() + fighters[0].getWidth() / 2)) {
            if (!fighters[0].collidesWith(ballSprite, true)) {
                fighters[0].moveToward(ballSprite.getX() + ballSprite.getWidth() / 2, ballSprite.getY() + ballSprite.getHeight() / 2, speedSlow);
            }
        } else {
            if (!fighters[0].collidesWith(defenders[1], true)) {
                fighters[0].moveToward(defenders[1].getX() + defenders[1].getWidth() / 2, defenders[1].getY() + defenders[1].getHeight() / 2, speedSlow);
            }
        }
    }

    private void placeBallAtUnit() {
        // put the ball at the feet of whoever holds it
        for (int i = 0; i <= 2; ++i) {
            if (ownedUnits[i]) {
                // Our units attack to the right, so the ball goes just past our holder's right
                // edge. Enemies get it just past their left edge.
                ballTargetX = fighters[i].getX() + fighters[i].getWidth();
                ballTargetY = fighters[i].getY() + fighters[i].getHeight() - ballSprite.getHeight();
                ballSprite.placeAt(ballTargetX, ballTargetY);
                return;
            }
            if (enemyUnits[i]) {
                // Slots are scanned from 0 up and the first holder found on either side wins. With
                // no holder, the ball and the targets stay as they were.
                ballTargetX = defenders[i].getX() - ballSprite.getWidth();
                ballTargetY = defenders[i].getY() + defenders[i].getHeight() - ballSprite.getHeight();
                ballSprite.placeAt(ballTargetX, ballTargetY);
                return;
            }
        }
    }

    /**
     * Advances a pass by one frame: the ball steps 3 pixels toward the receiver's centre, then the
     * catches are checked. The opponents are checked first, so an interception beats the intended
     * receipt on the same frame. receiverIdx indexes fighters on our turn and defenders on the
     * enemy's.
     */
    private void carryPass(int receiverIdx) {
        if (playerTurn && waitingForTurn) {
            // Ownership and dribble flags are cleared on every frame of the flight, so no holder
            // logic pulls the ball back.
            for (int i = 0; i <= 2; ++i) {
                ownedUnits[i] = false;
            }
            moving      = false;
            enemyMoving = false;
            ballSprite.moveToward(fighters[receiverIdx].getX() + fighters[receiverIdx].getWidth() / 2, fighters[receiverIdx].getY() + fighters[receiverIdx].getHeight() / 2, 3);
            checkDefenderCatch(receiverIdx);
            checkFighterCatch(receiverIdx);
        } else if (!playerTurn && waitingForTurn) {
            for (int i = 0; i <= 2; ++i) {
                enemyUnits[i] = false;
            }
            moving      = false;
            enemyMoving = false;
            ballSprite.moveToward(defenders[receiverIdx].getX() + defenders[receiverIdx].getWidth() / 2, defenders[receiverIdx].getY() + defenders[receiverIdx].getHeight() / 2, 3);
            checkFighterCatch(receiverIdx);
            checkDefenderCatch(receiverIdx);
        }
    }

    /**
     * Maps pendingAction to a receiver: 10 to slot 0 and 11 to slot 1. Any other value, such as
     * the initial 0, does nothing.
     */
    private void onCommand(int cmdId) {
        switch (cmdId) {
        case 10:
            carryPass(0);
            return;
        case 11:
            carryPass(1);
            break;
        default:
            break;
        }
    }

    /**
     * On our turn: the intended receiver catches the pass once the ball's bounding box touches it.
     * On the enemy's turn: any of our three units can intercept, if isPassIntercepted allows it.
     */
    private void checkFighterCatch(int fighterIdx) {
        if (playerTurn) {
            if (waitingForTurn && ballSprite.collidesWith(fighters[fighterIdx], false)) {
                // The !ownedUnits test makes the receipt run once. It resets specialId and
                // shotCount for the new holder and reopens input.
                if (!ownedUnits[fighterIdx]) {
                    for (int i = 0; i <= 2; ++i) {
                        ownedUnits[i]   = false;
                        selectedUnit[i] = false;
                        targetedUnit[i] = false;
                    }
                    specialId = 0;
                    shotCount = 0;
                    ownedUnits[fighterIdx]   = true;
                    selectedUnit[fighterIdx] = true;
                    playerTurn = true;
                    waitingForTurn = false;
                    // Snaps the ball to the receiver's feet so the next dribble or shot starts
                    // from there.
                    placeBallAtUnit();
                    inputEnabled = true;
                    // The cursor returns to the top-left so the next command starts from the main
                    // menu.
                    selectSprite.setPosition(selectX, selectY);
                }
            }
        } else {
            // interception: one of our players catches the enemy pass
            if (!playerTurn && isPassIntercepted() && waitingForTurn) {
                for (int i = 0; i <= 2; ++i)
                    if (ballSprite.collidesWith(fighters[i], false)) {
                        for (int j = 0; j <= 2; ++j) {
                            ownedUnits[j] = false;
                        }
                        for (int j = 0; j <= 2; ++j) {
                            ownedUnits[j]   = false;
                            selectedUnit[j] = false;
                            targetedUnit[j] = false;
                        }
                        specialId = 0;
                        shotCount = 0;
                        ownedUnits[i]   = true;
                        selectedUnit[i] = true;
                        playerTurn = true;
                        waitingForTurn = false;
                        placeBallAtUnit();
                        inputEnabled = true;
                        selectSprite.setPosition(selectX, selectY);
                    }
            }
        }
    }

    /**
     * Mirror of checkFighterCatch for the enemy side. An interception also seeds aiParam for the
     * unit that caught the ball.
     */
    private void checkDefenderCatch(int defenderIdx) {
        if (!playerTurn && waitingForTurn) {
            // The intended enemy receiver. The receipt fires once, because enemyUnits[defenderIdx]
            // is set by it.
            if (ballSprite.collidesWith(defenders[defenderIdx], false) && !enemyUnits[defenderIdx]) {
                for (int i = 0; i <= 2; ++i) {
                    enemyUnits[i] = false;
                    targetedUnit[i] = false;
                    selectedUnit[i] = false;
                }
                specialId = 0;
                shotCount = 0;
                enemyUnits[defenderIdx] = true;
                // targetedUnit moves with the ball, so the receiver's face, aim and stats are used
                // next.
                targetedUnit[defenderIdx] = true;
                playerTurn = false;
                waitingForTurn = false;
                placeBallAtUnit();
            }
        } else {
            // interception: an enemy catches our pass
            if (playerTurn && isPassIntercepted() && waitingForTurn) {
                for (int i = 0; i <= 2; ++i)
                    if (ballSprite.collidesWith(defenders[i], false)) {
                        for (int j = 0; j <= 2; ++j) {
                            enemyUnits[j] = false;
                        }
                        // Seeds the next decision in the range updateEnemyAi expects. Slot 0 gets
                        // 0 to 2, and slot 1 gets -5 to 5 because % keeps the sign. A keeper
                        // interception leaves aiParam as it was.
                        if (i == 0) {
                            aiParam = Math.abs(random.nextInt() / 100 % 3);
                        } else if (i == 1) {
                            aiParam = random.nextInt() / 100 % 6;
                        }
                        specialId = 0;
                        shotCount = 0;
                        enemyUnits[i] = true;
                        for (int k = 0; k <= 2; ++k) {
                            targetedUnit[k] = false;
                            selectedUnit[k] = false;
                        }
                        targetedUnit[i] = true;
                        playerTurn = false;
                        waitingForTurn = false;
                        placeBallAtUnit();
                    }

            }
        }
    }

    /**
     * Steps our dribbling field player toward x 120 on the row chosen by moveMode, carrying the
     * ball at its feet. With moveTicks running 0 to 20 that is 21 steps, and the next frame
     * reopens input and ends the dribble. Only slots 0 and 1 are checked.
     */
    private void runMoveAnim() {
        if (moving) {
            for (int i = 0; i <= 1; ++i) {
                if (ownedUnits[i]) {
                    if (moveTicks <= 20) {
                        if (moveMode == 1) {
                            fighters[i].stepTowardCenter(120, 60, dribbleSpeed);
                        } else if (moveMode == 2) {
                            fighters[i].stepTowardCenter(120, 20, dribbleSpeed);
                        } else if (moveMode == 3) {
                            fighters[i].stepTowardCenter(120, 100, dribbleSpeed);
                        }
                        ballTargetX = fighters[i].getX() + fighters[i].getWidth();
                        ballTargetY = fighters[i].getY() + fighters[i].getHeight() - ballSprite.getHeight();
                        ballSprite.placeAt(ballTargetX, ballTargetY);
                        moveTicks++;
                        // Input stays closed for the whole dribble, even though handleKey already
                        // closed the menu.
                        inputEnabled = false;
                    } else {
                        // The cursor goes back to the top-left for the next command.
                        inputEnabled = true;
                        selectSprite.setPosition(selectX, selectY);
                        moving   = false;
                        moveMode = 0;
                    }
                }
            }
        }
    }

    /**
     * Enemy dribble toward x 30 on the chosen row, for up to 21 steps. It runs only while the
     * unit's right edge plus the ball's width stays right of the pitch's left edge, and the ball
     * follows on the unit's left side.
     */
    private void runDefenderMoveAnim() {
        if (enemyMoving) {
            for (int i = 0; i <= 1; ++i) {
                if (enemyUnits[i] && moveTicks <= 20
                        && defenders[i].getX() + defenders[i].getWidth() + ballSprite.getWidth() > fieldLeft) {
                    if (moveMode == 1) {
                        defenders[i].moveInEightDirections(30, 60, dribbleSpeed);
                    } else if (moveMode == 2) {
                        defenders[i].moveInEightDirections(30, 20, dribbleSpeed);
                    } else if (moveMode == 3) {
                        defenders[i].moveInEightDirections(30, 100, dribbleSpeed);
                    }
                    ballTargetX = defenders[i].getX() - ballSprite.getWidth();
                    ballTargetY = defenders[i].getY() + defenders[i].getHeight() - ballSprite.getHeight();
                    ballSprite.placeAt(ballTargetX, ballTargetY);
                    moveTicks++;
                }
            }
        }
    }

    /**
     * Flies a shot toward the goal, checks contact with the keepers, and counts a goal once the
     * ball passes a goal line. Shots aim 11 pixels past the pitch, at x 165 or x 1, and a goal
     * counts at 164 or 2, so a ball that arrives crosses the line unless a keeper stops it first.
     */
    private void resolveBallMove() {
        if (shooting) {
            // Only the field slots lose the ball here. The keeper slots are left as they are.
            for (int i = 0; i <= 1; ++i) {
                ownedUnits[i] = false;
                enemyUnits[i] = false;
            }
            moving      = false;
            enemyMoving = false;
            if ((ballSprite.getX() >= (fieldLeft - ballSprite.getWidth() - 10)) || (ballSprite.getX() <= (fieldLeft + fieldWidth + 10))) {
                if (playerTurn) {
                    if (specialActive) {
                        if (pauseTicks < 0) {
                            for (int i = 0; i <= 2; ++i) {
                                if (selectedUnit[i]) {
                                    // The aim depends on the shooter's row. At y 34 or less it
                                    // aims at y 65, at y 76 or more at y 41, and otherwise at the
                                    // centre, 13 + 48 - 5 - 2 = 54.
                                    if (fighters[i].getY() <= 34) {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 + 11, speedFast);
                                    } else if (fighters[i].getY() >= 76) {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 - 13, speedFast);
                                    } else {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2, speedFast);
                                    }
                                }
                            }
                            // checkKeeperHit runs after every step, so a hit is flagged on the
                            // first frame of contact.
                            checkKeeperHit();
                        } else {
                            pauseTicks--;
                        }
                    } else {
                        // Plain shots step at speedMid, 8 pixels, against speedFast, 3, for skill
                        // shots, so a skill shot stays on screen longer for its effect.
                        if (pauseTicks < 0) {
                            for (int i = 0; i <= 2; ++i) {
                                if (selectedUnit[i]) {
                                    if (fighters[i].getY() <= 34) {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 + 11, speedMid);
                                    } else if (fighters[i].getY() >= 76) {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 - 13, speedMid);
                                    } else {
                                        ballSprite.moveToward(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2, speedMid);
                                    }
                                }
                            }
                            checkKeeperHit();
                        } else {
                            pauseTicks--;
                        }
                    }

                } else {
                    if (specialActive) {
                        if (pauseTicks < 0) {
                            for (int i = 0; i <= 2; ++i) {
                                if (targetedUnit[i]) {
                                    // Enemy shots mirror ours, aiming at x 1 beyond our goal line
                                    // and using the enemy shooter's row.
                                    if (defenders[i].getY() <= 34) {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 + 11, speedFast);
                                    } else if (defenders[i].getY() >= 76) {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 - 13, speedFast);
                                    } else {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2, speedFast);
                                    }
                                }
                            }
                            checkKeeperHit();
                        } else {
                            pauseTicks--;
                        }
                    } else {

                        if (pauseTicks < 0) {
                            for (int i = 0; i <= 2; ++i) {
                                if (targetedUnit[i]) {
                                    if (defenders[i].getY() <= 34) {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 + 11, speedMid);
                                    } else if (defenders[i].getY() >= 76) {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2 - 13, speedMid);
                                    } else {
                                        ballSprite.moveToward(fieldLeft - ballSprite.getWidth() - 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2, speedMid);
                                    }
                                }
                            }
                            checkKeeperHit();
                        } else {
                            pauseTicks--;
                        }
                    }
                }
                // the keeper caught the shot
                if (keeperCatches) {
                    // keeperCatches was fixed by decideKeeperCatch when the shot began. Only then
                    // does touching a keeper end the shot. Input stays closed even for our keeper,
                    // whose pass is automatic.
                    if (ballSprite.collidesWith(defenders[2], false)) {
                        // The enemy keeper takes the ball, and updateEnemyAi passes it out 30
                        // frames later. The effect art is dropped so that the next skill reloads
                        // it.
                        shooting = false;
                        enemyUnits[2] = true;
                        for (int i = 0; i <= 2; ++i) {
                            targetedUnit[i] = false;
                            selectedUnit[i] = false;
                        }
                        targetedUnit[2] = true;
                        playerTurn    = false;
                        inputEnabled  = false;
                        actionMenu    = false;
                        moveMenu      = false;
                        effectPlayed  = false;
                        specialGround = null;
                        effectA       = null;
                        effectB       = null;
                    } else if (ballSprite.collidesWith(fighters[2], false)) {
                        // Our keeper takes the ball, and updatePlay passes it to slot 1 after 30
                        // frames.
                        shooting = false;
                        ownedUnits[2] = true;
                        for (int i = 0; i <= 2; ++i) {
                            selectedUnit[i] = false;
                            targetedUnit[i] = false;
                        }
                        selectedUnit[2] = true;
                        playerTurn    = true;
                        inputEnabled  = false;
                        actionMenu    = false;
                        moveMenu      = false;
                        effectPlayed  = false;
                        specialGround = null;
                        effectA       = null;
                        effectB       = null;
                    }
                }
            }
            // Crossing the right line is our goal. Clearing shooting makes this run once, and
            // paintRoundTransition then shows the score and gives the kick-off.
            if (ballSprite.getX() >= (fieldLeft + fieldWidth + 10)) {
                playerScore++;
                sideScored    = true;
                shooting      = false;
                effectPlayed  = false;
                specialGround = null;
                effectA       = null;
                effectB       = null;
            }

            // Crossing the left line is the enemy's goal, handled the same way.
            if (ballSprite.getX() <= (fieldLeft - ballSprite.getWidth() - 10)) {
                enemyScore++;
                sideScored    = true;
                shooting      = false;
                effectPlayed  = false;
                specialGround = null;
                effectA       = null;
                effectB       = null;
            }
        }
    }

    /**
     * Uses equality, so the match ends on the goal that brings a score to goalsToWin.
     */
    private void updateScore() {
        if (playerScore == goalsToWin || enemyScore == goalsToWin) {
            matchOver = true;
        }
    }

    /**
     * Moves every unit unless play is frozen, then draws both sides with the shared action
     * sprites. The side whose turn it is draws its marked unit with the run, shot, pass or skill
     * animation chosen from the flags and shotCount. The other side stands, apart from a keeper
     * that was hit. Land stages use the even sprite slots and water stages the odd ones.
     */
    private void paintUnits(Graphics g) {
        // Units freeze while the match is over, after a goal and during the ultimate aftermath.
        if (!(matchOver || sideScored || intro)) {
            moveLeftSide();
            moveRightSide();
            moveDefenders();
        }

        if (playerTurn) {
            // After the ultimate every enemy unit shows the hit animation. When specialId % 4 is 3
            // they keep the standing frame instead.
            if (drawBigEffects) {
                if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                    for (int i = 0; i <= 2; ++i) {
                        if (specialId % 4 != 3) {
                            bulletSprites[10].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[10].paint(g);
                            bulletSprites[10].nextFrame();
                        } else {
                            bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[0].paint(g);
                        }

                        if (specialDone) {
                            underAttackSprite.setPosition(defenders[i].getX() - 2, defenders[i].getY());
                            underAttackSprite.paint(g);
                            underAttackSprite.nextFrame();
                        }
                    }
                } else {
                    for (int i = 0; i <= 2; ++i) {
                        if (specialId % 4 != 3) {
                            bulletSprites[11].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[11].paint(g);
                            bulletSprites[11].nextFrame();
                        } else {
                            bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[1].paint(g);
                        }

                        if (specialDone) {
                            underAttackSprite.setPosition(defenders[i].getX() - 2, defenders[i].getY());
                            underAttackSprite.paint(g);
                            underAttackSprite.nextFrame();
                        }
                    }
                }
            } else {
                // Only slots 0 and 1 are drawn here. The keeper follows, depending on whether it
                // was hit.
                for (int i = 0; i <= 1; ++i) {
                    if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                        bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[0].paint(g);
                    } else {
                        bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[1].paint(g);
                        bulletSprites[1].nextFrame();
                    }
                }

                // The enemy keeper shows the hit animation once a shot it did not catch has
                // touched it.
                if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                    if (enemyKeeperHit) {
                        if (specialId % 4 != 3) {
                            bulletSprites[10].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                            bulletSprites[10].paint(g);
                            bulletSprites[10].nextFrame();
                        } else {
                            bulletSprites[0].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                            bulletSprites[0].paint(g);
                        }

                        if (specialDone) {
                            underAttackSprite.setPosition(defenders[2].getX() - 2, defenders[2].getY());
                            underAttackSprite.paint(g);
                            underAttackSprite.nextFrame();
                        }
                    } else {
                        bulletSprites[0].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                        bulletSprites[0].paint(g);
                    }
                } else {
                    if (enemyKeeperHit) {
                        if (specialId % 4 != 3) {
                            bulletSprites[11].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                            bulletSprites[11].paint(g);
                            bulletSprites[11].nextFrame();
                        } else {
                            bulletSprites[1].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                            bulletSprites[1].paint(g);
                        }

                        if (specialDone) {
                            underAttackSprite.setPosition(defenders[2].getX() - 2, defenders[2].getY());
                            underAttackSprite.paint(g);
                            underAttackSprite.nextFrame();
                        }
                    } else {
                        bulletSprites[1].setPosition(defenders[2].getX() - 11, defenders[2].getY() - 4);
                        bulletSprites[1].paint(g);
                        bulletSprites[1].nextFrame();
                    }
                }
            }
            // Each of our units gets one animation per frame, and the first matching condition
            // wins, in this order: dribble, plain shot, pass, skill, stand.
            for (int i = 0; i <= 2; ++i) {
                if (selectedUnit[i] && moving) {
                    if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                        planeSprites[4].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                        planeSprites[4].paint(g);
                        planeSprites[4].nextFrame();
                    } else {
                        planeSprites[5].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                        planeSprites[5].paint(g);
                        planeSprites[5].nextFrame();
                    }

                } else if (selectedUnit[i] && shooting && !specialActive) {
                    // A plain shot shows the kick for shotCount 0 to 2, three frames, then the
                    // standing frame until the shot ends.
                    if (shotCount <= 2) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[6].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[6].paint(g);
                            planeSprites[6].nextFrame();
                        } else {
                            planeSprites[7].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[7].paint(g);
                            planeSprites[7].nextFrame();
                        }
                        shotCount++;

                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[0].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[0].paint(g);
                        } else {
                            planeSprites[1].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[1].paint(g);
                            planeSprites[1].nextFrame();
                        }
                    }
                } else if (selectedUnit[i] && waitingForTurn) {
                    // A pass shows the pass animation for shotCount 0 and 1, two frames.
                    if (shotCount <= 1) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[2].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[2].paint(g);
                            planeSprites[2].nextFrame();
                        } else {
                            planeSprites[3].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[3].paint(g);
                            planeSprites[3].nextFrame();
                        }
                        shotCount++;
                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[0].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[0].paint(g);
                        } else {
                            planeSprites[1].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[1].paint(g);
                            planeSprites[1].nextFrame();
                        }
                    }
                } else if (selectedUnit[i] && specialActive) {
                    // A skill shot shows the special animation for six frames, loading its art on
                    // the first, then the kick for three. loadSpecialFrames must run here, because
                    // paintBallSprite and paintShotEffects use the sprites it builds.
                    if (shotCount <= 5) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[8].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[8].paint(g);
                            planeSprites[8].nextFrame();
                        } else {
                            planeSprites[9].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[9].paint(g);
                            planeSprites[9].nextFrame();
                        }
                        shotCount++;
                        loadSpecialFrames();

                    } else if (shotCount <= 8) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[6].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[6].paint(g);
                            planeSprites[6].nextFrame();
                        } else {
                            planeSprites[7].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[7].paint(g);
                            planeSprites[7].nextFrame();
                        }
                        shotCount++;
                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            planeSprites[0].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[0].paint(g);
                        } else {
                            planeSprites[1].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                            planeSprites[1].paint(g);
                            planeSprites[1].nextFrame();
                        }
                    }
                } else {
                    if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                        planeSprites[0].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                        planeSprites[0].paint(g);
                    } else {
                        planeSprites[1].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                        planeSprites[1].paint(g);
                        planeSprites[1].nextFrame();
                    }
                }
            }
        } else {
            // Enemy turn: our field players stand, and our keeper shows the hit animation if it
            // was struck.
            for (int i = 0; i <= 1; ++i) {
                if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                    planeSprites[0].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                    planeSprites[0].paint(g);
                } else {
                    planeSprites[1].setPosition(fighters[i].getX() - 7, fighters[i].getY() - 4);
                    planeSprites[1].paint(g);
                    planeSprites[1].nextFrame();
                }
            }

            // Our keeper is checked the same way as the enemy keeper above, using ourKeeperHit.
            if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                if (ourKeeperHit) {
                    if (specialId % 4 != 3) {
                        planeSprites[10].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                        planeSprites[10].paint(g);
                        planeSprites[10].nextFrame();
                    } else {
                        planeSprites[0].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                        planeSprites[0].paint(g);
                    }
                    if (specialDone) {
                        underAttackSprite.setPosition(fighters[2].getX(), fighters[2].getY());
                        underAttackSprite.paint(g);
                        underAttackSprite.nextFrame();
                    }
                } else {
                    planeSprites[0].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                    planeSprites[0].paint(g);
                }
            } else if (ourKeeperHit) {
                if (specialId % 4 != 3) {
                    planeSprites[11].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                    planeSprites[11].paint(g);
                    planeSprites[11].nextFrame();
                } else {
                    planeSprites[1].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                    planeSprites[1].paint(g);
                }

                if (specialDone) {
                    underAttackSprite.setPosition(fighters[2].getX(), fighters[2].getY());
                    underAttackSprite.paint(g);
                    underAttackSprite.nextFrame();
                }
            } else {
                planeSprites[1].setPosition(fighters[2].getX() - 7, fighters[2].getY() - 4);
                planeSprites[1].paint(g);
                planeSprites[1].nextFrame();
            }
            // Enemy units follow the same order and frame counts as ours, with the mirrored enemy
            // sprites.
            for (int i = 0; i <= 2; ++i) {
                if (targetedUnit[i] && enemyMoving) {
                    if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                        bulletSprites[4].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[4].paint(g);
                        bulletSprites[4].nextFrame();
                    } else {
                        bulletSprites[5].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[5].paint(g);
                        bulletSprites[5].nextFrame();
                    }

                } else if (targetedUnit[i] && shooting && !specialActive) {
                    if (shotCount <= 2) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[6].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[6].paint(g);
                            bulletSprites[6].nextFrame();
                        } else {
                            bulletSprites[7].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[7].paint(g);
                            bulletSprites[7].nextFrame();
                        }
                        shotCount++;
                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[0].paint(g);
                        } else {
                            bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[1].paint(g);
                            bulletSprites[1].nextFrame();
                        }
                    }
                } else if (targetedUnit[i] && waitingForTurn) {
                    if (shotCount <= 1) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[2].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[2].paint(g);
                            bulletSprites[2].nextFrame();
                        } else {
                            bulletSprites[3].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[3].paint(g);
                            bulletSprites[3].nextFrame();
                        }
                        shotCount++;
                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[0].paint(g);
                        } else {
                            bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[1].paint(g);
                            bulletSprites[1].nextFrame();
                        }
                    }
                } else if (targetedUnit[i] && specialActive) {
                    if (shotCount <= 5) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[8].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[8].paint(g);
                            bulletSprites[8].nextFrame();
                        } else {
                            bulletSprites[9].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[9].paint(g);
                            bulletSprites[9].nextFrame();
                        }
                        shotCount++;
                        loadSpecialFrames();
                    } else if (shotCount <= 8) {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[6].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[6].paint(g);
                            bulletSprites[6].nextFrame();
                        } else {
                            bulletSprites[7].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[7].paint(g);
                            bulletSprites[7].nextFrame();
                        }
                        shotCount++;
                    } else {
                        if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                            bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[0].paint(g);
                        } else {
                            bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                            bulletSprites[1].paint(g);
                            bulletSprites[1].nextFrame();
                        }
                    }
                } else {
                    if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                        bulletSprites[0].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[0].paint(g);
                    } else {
                        bulletSprites[1].setPosition(defenders[i].getX() - 11, defenders[i].getY() - 4);
                        bulletSprites[1].paint(g);
                        bulletSprites[1].nextFrame();
                    }
                }
            }
        }

    }

    /**
     * Per-frame movement of our slot 0 and enemy slot 0. A marked unit waits out delay before
     * walking home, and an unmarked one walks at once. The holder is never moved here.
     */
    private void moveLeftSide() {
        if (playerTurn) {
            if (!ownedUnits[0]) {
                if (selectedUnit[0]) {
                    if (delay < 0) {
                        moveFighter(0);
                    } else {
                        delay--;
                    }
                } else {
                    moveFighter(0);
                }

            }
            // When our slot 1 holds the ball at or left of x 88, enemy slot 0 chases it instead of
            // walking home.
            if (ownedUnits[1] && (fighters[1].getX() <= 88)) {
                chaseBallFromThird();
            } else {

                if (targetedUnit[0]) {
                    if (delay < 0) {
                        moveDefender(0);
                    } else {
                        delay--;
                    }
                } else {
                    moveDefender(0);
                }
            }
        }

        // On the enemy turn, our slot 0 chases when enemy slot 1 holds the ball.
        if (!playerTurn) {
            if (enemyUnits[1]) {
                chaseBallFromFifth();
            } else {

                if (selectedUnit[0]) {
                    if (delay < 0) {
                        moveFighter(0);
                    } else {
                        delay--;
                    }
                } else {
                    moveFighter(0);
                }
            }
            if (!enemyUnits[0]) {
                if (targetedUnit[0]) {
                    if (delay < 0) {
                        moveDefender(0);
                    } else {
                        delay--;
                    }
                } else {
                    moveDefender(0);
                }
            }
        }
    }

    /**
     * Per-frame movement of our slot 1 and enemy slot 1, with the same wait rule as moveLeftSide.
     */
    private void moveRightSide() {
        if (playerTurn) {
            if (!ownedUnits[1]) {
                if (selectedUnit[1]) {
                    if (delay < 0) {
                        moveFighter(1);
                    } else {
                        delay--;
                    }
                } else {
                    moveFighter(1);
                }
            }

            // Enemy slot 1 chases when our slot 0 holds the ball, or when our slot 1 holds it
            // right of x 88.
            if (ownedUnits[0]) {
                chaseBallFromFirst();
            } else if (ownedUnits[1] && (fighters[1].getX() > 88)) {
                chaseBallFromSecond();
            } else {
                if (targetedUnit[1]) {
                    if (delay < 0) {
                        moveDefender(1);
                    } else {
                        delay--;
                    }
                } else {
                    moveDefender(1);
                }
            }
        }

        // On the enemy turn, our slot 1 chases when enemy slot 0 holds the ball.
        if (!playerTurn) {
            if (enemyUnits[0]) {
                chaseBallFromFourth();
            } else {
                if (selectedUnit[1]) {
                    if (delay < 0) {
                        moveFighter(1);
                    } else {
                        delay--;
                    }
                } else {
                    moveFighter(1);
                }
            }
            if (!enemyUnits[1]) {
                if (targetedUnit[1]) {
                    if (delay < 0) {
                        moveDefender(1);
                    } else {
                        delay--;
                    }
                } else {
                    moveDefender(1);
                }
            }
        }
    }

    /**
     * A keeper without the ball patrols its band, moving only during the other side's turn and
     * only if it has not been hit. A keeper with the ball keeps it pinned at its feet every frame.
     */
    private void moveDefenders() {
        // the keepers patrol between defenderTopY and defenderBottomY
        if (!enemyUnits[2]) {
            if (defenders[2].getY() == defenderTopY) {
                // The band edges are tested with ==, and the patrol step is one pixel, so the edge
                // is hit exactly. The extra one-pixel nudge leaves the edge at once, so the flip
                // does not repeat on the next frame.
                dirF = -dirF;
                defenders[2].move(0, 1);
            } else if (defenders[2].getY() == defenderBottomY) {
                dirF = -dirF;
                defenders[2].move(0, -1);
            }
            // The enemy keeper patrols only on our turn, since that is when our shots come at it.
            if (playerTurn && !enemyKeeperHit) {
                defenders[2].move(0, dirF);
                defenders[2].placeAt(defenders[2].getX(), defenders[2].getY());
            }

        } else {
            // The ball follows the enemy keeper while it holds it, just left of its body.
            ballSprite.placeAt(defenders[2].getX() - ballSprite.getWidth(), defenders[2].getY() + defenders[2].getHeight() - ballSprite.getHeight());
        }

        if (!ownedUnits[2]) {
            if (fighters[2].getY() == defenderTopY) {
                dirE = -dirE;
                fighters[2].move(0, 1);
            } else if (fighters[2].getY() == defenderBottomY) {
                dirE = -dirE;
                fighters[2].move(0, -1);
            }
            // Our keeper patrols only on the enemy turn.
            if (!playerTurn && !ourKeeperHit) {
                fighters[2].move(0, dirE);
                fighters[2].placeAt(fighters[2].getX(), fighters[2].getY());
            }

        } else {
            ballSprite.placeAt(fighters[2].getX() + fighters[2].getWidth(), fighters[2].getY() + fighters[2].getHeight() - ballSprite.getHeight());
        }
    }

    /**
     * Walks our slot 0 or 1 back to its home column, x 99 for slot 0 and x 55 for slot 1, then
     * patrols up and down within one unit height of the pitch edges. Both home rows use slot 0's
     * height.
     */
    private void moveFighter(int fighterIdx) {
        int targetX = 0;
        int targetY = 0;
        int currentX = fighters[fighterIdx].getX() + fighters[fighterIdx].getWidth() / 2;
        int currentY = fighters[fighterIdx].getY() + fighters[fighterIdx].getHeight() / 2;
        // Only slots 0 and 1 have a home. Callers never pass 2.
        if (fighterIdx == 0) {
            targetX = fieldLeft + cellWidth * 7;
            targetY = fieldTop + cellHeight - fighters[0].getHeight() / 2;

        } else if (fighterIdx == 1) {
            targetX = fieldLeft + cellWidth * 3;
            targetY = fieldTop + cellHeight - fighters[0].getHeight() / 2;
        }
        // Patrol starts only once the unit's centre is exactly on its home column and inside the
        // band.
        if (((fighterIdx == 0) || (fighterIdx == 1)) && (currentY >= fieldTop + fighters[fighterIdx].getHeight()) && (currentY <= fieldTop + fieldHeight - fighters[fighterIdx].getHeight()) && (currentX == targetX)) {
            // on its home column: patrol up and down
            if ((currentY == fieldTop + fighters[fighterIdx].getHeight()) || (currentY == fieldTop + fieldHeight - fighters[fighterIdx].getHeight())) {
                if (fighterIdx == 0) {
                    groundDirA = -groundDirA;
                    fighters[fighterIdx].move(0, groundDirA);
                } else if (fighterIdx == 1) {
                    groundDirC = -groundDirC;
                    fighters[fighterIdx].move(0, groundDirC);
                }
            } else {
                if (fighterIdx == 0) {
                    fighters[fighterIdx].move(0, groundDirA);
                } else if (fighterIdx == 1) {
                    fighters[fighterIdx].move(0, groundDirC);
                }
            }
            fighters[fighterIdx].placeAt(fighters[fighterIdx].getX(), fighters[fighterIdx].getY());
        } else if ((currentX != targetX) || (currentY != targetY)) {
            fighters[fighterIdx].stepTowardCenter(targetX, targetY, 1);
            fighters[fighterIdx].placeAt(fighters[fighterIdx].getX(), fighters[fighterIdx].getY());
        }

    }

    /**
     * Enemy mirror of moveFighter: the homes are x 77 and x 121, and the walk uses
     * moveInEightDirections.
     */
    private void moveDefender(int defenderIdx) {
        int targetX = 0;
        int targetY = 0;
        int currentX = defenders[defenderIdx].getX() + defenders[defenderIdx].getWidth() / 2;
        int currentY = defenders[defenderIdx].getY() + defenders[defenderIdx].getHeight() / 2;
        if (defenderIdx == 0) {
            targetX = fieldLeft + cellWidth * 5;
            targetY = fieldTop + cellHeight - fighters[0].getHeight() / 2;

        } else if (defenderIdx == 1) {
            targetX = fieldLeft + cellWidth * 9;
            targetY = fieldTop + cellHeight - fighters[0].getHeight() / 2;
        }
        if (((defenderIdx == 0) || (defenderIdx == 1)) && (currentY >= fieldTop + defenders[defenderIdx].getHeight()) && (currentY <= fieldTop + fieldHeight - defenders[defenderIdx].getHeight()) && (currentX == targetX)) {
            if ((currentY == fieldTop + defenders[defenderIdx].getHeight()) || (currentY == fieldTop + fieldHeight - defenders[defenderIdx].getHeight())) {
                if (defenderIdx == 0) {
                    groundDirB = -groundDirB;
                    defenders[defenderIdx].move(0, groundDirB);
                } else if (defenderIdx == 1) {
                    groundDirD = -groundDirD;
                    defenders[defenderIdx].move(0, groundDirD);
                }
            } else {
                if (defenderIdx == 0) {
                    defenders[defenderIdx].move(0, groundDirB);
                } else if (defenderIdx == 1) {
                    defenders[defenderIdx].move(0, groundDirD);
                }
            }
            defenders[defenderIdx].placeAt(defenders[defenderIdx].getX(), defenders[defenderIdx].getY());
        } else if ((currentX != targetX) || (currentY != targetY)) {
            defenders[defenderIdx].moveInEightDirections(targetX, targetY, 1);
            defenders[defenderIdx].placeAt(defenders[defenderIdx].getX(), defenders[defenderIdx].getY());
        }
    }

    /**
     * Our side's logic for one frame, in order: replay the pending pass, advance any shot, advance
     * our dribble, then run the keeper's automatic pass. resolveBallMove runs before the keeper
     * check, so a keeper catch on this frame starts its count at once.
     */
    private void updatePlay() {
        onCommand(pendingAction);
        resolveBallMove();
        runMoveAnim();
        // our keeper passes out automatically
        if (ownedUnits[2]) {
            countdown++;
            // countdown climbs from 1, so the pass comes 29 frames after the last reset. The
            // keeper always passes to slot 1.
            if (countdown >= 30) {
                waitingForTurn = true;
                setTurnTimers();
                pendingAction = 11;
                countdown     = 1;
            }
        }
    }

    /**
     * Enemy decisions, one per countdown cycle for whichever enemy holds the ball. The keeper
     * always passes. Slot 1 dribbles, passes or shoots by aiParam bands, and slot 0 dribbles while
     * aiParam is 0 or 1 and shoots at 2. Each choice reseeds aiParam for the next decision, and
     * the enemy dribble is stepped at the end.
     */
    private void updateEnemyAi() {
        if (!playerTurn && enemyUnits[2]) {
            countdown++;
            if (countdown >= 30) {
                // This first roll is overwritten in both branches below, so only its sign matters.
                aiParam = random.nextInt() / 100 % 6;
                waitingForTurn = true;
                setTurnTimers();
                countdown = 1;
                // A negative roll passes to slot 1 with aiParam -5 to 5. Otherwise the pass goes
                // to slot 0 with aiParam 0 to 2. These are the ranges those units expect, and a
                // normal receipt in checkDefenderCatch keeps them.
                if (aiParam < 0) {
                    pendingAction = 11;
                    aiParam = random.nextInt() / 100 % 6;
                } else {
                    pendingAction = 10;
                    aiParam = Math.abs(random.nextInt() / 100 % 3);
                }
            }
        }
        // Slot 1's bands: aiParam below -2 dribbles, -2 to 2 passes to slot 0, and 3 or more
        // shoots. For example, -4 dribbles, 1 passes and 5 shoots.
        if (!playerTurn && enemyUnits[1]) {
            countdown++;
            if (countdown >= 30) {
                countdown = 1;
                if (aiParam < -2) {
                    aiParam = Math.abs(random.nextInt() / 100 % 2);
                    if (aiParam == 0) {
                        if (isDribbleBlocked()) {
                            handBallToBlocker();
                        } else {
                            moveMode    = 2;
                            enemyMoving = true;
                            moveTicks   = 0;
                        }
                    } else if (aiParam == 1) {
                        if (isDribbleBlocked()) {
                            handBallToBlocker();
                        } else {
                            moveMode    = 3;
                            enemyMoving = true;
                            moveTicks   = 0;
                        }
                    }
                    // abs(x % 9) - 2 gives -2 to 6, and -2 is not below -2, so a dribble is never
                    // followed directly by another dribble.
                    aiParam = Math.abs(random.nextInt() / 100 % 9);

                    aiParam -= 2;

                } else if (aiParam < 3) {
                    // A pass to slot 0 seeds aiParam 0 to 2 for that unit's bands.
                    waitingForTurn = true;
                    setTurnTimers();
                    pendingAction = 10;
                    aiParam       = Math.abs(random.nextInt() / 100 % 3);
                } else {
                    // shooting is set first so decideKeeperCatch runs the enemy-side keeper check.
                    shooting = true;
                    decideKeeperCatch();
                    setTurnTimers();
                    // randomShot is 0 to 9. With specialThreshold 7, the values 7, 8 and 9 make a
                    // skill shot, three chances in ten.
                    randomShot = Math.abs(random.nextInt() / 100 % 10);
                    if (randomShot >= defenders[1].specialThreshold) {
                        // 99 marks an enemy without a special shot
                        if (defenders[1].specialShotId != 99) {
                            specialActive = true;
                            specialId = defenders[1].specialShotId;
                        }
                        setTurnTimers();
                    }
                }
            }
        }

        // Slot 0 dribbles on aiParam 0 or 1 and shoots on 2. After any dribble aiParam becomes 2,
        // so its next decision is always a shot.
        if (!playerTurn && enemyUnits[0]) {
            countdown++;
            if (countdown >= 30) {
                countdown = 1;
                if (aiParam == 0 || aiParam == 1) {

                    // A roll of 0 dribbles up, 1 dribbles down, and 2 or 3 dribble through the
                    // middle.
                    aiParam = Math.abs(random.nextInt() / 100 % 4);
                    if (aiParam == 0) {
                        if (isDribbleBlocked()) {
                            handBallToBlocker();
                        } else {
                            moveMode    = 2;
                            enemyMoving = true;
                            moveTicks   = 0;
                        }

                    } else if (aiParam == 1) {
                        if (isDribbleBlocked()) {
                            handBallToBlocker();
                        } else {
                            moveMode    = 3;
                            enemyMoving = true;
                            moveTicks   = 0;
                        }
                    } else {
                        if (isDribbleBlocked()) {
                            handBallToBlocker();
                        } else {
                            moveMode    = 1;
                            enemyMoving = true;
                            moveTicks   = 0;
                        }
                    }
                    aiParam = 2;
                } else if (aiParam == 2) {
                    shooting = true;
                    decideKeeperCatch();
                    setTurnTimers();
                    randomShot = Math.abs(random.nextInt() / 100 % 10);
                    if (randomShot >= defenders[0].specialThreshold) {
                        if (defenders[0].specialShotId != 99) {
                            specialActive = true;
                            specialId = defenders[0].specialShotId;
                        }
                        setTurnTimers();
                    }
                }
            }
        }
        // The enemy dribble steps every frame, apart from the countdown.
        runDefenderMoveAnim();
    }

    /**
     * A blocked dribble: the opposing unit 0 or 1 touching the ball takes it. waitingForTurn is
     * set first so the receipt check in checkDefenderCatch or checkFighterCatch accepts it.
     */
    private void handBallToBlocker() {
        if (playerTurn) {
            for (int i = 0; i <= 1; ++i) {
                // Only slots 0 and 1 can block. The ball steps 3 pixels toward the blocker, and
                // checkDefenderCatch hands it over on the same frame if their boxes still overlap.
                if (defenders[i].collidesWith(ballSprite, true)) {
                    waitingForTurn = true;
                    setTurnTimers();
                    playerTurn = false;
                    for (int j = 0; j <= 2; ++j) {
                        ownedUnits[j] = false;
                    }
                    ballSprite.moveToward(
                        defenders[i].getX() + defenders[i].getWidth() / 2,
                        defenders[i].getY() + defenders[i].getHeight() / 2,
                        3);
                    checkDefenderCatch(i);
                    // aiParam is seeded exactly as an interception would seed it.
                    if (i == 0) {
                        aiParam = Math.abs(random.nextInt() / 100 % 3);
                    } else if (i == 1) {
                        aiParam = random.nextInt() / 100 % 6;
                    }
                    inputEnabled = false;
                    actionMenu   = false;
                    moveMenu     = false;
                }
            }
            return;
        }
        if (!playerTurn) {
            for (int i = 0; i <= 1; ++i) {
                if (fighters[i].collidesWith(ballSprite, true)) {
                    waitingForTurn = true;
                    setTurnTimers();
                    playerTurn = true;
                    for (int j = 0; j <= 2; ++j) {
                        enemyUnits[j] = false;
                    }
                    ballSprite.moveToward(
                        fighters[i].getX() + fighters[i].getWidth() / 2,
                        fighters[i].getY() + fighters[i].getHeight() / 2,
                        3);
                    checkFighterCatch(i);
                    // Our side gets input back at once, while the enemy waits for its next
                    // decision.
                    inputEnabled = true;
                    actionMenu   = false;
                    moveMenu     = false;
                }
            }
        }
    }

    /**
     * Draws the ball, or, during a skill shot that is flying, the effect sprite centred on it.
     * With a 54 by 22 effect and a 10 by 10 ball, the effect sits 22 pixels left of and 6 pixels
     * above the ball's corner. The ball is hidden during the ultimate aftermath.
     */
    private void paintBallSprite(Graphics g) {
        if (!intro) {
            if (shooting && specialActive) {
                if (playerTurn) {
                    if (pauseTicks < 0) {
                        // effectA exists here because paintUnits ran loadSpecialFrames in the
                        // first frames of the skill animation, before pauseTicks went negative.
                        int effX = ballSprite.getX() - ((effectA.getWidth() - ballSprite.getWidth()) / 2);
                        int effY = ballSprite.getY() - ((effectA.getHeight() - ballSprite.getHeight()) / 2);
                        effectA.moveTo(effX, effY);
                        effectA.nextFrame();
                        effectA.paint(g);

                    } else {
                        ballSprite.paint(g);
                        ballSprite.nextFrame();
                    }
                } else {
                    if (pauseTicks < 0) {
                        int effX = ballSprite.getX() - ((effectB.getWidth() - ballSprite.getWidth()) / 2);
                        int effY = ballSprite.getY() - ((effectB.getHeight() - ballSprite.getHeight()) / 2);
                        effectB.moveTo(effX, effY);
                        effectB.nextFrame();
                        effectB.paint(g);

                    } else {
                        ballSprite.paint(g);
                        ballSprite.nextFrame();
                    }
                }
            } else {
                ballSprite.nextFrame();
                ballSprite.paint(g);
                // Any frame without a skill shot in flight clears specialActive, so the skill
                // state ends on the frame the shot ends.
                specialActive = false;
            }
        }
    }

    /**
     * Live panel while a side simply holds the ball: the backdrop and dribble animation of the
     * side whose turn it is, advanced on even blinkTick values.
     */
    private void paintDribble(Graphics g) {
        if (!intro && !sideScored && !waitingForTurn && !shooting) {
            if (!playerTurn) {
                if (blinkTick % 2 == 0) {
                    dribbleBulletSprite.nextFrame();
                    liveSpriteB.nextFrame();
                }

                liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.paint(g);
                dribbleBulletSprite.paint(g);
                blinkTick++;
            } else {
                if (blinkTick % 2 == 0) {
                    dribblePlaneSprite.nextFrame();
                    liveSpriteA.nextFrame();
                }

                liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteA.paint(g);
                dribblePlaneSprite.paint(g);
                blinkTick++;
            }
        }
    }

    /**
     * Face of the marked unit in the panel. It is calm during play and angry while shooting, after
     * a goal and at match end; for our side it is also angry in the ultimate aftermath.
     */
    private void paintFighters(Graphics g) {
        if (ready) {
            if (playerTurn) {
                for (int i = 0; i <= 2; ++i) {
                    if (selectedUnit[i]) {
                        if (!(shooting || matchOver || sideScored || intro)) {
                            g.drawImage(fighters[i].normalFaceImage, panelY, panelH, 0);
                        } else {
                            g.drawImage(fighters[i].angryFaceImage, panelY, panelH, 0);
                        }
                    }
                }
            } else {
                for (int i = 0; i <= 2; ++i) {
                    if (targetedUnit[i]) {
                        if (!(shooting || matchOver || sideScored)) {
                            g.drawImage(defenders[i].normalFace, panelY, panelH, 0);
                        } else {
                            g.drawImage(defenders[i].angryFace, panelY, panelH, 0);
                        }
                    }
                }

            }
        }
    }

    /**
     * Live panel during a pass, with the passing side's backdrop and pass animation at half rate.
     */
    private void paintLivePass(Graphics g) {
        if (waitingForTurn) {
            if (playerTurn) {
                if (blinkTick % 2 == 0) {
                    liveSpriteA.nextFrame();
                    livePassA.nextFrame();

                }
                liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteA.paint(g);
                livePassA.paint(g);
                blinkTick++;
            } else {
                if (blinkTick % 2 == 0) {
                    liveSpriteB.nextFrame();
                    livePassB.nextFrame();

                }
                liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                liveSpriteB.paint(g);
                livePassB.paint(g);
                blinkTick++;
            }

        }
    }

    /**
     * Live panel during a shot. For the first six frames, shotCount up to 5, it advances every
     * frame and shows the dribble art for a skill shot. After that the shoot or skill animation
     * advances on even blinkTick values.
     */
    private void paintShotEffects(Graphics g) {
        if (shooting) {
            if (playerTurn) {
                if (shotCount > 5) {
                    if (blinkTick % 2 == 0) {
                        liveSpriteA.nextFrame();
                        if (specialActive) {
                            liveSpecialA.nextFrame();
                        } else {
                            liveShootA.nextFrame();
                        }

                    }
                    liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                    liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                    liveSpriteA.paint(g);
                    if (specialActive) {
                        liveSpecialA.paint(g);
                    } else {
                        liveShootA.paint(g);
                    }

                    blinkTick++;
                } else {
                    // The skill branch reads liveSpecialA only after shotCount passes 5, by which
                    // time loadSpecialFrames has built it.
                    if (specialActive) {
                        liveSpriteA.nextFrame();
                        dribblePlaneSprite.nextFrame();
                        liveSpriteA.paint(g);
                        dribblePlaneSprite.paint(g);
                    } else {
                        liveSpriteA.nextFrame();
                        liveShootA.nextFrame();
                        liveSpriteA.paint(g);
                        liveShootA.paint(g);
                    }

                }
            } else {
                if (shotCount > 5) {
                    if (blinkTick % 2 == 0) {
                        liveSpriteB.nextFrame();
                        if (specialActive) {
                            liveSpecialB.nextFrame();
                        } else {
                            liveShootB.nextFrame();
                        }

                    }
                    liveSpriteA.setPosition(panelX + panelY + 7, dribbleY);
                    liveSpriteB.setPosition(panelX + panelY + 7, dribbleY);
                    liveSpriteB.paint(g);
                    if (specialActive) {
                        liveSpecialB.paint(g);
                    } else {
                        liveShootB.paint(g);
                    }

                    blinkTick++;
                } else {
                    if (specialActive) {
                        liveSpriteB.nextFrame();
                        dribbleBulletSprite.nextFrame();
                        liveSpriteB.paint(g);
                        dribbleBulletSprite.paint(g);
                    } else {
                        liveSpriteB.nextFrame();
                        liveShootB.nextFrame();
                        liveSpriteB.paint(g);
                        liveShootB.paint(g);
                    }
                }

            }
        }
    }

    /**
     * While play runs it draws the pole image below the panel. After a goal or at match end it
     * fills the panel with three backdrops and a 3 by 3 crowd for the side whose turn it is, which
     * after a goal is the scorer's.
     */
    private void paintCheer(Graphics g) {
        if (!sideScored && !matchOver) {
            g.drawImage(poleImage, fieldLeft + 56, fieldTop + 145, 0);
        } else {
            // blinkTick is reset so the live-panel parity starts from zero when play resumes.
            blinkTick = 0;
            if (frameTick % 2 == 0) {
                cheerSprites[0].nextFrame();
                cheerSprites[1].nextFrame();
            }
            // Three backdrops 34 pixels apart cover y 124 to 226.
            liveSpriteA.setPosition(80, 124);
            liveSpriteA.paint(g);
            liveSpriteA.setPosition(80, 158);
            liveSpriteA.paint(g);
            liveSpriteA.setPosition(80, 192);
            liveSpriteA.paint(g);

            // playerTurn still belongs to the scoring side here, because the kick-off swap in
            // paintRoundTransition waits for the score display to end.
            if (playerTurn) {
                cheerSprites[1].setPosition(panelLeft - 4, panelTop);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 23, panelTop);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 50, panelTop);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft - 4 - 2, panelTop + 10);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 23, panelTop + 10);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 50 + 2, panelTop + 10);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft - 4 - 2 - 2, panelTop + 20);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 23, panelTop + 20);
                cheerSprites[1].paint(g);
                cheerSprites[1].setPosition(panelLeft + 50 + 2 + 2, panelTop + 20);
                cheerSprites[1].paint(g);
            } else {
                cheerSprites[0].setPosition(panelLeft - 4, panelTop);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 23, panelTop);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 50, panelTop);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft - 4 - 2, panelTop + 10);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 23, panelTop + 10);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 50 + 2, panelTop + 10);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft - 4 - 2 - 2, panelTop + 20);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 23, panelTop + 20);
                cheerSprites[0].paint(g);
                cheerSprites[0].setPosition(panelLeft + 50 + 2 + 2, panelTop + 20);
                cheerSprites[0].paint(g);

            }
        }
    }

    /**
     * Flags grow from the left for our goals and from the right for the enemy's. A score of 3
     * paints flags 0 to 2, and an enemy score of 2 paints flags 8 and 9. Scores above 5 paint
     * nothing.
     */
    private void paintScoreFlags(Graphics g) {
        // Once the match is over, only the winner's flags stay on screen.
        if (!matchOver || playerScore == goalsToWin) {
            switch (playerScore) {
            case 1:
                drawFlags(g, 0, 0);
                break;
            case 2:
                drawFlags(g, 0, 1);
                break;
            case 3:
                drawFlags(g, 0, 2);
                break;
            case 4:
                drawFlags(g, 0, 3);
                break;
            case 5:
                drawFlags(g, 0, 4);
                break;
            default:
                break;
            }
        }
        if (!matchOver || enemyScore == goalsToWin) {
            switch (enemyScore) {
            case 1:
                drawFlags(g, 9, 9);
                return;
            case 2:
                drawFlags(g, 8, 9);
                return;
            case 3:
                drawFlags(g, 7, 9);
                return;
            case 4:
                drawFlags(g, 6, 9);
                return;
            case 5:
                drawFlags(g, 5, 9);
                break;
            default:
                break;
            }
        }
    }

    /**
     * After a goal, shows both scores as big digits while frameTick is at most 50, then gives the
     * ball to the keeper of the side that conceded. Which side that is comes from the goal line
     * the ball passed.
     */
    private void paintRoundTransition(Graphics g) {
        // The match-over test runs first, so the winning goal skips the restart and paintEnd takes
        // over.
        updateScore();
        if (sideScored && !matchOver) {
            if (frameTick <= 50) {
                scoreNumA.setFrame(playerScore);
                scoreNumB.setFrame(enemyScore);
                scoreNumA.paint(g);
                scoreNumB.paint(g);
                frameTick++;
            } else if (ballSprite.getX() >= fieldLeft + fieldWidth + 10) {
                // we scored: the enemy keeper kicks off
                enemyKeeperHit = false;
                ourKeeperHit = false;
                specialDone = false;
                drawBigEffects = false;
                enemyUnits[2] = true;
                for (int i = 0; i <= 2; ++i) {
                    targetedUnit[i] = false;
                    selectedUnit[i] = false;
                }
                targetedUnit[2] = true;
                playerTurn = false;
                placeBallAtUnit();
                sideScored = false;
                // frameTick restarts at 0, so later goals show the digits for 51 frames, against
                // 50 for the first goal.
                frameTick = 0;

            } else if (ballSprite.getX() <= fieldLeft - ballSprite.getWidth() - 10) {
                // The enemy scored, so our keeper kicks off and updatePlay passes it to slot 1
                // after 30 frames.
                enemyKeeperHit = false;
                ourKeeperHit = false;
                specialDone = false;
                ownedUnits[2] = true;
                for (int i = 0; i <= 2; ++i) {
                    selectedUnit[i] = false;
                    targetedUnit[i] = false;
                }
                selectedUnit[2] = true;
                playerTurn = true;
                placeBallAtUnit();
                sideScored = false;
                frameTick = 0;
            }
        }
    }

    /**
     * Status line in the panel, chosen by the same flags as the animations: shot, pass, our
     * dribble, enemy dribble, or the enemy holder's name. A keeper holding the ball adds its own
     * line on top.
     */
    private void paintMessages(Graphics g) {
        if (shooting) {
            for (int i = 0; i <= 2; ++i) {
                if (selectedUnit[i]) {
                    drawOutlinedText(g, fighters[i].name + "怒射!", panelLeft + 4, panelTop + 50, 0x660000, 0xffff99);
                } else if (targetedUnit[i]) {
                    drawOutlinedText(g, defenders[i].title + "怒射", panelLeft, panelTop + 47, 0x660000, 0xffff99);
                }
            }
        } else if (waitingForTurn) {
            drawOutlinedText(g, "传递中!", panelLeft + 4, panelTop + 50, 0x660000, 0xffff99);
        } else if (moving) {
            for (int i = 0; i <= 2; ++i) {
                if (selectedUnit[i]) {
                    drawOutlinedText(g, fighters[i].name + "突破!", panelLeft + 5, panelTop + 50, 0x660000, 0xffff99);
                }
            }
        } else if (enemyMoving) {
            for (int i = 0; i <= 2; ++i) {
                if (targetedUnit[i]) {
                    drawOutlinedText(g, defenders[i].title + "突破", panelLeft, panelTop + 47, 0x660000, 0xffff99);
                }
            }
        } else if (!sideScored && !playerTurn) {
            for (int i = 0; i <= 1; ++i)
                if (targetedUnit[i]) {
                    g.setColor(0xffffff);
                    drawOutlinedText(g, defenders[i].title + "控球", panelLeft, panelTop + 47, 0x660000, 0xffff99);
                }
        }

        // The keeper line is drawn at the same spot after the others, so it overlaps any earlier
        // message.
        if (ownedUnits[2]) {
            drawOutlinedText(g, "我军进攻", panelLeft + 4, panelTop + 50, 0x660000, 0xffff99);
        } else if (enemyUnits[2]) {
            drawOutlinedText(g, defenders[2].title + "控球", panelLeft, panelTop + 47, 0x660000, 0xffff99);
        }

    }

    /**
     * Alternates frameCounter between 1 and 2 once per frame.
     */
    private void nextFrameTick() {
        frameCounter++;
        if (frameCounter == 3) {
            frameCounter = 1;
        }
    }

    /**
     * End-of-match sequence. While endTimer is at most 80 it reveals the result images one every 6
     * steps, pays out a win on the first step and, once scoreAnim passes 24, sets the GameScreen
     * result fields. After that it either starts the story screen, or writes the results back,
     * releases the art and reloads the map.
     */
    private void paintEnd(Graphics g) {
        if (matchOver) {
            frameTick++;
            if (endTimer <= 80) {
                // awardWin is reached only at scoreAnim 0, and it guards itself with rewarded.
                if (playerScore == goalsToWin) {
                    if (scoreAnim == 0)
                        awardWin();
                    if (scoreAnim >= 0) {
                        // Images appear at scoreAnim 0, 6, 12 and 18, and each is drawn again on
                        // every later frame.
                        g.drawImage(victoryImages[0], fieldLeft - 3, fieldTop + 5, 0);
                    }
                    if (scoreAnim >= 6) {
                        g.drawImage(victoryImages[1], fieldLeft - 5 + 44, fieldTop - 2, 0);
                    }
                    if (scoreAnim >= 12) {
                        g.drawImage(victoryImages[2], fieldLeft - 5 + 78, fieldTop + 2, 0);
                    }
                    if (scoreAnim >= 18) {
                        g.drawImage(victoryImages[3], fieldLeft - 5 + 102, fieldTop + 2, 0);
                    }
                } else if (enemyScore == goalsToWin) {
                    if (scoreAnim >= 0) {
                        g.drawImage(failImages[0], fieldLeft + 5, fieldTop + 22, 0);
                    }
                    if (scoreAnim >= 6) {
                        g.drawImage(failImages[1], fieldLeft - 7 + 44, fieldTop + 28, 0);
                    }
                    if (scoreAnim >= 12) {
                        g.drawImage(failImages[2], fieldLeft - 15 + 78, fieldTop + 22, 0);
                    }
                    if (scoreAnim >= 18) {
                        g.drawImage(failImages[3], fieldLeft - 5 + 102, fieldTop + 28, 0);
                    }
                }
                // scoreAnim stops at 25. The frames left until endTimer passes 80 all take the
                // else branch.
                if (scoreAnim <= 24) {
                    scoreAnim++;
                } else {
                    // These fields are written again on each remaining frame, but pending starts
                    // from 0 each time, so the sum stays the same.
                    GameScreen.phase = 1;
                    GameScreen.pending = 0;
                    if (playerScore == goalsToWin) {
                        GameScreen.roundType = 3;
                        GameScreen.pending += GameScreen.stageBonus;
                    } else if (enemyScore == goalsToWin && (teamA > 10 || teamB > 10 || teamC > 10)) {
                        finalScreen = true;
                    }
                    if (GameScreen.bonusCount >= 1) {
                        // For example, stageBonus 100, two level-ups and bonusRate 20 give 100 +
                        // 20 + 2 * 30 = 180.
                        GameScreen.pending += GameScreen.bonusRate + GameScreen.bonusCount * 30;
                    }
                }
            } else if (!finalScreen) {
                // Result code 88 switches to the story screen through ended. The match art stays
                // loaded for it.
                if (GameScreen.resultCode == 88) {
                    ended = true;
                } else {
                    endTimer = 0;
                    // Power is copied back before clearResources releases the fighters.
                    GameScreen.fighters[fighterIdxA].power = fighters[0].power;
                    GameScreen.fighters[fighterIdxB].power = fighters[1].power;
                    GameScreen.fighters[fighterIdxC].power = fighters[2].power;
                    GameData.state = GameScreen.STATE_MAP;
                    // Each finished match counts once, as a win or a loss.
                    if (playerScore == goalsToWin) {
                        GameScreen.winCount++;
                    } else {
                        GameScreen.lossCount++;
                    }
                    // Progress is saved after the power and the counts are written back, so the
                    // save holds the match result.
                    GameScreen.saveProgress();
                    GameScreen.carry = GameScreen.total;
                    GameScreen.lockA = false;
                    GameScreen.lockB = false;
                    GameScreen.lockC = false;
                    GameScreen.lockD = false;
                    // clearResources nulls fighters, so it must follow the power copy. ready and
                    // loaded are cleared next, so that a new match reloads everything.
                    clearResources();
                    System.gc();
                    ready  = false;
                    loaded = false;
                    GameData.mapRenderer.loadMap(GameData.currentMap);
                    GameData.mapRenderer.centerOn(GameScreen.posX, GameScreen.posY);
                    GameData.gameScreen.clearAll();
                    GameMenu.stepsToMatch = GameData.gameMenu.levelTable[GameData.currentMap][0];
                }
            }
            // endTimer keeps counting, so after the exit step the first branch cannot run again.
            endTimer++;
        }
    }

    /**
     * Ultimate cut-scene in three parts by animTick. Frames 0 to 76 slide both teams' faces in and
     * bob the weapon, and 77 to 120 drop the weapon onto a shaking ground. After that it resets
     * its values for the next use and starts the aftermath through intro. Each of the first two
     * parts loads its art on its first frame.
     */
    private void paintSpecial(Graphics g) {
        if (specialMode) {
            // The plain fills cover the 176 by 220 screen, so the pitch is hidden during the
            // cut-scene.
            if (animTick <= 76) {

                g.setColor(102, 148, 175);
                g.fillRect(0, 0, 176, 220);

                g.setColor(255, 255, 255);
                g.fillRect(60, 0, 50, 208);

                specialAirSprites[0].setPosition(54, 0);
                specialAirSprites[0].paint(g);

                specialAirSprites[1].setPosition(108, 0);
                specialAirSprites[1].paint(g);

                // Only the active unit's weapon is drawn, and it was loaded at match start if that
                // unit could afford the ultimate then.
                for (int i = 0; i <= 2; ++i) {
                    if (selectedUnit[i]) {
                        g.drawImage(specialWeapons[i], 52, -150 - yOffset, 0);
                    }
                }

                wendSprite.paint(g);
                wendSprite.nextFrame();

                // Our faces sit left of the screen, offset by xOffsetA, and slide right as it
                // shrinks. The enemy faces come in from the right.
                g.drawImage(fighters[0].angryFaceImage, -6 - xOffsetA, 131, 0);
                g.drawImage(fighters[1].angryFaceImage, -14 - xOffsetA, 62, 0);
                g.drawImage(fighters[2].angryFaceImage, -23 - xOffsetA, -7, 0);

                g.drawImage(defenders[0].normalFace, 126 + xOffsetB, 131, 0);
                g.drawImage(defenders[1].normalFace, 132 + xOffsetB, 62, 0);
                g.drawImage(defenders[2].normalFace, 142 + xOffsetB, -7, 0);
                specialFrameSprites[0].setPosition(20, 0);
                specialFrameSprites[0].paint(g);
                specialFrameSprites[1].setPosition(118, 0);
                specialFrameSprites[1].paint(g);

                // the weapon bobs, then rises out of view
                if (animTick > 50) {
                    stepB = 2;
                    // From frame 51 on, yOffset drops by 4 each frame until it passes -100, which
                    // moves the weapon's drawn top, -150 - yOffset, down by 4 pixels per frame.
                    if (yOffset >= -100) {
                        yOffset -= stepB * 2;
                    }
                } else if (yOffset < 0) {
                    stepB = -stepB;
                    yOffset -= stepB;
                } else if (yOffset > 10) {
                    stepB = -stepB;
                    yOffset -= stepB;
                } else {
                    yOffset -= stepB;
                }
                // The faces slide 2 pixels per frame from 65. Since 65 is odd they stop at 1,
                // after 32 frames.
                if (xOffsetA >= stepA) {
                    xOffsetA -= stepA;
                }
                if (xOffsetB >= stepA) {
                    xOffsetB -= stepA;
                }
                animTick++;
                // The ground frames are loaded on the first frame, ready for the second part.
                if (!specialLoaded) {
                    System.out.println("读取奥义动画的特效！！");
                    try {
                        specialGroundFrames[0] = Image.createImage("/res/match/special/X/special_X_ground_0.png");
                        specialGroundFrames[1] = Image.createImage("/res/match/special/X/special_X_ground_1.png");
                    } catch (IOException ex) {
                        System.out.println(ex.getMessage());
                    }
                    specialLoaded = true;
                    return;
                }
            } else if (animTick <= 120) {

                // Cleared on every frame of this part, so the next cut-scene reloads the ground
                // frames.
                specialLoaded = false;
                g.setColor(29, 27, 27);
                g.fillRect(0, 0, 176, 220);
                for (int i = 0; i <= 2; ++i) {
                    if (selectedUnit[i]) {
                        g.drawImage(specialWeapons[i], 52, -123 - specialY, 0);
                    }
                }

                // specialY falls from 200 by fallSpeed per frame, so it takes 10 frames at 20. Once
                // it reaches 0 the ground shakes by alternating offsets.
                if (specialY <= 0) {
                    // Frame 1 of the ground is drawn, then a copy offset by (-2, 1) or (3, 2),
                    // alternating with animTick's parity, which makes it shake.
                    g.drawImage(specialGroundFrames[1], 0, 108, 0);
                    if (animTick % 2 == 0) {
                        g.drawImage(specialGroundFrames[1], -2, 109, 0);
                    } else {
                        g.drawImage(specialGroundFrames[1], 3, 110, 0);
                    }
                } else {
                    g.drawImage(specialGroundFrames[0], 0, 142, 0);
                }

                if (specialY > 0) {
                    specialY -= fallSpeed;
                }

                animTick++;
                // On the first frame of this phase it loads the hit art for specialId and builds
                // underAttackSprite and effectA for the aftermath.
                if (!specialAssets) {
                    System.out.println("正在载入特效图片！！");
                    try {
                        specialGround = Image.createImage("/res/match/special/on_ground/special_" + specialId + ".png");
                        underAttackImage = Image.createImage("/res/match/special/under_attack/under_attack_" + (specialId % 4) + ".png");
                        wordImage = Image.createImage("/res/match/special/X/special_X_word.png");
                    } catch (IOException ex) {
                        System.out.println(ex.getMessage());
                    }
                    underAttackSprite = new MapSprite(underAttackImage, smallW, smallH);
                    underAttackSprite.setFrame(0);
                    if (playerTurn) {
                        effectA = new MapSprite(specialGround, effectW, effectH);
                        effectA.setFrame(0);
                    }
                    specialAssets = true;
                    return;
                }
            } else {
                // The ground frames are dropped, and every cut-scene value goes back to its start
                // value, ready for the next ultimate.
                specialGroundFrames[0] = null;
                specialGroundFrames[1] = null;
                specialMode   = false;
                specialAssets = false;
                animTick   = 0;
                stepA      = 2;
                fallSpeed  = 20;
                yOffset    = 10;
                xOffsetA   = 65;
                xOffsetB   = 65;
                specialY   = 200;

                // intro starts the aftermath with animTick at 0, while drawBigEffects and
                // specialDone make every enemy show the hit effect.
                intro          = true;
                drawBigEffects = true;
                specialDone    = true;
                // abs(nextInt() % n) gives 0 to n - 1: x 0 to 159 and y 0 to 79.
                for (int i = 0; i < starX.length; ++i) {
                    starX[i] = Math.abs(random.nextInt() % 160);
                    starY[i] = Math.abs(random.nextInt() % 80);
                }
            }
        }
    }

    /**
     * Aftermath of the ultimate for 81 frames: the hit sprite at the 30 random points and on every
     * enemy, plus an effect strip scrolling right 4 pixels per frame. After that it puts the ball
     * beyond the right goal line and counts our goal, so paintRoundTransition gives the enemy
     * keeper the kick-off.
     */
    private void paintSpecialEffect(Graphics g) {
        if (intro) {
            if (animTick <= 80) {
                // One sprite is moved and painted at each of the 30 points.
                for (int i = 0; i < starX.length; ++i) {
                    underAttackSprite.setPosition(starX[i], starY[i]);
                    underAttackSprite.paint(g);
                }

                for (int i = 0; i <= 2; ++i) {
                    underAttackSprite.setPosition(defenders[i].getX() - 2, defenders[i].getY());
                    underAttackSprite.paint(g);
                }
                // j runs 60, 40, 20, 0, giving four columns 20 pixels apart. Each column has eight
                // effect sprites at fixed row offsets, all shifted right by scroll.
                for (int j = 60; j >= 0; j = j - 20) {
                    effectA.setPosition(-20 - j + scroll, 0);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-23 - j + scroll, 27);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-30 - j + scroll, 15);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-35 - j + scroll, 42);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-20 - j + scroll, 68);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-32 - j + scroll, 57);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-30 - j + scroll, 80);
                    effectA.paint(g);
                    effectA.nextFrame();
                    effectA.setPosition(-23 - j + scroll, 93);
                    effectA.paint(g);
                    effectA.nextFrame();
                }
                scroll = scroll + scrollStep;
                animTick++;
            } else {
                // the ultimate always ends in a goal for us
                intro    = false;
                animTick = 0;
                scroll   = 0;
                // x = 22 + 132 + 11 = 165 is past the right goal line at 164, so
                // paintRoundTransition takes the branch for our goal.
                ballSprite.setPosition(fieldLeft + fieldWidth + 11, fieldTop + fieldHeight / 2 - ballSprite.getHeight() / 2 - 2);

                // The goal is counted here, without resolveBallMove, so it reaches updateScore on
                // the next frame.
                playerScore++;
                sideScored    = true;
                specialGround = null;
                effectA       = null;
                wordImage     = null;
            }
        }
    }

    /**
     * Word art over the panel during the aftermath, drawn after the panel is dimmed.
     */
    private void paintSpecialWord(Graphics g) {
        if (intro) {
            g.drawImage(wordImage, 80, 124, 0);
        }
    }

    /**
     * Dims the 83 by 77 panel area during the aftermath, so the live animations do not show
     * through.
     */
    private void paintDarken(Graphics g) {
        if (intro) {
            g.setColor(51, 51, 51);
            g.fillRect(80, 124, 83, 77);
        }
    }

    /**
     * Colours the strips left and right of the pitch and the bottom bar to match the chosen
     * ground, with one fixed colour on water stages. The frame image then goes over them from y
     * 96.
     */
    private void paintField(Graphics g) {
        if (ready) {
            if ((GameData.currentMap != 12) && (GameData.currentMap != 13)) {
                if (groundIndex == 0) {
                    g.setColor(80, 131, 58);
                } else if (groundIndex == 1) {
                    g.setColor(203, 134, 79);
                } else if (groundIndex == 2) {
                    g.setColor(64, 140, 79);
                } else if (groundIndex == 3) {
                    g.setColor(75, 148, 60);
                }
            } else {
                g.setColor(89, 148, 132);
            }
            // Strips at x 0 and x 166, each 10 pixels wide, and a bar from y 208 across the full
            // 176 width.
            g.fillRect(0, 117, 10, 91);
            g.fillRect(166, 117, 10, 91);
            g.fillRect(0, 208, 176, 20);

            g.drawImage(frameImage, 0, 96, 0);
        }
    }

    /**
     * Called from paintEnd on the first step of a won match. It adds the summed enemy experience
     * and gold, doubled where GameScreen asks, then runs levelUpParty.
     */
    private void awardWin() {
        // award experience and gold for the won match
        if (!rewarded && playerScore == goalsToWin) {
            // Runs once per match, because rewarded is set below. Each of our three slots
            // gets the full sum of the enemies' experience. For example, experience 10 + 12 + 8 =
            // 30, or 60 when doubled.
            GameScreen.xpGain = 0;
            GameScreen.moneyGain = 0;
            for (int i = 0; i <= 2; ++i) {
                GameScreen.xpGain += defenders[i].experience;
                GameScreen.moneyGain += defenders[i].gold;
            }
            if (GameScreen.doubleXp) {
                GameScreen.xpGain *= 2;
            }
            if (GameScreen.doubleGold) {
                GameScreen.moneyGain *= 2;
            }
            // Each of our three GameScreen units gets the whole gain, not a share of it.
            GameScreen.fighters[fighterIdxA].xp += GameScreen.xpGain;
            GameScreen.fighters[fighterIdxB].xp += GameScreen.xpGain;
            GameScreen.fighters[fighterIdxC].xp += GameScreen.xpGain;
            GameData.itemTable.gold += GameScreen.moneyGain;
            rewarded = true;
            levelUpParty();
        }
    }

    /**
     * Repeatedly raises any of our three units whose xp reaches requiredXp for its level. A gain
     * sets i to 0 and breaks out, so scanning starts over, and the loop ends after 40 passes in a
     * row with no gain. A unit short of two levels therefore rises twice, one level per pass.
     */
    private void levelUpParty() {
        // level up the three players as long as their experience allows
        int partyIdx = 0;
        for (int i = 1; i <= 40; ++i) {
            for (int j = 0; j <= 2; ++j) {
                switch (j) {
                case 0:
                    partyIdx = fighterIdxA;
                    break;
                case 1:
                    partyIdx = fighterIdxB;
                    break;
                case 2:
                    partyIdx = fighterIdxC;
                    break;
                default:
                    break;
                }
                if ((GameScreen.fighters[partyIdx].xp >= GameScreen.requiredXp(GameScreen.fighters[partyIdx].level)) && GameScreen.fighters[partyIdx].level <= 40) {
                    GameScreen.fighters[partyIdx].level++;
                    GameScreen.levelledUp[partyIdx] = true;
                    i = 0;
                    // Rank follows the new level: 2 from level 20 and 1 from level 10.
                    if (GameScreen.fighters[partyIdx].level >= 20) {
                        GameScreen.fighters[partyIdx].rank = 2;
                    } else if (GameScreen.fighters[partyIdx].level >= 10) {
                        GameScreen.fighters[partyIdx].rank = 1;
                    }
                    break;
                }
            }
        }
        // The flags are indexed by GameScreen unit index, and all five are counted, the same five
        // the constructor clears.
        for (int n = 0; n <= 4; ++n) {
            if (GameScreen.levelledUp[n]) {
                GameScreen.bonusCount++;
            }
        }
    }

    /**
     * Draws the text four times, one pixel off in each direction, in the outline colour, then once
     * on top in the fill colour. The fill colour stays set afterwards.
     */
    private static void drawOutlinedText(Graphics g, String message, int x, int y, int outlineColor, int fillColor) {
        g.setColor(outlineColor);
        g.drawString(message, x + 1, y, 0);
        g.drawString(message, x - 1, y, 0);
        g.drawString(message, x, y + 1, 0);
        g.drawString(message, x, y - 1, 0);
        g.setColor(fillColor);
        g.drawString(message, x, y, 0);
    }

    /**
     * Our shot's strength falls by a third of the shooter's distance from x 120. Slot 0 at x 99
     * with attackPower 50 gives 50 - 7 + rnd, so 24 to 62, and the enemy keeper catches when its
     * stamina is higher. Skill ids up to 3 add 20, 4 to 7 add 40, and 8 to 10 add 9999.
     */
    private void decideKeeperCatch() {
        // decides whether the keeper will catch the shot
        // Java's % keeps the sign, so rnd is -19..19.
        int rnd = random.nextInt() % 20;
        if (playerTurn) {
            for (int i = 0; i <= 1; ++i) {
                if (selectedUnit[i]) {
                    // Integer division: (120 - 99) / 3 = 7. A shooter right of x 120 gets a bonus
                    // instead.
                    int shotStrength = fighters[i].attackPower - ((120 - fighters[i].getX()) / 3) + rnd;
                    if (specialActive) {
                        if (specialId <= 3) {
                            shotStrength += 20;
                        } else if (specialId <= 7) {
                            shotStrength += 40;
                        } else if (specialId <= 10) {
                            shotStrength += 9999;
                        }
                    }
                    if (defenders[2].stamina > shotStrength) {
                        keeperCatches = true;
                    } else {
                        keeperCatches = false;
                    }
                }
            }
            return;
        }
        // Enemy shots get no skill bonus here. keeperCatches is left unchanged when no unit 0 or 1
        // is marked.
        for (int i = 0; i <= 1; ++i) {
            if (targetedUnit[i]) {
                // Enemy strength falls with distance from x 30, and our keeper catches only when
                // evasionStat is more than strength plus 10.
                int shotStrength = defenders[i].attack - ((defenders[i].getX() - 30) / 3) + rnd;
                if (fighters[2].evasionStat > (shotStrength + 10)) {
                    keeperCatches = true;
                } else {
                    keeperCatches = false;
                }
            }
        }
    }

    /**
     * Decides whether the touching opponent may take a pass. The holder is the first marked unit
     * among slots 0 and 1, or slot 2 if neither is marked. The toucher is the first opponent in
     * slots 0 and 1 touching the ball, or slot 2. Our pass is lost when the toucher's morale beats
     * our passer's defensePower; the enemy's is lost when our accuracyStat beats their defense.
     */
    private boolean isPassIntercepted() {
        int holderIdx = 0;
        int toucherIdx = 0;
        if (!waitingForTurn) {
            return false;
        }
        if (playerTurn) {
            while (true) {
                // Returns false at once when no pass is in flight, so catches outside a pass never
                // count as interceptions.
                if (holderIdx > 1 || selectedUnit[holderIdx]) {
                    break;
                }
                holderIdx++;
            }

            while (true) {
                if (toucherIdx > 1) {
                    break;
                }
                if (defenders[toucherIdx].collidesWith(ballSprite, false)) {
                    break;
                }
                toucherIdx++;
            }

            // A strict >, so equal values let the pass through.
            if (defenders[toucherIdx].morale > fighters[holderIdx].defensePower) {
                return true;
            }
        } else {
            while (true) {
                if (holderIdx > 1) {
                    break;
                }
                if (targetedUnit[holderIdx]) {
                    break;
                }
                holderIdx++;
            }

            while (true) {
                if (toucherIdx > 1) {
                    break;
                }
                if (fighters[toucherIdx].collidesWith(ballSprite, false)) {
                    break;
                }
                toucherIdx++;
            }

            // The same test on the enemy turn, with our accuracyStat against the enemy holder's
            // defense.
            if (fighters[toucherIdx].accuracyStat > defenders[holderIdx].defense) {
                return true;
            }
        }

        return false;
    }

    /**
     * Called before each dribble starts, by handleKey and updateEnemyAi. A true result hands the
     * ball to the blocker through handBallToBlocker instead of starting the dribble.
     */
    private boolean isDribbleBlocked() {
        int holderIdx = 0;
        int toucherIdx = 0;
        // Decides whether a dribble is blocked, using the same index fallback as isPassIntercepted.
        // It compares the touching defender's morale with the dribbler's speedStat, or on the
        // enemy turn our accuracyStat with their speed.
        if (playerTurn) {
            while (true) {
                if (holderIdx > 1 || selectedUnit[holderIdx]) {
                    break;
                }
                holderIdx++;
            }
            while (true) {
                if (toucherIdx > 1) {
                    break;
                }
                if (defenders[toucherIdx].collidesWith(ballSprite, false)) {
                    break;
                }
                toucherIdx++;
            }
            if (defenders[toucherIdx].morale > fighters[holderIdx].speedStat) {
                return true;
            }

        } else {
            while (true) {
                if (holderIdx > 1) {
                    break;
                }
                if (targetedUnit[holderIdx]) {
                    break;
                }
                holderIdx++;
            }
            while (true) {
                if (toucherIdx > 1) {
                    break;
                }
                if (fighters[toucherIdx].collidesWith(ballSprite, false)) {
                    break;
                }
                toucherIdx++;
            }
            if (fighters[toucherIdx].accuracyStat > defenders[holderIdx].speed) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks a keeper as hit when a shot it will not catch touches it. A skill shot also sets
     * specialDone, so the hit effect shows. The ball flies on into the goal.
     */
    private void checkKeeperHit() {
        if (shooting && !keeperCatches) {
            if (playerTurn) {
                if (ballSprite.collidesWith(defenders[2], false)) {
                    enemyKeeperHit = true;
                    if (specialActive) {
                        specialDone = true;
                        return;
                    }
                }
            } else if (ballSprite.collidesWith(fighters[2], false)) {
                ourKeeperHit = true;
                if (specialActive) {
                    specialDone = true;
                }
            }
        }
    }

    /**
     * Chooses delay and pauseTicks by priority: a pass first, then a plain shot, then a skill
     * shot. With none of these flags set it leaves both unchanged, which is why callers set the
     * flags before calling it.
     */
    private void setTurnTimers() {
        if (waitingForTurn) {
            delay      = 5;
            pauseTicks = 0;
            return;
        }
        if (shooting && !specialActive) {
            delay      = 10;
            pauseTicks = 0;
            return;
        }
        if (specialActive) {
            delay      = 30;
            pauseTicks = 7;
        }
    }

    /**
     * Paints flags startIdx to endIdx inclusive and advances each one's animation.
     */
    private void drawFlags(Graphics g, int startIdx, int endIdx) {
        for (int f = startIdx; f <= endIdx; ++f) {
            flagSprites[f].paint(g);
            flagSprites[f].nextFrame();
        }
    }

    /**
     * Loads the art for specialId once per skill shot and builds the sprites for the side whose
     * turn it is: effectA and liveSpecialA for us, mirrored effectB and liveSpecialB for the
     * enemy. A failed load only prints its message.
     */
    private void loadSpecialFrames() {
        if (!effectPlayed) {
            System.out.println("正在载入特效图片！！");
            try {
                specialGround         = Image.createImage("/res/match/special/on_ground/special_" + specialId + ".png");
                liveSpecialShootImage = Image.createImage("/res/match/special/live_special/live_special_shoot_" + specialId + ".png");
                underAttackImage      = Image.createImage("/res/match/special/under_attack/under_attack_" + (specialId % 4) + ".png");
            } catch (IOException ex) {
                System.out.println(ex.getMessage());
            }
            underAttackSprite = new MapSprite(underAttackImage, smallW, smallH);
            underAttackSprite.setFrame(0);
            // Both live-panel sprites sit on the backdrop's anchor, (80, 124).
            if (playerTurn) {
                effectA = new MapSprite(specialGround, effectW, effectH);
                effectA.setFrame(0);
                liveSpecialA = new MapSprite(liveSpecialShootImage, liveSpecialW, liveSpecialH);
                liveSpecialA.setFrame(0);
                liveSpecialA.setPosition(liveSpriteA.getX(), liveSpriteA.getY());
            } else {
                effectB = new MapSprite(specialGround, effectW, effectH);
                effectB.setTransform(Sprite.TRANS_MIRROR);
                effectB.setFrame(0);
                liveSpecialB = new MapSprite(liveSpecialShootImage, liveSpecialW, liveSpecialH);
                liveSpecialB.setTransform(Sprite.TRANS_MIRROR);
                liveSpecialB.setFrame(0);
                liveSpecialB.setPosition(liveSpriteA.getX(), liveSpriteA.getY());
            }
            effectPlayed = true;
        }
    }

    /**
     * Shows the failure images and the failure text until finalTimer reaches 30, then exits the
     * MIDlet.
     */
    private void paintGameOver(Graphics g) {
        if (finalScreen) {
            if (finalTimer < 30) {
                g.drawImage(failImages[0], fieldLeft + 5, fieldTop + 22, 0);
                g.drawImage(failImages[1], fieldLeft - 7 + 44, fieldTop + 28, 0);
                g.drawImage(failImages[2], fieldLeft - 15 + 78, fieldTop + 22, 0);
                g.drawImage(failImages[3], fieldLeft - 5 + 102, fieldTop + 28, 0);

                if (finalTimer <= 15) {
                    System.out.println("11111111111");
                    System.out.println("22222222222");
                }
            } else {
                // The exit runs on every frame from the 30th on, and the text below is still drawn
                // on those frames.
                GameData.gameScreen.midlet.exit();
            }
            // The text uses the large font, the only place it is used.
            g.setFont(bigFont);
            drawOutlinedText(g, " 剧情比赛失败", 10, 130, 0x660000, 0xffff99);
            drawOutlinedText(g, "请重新开始游戏。", 10, 130 + 30, 0x660000, 0xffff99);
            finalTimer++;
        }
    }

    /**
     * Covers the screen with a fixed story text for 500 frames, then exits the MIDlet.
     */
    private void paintStory(Graphics g) {
        if (ended) {
            // Input stays closed, so handleKey does nothing while the story shows.
            inputEnabled = false;
            if (creditTicks < 500) {
                creditTicks++;
                g.setColor(0x000000);
                g.fillRect(0, 0, 500, 600);
                g.setFont(smallFont);
                drawOutlinedText(g, "   经过不懈的努力，刘备", 5, 5, 0x660000, 0xffff99);
                drawOutlinedText(g, "终于建立了全世界第一个", 5, 5 + 16, 0x660000, 0xffff99);
                drawOutlinedText(g, "职业联赛。在此期间，他", 5, 5 + 16 * 2, 0x660000, 0xffff99);
                drawOutlinedText(g, "的两个兄弟、军师、以及", 5, 5 + 16 * 3, 0x660000, 0xffff99);
                drawOutlinedText(g, "各位盟友都给予了他巨大", 5, 5 + 16 * 4, 0x660000, 0xffff99);
                drawOutlinedText(g, "的帮助。东汉的球市在职", 5, 5 + 16 * 5, 0x660000, 0xffff99);
                drawOutlinedText(g, "业联赛的氛围中达到了新", 5, 5 + 16 * 6, 0x660000, 0xffff99);
                drawOutlinedText(g, "的高峰。由诸葛亮执教，", 5, 5 + 16 * 7, 0x660000, 0xffff99);
                drawOutlinedText(g, "关羽、张飞、赵云担任主", 5, 5 + 16 * 8, 0x660000, 0xffff99);
                drawOutlinedText(g, "力的东汉国家队，也成为", 5, 5 + 16 * 9, 0x660000, 0xffff99);
                drawOutlinedText(g, "了世界上数一数二的超级", 5, 5 + 16 * 10, 0x660000, 0xffff99);
                drawOutlinedText(g, "劲旅。令欧洲列强望而生畏。", 5, 5 + 16 * 11, 0x660000, 0xffff99);
                return;
            }
            GameData.gameScreen.midlet.exit();
        }
    }

    /**
     * Drops every image and sprite reference and has each unit release its face images, so the
     * match art can be collected. Nothing in this instance can be drawn afterwards, which is why
     * paintEnd clears ready right after the call.
     */
    private void clearResources() {
        System.out.println("清除战斗图片～～清除战斗图片～～清除战斗图片～～清除战斗图片");
        frameImage = null;
        groundImage = null;
        selectImage = null;
        poleImage   = null;
        actImages = null;
        defImages = null;
        selectSheet = null;
        soccerImage = null;
        selectMovieImage = null;
        specialGroundFrames = null;
        specialWeapons = null;
        specialAir     = null;
        specialFrame   = null;
        specialWend    = null;
        wordImage      = null;
        dribbleBulletImage = null;
        dribblePlaneImage = null;
        failImages = null;
        numImage = null;
        bulletImages = null;
        specialGround = null;
        victoryImages = null;
        planeImages = null;
        underAttackImage = null;
        flagImage = null;

        // The units release their own images before the arrays holding them are nulled below.
        fighters[0].releaseImages();
        fighters[1].releaseImages();
        fighters[2].releaseImages();

        defenders[0].releaseImages();
        defenders[1].releaseImages();
        defenders[2].releaseImages();

        liveSpecialShootImage = null;

        // The arrays themselves are nulled, so any later access to fighters or defenders fails.
        // Only code guarded by ready or loaded may run after this.
        flagSprites   = null;
        fighters      = null;
        defenders     = null;
        underAttackSprite   = null;
        wendSprite    = null;
        specialAirSprites   = null;
        specialFrameSprites = null;
        planeSprites        = null;
        bulletSprites       = null;
        effectA             = null;
        effectB             = null;
        liveSpecialA = null;
        liveSpecialB = null;
        selectSprite        = null;
        dribbleBulletSprite = null;
        dribblePlaneSprite  = null;
        scoreNumA     = null;
        scoreNumB     = null;
        cheerSprites  = null;
        liveSpriteA   = null;
        liveSpriteB   = null;
        livePassA     = null;
        livePassB     = null;
        liveShootA    = null;
        liveShootB    = null;
        selectMovieSprite = null;
        ballSprite    = null;
    }
}

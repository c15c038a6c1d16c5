/*
 * Runs a three-match guessing minigame drawn on a 176x208 screen. onKey moves the player through
 * boolean phase flags: league choice, then picking a winner in each of three matches, then typing
 * a stake on a keypad, then confirming it, then the result. paint redraws every layer on each
 * frame, and each layer checks the flags itself. All state is shared through fields: cursor
 * offsets, selected, scores, digits, stake and the tick frame counter. Stake validation and the
 * payout happen inside paint, driven by tick and guarded by rewarded.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main UI/engine for the football match guessing minigame.
 */
public final class GuessGame {

    /** When true, onKey() intercepts input. */
    public static boolean active;

    // ---- image resources ----
    private Image cheaterImage;   // cheater figure, bottom right corner
    private Image frameImage;     // border frame pieces
    private Image spainImage;     // Spain flag icon

    // ---- phase flags ----
    private boolean inIntro = true;       // welcome screen
    private boolean inTeamPick;           // team selection screen
    private boolean showTeams;            // draw team names
    private boolean showResult;           // draw match scores
    private boolean anyWrong;             // set once any guess turns out wrong
    private boolean inStakeEntry;         // stake entry keypad
    private boolean checking;             // validating the entered stake
    private boolean inConfirm;            // asking user to confirm the stake
    private boolean showMessage;          // show error/status text
    private boolean rewarded;             // already paid out this round
    private boolean showPicks;            // keep the picked teams visible while confirming

    // ---- cursor / selection state ----
    private int cursorIndex;    // flat keypad position
    private int cursorX;        // keypad x offset
    private int cursorY;        // keypad y offset
    private int menuX;          // main-menu x offset
    private int menuY;          // main-menu y offset
    private int slotX;          // team-pick slot x offset
    private int slotY;          // team-pick slot y offset
    private int leagueIndex;    // which league is active (0-3)
    /**
     * Incremented once per losing pick by countMistakes, so it ranges 0-3 within a round; reset()
     * sets it back to zero.
     */
    private int mistakes;       // wrong-guess tally

    // ---- stake ----
    private int stake;          // total stake this round
    /**
     * Index into digits of the last digit typed; -1 means none yet, and paintBalance shows
     * curDigit + 1 as the place being set.
     */
    private int curDigit = -1;  // index of the last digit entered

    /**
     * Font arguments are MIDP constants: face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN, and size 8
     * is SIZE_SMALL.
     */
    private static Font smallFont = Font.getFont(0, 0, 8);
    /**
     * Size 0 is SIZE_MEDIUM, so this is the medium system font and is used for headline text.
     */
    private static Font largeFont = Font.getFont(0, 0, 0);

    // ---- parsed keypad digits ----
    private int[] digits;

    // ---- leagues ----
    private String[][] teamNames;

    // order in which the active league's teams are shown; -1 marks a free slot
    private int[] teamOrder = {-1, -1, -1, -1, -1, -1};


    /**
     * Gives the key to the first active phase, in the order intro, team pick, stake entry,
     * confirm, result. Keys are ignored while showMessage is set, so the timed error text from
     * paintResult always runs its full 20 ticks.
     */
    public final void onKey(int keyCode) {
        // Keys are handled only while active is true. Each negative code is paired with its
        // number-pad equivalent, ASCII '2', '8', '4', '6' and '5', so either key moves or selects.
        if (active && !showMessage) {
            System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~");
            switch (keyCode) {
                case -1:
                case 50:
                    if (inIntro) {
                        // The league menu is a 2x2 grid: menuY is 0 or 59, menuX is 0 or 78, and
                        // these offsets move the highlight box in paintTitle.
                        if (menuY != 0) {
                            menuY = 0;
                        }
                    } else if (inStakeEntry && cursorY != 0) {
                        // The keypad is 4 columns by 3 rows with cursorIndex = row*4 + column, so
                        // one row step changes the index by 4; cursorY takes 0, 20 or 40.
                        cursorY -= 20;
                        cursorIndex -= 4;
                    }
                    break;

                case -2:
                case 56:
                    if (inIntro) {
                        if (menuY == 0) {
                            menuY = 59;
                        }
                    } else if (inStakeEntry && cursorY != 40) {
                        cursorY += 20;
                        cursorIndex += 4;
                    }
                    break;

                case -3:
                case 52:
                    if (inIntro) {
                        if (menuX != 0) {
                            menuX = 0;
                        }
                    } else if (inTeamPick) {
                        // Team slots have two columns, left at slotX 0 and right at 90.
                        if (slotX != 0) {
                            slotX -= 90;
                        }
                    } else if (inStakeEntry) {
                        // cursorX steps by 20 across 0-60. For example, cursorX 40 and cursorY 20
                        // give cursorIndex 6, the digit 6.
                        if (cursorX != 0) {
                            cursorX -= 20;
                            cursorIndex--;
                        }
                    } else if (inConfirm && buttonOffset != 0) {
                        // buttonOffset is 0 on the confirm button and 48 on cancel;
                        // paintConfirmButton draws its box at x = 11 + buttonOffset.
                        buttonOffset -= 48;
                    }
                    break;

                case -4:
                case 54:
                    if (inIntro) {
                        if (menuX == 0) {
                            menuX = 78;
                        }
                    } else if (inTeamPick) {
                        if (slotX != 90) {
                            slotX += 90;
                        }
                    } else if (inStakeEntry) {
                        if (cursorX != 60) {
                            cursorX += 20;
                            cursorIndex++;
                        }
                    } else if (inConfirm && buttonOffset == 0) {
                        buttonOffset += 48;
                    }
                    break;

                case -5:
                case 53:
                    if (inIntro) {
                        // teamOrder has to hold a permutation before showTeams is raised, because
                        // paintTeamNames indexes teamNames with it.
                        shuffleTeams();
                        inIntro = false;
                        inTeamPick = true;
                        showTeams = true;
                        // Maps the grid cell to a league row: menuX 78 with menuY 0 gives league
                        // 2, and both offsets nonzero give league 3.
                        if (menuX == 0 && menuY == 0) {
                            leagueIndex = 0;
                        } else if (menuX == 0 && menuY != 0) {
                            leagueIndex = 1;
                        } else if (menuX != 0 && menuY == 0) {
                            leagueIndex = 2;
                        } else if (menuX != 0 && menuY != 0) {
                            leagueIndex = 3;
                        }
                    } else if (inTeamPick) {
                        // slotY 0, 30 and 60 are matches 0-2, and the pick index is match*2 +
                        // column. The third pick also switches to stake entry.
                        if (slotY == 0) {
                            if (slotX == 0) {
                                selected[0] = true;
                            } else {
                                selected[1] = true;
                            }
                        } else if (slotY == 30) {
                            if (slotX == 0) {
                                selected[2] = true;
                            } else {
                                selected[3] = true;
                            }
                        } else if (slotY == 60) {
                            if (slotX == 0) {
                                selected[4] = true;
                            } else {
                                selected[5] = true;
                            }
                            inStakeEntry = true;
                            inTeamPick = false;
                        }
                        // After the third pick slotY becomes 90, and paintSelection's slotY <= 60
                        // test then stops drawing the moving cursor.
                        slotY += 30;
                        slotX = 0;
                    } else if (inStakeEntry) {
                        // Indices 0-9 are digit keys, 10 is the confirm key and 11 is the clear
                        // key.
                        if (cursorIndex <= 9) {
                            // curDigit stops growing at 5, so further digits overwrite digits[5].
                            // Because computeStake reads digits[0] as ones, typing 1 then 2 gives
                            // digits {1,2,0,...} and stake 21.
                            if (curDigit <= 4) {
                                curDigit++;
                            }
                            digits[curDigit] = cursorIndex;
                            computeStake();
                        } else if (cursorIndex == 10) {
                            checking = true;
                            // Restarting tick gives paintResult a full 0-20 tick window for any
                            // error message.
                            tick = 0;
                        } else if (cursorIndex == 11) {
                            // With no digits entered (curDigit -1), clear changes nothing and the
                            // stake stays 0.
                            if (curDigit >= 0) {
                                digits[curDigit] = 0;
                            }
                            if (curDigit >= 0) {
                                curDigit--;
                            }
                            computeStake();
                        }
                    } else if (inConfirm) {
                        if (buttonOffset == 0) {
                            showPicks = false;
                            showResult = true;
                            // The stake is deducted at confirmation; paintEnding later returns it
                            // together with the prize only if all picks were right.
                            GameData.itemTable.gold -= stake;
                            checking = false;
                            inConfirm = false;
                            // Picks the maximum score for this round from 1, 2, 3, 5 or 7, and
                            // each score is then drawn from 0 to that value.
                            switch (Math.abs(random.nextInt() % 5)) {
                                case 0:
                                    randomizeScores(1);
                                    break;
                                case 1:
                                    randomizeScores(2);
                                    break;
                                case 2:
                                    randomizeScores(3);
                                    break;
                                case 3:
                                    randomizeScores(5);
                                    break;
                                case 4:
                                    randomizeScores(7);
                                    break;
                            }
                            // Ties must be rerolled before countMistakes, because it treats "left
                            // not greater" as a right-team win.
                            resolveTies();
                            countMistakes();
                        } else {
                            // Cancel returns to the keypad with the typed digits kept and the
                            // cursor on digit 0.
                            checking = false;
                            inConfirm = false;
                            inStakeEntry = true;
                            buttonOffset = 0;
                            cursorIndex = 0;
                            cursorX = 0;
                            cursorY = 0;
                        }
                    } else if (showResult) {
                        reset();
                    }
                    break;

                case -7:
                    if (inIntro) {
                        // Leaving from the intro restores the map view and player position, clears
                        // held movement flags, and drops the images. Clearing active makes onKey
                        // ignore input from then on.
                        GameData.mapRenderer.loadMap(GameData.currentMap);
                        GameData.mapRenderer.centerOn(GameScreen.posX, GameScreen.posY);
                        GameData.gameScreen.clearAll();
                        GameData.state = GameScreen.STATE_MAP;
                        GameScreen.action = GameScreen.previousAction;
                        GameScreen.moveUp = false;
                        GameScreen.moveDown = false;
                        GameScreen.moveLeft = false;
                        GameScreen.moveRight = false;
                        releaseImages();
                        active = false;
                    } else if (inTeamPick) {
                        // Stepping back one match clears both of its slots. From slotY 60 this
                        // moves to 30 and clears selected[2] and selected[3].
                        if (slotY != 0) {
                            slotY -= 30;
                            slotX = 0;
                            selected[slotY / 30 * 2] = false;
                            selected[slotY / 30 * 2 + 1] = false;
                        } else {
                            reset(); // back to intro
                        }
                    } else if (inStakeEntry) {
                        // Going back from the keypad reopens the last match with the cursor on the
                        // column that was picked there, and wipes the whole stake.
                        inStakeEntry = false;
                        inTeamPick = true;
                        showTeams = true;
                        if (selected[4]) {
                            slotX = 0;
                        } else {
                            slotX = 90;
                        }
                        slotY = 60;
                        selected[4] = false;
                        selected[5] = false;
                        cursorIndex = 0;
                        curDigit = -1;
                        stake = 0;
                        cursorX = 0;
                        cursorY = 0;
                        for (int i = 0; i <= 5; i++) {
                            digits[i] = 0;
                        }
                    } else if (showResult) {
                        reset();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Layers are painted in a fixed order, so later ones cover earlier ones: text panels come
     * before the cheater figure and the frame. tick runs 0-100 and wraps, one step per paint.
     */
    public final void paint(Graphics g) {
        g.setColor(0x996600);
        g.fillRect(0, 0, 176, 208);
        paintTitle(g);
        paintTeams(g);
        paintSelection(g);
        paintWinners(g);
        paintTeamNames(g);
        paintScores(g);
        paintEnding(g);
        paintCursor(g);
        paintKeypad(g);
        paintConfirmButton(g);
        paintResult(g);
        paintBalance(g);
        paintIntroText(g);
        paintCheater(g);
        paintFrame(g);
        if (tick >= 100) {
            tick = 0;
        } else {
            tick++;
        }
        // Blacks out the strip below the 208-pixel play area.
        g.setColor(0);
        g.fillRect(0, 208, 176, 220);
    }

    /**
     * If any load fails, the message is printed and the remaining image fields stay null.
     */
    private void loadImages() {
        try {
            cheaterImage = Image.createImage("/res/guess_UI/cheater.png");
            frameImage = Image.createImage("/res/guess_UI/frame.png");
            spainImage = Image.createImage("/res/guess_UI/spain.png");
        } catch (IOException ex) {
            System.out.print(ex.getMessage());
        }
    }

    /**
     * frameImage holds a 7x7 corner at (0,0), a 11x7 horizontal piece at (7,0) and a 7x11 vertical
     * piece at (0,7). Transforms 2, 1 and 3 are Sprite TRANS_MIRROR, TRANS_MIRROR_ROT180 and
     * TRANS_ROT180, which mirror the pieces for the other sides. 25 tiles of 11 pixels span both
     * screen dimensions.
     */
    private void paintFrame(Graphics g) {
        for (int i = 0; i <= 24; i++) {
            g.drawRegion(frameImage, 7, 0, 11, 7, 0, 0 + i * 11, 0, 0);
        }
        for (int i = 0; i <= 24; i++) {
            g.drawRegion(frameImage, 7, 0, 11, 7, 0, 0 + i * 11, 201, 0);
        }
        for (int i = 0; i <= 24; i++) {
            // This third horizontal row sits 14 pixels above the cheater image and separates the
            // upper board from the text panel.
            g.drawRegion(frameImage, 7, 0, 11, 7, 0, 0 + i * 11, 208 - cheaterImage.getHeight() - 7 - 7, 0);
        }
        for (int i = 0; i <= 24; i++) {
            g.drawRegion(frameImage, 0, 7, 7, 11, 0, 0, 0 + i * 11, 0);
        }
        for (int i = 0; i <= 24; i++) {
            g.drawRegion(frameImage, 0, 7, 7, 11, 2, 169, 0 + i * 11, 0);
        }
        g.drawRegion(frameImage, 0, 0, 7, 7, 0, 0, 0, 0);
        g.drawRegion(frameImage, 0, 0, 7, 7, 2, 169, 0, 0);
        g.drawRegion(frameImage, 0, 0, 7, 7, 1, 0, 201, 0);
        g.drawRegion(frameImage, 0, 0, 7, 7, 3, 169, 201, 0);
    }

    private void paintCheater(Graphics g) {
        // The figure is hidden only while the balance lines from paintBalance occupy the text
        // panel.
        if (stake == 0 || inConfirm || showMessage) {
            g.drawImage(cheaterImage, 176 - cheaterImage.getWidth() - 7, 208 - cheaterImage.getHeight() - 7, 0);
        }
    }

    /**
     * Draws the phase prompt in the lower text panel at textX/textY (12, 140); the stake prompt
     * appears only until a nonzero stake is typed.
     */
    private void paintIntroText(Graphics g) {
        g.setFont(smallFont);
        if (inIntro) {
            g.setFont(largeFont);
            drawOutlinedText(g, "您好！", textX, textY - 7, 0x660000, 0xFFFF99);
            g.setFont(smallFont);
            drawOutlinedText(g, "欢迎竞猜", textX, textY + 20, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "请选择联赛。", textX, textY + 40, 0x660000, 0xFFFF99);
        } else if (inTeamPick) {
            drawOutlinedText(g, "请按确定键，", textX, textY, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "依次选择", textX, textY + 20, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "获胜球队", textX, textY + 40, 0x660000, 0xFFFF99);
        } else if (inStakeEntry && stake == 0 && !showMessage) {
            drawOutlinedText(g, "请设置筹码，", textX, textY, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "若全部猜对", textX, textY + 20, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "获十倍奖金!", textX, textY + 40, 0x660000, 0xFFFF99);
        }
    }

    private void paintKeypad(Graphics g) {
        if (inStakeEntry) {
            g.setColor(0, 0, 255);
            g.setFont(smallFont);
            // Label spacing lines up with the 40x38 cells that paintCursor highlights.
            drawOutlinedText(g, "0        1        2      3", 25, 20, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "4        5        6      7", 25, 55, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "8        9    确定 消除", 25, 95, 0x660000, 0xFFFF99);
        }
    }

    /**
     * First repaints the keypad background, then draws the highlight. cursorX/20 and cursorY/20
     * give the cell, so cursorX 60 and cursorY 40 give a box at (128, 84).
     */
    private void paintCursor(Graphics g) {
        if (inStakeEntry) {
            g.setColor(0x996600);
            g.fillRect(7, 7, 162, 117);
            drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                    8 + cursorX / 20 * 40, 8 + cursorY / 20 * 38, 40, 38);
        }
    }

    private void paintBalance(Graphics g) {
        if (inStakeEntry && stake != 0 && !showMessage) {
            drawOutlinedText(g, "您的资产为:" + GameData.itemTable.gold, textX, textY, 0x660000, 0xFFFF99);
            drawOutlinedText(g, "总筹码为:" + stake, textX, textY + 20, 0x660000, 0xFFFF99);
            String place = "十万";
            // curDigit + 1 is the number of digits typed. A count of 6 matches no case and keeps
            // the initial label.
            switch (curDigit + 1) {
                case 0: place = "个"; break;
                case 1: place = "十"; break;
                case 2: place = "百"; break;
                case 3: place = "千"; break;
                case 4: place = "万"; break;
                case 5: place = "十万"; break;
            }
            drawOutlinedText(g, "您正在设置:" + place + "位", textX, textY + 40, 0x660000, 0xFFFF99);
        }
    }

    /**
     * Stake validation runs here rather than in onKey, using tick. Each error text shows for ticks
     * 0-20 and then returns to the keypad. A valid stake switches to the confirm phase, and
     * because checking stays set, this branch keeps drawing the confirm text until onKey clears
     * checking.
     */
    private void paintResult(Graphics g) {
        if (checking) {
            if (stake > GameData.itemTable.gold) {
                if (tick <= 20) {
                    showMessage = true;
                    g.setFont(largeFont);
                    drawOutlinedText(g, "抱歉，", textX, textY, 0x660000, 0xFFFF99);
                    drawOutlinedText(g, "您的资产不足", textX, textY + 20, 0x660000, 0xFFFF99);
                    g.setFont(smallFont);
                } else {
                    showMessage = false;
                    inStakeEntry = true;
                    checking = false;
                }
            } else if (stake <= 0) {
                if (tick <= 20) {
                    showMessage = true;
                    g.setFont(largeFont);
                    drawOutlinedText(g, "怎么？", textX, textY, 0x660000, 0xFFFF99);
                    drawOutlinedText(g, "一分钱都不花", textX, textY + 20, 0x660000, 0xFFFF99);
                    drawOutlinedText(g, "您就想下注？", textX, textY + 40, 0x660000, 0xFFFF99);
                    g.setFont(smallFont);
                } else {
                    showMessage = false;
                    inStakeEntry = true;
                    checking = false;
                }
            } else {
                inStakeEntry = false;
                inConfirm = true;
                showPicks = true;
                g.setFont(smallFont);
                drawOutlinedText(g, "您的筹码为：", textX, textY, 0x660000, 0xFFFF99);
                drawOutlinedText(g, "" + stake, textX, textY + 20, 0x660000, 0xFFFF99);
                drawOutlinedText(g, "确定", textX + 1, textY + 41, 0x660000, 0xFFFF99);
                drawOutlinedText(g, "取消", 60, textY + 41, 0x660000, 0xFFFF99);
            }
        }
    }

    /**
     * inConfirm is set only by the valid-stake branch of paintResult, and onKey clears it when
     * either button is pressed.
     */
    private void paintConfirmButton(Graphics g) {
        if (inConfirm) {
            drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                    11 + buttonOffset, 179, 37, 22);
        }
    }

    /**
     * Builds the stake from the entered digits, first digit as the ones place.
     */
    private void computeStake() {
        // digits[i] counts 10^i, so digits {3,0,5,0,0,0} give 3 + 500 = 503. Six digits cap the
        // stake at 999999, which fits an int.
        stake = 0;
        int place = 1;
        for (int i = 0; i <= 5; i++) {
            stake += digits[i] * place;
            place *= 10;
        }
    }

    /**
     * Draws four flag panels at x 12/90 and y 11/70, the same cells the menu highlight (9 + menuX,
     * 8 + menuY) frames.
     */
    private void paintTeams(Graphics g) {
        if (inIntro) {
            g.setColor(230, 230, 230);
            g.fillRect(12, 11, 72, 52);
            g.setColor(250, 0, 0);
            g.fillRect(12, 29, 72, 16);
            g.fillRect(40, 11, 16, 52);
            g.setColor(0, 230, 0);
            g.fillRect(90, 11, 72, 52);
            g.setColor(240, 240, 240);
            g.fillRect(114, 11, 24, 52);
            g.setColor(230, 0, 0);
            g.fillRect(138, 11, 24, 52);
            g.setColor(230, 0, 0);
            g.fillRect(12, 70, 72, 52);
            g.setColor(250, 250, 0);
            g.fillRect(12, 80, 72, 30);
            g.drawImage(spainImage, 22, 81, 0);
            g.setColor(0, 0, 0);
            g.fillRect(90, 70, 72, 52);
            g.setColor(230, 0, 0);
            g.fillRect(90, 87, 72, 17);
            g.setColor(230, 230, 0);
            g.fillRect(90, 104, 72, 17);
        }
    }

    private void paintTitle(Graphics g) {
        if (inIntro) {
            // Alternating the inner border colours on odd and even ticks makes the highlight
            // blink.
            if (tick % 2 == 0) {
                drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                        9 + menuX, 8 + menuY, 77, 57);
            } else {
                drawBox(g, 0x7B5201, 0x640000, 0x640000, 0x960000,
                        9 + menuX, 8 + menuY, 77, 57);
            }
        }
    }

    private void paintTeamNames(Graphics g) {
        if (showTeams) {
            g.setColor(255, 255, 255);
            g.setFont(smallFont);
            for (int i = 0; i <= 2; i++) {
                // teamOrder maps the displayed slot to a team index; even slots go in the left
                // column at x 9 and odd slots in the right column at x 98.
                drawOutlinedText(g, teamNames[leagueIndex][teamOrder[i * 2]],
                        9, 19 + i * 30, 0x660000, 0xFFFF99);
                drawOutlinedText(g, teamNames[leagueIndex][teamOrder[i * 2 + 1]],
                        98, 19 + i * 30, 0x660000, 0xFFFF99);
            }
        }
    }

    private void paintSelection(Graphics g) {
        if (inTeamPick || showPicks) {
            // Only the moving cursor is hidden once slotY passes 60; picked slots stay boxed
            // during confirmation through showPicks.
            if (slotY <= 60) {
                if (tick % 2 == 0) {
                    drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                            8 + slotX / 90 * 89, 17 + slotY, 71, 22);
                } else {
                    drawBox(g, 0x7B5201, 0x640000, 0x640000, 0x960000,
                            8 + slotX / 90 * 89, 17 + slotY, 71, 22);
                }
            }
            for (int i = 0; i <= 5; i++) {
                if (selected[i]) {
                    // Slot i sits at column i%2 and row i/2, so i = 3 gives a box at (97, 47).
                    drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                            8 + i % 2 * 89, 17 + i / 2 * 30, 71, 22);
                }
            }
        }
    }

    /**
     * Each match's two scores sit at x 76 and 93, between the team names, 30 pixels apart per
     * match.
     */
    private void paintScores(Graphics g) {
        if (showResult) {
            g.setFont(smallFont);
            g.setColor(255, 0, 0);
            for (int i = 0; i <= 2; i++) {
                drawOutlinedText(g, scores[i * 2] + "", 76, 20 + i * 30,
                        0x660000, 0xFF0000);
                drawOutlinedText(g, scores[i * 2 + 1] + "", 93, 20 + i * 30,
                        0x660000, 0xFF0000);
                g.setFont(smallFont);
                if (!tied[i * 2]) {
                    drawOutlinedText(g, ":", 87, 20 + i * 30, 0x660000, 0xFF0000);
                } else {
                    drawOutlinedText(g, ":", 87, 20 + i * 30, 0x660000, 0xFF0000);
                }
            }
        } else if (showTeams) {
            // Before results exist, a separator character is drawn between each pair of names.
            for (int i = 0; i <= 2; i++) {
                g.setFont(smallFont);
                drawOutlinedText(g, "对", 80, 19 + i * 30, 0x660000, 0xFF0000);
            }
        }
    }

    /**
     * Boxes the winner of each match, using the same red box as a pick when the player chose that
     * team and a green box otherwise.
     */
    private void paintWinners(Graphics g) {
        if (showResult) {
            for (int i = 0; i <= 5; i += 2) {
                if (scores[i] > scores[i + 1]) {
                    if (selected[i]) {
                        drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                                8 + i % 2 * 89, 17 + i / 2 * 30, 71, 22);
                    } else {
                        drawBox(g, 0x7B5201, 0x3300, 0x6600, 0x9900,
                                8 + i % 2 * 89, 17 + i / 2 * 30, 71, 22);
                    }
                } else if (selected[i + 1]) {
                    drawBox(g, 0x7B5201, 0x640000, 0x960000, 0xC80000,
                            8 + (i + 1) % 2 * 89, 17 + (i + 1) / 2 * 30, 71, 22);
                } else {
                    drawBox(g, 0x7B5201, 0x3300, 0x6600, 0x9900,
                            8 + (i + 1) % 2 * 89, 17 + (i + 1) / 2 * 30, 71, 22);
                }
            }
        }
    }

    private void paintEnding(Graphics g) {
        if (showResult) {
            g.setFont(smallFont);
            // anyWrong is raised by countMistakes when a pick loses, so this branch is the one
            // where every pick won.
            if (!anyWrong) {
                g.setFont(largeFont);
                drawOutlinedText(g, "恭喜您！！", textX, textY - 4, 0x660000, 0xFF0000);
                g.setFont(smallFont);
                drawOutlinedText(g, "您猜对了所有比赛！", textX, textY + 20, 0x660000, 0xFFFF99);
                // The prize shown is 10x the stake. The gold added is 11x because the stake itself
                // was already deducted at confirmation; a stake of 50 gives -50 then +550, a net
                // gain of 500.
                drawOutlinedText(g, "赠金币:" + stake * 10, textX, textY + 40, 0x660000, 0xFFFF99);
                g.setFont(smallFont);
                // paintEnding runs every frame, so rewarded stops the payout from repeating until
                // reset().
                if (!rewarded) {
                    GameData.itemTable.gold += stake * 10 + stake;
                    rewarded = true;
                }
            } else {
                g.setFont(smallFont);
                drawOutlinedText(g, "十分遗憾，", textX, textY, 0x660000, 0xFFFF99);
                drawOutlinedText(g, "您猜错了" + mistakes + "场比赛", textX, textY + 20, 0x660000, 0xFFFF99);
                drawOutlinedText(g, "祝您下次好运！", textX, textY + 40, 0x660000, 0xFFFF99);
                g.setFont(smallFont);
            }
        }
    }

    /**
     * Fills teamOrder with a random permutation of the six team indices.
     */
    private void shuffleTeams() {
        // Uses rejection sampling for the first five slots: draw 0-5, retry on a repeat, and stop
        // when pickCount reaches 5. The one value still missing is then written to slot 5.
        int idx = 0;
        int rng = 0;
        for (int i = 0; i <= 5 && pickCount != 5; i++) {
            rng = Math.abs(random.nextInt() % 6);
            boolean dup = false;
            // The scan includes teamOrder[idx], the slot about to be written, so any value it
            // already holds is also rejected.
            for (int j = 0; j <= idx; j++) {
                if (rng == teamOrder[j]) {
                    dup = true;
                    // Undoes the loop step so a rejected draw does not use up one of the six
                    // iterations.
                    i--;
                    break;
                }
            }
            if (!dup) {
                teamOrder[idx] = rng;
                pickCount++;
                idx++;
            }
        }
        for (int k = 0; k <= 5; k++) {
            boolean taken = false;
            for (int m = 0; m <= 5; m++) {
                if (k == teamOrder[m]) {
                    taken = true;
                    break;
                }
            }
            if (!taken) {
                teamOrder[5] = k;
            }
        }
        // pickCount must be back at 0 for the next shuffle to fill five slots again.
        pickCount = 0;
    }

    /**
     * Re-rolls drawn matches so that every match has a winner.
     */
    private void resolveTies() {
        // Rerolls a drawn match with scores 0-5 until the two differ, and marks the match's even
        // index in tied.
        for (int i = 0; i <= 4; i += 2) {
            if (scores[i] == scores[i + 1]) {
                tied[i] = true;
                scores[i] = Math.abs(random.nextInt() % 6);
                scores[i + 1] = Math.abs(random.nextInt() % 6);
                while (scores[i] == scores[i + 1]) {
                    scores[i + 1] = Math.abs(random.nextInt() % 6);
                }
            }
        }
    }

    /**
     * Counts one mistake per match whose higher-scoring side was not selected; anyWrong then
     * chooses the losing text in paintEnding.
     */
    private void countMistakes() {
        if (showResult) {
            for (int i = 0; i <= 5; i += 2) {
                if (scores[i] > scores[i + 1]) {
                    if (!selected[i]) {
                        mistakes++;
                        anyWrong = true;
                    }
                } else if (!selected[i + 1]) {
                    mistakes++;
                    anyWrong = true;
                }
            }
        }
    }

    private void randomizeScores(int range) {
        for (int i = 0; i <= 5; i++) {
            // Taking the modulus with range + 1 gives scores from 0 to range inclusive.
            scores[i] = Math.abs(random.nextInt() % (range + 1));
        }
    }

    /**
     * Returns to the intro phase with all picks, scores, stake digits and cursors cleared.
     * teamOrder is left as is and is reshuffled on the next league choice.
     */
    private void reset() {
        rewarded = false;
        cursorIndex = 0;
        curDigit = -1;
        stake = 0;
        cursorX = 0;
        cursorY = 0;
        for (int i = 0; i <= 5; i++) {
            digits[i] = 0;
        }
        showPicks = false;
        mistakes = 0;
        anyWrong = false;
        slotX = 0;
        slotY = 0;
        inTeamPick = false;
        showTeams = false;
        showResult = false;
        inIntro = true;
        leagueIndex = 0;
        menuX = 0;
        menuY = 0;
        for (int i = 0; i <= 5; i++) {
            selected[i] = false;
            scores[i] = 0;
        }
        for (int i = 0; i <= 5; i++) {
            tied[i] = false;
        }
    }

    /**
     * Render text with a 1-pixel outline for readability.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y,
                                          int outlineColor, int textColor) {
        // Four copies offset by one pixel in the outline colour, with the text drawn on top, form
        // the outline.
        g.setColor(outlineColor);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x, y + 1, 0);
        g.drawString(text, x, y - 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    /**
     * Draw a rectangle with three nested border colors.
     */
    private static void drawBox(Graphics g, int fill, int border0, int border1,
                                 int border2, int x, int y, int w, int h) {
        // In MIDP, drawRect covers w+1 by h+1 pixels, so the outer border extends one pixel past
        // the fill. The other two borders are each inset one more pixel.
        g.setColor(fill);
        g.fillRect(x, y, w, h);
        g.setColor(border0);
        g.drawRect(x, y, w, h);
        g.setColor(border1);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(border2);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
    }

    /**
     * Clearing these references lets the images be collected once nothing else holds them.
     */
    private void releaseImages() {
        cheaterImage = null;
        frameImage = null;
        spainImage = null;
    }


    // ==================== fields ====================

    private Random random = new Random();
    static {
        Font.getFont(0, 0, 16);
    }

    /**
     * Frame counter advanced by paint; it drives blinking and the 20-tick message window.
     */
    private int tick;

    /**
     * buttonOffset is 0 or 48 and selects confirm or cancel; textX is the left edge of the text
     * panel.
     */
    private int buttonOffset;  private int textX = 12;

    private int textY = 140;

    /**
     * Holds three matches as pairs (0,1), (2,3) and (4,5): left team score then right team score.
     */
    private int[] scores = new int[6];

    /**
     * Counts accepted draws inside shuffleTeams and is zeroed after each call.
     */
    private int pickCount;
    /**
     * One flag per displayed slot, at index match*2 + column.
     */
    private boolean[] selected = new boolean[6];
    /**
     * Only even indices are ever set, one per rerolled match.
     */
    private boolean[] tied = new boolean[6];

    /**
     * Sets up six empty stake digits and four leagues of six team names indexed by leagueIndex,
     * then loads the images.
     */
    public GuessGame() {
        digits = new int[]{0, 0, 0, 0, 0, 0};
        pickCount = 0;
        teamNames = new String[][]{{"赤红恶魔", "机甲蓝军", "  兵工厂", "忠志红军", "幸运喜鹊", "火热突刺"},
                                   {"银河战舰", "红蓝斗士", "幽灵蝙蝠", "红白竞技", "塞维公牛", "情歌之队"},
                                   {"米兰圣徒", "蓝黑毒蛇", "  老妇人", "罗马红狼", "    蓝鹰", "  紫百合"},
                                   {" 慕尼黑", "多特蒙德", "  沙尔克", "斯图加特", "  不来梅", "  汉堡包"}};
        loadImages();
    }
}

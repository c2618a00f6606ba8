/*
 * Runs the puzzle and tutorial board screens. It handles puzzle selection from a grid of stages,
 * play on a board whose movable cube travels the border, tutorial text steps, and the pause and
 * options menus layered on top. onKey never changes the board itself: it stores a phase code in
 * nextPhase or a move in pendingKey and clears inputReady. paint draws the frame and then
 * applyMove, runMenuPhase, drawPause and runBoardPhase carry out what was queued, usually one
 * phase step per frame, until nextPhase is back at 999 and inputReady is true again. Images must
 * be loaded before the stage that draws them: loadSelectionImages for selection, loadLevel and
 * loadStageImages for play.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pair state and stage picks what paint draws and which keys onKey accepts.
 */
public final class BoardScreen
{
    CubeTrixGame game;
    Graphics graphics;
    int screenWidth;
    int screenHeight;
    /**
     * 2 is the puzzle, 3 the tutorial, and 99 is set when leaving for the mode menu.
     */
    int state;
    /**
     * 2 is selection, 3 is play, 4 shows the result and 5 shows tutorial text.
     */
    int stage;
    /**
     * 100 is the pause menu list, 101 the paged view driven by optionIndex, 102 the sound and
     * speed settings, and 103 the two-way exit prompt.
     */
    int menuMode;
    /**
     * 999 means idle. Any other value is a queued phase, and onKey drops every key until a handler
     * sets 999 again.
     */
    int nextPhase = 999;
    int[] digitBuf = new int[4];            // Temporary digit display buffer
    /**
     * Cleared whenever a key queues work, and set again only by the code that finishes that work.
     */
    boolean inputReady = true;
    /**
     * While false, paint neither draws nor runs any queued phase.
     */
    boolean drawEnabled = true;

    public final int puzzleState = 2;
    public final int tutorialState = 3;
    /**
     * Stage 4, the result display, has no named constant and is used as a literal.
     */
    public final int selectStage = 2;
    public final int playStage = 3;
    public final int textStage = 5;

    // Image resources
    Image[] numbers;           // Glyphs for the stage selection label
    /**
     * Index 0 marks a cleared stage, 1 an uncleared one, and 2 is the frame drawn over the
     * selected stage.
     */
    Image[] missionImages;
    Image[] brickImages;
    Image[] arrowImages;
    Image[] counterDigits;     // Digit glyphs for the move counter
    Image[] blockImages;       // Block piece images
    /**
     * Index 0 is shown when solved[0] is set, index 1 when solved[1] is set.
     */
    Image[] resultImages;
    /**
     * Indices 0 and 2 are the ends of the text box, 1 is the tile repeated between them, and 3 is
     * drawn above the box.
     */
    Image[] practiceImages;
    /**
     * Index 0 sits bottom left. Index 1 sits bottom right during play and is the centred pause
     * picture. Index 2 replaces index 1 at bottom right while paused.
     */
    Image[] markerImages;
    Image titleImage;
    Image signImage;

    /**
     * Indexed by tutorialStep, with two lines per step. Steps 2, 3, 8 and 11 are the ones that
     * lead into a play phase, and phase 60 at step 13 leaves the tutorial.
     */
    String[][] tutorialText = {
        { "Let you know", " this game rule" },
        { "Please follow", " instuction" },

        { "move cube in circle", " with right key" },
        { "move cube in circle", " with left key" },
        { "Good job!", "" },

        { "Using right,left,", "center key arrange" },
        { "same cubes in line,", "the line will be deleted" },
        { "Let's try to delete", " the blue cubes. " },
        { "push the cube", " with center key" },
        { "That's great!!", "" },

        { "Remove all these", "cubes using the tips " },
        { "what you have", " learn here." },

        { "Perfect!", "Now you can try" },
        { "the battle mode.", "Good luck!" }
    };

    // Board cells; 7 is an empty cell, 8 marks a line being cleared
    int[][] puzzleGrid;
    // Row, column and block of the movable cube on the border
    int[] cursor;
    /**
     * Logical row count of puzzleGrid, border rows included. It shrinks as rows are cleared while
     * the array keeps its size. Interior rows are 1..rowCount-2.
     */
    int rowCount = 9;
    int colCount = 9;
    /**
     * 99 means no move is queued. onKey stores a movement key here and applyMove consumes it.
     */
    int pendingKey = 99;
    /**
     * Kept equal to 7 - rowCount, so collapseBoard raises it with every removed row but not
     * with a removed column.
     */
    int levelOffset;
    /**
     * Moves left. Each move in puzzle state lowers it by one, and markSolved compares it with
     * zero.
     */
    int moveCounter;
    /**
     * Written only by layoutRow: the screen origin of the row drawGrid draws next.
     */
    int rowX;
    int rowY;
    /**
     * 9 means no full row was found. Interior indices stay below rowCount - 1, so the sentinel
     * is unambiguous only while boards have fewer than 11 rows. fullCol works the same way
     * for columns.
     */
    int fullRow = 9;
    int fullCol = 9;
    /**
     * Set only when the board is down to two rows or two columns, so the last move removes the
     * cube itself and the puzzle ends.
     */
    boolean clearing;
    /**
     * Index 0 means the board was cleared within the move limit, and phase 10 then records the
     * stage. Index 1 means the moves ran out or went below zero.
     */
    boolean[] solved = { false, false };
    int drawX;
    int drawY;
    /**
     * Table number of the loaded level, row * 8 + column of the selection unless loadLevel gets a
     * nonzero number.
     */
    int levelIndex;
    /**
     * One-based number shown under the selection grid.
     */
    int stageNumber;
    int tutorialStep;
    /**
     * Set only when loadLevel gets 99. Tutorial steps 2 and 3 end when the cube is back on this
     * cell.
     */
    int[] startCursor;
    /**
     * Set when a tutorial step's task is met. checkTutorialDone turns it into phase 62 on the next
     * paint.
     */
    boolean stepDone;
    /**
     * Highlighted entry of the pause menu, 0 to 4.
     */
    int selection;
    /**
     * Cycles 0, 1, 2, 3 while the menu is open and is handed to drawMenu.
     */
    int blinkFrame;
    /**
     * Page shown in menu mode 101, reset to 0 each time that mode opens.
     */
    int optionIndex;

    public BoardScreen(CubeTrixGame game, int width, int height)
    {
        this.game = game;
        this.screenWidth = width;
        this.screenHeight = height;
    }

    public final void onKey(int key)
    {
        // Dropping keys while a phase is pending keeps at most one action queued between paints.
        if (!inputReady || nextPhase != 999) {
            return;
        }

        // Board keys count only with no menu open and no pause. Otherwise control falls through to
        // the menu and pause handling below.
        if (!game.menuOpen && !game.paused) {
            if (state == puzzleState) {
                if (stage == selectStage) {
                    // Starts the selected puzzle through phases 50 and 51. puzzleSelection holds the
                    // selected row and column.
                    if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
                        nextPhase = 50;
                        inputReady = false;
                    }
                    else if (key == game.keyDown) {
                        // Down and fire move along the column index with bound 7, while up and
                        // soft-left move along the row index with bound 4. loadLevel later turns
                        // the pair into row * 8 + column.
                        game.puzzleSelection[1] = CubeTrixGame.decrementWrap(game.puzzleSelection[1], 7);
                    } else if (key == game.keyFire) {
                        game.puzzleSelection[1] = CubeTrixGame.incrementWrap(game.puzzleSelection[1], 7);
                    } else if (key == game.keyUp) {
                        game.puzzleSelection[0] = CubeTrixGame.decrementWrap(game.puzzleSelection[0], 4);
                    } else if (key == game.keySoftLeft) {
                        game.puzzleSelection[0] = CubeTrixGame.incrementWrap(game.puzzleSelection[0], 4);
                    }
                    else if (key == game.keySoftRight || key == game.keyClear) {
                        // Soft-right or clear leaves through phase 64, which shows the loading
                        // image and then goes to the mode menu in phase 65.
                        nextPhase = 64;
                        inputReady = false;
                    }
                    return;
                }
                if (stage != playStage) {
                    // On the result display any key continues: phase 10 records a solved stage,
                    // and phase 11 returns to selection.
                    if (stage == 4) {
                        if (solved[0]) {
                            nextPhase = 10;
                        } else if (solved[1]) {
                            nextPhase = 11;
                        }
                        inputReady = false;
                    }
                    return;
                }
                // Start or A opens the pause menu through phase 200, and clear pauses through
                // phase 225.
                if (key == game.keyStart || key == game.actionCodeA) {
                    nextPhase = 200;
                    inputReady = false;
                    return;
                }
                if (key == game.keyClear) {
                    nextPhase = 225;
                    inputReady = false;
                    return;
                }
                // Down and B step the cube forward, fire and D step it back, and left and C push
                // it. applyMove carries the move out on the next paint.
                if (key == game.keyDown || key == game.keyFire || key == game.keyLeft || key == game.actionCodeB || key == game.actionCodeC || key == game.actionCodeD)
                {
                    pendingKey = key;
                    inputReady = false;
                }
                return;
            }
            if (state != tutorialState) {
                return;
            }
            if (stage != textStage) {
                if (stage != playStage) {
                    return;
                }
                if (key == game.keyStart || key == game.actionCodeA) {
                    nextPhase = 200;
                    inputReady = false;
                    return;
                }
                if (key == game.keyClear) {
                    nextPhase = 225;
                    inputReady = false;
                    return;
                }
                // Each tutorial play step accepts only the move it teaches: step 2 steps back,
                // step 3 steps forward, step 8 pushes, and step 11 allows all three.
                if (tutorialStep == 2) {
                    if (key == game.keyFire || key == game.actionCodeD) {
                        pendingKey = key;
                        inputReady = false;
                        return;
                    }
                } else if (tutorialStep == 3) {
                    if (key == game.keyDown || key == game.actionCodeB) {
                        pendingKey = key;
                        inputReady = false;
                        return;
                    }
                } else if (tutorialStep == 8) {
                    if (key == game.keyLeft || key == game.actionCodeC) {
                        pendingKey = key;
                        inputReady = false;
                        return;
                    }
                } else if (tutorialStep == 11 && (key == game.keyDown || key == game.keyFire || key == game.keyLeft || key == game.actionCodeB || key == game.actionCodeC ||
                        key == game.actionCodeD))
                {
                    pendingKey = key;
                    inputReady = false;
                    return;
                }
                return;
            }
            // In text mode start or A still opens the menu.
            if (key == game.keyStart || key == game.actionCodeA) {
                nextPhase = 200;
                inputReady = false;
                return;
            }

            // On a text page that starts a task, left or C goes to play (61). On any other page
            // the same keys turn the page (60).
            if (tutorialStep == 2 || tutorialStep == 3 || tutorialStep == 8 || tutorialStep == 11) {
                if (key == game.keyLeft || key == game.actionCodeC) {
                    nextPhase = 61;
                    inputReady = false;
                }
            } else if (key == game.keyLeft || key == game.actionCodeC) {
                nextPhase = 60;
                inputReady = false;
            }
        }

        if (game.menuOpen) {
            if (menuMode == 100)
            {
                // Clear or A resumes through phase 201.
                if (key == game.keyClear || key == game.actionCodeA) {
                    nextPhase = 201;
                }
                else if (key == game.keyStart || key == game.keyLeft || key == game.actionCodeC)
                {
                    // Selections 0..4 map to phases 201, 204, 210, 203 and 202, which runMenuPhase
                    // carries out.
                    if (selection == 0) {
                        nextPhase = 201;
                    } else if (selection == 1) {
                        nextPhase = 204;
                    } else if (selection == 2) {
                        nextPhase = 210;
                    } else if (selection == 3) {
                        nextPhase = 203;
                    } else if (selection == 4) {
                        nextPhase = 202;
                    } else {
                        return;
                    }
                } else if (key == game.keyUp) {
                    // Up and soft-left move the highlight and need no phase, so inputReady stays
                    // set.
                    selection = CubeTrixGame.decrementWrap(selection, 4);
                    return;
                } else if (key == game.keySoftLeft) {
                    selection = CubeTrixGame.incrementWrap(selection, 4);
                    return;
                } else {
                    return;
                }
            }
            else if (menuMode == 103) {
                System.out.println("key=" + key);
                if (key == game.keyFire || key == game.keyDown) {
                    // Fire or down flips selectedSide between 0 and 1.
                    game.selectedSide = (game.selectedSide + 1) % 2;
                    return;
                }
                if (key != game.keyLeft && key != game.keyStart && key != game.actionCodeC) {
                    return;
                }
                // Side 0 changes screen at once. Side 1 returns to the menu list through phase
                // 207.
                if (game.selectedSide == 0) {
                    game.changeScreen(CubeTrixGame.STATE_EXIT);
                    return;
                }
                nextPhase = 207;
            }
            else if (menuMode == 101) {
                // Soft-right or clear goes back to the list. Down and fire page backward or
                // forward through phases 205 and 206.
                if (key == game.keySoftRight || key == game.keyClear) {
                    nextPhase = 207;
                } else if (key == game.keyDown) {
                    nextPhase = 205;
                } else if (key == game.keyFire) {
                    nextPhase = 206;
                } else {
                    return;
                }
            }
            else if (menuMode == 102) {
                // Row 0 toggles sound between 0 and 1, and row 1 steps speedIndex down with down
                // and up with fire.
                if (key == game.keyUp) {
                    game.selectedRow = CubeTrixGame.decrementWrap(game.selectedRow, 1);
                }
                if (key == game.keySoftLeft) {
                    game.selectedRow = CubeTrixGame.incrementWrap(game.selectedRow, 1);
                }
                if (key == game.keyFire || key == game.keyDown) {
                    if (game.selectedRow == 0) {
                        game.soundEnabled = (game.soundEnabled + 1) % 2;
                    } else if (game.selectedRow == 1) {
                        if (key == game.keyDown) {
                            game.speedIndex = CubeTrixGame.decrementWrap(game.speedIndex, 4);
                        } else {
                            game.speedIndex = CubeTrixGame.incrementWrap(game.speedIndex, 4);
                        }
                    }
                }
                // Changes take effect at once. Only soft-right or clear leaves, and it saves the
                // options before going back to the list.
                if (key != game.keySoftRight && key != game.keyClear) {
                    return;
                }
                nextPhase = 207;
                game.saveOptions();
            } else {
                return;
            }
            // Reached only by branches that queued a phase, so the menu ignores further keys until
            // runMenuPhase finishes it.
            inputReady = false;
        } else if (game.paused && key == game.keyClear) {
            // While paused only clear does anything. Phase 226 is resolved in drawPause.
            nextPhase = 226;
            inputReady = false;
        }
    }

    /**
     * A move queued by a key is applied here after the board is drawn. runBoardPhase then runs the
     * resulting phases in the same call.
     */
    public final void paint(Graphics graphics)
    {
        // Kept for the draw helpers, which all use this field rather than a parameter.
        this.graphics = graphics;

        if (!drawEnabled) {
            return;
        }

        if (state == puzzleState) {
            if (stage == selectStage) {
                game.drawPanel(4);
                drawPuzzleGrid();
            } else if (stage == playStage || stage == 4) {
                // Result stage 4 draws the board and counter like play, with the result picture on
                // top.
                drawBackground();
                drawGrid();
                drawCounter();
                if (stage == 4) {
                    drawResult();
                } else if (stage == playStage) {
                    // The queued move is applied after this frame's board is drawn, so it shows on
                    // the next frame.
                    applyMove();
                }
            }
        } else if (state == tutorialState) {
            drawBackground();
            drawGrid();
            if (stage == textStage) {
                drawTutorial();
            } else if (stage == playStage) {
                // Must run before runBoardPhase, so that a finished tutorial step replaces whatever
                // phase is still pending with 62.
                checkTutorialDone();
                applyMove();
            }
        }

        if (game.menuOpen) {
            // Counts 0, 1, 2, 3 and then back to 0.
            blinkFrame = blinkFrame < 3 ? blinkFrame + 1 : 0;
            game.drawMenu(menuMode, selection, blinkFrame, optionIndex);
            // Menu phases run right after the menu is drawn. runBoardPhase below ignores their
            // codes.
            runMenuPhase();
        }

        if (game.paused) {
            // Also resolves phase 226, which ends the pause.
            drawPause();
        }

        // Runs every frame, including while the menu is open or the game is paused.
        runBoardPhase();

        // On board stages with difficulty 0 and no menu or pause, timerLimit is set back to 99 on
        // each frame.
        if ((state == puzzleState && stage != selectStage || state == tutorialState && stage == playStage) && !game.menuOpen && !game.paused && game.difficulty == 0 && game.timerLimit != 99) {
            game.timerLimit = 99;
        }
    }

    private void runBoardPhase()
    {
        // The phases chain: a push sets 2, which becomes 6 here. On the next paint 6 runs
        // findClearable, which sets 3 when a line is found, 4 for a 2x2 board with no equal pair,
        // or finishes. Phase 3 removes the line and, unless the board is being cleared out, goes
        // back to 6, so lines made by a collapse are found one per pair of frames.
        if (nextPhase == 2) {
            nextPhase = 6;
            return;
        }

        if (nextPhase == 3) {
            collapseBoard();
            // After an ordinary line removal the board is searched again.
            if (!clearing) {
                nextPhase = 6;
                return;
            }
            // The final cube removal ends the puzzle through phase 5 and markSolved.
            if (state == puzzleState) {
                nextPhase = 5;
                return;
            }
            if (state == tutorialState) {
                // In the tutorial nextPhase stays 3. checkTutorialDone replaces it with 62 on the
                // next paint, before this method runs again.
                stepDone = true;
            }
            return;
        } else if (nextPhase == 4) {
            markSolved();
        }
        else if (nextPhase == 5) {
            markSolved();
        } else if (nextPhase == 6) {
            findClearable();
            return;
        } else if (nextPhase == 10) {
            // completeStage records the stage and sets 11 without resetting inputReady.
            completeStage();
            return;
        } else if (nextPhase == 11) {
            // Phases 11, 50 and 64 only show the loading image and advance by one. The load itself
            // runs in the next phase, on the next frame.
            game.showLoadingImage();
            nextPhase++;
            return;
        } else if (nextPhase == 12) {
            // Returns to selection with both result flags and clearing reset, so the next stage
            // starts clean.
            releaseStageImages();
            loadSelectionImages();
            setStage(selectStage);
            resetSolved();
            game.hideLoadingImage();
        } else if (nextPhase == 50) {
            game.showLoadingImage();
            nextPhase++;
            return;
        } else if (nextPhase == 51) {
            releaseSelectionImages();
            // With 0, loadLevel reads the level picked by puzzleSelection.
            loadLevel(0);
            loadStageImages(0);
            setStage(playStage);
            game.hideLoadingImage();
            nextPhase = 999;
            inputReady = true;
            game.timerLimit = 99;
            if (game.difficulty == 1) {
                game.playSound(true, 1, game.soundEnabled);
            }
            return;
        }
        else if (nextPhase == 60) {
            // The last text page, 13, leaves the tutorial instead of turning the page.
            if (tutorialStep == 13) {
                game.showLoadingImage();
                nextPhase = 63;
                return;
            }
            tutorialStep++;
        } else if (nextPhase == 61) {
            // Phase 61 starts the task of the current step, and phase 62 marks it done and shows
            // the next page.
            setStage(playStage);
        } else if (nextPhase == 62) {
            tutorialStep++;
            setStage(textStage);
        } else if (nextPhase == 63) {
            releaseStageImages();
            setState(99);
            game.changeScreen(CubeTrixGame.GAME_MODE_MENU);
            return;
        } else if (nextPhase == 64) {
            game.showLoadingImage();
            nextPhase++;
            return;
        } else if (nextPhase == 65) {
            releaseStageImages();
            setState(99);
            game.changeScreen(CubeTrixGame.GAME_MODE_MENU);
            return;
        } else if (nextPhase == 200) {
            // Opening the menu stops sound, saves the top scores and loads the menu images before
            // showing list mode 100 with the first entry selected.
            game.stopSound();
            game.saveTopScores();
            game.loadMenuImages();
            menuMode = 100;
            selection = 0;
            game.menuOpen = true;
        } else if (nextPhase == 225) {
            game.stopSound();
            game.paused = true;
        } else {
            // Idle (999), menu phases and 226 are left for their own handlers.
            return;
        }
        nextPhase = 999;
        inputReady = true;
    }

    private void drawPause()
    {
        // Phase 226 ends the pause, restarts the sound at difficulty 1, and skips drawing the
        // pause picture for that frame.
        if (nextPhase == 226) {
            game.paused = false;
            if (game.difficulty == 1) {
                game.playSound(true, 1, game.soundEnabled);
            }
            nextPhase = 999;
            inputReady = true;
            return;
        }

        // Anchor 3 is HCENTER | VCENTER, so the picture is centred on the screen.
        graphics.drawImage(markerImages[1], screenWidth / 2, screenHeight / 2, 3);
    }

    /**
     * Carries out menu phases set in onKey. It runs only while game.menuOpen is set.
     */
    private void runMenuPhase()
    {
        // Resuming calls loadOptions and closes the menu.
        if (nextPhase == 201) {
            game.loadOptions();
            game.menuOpen = false;
            if (game.difficulty == 1) {
                game.playSound(true, 1, game.soundEnabled);
            }
        }
        else if (nextPhase == 202) {
            // Phases 202, 210 and 204 switch the menu to the exit prompt, the settings and the
            // paged view. 204 also resets the page to 0.
            menuMode = 103;
        }
        else if (nextPhase == 210) {
            menuMode = 102;
        } else if (nextPhase == 203) {
            // Quitting drops the game's menu images and the stage images before going to the main
            // menu.
            game.menuOpen = false;
            game.titleImages = null;
            game.menuImages = null;
            game.menuSelectImages = null;
            game.subMenuImages = null;
            releaseStageImages();
            game.changeScreen(CubeTrixGame.GAME_MAIN_MENU);
            // Leaves inputReady false, since this screen is left here.
            nextPhase = 999;
            return;
        } else {
            if (nextPhase != 204) {
                if (nextPhase == 205) {
                    // Pages through optionIndex with bound 5, then waits for the next key.
                    optionIndex = CubeTrixGame.decrementWrap(optionIndex, 5);
                } else if (nextPhase == 206) {
                    optionIndex = CubeTrixGame.incrementWrap(optionIndex, 5);
                } else if (nextPhase == 207) {
                    menuMode = 100;
                } else {
                    return;
                }
                nextPhase = 999;
                inputReady = true;
                return;
            }
            menuMode = 101;
            optionIndex = 0;
        }
        nextPhase = 999;
        inputReady = true;
    }

    // Looks for a full row or column of equal blocks; small boards fall back to end-of-puzzle checks
    private void findClearable()
    {
        // 9 is the "none" value for both, so each search starts clean.
        fullRow = 9;
        fullCol = 9;
        // A row is checked only when it has at least two interior cells. The column check below
        // likewise needs rowCount > 3.
        if (colCount > 3) {
            // Each interior row is compared against its first interior cell. A row whose first
            // cell is empty (7) never counts, and the first full row found wins. Example: on a 7x7
            // board, row 2 holding 3 in columns 1 to 5 sets fullRow = 2.
            for (int row = 1; row < rowCount - 1; row++) {
                int val = puzzleGrid[row][1];
                // Set in advance and reset to 9 at the first differing cell, so after the inner
                // loop it equals row only when the whole row matched.
                fullRow = row;
                if (val != 7) {
                    for (int col = 1; col < colCount - 1; col++) {
                        if (val != puzzleGrid[row][col]) {
                            fullRow = 9;
                            break;
                        }
                    }
                } else {
                    fullRow = 9;
                }
                if (fullRow == row) {
                    break;
                }
            }
        }
        // Columns are searched only when no row was found.
        if (fullRow == 9 && rowCount > 3) {
            for (int col = 1; col < colCount - 1; col++) {
                int val = puzzleGrid[1][col];
                fullCol = col;
                if (val != 7) {
                    for (int row = 1; row < rowCount - 1; row++) {
                        if (val != puzzleGrid[row][col]) {
                            fullCol = 9;
                            break;
                        }
                    }
                } else {
                    fullCol = 9;
                }
                if (fullCol == col) {
                    break;
                }
            }
        }
        // Stays true unless the last 2x2 board holds no two equal blocks
        boolean hasPair = true;
        if (fullRow == 9 && fullCol == 9) {
            if (rowCount != 2 && colCount != 2) {
                // With one interior row, column 1 is taken as the line, and with one interior
                // column, row 1 is. The row count is tested first.
                if (rowCount == 3) {
                    fullCol = 1;
                } else if (colCount == 3) {
                    fullRow = 1;
                }
                else if (rowCount == 4 && colCount == 4) {
                    // The last 2x2 board is compared together with the cube's block: five values
                    // in all. Despite the names, the loop indices below run over these five
                    // values, not over rows and columns.
                    int cells[] = new int[5];
                    cells[0] = puzzleGrid[cursor[0]][cursor[1]];
                    cells[1] = puzzleGrid[1][1];
                    cells[2] = puzzleGrid[1][2];
                    cells[3] = puzzleGrid[2][1];
                    cells[4] = puzzleGrid[2][2];
                    hasPair = false;
                    for (int row = 0; row < 4; row++) {
                        for (int col = row + 1; col < 5; col++) {
                            if (cells[row] == cells[col]) {
                                hasPair = true;
                                break;
                            }
                        }
                        if (hasPair) {
                            break;
                        }
                    }
                }
            } else {
                // With two rows or two columns nothing interior is left. Only the cube remains,
                // and it is marked for removal. fullRow takes the cube's row, which is never 9, so
                // the code below queues phase 3.
                fullRow = cursor[0];
                puzzleGrid[cursor[0]][cursor[1]] = 8;
                clearing = true;
            }
        }
        // Cells of the found line are set to 8 so the next frame shows them as clearing before
        // phase 3 removes them.
        if (!clearing) {
            if (fullRow != 9) {
                for (int k = 1; k < colCount - 1; k++) {
                    puzzleGrid[fullRow][k] = 8;
                }
            } else if (fullCol != 9) {
                for (int l = 1; l < rowCount - 1; l++) {
                    puzzleGrid[l][fullCol] = 8;
                }
            }
        }
        // No line to remove: the move is settled. markSolved ends the puzzle only when the moves
        // have run out.
        if (fullRow == 9 && fullCol == 9) {
            if (hasPair) {
                markSolved();
                // Tutorial step 8 is done once a push has been fully resolved.
                if (state == tutorialState && tutorialStep == 8) {
                    stepDone = true;
                    return;
                }
                nextPhase = 999;
                inputReady = true;
                return;
            }
            // A 2x2 board with no two equal values goes through phase 4, which calls markSolved
            // again before going idle.
            nextPhase = 4;
        } else {
            nextPhase = 3;
        }
    }

    private void markSolved()
    {
        // Only puzzle state can end. In the tutorial this does nothing.
        if (state == puzzleState) {
            // The board was cleared: success if moveCounter is still 0 or more. Example: clearing
            // with the last move leaves 0 and sets solved[0].
            if (clearing) {
                setStage(4);
                if (moveCounter >= 0) {
                    game.stopSound();
                    solved[0] = true;
                } else {
                    game.stopSound();
                    solved[1] = true;
                }
            } else if (moveCounter <= 0) {
                game.stopSound();
                setStage(4);
                solved[1] = true;
            }
        }
    }

    private void checkTutorialMove()
    {
        // Steps 2 and 3 ask for a full lap. The first step always leaves the start cell, so only a
        // complete circuit can match again. Input then stays blocked until checkTutorialDone moves
        // to the next page.
        if (tutorialStep == 2 || tutorialStep == 3) {
            if (cursor[0] == startCursor[0] && cursor[1] == startCursor[1]) {
                stepDone = true;
                inputReady = false;
                return;
            }
        }
        inputReady = true;
    }

    private void checkTutorialDone()
    {
        // Consumes the flag once, so each finished task advances exactly one page.
        if (stepDone) {
            stepDone = false;
            nextPhase = 62;
        }
    }

    public final void setState(int state)
    {
        this.state = state;
    }

    public final void setStage(int stage)
    {
        this.stage = stage;
    }

    /**
     * numbers 0..9 are the same digit glyphs as counterDigits. Entries 10..18 are the label glyphs
     * used in drawPuzzleGrid.
     */
    public final void loadSelectionImages()
    {
        numbers = new Image[19];
        for (int i = 0; i < 10; i++) {
            // Digits 0 to 9 come from consecutive resource numbers, so numbers[d] is the glyph for
            // digit d.
            numbers[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 26));
        }

        numbers[10] = CubeTrixGame.loadImage("/img/char/ch_43");
        numbers[11] = CubeTrixGame.loadImage("/img/char/ch_13");
        numbers[12] = CubeTrixGame.loadImage("/img/char/ch_14");
        numbers[13] = CubeTrixGame.loadImage("/img/char/ch_19");
        numbers[14] = CubeTrixGame.loadImage("/img/char/ch_2");
        numbers[15] = CubeTrixGame.loadImage("/img/char/ch_11");
        numbers[16] = CubeTrixGame.loadImage("/img/char/ch_4");
        numbers[17] = CubeTrixGame.loadImage("/img/char/ch_0");
        numbers[18] = CubeTrixGame.loadImage("/img/char/ch_17");
        titleImage = CubeTrixGame.loadImage("/img/top_title/tt_6");
        // Images 0 and 1 mark stage cells, and image 2 is the selection frame.
        missionImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            missionImages[i] = CubeTrixGame.loadImage("/img/menu/mission_" + i);
        }

    }

    private void releaseSelectionImages()
    {
        // Dropping the references lets the memory be reclaimed before the stage images load.
        numbers = null;
        titleImage = null;
        missionImages = null;
    }

    public final void loadStageImages(int index)
    {
        // Shared by every index: background bricks, arrows, markers and blocks. Index 0 adds the
        // counter digits, result pictures and sign, and index 1 adds the tutorial text-box images.
        brickImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            brickImages[i] = CubeTrixGame.loadImage("/img/play/bg_" + i);
        }

        arrowImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            arrowImages[i] = CubeTrixGame.loadImage("/img/play/arrow_" + i);
        }

        markerImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            markerImages[i] = CubeTrixGame.loadImage("/img/play/mmm_" + i);
        }

        if (index == 0) {
            counterDigits = new Image[10];
            for (int i = 0; i < 10; i++) {
                counterDigits[i] = CubeTrixGame.loadImage("/img/char/ch_" + (26 + i));
            }

        }
        // Indexed by cell value 0 to 8, so every value stored in puzzleGrid needs an entry here.
        blockImages = new Image[9];
        blockImages[0] = CubeTrixGame.loadImage("/img/block/b_0");
        blockImages[1] = CubeTrixGame.loadImage("/img/block/b_1");
        blockImages[2] = CubeTrixGame.loadImage("/img/block/b_2");
        blockImages[3] = CubeTrixGame.loadImage("/img/block/b_3");
        blockImages[4] = CubeTrixGame.loadImage("/img/block/b_4");
        blockImages[5] = CubeTrixGame.loadImage("/img/block/b_9");
        blockImages[6] = CubeTrixGame.loadImage("/img/block/b_10");
        blockImages[7] = CubeTrixGame.loadImage("/img/block/b_5");
        blockImages[8] = CubeTrixGame.loadImage("/img/block/b_8");
        if (index == 0) {
            resultImages = new Image[2];
            resultImages[0] = CubeTrixGame.loadImage("/img/play/puzzle_result_0");
            resultImages[1] = CubeTrixGame.loadImage("/img/play/puzzle_result_1");
            signImage = CubeTrixGame.loadImage("/img/play/sign_4");
        }
        if (index == 1) {
            practiceImages = new Image[4];
            // Only entries 0 to 2 come from the numbered files. Entry 3 is loaded separately.
            for (int i = 0; i < 3; i++) {
                practiceImages[i] = CubeTrixGame.loadImage("/img/play/prac_" + i);
            }

            practiceImages[3] = CubeTrixGame.loadImage("/img/title/t_3");
        }
    }

    private void releaseStageImages()
    {
        // Everything loadStageImages can create is dropped, whichever index loaded it.
        brickImages = null;
        arrowImages = null;
        counterDigits = null;
        blockImages = null;
        resultImages = null;
        signImage = null;
        practiceImages = null;
        markerImages = null;
    }

    public final void resetSelection()
    {
        game.puzzleSelection[0] = game.puzzleSelection[1] = 0;
    }

    private void resetSolved()
    {
        solved[1] = false;
        solved[0] = false;
        clearing = false;
    }

    public final void loadLevel(int levelNum)
    {
        if (levelNum == 0) {
            // Example: row 1, column 2 gives level 10. A nonzero levelNum is used as the table
            // number directly.
            levelIndex = game.puzzleSelection[0] * 8 + game.puzzleSelection[1];
        }
        else {
            levelIndex = levelNum;
        }
        int levelParams[] = new int[6];
        String levelTable = "blkMax" + levelIndex;
        // The one-row header gives moves, row count, column count, cube row, cube column and cube
        // block, in that order.
        byte levelData[][] = game.loadDataTable(levelTable, 1, 6);
        for (int i = 0; i < 6; i++) {
            levelParams[i] = levelData[0][i];
        }

        moveCounter = levelParams[0];
        rowCount = levelParams[1];
        colCount = levelParams[2];
        cursor = new int[3];
        cursor[0] = levelParams[3];
        cursor[1] = levelParams[4];
        cursor[2] = levelParams[5];
        if (levelNum == 99) {
            startCursor = new int[2];
            startCursor[0] = cursor[0];
            startCursor[1] = cursor[1];
        }
        String mapData = "blk" + levelIndex;
        byte mapInfo[][] = game.loadDataTable(mapData, rowCount, colCount);
        // Border cells start empty (7). Only interior cells come from the map table, and the cube
        // is then written onto its border cell.
        puzzleGrid = new int[rowCount][colCount];
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                puzzleGrid[i][j] = 7;
            }

        }

        for (int i = 1; i < rowCount - 1; i++) {
            for (int j = 1; j < colCount - 1; j++) {
                puzzleGrid[i][j] = mapInfo[i][j];
            }

        }

        puzzleGrid[cursor[0]][cursor[1]] = cursor[2];
        // 9 rows give -2 and 5 rows give 2, which layoutRow turns into a 5-pixel vertical shift
        // per unit.
        levelOffset = 7 - rowCount;
    }

    private void layoutRow(int stage)
    {
        // The argument is a step code, not the stage field: 2 places the first row, 3 moves to the
        // next row. Example: 9 rows give levelOffset -2, so the first row starts at y 21.
        if (stage == 2) {
            rowX = screenWidth / 2 - 9;
            rowY = 31 + levelOffset * 5;
            return;
        }

        if (stage == 3) {
            // Each row starts 10 pixels left and 5 down from the one above. drawGrid moves each
            // column 10 right and 5 down, so cell (i, j) lands at x0 + 10(j - i), y0 + 5(i + j), a
            // diagonal layout.
            rowX -= 10;
            rowY += 5;
        }
    }

    /**
     * In play every move costs one. Steps end at phase 4 in play or at the tutorial check. A push
     * goes through line clearing via pushCube's phase 2.
     */
    private void applyMove()
    {
        // 99 means no move is waiting.
        if (pendingKey == 99) {
            return;
        }

        if (pendingKey == game.keyDown || pendingKey == game.actionCodeB) {
            if (state == puzzleState) {
                moveCounter--;
            }
            stepCursorForward();
            // timerLimit becomes 12 for a step and 13 for a push unless it currently holds 7 or 8.
            if (game.timerLimit != 7 && game.timerLimit != 8) {
                game.timerLimit = 12;
            }
            if (state == puzzleState) {
                // A step in puzzle state goes through phase 4 so markSolved can end the puzzle
                // when the moves have run out.
                nextPhase = 4;
            } else if (state == tutorialState) {
                checkTutorialMove();
            }
        } else if (pendingKey == game.keyFire || pendingKey == game.actionCodeD) {
            if (state == puzzleState) {
                moveCounter--;
            }
            stepCursorBackward();
            if (game.timerLimit != 7 && game.timerLimit != 8) {
                game.timerLimit = 12;
            }
            if (state == puzzleState) {
                nextPhase = 4;
            } else if (state == tutorialState) {
                checkTutorialMove();
            }
        }
        else if (pendingKey == game.keyLeft || pendingKey == game.actionCodeC) {
            if (state == puzzleState) {
                moveCounter--;
            }
            pushCube();
            if (game.timerLimit != 7 && game.timerLimit != 8) {
                game.timerLimit = 13;
            }
        }
        // Cleared even for keys that matched no branch, so a stray key cannot block later moves.
        pendingKey = 99;
    }

    private void stepCursorForward()
    {
        // The cube's old cell is emptied before the move and its block is written into the new
        // cell.
        puzzleGrid[cursor[0]][cursor[1]] = 7;
        // Forward runs leftward along the top, down the left side, rightward along the bottom and
        // up the right side. It skips corners: on a 5x5 board, (0,1) goes to (1,0).
        if (cursor[0] == 0) {
            cursor[1]--;
            if (cursor[1] == 0) {
                cursor[0] = 1;
            }
        } else if (cursor[1] == 0) {
            cursor[0]++;
            if (cursor[0] == rowCount - 1) {
                cursor[1] = 1;
            }
        } else if (cursor[0] == rowCount - 1) {
            cursor[1]++;
            if (cursor[1] == colCount - 1) {
                cursor[0] = rowCount - 2;
            }
        }
        else if (cursor[1] == colCount - 1) {
            cursor[0]--;
            if (cursor[0] == 0) {
                cursor[1] = colCount - 2;
            }
        }
        puzzleGrid[cursor[0]][cursor[1]] = cursor[2];
    }

    private void stepCursorBackward()
    {
        // Backward is the exact reverse: rightward along the top, down the right side, leftward
        // along the bottom and up the left side, also skipping corners.
        puzzleGrid[cursor[0]][cursor[1]] = 7;
        if (cursor[0] == 0) {
            cursor[1]++;
            if (cursor[1] == colCount - 1) {
                cursor[0] = 1;
            }
        } else if (cursor[1] == colCount - 1) {
            cursor[0]++;
            if (cursor[0] == rowCount - 1) {
                cursor[1] = colCount - 2;
            }
        } else if (cursor[0] == rowCount - 1) {
            cursor[1]--;
            if (cursor[1] == 0) {
                cursor[0] = rowCount - 2;
            }
        } else if (cursor[1] == 0) {
            cursor[0]--;
            if (cursor[0] == 0) {
                cursor[1] = 1;
            }
        }
        puzzleGrid[cursor[0]][cursor[1]] = cursor[2];
    }

    // Pushes the cube through its row or column to the opposite border
    private void pushCube()
    {
        // From the top the whole column, borders included, moves down one. The cube lands on the
        // bottom border and takes the block pushed out of the last interior cell. Example on 5
        // rows, top to bottom A, B, C, D, 7: the column becomes 7, A, B, C, D, and the cube now
        // carries D.
        if (cursor[0] == 0) {
            for (int i = rowCount - 1; i > 0; i--) {
                // The far border cell is overwritten, so it has to be empty for the push to lose
                // nothing.
                puzzleGrid[i][cursor[1]] = puzzleGrid[i - 1][cursor[1]];
            }

            puzzleGrid[0][cursor[1]] = 7;
            cursor[0] = rowCount - 1;
            cursor[2] = puzzleGrid[cursor[0]][cursor[1]];
        } else if (cursor[0] == rowCount - 1) {
            for (int i = 0; i < rowCount - 1; i++) {
                puzzleGrid[i][cursor[1]] = puzzleGrid[i + 1][cursor[1]];
            }

            puzzleGrid[rowCount - 1][cursor[1]] = 7;
            cursor[0] = 0;
            cursor[2] = puzzleGrid[cursor[0]][cursor[1]];
        } else if (cursor[1] == 0) {
            for (int j = colCount - 1; j > 0; j--) {
                puzzleGrid[cursor[0]][j] = puzzleGrid[cursor[0]][j - 1];
            }

            puzzleGrid[cursor[0]][0] = 7;
            cursor[1] = colCount - 1;
            cursor[2] = puzzleGrid[cursor[0]][cursor[1]];
        } else if (cursor[1] == colCount - 1) {
            for (int j = 0; j < colCount - 1; j++) {
                puzzleGrid[cursor[0]][j] = puzzleGrid[cursor[0]][j + 1];
            }

            puzzleGrid[cursor[0]][colCount - 1] = 7;
            cursor[1] = 0;
            cursor[2] = puzzleGrid[cursor[0]][cursor[1]];
        }
        // Phase 2 turns into 6 in this paint's runBoardPhase, and findClearable runs on the next
        // paint.
        nextPhase = 2;
    }

    // Removes the marked row or column and closes the gap
    private void collapseBoard()
    {
        if (clearing) {
            // Final removal: the cube's cell, marked 8 by findClearable, becomes empty.
            puzzleGrid[cursor[0]][cursor[1]] = 7;
            if (game.timerLimit != 7 && game.timerLimit != 8) {
                game.timerLimit = 14;
            }
        } else {
            if (fullRow != 9) {
                for (int i = 1; i < colCount - 1; i++) {
                    // Rows from the removed one downward move up one, the bottom border row
                    // included. A cube on the bottom border at an interior column therefore moves
                    // with them. The array keeps its size, and the old last row simply falls
                    // outside rowCount.
                    for (int j = fullRow; j < rowCount - 1; j++) {
                        puzzleGrid[j][i] = puzzleGrid[j + 1][i];
                    }

                }

                rowCount--;
                levelOffset++;
                // The column loop moves only interior columns. A cube on a side border at or below
                // the removed row therefore moves up here to stay beside its row. A cube in row 1
                // stays, since moving it would put it in corner row 0.
                if (cursor[0] >= fullRow && cursor[0] != 1) {
                    puzzleGrid[cursor[0] - 1][cursor[1]] = puzzleGrid[cursor[0]][cursor[1]];
                    puzzleGrid[cursor[0]][cursor[1]] = 7;
                    cursor[0]--;
                }
                if (game.timerLimit != 7 && game.timerLimit != 8) {
                    game.timerLimit = 14;
                }
            }
            // Columns collapse the same way. In one round only one of fullRow and fullCol
            // is ever set.
            if (fullCol != 9) {
                for (int k = 1; k < rowCount - 1; k++) {
                    for (int l = fullCol; l < colCount - 1; l++) {
                        puzzleGrid[k][l] = puzzleGrid[k][l + 1];
                    }

                }

                colCount--;
                // Same rule for a cube on the top or bottom border right of the removed column.
                if (cursor[1] >= fullCol && cursor[1] != 1) {
                    puzzleGrid[cursor[0]][cursor[1] - 1] = puzzleGrid[cursor[0]][cursor[1]];
                    puzzleGrid[cursor[0]][cursor[1]] = 7;
                    cursor[1]--;
                }
                if (game.timerLimit != 7 && game.timerLimit != 8) {
                    game.timerLimit = 14;
                }
            }
        }
        // Both reset so the next findClearable starts from "none".
        fullRow = 9;
        fullCol = 9;
    }

    private void completeStage()
    {
        // Marks the selected cell as cleared, which drawPuzzleGrid shows with missionImages[0],
        // and saves the board.
        game.puzzleBoard[game.puzzleSelection[0]][game.puzzleSelection[1]] = 1;
        game.savePuzzle();
        nextPhase = 11;
    }

    private void drawPuzzleGrid()
    {
        // Anchor 17 is HCENTER | TOP and anchor 20 is TOP | LEFT.
        graphics.drawImage(titleImage, screenWidth / 2, 13, 17);
        // The grid is 5 rows by 8 columns, 13 pixels apart across and 14 down. Cells whose value
        // is neither 0 nor 1 are left blank.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 8; j++) {
                if (game.puzzleBoard[i][j] == 1) {
                    graphics.drawImage(missionImages[0], 13 + j * 13, 35 + i * 14, 20);
                } else if (game.puzzleBoard[i][j] == 0) {
                    graphics.drawImage(missionImages[1], 13 + j * 13, 35 + i * 14, 20);
                }
            }

        }

        graphics.drawImage(missionImages[2], 13 + game.puzzleSelection[1] * 13, 35 + game.puzzleSelection[0] * 14, 20);
        if (digitBuf == null) {
            digitBuf = new int[2];
        }
        // Example: row 2, column 3 gives stage 20, drawn as digits 2 and 0. Unlike the move
        // counter, the tens digit is drawn even when it is 0.
        stageNumber = game.puzzleSelection[0] * 8 + game.puzzleSelection[1] + 1;
        digitBuf[0] = stageNumber / 10;
        digitBuf[1] = stageNumber - digitBuf[0] * 10;
        graphics.drawImage(numbers[digitBuf[0]], 10, 112, 20);
        graphics.drawImage(numbers[digitBuf[1]], 19, 112, 20);
        graphics.drawImage(numbers[10], 26, 112, 20);
        // Glyphs 11 to 13 are shown only while the selected stage is uncleared.
        if (game.puzzleBoard[game.puzzleSelection[0]][game.puzzleSelection[1]] == 0) {
            graphics.drawImage(numbers[11], 41, 112, 20);
            graphics.drawImage(numbers[12], 51, 112, 20);
            graphics.drawImage(numbers[13], 60, 112, 20);
        }
        graphics.drawImage(numbers[14], 73, 112, 20);
        graphics.drawImage(numbers[15], 82, 112, 20);
        graphics.drawImage(numbers[16], 91, 112, 20);
        graphics.drawImage(numbers[17], 100, 112, 20);
        graphics.drawImage(numbers[18], 109, 112, 20);
    }

    private void drawBackground()
    {
        // The background is repainted in full each frame before the fixed-position arrows, bricks
        // and markers are drawn over it.
        graphics.setColor(0x393939);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(arrowImages[3], 3, 0, 20);
        graphics.drawImage(arrowImages[0], 2, 51, 20);
        graphics.drawImage(arrowImages[3], 2, 94, 20);
        graphics.drawImage(arrowImages[0], 3, 137, 20);
        graphics.drawImage(arrowImages[2], 103, 0, 20);
        graphics.drawImage(arrowImages[1], 104, 51, 20);
        graphics.drawImage(arrowImages[2], 104, 94, 20);
        graphics.drawImage(arrowImages[1], 103, 137, 20);
        graphics.drawImage(brickImages[0], 22, 0, 20);
        graphics.drawImage(brickImages[1], 0, 7, 20);
        graphics.drawImage(brickImages[1], 0, 95, 20);
        graphics.drawImage(brickImages[2], screenWidth - brickImages[2].getWidth(), screenHeight - brickImages[2].getHeight(), 20);
        graphics.drawImage(brickImages[3], screenWidth - brickImages[3].getWidth(), 7, 20);
        graphics.drawImage(brickImages[3], screenWidth - brickImages[3].getWidth(), 96, 20);
        graphics.drawImage(markerImages[0], 5, screenHeight - markerImages[0].getHeight() - 1, 20);
        if (game.paused) {
            graphics.drawImage(markerImages[2], 85, screenHeight - markerImages[2].getHeight() - 1, 20);
        } else {
            graphics.drawImage(markerImages[1], 90, screenHeight - markerImages[1].getHeight() - 1, 20);
        }
    }

    private void drawGrid()
    {
        layoutRow(2);
        drawX = rowX;
        drawY = rowY;
        // Every cell is drawn, border and empty cells included, so blockImages needs an image for
        // value 7. Only rows and columns below rowCount and colCount are drawn.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < colCount; j++) {
                graphics.drawImage(blockImages[puzzleGrid[i][j]], drawX + j * 10, drawY + j * 5, 20);
            }

            layoutRow(3);
            drawX = rowX;
            drawY = rowY;
        }

    }

    private void drawCounter()
    {
        graphics.drawImage(signImage, 90, 14, 20);
        // Example: 15 gives 1 and 5, and 7 gives 0 and 7 with the zero tens digit not drawn.
        digitBuf[0] = moveCounter / 10;
        digitBuf[1] = moveCounter - digitBuf[0] * 10;
        if (digitBuf[0] > 0) {
            graphics.drawImage(counterDigits[digitBuf[0]], 93, 18, 20);
        }
        graphics.drawImage(counterDigits[digitBuf[1]], 103, 19, 20);
    }

    private void drawTutorial()
    {
        graphics.drawImage(practiceImages[0], 0, screenHeight - 45, 20);
        graphics.drawImage(practiceImages[2], screenWidth - 4, screenHeight - 45, 20);
        // 30 tiles of 4 pixels from x 4 span the box between its two end pieces.
        for (int i = 0; i < 30; i++) {
            graphics.drawImage(practiceImages[1], 4 + i * 4, screenHeight - 45, 20);
        }

        graphics.drawImage(practiceImages[3], -13, screenHeight - 115, 20);
        graphics.setColor(0);
        // Both lines of the step are centred, 15 pixels apart, in the box at the bottom of the
        // screen.
        for (int line = 0; line < 2; line++) {
            graphics.drawString(tutorialText[tutorialStep][line], screenWidth / 2, screenHeight - 43 + line * 15, 17);
        }

    }

    private void drawResult()
    {
        // solved[0] is checked first, so the success picture wins if both flags are set.
        if (solved[0]) {
            graphics.drawImage(resultImages[0], screenWidth / 2, 60, 17);
        } else if (solved[1]) {
            graphics.drawImage(resultImages[1], screenWidth / 2, 60, 17);
        }
    }
}

/*
 * Runs the game's menu screens as a small state machine with two entry points. handleKey turns a
 * key press into a pending transition code in nextState. paint draws the current page for screenId
 * 4 and then calls updateState to carry out that code. subState picks which page is shown and
 * which keys apply, while menuRow and menuColumn track the choice in the main menu and its
 * submenus. Transitions that load images take two paint calls, showing a loading image first, and
 * input is switched off between the key and the frame that completes the transition.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {
    CubeTrixGame game;
    Graphics graphics;
    int screenWidth;
    /**
     * Only 4 lets handleKey act and paint draw; updateState sets 99 when a battle starts, which
     * silences this class.
     */
    int screenId;
    /**
     * Page code read by handleKey and paint: 3 main menu, 1 submenu, 2 credits, 5 tipLines, 6
     * controlLines, 7 itemHelpLines, 13 mode choice, 11 and 12 the two ranking tables, 51 the
     * new-game dialog, 52 the no-progress notice.
     */
    int subState;
    /**
     * Top of the list set by drawList and read by drawSubMenu and drawModeChoice to place labels,
     * so it only holds the right value after drawList has run in the same frame.
     */
    int menuY;
    /**
     * Cleared once a key sets a transition and set again by updateState when that transition
     * finishes, so keys pressed in between are dropped.
     */
    boolean inputEnabled;
    boolean drawEnabled;
    /**
     * True when either stored top score is above zero; decides whether the first two main-menu
     * rows open a dialog or go straight to the submenu.
     */
    boolean hasProgress;
    int listX;
    int columnStyle;
    int listOffset;
    int labelOffset;
    /**
     * Row the main-menu highlight bar is drawn at; handleKey keeps it equal to menuRow.
     */
    int cursorRow;
    // Pending transition handled in updateState(); 999 means none.
    int nextState;
    int animFrame;
    int pageIndex;
    int helpPage;
    int[] helpPageLimits;
    /**
     * Entries per main-menu row: the number of submenu choices, the row count passed to drawList,
     * and, minus one, the bound for moving menuColumn.
     */
    int[] rowCounts;
    /**
     * Main-menu row chosen, 0 to 6; it also decides which submenu is shown.
     */
    int menuRow;
    /**
     * Choice inside the current submenu or the exit dialog.
     */
    int menuColumn;
    int modeIndex;
    /**
     * Choice in the new-game dialog: 0 is the left button, which clears the scores; any other
     * value is the right one.
     */
    int toggleState;
    /**
     * Frame of the animated cursor, 0 to 3, used as the index into selectImages.
     */
    int selectIndex;
    /**
     * Four decimal digits of the score being drawn, filled anew for each rank.
     */
    int[] digits;
    int[] rankingsA;
    int[] rankingsB;
    int[] rankings;
    Image titleImage;
    Image[] charImages;
    Image[] menuIcons;
    Image[] subMenuImages;
    Image[] listImages;
    Image[] selectImages;
    Image[] optionImages;
    Image[] missionImages;
    Image[] extraImages;
    Image[] scoreDigitImages;
    Image[] mainMenuImages;
    Image[] dialogImages;
    Image[] charSelectImages;
    String[] tipLines = new String[] {"Using right,left key", "center key,arrange", "same cubes in a ", "line then the line", 
            "will be deleted."};
    /**
     * Six pages of help text; drawItemHelp draws five lines per page, so the sixth entry of the
     * last page is never shown.
     */
    String[][] itemHelpLines = new String[][] {
            {"[Item]", "If gets more clear", "sets than your rival", 
                    "in a limited time,you", "will get win. Random"}, 
            {"item will be started.", "you must delete the", "same color line with", 
                    "the color which color", "is in the left window"}, 
            {"[Speed]", "If you make point 0", "before opponent's,", 
                    "you will win.there is", "no limited item and"}, 
            {"no limited timer. If", "you delete a line,will ", "decrease your point.", 
                    "1P is your point. 2P", "is competitor's point."}, 
            {"[Puzzle]", "Remove all the cubes", "in a limited numbers", 
                    "of turns, which is in ", "the right window."}, 
            {"Try on 40 puzzle", "", 
                    "", 
                    "", 
                    "", 
                    ""}};
    String[] modeHelpLines = new String[] {"Get more score than", "your competitor", 
            "Make point 0 before", "your competitor"};
    String[] controlLines = new String[]{"move clock:->/6", "counterclock:<-/4", 
            "push:OK/5", "menu:left_key"};
    /**
     * Three pages selected by pageIndex; drawCredits draws every line of a page, so the five-line
     * page uses one more row.
     */
    String[][] creditLines = new String[][] {
            {"CUBETRIX2", "Version 1.0", "Published by", "Harbor Games"}, 
            {"Developed by", "Lumen Soft", "Copyright 2006", "Lumen Soft", ""}, 
            {"For support", "please contact", "gamesupport@", "harborgames.example"}};
    Font font;

    public MenuScreen(CubeTrixGame game, int screenWidth, int screenHeight) {
        font = Font.getDefaultFont();
        menuY = 0;
        listX = 0;
        columnStyle = 0;
        listOffset = 0;
        labelOffset = 0;
        cursorRow = 0;
        nextState = 999;
        animFrame = 0;
        pageIndex = 0;
        helpPage = 0;
        helpPageLimits = new int[] {1, 0, 5};
        // Seven entries, one for each main-menu row 0 to 6; row 3 has two options and row 6 the
        // two exit buttons.
        rowCounts = new int[] {3, 3, 3, 2, 1, 
                1, 2};
        menuRow = 0;
        menuColumn = 0;
        modeIndex = 0;
        toggleState = 0;
        selectIndex = 0;
        inputEnabled = true;
        drawEnabled = true;
        hasProgress = false;
        this.game = game;
        this.screenWidth = screenWidth;
        // Stops at the first slot with a positive score; hasProgress stays false only when both
        // scores are zero or less.
        for (int slot = 0; slot < 2; ++slot)
            if (game.topScores[slot] > 0) {
                hasProgress = true;
                return;
           }
    }

    /**
     * Keys act only on screenId 4 and only while inputEnabled; each subState branch either changes
     * a selection in place or sets nextState for updateState to handle on the next paint.
     */
    public final void handleKey(final int key) {
        if (inputEnabled && screenId == 4) {
        // Main menu: keyLeft, keyStart and actionCodeC confirm, keyUp moves to the previous row
        // and keySoftLeft to the next.
        if (subState == 3) {
            if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
               // Rows 0 and 1 are a pair: with saved scores row 0 asks through the new-game dialog
               // (45) and row 1 opens the submenu; without them row 0 opens the submenu and row 1
               // shows the notice (46). Rows 2 and 3 open the submenu, 4 the first ranking table,
               // 5 the credits, 6 the exit dialog.
               if (menuRow == 0) {
                  nextState = hasProgress ? 45 : 5;
               } else if (menuRow == 1) {
                  System.out.print(hasProgress);
                  nextState = !hasProgress ? 46 : 5;
               } else if (menuRow == 4) {
                  nextState = 34;
                  inputEnabled = false;
               } else if (menuRow == 5) {
                  nextState = 9;
                  inputEnabled = false;
               } else {
                  nextState = menuRow == 6 ? 44 : 5;
               }
               // The submenu loads over the next frames, so input stays off until it opens; the
               // dialogs keep it on for their keys.
               if (nextState == 5) {
                  inputEnabled = false;
               }
            }

            if (key == game.keyUp) {
               // 6 is passed as the bound for rows 0 to 6, the seven drawn by drawMainMenu; a row
               // change resets menuColumn so the submenu opens on its first entry.
               menuRow = CubeTrixGame.decrementWrap(menuRow, 6);
               cursorRow = menuRow;
               menuColumn = 0;
            }

            if (key == game.keySoftLeft) {
               menuRow = CubeTrixGame.incrementWrap(menuRow, 6);
               cursorRow = menuRow;
               menuColumn = 0;
            }

            return;
        } else if (subState == 51) {
           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              // Left button clears both top scores and hasProgress, then opens the submenu; the
              // right button returns to the main menu with the cursor on row 1.
              if (toggleState == 0) {
                 nextState = 5;
                 hasProgress = false;
                 game.topScores[1] = 0;
                 game.topScores[0] = 0;
              } else {
                 menuRow = 1;
                 cursorRow = 1;
                 nextState = 7;
              }
           }

           // keyFire and keyDown both flip between the two buttons, 0 to 1 and 1 to 0.
           if (key == game.keyFire || key == game.keyDown) {
              toggleState = (toggleState + 1) % 2;
           }

           return;
        } else if (subState == 52) {
           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              menuRow = 0;
              cursorRow = 0;
              nextState = 7;
           }

           return;
        } else if (subState == 1) {
           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              // Rows 0 and 1 start play through code 11, which reads menuColumn; row 2 opens one
              // of three help pages; row 3 ignores confirm; on row 6 column 0 exits at once and
              // the other column goes back to the main menu.
              if (menuRow != 0 && menuRow != 1) {
                 if (menuRow == 2) {
                    if (menuColumn == 0) {
                       nextState = 14;
                    } else if (menuColumn == 1) {
                       nextState = 15;
                    } else if (menuColumn == 2) {
                       nextState = 16;
                    } else {
                       return;
                    }
                 } else {
                    if (menuRow != 6) {
                       return;
                    }

                    if (menuColumn == 0) {
                       game.changeScreen(CubeTrixGame.STATE_EXIT);
                       return;
                    }

                    nextState = 7;
                 }
              } else {
                 nextState = 11;
              }
           } else if (key == game.keySoftRight || key == game.keyClear) {
              // Leaving the options page (row 3) saves them, as the in-game pages do.
              if (menuRow == 3) {
                 game.saveOptions();
              }
              nextState = 7;
           } else if (key == game.keyUp) {
              // keyUp and keySoftLeft move within the submenu, with the row's entry count minus
              // one as the bound; these moves need no transition, so input stays on.
              menuColumn = CubeTrixGame.decrementWrap(menuColumn, rowCounts[menuRow] - 1);
              return;
           } else if (key == game.keySoftLeft) {
              menuColumn = CubeTrixGame.incrementWrap(menuColumn, rowCounts[menuRow] - 1);
              return;
           } else if (key == game.keyFire || key == game.keyDown) {
              // On the options row keyFire and keyDown change the value of the entry under the
              // cursor instead of moving.
              if (menuRow == 3) {
                 if (menuColumn == 0) {
                    // Column 0 toggles sound between 0 and 1 and stops any playing sound when it
                    // turns off; difficulty is set to 1 on every toggle.
                    game.difficulty = 1;
                    game.soundEnabled = (game.soundEnabled + 1) % 2;
                    if (game.soundEnabled == 0) {
                       game.stopSound();
                    }

                    return;
                 }

                 if (menuColumn == 1) {
                    // Column 1: keyDown lowers and keyFire raises speedIndex with bound 4;
                    // drawSubMenu draws one bar per step.
                    if (key == game.keyDown) {
                       game.speedIndex = CubeTrixGame.decrementWrap(game.speedIndex, 4);
                    } else {
                       game.speedIndex = CubeTrixGame.incrementWrap(game.speedIndex, 4);
                    }

                    return;
                 }
              } else if (menuRow == 6) {
                 // In the exit dialog keyFire and keyDown flip between its two buttons.
                 menuColumn = (menuColumn + 1) % 2;
                 return;
              }

              return;
           } else {
              return;
           }
        } else if (subState == 2) {
           if (key != game.keySoftRight && key != game.keyClear) {
              if (key == game.keyDown) {
                 pageIndex = CubeTrixGame.decrementWrap(pageIndex, 2);
              } else if (key == game.keyFire) {
                 pageIndex = CubeTrixGame.incrementWrap(pageIndex, 2);
              }

              return;
           }

           nextState = 7;
        } else if (subState == 5 || subState == 7) {
           if (key != game.keySoftRight && key != game.keyClear) {
              if (key == game.keyDown) {
                 nextState = 17;
              } else {
                  if (key != game.keyFire) {
                      return;
                  }

                 nextState = 18;
              }
           } else {
              nextState = 10;
           }
        } else if (subState == 6) {
           if (key != game.keySoftRight && key != game.keyClear) {
              return;
           }

           nextState = 10;
        } else if (subState == 13) {
           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              nextState = 2;
           } else if (key == game.keyUp) {
              modeIndex = CubeTrixGame.decrementWrap(modeIndex, 1);
              return;
           } else if (key == game.keySoftLeft) {
              modeIndex = CubeTrixGame.incrementWrap(modeIndex, 1);
              return;
           } else {
             if (key != game.keySoftRight && key != game.keyClear) {
                  return;
              }

              nextState = 12;
           }
        } else if (subState == 11) {
           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              nextState = 35;
           } else {
             if (key != game.keySoftRight && key != game.keyClear) {
                  return;
              }

              nextState = 7;
           }
        } else {
            if (subState != 12) {
                return;
            }

           if (key == game.keyLeft || key == game.keyStart || key == game.actionCodeC) {
              nextState = 34;
           } else {
             if (key != game.keySoftRight && key != game.keyClear) {
                  return;
              }

              nextState = 7;
           }
        }

        // Reached only by branches that have set nextState; updateState turns input back on when
        // the transition is done.
        inputEnabled = false;
        }
    }

    /**
     * Draws the page for the current subState when drawEnabled is set, then always runs
     * updateState, so pending transitions go on even while drawing is off. Because updateState
     * runs after the page, the dialogs it draws appear on top.
     */
    public final void paint(Graphics graphics) {
        this.graphics = graphics;
        if (drawEnabled) {
            advanceAnimation();
            if (screenId == 4) {
                // subStates 51 and 52 have no branch here; their dialogs are drawn by updateState.
                if (subState == 3) {
                    game.drawPanel(99);
                    drawMainMenu();
                } else if (subState == 1 && menuRow < 4) {
                    game.drawPanel(1);
                    drawSubMenu();
                } else if (subState == 2 || subState == 13 || subState == 5 || subState == 6 || subState == 7) {
                    game.drawPanel(2);
                    if (subState == 2) {
                        drawCredits();
                    } else if (subState == 13) {
                        drawModeChoice();
                    } else if (subState == 5) {
                        drawTips();
                    } else if (subState == 6) {
                        drawControls();
                    } else if (subState == 7) {
                        drawItemHelp();
                    }
                } else if (subState == 11 || subState == 12) {
                    game.drawPanel(8);
                    drawRanking();
                }
            }
        }

        updateState();
    }

    /**
     * Carries out nextState once per paint. Codes 44, 45 and 46 draw a dialog and return without
     * clearing nextState, so the dialog is redrawn every frame until a key sets a new code. Code
     * 999 and any unknown code return early and leave input as it is.
     */
    private void updateState() {
        if (nextState == 1) {
            setScreenId(4);
        } else if (nextState == 2) {
            game.showLoadingImage();
            nextState = 3;
            return;
        } else {
            if (nextState == 3) {
                // Screen 99 stops this class from drawing or taking keys while the battle runs;
                // the submenu images are released before the game changes screen.
                setScreenId(99);
                unloadImages(3);
                game.battleMode = modeIndex;
                if (modeIndex <= 1) {
                   game.lastScore = 0;
                }

                game.changeScreen(CubeTrixGame.GAME_BATTLE_START);
                nextState = 999;
                inputEnabled = true;
                return;
            }

            if (nextState == 5) {
                game.showLoadingImage();
                nextState = 6;
                return;
            }

            // Loads the submenu images and switches to it, then sets 10 instead of finishing, so
            // the next paint clears titleImage and turns input back on.
            if (nextState == 6) {
                game.hideLoadingImage();
                loadImages(3);
                setScreenId(4);
                setSubState(1);
                nextState = 10;
                return;
            }

            if (nextState == 7) {
                game.showLoadingImage();
                nextState = 8;
                return;
            }

            // Back to the main menu: frees the submenu images, which the main menu does not draw.
            if (nextState == 8) {
                game.hideLoadingImage();
                unloadImages(3);
                setSubState(3);
            } else if (nextState == 9) {
                setSubState(2);
                titleImage = CubeTrixGame.loadImage("/img/menu/mm_5");
                CubeTrixGame.loadImage("/img/menu/c33");
            } else if (nextState == 10) {
                setSubState(1);
                titleImage = null;
            } else if (nextState == 44) {
                // The exit dialog runs as the submenu page for row 6, so handleKey's subState 1
                // branch takes its keys.
                drawExitDialog();
                setSubState(1);
                return;
            } else if (nextState == 45) {
                drawNewGameDialog();
                setSubState(51);
                return;
            } else if (nextState == 46) {
                drawNoProgressNotice();
                setSubState(52);
                return;
            } else if (nextState == 11) {
                game.stopSound();
                System.out.println(menuColumn);
                // Column 0 opens the mode choice and loads its images; columns 1 and 2 free the
                // submenu images and leave this screen.
                if (menuColumn == 0) {
                    setSubState(13);
                    modeIndex = 0;
                    loadImages(4);
                } else {
                    if (menuColumn == 1) {
                        unloadImages(3);
                        setSubState(99);
                       game.changeScreen(CubeTrixGame.GAME_PUZZLE);
                    } else if (menuColumn == 2) {
                        unloadImages(3);
                        setSubState(99);
                       game.changeScreen(CubeTrixGame.GAME_TUTORIAL);
                    }
                }
            } else if (nextState == 12) {
                // Leaving the mode choice frees its option images and title.
                unloadImages(4);
                setSubState(1);
            } else if (nextState == 14) {
                helpPage = 0;
                setSubState(5);
                titleImage = CubeTrixGame.loadImage("/img/top_title/tt_3");
            } else if (nextState == 15) {
                helpPage = 0;
                setSubState(6);
                titleImage = CubeTrixGame.loadImage("/img/top_title/tt_4");
            } else if (nextState == 16) {
                helpPage = 0;
                setSubState(7);
                titleImage = CubeTrixGame.loadImage("/img/top_title/tt_5");
            } else if (nextState == 17) {
                // helpPageLimits is indexed by menuColumn (0 tips, 1 controls, 2 item help); bound
                // 5 goes with the six item-help pages.
                helpPage = CubeTrixGame.decrementWrap(helpPage, helpPageLimits[menuColumn]);
            } else if (nextState == 18) {
                helpPage = CubeTrixGame.incrementWrap(helpPage, helpPageLimits[menuColumn]);
            } else if (nextState == 33) {
                setSubState(1);
                loadImages(3);
                titleImage = null;
            } else if (nextState == 34) {
                // Codes 34 and 35 only swap the title and label held in extraImages, so
                // loadExtraImages(9) must have created that array first.
                loadExtraImages(0);
                setSubState(11);
            } else {
                if (nextState != 35) {
                    return;
                }

                loadExtraImages(1);
                setSubState(12);
            }
        }

        // Every finished transition clears the pending code and accepts keys again.
        nextState = 999;
        inputEnabled = true;
    }

    public final void setScreenId(final int val) {
        screenId = val;
    }

    public final void setSubState(final int val) {
        subState = val;
    }

    /**
     * Loads one numbered image group into its fields after a System.gc call. Group 3 is the
     * submenu set, 4 the mode choice, 1 the main menu and dialogs, 6 a larger character set with
     * mission images; other values load nothing.
     */
    public final void loadImages(int group) {
        System.gc();
        if (group == 3) {
            menuIcons = new Image[6];

            int i;
            for (i = 0; i < 5; ++i) {
                menuIcons[i] = CubeTrixGame.loadImage("/img/menu/m_" + i);
            }

            // Entries 0 to 9 are submenu labels picked through labelOffset in drawSubMenu; 10 and
            // 11 are the two sound states drawn on the options row.
            subMenuImages = new Image[12];

            for (i = 0; i < 10; ++i) {
                subMenuImages[i] = CubeTrixGame.loadImage("/img/menu/sub_" + i);
            }

            subMenuImages[10] = CubeTrixGame.loadImage("/img/menu/sub_20");
            subMenuImages[11] = CubeTrixGame.loadImage("/img/menu/sub_21");
            // Entries 0 to 4 are the plain row pieces and 5 to 9 the selected ones, which drawList
            // reaches with an offset of 5.
            listImages = new Image[10];

            for (i = 0; i < 10; ++i) {
                listImages[i] = CubeTrixGame.loadImage("/img/menu/list_" + i);
            }

            selectImages = new Image[4];

            for (i = 0; i < 4; ++i) {
                selectImages[i] = CubeTrixGame.loadImage("/img/menu/msel_" + i);
            }

            charImages = new Image[11];

            // Entry i here comes from ch_(26+i), the same files drawRanking draws as digit i,
            // which lets drawItemHelp show page numbers with them.
            for (i = 0; i < 10; ++i) {
                charImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 26));
            }

            charImages[10] = CubeTrixGame.loadImage("/img/char/ch_41");
        } else if (group == 4) {
            optionImages = new Image[2];

            for (int i = 0; i < 2; ++i) {
                optionImages[i] = CubeTrixGame.loadImage("/img/menu/sub_" + (i + 12));
            }

            titleImage = CubeTrixGame.loadImage("/img/top_title/tt_2");
        } else if (group == 1) {
           // Entries 0 to 6 are the seven main-menu rows and 7 the heading.
           mainMenuImages = new Image[8];

           for (int i = 0; i < 7; ++i) {
                mainMenuImages[i] = CubeTrixGame.loadImage("/img/menu/mm_" + i);
            }

           mainMenuImages[7] = CubeTrixGame.loadImage("/img/menu/2");
           // Entries 0 to 2 come from ch_27 to ch_29, the glyphs drawRanking uses for digits 1 to
           // 3; entry 3 is drawn between two of them in drawCredits.
           charSelectImages = new Image[4];

           for (int i = 0; i < 3; ++i) {
                charSelectImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 27));
            }

           charSelectImages[3] = CubeTrixGame.loadImage("/img/char/ch_41");
           // drawNewGameDialog draws entry 0, drawNoProgressNotice entries 1 and 5, drawExitDialog
           // entry 2, and both button dialogs entries 3 and 4.
           dialogImages = new Image[6];

           for (int i = 0; i < 6; ++i) {
                dialogImages[i] = CubeTrixGame.loadImage("/img/menu/m" + i);
            }
        } else if (group == 6) {
            charImages = null;
            charImages = new Image[19];

            for (int i = 0; i < 10; ++i) {
                charImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 26));
            }

            charImages[10] = CubeTrixGame.loadImage("/img/char/ch_43");
            charImages[11] = CubeTrixGame.loadImage("/img/char/ch_13");
            charImages[12] = CubeTrixGame.loadImage("/img/char/ch_14");
            charImages[13] = CubeTrixGame.loadImage("/img/char/ch_19");
            charImages[14] = CubeTrixGame.loadImage("/img/char/ch_2");
            charImages[15] = CubeTrixGame.loadImage("/img/char/ch_11");
            charImages[16] = CubeTrixGame.loadImage("/img/char/ch_4");
            charImages[17] = CubeTrixGame.loadImage("/img/char/ch_0");
            charImages[18] = CubeTrixGame.loadImage("/img/char/ch_17");
            titleImage = CubeTrixGame.loadImage("/img/top_title/tt_6");
            missionImages = new Image[2];
            missionImages[0] = CubeTrixGame.loadImage("/img/menu/mission_0");
            missionImages[1] = CubeTrixGame.loadImage("/img/menu/mission_1");
        }

    }

    /**
     * Drops the references of a group filled by loadImages so they can be collected; group 1
     * clears the main-menu and credit images but leaves dialogImages in place.
     */
    private void unloadImages(int group) {
        System.gc();
        if (group == 1) {
            mainMenuImages = null;
            charSelectImages = null;
        } else if (group == 3) {
            menuIcons = null;
            subMenuImages = null;
            listImages = null;
            selectImages = null;
            charImages = null;
        } else if (group == 4) {
            optionImages = null;
            titleImage = null;
        } else if (group == 6) {
            charImages = null;
            titleImage = null;
            missionImages = null;
        }

    }

    /**
     * Group 9 creates the ranking image set, including the extraImages array; groups 0 and 1 only
     * replace its title and label for the two tables, so they need group 9 to have run.
     */
    public final void loadExtraImages(final int group) {
        System.gc();
        if (group == 9) {
            extraImages = new Image[3];
            extraImages[0] = CubeTrixGame.loadImage("/img/top_title/tt_10");
            extraImages[1] = CubeTrixGame.loadImage("/img/menu/sub_19");
            scoreDigitImages = new Image[10];

            int i;
            for (i = 0; i < 10; ++i) {
                scoreDigitImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 26));
            }

            listImages = new Image[10];

            for (i = 0; i < 10; ++i) {
                listImages[i] = CubeTrixGame.loadImage("/img/menu/list_" + i);
            }

            selectImages = new Image[4];

            for (i = 0; i < 4; ++i) {
                selectImages[i] = CubeTrixGame.loadImage("/img/menu/msel_" + i);
            }

        } else {
            if (group == 0) {
                extraImages[0] = CubeTrixGame.loadImage("/img/top_title/tt_10");
                extraImages[1] = CubeTrixGame.loadImage("/img/menu/sub_19");
            } else if (group == 1) {
                extraImages[0] = CubeTrixGame.loadImage("/img/top_title/tt_11");
                extraImages[1] = CubeTrixGame.loadImage("/img/menu/sub_18");
            }

        }
    }

    /**
     * Called once per drawn frame: on screen 3 animFrame cycles 0, 1, 2; on the list pages
     * selectIndex cycles 0 to 3 so drawList shows the next cursor frame.
     */
    private void advanceAnimation() {
        if (screenId == 3) {
            if (animFrame < 2) {
                ++animFrame;
            } else {
                animFrame = 0;
            }
        } else if (screenId == 4 && (subState == 1 || subState == 13 || subState == 11 || subState == 12)) {
            if (selectIndex < 3) {
                selectIndex = selectIndex + 1;
            } else {
                selectIndex = 0;
            }
        }

    }

    /**
     * Puts the main-menu and submenu selection back on their first entries.
     */
    public final void reset() {
        menuRow = 0;
        menuColumn = 0;
        cursorRow = 0;
    }

    /**
     * The highlight bar goes down first so the row images lie over it: with cursorRow 2 the bar
     * spans y 40 to 56 and holds the row drawn at 13 + 2 * 16 = 45.
     */
    private void drawMainMenu() {
        graphics.drawImage(mainMenuImages[7], screenWidth / 2, 5, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(2368683);
        graphics.fillRect(8, 8 + cursorRow * 16, 110, 16);

        for (int i = 0; i < 7; ++i) {
            graphics.drawImage(mainMenuImages[i], screenWidth / 2, 13 + i * 16, Graphics.TOP | Graphics.HCENTER);
        }

    }

    private void drawSubMenu() {
        // Rows 0 and 1 share icon 0; rows 2 and 3 use icons 1 and 2.
        if (menuRow >= 1) {
            graphics.drawImage(menuIcons[menuRow - 1], screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        } else {
            graphics.drawImage(menuIcons[menuRow], screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        }

        // drawList must come first because it sets menuY, which places the labels below.
        drawList(rowCounts[menuRow], menuColumn, 0);
        // labelOffset is the first label in subMenuImages: -3 plus the entry counts of earlier
        // rows gives 0 for rows 0 and 1, 3 for row 2 and 6 for row 3, so row 2 shows labels 3 to
        // 5.
        if (menuRow == 0) {
            labelOffset = 0;
        } else if (menuRow >= 1 && menuRow < 4) {
            labelOffset = -3;

            for (int i = 0; i < menuRow; ++i) {
                labelOffset += rowCounts[i];
            }
        }

        if (labelOffset == 10) {
            labelOffset = 8;
        }

        for (int i = 0; i < rowCounts[menuRow]; ++i) {
            // On the options row the labels move 20 pixels left to leave room for the values on
            // the right.
            if (menuRow == 3) {
                graphics.drawImage(subMenuImages[labelOffset + i], screenWidth / 2 - 20, menuY + 4 + i * 18, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(subMenuImages[labelOffset + i], screenWidth / 2, menuY + 4 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // The options row has two entries, so menuY is 68 - 18 = 50 and its labels sit at y 54 and
        // 72; the two boxes are drawn at those heights behind the sound image and the speed bars.
        if (menuRow == 3) {
            graphics.setColor(16777215);
            graphics.fillRect(80, 54, 21, 10);
            graphics.fillRect(80, 72, 21, 10);
            graphics.setColor(0);
            if (game.soundEnabled == 0) {
                graphics.drawImage(subMenuImages[11], screenWidth / 2 + 25, menuY + 4, Graphics.TOP | Graphics.HCENTER);
            } else {
                graphics.drawImage(subMenuImages[10], screenWidth / 2 + 25, menuY + 4, Graphics.TOP | Graphics.HCENTER);
            }

            // One bar per speedIndex step, 5 pixels apart: speedIndex 3 fills bars at x 83, 88 and
            // 93.
            for (int i = 0; i < game.speedIndex; ++i) {
                graphics.fillRect(83 + i * 5, 73, 4, 8);
            }
        }

    }

    // Draws a list of rows with alternating edge pieces; layout picks the vertical anchor.
    private void drawList(int rows, int selected, int layout) {
        // The last row always starts at y 68 (layout 0) or 98 (layout 1) and the list grows
        // upward: three rows with layout 0 give menuY 32 and rows at 32, 50 and 68. Any other
        // layout keeps the previous menuY.
        if (layout == 0) {
            menuY = 68 - (rows - 1) * 18;
        } else if (layout == 1) {
            menuY = 98 - (rows - 1) * 18;
        }

        // Centers the 102-pixel row: left piece at listX, middle at +17, right piece at +85.
        listX = (screenWidth - 102) / 2;
        // Starting the style at rows % 2 and flipping it each row means the last row always uses
        // pieces 0 and 1, with the styles alternating above it whatever the count.
        columnStyle = rows % 2;
        listOffset = 0;

        for (int row = 0; row < rows; ++row) {
            if (row == selected) {
                listOffset = 5;
            } else {
                listOffset = 0;
            }

            if (columnStyle == 1) {
                graphics.drawImage(listImages[0 + listOffset], listX, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(listImages[4 + listOffset], listX + 17, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(listImages[1 + listOffset], listX + 85, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                columnStyle = 0;
            } else {
                graphics.drawImage(listImages[3 + listOffset], listX, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(listImages[4 + listOffset], listX + 17, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(listImages[2 + listOffset], listX + 85, menuY + row * 18, Graphics.TOP | Graphics.LEFT);
                columnStyle = 1;
            }
        }

        // The animated cursor frame is drawn last, 2 pixels above the selected row.
        graphics.drawImage(selectImages[selectIndex], screenWidth / 2, menuY - 2 + selected * 18, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Each line is centered by its font width; the footer shows page number pageIndex + 1 from
     * charSelectImages, then entry 3, then the glyph for 3, the number of credit pages.
     */
    private void drawCredits() {
        graphics.drawImage(titleImage, screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);

        for (int line = 0; line < creditLines[pageIndex].length; ++line) {
            graphics.drawString(creditLines[pageIndex][line], (screenWidth - font.stringWidth(creditLines[pageIndex][line])) / 2, 32 + line * (font.getHeight() - 3), Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(charSelectImages[pageIndex], 49, 110, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charSelectImages[3], 60, 110, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charSelectImages[2], 71, 110, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the same five lines whatever helpPage holds.
     */
    private void drawTips() {
        graphics.drawImage(titleImage, screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);

        for (int line = 0; line < 5; ++line) {
            graphics.drawString(tipLines[line], (screenWidth - font.stringWidth(tipLines[line])) / 2, 30 + line * (font.getHeight() - 4), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * The left button is highlighted when menuColumn is 0, the right one otherwise; the labels are
     * drawn after the highlight so they sit on it.
     */
    private void drawExitDialog() {
        graphics.drawImage(dialogImages[2], screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(2368683);
        if (menuColumn == 0) {
            graphics.fillRect(33, 68, 35, 14);
        } else {
            graphics.fillRect(71, 68, 35, 14);
        }

        graphics.drawImage(dialogImages[3], 35, 70, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(dialogImages[4], 78, 70, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Same layout as the exit dialog, 10 pixels lower, with toggleState choosing the highlighted
     * button.
     */
    private void drawNewGameDialog() {
        graphics.drawImage(dialogImages[0], screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(2368683);
        if (toggleState == 0) {
            graphics.fillRect(33, 78, 35, 14);
        } else {
            graphics.fillRect(71, 78, 35, 14);
        }

        graphics.drawImage(dialogImages[3], 35, 80, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(dialogImages[4], 78, 80, Graphics.TOP | Graphics.LEFT);
    }

    private void drawNoProgressNotice() {
        graphics.drawImage(dialogImages[1], screenWidth / 2, 30, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(dialogImages[5], screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER);
    }

    private void drawControls() {
        graphics.drawImage(titleImage, screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);

        for (int line = 0; line < 4; ++line) {
            graphics.drawString(controlLines[line], (screenWidth - font.stringWidth(controlLines[line])) / 2, 36 + line * (font.getHeight() - 4), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * helpPage must be 0 to 5 to index itemHelpLines. The footer draws page helpPage + 1 with the
     * digit glyphs in charImages, then entry 10 and the glyph for 6, the page count.
     */
    private void drawItemHelp() {
        graphics.drawImage(titleImage, screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);

        for (int line = 0; line < 5; ++line) {
            graphics.drawString(itemHelpLines[helpPage][line], (screenWidth - font.stringWidth(itemHelpLines[helpPage][line])) / 2, 29 + line * font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }

        graphics.drawImage(charImages[helpPage + 1], 49, 123, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charImages[10], 60, 123, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(charImages[6], 71, 123, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * drawList runs before the option labels so menuY is set: two rows with layout 1 give menuY 98
     * - 18 = 80, labels at 84 and 102.
     */
    private void drawModeChoice() {
        graphics.drawImage(titleImage, screenWidth / 2, 13, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(16777215);
        graphics.setColor(16777215);

        for (int line = 0; line < 2; ++line) {
            // modeIndex 1 shows lines 2 and 3.
            graphics.drawString(modeHelpLines[line + modeIndex * 2], screenWidth / 2, 40 + line * 18, Graphics.TOP | Graphics.HCENTER);
        }

        drawList(2, modeIndex, 1);

        for (int option = 0; option < 2; ++option) {
            graphics.drawImage(optionImages[option], screenWidth / 2, menuY + 4 + option * 18, Graphics.TOP | Graphics.HCENTER);
        }

    }

    /**
     * Reads both tables from the game on every draw, so a changed table shows on the next frame.
     */
    private void drawRanking() {
        rankingsA = game.rankingTableA;
        rankingsB = game.rankingTableB;
        if (subState == 11 || subState == 12) {
            if (subState == 11) {
                rankings = rankingsA;
            } else if (subState == 12) {
                rankings = rankingsB;
            }

            graphics.drawImage(extraImages[0], screenWidth / 2, 8, Graphics.TOP | Graphics.HCENTER);

            // Each rank row shows its number (rank + 1) and then the score as four digits with
            // leading zeros: 1234 gives 1, 2, 3, 4 and 56 gives 0, 0, 5, 6. The first digit is not
            // reduced mod 10, so each of the five scores must lie in 0 to 9999 to index
            // scoreDigitImages.
            for (int rank = 0; rank < 5; ++rank) {
                graphics.drawImage(scoreDigitImages[rank + 1], 32, 25 + rank * 15, Graphics.TOP | Graphics.LEFT);
                digits = new int[4];
                digits[0] = rankings[rank] / 1000;
                digits[1] = rankings[rank] / 100 % 10;
                digits[2] = rankings[rank] / 10 % 10;
                digits[3] = rankings[rank] % 10;

                for (int digit = 0; digit < 4; ++digit) {
                    graphics.drawImage(scoreDigitImages[digits[digit]], 47 + digit * 9, 25 + rank * 15, Graphics.TOP | Graphics.LEFT);
                }
            }

        }
    }
}

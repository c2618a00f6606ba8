/*
 * Runs one match of a cube-pushing puzzle on two square boards and draws it with the MIDP Graphics
 * API. paint is the whole frame loop: it ticks timers, applies the queued key, advances the
 * computer's plan, draws both boards and the HUD, and only then advances the integer state
 * machines step and sideStep. onKey never touches a board; it only stores a step code or
 * pendingAction and clears ready, so most keys are taken once until the machine returns to 999 and
 * sets ready again. Each board has a border ring of empty value 5 around a square of colours, with
 * one cursor cell on the ring carrying a loose piece. Pushing a line from the cursor's edge
 * inserts that piece and pops the far cell out as the new piece; checkBoard then clears
 * single-colour rows or columns until the board is used up and rebuilt. Mode 0 is a timed race
 * scored by boards finished, with items won from cleared lines, and mode 1 subtracts combo points
 * from a start of 50 until a side reaches zero.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Play screen for two boards: side 0 is the player's, side 1 the computer's. paint does all the
 * work once per frame, while onKey only queues work through step codes. Mode 0 and mode 1 below
 * mean game.battleMode 0 and 1.
 */
public final class PlayScreen {
	
	// ===================== Reference =====================
	CubeTrixGame game ;
	/**
	 * Set at the top of every paint call. All the draw helpers read it, so they only work when
	 * called from inside paint.
	 */
	Graphics graphics ;

	// ===================== Display fields =====================
	int width;
	int height;
	/**
	 * state is 4 while playing, 5 while the result overlay is drawn over the last boards, and 6
	 * for the summary screen drawn by drawHud. panelMode picks the in-game menu page: 100 the top
	 * list, 101 the optionIndex page, 102 sound and speed settings, 103 the exit question.
	 */
	int state, subState, panelMode;
	/**
	 * step drives advanceState, advanceMenu and drawPause for the player, and sideStep drives
	 * advanceSideState for the computer. 999 means idle, and it is the only step value at which
	 * onKey accepts input.
	 */
	int step = 999, sideStep = 999;
	/**
	 * Scratch digits filled by each draw routine just before use. Example: a two-digit split of 37
	 * gives digits[0] = 3 and digits[1] = 7.
	 */
	int[] digits = new int[4];
	/**
	 * Holds the last draw from game.randomInt, read by rollItem and checkResult.
	 */
	int randomValue = 0;
	/**
	 * ready is cleared whenever a key is queued and set again by the step that finishes the work,
	 * so a second key is dropped until then. While active is false, paint draws nothing.
	 */
	boolean ready= true, active= true;

	// . play state
	public final int playState = 4;
	
	/**
	 * Picture sets filled by loadImages, loadBlockImages and loadResultImages and set back to null
	 * by the unload methods. Which ones exist depends on state and battleMode, so each draw
	 * routine may only run while its pictures are loaded.
	 */
	Image[] blockImages, altBlockImages, bgImages, arrowImages;
	Image[] signImages, digitImages, insetBlockImages, itemImages;
	Image[] stateImages, scoreImages, markerImages;
	Image tagImage, resultImage, resetImage, comboImage;
	
	// . board
	int[][] boardA;
	/**
	 * Loose piece of each side: indices 0 to 2 hold the player's row, column and value, indices 3
	 * to 5 the computer's, so the code addresses them as cursor[k + p * 3]. The cursor always sits
	 * on the border ring, and its value is also written into the board at that cell.
	 */
	int[] cursor;
	/**
	 * Boards are indexed [row][col]. Row 0, the last row, column 0 and the last column form a
	 * border ring that holds 5 (empty) except at the cursor. Interior cells hold colour values
	 * from 0 up, and 6 marks cells cleared by checkBoard until collapseRow shifts them away.
	 */
	int[][] boardB;
	/**
	 * Outcome written by checkResult: index 0 a draw, 1 a player win, 2 a player loss.
	 */
	boolean[] endFlags;
	/**
	 * Outer size of each board, border ring included. initSide sets 7 or 6, and collapseRow lowers
	 * one of them by 1 for each cleared row or column, so the interior is boardRows-2 by
	 * boardCols-2.
	 */
	int[]  boardRows = { 9, 9 }, boardCols = { 9, 9 };
	/**
	 * pendingAction holds the key code queued by onKey for handleMove, with 99 meaning none.
	 * dropCount counts the rows removed on each side and moves the board picture down in
	 * setPlayerFrame.
	 */
	int pendingAction = 99, dropCount[] = { 0, 0 };

	// . time
	int[] timer = { 30, 0 };
	/**
	 * hintTimer counts frames before a new hint colour is rolled, with 99 meaning not counting.
	 * nextPiece is the hint colour shown beside the player's board in mode 0, with 9 meaning none.
	 */
	int hintTimer = 99, nextPiece=9;
	
	// . score
	int[] scores = { 0, 0 };
	/**
	 * Item flags, four per side at index k + p * 4. k=0 plays the slot animation, k=1 hides the
	 * other side's board and blocks its moves, k=2 wipes the whole board at the next check, and
	 * k=3 makes the side's next board 6 by 6.
	 */
	boolean[] flags = new boolean[8];
	/**
	 * penalties[q] counts the blocked move attempts of side q while the other side's k=1 item is
	 * active, and the item ends at 10. sideCounts counts frames of the k=0 item and rests at 99
	 * when it ends.
	 */
	int[] penalties = { 0, 0 }, sideCounts = { 0, 0 };
	/**
	 * Per-side frame counters that show a marker while below 5: stepCounters after a whole-board
	 * wipe, delays after the k=3 item is won. toggles cycles 0 to 2 to alternate the k=1 picture.
	 * bonusValues and pendingLines hold the mode 1 combo.
	 */
	int[] stepCounters = { 9, 9 }, toggles = { 0, 0 }, delays = { 9, 9 }, bonusValues = { 0, 0 }, pendingLines = { 0, 0 };
	
	// . combo
	int[]  comboPoints = { 0, 0 }, bonusTimers = { 99, 99 };
	/**
	 * dirty marks that a side's check has just ended, so flushPending can settle its pendingLines.
	 * While shown is true, the board's build-up animation is drawn instead of the live board.
	 */
	boolean[] dirty = { false, false }, shown = { false, false }, pendingSwap = { false, false };
	/**
	 * Frames since a stuck board was rebuilt. drawReset shows the reset picture while this is
	 * below 5, and 9 is the resting value.
	 */
	int[] fades = { 9, 9 };
	/**
	 * Numbers printed on the summary screen by drawHud.
	 */
	int displayScore = 0, targetScore = 0;
	
	// . point
	int[] offsetX = { 0, 0 }, offsetY = { 0, 0 }, foundRow = { 9, 9 }, foundCol = { 9, 9 };
	/**
	 * Set when a side's board is used up or wiped, which makes the next collapseRow empty the
	 * board for replacement instead of shifting a line.
	 */
	boolean[] done = { false, false };
	
	// . etc
	int originX=0, originY=0, rowCount=0, colCount=0;
	/**
	 * Board being drawn at the moment; the draw methods point it at boardA or boardB.
	 */
	int[][] grid;
	/**
	 * Once true, every later win in checkResult gives the computer a random delay and a random
	 * lastScore instead of the step-by-step schedule.
	 */
	boolean extended = false;
	
	// ===================== AI play =====================
	// . pace
	int delay = 14, tick = 0, moveDelay = 0;
	
	// . algorithm
	int[] colorCounts = { 0, 0, 0, 0, 0 };
	/**
	 * Colour counts for a single line in runAi. recordTally clears them again after each line.
	 */
	int[] tallies;
	
	// . same cubes
	int[] bestCell;
	/**
	 * Orientation of the line the computer is building: true when bestCell[1] is a row index,
	 * false when it is a column index. bestCell holds the colour, the line index and how many
	 * cells of that line already have the colour.
	 */
	boolean vertical = false;
	/**
	 * Cube of the chosen colour outside the line that the computer plans to move next; 9 in both
	 * entries means none was found.
	 */
	int[] target =  { 9, 9 };
	/**
	 * Cells of the chosen line that still lack the colour, listed by countTargets in scan order.
	 * candidates[0] is the missing cell that most pushes aim at.
	 */
	int[][] candidates = new int[4][2];
	/**
	 * Computer phase: 0 analyses the board after a pause, 1 refreshes targets after a pause, 2
	 * chooses the border cell to push from, and 3 walks the cursor there and pushes.
	 */
	int aiMode = 0;
	/**
	 * Border cell chosen in aiMode 2; aiMode 3 moves the cursor here and then pushes.
	 */
	int[] moveTarget =  { 9, 9 };
	/**
	 * Up to five cubes of the chosen colour collected by scanTargets.
	 */
	int[][] scratch = new int[5][2];
	/**
	 * Grid built by generateBoard. Each call allocates a fresh array that then becomes the board,
	 * so building one side never overwrites the other side's board.
	 */
	int[][] temp = new int[7][7];
	
	// ===================== Animated =====================
	// . items
	int[] animFrame = { 1, 1 }, phaseA = { 0, 0 };
	/**
	 * Eight screen positions for the four k=0 item pictures over the upper board: entries 0 to 3
	 * are used while phaseA is 0 and entries 4 to 7 while it is 1. Each entry of the second group
	 * is 10 pixels lower, so the pictures bob as phaseA flips.
	 */
	int[][] slotPosA = { { 44, -5 }, { 76, 7 }, { 14, 24 }, { 52, 30 }, { 44, 5 }, { 76, 17 }, { 14, 34 }, { 52, 40 } };
	/**
	 * Same layout over the lower board, 70 pixels further down.
	 */
	int[][] slotPosB = { { 44, 65 }, { 76, 77 }, { 14, 94 }, { 52, 100 }, { 44, 75 }, { 76, 87 }, { 14, 104 }, { 52, 110 } };
	
	// . board intro
	int frameA = 999, frameB = 999;
	/**
	 * Lets runAi act. It is cleared while the computer's check and collapse run, and set again
	 * when the computer should keep playing.
	 */
	boolean moving = false;
	
	// ===================== Menu =====================
	int menuIndex = 0, animTick = 0;
	/**
	 * Selection on menu page 101, changed by steps 205 and 206.
	 */
	int optionIndex=0;
	
	// ===================== Load =====================
	public PlayScreen(CubeTrixGame parent, int w, int h) {
	    // Only stores the game and screen size. Boards, cursor and pictures are created later by
	    // step 71 or by the public setup methods.
	    this.game = parent;
	    this.width = w;
	    this.height = h;
	}

	// ===================== Update to button =====================
	public final void onKey(final int code) {
		// Input is taken only while ready is set and step is idle (999). One action is queued at a
		// time, and a key pressed while paint is still working through the previous one is
		// dropped.
		if (!this.ready) {
			return;
		}
		if (this.step != 999) {
			return;
		}
		// Normal play, result overlay or summary screen, with neither menu nor pause up.
		if (!this.game.menuOpen && !this.game.paused) {
			if (this.state == this.playState) {
				if (this.subState == 1) {
					// Start or action A queues step 200, which opens the in-game menu; the clear
					// key queues step 225, which pauses. Both run in advanceState on the next
					// paint.
					if (code == this.game.keyStart || code == this.game.actionCodeA) {
						this.step = 200;
						this.ready = false;
					} else if (code == this.game.keyClear) {
						this.step = 225;
						this.ready = false;
					} else if (!this.shown[0]) {
						// While the computer's k=1 item is on the player (flags[5]), each key only
						// adds to penalties[0], and tickTimers lifts the item after 10 presses.
						if (this.flags[5]) {
							this.penalties[0]++;
						} else if (this.pendingAction == 99
								&& (code == this.game.keyDown || code == this.game.keyFire || code == this.game.keyLeft
										|| code == this.game.actionCodeB || code == this.game.actionCodeC
										|| code == this.game.actionCodeD)) {
							// Kept for handleMove on the next paint. ready stays false until
							// handleMove, or for a push the end of the line check, releases it.
							this.pendingAction = code;
							this.ready = false;
						}
					}
				}
			} else if (this.state == 5) {
				// Any key on the result overlay moves on to the summary screen through steps 91
				// and 92.
				this.step = 91;
				this.ready = false;
			} else if (this.state == 6
					&& (code == this.game.keyLeft || code == this.game.keyStart || code == this.game.actionCodeC)) {
				// On the summary screen, confirm replays after a draw or a win, with steps 70 and
				// 71 rebuilding both boards. After a loss it returns to the mode menu through
				// steps 99 and 100.
				if (this.endFlags[0]) {
					this.step = 70;
					this.ready = false;
				} else if (this.endFlags[1]) {
					this.step = 70;
					this.ready = false;
				} else if (this.endFlags[2]) {
					this.step = 99;
					this.ready = false;
				}
			}
			return;
		}
		// Menu pages: each confirm sets a step for advanceMenu, and ready is cleared at the end of
		// the method unless a branch returned early.
		if (this.game.menuOpen) {
			// Top menu: menuIndex 0 closes the menu, 1 opens page 101, 2 opens page 102, 3 returns
			// to the main menu and 4 opens the exit question.
			if (this.panelMode == 100) {
				if (code == this.game.keyClear || code == this.game.actionCodeA) {
					this.step = 201;
				} else if (code == this.game.keyLeft || code == this.game.keyStart || code == this.game.actionCodeC) {
					if (this.menuIndex == 0) {
						this.step = 201;
					} else if (this.menuIndex == 1) {
						this.step = 204;
					} else if (this.menuIndex == 2) {
						this.step = 210;
					} else if (this.menuIndex == 3) {
						this.step = 203;
					} else if (this.menuIndex == 4) {
						this.step = 202;
					} else {
						return;
					}
				} else {
					// Navigation changes menuIndex at once and returns before ready is cleared, so
					// repeated presses need no paint in between.
					if (code == this.game.keyUp) {
						this.menuIndex = CubeTrixGame.decrementWrap(this.menuIndex, 4);
					} else if (code == this.game.keySoftLeft) {
						this.menuIndex = CubeTrixGame.incrementWrap(this.menuIndex, 4);
					}
					return;
				}
			} else if (this.panelMode == 103) {
				System.out.println("key=" + code);
				if (code == this.game.keyFire || code == this.game.keyDown) {
					// selectedSide flips between 0 and 1. Confirming 0 exits the game (STATE_EXIT) at
					// once, and 1 returns to the menu.
					this.game.selectedSide = (this.game.selectedSide + 1) % 2;
					return;
				}
				// Only the confirm keys go on; every other key is ignored on this page.
				if (code != this.game.keyLeft && code != this.game.keyStart && code != this.game.actionCodeC) {
					return;
				}
				if (this.game.selectedSide == 0) {
					this.game.changeScreen(CubeTrixGame.STATE_EXIT);
					return;
				}
				this.step = 207;
			} else if (this.panelMode == 101) {
				// Page 101: soft right or clear goes back to the top menu, while down and fire
				// move optionIndex one way or the other through steps 205 and 206.
				if (code == this.game.keySoftRight || code == this.game.keyClear) {
					this.step = 207;
				} else if (code == this.game.keyDown) {
					this.step = 205;
				} else if (code == this.game.keyFire) {
					this.step = 206;
				} else {
					return;
				}
			} else if (this.panelMode == 102) {
				// selectedRow 0 is the sound toggle and 1 is the level.
				if (code == this.game.keyUp) {
					this.game.selectedRow = CubeTrixGame.decrementWrap(this.game.selectedRow, 1);
				}
				if (code == this.game.keySoftLeft) {
					this.game.selectedRow = CubeTrixGame.incrementWrap(this.game.selectedRow, 1);
				}
				// Fire and down change the selected setting in place. Row 0 flips soundEnabled
				// between 0 and 1, and row 1 changes speedIndex through decrementWrap with the
				// down key or incrementWrap with fire.
				if (code == this.game.keyFire || code == this.game.keyDown) {
					if (this.game.selectedRow == 0) {
						this.game.soundEnabled = (this.game.soundEnabled + 1) % 2;
					} else if (this.game.selectedRow == 1) {
						if (code == this.game.keyDown) {
							this.game.speedIndex = CubeTrixGame.decrementWrap(this.game.speedIndex, 4);
						} else {
							this.game.speedIndex = CubeTrixGame.incrementWrap(this.game.speedIndex, 4);
						}
					}
				}
				// Leaving this page saves the settings and returns to the top menu. Any other key
				// returns early with ready still true.
				if (code != this.game.keySoftRight && code != this.game.keyClear) {
					return;
				}
				this.step = 207;
				this.game.saveOptions();
			} else {
				return;
			}
		} else {
			// While paused, only the clear key resumes, through step 226 in drawPause.
			if (!this.game.paused || code != this.game.keyClear) {
				return;
			}
			this.step = 226;
		}
		// Reached by every branch that set a step, so no further key is taken until that step has
		// run.
		this.ready = false;
	}

	// ===================== Paint screen =====================
	public final void paint(final Graphics g) {
		// The graphics object is stored before any early return so the draw helpers always see the
		// current one.
		this.graphics = g;
		if (!this.active) {
			return;
		}
		// States 4 and 5 both draw the boards. Only state 4 applies moves, runs the computer and
		// checks for the end, and tickTimers itself counts only in state 4.
		if (this.state == this.playState || this.state==5) {
			this.tickTimers();
			this.drawBackground();
			if (this.state == this.playState) {
				this.handleMove();
				this.runAi();
			}
			// A side with shown set draws its build-up animation, which advances the side's frame
			// counter and eventually starts play; otherwise the live board is drawn.
			if (this.shown[0] == true) {
				this.drawBoard(0);
			} else {
				this.drawBoardSide(0);
			}
			if (this.shown[1] == true) {
				this.drawBoard(1);
			} else {
				this.drawBoardSide(1);
			}
			this.drawScores();
			this.drawBonuses();
			this.drawItems();
	        // The end check runs after drawing, so the last board stays on screen for the frame
	        // that sets step 90.
	        if (this.state == this.playState) {
				this.drawReset();
				this.checkEndCondition();
	        } else if (this.state == 5) {
	        	this.drawResult();
	        }
			// The menu is painted on top of the frozen game.
			if (this.game.menuOpen) {
				this.game.drawMenu(this.panelMode, this.menuIndex, this.animTick, this.optionIndex);
			}
		}
		// The summary screen draws only the HUD, because the play pictures have been unloaded by
		// step 92.
		if (state == 6) {
			this.drawHud();
		}
		// Menu and pause steps are handled here, because the main step machines below are skipped
		// while either one is open.
		if (this.game.menuOpen) {
			this.advanceMenu();
		}
		if (this.game.paused){
			this.drawPause();
		}
		// step
		if (!this.game.menuOpen && !this.game.paused) {
			// The state machines advance only after the frame is drawn, player first and computer
			// second. Mode 1 combo penalties are settled last, once a side's chain of clears has
			// ended.
			this.advanceState();
			this.advanceSideState();
			this.flushPending();
		}
	}
	
    // ===================== Game state =====================
    // . main
	private void advanceState() {
		// Step 1 follows the end of the player's build-up animation. The board is placed at its
		// play position, the live view takes over, and the fresh board goes straight to a line
		// check in step 6.
		if (this.step == 1) {
			this.frameA = 0;
			this.setPlayerFrame(2);
			this.shown[0] = false;
			this.ready = false;
			this.step = 6;
			return;
		}
		// Step 2 is set by shiftLine after a push and waits one frame before the check.
		if (this.step == 2) {
			this.step = 6;
			return;
		}
		// checkBoard chooses the next step: 3 to collapse a cleared line, 4 to rebuild a stuck
		// board, or 999 to hand control back.
		if (this.step == 6) {
			this.checkBoard(0);
			return;
		}
		// After a collapse, a used-up board is replaced. Otherwise the board is checked again, so
		// clears chain until no full line remains.
		if (this.step == 3) {
			this.collapseRow(0);
			if (this.done[0]) {
				// The whole-board item is spent once the wiped board has been replaced.
				if (this.flags[2] == true) {
					this.flags[2] = false;
				}
				this.resetSide(0);
			} else {
				this.step = 6;
			}
			return;
		}
		// Step 4 is a stuck board: a new one is built and input returns at once.
		if (this.step == 4) {
			this.resetSide(0);
			this.pendingSwap[0] = true;
			this.step = 999;
			this.ready = true;
			return;
		}
		if (this.step == 5) {
			this.resetSide(0);
			this.step = 999;
	        this.ready = true;
			return;
		}
		// Steps 70 and 71 split the replay over two frames, so a frame passes between showing the
		// loading image and the reload.
		if (this.step == 70) {
			this.game.showLoadingImage();
			++step;
			return;
		}
		if (this.step == 71) {
			// Replay: result pictures are freed, scores and the countdown reset, both sides get
			// new boards, the play pictures load and both build-up animations start.
			this.unloadResultImages();
			this.game.freeMilestoneImages();
			this.resetRound();
			// Side 0 must be built before side 1, because buildBoards(0) creates the cursor array
			// that buildBoards(1) writes into at index 3.
			for (int s = 0; s < 2; ++s) {
                this.initSide(s);
                this.buildBoards(s);
            }
			this.loadBlockImages();
			this.loadImages();
			this.startSide(0);
			this.startSide(1);
			this.setState(this.playState);
	        this.setSubState(1);
	        game.timerLimit = 99;
	        this.game.hideLoadingImage();
	        // Sound restarts only for difficulty 1, as in the other resume paths.
	        if (this.game.difficulty == 1) {
	            this.game.playSound(true, 1, game.soundEnabled);
	        }
			this.step = 999;
	        this.ready = true;
			return;
		}
		// Step 90 is set by checkEndCondition. The outcome is decided, and state 5 shows it over
		// the last boards.
		if (this.step == 90) {
			this.checkResult();
			this.setState(5);
			this.step = 999;
	        this.ready = true;
			return;
		}
		// Steps 91 and 92 swap the play pictures for the summary pictures across two frames and
		// store the top scores before state 6.
		if (this.step == 91) {
			this.game.showLoadingImage();
			step = 92;
			return;
		}
		if (this.step == 92) {
			// Parking both combo timers at 99 means no combo figure is drawn when play starts
			// again.
			this.bonusTimers[0] = 99;
            this.bonusTimers[1]=99;
            this.game.hideLoadingImage();
        	this.unloadPlayImages();
        	this.unloadBlockImages();
        	this.loadResultImages();
        	this.game.saveTopScores();		
        	this.setState(6);
			this.step = 999;
	        this.ready = true;
			return;
		}
		// Steps 99 and 100 leave for the mode menu, freeing all three picture groups first.
		if (this.step == 99) {
			this.panelMode = 100;
			this.game.showLoadingImage();
			++step;
			return;
		}
		if (this.step == 100) {
        	this.unloadResultImages();
        	this.unloadPlayImages();
        	this.unloadBlockImages();
        	this.game.changeScreen(CubeTrixGame.GAME_MODE_MENU);
        	this.step = 999;
			return;
		}
		// Opens the in-game menu. game.menuOpen stops both step machines until the menu closes.
		if (this.step == 200) {
			// The menu pictures load before menuOpen is set, so the next paint can draw the menu.
			this.game.stopSound();
			
			this.game.loadMilestoneImages();
			this.game.loadMenuImages();
			
			this.panelMode = 100;
			this.menuIndex = 0;
			this.game.menuOpen = true;
			this.step = 999;
		    this.ready = true;
			return;
		}
		// Step 225 pauses. drawPause then shows the pause marker until the clear key queues step
		// 226.
		if (this.step == 225) {
			this.game.stopSound();
			this.game.paused = true;
			this.step = 999;
		    this.ready = true;
			return;
		}
	}

	// . pause
	private void drawPause() {
		// Runs only while paused, which is why the resume step is handled here and not in
		// advanceState.
		if (this.step == 226) {
			this.game.paused = false;
			if (this.game.difficulty == 1) {
				this.game.playSound(true, 1, this.game.soundEnabled);
			}
			this.step = 999;
			this.ready = true;
			return;
		}
		// Anchor 3 is Graphics.HCENTER | VCENTER, which centres the marker on the screen.
		this.graphics.drawImage(this.markerImages[1], this.width / 2, this.height / 2, 3);
	}
	
	// . computer side
	private void advanceSideState() {
		// Computer counterpart of the player's steps 2, 6, 3 and 4. moving is cleared so runAi
		// stays idle while the check and collapse run.
		if (this.sideStep == 2) {
			this.moving = false;
			this.sideStep = 6;
			return;
		}
		if (this.sideStep == 6) {
			this.moving = false;
			this.checkBoard(1);
			return;
		}
		if (this.sideStep == 3) {
			this.collapseRow(1);
			if (this.done[1]) {
				if (this.flags[6] == true) {
					this.flags[6] = false;
				}
				this.resetSide(1);
			} else {
				this.sideStep = 6;
			}
			return;
		}
		if (this.sideStep == 4) {
			this.resetSide(1);
			this.sideStep = 999;
			return;
		}
	}
	
	// . menu
	private void advanceMenu() {
		// Step 201 closes the menu and frees its pictures; the game goes on from the next paint.
		if (this.step == 201) {
			this.game.freeMilestoneImages();
			this.game.freeMenuImages();
			this.game.menuOpen = false;
			if (this.game.difficulty == 1) {
				this.game.playSound(true, 1, game.soundEnabled);
			}
	        this.step = 999;
	        this.ready = true;
			return;
		}
		if (this.step == 202) {
			this.panelMode = 103;
	        this.step = 999;
	        this.ready = true;
			return;
		}
		// Step 203 goes to the main menu. ready is not restored, because this screen is being
		// left.
		if (this.step == 203) {
			this.game.menuOpen = false;
			this.game.freeMenuImages();
        	this.unloadResultImages();
        	this.unloadPlayImages();
        	this.unloadBlockImages();
        	this.game.changeScreen(CubeTrixGame.GAME_MAIN_MENU);
        	this.step = 999;
			return;
		}
		if (this.step == 210) {
			this.panelMode = 102;
	        this.step = 999;
	        this.ready = true;
			return;
		}
		if (this.step == 204) {
			this.panelMode = 101;
			this.optionIndex = 0;
	        this.step = 999;
	        this.ready = true;
			return;
		}
		// Steps 205 and 206 move optionIndex with bound 5 through the game's wrap helpers.
		if (this.step == 205) {
			this.optionIndex = CubeTrixGame.decrementWrap(this.optionIndex, 5);
	        this.step = 999;
	        this.ready = true;
			return;
		}
		if (this.step == 206) {
			this.optionIndex = CubeTrixGame.incrementWrap(this.optionIndex, 5);
	        this.step = 999;
	        this.ready = true;
			return;
		}
		// Step 207 returns from any sub-page to the top menu.
		if (this.step == 207) {
			this.panelMode = 100;	
	        this.step = 999;
	        this.ready = true;
			return;
		}
	}
	
	/**
	 * Looks for one full line on side p and sets the next step. Interior rows are scanned first,
	 * then columns, taking the first line whose cells all share a colour other than 5; that line
	 * is painted 6, and step 3 (or sideStep 3) collapses it. When no line is found, it handles the
	 * small-board cases and the whole-board item, then ends with 999 to keep playing or 4 to
	 * rebuild a board that can no longer make a line.
	 */
	private void checkBoard(int p) {
		int value = 9;
		int start = 9;
		int target = 9;
		// 9 means no line; the scans below overwrite these.
		this.foundRow [p] = 9;
		this.foundCol [p] = 9;
		// check row
		if (this.flags[2+(p*4)] == false && this.boardCols[p] > 3) {
			for (int r = 1; r < this.boardRows[p] - 1; ++r) {
				if (p == 0) {
					start = this.boardA [r][1];
				} else if (p == 1) {
					start = this.boardB [r][1];
				}
				// foundRow is set before the colour test and reset to 9 at the first mismatch, so
				// it survives only for a uniform row. Example: row [2,2,2,2,2] keeps foundRow = r,
				// while [2,2,3,2,2] resets it at column 3.
				this.foundRow [p] = r;
				if (start != 5) {
					// check same color
					for (int c = 1; c < this.boardCols[p] - 1; ++c) {
						if (p == 0) {
							target = this.boardA [r][c];
						} else if (p == 1) {
							target = this.boardB [r][c];
						}
						if (start != target) {
							this.foundRow [p] = 9;
							break;
						}
					}
				} else {
					this.foundRow [p] = 9;
				}
				if (this.foundRow [p] == r) {
					// item chance
					if (this.game.battleMode == 0) {
						if (p == 0) {
							value = this.boardA [this.foundRow [p]][1];
						} else if (p == 1) {
							value = this.boardB [this.foundRow [p]][1];
						}
						this.rollItem(value, p);
					}
					// add lines
					if (this.game.battleMode == 1) {
						this.addPendingLine(p);
					}
					// Only the first full line is taken per call. Further lines are caught by the
					// next check, which runs after the collapse.
					break;
				}
			}
		}
		
		// check col
		if (this.flags[2+(p*4)] == false && this.foundRow [p] == 9 && this.boardRows[p] > 3) {
			for (int c = 1; c < this.boardCols[p] - 1; ++c) {
				if (p == 0) {
					start = this.boardA [1][c];
				} else if (p == 1) {
					start = this.boardB [1][c];
				}
				this.foundCol [p] = c;
				
				if (start != 5) {
					// check same color
					for (int r = 1; r < this.boardRows[p] - 1; ++r) {
						if (p == 0) {
							target = this.boardA [r][c];
						} else if (p == 1) {
							target = this.boardB [r][c];
						}
						if (start != target) {
							this.foundCol [p] = 9;
							break;
						}
					}
				} else {
					this.foundCol [p] = 9;
				}
				if (this.foundCol [p] == c) {
					// item chance
					if (this.game.battleMode == 0) {
						if (p == 0) {
							value = this.boardA [1][this.foundCol [p]];
						} else if (p == 1) {
							value = this.boardB [1][this.foundCol [p]];
						}
						this.rollItem(value, p);
					}
					
					// add lines
					if (this.game.battleMode == 1) {
						this.addPendingLine(p);
					}
					break;
				}
			}
		}
		
		// no full line: special cases
		boolean matched = true;
		if (this.foundRow [p] == 9 && this.foundCol [p] == 9) {
			// A pending whole-board item in mode 0 marks every interior cell and the cursor as
			// cleared, scores one finished board and starts the stepCounters marker. done makes
			// the coming collapse empty and replace the board.
			if (this.flags[2+(p*4)] == true) {
				// clear whole board
				if (this.game.battleMode == 0) {
					for (int r = 1; r < this.boardRows[p] - 1; ++r) {
						for (int c = 1; c < this.boardCols[p] - 1; ++c) {
							if (p == 0) {
								this.boardA [r][c] = 6;
							} else {
								this.boardB [r][c] = 6;
							}
						}
					}
					if (p == 0) {
						this.boardA [this.cursor[0]][this.cursor[1]] = 6;
					} else {
						this.boardB [this.cursor[3]][this.cursor[4]] = 6;
					}
					this.done[p] = true;
					this.stepCounters[p] = 0;
					this.addScore(p);
				}
			} else if (this.boardRows[p] != 2 && this.boardCols[p] != 2) {
				if (this.boardRows[p] == 3) {
					this.foundCol [p] = 1;
				} else if (this.boardCols[p] == 3) {
					this.foundRow [p] = 1;
				} else if (this.boardRows[p] == 4 && this.boardCols[p] == 4) {
					// a 2x2 board is stuck when the cursor piece and the four cells all differ
					int[] totals = new int[5];
					if (p == 0) {
						totals[0] = this.boardA[this.cursor[0 + p * 3]][this.cursor[1 + p * 3]];
						totals[1] = this.boardA[1][1];
						totals[2] = this.boardA[1][2];
						totals[3] = this.boardA[2][1];
						totals[4] = this.boardA[2][2];
					} else if (p == 1) {
						totals[0] = this.boardB[this.cursor[0 + p * 3]][this.cursor[1 + p * 3]];
						totals[1] = this.boardB[1][1];
						totals[2] = this.boardB[1][2];
						totals[3] = this.boardB[2][1];
						totals[4] = this.boardB[2][2];
					}
					matched = false;
					for (int a = 0; a < 4; ++a) {
						for (int b = a + 1; b < 5; ++b) {
							if (totals[a] == totals[b]) {
								matched = true;
								break;
							}
						}
						if (matched) {
							break;
						}
					}
				}
			} else {
				// No interior left (a dimension of 2): the board is used up. The cursor cell is
				// cleared, done is set and mode 0 scores one finished board. foundRow takes the
				// cursor row only so that the branch below chooses step 3.
				this.foundRow [p] = this.cursor[0+(p*3)];
				if (p == 0) {
					this.boardA [this.cursor[0+(p*3)]][this.cursor[1+(p*3)]] = 6;
				} else {
					this.boardB [this.cursor[0+(p*3)]][this.cursor[1+(p*3)]] = 6;
				}
				this.done[p] = true;
				this.dirty[p] = true;
				if (this.game.battleMode == 0) {
					this.addScore(p);
				}
			}
		}
		
		// The found line is painted 6. For the computer, that colour's entry in colorCounts drops
		// by the line length but not below 0, and aiMode 0 makes it analyse again after the clear.
		// Example: a 7 by 7 board clears a row of colour 2, so colorCounts[2] falls by 5.
		if (!this.done[p]) {
			if (this.foundRow [p] != 9) {
				if (p == 1) {
					this.aiMode = 0;
					start = this.boardB [this.foundRow [p]][1];
					if (this.colorCounts[start] - (this.boardCols[1] - 2) < 0) {
						this.colorCounts[start] = 0;
					} else {
						this.colorCounts[start] = this.colorCounts[start] - (this.boardCols[1] - 2);
					}
				}
				for (int c2 = 1; c2 < this.boardCols[p] - 1; ++c2) {
					if (p == 0) {
						this.boardA [this.foundRow [p]][c2] = 6;
					} else if (p == 1) {
						this.boardB [this.foundRow [p]][c2] = 6;
					}
				}
			} else if (this.foundCol [p] != 9) {
				if (p == 1) {
					this.aiMode = 0;
					start = this.boardB [1][this.foundCol [p]];
					if (this.colorCounts[start] - (this.boardRows[1] - 2) < 0) {
						this.colorCounts[start] = 0;
					} else {
						this.colorCounts[start] = this.colorCounts[start] - (this.boardRows[1] - 2);
					}
				}
				for (int r2 = 1; r2 < this.boardRows[p] - 1; ++r2) {
					if (p == 0) {
						this.boardA [r2][this.foundCol [p]] = 6;
					} else if (p == 1) {
						this.boardB [r2][this.foundCol [p]] = 6;
					}
				}
			}
		}

		// No line was found and no wipe is pending: either hand control back or, when matched is
		// false, rebuild the board.
		if (this.foundRow [p] == 9 && this.foundCol [p] == 9 && this.flags[2+(p*4)] == false) {
			if (matched) {
				// continue playing
				if (p == 0) {
					// Player input is released here when a check finds nothing left to clear.
					this.step = 999;
					this.ready = true;		
				} else if (p == 1) {
					// The computer resumes. If it was in the middle of a plan (aiMode 1 to 3), it
					// refreshes its targets in aiMode 1 instead of analysing the whole board
					// again.
					this.sideStep = 999;
					this.moving = true;
					if (this.aiMode != 0) {
						this.aiMode = 1;
					}
				}
			} else {
				// stuck: rebuild the board
				this.fades[p] = 0;
				if (p == 0) {
					this.resetSideState(0);
					this.step = 4;
				} else if (p == 1) {
					this.resetSideState(1);
					this.sideStep = 4;
				}
			}
			// dirty lets flushPending settle the mode 1 lines collected during this chain.
			this.dirty[p] = true;
		} else if (p == 0) {
			this.step = 3;
		} else if (p == 1) {
			this.sideStep = 3;
			this.aiMode = 0;
		}
	}

	private void flushPending() {
		// Only mode 1 keeps combos. dirty is cleared whether or not lines were pending, so each
		// chain is settled once.
		if (this.game.battleMode == 1) {
			if (this.dirty[0] == true) {
				if (this.pendingLines[0] > 0) {
					this.settleScoreA();
				}
				this.dirty[0] = false;
			}
			if (this.dirty[1] == true) {
				if (this.pendingLines[1] > 0) {
					this.settleScoreB();
				}
				this.dirty[1] = false;
			}
		}
	}
	
	private void settleScoreA() {
		// A chain of n cleared lines costs 1 + 2 + ... + n points, taken from the player's own
		// score and floored at 0. Example: 3 lines cost 6, so a score of 50 drops to 44.
		// bonusTimers 0 then shows the figure until it counts past 4.
		this.comboPoints[0] = 0;
		for (int i = 0; i < this.pendingLines[0]; ++i) {
			this.comboPoints[0] += i + 1;
		}
		if (this.scores[0] - this.comboPoints[0] < 0) {
			this.scores[0] = 0;
		} else {
			this.scores[0] -= this.comboPoints[0];
		}
		this.bonusValues[0] = this.comboPoints[0];
		this.pendingLines[0] = 0;
		this.bonusTimers[0] = 0;
	}
	
	private void settleScoreB() {
		// Same settlement for the computer's side.
		this.comboPoints[1] = 0;
		for (int i = 0; i < this.pendingLines[1]; ++i) {
			this.comboPoints[1] += i + 1;
		}
		if (this.scores[1] - this.comboPoints[1] < 0) {
			this.scores[1] = 0;
		} else {
			this.scores[1] -= this.comboPoints[1];
		}
		this.bonusValues[1] = this.comboPoints[1];
		this.pendingLines[1] = 0;
		this.bonusTimers[1] = 0;
	}

	/**
	 * Called for each full line in mode 0 with the line's colour v. Only a colour equal to the
	 * current hint can win an item, and the hint is then used up so hintTimer starts counting
	 * again.
	 */
	private void rollItem(int v,int p) {
		if (v == this.nextPiece) {
			// randomInt(20) picks the item: values 0 and 1 give the next-board-6 item, 2 and 3 the
			// whole-board wipe, 4 to 11 the hide-and-block item against the other side, and any
			// other value the slot animation.
			this.randomValue = this.game.randomInt(20);
			if (this.randomValue >= 0 && this.randomValue <= 1) {
				this.flags[3+(p*4)] = true;
				this.delays[p] = 0;
			} else if (this.randomValue >= 2 && this.randomValue <= 3) {
				this.flags[2+(p*4)] = true;
			} else if (this.randomValue >= 4 && this.randomValue <= 11) {
				// The other side's penalty count starts over, so the block lasts for ten of its
				// move attempts.
				this.penalties[1 - p] = 0;
				this.flags[1+(p*4)] = true;
			} else {
				this.sideCounts[p] = 0;
				this.flags[0+(p*4)] = true;
			}
			this.nextPiece = 9;
		}
	}
	
	/**
	 * Called once per play frame after drawing. Menu and pause freeze the clock, so no end can be
	 * triggered while either is open.
	 */
	private void checkEndCondition() {
		if (this.game.menuOpen || this.game.paused) {
			return;
		}
		if (this.game.battleMode == 0) {
			// Mode 0 ends when the countdown reaches 0. Input and the computer stop, step 90
			// decides the outcome, and every item flag and counter returns to its resting value so
			// nothing is drawn over the result.
			if (this.timer[0] == 0) {
				game.stopSound();
				this.step = 90;
				this.ready = false;
				this.sideStep = 999;
				for (int i = 0; i < 8; ++i) {
					this.flags[i] = false;
				}
				for (int p = 0; p < 2; ++p) {
					this.penalties[p] = 0;
					this.sideCounts[p] = 0;
					this.stepCounters[p] = 9;
					this.toggles[p] = 0;
					this.delays[p] = 9;
				}
			}
		} else {
			if (this.game.battleMode == 1) {
				// Mode 1 ends as soon as either side's score reaches 0.
				if (this.scores[0] == 0 || this.scores[1] == 0) {
					game.stopSound();
					this.step = 90;
					this.ready = false;
					this.sideStep = 999;
				}
			}
		}
	}

	/**
	 * Returns the index of the largest of the first five entries, with ties kept at the lower
	 * index. Example: {2,3,3,0,0} gives 1.
	 */
	private static int indexOfMax(int[] tally2) {
		int bestIndex = 0;
		int maxVal = tally2[0];
		for (int v = 1; v < 5; ++v) {
			if (tally2[v] > maxVal) {
				maxVal = tally2[v];
				bestIndex = v;
			}
		}
		return bestIndex;
	}
	
	/**
	 * Makes line the computer's best line (a row when orientation is true, a column otherwise) if
	 * its most common colour v fills more cells than the current best and the board holds enough
	 * cubes of v to fill the whole line. Example: on a 7 by 7 board, 3 cells of colour 1 beat a
	 * best of 2 only if colorCounts[1] is at least 5. The tallies are then cleared for the next
	 * line.
	 */
	private void recordTally(int v, int line, boolean orientation) {
		boolean flag = false;
		if (this.tallies[v] > this.bestCell[2]) {
			if (orientation) {
				if (this.colorCounts[v] >= this.boardCols[1] - 2) {
					flag = true;
				}
			} else if (!orientation) {
				if (this.colorCounts[v] >= this.boardRows[1] - 2) {
					flag = true;
				}
			}
			if (flag) {
				this.vertical = orientation;
				this.bestCell[0] = v;
				this.bestCell[1] = line;
				this.bestCell[2] = this.tallies[v];
			}
		}
		for (int i = 0; i < 5; ++i) {
			this.tallies[i] = 0;
		}
	}

    // ===================== Helper method =====================
    public final void setState(int state) {
        this.state = state;
    }
    
    /**
     * onKey accepts play keys only while subState is 1, which step 71 sets.
     */
    public final void setSubState(int state) {
        this.subState = state;
    }

	/**
	 * Per-frame counters. Each advances once per paint and stops while paused or in the menu,
	 * except animTick, which animates the menu.
	 */
	private void tickTimers() {
		if (!this.game.paused && !this.game.menuOpen) {
			if (this.state == this.playState) {
				if (this.game.battleMode == 0) {
					// timer[1] counts frames, and every 30th frame takes one off timer[0], floored
					// at 0. Example: from {30, 0}, thirty frames later the timer reads {29, 0}.
					if (this.timer[1] + 1 < 30) {
						++this.timer[1];
					} else {
						if (this.timer[0] - 1 < 0) {
							this.timer[0] = 0;
						} else {
							--this.timer[0];
						}
						this.timer[1] = 0;
					}
					// With no hint shown, hintTimer goes from 99 to 0, counts up to 20, and the
					// frame after that rolls a new hint colour, so a new hint appears 22 frames
					// after the last one was used.
					if (this.nextPiece == 9) {
						if (this.hintTimer == 99) {
							this.hintTimer = 0;
						} else if (this.hintTimer < 20) {
							++this.hintTimer;
						} else if (this.hintTimer == 20) {
							this.rollNextPiece();
						}
					}
					for (int p = 0; p < 2; ++p) {
						// k=0 item: sideCounts runs from 0 to 10 and then ends the item at 99,
						// eleven frames in all. phaseA flips every second frame, which moves
						// drawItems between the two slot groups.
						if (this.flags[0+(p*4)]) {
							if (this.sideCounts[p] < 10) {
								++this.sideCounts[p];
							} else if (this.sideCounts[p] >= 10) {
								this.sideCounts[p] = 99;
								this.flags[0+(p*4)] = false;
							}
							if (this.animFrame[p] % 2 == 0) {
								if (this.phaseA[p] == 0) {
									this.phaseA[p] = 1;
								} else {
									this.phaseA[p] = 0;
								}
								this.animFrame[p] = 1;
							} else {
								++this.animFrame[p];
							}
						}
						// k=1 item: toggles cycles 0, 1, 2 to alternate the picture, and the item
						// ends once the blocked side has made 10 attempts.
						if (this.flags[1+(p*4)]) {
							if (this.toggles[p] < 2) {
								++this.toggles[p];
							} else if (this.toggles[p] == 2) {
								this.toggles[p] = 0;
							}
							if (this.penalties[1 - p] >= 10) {
								this.flags[1+(p*4)] = false;
								this.penalties[1 - p] = 0;
							}
						}
						// stepCounters, delays and fades each count up from 0 after being zeroed
						// and rest at 9 past 5, so their markers show while the count is below 5.
						if (this.stepCounters[p] < 5) {
							++this.stepCounters[p];
						} else if (this.stepCounters[p] >= 5) {
							this.stepCounters[p] = 9;
						}
						if (this.flags[3+(p*4)]) {
							if (this.delays[p] < 5) {
								++this.delays[p];
							} else {
								this.delays[p] = 9;
							}
						}
					}
				} else if (this.game.battleMode == 1) {
					// Mode 1 combo figure: shown while bonusTimers is below 5, then hidden with
					// its value cleared.
					if (this.bonusTimers[0] < 5) {
						++this.bonusTimers[0];
					} else {
						this.bonusTimers[0] = 99;
						this.bonusValues[0] = 0;
					}
					if (this.bonusTimers[1] < 5) {
						++this.bonusTimers[1];
					} else {
						this.bonusTimers[1] = 99;
						this.bonusValues[1] = 0;
					}
				}
				for (int p = 0; p < 2; ++p) {
					if (this.fades[p] < 5) {
						++this.fades[p];
					} else {
						this.fades[p] = 9;
					}
				}
			}
		} else if (this.game.menuOpen) {
			// animTick cycles 0 to 3 for drawMenu.
			if (this.animTick < 3) {
				++this.animTick;
			} else {
				this.animTick = 0;
			}
		}
	}

 	// ===================== Image =====================
	// . load
	public final void loadImages() {
		// Play pictures, including the mode-specific ones. Every draw routine in states 4 and 5
		// reads them, so this runs before those states are painted.
		this.bgImages = new Image[2];
		this.bgImages[0] = CubeTrixGame.loadImage("/img/play/bg_1");
		this.bgImages[1] = CubeTrixGame.loadImage("/img/play/bg_3");
		this.arrowImages = new Image[4];
		for (int i = 0; i < 4; ++i) {
			this.arrowImages[i] = CubeTrixGame.loadImage("/img/play/arrow_" + i);
		}
		// digitImages has the ten digit pictures at 0 to 9 plus two more at 10 and 11, which
		// drawScores and drawItems use.
		this.digitImages = new Image[12];
		for (int i = 0; i < 10; ++i) {
			this.digitImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (26 + i));
		}
		this.digitImages[10] = CubeTrixGame.loadImage("/img/char/ch_45");
		this.digitImages[11] = CubeTrixGame.loadImage("/img/char/ch_23");
		this.resetImage = CubeTrixGame.loadImage("/img/play/reset");
		this.markerImages = new Image[3];
		for (int i = 0; i < 3; ++i) {
			this.markerImages[i] = CubeTrixGame.loadImage("/img/play/mmm_" + i);
		}
		// Mode 0 adds the hint and item pictures and mode 1 the combo picture; drawItems and
		// drawBonuses rely on this split.
		if (this.game.battleMode == 0) {
			this.signImages = new Image[2];
			this.signImages[0] = CubeTrixGame.loadImage("/img/play/sign_0");
			this.signImages[1] = CubeTrixGame.loadImage("/img/play/sign_1");
			this.insetBlockImages = new Image[5];
			for (int i = 0; i < 5; ++i) {
				this.insetBlockImages[i] = CubeTrixGame.loadImage("/img/block/ib_" + i);
			}
			this.itemImages = new Image[5];
			for (int i = 0; i < 5; ++i) {
				this.itemImages[i] = CubeTrixGame.loadImage("/img/play/item_" + i);
			}
			this.tagImage = CubeTrixGame.loadImage("/img/play/set");
		} else if (this.game.battleMode == 1) {
			this.signImages = new Image[2];
			this.signImages[0] = CubeTrixGame.loadImage("/img/play/sign_2");
			this.signImages[1] = CubeTrixGame.loadImage("/img/play/sign_3");
			this.tagImage = CubeTrixGame.loadImage("/img/play/pt");
			this.comboImage = CubeTrixGame.loadImage("/img/play/combo");
		}
	}
	// . unload
	private void unloadPlayImages() {
		// Dropping the references lets the garbage collector reclaim the pictures between screens.
		this.bgImages = null;
		this.arrowImages = null;
		this.digitImages = null;
		this.markerImages = null;
		if (this.game.battleMode == 0) {
			this.signImages = null;
			this.insetBlockImages = null;
			this.itemImages = null;
			this.tagImage = null;
		} else if (this.game.battleMode == 1) {
			this.signImages = null;
			this.tagImage = null;
			this.comboImage = null;
		}
	}
	// . load block
	public final void loadBlockImages() {
		// blockImages is laid out so that a cell value plus p * 8 selects its picture. Entries 0
		// to 5 and 8 to 13 follow the value, 6 and 14 show cleared cells, and 7 and 15 are used
		// while a board is hidden. Loading is skipped when the array already exists.
		if (this.blockImages == null) {
			this.blockImages = new Image[16];
			for (int i = 0; i < 6; ++i) {
				this.blockImages[i] = CubeTrixGame.loadImage("/img/block/b_" + i);
			}
			this.blockImages[6] = CubeTrixGame.loadImage("/img/block/b_8");
			this.blockImages[7] = CubeTrixGame.loadImage("/img/block/b_9");
			for (int i = 8; i < 14; ++i) {
				this.blockImages[i] = CubeTrixGame.loadImage("/img/block/ib_" + (i - 8));
			}
			this.blockImages[14] = CubeTrixGame.loadImage("/img/block/ib_8");
			this.blockImages[15] = CubeTrixGame.loadImage("/img/block/ib_9");
		}
		// altBlockImages holds three frames per side, entries 0 to 2 and 3 to 5, which drawBoard
		// cycles through with f % 3.
		if (this.altBlockImages == null) {
			this.altBlockImages = new Image[6];
			for (int j = 0; j < 3; ++j) {
				this.altBlockImages[j] = CubeTrixGame.loadImage("/img/block/b_" + (j + 6));
			}
			for (int j = 3; j < 6; ++j) {
				this.altBlockImages[j] = CubeTrixGame.loadImage("/img/block/ib_" + (j + 3));
			}
		}
	}
	// . unload block
	private void unloadBlockImages() {
		this.blockImages = null;
		this.altBlockImages = null;
	}

 	// ===================== Image result =====================
    // . load
	private void loadResultImages() {
		// Summary screen pictures. The result and state pictures depend on endFlags, so
		// checkResult has to run first. drawHud expects one state picture after a draw or a loss
		// and two after a win, matching the arrays built here.
		this.game.loadMilestoneImages();
		
		this.scoreImages = new Image[3];
		for (int i = 0; i < 3; ++i) {
			this.scoreImages[i] = CubeTrixGame.loadImage("/img/play/score_" + i);
		}
		// Digits are reloaded as a ten-entry array, replacing the play set.
		this.digitImages = new Image[10];
		for (int i = 0; i < 10; ++i) {
			this.digitImages[i] = CubeTrixGame.loadImage("/img/char/ch_" + (i + 26));
		}
		if (this.endFlags[0]) {
			this.resultImage = CubeTrixGame.loadImage("/img/play/result_2");
			
			this.stateImages = new Image[1];
			this.stateImages[0] = CubeTrixGame.loadImage("/img/play/state_3");
		} else if (this.endFlags[1]) {
			this.resultImage = CubeTrixGame.loadImage("/img/play/result_0");
			
			this.stateImages = new Image[2];
			this.stateImages[0] = CubeTrixGame.loadImage("/img/play/state_0");
			this.stateImages[1] = CubeTrixGame.loadImage("/img/play/state_1");
		} else if (this.endFlags[2]) {
			this.resultImage = CubeTrixGame.loadImage("/img/play/result_1");
			
			this.stateImages = new Image[1];
			this.stateImages[0] = CubeTrixGame.loadImage("/img/play/state_2");
		}
	}
	// . unload
	private void unloadResultImages() {
		this.scoreImages = null;
		this.digitImages = null;
		this.resultImage = null;
		this.stateImages = null;
	}
	
	// ===================== Math =====================
	private void rollNextPiece() {
		// Picks the hint colour with randomInt(5) and parks hintTimer at 99 until the hint is
		// used.
		this.nextPiece = this.game.randomInt(5);
		this.hintTimer = 99;
	}
	
	/**
	 * Counts one more line for the current mode 1 chain.
	 */
	private void addPendingLine(int p) {
    	++this.pendingLines[p];
    }
	
	/**
	 * Mode 0 score: one point for each board finished or wiped.
	 */
	private void addScore(int p) {
    	++this.scores[p];
    }

	/**
	 * Starts a match. Mode 0 gets a 30-step countdown and zero scores, while mode 1 starts both
	 * scores at 50.
	 */
	public final void resetRound() {
		this.done[0] = false;
		this.done[1] = false;
		if (this.game.battleMode == 0) {
			this.timer[0] = 30;
			this.timer[1] = 0;
			this.nextPiece = 9;
			this.scores[0] = 0;
			this.scores[1] = 0;
		}else if (this.game.battleMode == 1) {
			this.scores[0] = 50;
			this.scores[1] = 50;
		}
	}

	/**
	 * Prepares side p for a new board. The build-up animation is turned on, and the size is 7 by 7
	 * in mode 0 unless the side holds the k=3 item (then 6 by 6, and the item is spent); mode 1
	 * always uses 6 by 6. The player's queued key or the computer's plan is dropped.
	 */
	public final void initSide(int p) {
		this.shown[p] = true;
		if (this.game.battleMode == 0) {
			if (p == 0 && this.flags[3] == true) {
				this.boardRows[p] = 6;
				this.boardCols[p] = 6;
				this.flags[3] = false;
			} else if (p == 1 && this.flags[7] == true) {
				this.boardRows[p] = 6;
				this.boardCols[p] = 6;
				this.flags[7] = false;
			} else {
				this.boardRows[p] = 7;
				this.boardCols[p] = 7;
			}
		} else {
			this.boardRows[p] = 6;
			this.boardCols[p] = 6;
		}
		if (p == 0) {
			this.pendingAction = 99;
		} else if (p == 1) {
			this.moving = false;
			this.aiMode = 0;
		}
		this.dropCount[p] = 0;
	}
	
	/**
	 * p may be 0, 1, or 9 for both. The cursor array is created only on the player's first build,
	 * so side 0 has to be built before side 1 ever is. Each build takes its colours from
	 * generateBoard and its loose piece from buildSeedRow.
	 */
	public final void buildBoards(int p) {
		System.gc();
		if (p == 0 || p == 9) {
			if (this.boardA == null) {
				this.boardA = new int[this.boardRows[0]][this.boardCols[0]];
				this.cursor = new int[6];
			}
			this.boardA = this.generateBoard(this.boardRows[0], this.boardCols[0], 0);
			// Only three entries are copied, so the computer's half of cursor is left alone.
			System.arraycopy(this.buildSeedRow(0), 0, this.cursor, 0, 3);
		}
		if (p == 1 || p == 9) {
			if (this.boardB == null) {
				this.boardB = new int[this.boardRows[1]][this.boardCols[1]];
			}
			this.boardB = this.generateBoard(this.boardRows[1], this.boardCols[1], 1);
			System.arraycopy(this.buildSeedRow(1), 0, this.cursor, 3, 3);
			// colorCounts now counts every cube of each colour the computer owns, the loose piece
			// included.
			int n = this.cursor[5];
			++this.colorCounts[n];
		}
	}

	/**
	 * Fills a height by width grid with 5, then gives the interior random colours 0 to height-3,
	 * each used at most height-2 times. On the square boards that initSide makes, the interior
	 * ends with exactly height-2 cubes of each colour. Example: height 7 gives a 5 by 5 interior
	 * with five cubes each of colours 0 to 4.
	 */
	private int[][] generateBoard(int height, int width, int p) {
		this.temp = new int[height][width];
		for (int y = 0; y < height; ++y) {
			for (int x = 0; x < width; ++x) {
				this.temp[y][x] = 5;
			}
		}
		int[] used = { 0, 0, 0, 0, 0 };
		for (int r = 1; r <= height - 2; ++r) {
			for (int c = 1; c <= width - 2; ++c) {
				int v;
				do {
					// The draw repeats until it picks a colour that still has room.
					v = this.game.randomInt(77) % (height - 2);
				} while (used[v] >= height - 2);
				++used[v];
				this.temp[r][c] = v;
			}
		}
		// For the computer, the per-colour totals seed colorCounts for its planning.
		if (p == 1) {
			System.arraycopy(used, 0, this.colorCounts, 0, 5);
		}
		return this.temp;
	}
	
	/**
	 * Places a random loose piece on the bottom border at column 1 and returns {row, column,
	 * value} for the cursor. Its colour uses the same range as the interior, so a 7 by 7 board
	 * gives a value from 0 to 4.
	 */
	private int[] buildSeedRow(int p) {
		int[] seed = new int[3];
		if (p == 0) {
			this.boardA [this.boardRows[0] - 1][1] = this.game.randomInt(77) % (this.boardRows[0] - 2);
			seed[0] = this.boardRows[0] - 1;
			seed[1] = 1;
			seed[2] = this.boardA [this.boardRows[0] - 1][1];
		} else if (p == 1) {
			this.boardB [this.boardRows[1] - 1][1] = this.game.randomInt(77) % (this.boardRows[1] - 2);
			seed[0] = this.boardRows[1] - 1;
			seed[1] = 1;
			seed[2] = this.boardB [this.boardRows[1] - 1][1];
		}
		return seed;
	}

	/**
	 * Restarts the build-up animation of side p (0, 1, or 9 for both) at frame 0 and puts its
	 * board at the first animation position.
	 */
	public final void startSide(int p) {
		if (p == 0 || p == 9) {
			this.frameA = 0;
			this.setPlayerFrame(0);
		}
		if (p == 1 || p == 9) {
			this.frameB = 0;
			this.setPlayerFrame(100);
		}
	}

	// ===================== Math =====================
	private void setPlayerFrame(int f) {
		// Sets a board's drawing origin. Codes below 100 are for the player, and 100 and up for
		// the computer with the same meaning plus 100. Codes 0 to 2 are the animation stage
		// positions, with 2 the play position, which moves down 5 pixels (4 for the computer) per
		// removed row, so dropCount 2 gives offsetY 65. Code 3 steps the origin one row along the
		// diagonal, 10 left and 5 down (8 and 4 for the computer), and is applied after each drawn
		// row.
		if (f < 100) {
			if (f != 3) {
				this.offsetX [0] = this.width / 2 - 9;
			}
			if (f == 0) {
				this.offsetY[0] = 75;
			} else if (f == 1) {
				this.offsetY[0] = 65;
			} else if (f == 2) {
				this.offsetY[0] = 55 + this.dropCount[0] * 5;
			} else if (f == 3) {
				this.offsetX[0] -= 10;
				this.offsetY[0] = this.offsetY[0] + 5;
			}
		} else {
			if (f != 103) {
				this.offsetX [1] = this.width / 2 - 7;
			}
			if (f == 100) {
				this.offsetY[1] = 12;
			} else if (f == 101) {
				this.offsetY[1] = 4;
			} else if (f == 102) {
				this.offsetY[1] = -4 + this.dropCount[1]  * 4;
			} else if (f == 103) {
				this.offsetX[1] -= 8;
				this.offsetY[1] = this.offsetY[1] + 4;
			}
		}
	}
	
	// ===================== Math move =====================
	private void handleMove() {
		// Applies the key queued by onKey, once per play frame. Down or action B moves the cursor
		// one cell forward around the ring, fire or action D one cell back, and left or action C
		// pushes the line.
		if (this.pendingAction == 99) {
			return;
		}
		if (this.game.menuOpen || this.game.paused) {
			return;
		}
		if (this.pendingAction == this.game.keyDown || this.pendingAction == this.game.actionCodeB) {
			this.moveCursorForward(0);
			this.game.timerLimit = 12;
		} else if (this.pendingAction == this.game.keyFire || this.pendingAction == this.game.actionCodeD) {
			this.moveCursorBack(0);
			this.game.timerLimit = 12;
		} else if (this.pendingAction == this.game.keyLeft || this.pendingAction == this.game.actionCodeC) {
			this.shiftLine(0);
			this.game.timerLimit = 13;
		}
		// A cursor move finishes at once and releases input. A push keeps input blocked until
		// checkBoard ends the chain.
		if (this.pendingAction != this.game.keyLeft && this.pendingAction != this.game.actionCodeC) {
	        this.ready = true;
		}
		this.pendingAction = 99;
	}
	
	/**
	 * Moves side p's cursor one cell along the border ring, clearing the old cell to 5 and writing
	 * the piece into the new one. The path runs left along the top, down the left side, right
	 * along the bottom and up the right side, skipping the four corners. Example on 7 by 7: from
	 * (6,5) the column becomes 6, the corner, so the row is set to 5 and the cursor lands at
	 * (5,6).
	 */
	private void moveCursorForward(int p) {
		if (p == 0) {
			this.boardA [this.cursor[0]][this.cursor[1]] = 5;
		} else {
			this.boardB [this.cursor[3]][this.cursor[4]] = 5;
		}
		if (this.cursor[0+(p*3)] == 0) {
			--this.cursor[1+(p*3)];
			if (this.cursor[1+(p*3)] == 0) {
				this.cursor[0+(p*3)] = 1;
			}
		} else if (this.cursor[1+(p*3)] == 0) {
			++this.cursor[0+(p*3)];
			if (this.cursor[0+(p*3)] == this.boardRows[p] - 1) {
				this.cursor[1+(p*3)] = 1;
			}
		} else if (this.cursor[0+(p*3)] == this.boardRows[p] - 1) {
			++this.cursor[1+(p*3)];
			if (this.cursor[1+(p*3)] == this.boardCols[p] - 1) {
				this.cursor[0+(p*3)] = this.boardRows[p] - 2;
			}
		} else if (this.cursor[1+(p*3)] == this.boardCols[p] - 1) {
			--this.cursor[0+(p*3)];
			if (this.cursor[0+(p*3)] == 0) {
				this.cursor[1+(p*3)] = this.boardCols[p] - 2;
			}
		}
		if (p == 0) {
			this.boardA [this.cursor[0]][this.cursor[1]] = this.cursor[2];
		} else {
			this.boardB [this.cursor[3]][this.cursor[4]] = this.cursor[5];
		}
	}
	
	/**
	 * Reverse of moveCursorForward: right along the top, down the right side, left along the
	 * bottom and up the left side, again skipping the corners.
	 */
	private void moveCursorBack(int p) {
		if (p == 0) {
			this.boardA [this.cursor[0]][this.cursor[1]] = 5;
		} else {
			this.boardB [this.cursor[3]][this.cursor[4]] = 5;
		}
		if (this.cursor[0+(p*3)] == 0) {
			++this.cursor[1+(p*3)];
			if (this.cursor[1+(p*3)] == this.boardCols[p] - 1) {
				this.cursor[0+(p*3)] = 1;
			}
		} else if (this.cursor[1+(p*3)] == this.boardCols[p] - 1) {
			++this.cursor[0+(p*3)];
			if (this.cursor[0+(p*3)] == this.boardRows[p] - 1) {
				this.cursor[1+(p*3)] = this.boardCols[p] - 2;
			}
		} else if (this.cursor[0+(p*3)] == this.boardRows[p] - 1) {
			--this.cursor[1+(p*3)];
			if (this.cursor[1+(p*3)] == 0) {
				this.cursor[0+(p*3)] = this.boardRows[p] - 2;
			}
		} else if (this.cursor[1+(p*3)] == 0) {
			--this.cursor[0+(p*3)];
			if (this.cursor[0+(p*3)] == 0) {
				this.cursor[1+(p*3)] = 1;
			}
		}
		if (p == 0) {
			this.boardA [this.cursor[0]][this.cursor[1]] = this.cursor[2];
		} else {
			this.boardB [this.cursor[3]][this.cursor[4]] = this.cursor[5];
		}
	}
	
	/**
	 * Pushes the line that starts at the cursor across the board. Every cell moves one step away
	 * from the cursor's edge, the piece enters the first interior cell, and the last interior cell
	 * is pushed onto the opposite border, where it becomes the new piece with the cursor. Example
	 * on 7 by 7 with the cursor at (0,3): column 3 moves down one, old (5,3) lands in (6,3), (0,3)
	 * becomes 5, and the cursor is now (6,3) carrying that value.
	 */
	private void shiftLine(int p) {
		if (this.cursor[0+(p*3)] == 0) {
			if (p == 0) {
				for (int r = this.boardRows[p] - 1; r > 0; --r) {
					this.boardA [r][this.cursor[1]] = this.boardA [r - 1][this.cursor[1]];
				}
				this.boardA [0][this.cursor[1]] = 5;
				this.cursor[0] = this.boardRows[0] - 1;
				this.cursor[2] = this.boardA [this.cursor[0]][this.cursor[1]];
			} else if (p == 1) {
				for (int r = this.boardRows[p] - 1; r > 0; --r) {
					this.boardB [r][this.cursor[4]] = this.boardB [r - 1][this.cursor[4]];
				}
				this.boardB [0][this.cursor[4]] = 5;
				this.cursor[3] = this.boardRows[1] - 1;
				this.cursor[5] = this.boardB [this.cursor[3]][this.cursor[4]];
			}
		} else if (this.cursor[0+(p*3)] == this.boardRows[p] - 1) {
			if (p == 0) {
				for (int r = 0; r < this.boardRows[0] - 1; ++r) {
					this.boardA [r][this.cursor[1]] = this.boardA [r + 1][this.cursor[1]];
				}
				this.boardA [this.boardRows[0] - 1][this.cursor[1]] = 5;
				this.cursor[0] = 0;
				this.cursor[2] = this.boardA [this.cursor[0]][this.cursor[1]];
			} else if (p == 1) {
				for (int r = 0; r < this.boardRows[1] - 1; ++r) {
					this.boardB [r][this.cursor[1+(p*3)]] = this.boardB [r + 1][this.cursor[4]];
				}
				this.boardB [this.boardRows[1] - 1][this.cursor[4]] = 5;
				this.cursor[3] = 0;
				this.cursor[5] = this.boardB [this.cursor[3]][this.cursor[4]];
			}
		} else if (this.cursor[1+(p*3)] == 0) {
			if (p == 0) {
				for (int c = this.boardCols[p] - 1; c > 0; --c) {
					this.boardA [this.cursor[0]][c] = this.boardA [this.cursor[0]][c - 1];
				}
				this.boardA [this.cursor[0]][0] = 5;
				this.cursor[1] = this.boardCols[0] - 1;
				this.cursor[2] = this.boardA [this.cursor[0]][this.cursor[1]];
			} else if (p == 1) {
				for (int c = this.boardCols[p] - 1; c > 0; --c) {
					this.boardB [this.cursor[3]][c] = this.boardB [this.cursor[3]][c - 1];
				}
				this.boardB [this.cursor[3]][0] = 5;
				this.cursor[4] = this.boardCols[1] - 1;
				this.cursor[5] = this.boardB [this.cursor[3]][this.cursor[4]];
			}
		} else if (this.cursor[1+(p*3)] == this.boardCols[p] - 1) {
			if (p == 0) {
				for (int c = 0; c < this.boardCols[0] - 1; ++c) {
					this.boardA [this.cursor[0]][c] = this.boardA [this.cursor[0]][c + 1];
				}
				this.boardA [this.cursor[0]][this.boardCols[0] - 1] = 5;
				this.cursor[1] = 0;
				this.cursor[2] = this.boardA [this.cursor[0]][this.cursor[1]];
			} else if (p == 1) {
				for (int c = 0; c < this.boardCols[1] - 1; ++c) {
					this.boardB [this.cursor[3]][c] = this.boardB [this.cursor[3]][c + 1];
				}
				this.boardB [this.cursor[3]][this.boardCols[1] - 1] = 5;
				this.cursor[4] = 0;
				this.cursor[5] = this.boardB [this.cursor[3]][this.cursor[4]];
			}
		}
		if (p == 0) {
			this.step = 2;
		} else if (p == 1) {
			this.sideStep = 2;
		}
	}
	
	/**
	 * Removes what checkBoard marked. For a used-up or wiped board (done), it only empties cells
	 * before the side is replaced. Otherwise it shifts the rows below a cleared row up by one, or
	 * the columns right of a cleared column left by one, shrinks the board by one in that
	 * direction and keeps the cursor on the new border.
	 */
	private void collapseRow(int p) {
		if (this.done[p] == true) {
			// A wipe sets every cell up to index boardRows-2 in both directions back to 5; the
			// board is replaced right after.
			if (this.flags[2+(p*4)]) {
				for (int r = 0; r < this.boardRows[p] - 1; ++r) {
					for (int c = 0; c < this.boardRows[p] - 1; ++c) {
						if (p == 0) {
							this.boardA [r][c] = 5;
						} else {
							this.boardB [r][c] = 5;
						}
					}
				}
			} else if (p == 0) {
				this.boardA [this.cursor[0]][this.cursor[1]] = 5;
			} else if (p == 1) {
				this.boardB [this.cursor[3]][this.cursor[4]] = 5;
			}
			if (p == 0) {
				this.game.timerLimit = 14;
			}
		} else {
			int r;
			int c;
			if (this.foundRow [p] != 9) {
				for (int start = 1; start < this.boardCols[p] - 1; ++start) {
					// Copying row r+1 into row r for every interior column, down to the old bottom
					// border, pulls the border row into the last interior row; boardRows then
					// drops by one, so that row becomes the new bottom border. Example: 7 rows
					// with row 3 cleared, so rows 4, 5 and 6 move to 3, 4 and 5, leaving 6 rows.
					for (r=foundRow[p]; r < this.boardRows[p] - 1; ++r) {
						if (p == 0) {
							this.boardA [r][start] = this.boardA [r + 1][start];
						} else {
							if (p != 1) {
								continue;
							}
							this.boardB [r][start] = this.boardB [r + 1][start];
						}
					}
				}
				// dropCount feeds setPlayerFrame, so the board picture slides down as rows
				// disappear.
				--this.boardRows[p];
				++this.dropCount[p];
				// A cursor at or below the removed row moves up one with its piece, unless it is
				// on row 1, so it stays on the shrunken ring.
				if (this.cursor[0+(p*3)] >= this.foundRow [p] && this.cursor[0+(p*3)] != 1) {
					if (p == 0) {
						this.boardA [this.cursor[0] - 1][this.cursor[1]] = this.boardA [this.cursor[0]][this.cursor[1]];
						this.boardA [this.cursor[0]][this.cursor[1]] = 5;
					} else {
						this.boardB [this.cursor[3] - 1][this.cursor[4]] = this.boardB [this.cursor[3]][this.cursor[4]];
						this.boardB [this.cursor[3]][this.cursor[4]] = 5;
					}
					--this.cursor[0+(p*3)];
				}
				if (p == 0) {
					this.game.timerLimit = 14;
				}
			}
			if (this.foundCol [p] != 9) {
				for (int start = 1; start < this.boardRows[p] - 1; ++start) {
					for (c=foundCol[p]; c < this.boardCols[p] - 1; ++c) {
						if (p == 0) {
							this.boardA [start][c] = this.boardA [start][c + 1];
						} else {
							if (p != 1) {
								continue;
							}
							this.boardB [start][c] = this.boardB [start][c + 1];
						}
					}
				}
				--this.boardCols[p];
				if (this.cursor[1+(p*3)] >= this.foundCol [p] && this.cursor[1+(p*3)] != 1) {
					if (p == 0) {
						this.boardA [this.cursor[0]][this.cursor[1] - 1] = this.boardA [this.cursor[0]][this.cursor[1]];
						this.boardA [this.cursor[0]][this.cursor[1]] = 5;
					} else if (p == 1) {
						this.boardB [this.cursor[3]][this.cursor[4] - 1] = this.boardB [this.cursor[3]][this.cursor[4]];
						this.boardB [this.cursor[3]][this.cursor[4]] = 5;
					}
					--this.cursor[1+(p*3)];
				}
				if (p == 0) {
					this.game.timerLimit = 14;
				}
			}
		}
		// Both marks return to 9 so that the next check starts clean.
		this.foundRow [p] = 9;
		this.foundCol [p] = 9;
	}

	/**
	 * Gives side p a fresh board with a new size and colours, restarts its build-up animation and
	 * sets its state machine idle. The player gets input back at once; the computer resumes when
	 * its animation ends.
	 */
	private void resetSide(int p) {
		this.initSide(p);
		this.buildBoards(p);
		this.startSide(p);
		if (p == 0) {
			this.pendingSwap[p] = false;
			this.done[p] = false;
			this.step = 999;
	        this.ready = true;
			return;
		}
		this.pendingSwap[p] = false;
		this.done[p] = false;
		this.sideStep = 999;
		this.shown[1] = true;
	}
	
	/**
	 * Ends every item side p holds and resets the counter the other side's block item uses, before
	 * a stuck board is rebuilt.
	 */
	private void resetSideState(int p) {
		for (int i = 0; i < 4; ++i) {
			this.flags[i+p*4] = false;
		}
		this.sideCounts[p] = 99;
		this.penalties[1 - p] = 0;
		this.stepCounters[p] = 9;
		this.delays[p] = 9;
	}

	// ===================== Math AI play =====================
	private void runAi() {
	    // One computer action per frame while moving is set. aiMode 0 and 1 wait delay frames
	    // between plans, with delay starting at 14, which is how checkResult changes the
	    // computer's speed. aiMode 2 chooses a border cell through moveAiTarget, and aiMode 3
	    // walks the cursor there one cell every fourth frame and pushes.
	    if (!this.moving) {
	        return;
	    }
	    if (this.game.menuOpen || this.game.paused) {
	        return;
	    }
	    int value = 0;
	    if (this.aiMode == 0) {
	        // tick 0 runs the analysis. tick is then left at 1, so the next time aiMode is set to
	        // 0 the code first counts up to delay and back to 0 before analysing again.
	        if (this.tick == 0) {
	            System.gc();
	            ++this.tick;
	            this.bestCell = new int[] { 0, 0, 0 };
	            this.tallies = new int[] { 0, 0, 0, 0, 0 };
	            // Boards with a 2 by 2 interior skip the line survey and use pickBestLine. All
	            // other boards rate the four outer interior lines, then the middle rows and
	            // columns, and keep the best through recordTally.
	            if (this.boardRows[1] != 4 && this.boardCols[1] != 4) {
	                // top row
	                for (int p = 1; p < this.boardCols[1] - 1; ++p) {
	                    ++this.tallies[this.boardB[1][p]];
	                }
	                // The outer lines are rated first, so they win ties against middle lines,
	                // because recordTally needs a strictly larger count.
	                this.recordTally(indexOfMax(tallies), 1, true);
	                // bottom row
	                for (int p = 1; p < this.boardCols[1] - 1; ++p) {
	                    ++this.tallies[this.boardB[this.boardRows[1] - 2][p]];
	                }
	                this.recordTally(indexOfMax(tallies), this.boardRows[1] - 2, true);
	                // left column
	                for (int p = 1; p < this.boardRows[1] - 1; ++p) {
	                    ++this.tallies[this.boardB[p][1]];
	                }
	                this.recordTally(indexOfMax(tallies), 1, false);
	                // right column
	                for (int p = 1; p < this.boardRows[1] - 1; ++p) {
	                    ++this.tallies[this.boardB[p][this.boardCols[1] - 2]];
	                }
	                this.recordTally(indexOfMax(tallies), this.boardCols[1] - 2, false);
	                // middle rows
	                for (int p = 2; p < this.boardRows[1] - 2; ++p) {
	                    for (int i = 1; i < this.boardCols[1] - 1; ++i) {
	                        ++this.tallies[this.boardB[p][i]];
	                    }
	                    this.recordTally(indexOfMax(tallies), p, true);
	                }
	                // middle columns
	                for (int p = 2; p < this.boardCols[1] - 2; ++p) {
	                    for (int i = 1; i < this.boardRows[1] - 1; ++i) {
	                        ++this.tallies[this.boardB[i][p]];
	                    }
	                    this.recordTally(indexOfMax(tallies), p, false);
	                }
	                System.gc();
	                this.scanTargets();
	                System.gc();
	                // countTargets returns how many cells of the chosen line still lack the
	                // colour. 0 means the line is already complete, so the computer goes straight
	                // to its check (sideStep 2).
	                if (this.countTargets() == 0) {
	                    this.sideStep = 2;
	                    this.moving = false;
	                }
	            } else {
	                this.pickBestLine();
	            }
	            // Otherwise planning moves on to choosing a push.
	            if (this.sideStep != 2) {
	                this.aiMode = 2;
	            }
	        } else if (this.tick < this.delay) {
	            ++this.tick;
	        } else if (this.tick == this.delay) {
	            this.tick = 0;
	        }
	    } else if (this.aiMode == 1) {
	        // aiMode 1 follows a push that cleared nothing. After the delay it refreshes the
	        // target and the missing cells for the same line and plans again, or goes to the check
	        // if the line is now complete.
	        if (this.tick == 0) {
	            ++this.tick;
	            this.scanTargets();
	            System.gc();
	            if (this.countTargets() != 0) {
	                this.aiMode = 2;
	                return;
	            }
	            this.sideStep = 2;
	            this.moving = false;
	        } else if (this.tick < this.delay) {
	            ++this.tick;
	        } else if (this.tick == this.delay) {
	            this.tick = 0;
	        }
	    } else if (this.aiMode == 2) {
	        // aiMode 2, column plan (vertical false): bestCell[1] is a column index.
	        if (!this.vertical) {
	            // For an inner column with a target outside the line, the target's row or column
	            // is pushed so the target slides toward the line.
	            if (this.bestCell[1] != 1 && this.bestCell[1] != this.boardCols[1] - 2) {
	                if (this.target[0] != 9 && this.target[1] != 9) {
	                    // The line's cell in the target's row has the wrong colour, so that row is
	                    // pushed sideways: from the left border when the line lies right of the
	                    // target, from the right border otherwise. With several cubes of the
	                    // colour in the row, the one nearest the line decides. Example: line
	                    // column 4 and nearest cube at column 2, so the push comes from column 0.
	                    if (this.boardB[this.target[0]][this.bestCell[1]] != this.bestCell[0]) {
	                        int[] found = { 9, 9, 9, 9 };
	                        int count = 0;
	                        for (int c = 1; c < this.boardCols[1] - 1; ++c) {
	                            if (this.boardB[this.target[0]][c] == this.bestCell[0]) {
	                                found[count] = c;
	                                ++count;
	                            }
	                        }
	                        if (count == 1) {
	                            if (this.bestCell[1] > this.target[1]) {
	                                this.moveAiTarget(this.target[0], 0);
	                            } else if (this.bestCell[1] < this.target[1]) {
	                                this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	                            }
	                        } else if (count > 1) {
	                            int nearest = 9;
	                            int nearestIndex = 0;
	                            for (int k = 0; k < count; ++k) {
	                                int distance = this.bestCell[1] > found[k] ? this.bestCell[1] - found[k] : found[k] - this.bestCell[1];
	                                if (distance < nearest) {
	                                    nearest = distance;
	                                    nearestIndex = found[k];
	                                }
	                            }
	                            if (this.bestCell[1] > nearestIndex) {
	                                this.moveAiTarget(this.target[0], 0);
	                            } else {
	                                this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	                            }
	                        }
	                    } else {
	                        // That cell already has the colour, so the target's column is searched
	                        // instead and pushed down or up to bring a cube level with the first
	                        // missing cell, candidates[0].
	                        int[] found = { 9, 9, 9, 9, 9 };
	                        int count = 0;
	                        for (int r = 1; r < this.boardRows[1] - 1; ++r) {
	                            if (this.boardB[r][this.target[1]] == this.bestCell[0]) {
	                                found[count] = r;
	                                ++count;
	                            }
	                        }
	                        if (count == 1) {
	                            if (this.candidates[0][0] > this.target[0]) {
	                                this.moveAiTarget(0, this.target[1]);
	                            } else if (this.candidates[0][0] < this.target[0]) {
	                                this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	                            }
	                        } else if (count > 1) {
	                            int nearest = 9;
	                            int nearestIndex = 0;
	                            for (int k = 0; k < count; ++k) {
	                                int distance = this.candidates[0][0] > found[k] ? this.candidates[0][0] - found[k] : found[k] - this.candidates[0][0];
	                                if (distance < nearest) {
	                                    nearest = distance;
	                                    nearestIndex = found[k];
	                                }
	                            }
	                            if (this.candidates[0][0] > nearestIndex) {
	                                this.moveAiTarget(0, this.target[1]);
	                            } else if (this.candidates[0][0] < nearestIndex) {
	                                this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	                            } else if (this.candidates[0][1] > this.target[1]) {
	                                this.moveAiTarget(nearestIndex, 0);
	                            } else {
	                                this.moveAiTarget(nearestIndex, this.boardCols[1] - 1);
	                            }
	                        }
	                    }
	                } else if (this.cursor[5] == this.bestCell[0]) {
	                    if (this.cursor[3] == 0) {
	                        this.moveAiTarget(this.candidates[0][0], 0);
	                    } else if (this.cursor[3] == this.boardRows[1] - 1) {
	                        this.moveAiTarget(this.candidates[0][0], this.boardCols[1] - 1);
	                    } else if (this.cursor[4] == 0) {
	                        this.moveAiTarget(this.candidates[0][0], 0);
	                    } else if (this.cursor[4] == this.boardCols[1] - 1) {
	                        this.moveAiTarget(this.candidates[0][0], this.boardCols[1] - 1);
	                    }
	                }
	            } else if (this.cursor[5] == this.bestCell[0]) {
	                // With exactly one cell missing, the code first finds whether rows 1 to
	                // boardRows-3 or rows 2 to boardRows-2 are already full. It then either pushes
	                // the column from its full end, which shifts the full run over the gap and
	                // inserts the piece, or pushes the gap's row in from the border beside the
	                // column.
	                if (this.bestCell[2] == this.boardRows[1] - 3) {
	                    // find which end of the column is already filled
	                    int startRow = 0;
	                    boolean full = true;
	                    for (int k = 0; k < 2; ++k) {
	                        startRow = k + 1;
	                        int end = startRow == 1 ? this.boardRows[1] - 2 : this.boardRows[1] - 1;
	                        full = true;
	                        for (int r = startRow; r < end; ++r) {
	                            if (this.boardB[r][this.bestCell[1]] != this.bestCell[0]) {
	                                full = false;
	                                break;
	                            }
	                        }
	                        if (full) {
	                            break;
	                        }
	                    }
	                    if (full) {
	                        if (startRow == 1) {
	                            if (this.cursor[3] == 0) {
	                                this.moveAiTarget(0, this.bestCell[1]);
	                            } else if (this.cursor[3] == this.boardRows[1] - 1) {
	                                if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(this.boardRows[1] - 2, this.bestCell[1] - 1);
	                                } else {
	                                    this.moveAiTarget(this.boardRows[1] - 2, this.bestCell[1] + 1);
	                                }
	                            } else if (this.cursor[4] == 0 || this.cursor[4] == this.boardCols[1] - 1) {
	                                // Cursor on a side border: the walk target is chosen by
	                                // comparing target[0] with the middle index, (boardRows-1)/2
	                                // rounded up, which is 3 on both 7-row and 6-row boards.
	                                value = (this.boardRows[1] - 1) / 2 + (this.boardRows[1] - 1) % 2;
	                                if (value < this.target[0]) {
	                                    this.moveAiTarget(0, this.bestCell[1]);
	                                } else if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(this.boardRows[1] - 2, 0);
	                                } else {
	                                    this.moveAiTarget(this.boardRows[1] - 2, this.boardCols[1] - 1);
	                                }
	                            }
	                        } else if (startRow == 2) {
	                            if (this.cursor[3] == 0) {
	                                if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(1, this.bestCell[1] - 1);
	                                } else {
	                                    this.moveAiTarget(1, this.bestCell[1] + 1);
	                                }
	                            } else if (this.cursor[3] == this.boardRows[1] - 1) {
	                                this.moveAiTarget(this.boardRows[1] - 1, this.bestCell[1]);
	                            } else if (this.cursor[4] == 0 || this.cursor[4] == this.boardCols[1] - 1) {
	                                value = (this.boardRows[1] - 1) / 2 + (this.boardRows[1] - 1) % 2;
	                                if (value > this.target[0]) {
	                                    this.moveAiTarget(this.boardRows[1] - 1, this.bestCell[1]);
	                                } else if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(1, 0);
	                                } else {
	                                    this.moveAiTarget(1, this.boardCols[1] - 1);
	                                }
	                            }
	                        }
	                    } else if (this.bestCell[1] == 1) {
	                        this.moveAiTarget(this.candidates[0][0], 0);
	                    } else if (this.bestCell[1] == this.boardCols[1] - 2) {
	                        this.moveAiTarget(this.candidates[0][0], this.boardCols[1] - 1);
	                    }
	                } else if (this.bestCell[1] == 1) {
	                    this.moveAiTarget(this.candidates[0][0], 0);
	                } else if (this.bestCell[1] == this.boardCols[1] - 2) {
	                    this.moveAiTarget(this.candidates[0][0], this.boardCols[1] - 1);
	                }
	            } else if (this.target[0] == 1) {
	                this.aimEdgeA();
	            } else if (this.target[0] == this.boardRows[1] - 2) {
	                this.aimEdgeB();
	            } else if (this.target[1] == 1) {
	                if (this.boardB[this.target[0]][this.bestCell[1]] != this.bestCell[0]) {
	                    this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	                    return;
	                }
	                value = (this.boardRows[1] - 1) / 2
	                        + (this.boardRows[1] - 1) % 2;
	                if (value == this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value > this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value < this.target[0]) {
	                    this.aimEdgeB();
	                }
	            } else if (this.target[1] == this.boardCols[1] - 2) {
	                if (this.boardB[this.target[0]][this.bestCell[1]] != this.bestCell[0]) {
	                    this.moveAiTarget(this.target[0], 0);
	                    return;
	                }
	                value = (this.boardRows[1] - 1) / 2
	                        + (this.boardRows[1] - 1) % 2;
	                if (value == this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value > this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value < this.target[0]) {
	                    this.aimEdgeB();
	                }
	            } else if (this.boardB[this.target[0]][this.bestCell[1]] != this.bestCell[0]) {
	                if (this.target[1] < this.bestCell[1]) {
	                    this.aimDiagB();
	                } else if (this.target[1] > this.bestCell[1]) {
	                    this.aimDiagA();
	                }
	            } else {
	                value = (this.boardRows[1] - 1) / 2
	                        + (this.boardRows[1] - 1) % 2;
	                if (value == this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value > this.target[0]) {
	                    this.aimEdgeA();
	                } else if (value < this.target[0]) {
	                    this.aimEdgeB();
	                }
	            }
	        } else if (this.vertical) {
	            if (this.bestCell[1] != 1 && this.bestCell[1] != this.boardRows[1] - 2) {
	                if (this.target[0] != 9 && this.target[1] != 9) {
	                    if (this.boardB[this.bestCell[1]][this.target[1]] != this.bestCell[0]) {
	                        int[] found = { 9, 9, 9, 9 };
	                        int count = 0;
	                        for (int r = 1; r < this.boardRows[1] - 1; ++r) {
	                            if (this.boardB[r][this.target[1]] == this.bestCell[0]) {
	                                found[count] = r;
	                                ++count;
	                            }
	                        }
	                        if (count == 1) {
	                            if (this.bestCell[1] > this.target[0]) {
	                                this.moveAiTarget(0, this.target[1]);
	                            } else if (this.bestCell[1] < this.target[0]) {
	                                this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	                            }
	                        } else if (count > 1) {
	                            int nearest = 9;
	                            int nearestIndex = 0;
	                            for (int k = 0; k < count; ++k) {
	                                int distance = this.bestCell[1] > found[k] ? this.bestCell[1] - found[k] : found[k] - this.bestCell[1];
	                                if (distance < nearest) {
	                                    nearest = distance;
	                                    nearestIndex = found[k];
	                                }
	                            }
	                            if (this.bestCell[1] > nearestIndex) {
	                                this.moveAiTarget(0, this.target[1]);
	                            } else {
	                                this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	                            }
	                        }
	                    } else {
	                        int[] found = { 9, 9, 9, 9, 9 };
	                        int count = 0;
	                        for (int c = 1; c < this.boardCols[1] - 1; ++c) {
	                            if (this.boardB[this.target[0]][c] == this.bestCell[0]) {
	                                found[count] = c;
	                                ++count;
	                            }
	                        }
	                        if (count == 1) {
	                            if (this.candidates[0][1] > this.target[1]) {
	                                this.moveAiTarget(this.target[0], 0);
	                            } else if (this.candidates[0][1] < this.target[1]) {
	                                this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	                            }
	                        } else if (count > 1) {
	                            int nearest = 9;
	                            int nearestIndex = 0;
	                            for (int k = 0; k < count; ++k) {
	                                int distance = this.candidates[0][1] > found[k] ? this.candidates[0][1] - found[k] : found[k] - this.candidates[0][1];
	                                if (distance < nearest) {
	                                    nearest = distance;
	                                    nearestIndex = found[k];
	                                }
	                            }
	                            if (this.candidates[0][1] > nearestIndex) {
	                                this.moveAiTarget(this.target[0], 0);
	                            } else if (this.candidates[0][1] < nearestIndex) {
	                                this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	                            } else if (this.candidates[0][0] > this.target[0]) {
	                                this.moveAiTarget(0, nearestIndex);
	                            } else {
	                                this.moveAiTarget(this.boardRows[1] - 1, nearestIndex);
	                            }
	                        }
	                    }
	                } else if (this.cursor[5] == this.bestCell[0]) {
	                    if (this.cursor[3] == 0) {
	                        this.moveAiTarget(0, this.candidates[0][1]);
	                    } else if (this.cursor[3] == this.boardRows[1] - 1) {
	                        this.moveAiTarget(this.boardRows[1] - 1, this.candidates[0][1]);
	                    } else if (this.cursor[4] == 0) {
	                        this.moveAiTarget(0, this.candidates[0][1]);
	                    } else if (this.cursor[4] == this.boardCols[1] - 1) {
	                        this.moveAiTarget(this.boardRows[1] - 1, this.candidates[0][1]);
	                    }
	                }
	            } else if (this.cursor[5] == this.bestCell[0]) {
	                // One cell missing in an edge row: the full run is found, and then either the
	                // row is pushed from its full end or the gap's column is pushed in from the
	                // border beside the row.
	                if (this.bestCell[2] == this.boardCols[1] - 3) {
	                    // find which end of the row is already filled
	                    int startCol = 0;
	                    boolean full = true;
	                    for (int k = 0; k < 2; ++k) {
	                        startCol = k + 1;
	                        int end = startCol == 1 ? this.boardCols[1] - 2 : this.boardCols[1] - 1;
	                        full = true;
	                        for (int c = startCol; c < end; ++c) {
	                            if (this.boardB[this.bestCell[1]][c] != this.bestCell[0]) {
	                                full = false;
	                                break;
	                            }
	                        }
	                        if (full) {
	                            break;
	                        }
	                    }
	                    if (full) {
	                        if (startCol == 1) {
	                            if (this.cursor[4] == 0) {
	                                this.moveAiTarget(this.bestCell[1], 0);
	                            } else if (this.cursor[4] == this.boardCols[1] - 1) {
	                                if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(this.bestCell[1] - 1, this.boardCols[1] - 2);
	                                } else {
	                                    this.moveAiTarget(this.bestCell[1] + 1, this.boardCols[1] - 2);
	                                }
	                            } else if (this.cursor[3] == 0 || this.cursor[3] == this.boardRows[1] - 1) {
	                                value = (this.boardCols[1] - 1) / 2 + (this.boardCols[1] - 1) % 2;
	                                if (value >= this.target[1]) {
	                                    if (this.bestCell[1] == 1) {
	                                        this.moveAiTarget(0, this.boardCols[1] - 2);
	                                    } else {
	                                        this.moveAiTarget(this.boardRows[1] - 1, this.boardCols[1] - 2);
	                                    }
	                                } else {
	                                    this.moveAiTarget(this.bestCell[1], 0);
	                                }
	                            }
	                        } else if (startCol == 2) {
	                            if (this.cursor[4] == 0) {
	                                if (this.bestCell[1] == 1) {
	                                    this.moveAiTarget(this.bestCell[1] - 1, 1);
	                                } else {
	                                    this.moveAiTarget(this.bestCell[1] + 1, 1);
	                                }
	                            } else if (this.cursor[4] == this.boardCols[1] - 1) {
	                                this.moveAiTarget(this.bestCell[1], this.boardCols[1] - 1);
	                            } else if (this.cursor[3] == 0 || this.cursor[3] == this.boardRows[1] - 1) {
	                                value = (this.boardCols[1] - 1) / 2 + (this.boardCols[1] - 1) % 2;
	                                if (value <= this.target[1]) {
	                                    if (this.bestCell[1] == 1) {
	                                        this.moveAiTarget(0, 1);
	                                    } else {
	                                        this.moveAiTarget(this.boardRows[1] - 1, 1);
	                                    }
	                                } else {
	                                    this.moveAiTarget(this.bestCell[1], this.boardCols[1] - 1);
	                                }
	                            }
	                        }
	                    } else if (this.bestCell[1] == 1) {
	                        this.moveAiTarget(0, this.candidates[0][1]);
	                    } else if (this.bestCell[1] == this.boardRows[1] - 2) {
	                        this.moveAiTarget(this.boardRows[1] - 1, this.candidates[0][1]);
	                    }
	                } else if (this.bestCell[1] == 1) {
	                    this.moveAiTarget(0, this.candidates[0][1]);
	                } else if (this.bestCell[1] == this.boardRows[1] - 2) {
	                    this.moveAiTarget(this.boardRows[1] - 1, this.candidates[0][1]);
	                }
	            } else if (this.target[0] == 1) {
	                if (this.boardB[this.bestCell[1]][this.target[1]] != this.bestCell[0]) {
	                    this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	                    return;
	                }
	                value = (this.boardCols[1] - 1) / 2
	                        + (this.boardCols[1] - 1) % 2;
	                if (value == this.target[1]) {
	                    this.aimSouth();
	                } else if (value > this.target[1]) {
	                    this.aimSouth();
	                } else if (value < this.target[1]) {
	                    this.aimNorth();
	                }
	            } else if (this.target[0] == this.boardRows[1] - 2) {
	                if (this.boardB[this.bestCell[1]][this.target[1]] != this.bestCell[0]) {
	                    this.moveAiTarget(0, this.target[1]);
	                    return;
	                }
	                value = (this.boardCols[1] - 1) / 2
	                        + (this.boardCols[1] - 1) % 2;
	                if (value == this.target[1]) {
	                    this.aimSouth();
	                } else if (value > this.target[1]) {
	                    this.aimSouth();
	                } else if (value < this.target[1]) {
	                    this.aimNorth();
	                }
	            } else if (this.target[1] == 1) {
	                this.aimSouth();
	            } else if (this.target[1] == this.boardCols[1] - 2) {
	                this.aimNorth();
	            } else if (this.boardB[this.bestCell[1]][this.target[1]] != this.bestCell[0]) {
	                if (this.target[0] < this.bestCell[1]) {
	                    this.aimWest();
	                } else if (this.target[0] > this.bestCell[1]) {
	                    this.aimEast();
	                }
	            } else {
	                value = (this.boardCols[1] - 1) / 2
	                        + (this.boardCols[1] - 1) % 2;
	                if (value == this.target[1]) {
	                    this.aimSouth();
	                } else if (value > this.target[1]) {
	                    this.aimSouth();
	                } else if (value < this.target[1]) {
	                    this.aimNorth();
	                }
	            }
	        }
	    } else if (this.aiMode == 3) {
	        // aiMode 3 takes one cursor step every fourth frame. While the player's block item is
	        // on the computer, the step is lost and counted in penalties[1]. At the target the
	        // line is pushed; otherwise the cursor walks around the ring in a direction set by
	        // which edge it is on and, on the far edge, which half it is in.
	        if (this.moveDelay == 3) {
	            this.moveDelay = 0;
	            if (this.flags[1] == true) {
	                this.penalties[1]++;
	                return;
	            }
	            if (this.moveTarget[0] == this.cursor[3] && this.moveTarget[1] == this.cursor[4]) {
	                this.shiftLine(1);
	                return;
	            }
	            // Target on the top border: on the same edge, step toward its column; from a side
	            // edge, step toward the top; from the bottom, go around through the nearer half,
	            // using the middle index (boardCols-1)/2 rounded up. Example: 7 columns with the
	            // cursor at (6,2): 2 <= 3, so moveCursorBack walks left toward the left edge.
	            if (this.moveTarget[0] == 0) {
	                if (this.cursor[3] == 0) {
	                    if (this.moveTarget[1] > this.cursor[4]) {
	                        this.moveCursorBack(1);
	                        return;
	                    }
	                    this.moveCursorForward(1);
	                    return;
	                }
	                if (this.cursor[4] == 0) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                if (this.cursor[4] == this.boardCols[1] - 1) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                value = (this.boardCols[1] - 1) / 2
	                        + (this.boardCols[1] - 1) % 2;
	                if (this.cursor[4] <= value) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                this.moveCursorForward(1);
	                return;
	            }
	            // The other three edges follow the same pattern with the directions mirrored.
	            if (this.moveTarget[0] == this.boardRows[1] - 1) {
	                if (this.cursor[3] == this.boardRows[1] - 1) {
	                    if (this.moveTarget[1] > this.cursor[4]) {
	                        this.moveCursorForward(1);
	                        return;
	                    }
	                    this.moveCursorBack(1);
	                    return;
	                }
	                if (this.cursor[4] == 0) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                if (this.cursor[4] == this.boardCols[1] - 1) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                value = (this.boardCols[1] - 1) / 2
	                        + (this.boardCols[1] - 1) % 2;
	                if (this.cursor[4] <= value) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                this.moveCursorBack(1);
	                return;
	            }
	            if (this.moveTarget[1] == 0) {
	                if (this.cursor[4] == 0) {
	                    if (this.moveTarget[0] > this.cursor[3]) {
	                        this.moveCursorForward(1);
	                        return;
	                    }
	                    this.moveCursorBack(1);
	                    return;
	                }
	                if (this.cursor[3] == 0) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                if (this.cursor[3] == this.boardRows[1] - 1) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                value = (this.boardRows[1] - 1) / 2
	                        + (this.boardRows[1] - 1) % 2;
	                if (this.cursor[3] <= value) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                this.moveCursorBack(1);
	                return;
	            }
	            if (this.moveTarget[1] == this.boardCols[1] - 1) {
	                if (this.cursor[4] == this.boardCols[1] - 1) {
	                    if (this.moveTarget[0] > this.cursor[3]) {
	                        this.moveCursorBack(1);
	                        return;
	                    }
	                    this.moveCursorForward(1);
	                    return;
	                }
	                if (this.cursor[3] == 0) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                if (this.cursor[3] == this.boardRows[1] - 1) {
	                    this.moveCursorForward(1);
	                    return;
	                }
	                value = (this.boardRows[1] - 1) / 2
	                        + (this.boardRows[1] - 1) % 2;
	                if (this.cursor[3] <= value) {
	                    this.moveCursorBack(1);
	                    return;
	                }
	                this.moveCursorForward(1);
	                return;	
	            }
	        } else if (this.moveDelay < 3) {
	            ++this.moveDelay;
	        }
	    }
	}
	
	/**
	 * Returns how many cells of the chosen line lack the colour (line length minus bestCell[2])
	 * and lists those cells in candidates in scan order. The returned count comes from
	 * bestCell[2], not from the loop, so bestCell[2] has to be current first. Example: a 7 by 7
	 * row line with 3 cells of the colour returns 2.
	 */
	private int countTargets() {
	    int count = 0;
	    int n;
	    if (this.vertical) {
	        n = this.boardCols[1] - 2 - this.bestCell[2];
	    } else {
	        n = this.boardRows[1] - 2 - this.bestCell[2];
	    }
	    try {
	        if (this.vertical) {
	            for (int v = 1; v < this.boardCols[1] - 1; ++v) {
	                if (this.boardB[this.bestCell[1]][v] != this.bestCell[0]) {
	                    this.candidates[count][0] = this.bestCell[1];
	                    this.candidates[count][1] = v;
	                    ++count;
	                }
	            }
	        } else {
	            for (int v = 1; v < this.boardRows[1] - 1; ++v) {
	                if (this.boardB[v][this.bestCell[1]] != this.bestCell[0]) {
	                    this.candidates[count][0] = v;
	                    this.candidates[count][1] = this.bestCell[1];
	                    ++count;
	                }
	            }
	        }
	    } catch (Exception ex) {
	    }
	    return n;
	}
	
	/**
	 * Refreshes target for the current colour and line. Up to five cubes of the colour outside the
	 * line are collected in row-major order, and the first one is taken. If there is none and the
	 * loose piece has another colour, the line is given up in favour of pickBestLine; otherwise
	 * bestCell[2] is recounted from the board.
	 */
	private void scanTargets() {
	    this.target[0] = 9;
	    this.target[1] = 9;
	    int count = 0;
	    this.target[0] = 9;
	    this.target[1] = 9;
	    try {
	        // The five scratch slots are reset to 9 before each scan.
	        for (int x = 0; x < 5; ++x) {
	            this.scratch[x][0] = 9;
	            this.scratch[x][1] = 9;
	        }
	    } catch (Exception ex) {
	    }
	    if (this.vertical) {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            for (int y = 1; y < this.boardCols[1] - 1; ++y) {
	                if (x != this.bestCell[1] && this.boardB[x][y] == this.bestCell[0]) {
	                    this.scratch[count][0] = x;
	                    this.scratch[count][1] = y;
	                    ++count;
	                }
	            }
	        }
	    } else {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            for (int y = 1; y < this.boardCols[1] - 1; ++y) {
	                if (y != this.bestCell[1] && this.boardB[x][y] == this.bestCell[0]) {
	                    this.scratch[count][0] = x;
	                    this.scratch[count][1] = y;
	                    ++count;
	                }
	            }
	        }
	    }
	    // The loop stops at the first entry. When the loose piece already has the colour it stops
	    // at entry 0, even if that slot is empty.
	    for (int x = 0; x < 5; ++x) {
	        if (this.scratch[x][0] != 9) {
	            this.target[0] = this.scratch[x][0];
	            this.target[1] = this.scratch[x][1];
	        }
	        if (this.target[0] != 9 || this.cursor[5] == this.bestCell[0]) {
	            break;
	        }
	    }
	    if (this.target[0] == 9 && this.target[1] == 9 && this.cursor[5] != this.bestCell[0]) {
	        pickBestLine();
	        return;
	    }
	    int same = 0;
	    if (this.vertical) {
	        for (int x = 1; x < this.boardCols[1] - 1; ++x) {
	            if (this.boardB[this.bestCell[1]][x] == this.bestCell[0]) {
	                ++same;
	            }
	        }
	    } else {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            if (this.boardB[x][this.bestCell[1]] == this.bestCell[0]) {
	                ++same;
	            }
	        }
	    }
	    this.bestCell[2] = same;
	}

	/**
	 * Fallback plan. It takes the colour with the most cubes left in colorCounts (ties go to the
	 * lower colour) and notes a line for every interior row holding that colour, so the last such
	 * row decides. It then recounts that line, picks a target outside it (the first cube lying on
	 * an outer interior line, or else the last cube found) and refreshes candidates.
	 */
	private void pickBestLine() {
	    System.gc();
	    int most = 0, color = 0;
	    for (int x = 0; x < 5; ++x) {
	        if (most < this.colorCounts[x]) {
	            most = this.colorCounts[x];
	            color = x;
	        }
	    }
	    for (int r = 1; r < this.boardRows[1] - 1; ++r) {
	        int x = 1;
	        while (x < this.boardCols[1] - 1) {
	            if (this.boardB[r][x] != color) {
	                ++x;
	                continue;
	            }
	            // A row line is chosen when the board has more rows than columns, otherwise a
	            // column line, so the chosen line is never the longer direction.
	            if (this.boardRows[1] > this.boardCols[1]) {
	                this.vertical = true;
	                this.bestCell[0] = color;
	                this.bestCell[1] = r;
	            } else {
	                this.vertical = false;
	                this.bestCell[0] = color;
	                this.bestCell[1] = x;
	            }
	            break;
	        }
	    }
	    // bestCell[2] is recounted here because this line was never tallied.
	    int same = 0;
	    if (this.vertical) {
	        for (int x = 1; x < this.boardCols[1] - 1; ++x) {
	            if (this.boardB[this.bestCell[1]][x] == this.bestCell[0]) {
	                ++same;
	            }
	        }
	    } else {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            if (this.boardB[x][this.bestCell[1]] == this.bestCell[0]) {
	                ++same;
	            }
	        }
	    }
	    this.bestCell[2] = same;
	    int count = 0;
	    int[][] found = new int[5][2];
	    this.target[0] = 9;
	    this.target[1] = 9;
	    for (int j = 0; j < 5; ++j) {
	        found[j][0] = 9;
	        found[j][1] = 9;
	    }
	    if (this.vertical) {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            for (int y = 1; y < this.boardCols[1] - 1; ++y) {
	                if (x != this.bestCell[1] && this.boardB[x][y] == this.bestCell[0]) {
	                    found[count][0] = x;
	                    found[count][1] = y;
	                    ++count;
	                }
	            }
	        }
	    } else {
	        for (int x = 1; x < this.boardRows[1] - 1; ++x) {
	            for (int y = 1; y < this.boardCols[1] - 1; ++y) {
	                if (y != this.bestCell[1] && this.boardB[x][y] == this.bestCell[0]) {
	                    found[count][0] = x;
	                    found[count][1] = y;
	                    ++count;
	                }
	            }
	        }
	    }
	    for (int j = 0; j < 5; ++j) {
	        if (found[j][0] != 9) {
	            this.target[0] = found[j][0];
	            this.target[1] = found[j][1];
	        }
	        if (found[j][0] == 1
	                || found[j][0] == this.boardRows[1] - 2
	                || found[j][1] == 1
	                || found[j][1] == this.boardCols[1] - 2) {
	            break;
	        }
	    }
	    System.gc();
	    this.countTargets();
	}

	/**
	 * Stores the border cell to push from and hands over to aiMode 3 with its step delay
	 * restarted.
	 */
	private void moveAiTarget(int r, int c) {
	    this.moveTarget[0] = r;
	    this.moveTarget[1] = c;
	    this.aiMode = 3;
	    this.moveDelay = 0;
	}

	/**
	 * Row plan helper for a target below the line: the target's column is pushed up from the
	 * bottom border. If the cursor is on the top edge, a neighbouring inner column whose line cell
	 * lacks the colour is pushed down from the top instead, falling back to the bottom push.
	 */
	private void aimEast() {
	    if (this.cursor[3] == 0) {
	        if (this.target[1] + 1 != this.boardCols[1] - 1 && this.boardB[this.bestCell[1]][this.target[1] + 1] != this.bestCell[0]) {
	            this.moveAiTarget(0, this.target[1] + 1);
	        } else if (this.target[1] - 1 != 0 && this.boardB[this.bestCell[1]][this.target[1] - 1] != this.bestCell[0]) {
	            this.moveAiTarget(0, this.target[1] - 1);
	        } else {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	        }
	    } else {
	        this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	    }
	}

	/**
	 * Mirror of aimEast for a target above the line: the target's column is pushed down from the
	 * top. From the bottom edge, a neighbouring inner column is pushed up instead when its line
	 * cell and the cells beside the target lack the colour.
	 */
	private void aimWest() {
	    if (this.cursor[3] == this.boardRows[1] - 1) {
	        if (this.target[1] + 1 != this.boardCols[1] - 1 && this.boardB[this.bestCell[1]][this.target[1] + 1] != this.bestCell[0]
	                && this.boardB[this.target[0]][this.target[1] + 1] != this.bestCell[0]) {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1] + 1);
	        } else if (this.target[1] - 1 != 0 && this.boardB[this.bestCell[1]][this.target[1] - 1] != this.bestCell[0]
	                && this.boardB[this.target[0]][this.target[1] - 1] != this.bestCell[0]
	                && this.boardB[this.target[0] + 1][this.target[1] - 1] != this.bestCell[0]) {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1] - 1);
	        } else {
	            this.moveAiTarget(0, this.target[1]);
	        }
	    } else {
	        this.moveAiTarget(0, this.target[1]);
	    }
	}

	/**
	 * Row plan helper for a target in column 1 or left of the middle: the target's row is pushed
	 * from the right border, so a cube in column 1 drops onto the left border as the loose piece.
	 * From the left edge, a neighbouring row that is neither border nor the line row is pushed in
	 * from the left instead.
	 */
	private void aimSouth() {
	    if (this.cursor[4] == 0) {
	        if (this.target[0] + 1 != this.boardRows[1] - 1 && this.target[0] + 1 != this.bestCell[1]) {
	            this.moveAiTarget(this.target[0] + 1, 0);
	        } else if (this.target[0] - 1 != 0 && this.target[0] - 1 != this.bestCell[1]) {
	            this.moveAiTarget(this.target[0] - 1, 0);
	        } else {
	            this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	        }
	    } else {
	        this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	    }
	}

	/**
	 * Mirror of aimSouth: the target's row is pushed from the left border, so a cube in column
	 * boardCols-2 drops onto the right border.
	 */
	private void aimNorth() {
	    if (this.cursor[4] == this.boardCols[1] - 1) {
	        if (this.target[0] + 1 != this.boardRows[1] - 1 && this.target[0] + 1 != this.bestCell[1]) {
	            this.moveAiTarget(this.target[0] + 1, this.boardCols[1] - 1);
	        } else if (this.target[0] - 1 != 0 && this.target[0] - 1 != this.bestCell[1]) {
	            this.moveAiTarget(this.target[0] - 1, this.boardCols[1] - 1);
	        } else {
	            this.moveAiTarget(this.target[0], 0);
	        }
	    } else {
	        this.moveAiTarget(this.target[0], 0);
	    }
	}

	/**
	 * Column plan helper for a target in row 1 or the upper half: the target's column is pushed up
	 * from the bottom border, and from row 1 the target lands on the top border as the loose
	 * piece. From the top edge, a neighbouring column that is neither border nor the line column
	 * is pushed down instead.
	 */
	private void aimEdgeA() {
	    if (this.cursor[3] == 0) {
	        if (this.target[1] + 1 != this.boardCols[1] - 1 && this.target[1] + 1 != this.bestCell[1]) {
	            this.moveAiTarget(0, this.target[1] + 1);
	        } else if (this.target[1] - 1 != 0 && this.target[1] - 1 != this.bestCell[1]) {
	            this.moveAiTarget(0, this.target[1] - 1);
	        } else {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	        }
	    } else {
	        this.moveAiTarget(this.boardRows[1] - 1, this.target[1]);
	    }
	}

	/**
	 * Mirror of aimEdgeA: the target's column is pushed down from the top, so a target in row
	 * boardRows-2 lands on the bottom border. From the bottom edge, a neighbouring column whose
	 * cells beside the target lack the colour is pushed up instead.
	 */
	private void aimEdgeB() {
	    if (this.cursor[3] == this.boardRows[1] - 1) {
	        if (this.target[1] + 1 != this.boardCols[1] - 1 && this.target[1] + 1 != this.bestCell[1]
	                && this.boardB[this.target[0]][this.target[1] + 1] != this.bestCell[0]) {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1] + 1);
	        } else if (this.target[1] - 1 != 0 && this.target[1] - 1 != this.bestCell[1]
	                && this.boardB[this.target[0]][this.target[1] - 1] != this.bestCell[0]
	                && this.boardB[this.target[0] + 1][this.target[1] - 1] != this.bestCell[0]) {
	            this.moveAiTarget(this.boardRows[1] - 1, this.target[1] - 1);
	        } else {
	            this.moveAiTarget(0, this.target[1]);
	        }
	    } else {
	        this.moveAiTarget(0, this.target[1]);
	    }
	}
	
	/**
	 * Column plan helper for a target right of the line: the target's row is pushed from the right
	 * border, moving the target one step toward the line. From the left edge, a neighbouring row
	 * whose line cell lacks the colour is pushed in from the left instead.
	 */
	private void aimDiagA() {
	    if (this.cursor[4] == 0) {
	        if (this.target[0] + 1 != this.boardRows[1] - 1 && this.boardB[this.target[0] + 1][this.bestCell[1]] != this.bestCell[0]) {
	            this.moveAiTarget(this.target[0] + 1, 0);
	        } else if (this.target[0] - 1 != 0 && this.boardB[this.target[0] - 1][this.bestCell[1]] != this.bestCell[0]) {
	            this.moveAiTarget(this.target[0] - 1, 0);
	        } else {
	            this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	        }
	    } else {
	        this.moveAiTarget(this.target[0], this.boardCols[1] - 1);
	    }
	}

	/**
	 * Mirror of aimDiagA for a target left of the line: the row is pushed from the left border.
	 */
	private void aimDiagB() {
	    if (this.cursor[4] == this.boardCols[1] - 1) {
	        if (this.target[0] + 1 != this.boardRows[1] - 1 && this.boardB[this.target[0] + 1][this.bestCell[1]] != this.bestCell[0]) {
	            this.moveAiTarget(this.target[0] + 1, this.boardCols[1] - 1);
	        } else if (this.target[0] - 1 != 0 && this.boardB[this.target[0] - 1][this.bestCell[1]] != this.bestCell[0]) {
	            this.moveAiTarget(this.target[0] - 1, this.boardCols[1] - 1);
	        } else {
	            this.moveAiTarget(this.target[0], 0);
	        }
	    } else {
	        this.moveAiTarget(this.target[0], 0);
	    }
	}
	
	// ===================== Helper result =====================
	private void checkResult() {
		// Decides the outcome into endFlags and loads the matching overlay picture for state 5. In
		// mode 0 the higher board count wins; in mode 1 the side whose score reached 0 wins.
		this.endFlags = new boolean[3];
		if (this.game.battleMode == 0) {
			if (this.scores[0] == this.scores[1]) {
				this.endFlags[0] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_0");
			} else if (this.scores[0] > this.scores[1]) {
				this.endFlags[1] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_1");
				// count the win
				++this.game.topScores[0];
				// Each player win adjusts the computer's pacing. Every fifth win (lastScore + 1 a
				// multiple of 5) lowers delay by one until it reaches 3, and the next such win
				// switches to extended, after which each win sets delay to randomInt(3) + 3.
				// Example: lastScore 4 and delay 14 give delay 13.
				if (this.extended) {
					this.randomValue = this.game.randomInt(3) + 3;
					this.delay = this.randomValue;
					this.tick = 0;
				} else if ((this.game.lastScore + 1) % 5 == 0) {
					if (this.delay == 3) {
						this.extended = true;
						this.randomValue = this.game.randomInt(3) + 3;
						this.delay = this.randomValue;
						this.tick = 0;
					} else if (this.delay > 3) {
						--this.delay;
						this.tick = 0;
					}
				} else {
					this.tick = 0;
				}
				// lastScore counts wins up to 59. After that, and in extended play, it is replaced
				// by randomInt(60).
				if (this.game.lastScore == 59 || this.extended) {
					this.extended = true;
					this.game.lastScore = this.game.randomInt(60);
				} else {
					++this.game.lastScore;
				}
			} else if (this.scores[0] < this.scores[1]) {
				this.endFlags[2] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_2");
			}
		} else if (this.game.battleMode == 1) {
			if (this.scores[0] == 0 && this.scores[1] > 0) {
				this.endFlags[1] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_1");
				// count the win
				++this.game.topScores[1];
				// Mode 1 uses the same schedule, entering extended play at the first fifth win
				// that finds delay already at 3.
				if ((this.game.lastScore + 1) % 5 == 0) {
					if (this.delay == 3 || this.extended) {
						this.extended = true;
						this.randomValue = this.game.randomInt(3) + 3;
						this.delay = this.randomValue;
						this.tick = 0;
					} else if (this.delay > 3) {
						--this.delay;
						this.tick = 0;
					}
				} else {
					this.tick = 0;
				}
				if (this.game.lastScore == 59 || this.extended) {
					this.extended = true;
					this.game.lastScore = this.game.randomInt(60);
				} else {
					++this.game.lastScore;
				}
			} else if (this.scores[0] > 0 && this.scores[1] == 0) {
				this.endFlags[2] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_2");
			} else if (this.scores[0] == 0 && this.scores[1] == 0) {
				this.endFlags[0] = true;
				this.resultImage = CubeTrixGame.loadImage("/img/play/end_0");
			}
		}
	}

	// ===================== Draw to screen =====================
	private void drawBackground() {
		// Fills the screen and draws the fixed frame: four arrow pictures, three copies of each
		// side background, and the bottom markers, with a different marker while paused. Anchor 20
		// is Graphics.TOP | LEFT.
		this.graphics.setColor(3750201);
		this.graphics.fillRect(0, 0, this.width, this.height);
		this.graphics.drawImage(this.arrowImages[0], 7, 84, 20);
		this.graphics.drawImage(this.arrowImages[1], 99, 84, 20);
		this.graphics.drawImage(this.arrowImages[2], 99, 127, 20);
		this.graphics.drawImage(this.arrowImages[3], 7, 127, 20);
		this.graphics.drawImage(this.bgImages[0], 0, -23, 20);
		this.graphics.drawImage(this.bgImages[0], 0, 45, 20);
		this.graphics.drawImage(this.bgImages[0], 0, 129, 20);
		this.graphics.drawImage(this.bgImages[1], this.width - this.bgImages[1].getWidth(), -25, 20);
		this.graphics.drawImage(this.bgImages[1], this.width - this.bgImages[1].getWidth(), 49, 20);
		this.graphics.drawImage(this.bgImages[1], this.width - this.bgImages[1].getWidth(), 130, 20);
		this.graphics.drawImage(this.markerImages[0], 5, this.height - this.markerImages[0].getHeight() - 1, 20);
		if (this.game.paused) {
			this.graphics.drawImage(this.markerImages[2], 85, this.height - this.markerImages[2].getHeight() - 1, 20);
		} else {
			this.graphics.drawImage(this.markerImages[1], 90, this.height - this.markerImages[1].getHeight() - 1, 20);
		}
	}

	// . board build-up animation
	private void drawBoard(int p) {
		// Build-up animation for side p, drawn as a diamond: each row starts one diagonal step
		// further left and down, and each column steps right and down. The drawn square grows from
		// the centre every three frames. Its outer ring shows the empty picture, the next ring the
		// cycling altBlockImages, and only cells deeper inside show their colours. Tiles are 10 by
		// 5 for the player and 8 by 4 for the computer.
		int first = 0, last = 0, tileW = 10, tileH = 5;
		if (p == 1) {
			tileW = 8;
			tileH = 4;
		}
		this.grid = new int[this.boardRows[0]][this.boardCols[0]];
		this.originY = 0;
		this.originX = 0;
		int f;
		if (p == 0) {
			f = this.frameA;
			this.grid = this.boardA;	
		} else {
			f = this.frameB;
			this.grid = this.boardB;	
		}
		// A 7-row board shows the centre 3 by 3 in frames 0 to 2, 5 by 5 in frames 3 to 5 and the
		// full 7 by 7 in frames 6 to 8; frame 9 ends the animation.
		if (this.boardRows[p] == 7) {
			if (f <= 2) {
				first = 2;
				last = 4;
				this.setPlayerFrame(0 + p * 100);
			} else if (f <= 5) {
				first = 1;
				last = 5;
				this.setPlayerFrame(1 + p * 100);
			} else if (f <= 8) {
				first = 0;
				last = 6;
				this.setPlayerFrame(2 + p * 100);
			}
			if (p == 0) {
				this.originX = this.offsetX [0];
				this.originY = this.offsetY[0];
			} else {
				this.originX = this.offsetX [1];
				this.originY = this.offsetY[1];
			}
			for (int r = first; r <= last; ++r) {
				for (int c = first; c <= last; ++c) {
					int x = c - first;
					// With the full square (first 0, last 6), rows and columns 2 to 4 show
					// colours, ring 1 cycles and ring 0 is empty.
					if (r > first + 1 && r < last - 1 && c > first + 1 && c < last - 1) {
						this.graphics.drawImage(this.blockImages[this.grid[r][c] + p * 8], this.originX + x * tileW, this.originY + x * tileH, 20);
					} else if (r > first && r < last && c > first && c < last) {
						this.graphics.drawImage(this.altBlockImages[f % 3 + p * 3], this.originX + x * tileW, this.originY + x * tileH, 20);
					} else {
						this.graphics.drawImage(this.blockImages[5 + p * 8], this.originX + x * tileW, this.originY + x * tileH, 20);
					}
				}
				this.setPlayerFrame(3 + p * 100);
				if (p == 0) {
					this.originX = this.offsetX [0];
					this.originY = this.offsetY[0];
				} else {
					this.originX = this.offsetX [1];
					this.originY = this.offsetY[1];
				}
			}
			// anim last frame
			if (p == 0) {
				// Frames advance only while play is not frozen, so the animation waits under the
				// menu or the pause.
				if (!this.game.menuOpen && !this.game.paused) {
					++this.frameA;
				}
				// The player's animation ends through step 1, which switches to the live board and
				// checks it.
				if (this.frameA == 9) {
					this.step = 1;
				}
			}
			if (p == 1) {
				if (!this.game.menuOpen && !this.game.paused) {
					++this.frameB;
				}
				// The computer's animation ends here directly: the live board takes over at the
				// play position and runAi starts.
				if (this.frameB == 9) {
					this.shown[1] = false;
					this.frameB = 0;
			        this.setPlayerFrame(102);
		            this.moving = true;
					return;
				}
			}
		} else if (this.boardRows[p] == 6) {
			if (f <= 2) {
				first = 1;
				last = 4;
				this.setPlayerFrame(1 + p * 100);
			} else if (f <= 5) {
				first = 0;
				last = 5;
				this.setPlayerFrame(2 + p * 100);
			}
			if (p == 0) {
				this.originX = this.offsetX [0];
				this.originY = this.offsetY[0];
			} else {
				this.originX = this.offsetX [1];
				this.originY = this.offsetY[1];
			}
			for (int r = first; r <= last; ++r) {
				for (int c = first; c <= last; ++c) {
					int x = c - first;
					if (r > first + 1 && r < last - 1 && c > first + 1 && c < last - 1) {
						this.graphics.drawImage(this.blockImages[this.grid[r][c] + p * 8], this.originX + x * tileW, this.originY + x * tileH, 20);
					} else if (r > first && r < last && c > first && c < last) {
						this.graphics.drawImage(this.altBlockImages[f % 3 + p * 3], this.originX + x * tileW, this.originY + x * tileH, 20);
					} else {
						this.graphics.drawImage(this.blockImages[5 + p * 8], this.originX + x * tileW, this.originY + x * tileH, 20);
					}
				}
				this.setPlayerFrame(3 + p * 100);
				if (p == 0) {
					this.originX = this.offsetX [0];
					this.originY = this.offsetY[0];
				} else {
					this.originX = this.offsetX [1];
					this.originY = this.offsetY[1];
				}
			}
			// anim last frame
			if (p == 0) {
				if (!this.game.menuOpen && !this.game.paused) {
					++this.frameA;
				}
				if (this.frameA == 6) {
					this.step = 1;
				}
			}
			if (p == 1) {
				if (!this.game.menuOpen && !this.game.paused) {
					++this.frameB;
				}
				if (this.frameB == 6) {
					this.shown[1] = false;
					this.frameB = 0;
			        this.setPlayerFrame(102);
		            this.sideStep = 2;
				}
			}
		}
	}

	// . board in play
	private void drawBoardSide(int p) {
		// Draws the live board of side p cell by cell in the same diamond layout as drawBoard,
		// then resets the origin to the play position for the next frame.
		int tileW = 10;
		int tileH = 5;
		if (p == 1) {
			tileW = 8;
			tileH = 4;
		}
		this.originY = 0;
		this.originX = 0;
		this.colCount = 0;
		this.rowCount = 0;
		if (p == 0) {
			this.grid = this.boardA;
			this.originX = this.offsetX [0];
			this.originY = this.offsetY[0];
			this.rowCount = this.boardRows[0];
			this.colCount = this.boardCols[0];
		} else {
			this.grid = this.boardB;
			this.originX = this.offsetX [1];
			this.originY = this.offsetY[1];
			this.rowCount = this.boardRows[1];
			this.colCount = this.boardCols[1];
		}
		for (int y = 0; y < this.rowCount; ++y) {
			for (int x = 0; x < this.colCount; ++x) {
				int value = this.grid[y][x];
				int index;
				// While a side is hidden by the other side's block item, every non-empty cell
				// shows picture 7, so its colour cannot be seen; cells of value 5 still show as
				// empty.
				if (p == 0 && this.flags[5]) {
					if (value != 5) {
						index = 7;
					} else {
						index = value;
					}
				} else if (p == 1 && this.flags[1] && value != 5) {
					index = 7;
				} else {
					index = value;
				}
				// Adding p * 8 switches to the computer's picture set, per the layout in
				// loadBlockImages.
				this.graphics.drawImage(this.blockImages[index + p * 8], this.originX + x * tileW, this.originY + x * tileH, 20);
			}
			this.setPlayerFrame(3 + p * 100);
			if (p == 0) {
				this.originX = this.offsetX [0];
				this.originY = this.offsetY[0];
			} else {
				this.originX = this.offsetX [1];
				this.originY = this.offsetY[1];
			}
		}
		this.setPlayerFrame(2 + p * 100);
	}

	/**
	 * Draws the side labels and numbers: both scores in mode 1, the hint colour and the countdown
	 * in mode 0. Numbers use two digits, with the tens left out when zero, and the right-hand
	 * units digit is drawn by the shared last line. In mode 1 a score of 100 is drawn with picture
	 * 10 alone.
	 */
	private void drawScores() {
		// && binds tighter than ||, so the left label always shows in mode 1 and in mode 0 only
		// while a hint is shown.
		if (this.game.battleMode == 0 && this.nextPiece != 9 || this.game.battleMode == 1) {
			this.graphics.drawImage(this.signImages[0], 2, 54, 20);
		}
		this.graphics.drawImage(this.signImages[1], 92, 54, 20);
		if (this.game.battleMode == 1) {
			if (this.scores[0] == 100) {
				this.graphics.drawImage(this.digitImages[10], 3, 58, 20);
			} else {
				this.digits[0] = this.scores[0] / 10;
				this.digits[1] = this.scores[0] - this.digits[0] * 10;
				if (digits[0] > 0) {
					this.graphics.drawImage(this.digitImages[digits[0]], 5, 58, 20);
				}
				this.graphics.drawImage(this.digitImages[digits[1]], 15, 59, 20);
			}
			if (this.scores[1] == 100) {
				this.graphics.drawImage(this.digitImages[10], 93, 58, 20);
				// A right-hand score of 100 returns early, skipping the shared units digit.
				return;
			}
			this.digits[0] = this.scores[1] / 10;
			this.digits[1] = this.scores[1] - this.digits[0] * 10;
			if (digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[digits[0]], 95, 58, 20);
			}
		} else if (this.game.battleMode == 0) {
			if (this.nextPiece != 9) {
				this.graphics.drawImage(this.insetBlockImages[this.nextPiece], 8, 56, 20);
			}
			this.digits[0] = this.timer[0] / 10;
			this.digits[1] = this.timer[0] - this.digits[0] * 10;
			if (this.digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[this.digits[0]], 95, 58, 20);
			}
		} else {
			// Any other battleMode value draws no numbers and skips the shared units digit.
			return;
		}
		this.graphics.drawImage(this.digitImages[digits[1]], 105, 59, 20);
	}

	/**
	 * Shows each side's last mode 1 combo while bonusTimers is below 5: the combo picture when
	 * more than one point was taken, then the points in two digits and the tag. Example: a value
	 * of 6 draws the combo picture, a single 6 and the tag.
	 */
	private void drawBonuses() {
		if (this.bonusTimers[0] < 5) {
			if (this.bonusValues[0] > 1) {
				this.graphics.drawImage(this.comboImage, this.width / 2, 81, 17);
			}
			this.digits[0] = this.bonusValues[0] / 10;
			this.digits[1] = this.bonusValues[0] - this.digits[0] * 10;
			if (this.digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[digits[0]], 35, 98, 20);
			}
			this.graphics.drawImage(this.digitImages[this.digits[1]], 46, 98, 20);
			this.graphics.drawImage(this.tagImage, 63, 98, 20);
		}
		if (this.bonusTimers[1] < 5) {
			if (this.bonusValues[1] > 1) {
				this.graphics.drawImage(this.comboImage, this.width / 2, 7, 17);
			}
			this.digits[0] = this.bonusValues[1] / 10;
			this.digits[1] = this.bonusValues[1] - this.digits[0] * 10;
			if (this.digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[digits[0]], 35, 24, 20);
			}
			this.graphics.drawImage(this.digitImages[this.digits[1]], 46, 24, 20);
			this.graphics.drawImage(this.tagImage, 63, 24, 20);
		}
	}

	/**
	 * Draws the item effects for both sides. Flags 0 to 3 belong to the player and 4 to 7 to the
	 * computer. A side's slot animation and block picture appear over the other side's board,
	 * while its whole-board marker (stepCounters) and next-board marker (delays) appear over its
	 * own board. The block picture alternates with toggles.
	 */
	private void drawItems() {
		if (this.flags[0]) {
			this.graphics.drawImage(this.itemImages[2], this.slotPosA[0+this.phaseA[0]*4][0], this.slotPosA[0+this.phaseA[0]*4][1], 20);
			this.graphics.drawImage(this.itemImages[3], this.slotPosA[1+this.phaseA[0]*4][0], this.slotPosA[1+this.phaseA[0]*4][1], 20);
			this.graphics.drawImage(this.itemImages[4], this.slotPosA[2+this.phaseA[0]*4][0], this.slotPosA[2+this.phaseA[0]*4][1], 20);
			this.graphics.drawImage(this.itemImages[2], this.slotPosA[3+this.phaseA[0]*4][0], this.slotPosA[3+this.phaseA[0]*4][1], 20);
		}
		if (this.flags[1]) {
			if (this.toggles[0] == 0) {
				this.graphics.drawImage(this.itemImages[0], 48, 30, 20);
			} else {
				this.graphics.drawImage(this.itemImages[1], 48, 30, 20);
			}
		}
		if (this.stepCounters[0] < 5) {
			this.graphics.drawImage(this.digitImages[1], 41, 92, 20);
			this.graphics.drawImage(this.tagImage, 54, 92, 20);
		}
		if (this.flags[3] && this.delays[0] < 5) {
			this.graphics.drawImage(this.digitImages[4], 43, 94, 20);
			this.graphics.drawImage(this.digitImages[11], 54, 94, 20);
			this.graphics.drawImage(this.digitImages[4], 66, 94, 20);
		}
		if (this.flags[4]) {
			this.graphics.drawImage(this.itemImages[2], this.slotPosB[0+this.phaseA[1]*4][0], this.slotPosB[0+this.phaseA[1]*4][1], 20);
			this.graphics.drawImage(this.itemImages[3], this.slotPosB[1+this.phaseA[1]*4][0], this.slotPosB[1+this.phaseA[1]*4][1], 20);
			this.graphics.drawImage(this.itemImages[4], this.slotPosB[2+this.phaseA[1]*4][0], this.slotPosB[2+this.phaseA[1]*4][1], 20);
			this.graphics.drawImage(this.itemImages[2], this.slotPosB[3+this.phaseA[1]*4][0], this.slotPosB[3+this.phaseA[1]*4][1], 20);
		}
		if (this.flags[5]) {
			if (this.toggles[1] == 0) {
				this.graphics.drawImage(this.itemImages[0], 48, 104, 20);
			} else {
				this.graphics.drawImage(this.itemImages[1], 48, 104, 20);
			}
		}
		if (this.stepCounters[1] < 5) {
			this.graphics.drawImage(this.digitImages[1], 41, 17, 20);
			this.graphics.drawImage(this.tagImage, 54, 17, 20);
		}
		if (this.flags[7] && this.delays[1] < 5) {
			this.graphics.drawImage(this.digitImages[4], 43, 20, 20);
			this.graphics.drawImage(this.digitImages[11], 54, 20, 20);
			this.graphics.drawImage(this.digitImages[4], 66, 20, 20);
		}
	}

	/**
	 * Shows the reset picture over a side's board during the frames after it was rebuilt as stuck.
	 * Anchor 17 is TOP | HCENTER.
	 */
	private void drawReset() {
		if (this.fades[0] < 5) {
			this.graphics.drawImage(this.resetImage, this.width / 2, 94, 17);
		}
		if (this.fades[1] < 5) {
			this.graphics.drawImage(this.resetImage, this.width / 2, 20, 17);
		}
	}

	/**
	 * State 5 overlay: in mode 0 both board counts are drawn as up to three digits, with a zero
	 * hundreds or zero tens digit left out, and then the result picture is centred. Example: 42
	 * gives digits 0, 4, 2, so only 4 and 2 are drawn.
	 */
	private void drawResult() {
		if (this.game.battleMode == 0) {
			this.digits[0] = this.scores[0] / 100;
			this.digits[1] = (this.scores[0] - this.digits[0] * 100) / 10;
			this.digits[2] = this.scores[0] - this.digits[0] * 100 - this.digits[1] * 10;
			if (this.digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[digits[0]], 30, 95, 20);
			}
			if (this.digits[1] > 0) {
				this.graphics.drawImage(this.digitImages[digits[1]], 41, 95, 20);
			}
			this.graphics.drawImage(this.digitImages[digits[2]], 52, 95, 20);
			this.graphics.drawImage(this.tagImage, 66, 95, 20);
			this.digits[0] = this.scores[1] / 100;
			this.digits[1] = (this.scores[1] - this.digits[0] * 100) / 10;
			this.digits[2] = this.scores[1] - this.digits[0] * 100 - this.digits[1] * 10;
			if (this.digits[0] > 0) {
				this.graphics.drawImage(this.digitImages[digits[0]], 30, 20, 20);
			}
			if (this.digits[1] > 0) {
				this.graphics.drawImage(this.digitImages[digits[1]], 41, 20, 20);
			}
			this.graphics.drawImage(this.digitImages[digits[2]], 52, 20, 20);
			this.graphics.drawImage(this.tagImage, 66, 20, 20);
		}
		this.graphics.drawImage(this.resultImage, this.width / 2, this.height / 2 - 20, 17);
	}

	/**
	 * Summary screen: the panel, then the result and state pictures chosen by endFlags, then two
	 * four-digit numbers drawn with leading zeros. The first is the mode's entry of topScores; the
	 * second is a fixed value, 50 in mode 0 and 49 in mode 1. Example: topScores 7 is drawn as
	 * 0007.
	 */
	private void drawHud() {
		this.game.drawPanel(5);
		
		this.graphics.drawImage(this.resultImage, width / 2, 9, 17);
		if (this.endFlags[0] == true) {
			this.graphics.drawImage(this.stateImages[0], width/2, 113, 17);
		} else if (this.endFlags[1] == true) {
			this.graphics.drawImage(this.stateImages[0], 11, 113, 20);
			this.graphics.drawImage(this.stateImages[1], 51, 113, 20);
		} else if (this.endFlags[2] == true) {
			this.graphics.drawImage(this.stateImages[0], width/2, 113, 17);
		}
		if (this.game.battleMode == 0) {
			displayScore = 50;
			targetScore = this.game.topScores[0];
		} else if (this.game.battleMode == 1) {
			displayScore = 49;
			targetScore = this.game.topScores[1];
		}
		this.graphics.drawImage(this.scoreImages[0], 18, 29, 20);
		this.graphics.drawImage(this.scoreImages[2], 63, 29, 20);
		this.digits[0] = targetScore / 1000;
		this.digits[1] = (targetScore - this.digits[0] * 1000) / 100;
		this.digits[2] = (targetScore - (this.digits[0] * 1000 + this.digits[1] * 100)) / 10;
		this.digits[3] = targetScore - (this.digits[0] * 1000 + this.digits[1] * 100 + this.digits[2] * 10);
		for (int p = 0; p < 4; ++p) {
			this.graphics.drawImage(this.digitImages[this.digits[p]], 40 + p * 10, 39, 20);
		}
		this.graphics.drawImage(this.scoreImages[1], 18, 51, 20);
		this.graphics.drawImage(this.scoreImages[2], 63, 51, 20);
		this.digits[0] = this.displayScore / 1000;
		this.digits[1] = (this.displayScore - this.digits[0] * 1000) / 100;
		this.digits[2] = (this.displayScore - (this.digits[0] * 1000 + this.digits[1] * 100)) / 10;
		this.digits[3] = this.displayScore - (this.digits[0] * 1000 + this.digits[1] * 100 + this.digits[2] * 10);
		for (int p = 0; p < 4; ++p) {
			this.graphics.drawImage(this.digitImages[this.digits[p]], 40 + p * 10, 61, 20);
		}
	}

 }

/*
 * Runs the game's canvas. A thread started in the constructor repaints and then sleeps in a loop
 * until screenState becomes STATE_EXIT, while paint and keyPressed route each frame and key to the
 * screen object that matches screenState. changeScreen is the one place that builds or drops
 * IntroScreen, MenuScreen, PlayScreen and BoardScreen, loads their images and sets screenState,
 * which it parks at 90 meanwhile. The class also holds the settings and image arrays its drawing
 * methods use, draws the shared menu panels, and saves options, top scores and the puzzle board as
 * integer records through recordBuffer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CubeTrixGame extends Canvas implements Runnable {
	/**
	 * GAME_BATTLE_START, GAME_MODE_MENU and GAME_MAIN_MENU are never shown as such.
	 * changeScreen shows the first as GAME_BATTLE and the other two as GAME_MENU.
	 */
	final static int GAME_LOAD = 1;
	final static int GAME_INTRO = 2;
	final static int GAME_MENU = 4;
	final static int GAME_BATTLE = 6;
	final static int GAME_BATTLE_START = 7;
	final static int GAME_MODE_MENU = 8;
	final static int GAME_PUZZLE = 9;
	final static int GAME_TUTORIAL = 10;
	final static int GAME_MAIN_MENU = 11;

	/**
	 * A screenState of 99 ends the run loop; changeScreen(STATE_EXIT) also calls notifyDestroyed.
	 */
	final static int STATE_EXIT = 99;

	/**
	 * Help pages indexed by drawMenu's page argument: six rows, of which drawMenu draws the first
	 * five strings, one centred line each.
	 */
	String[][] helpText = {
			{ "[Item]", "If gets more clear","sets than your rival","in a limited time, you", "will get win. Random" },
			{ "item will be started.","you must delete the", "same color line wej94ith", "the color which color","is in the left window" },
			{ "[Speed]", "If you make point 0","before opponent's,","you will win.there is","no limited item and"},
			{"no limited timer. If","you delete a line,will ","decrease your point.","1P is your point. 2P","is competitor's point." },
			{ "[Puzzle]", "Remove all the cubes","in a limited numbers","of turns, which is in ","the right window." }, { "Try on 40 puzzle", "", "", "", "", "" } };

	RagMerchant midlet;

	IntroScreen introScreen;
	MenuScreen menuScreen;
	PlayScreen playScreen;
	BoardScreen boardScreen;

	Graphics graphics;
	Font font;



	Random random = new Random();
	Thread gameThread;

	/**
	 * Negative raw key codes for arrows, soft keys and fire; the action codes use Canvas's star
	 * and digit key constants.
	 */
	public int keyUp = -1;
	public int keySoftLeft = -6;
	public int keyDown = -2;
	public int keyFire = -5;
	public int keyLeft = -20;
	public int keySoftRight = -8;
	public int keyStart = -21;
	public int keyClear = -22;

	public int actionCodeA = KEY_STAR;
	public int actionCodeB = KEY_NUM4;
	public int actionCodeC = KEY_NUM5;
	public int actionCodeD = KEY_NUM6;

	SoundPlayer soundPlayer;
	
	Image loadingImage;

	Image[] milestoneImages;
	Image[] menuImages;
	Image[] menuSelectImages;
	Image[] subMenuImages;
	Image[] titleImages;
	Image[] charImages;

	/**
	 * Starts at 0, which no case in paint or keyPressed handles, so nothing is drawn or dispatched
	 * until startApp moves it to GAME_LOAD.
	 */
	int screenState;
	int screenWidth;
	int screenHeight;

	/** Frame delays in milliseconds, indexed by speed setting. */
	int[] frameDelays = { 210, 160, 110, 55, 5 };
	
	int selectedRow;
	int selectedSide;

	/**
	 * Index into frameDelays, 0 to 4; the options page also draws one speed bar per step.
	 */
	int speedIndex;
	/**
	 * Used as a flag where any value above 0 means sound on; it is also passed to SoundPlayer.play
	 * as the level.
	 */
	int soundEnabled;
	int difficulty;

	int timerLimit;

	boolean paused;
	boolean menuOpen;
	boolean loadingVisible;

	/**
	 * Puzzle progress as 5 rows of 8 ints, created by loadPuzzle and stored as one 40-int record.
	 */
	int[][] puzzleBoard;

	/**
	 * Best score per mode: loadTopScores logs index 0 as the item mode and 1 as the speed mode,
	 * and any value above 0 makes the menu report progress.
	 */
	int[] topScores;
	int lastScore;
	int[] puzzleSelection;
	/**
	 * Scratch array shared by every record save and load; loadRecord fills it only when a record
	 * exists, so each caller sets it back to null for the next null check to mean no record.
	 */
	int[] recordBuffer;
	
	
	int battleMode;

	int[] rankingTableA = { 49, 33, 20, 13, 10 };
	int[] rankingTableB = { 50, 33, 20, 15, 10 };

	/**
	 * Steps down by one and wraps 0 round to max, e.g. with max 4: 3 gives 2, 0 gives 4.
	 */
	public static int decrementWrap(int value, int max) {
		if (value > 0)
			return value - 1;
		else
			return max;
	}

	/**
	 * Steps up by one and wraps max, or anything above it, to 0, e.g. with max 4: 3 gives 4, 4
	 * gives 0.
	 */
	public static int incrementWrap(int value, int max) {
		if (value < max)
			return value + 1;
		else
			return 0;
	}

	/**
	 * The render thread starts before the size fields are set; paint draws nothing until
	 * screenState is set.
	 */
	public CubeTrixGame(Display display, RagMerchant midlet) {
		paused = false;
		menuOpen = false;
		font = Font.getDefaultFont();
		topScores = new int[] {0,0};
		puzzleSelection = new int[] {0,0};
		loadingVisible = false;
		speedIndex = 4;
		soundEnabled = 1;
		difficulty = 1;
		timerLimit = 99;
		
		selectedRow = 0;
		selectedSide = 0;
		
		battleMode = 9;
		
		setFullScreenMode(true);
		this.midlet = midlet;
		gameThread= new Thread(this);
		gameThread.start();
		// Height is fixed at 149 rather than read from the canvas, while the width follows the
		// full-screen canvas; drawLoadingImage centres on both.
		screenHeight= 149;
		screenWidth=getWidth();
	}

	public final void run() {
		System.gc();
		// Each pass repaints and waits for paint to finish before sleeping; intro and menu always
		// pace at frameDelays[3] = 55 ms, other screens at the chosen speed, e.g. index 4 gives 5
		// ms.
		while (screenState != STATE_EXIT) {
			repaint();
			serviceRepaints();
			try {
				if ((screenState == GAME_INTRO) || (screenState == GAME_MENU))
					Thread.sleep(frameDelays[3]);
				else
					Thread.sleep(frameDelays[speedIndex]);
			} catch (Exception localException) {
			}
		}

	}

	/**
	 * Synchronized on the canvas so two key events never run at once; while changeScreen holds
	 * screenState at 90, no case matches and keys are dropped.
	 */
	public final synchronized void keyPressed(int keyCode) {
		switch (screenState) {
		case GAME_INTRO:

			introScreen.onKey(keyCode);
			break;
		case GAME_MENU:
			menuScreen.handleKey(keyCode);
			break;
		case GAME_BATTLE:
			playScreen.onKey(keyCode);
			break;
		case GAME_PUZZLE:
		case GAME_TUTORIAL:
			boardScreen.onKey(keyCode);
			break;
		}	
	}

	protected final void showNotify() {
	}

	/**
	 * Pauses only a match in progress whose in-game menu is not open. While paused is set,
	 * playSound starts nothing.
	 */
	protected final void hideNotify() {
		if (soundEnabled > 0) {
			stopSound();
		}

		if ((playScreen != null) && (playScreen.state == playScreen.playState) && (!menuOpen))
			paused = true;
		if ((boardScreen != null) && (boardScreen.stage == boardScreen.playStage) && (!menuOpen))
			paused = true;
	}

	/**
	 * drawPanel, drawMenu and drawLoadingImage draw through this stored Graphics, so they must run
	 * while a paint call is in progress.
	 */
	public final void paint(Graphics gr) {

		graphics = gr;
		switch (screenState) {
		// The first frame after startApp moves on to the intro, running changeScreen on the paint
		// thread.
		case GAME_LOAD:
			changeScreen(GAME_INTRO);
			break;
		case GAME_INTRO:
			introScreen.paint(gr);
			break;
		case GAME_MENU:
			menuScreen.paint(gr);
			break;
		case GAME_BATTLE:
			playScreen.paint(gr);
			break;
		case GAME_PUZZLE:
		case GAME_TUTORIAL:
			boardScreen.paint(gr);
			break;
		}

		// Drawn after the screen, and even while screenState is 90, so it covers whatever is
		// showing.
		if (loadingVisible)
			drawLoadingImage();
	}

	/**
	 * Appends .png and, after logging, returns null if the image can't be created, so the image
	 * arrays may hold null entries.
	 */
	public static Image loadImage(String name) {

		Image img = null;
		try {
			img = Image.createImage(name + ".png");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("exception at create number image:" + name + ".png");
		}
		return img;
	}

	public final void loadMilestoneImages() {
		milestoneImages = new Image[7];
		for (int i = 0; i < 7; i++) {
			milestoneImages[i] = loadImage("/img/milestone/ms_" + i);
		}
	}

	public final void freeMilestoneImages() {
		milestoneImages = null;
	}

	/**
	 * menuImages 5 to 9 are the highlighted forms of 0 to 4 that drawMenu swaps in for the
	 * selected row.
	 */
	public final void loadMenuImages() {
		menuImages = new Image[10];
		for (int i = 0; i < 10; i++)
			menuImages[i] = loadImage("/img/menu/list_" + i);
		menuSelectImages = new Image[4];
		for (int i = 0; i < 4; i++)
			menuSelectImages[i] = loadImage("/img/menu/msel_" + i);
		subMenuImages = new Image[9];
		subMenuImages[0] = loadImage("/img/menu/sub_14");
		subMenuImages[1] = loadImage("/img/menu/sub_15");
		subMenuImages[2] = loadImage("/img/menu/7");
		subMenuImages[3] = loadImage("/img/menu/sub_16");
		subMenuImages[4] = loadImage("/img/menu/sub_17");
		subMenuImages[5] = loadImage("/img/menu/sub_20");
		subMenuImages[6] = loadImage("/img/menu/sub_21");
		subMenuImages[7] = loadImage("/img/menu/sub_6");
		subMenuImages[8] = loadImage("/img/menu/sub_7");
		titleImages = new Image[3];
		titleImages[0] = loadImage("/img/top_title/tt_7");
		titleImages[1] = loadImage("/img/top_title/tt_8");
		titleImages[2] = loadImage("/img/menu/m_2");

		// Entries 0 to 9 come from ch_26 to ch_35 and entry 10 from ch_41; freeMenuImages keeps
		// this array.
		charImages = new Image[11];
		for (int i = 0; i < 10; i++)
			charImages[i] = loadImage("/img/char/ch_" + (i + 26));
		charImages[10] = loadImage("/img/char/ch_41");
	}

	public final void freeMenuImages() {
		menuImages = null;
		menuSelectImages = null;
		subMenuImages = null;
		titleImages = null;
	}

	/**
	 * Folds nextInt into 0..range-1 by taking the remainder and flipping its sign, e.g. nextInt
	 * -17 with range 5 gives -2, then 2; range must not be 0.
	 */
	public final int randomInt(int range) {

		int index = random.nextInt() % range;
		if (index < 0)
			index = -index;
		return index;
	}
	public final void changeScreen(int state) {
		// 90 matches no case in paint or keyPressed, so while a screen is being built the render
		// thread draws only the loading image, if shown, and keys are ignored.
		screenState = 90;
		switch (state) {
		case GAME_LOAD:
			// Scores and the SoundPlayer are ready before any screen can play sound.
			loadTopScores();
			soundPlayer = new SoundPlayer(this);
			break;
		case GAME_INTRO:
			if (introScreen == null) {
				introScreen = new IntroScreen(this, screenWidth, screenHeight);
			}
			introScreen.loadImages();
			introScreen.setState(introScreen.firstState);
			break;
		case GAME_MENU:
			if (menuScreen == null) {
				menuScreen = new MenuScreen(this, screenWidth, screenHeight);
			}
			if (introScreen != null) {
				// Dropped so the next GAME_INTRO builds a fresh IntroScreen.
				introScreen = null;
			}
			if (soundEnabled > 0) {
				stopSound();
			}
			menuScreen.loadImages(1);
			menuScreen.loadImages(3);
			menuScreen.setScreenId(4);
			menuScreen.setSubState(3);
			loadMilestoneImages();
			menuScreen.loadExtraImages(9);
			menuScreen.nextState = 999;
			menuScreen.inputEnabled = true;
			hideLoadingImage();
			break;
		case GAME_BATTLE_START:
			if (playScreen == null) {
				playScreen = new PlayScreen(this, screenWidth, screenHeight);
			}
			// Because paint draws the loading image even while screenState is 90, it stays visible
			// while the battle is built, until hideLoadingImage below.
			showLoadingImage();
			playScreen.resetRound();

			if(soundEnabled > 0)
				playSound(true, 1, soundEnabled);

			// Both sides, 0 and 1, get their state and boards before images load and each side is
			// started.
			for (int i = 0; i < 2; i++) {
				playScreen.initSide(i);
				playScreen.buildBoards(i);
			}
			// Needs menuScreen from an earlier selection, and modeIndex must be 0 or 1.
			lastScore = topScores[menuScreen.modeIndex];
			playScreen.loadBlockImages();
			playScreen.loadImages();
			playScreen.startSide(0);
			playScreen.startSide(1);
			// Entering playState is what hideNotify checks to decide whether to pause.
			playScreen.setState(playScreen.playState);
			playScreen.setSubState(1);
			hideLoadingImage();
			break;
		case GAME_MODE_MENU:
			// Dropping the play and board screens makes the next battle or puzzle build fresh
			// objects.
			if (playScreen != null) {
				playScreen = null;
			}
			if (boardScreen != null) {
				boardScreen = null;
			}
			if (menuScreen == null) {
				menuScreen = new MenuScreen(this, screenWidth, screenHeight);
			}

			selectedSide = 0;
			selectedRow = 0;

			// Only ever sets hasProgress, when some top score is above 0; it is not cleared here.
			for (int i = 0; i < 2; i++) {
				if (topScores[i] > 0) {
					menuScreen.hasProgress = true;
					break;
				}
			}

			menuScreen.loadImages(3);
			menuScreen.reset();

			if (state == GAME_MAIN_MENU) {
				menuScreen.menuColumn = 1;
			}

			menuScreen.setScreenId(4);
			menuScreen.setSubState(1);

			hideLoadingImage();
			break;
		case GAME_PUZZLE:
			if (boardScreen == null) {
				boardScreen = new BoardScreen(this, screenWidth, screenHeight);
			}
			loadPuzzle();
			boardScreen.loadSelectionImages();
			boardScreen.resetSelection();
			boardScreen.setState(boardScreen.puzzleState);
			boardScreen.setStage(boardScreen.selectStage);
			break;
		case GAME_TUTORIAL:
			if (boardScreen == null) {
				boardScreen = new BoardScreen(this, screenWidth, screenHeight);
			}
            boardScreen.loadStageImages(1);
            boardScreen.loadLevel(99);
            boardScreen.setState(boardScreen.tutorialState);
            boardScreen.setStage(boardScreen.textStage);
			if(soundEnabled > 0)
				playSound(true, 1, soundEnabled);
			break;
		// Same as GAME_MODE_MENU except that both menu image sets load, menuColumn becomes 1 and
		// the sub-state is 3.
		case GAME_MAIN_MENU:
			if (playScreen != null) {
				playScreen = null;
			}
			if (boardScreen != null) {
				boardScreen = null;
			}
			if (menuScreen == null) {
				menuScreen = new MenuScreen(this, screenWidth, screenHeight);
			}
			menuScreen.loadImages(3);
			menuScreen.loadImages(1);
			menuScreen.reset();
			selectedSide = 0;
			selectedRow = 0;

			for (int i = 0; i < 2; i++) {
				if (topScores[i] > 0) {
					menuScreen.hasProgress = true;
					break;
				}
			}

			if (state == GAME_MAIN_MENU) {
				menuScreen.menuColumn = 1;
			}
			menuScreen.setScreenId(4);
			menuScreen.setSubState(3);
			hideLoadingImage();
			break;
		// screenState then becomes 99 below, which also ends the run loop.
		case STATE_EXIT:
			midlet.notifyDestroyed();
			break;
		}

		if (state == GAME_BATTLE_START)
			screenState = GAME_BATTLE;
		else if ((state == GAME_MODE_MENU) || (state == GAME_MAIN_MENU))
			screenState = GAME_MENU;
		else
			screenState = state;
	}

	/**
	 * Loads the image anew on each call; hideLoadingImage drops it again.
	 */
	public final void showLoadingImage() {
		loadingVisible = true;
		loadingImage = loadImage("/img/load");
	}
	public final void hideLoadingImage() {
		loadingVisible = false;
		loadingImage = null;
	}

	/**
	 * Track 11 is played as track 3. While the in-game menu is open, only track 11 still plays.
	 */
	public final void playSound(boolean repeat, int track, int enabled) {
		if ((!menuOpen) && (!paused)) {
			if (track != 11)
				soundPlayer.play(track, enabled);
			else
				soundPlayer.play(3, enabled);
		} else if ((menuOpen) && (track == 11))
			soundPlayer.play(3, enabled);
	}

	public final void stopSound() {
		soundPlayer.stop();
	}

	/**
	 * Anchor 3 is HCENTER|VCENTER, so the image is centred on the middle of the fixed-height area.
	 */
	private void drawLoadingImage() {
		graphics.drawImage(loadingImage, screenWidth / 2, screenHeight / 2, 3);
	}

	/**
	 * Every type except 7 first paints five blue bands from y 0 to 160; types 0 to 5, 7 and 8 then
	 * add a centred 114-pixel white frame with 108-pixel dark inner areas, e.g. width 176 puts
	 * them at x 31 and 34. Anchor 20 is TOP|LEFT.
	 */
	public final void drawPanel(int type) {
		if (type != 7) {
			graphics.setColor(0x6DFE);
			graphics.fillRect(0, 0, screenWidth, 28);
			graphics.setColor(0x99FA);
			graphics.fillRect(0, 28, screenWidth, 30);
			graphics.setColor(0x24B6FE);
			graphics.fillRect(0, 58, screenWidth, 30);
			graphics.setColor(0x24DBFE);
			graphics.fillRect(0, 88, screenWidth, 30);
			graphics.setColor(0x6DFEFE);
			graphics.fillRect(0, 118, screenWidth, 42);
		}

		if (type == 0) {
			graphics.drawImage(milestoneImages[0], (screenWidth - 114) / 2, 6, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 128);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 29, 108, 64);
			graphics.fillRect((screenWidth - 108) / 2, 128, 108, 10);
			graphics.drawImage(milestoneImages[5], screenWidth / 2 - 8, 142, 20);
		} else if (type == 1) {
			graphics.drawImage(milestoneImages[0], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 119, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 109);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 29, 108, 90);
		} else if ((type == 2) || (type == 7)) {
			graphics.drawImage(milestoneImages[0], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 118, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 108);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 29, 108, 89);
		} else if (type == 3) {
			graphics.drawImage(milestoneImages[1], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 99, 20);
			graphics.drawImage(milestoneImages[1], (screenWidth - 114) / 2, 107, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 138, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 89);
			graphics.fillRect((screenWidth - 114) / 2, 111, 114, 27);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 10, 108, 10);
			graphics.fillRect((screenWidth - 108) / 2, 37, 108, 34);
			graphics.fillRect((screenWidth - 108) / 2, 87, 108, 12);
			graphics.fillRect((screenWidth - 108) / 2, 111, 108, 11);
			graphics.fillRect((screenWidth - 108) / 2, 128, 108, 10);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 20, 20);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 83, 20);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 124, 20);
		} else if (type == 4) {
			graphics.drawImage(milestoneImages[0], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 138, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 128);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 29, 108, 79);
			graphics.fillRect((screenWidth - 108) / 2, 128, 108, 10);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 124, 20);
		} else if (type == 5) {
			graphics.drawImage(milestoneImages[1], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 99, 20);
			graphics.drawImage(milestoneImages[1], (screenWidth - 114) / 2, 107, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 138, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 89);
			graphics.fillRect((screenWidth - 114) / 2, 111, 114, 27);
			graphics.setColor(0x2424AB);
			graphics.fillRect((screenWidth - 108) / 2, 10, 108, 14);
			graphics.fillRect((screenWidth - 108) / 2, 27, 108, 11);
			graphics.fillRect((screenWidth - 108) / 2, 49, 108, 11);
			graphics.fillRect((screenWidth - 108) / 2, 87, 108, 12);
			graphics.fillRect((screenWidth - 108) / 2, 111, 108, 11);
			graphics.fillRect((screenWidth - 108) / 2, 128, 108, 10);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 83, 20);
			graphics.drawImage(milestoneImages[2], (screenWidth - 108) / 2, 124, 20);
		} else if (type == 8) {
			graphics.drawImage(milestoneImages[0], (screenWidth - 114) / 2, 6, 20);
			graphics.drawImage(milestoneImages[3], (screenWidth - 114) / 2, 110, 20);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect((screenWidth - 114) / 2, 10, 114, 100);
			graphics.setColor(0x2424AB);
			graphics.drawImage(milestoneImages[6], (screenWidth - 114) / 2, 21, 20);
		}
	}

	/**
	 * Writes difficulty, sound and speed in that order; loadOptions reads the same order, so both
	 * must change together.
	 */
	public final void saveOptions() {
		recordBuffer = new int[3];
		recordBuffer[0] = difficulty;
		recordBuffer[1] = soundEnabled;
		recordBuffer[2] = speedIndex;
		saveRecord(3, "nm2_option");
		recordBuffer = null;
	}

	public final void loadOptions() {
		loadRecord(3, "nm2_option");
		// With no saved record the options keep their current values.
		if (recordBuffer != null) {
			difficulty = recordBuffer[0];
			soundEnabled = recordBuffer[1];
			speedIndex = recordBuffer[2];
			recordBuffer = null;
		}
	}


	/**
	 * Menu 100 is the five-row list, 102 the sound and speed options, 101 a help page and 103 the
	 * top-score view; any other value draws only the panel. Anchor 17 is TOP|HCENTER.
	 */
	public final void drawMenu(int menu, int row, int select, int page) {
		// Rows alternate end caps: images 0 and 1 for even rows, 3 and 2 for odd ones.
		boolean isdrawleft = true;
		drawPanel(7);

		if (menu == 100) {
			int x = (screenWidth - 102) / 2;
			
			graphics.drawImage(titleImages[0], screenWidth / 2, 13, 17);
			for (int i = 0; i < 5; i++) {
				// Offset 5 picks the highlighted images for the row equal to row; rows sit 18
				// pixels apart from y 30.
				int offset = 0;
				if (i == row)
					offset = 5;
				if (isdrawleft){
					graphics.drawImage(menuImages[0 + offset], x, 30 + i * 18, 20);
					graphics.drawImage(menuImages[4 + offset], x + 17, 30 + i * 18, 20);
					graphics.drawImage(menuImages[1 + offset], x + 85, 30 + i * 18, 20);
					isdrawleft = false;
				}else{
					graphics.drawImage(menuImages[3 + offset], x, 30 + i * 18, 20);
					graphics.drawImage(menuImages[4 + offset], x + 17, 30 + i * 18, 20);
					graphics.drawImage(menuImages[2 + offset], x + 85, 30 + i * 18, 20);
					isdrawleft = true;
				}
            }
			graphics.drawImage(menuSelectImages[select], screenWidth / 2, 28 + row * 18, 17);
			for (int i = 0; i < 5; i++){
				graphics.drawImage(this.subMenuImages[i], screenWidth / 2, 34 + i * 18, 17);
            }
		} else if (menu == 102) {
			int x = (screenWidth - 102) / 2;
			graphics.drawImage(titleImages[2], screenWidth / 2, 13, 17);
			// This page highlights selectedRow, not the row argument; rows sit 25 pixels apart
			// from y 50.
			for (int i = 0; i < 2; i++) {
				int cursor = 0;
				if (i == selectedRow)
					cursor = 5;
				if (isdrawleft){
					graphics.drawImage(menuImages[0 + cursor], x, 50 + i * 25, 20);
					graphics.drawImage(menuImages[4 + cursor], x + 17, 50 + i * 25, 20);
					graphics.drawImage(menuImages[1 + cursor], x + 85, 50 + i * 25, 20);
					isdrawleft = false;
				}else{
					graphics.drawImage(menuImages[3 + cursor], x, 50 + i * 25, 20);
					graphics.drawImage(menuImages[4 + cursor], x + 17, 50 + i * 25, 20);
					graphics.drawImage(menuImages[2 + cursor], x + 85, 50 + i * 25, 20);
					isdrawleft = true;
				}
			}
			graphics.drawImage(menuSelectImages[select], screenWidth / 2, 48 + selectedRow * 25, 17);
			graphics.drawImage(this.subMenuImages[7], screenWidth / 2 - 20, 54, 17);
			graphics.drawImage(this.subMenuImages[8], screenWidth / 2 - 20, 79, 17);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(80, 54, 21, 10);
			graphics.fillRect(80, 79, 21, 10);
			graphics.setColor(0x000000);
			if (soundEnabled == 0){
				graphics.drawImage(subMenuImages[6], screenWidth / 2 + 25, 54, 17);
            }else{
				graphics.drawImage(subMenuImages[5], screenWidth / 2 + 25, 54, 17);
            }
			// One 4-pixel bar per speed step, 5 pixels apart, e.g. speedIndex 3 fills bars at x
			// 81, 86 and 91.
			for (int i = 0; i < speedIndex; i++)
				graphics.fillRect(81 + i * 5, 79, 4, 8);
		} else if (menu == 101) {
			graphics.drawImage(titleImages[1], screenWidth / 2, 13, 17);
			graphics.setColor(0xFFFFFF);
			// Each line is centred by its own width on the canvas width; lines step by font height
			// minus 4.
			for (int i = 0; i < 5; i++)
				graphics.drawString(helpText[page][i], (getWidth() - font.stringWidth(helpText[page][i])) / 2, 30 + i * (font.getHeight() - 4), 20);

			// page must be 0 to 5, matching helpText's rows and keeping page+1 within charImages.
			graphics.drawImage(charImages[page + 1], 49, 123, 20);
			graphics.drawImage(charImages[10], 60, 123, 20);
			graphics.drawImage(charImages[6], 71, 123, 20);
		} else if (menu == 103) {
			graphics.drawImage(titleImages[0], screenWidth / 2, 13, 17);
			drawTopScoreHeader();
		}
	}
	
	/**
	 * Stored as a 2-int record in the order loadTopScores reads back.
	 */
	public final void saveTopScores() {
		recordBuffer = new int[2];
		recordBuffer[0] = topScores[0];
		recordBuffer[1] = topScores[1];
		saveRecord(2, "nm2_topscore");
		recordBuffer = null;
	}

	/**
	 * Needs menuScreen.dialogImages loaded. The box uses whatever colour was set last.
	 */
	private void drawTopScoreHeader() {
		graphics.drawImage(menuScreen.dialogImages[2], screenWidth / 2, 30, 17);

		// selectedSide 0 boxes the left label at x 33; any other value boxes the right one at x
		// 71.
		if (selectedSide == 0) {
			graphics.fillRect(33, 68, 35, 14);
		} else {
			graphics.fillRect(71, 68, 35, 14);
		}
		graphics.drawImage(menuScreen.dialogImages[3], 35, 70, 20);
		graphics.drawImage(menuScreen.dialogImages[4], 78, 70, 20);
	}

	/**
	 * With no record yet, topScores stays at 0 and 0.
	 */
	private void loadTopScores() {
		loadRecord(2, "nm2_topscore");
		if (recordBuffer != null) {
			topScores[0] = recordBuffer[0];
			topScores[1] = recordBuffer[1];
			recordBuffer = null;
		}

		System.out.println("item topScore :" + topScores[0]);
		System.out.println("speed topScore :" + topScores[1]);
	}

	
	/**
	 * Flattens the board row by row, so cell [i][j] lands at i*8+j, e.g. [2][3] at 19; loadPuzzle
	 * reverses the same order, and puzzleBoard must already exist.
	 */
	public final void savePuzzle() {
		recordBuffer = new int[40];
		int index = 0;

		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				recordBuffer[index] = puzzleBoard[i][j];
				index++;
			}
		}
		saveRecord(40, "nm2_puzzle");

		recordBuffer = null;
	}
	
	private void loadPuzzle() {
		loadRecord(40, "nm2_puzzle");
		// The board is created before the record check, so with no save it stays all zeros.
		if (puzzleBoard == null){
			puzzleBoard = new int[5][8];
        }
		if (recordBuffer != null) {
			int index = 0;
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < 8; j++) {
					puzzleBoard[i][j] = recordBuffer[index];
					index++;
				}
			}
			recordBuffer = null;
		}
	}

	/**
	 * Writes the first count ints of recordBuffer as 4-byte big-endian values and keeps them as
	 * the store's only record: added when the store is empty, otherwise written over record 1, the
	 * ID RMS gives the first added record. Store errors are dropped silently and recordBuffer is
	 * cleared.
	 */
	private void saveRecord(int count, String name) {
		int i;
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream ds = new DataOutputStream(bas);
			try {
				for (i = 0; i < count; i++)
					ds.writeInt(recordBuffer[i]);
			} catch (IOException localIOException) {
			}
			byte[] data = bas.toByteArray();
			RecordStore rs ;
			try {
				if ((rs = RecordStore.openRecordStore(name, true)).getNumRecords() == 0)
					rs.addRecord(data, 0, data.length);
				else
					rs.setRecord(1, data, 0, data.length);
				rs.closeRecordStore();
			} catch (RecordStoreException rse) {
			}
			recordBuffer = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Creates the store if absent; only when it holds a record is a new recordBuffer filled from
	 * record 1, and if that record is shorter than count ints, readInt throws and the remaining
	 * entries stay 0. With no record, recordBuffer is left untouched, so callers rely on it
	 * already being null.
	 */
	private void loadRecord(int count, String name) {
		int i;
		try {
			RecordStore rs;
			if ((rs = RecordStore.openRecordStore(name, true)).getNumRecords() != 0) {
				recordBuffer = new int[count];
				ByteArrayInputStream bas = new ByteArrayInputStream(rs.getRecord(1));

				DataInputStream ds = new DataInputStream(bas);
				try {
					for (i = 0; i < count; i++)
						recordBuffer[i] = ds.readInt();
				} catch (IOException localIOException) {
				}
			}
			rs.closeRecordStore();
		} catch (RecordStoreException localRecordStoreException) {
		}
	}

	/**
	 * Reads exactly rows*cols bytes from /data/name and splits them row by row, e.g. 3 rows of 4
	 * take row 1 from bytes 4 to 7; any failure, including a missing resource or too few bytes,
	 * returns null.
	 */
	public final byte[][] loadDataTable(String name, int rows, int cols) {
		try {
			byte[][] table = null;
			InputStream is = getClass().getResourceAsStream("/data/" + name);
			byte[] flat = new byte[rows * cols];
			new DataInputStream(is).readFully(flat);
			table = new byte[rows][cols];
			for (int i = 0; i < rows; i++){
				System.arraycopy(flat, cols * i, table[i], 0, cols);
            }
			is.close();
			return table;
		} catch (Exception e) {
		}
		return null;
	}
}

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts RagMerchant in MicroEmulator, headless and in this JVM, on the handset stand-in, and
 * sends it the handset's key codes. Every test starts the MIDlet afresh with empty saved data.
 */
public abstract class GameTestBase {
    static final int UP = -1, DOWN = -6, LEFT = -2, RIGHT = -5, OK = -20, SOFT_LEFT = -21, CLEAR = -22,
            BACK = -8, STAR = 42, NUM4 = 52, NUM5 = 53, NUM6 = 54;

    static boolean emulatorRunning;
    RagMerchant midlet;
    CubeTrixGame game;

    @Before
    public void startMidlet() throws Exception {
        if (emulatorRunning) {
            MIDletBridge.getRecordStoreManager().deleteStores();
            restart();
        } else {
            emulatorRunning = true;
            Headless.main(new String[] {"--rms", "memory", "--device", "handset/device.xml", "--appclassloader",
                    "system", "RagMerchant"});
            waitForMidlet();
        }
    }

    @After
    public void stopMidlet() {
        if (game.screenState != CubeTrixGame.STATE_EXIT) {
            game.changeScreen(CubeTrixGame.STATE_EXIT);
        }
    }

    /** Starts the MIDlet again in the same emulator, as a player does after exiting; saved data stays. */
    void restart() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitForMidlet();
    }

    private void waitForMidlet() {
        RagMerchant old = midlet;
        waitFor("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof RagMerchant
                && MIDletBridge.getCurrentMIDlet() != old);
        midlet = (RagMerchant) MIDletBridge.getCurrentMIDlet();
        game = midlet.gameCanvas;
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** True when the active screen has finished the work of the last key and takes the next one. */
    boolean idle() {
        switch (game.screenState) {
        case CubeTrixGame.GAME_MENU:
            MenuScreen m = game.menuScreen;
            // Dialogs 44, 45 and 46 keep nextState while they wait for a key.
            int dialog = m.nextState == 44 ? 1 : m.nextState == 45 ? 51 : m.nextState == 46 ? 52 : -1;
            return m.inputEnabled && (m.nextState == 999 || m.subState == dialog);
        case CubeTrixGame.GAME_BATTLE:
            PlayScreen p = game.playScreen;
            return p.ready && p.step == 999 && p.pendingAction == 99;
        case CubeTrixGame.GAME_PUZZLE:
        case CubeTrixGame.GAME_TUTORIAL:
            BoardScreen b = game.boardScreen;
            return b.inputReady && b.nextPhase == 999 && b.pendingKey == 99;
        default:
            return false;
        }
    }

    /** Presses each key once the screen takes it. */
    void press(int... keys) {
        for (int key : keys) {
            waitFor("the screen takes key " + key, this::idle);
            game.keyPressed(key);
        }
        waitFor("the screen settles", this::idle);
    }

    void toSoundPrompt() {
        waitFor("the sound prompt", () -> game.introScreen != null && game.introScreen.state == 4);
    }

    /** Intro up to the main menu; YES turns the sound on. */
    void toMainMenu(boolean sound) {
        toSoundPrompt();
        game.keyPressed(sound ? SOFT_LEFT : CLEAR);
        waitFor("the title", () -> game.introScreen.state == 5);
        game.keyPressed(OK);
        waitFor("the main menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
    }

    /** Main menu row 0 with no saved wins leads to the mode menu. */
    void toModeMenu() {
        toMainMenu(false);
        press(OK);
    }

    /** Mode menu, battle, then item mode (0) or speed mode (1), until the player's board is in play. */
    PlayScreen startBattle(int mode) {
        toModeMenu();
        return battleFromModeMenu(mode);
    }

    PlayScreen battleFromModeMenu(int mode) {
        press(OK);
        if (mode == 1) {
            press(DOWN);
        }
        game.keyPressed(OK);
        waitFor("the battle", () -> game.screenState == CubeTrixGame.GAME_BATTLE
                && game.playScreen.state == 4 && !game.playScreen.shown[0] && idle());
        return game.playScreen;
    }

    /** Mode menu, puzzle, until the grid of 40 puzzles takes keys. */
    BoardScreen toPuzzleGrid() {
        toModeMenu();
        press(DOWN);
        game.keyPressed(OK);
        waitFor("the puzzle grid", () -> game.screenState == CubeTrixGame.GAME_PUZZLE
                && game.boardScreen.stage == 2 && idle());
        return game.boardScreen;
    }

    /** The host shows another screen over the canvas, then the canvas again; clear resumes. */
    void hideCanvasThenResume() {
        Display display = Display.getDisplay(midlet);
        display.setCurrent(new Form("call"));
        waitFor("the game pauses", () -> game.paused);
        display.setCurrent(game);
        press(CLEAR);
        assertFalse(game.paused);
    }

    /** An off-screen graphics for driving a screen's paint directly. */
    static Graphics offscreen() {
        return Image.createImage(128, 160).getGraphics();
    }
}

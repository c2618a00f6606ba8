/*
 * Plays the MIDlet in the emulator with handset key codes, one test per numbered job, checking
 * menu states, saved records and music. Most steps go through press, which waits for an idle
 * screen before and after each key. Keys that leave a screen or end the MIDlet go to
 * game.keyPressed and are followed by their own wait. Saved wins and options are checked in memory
 * and by reading the record stores back with savedInts.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each of jobs 1-8 and 11-17 of ../shared/JOBS.md, played with the handset's keys. */
public class JobsTest extends GameTestBase {

    /**
     * The wins go through saveTopScores, then the MIDlet exits and restarts in the same emulator,
     * so the next start reads them from storage and game points at the new instance.
     */
    void restartWithSavedWins(int item, int speed) throws Exception {
        game.topScores = new int[] {item, speed};
        game.saveTopScores();
        game.changeScreen(CubeTrixGame.STATE_EXIT);
        restart();
    }

    /**
     * Reads record 1 as count big-endian ints in the order they were written; openRecordStore is
     * called without creating, so the store must already exist.
     */
    static int[] savedInts(String store, int count) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(store, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    boolean playing() {
        Player p = game.soundPlayer.player;
        return p != null && p.getState() == Player.STARTED;
    }

    /** Runs the item-mode clock down; the game thread may be writing it too. */
    static void endOnTheClock(PlayScreen play) {
        waitFor("the result", () -> {
            // Writing zero on every poll, rather than once, keeps the clock at zero until state 5
            // appears, whatever the game thread writes in between.
            play.timer[0] = 0;
            return play.state == 5;
        });
    }

    void assertEnded() {
        waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertEquals(CubeTrixGame.STATE_EXIT, game.screenState);
    }

    @Test
    public void job1StartReadsWinsShowsLogosAsksForSoundThenTitle() throws Exception {
        restartWithSavedWins(3, 4);
        assertArrayEquals(new int[] {3, 4}, game.topScores);
        // States 2 and 3 are the two logos and 4 the sound prompt, the state toSoundPrompt waits
        // for.
        waitFor("the first logo", () -> game.introScreen != null && game.introScreen.state == 2);
        waitFor("the second logo", () -> game.introScreen.state == 3);
        waitFor("the sound prompt", () -> game.introScreen.state == 4);
        // CLEAR answers no: soundEnabled stays 0 and no Player is created. UP then leaves the
        // title for the main menu at subState 3.
        game.keyPressed(CLEAR);
        waitFor("the title", () -> game.introScreen.state == 5);
        assertEquals(0, game.soundEnabled);
        assertNull(game.soundPlayer.player);
        game.keyPressed(UP);
        waitFor("the main menu", () -> game.screenState == CubeTrixGame.GAME_MENU);
        assertEquals(3, game.menuScreen.subState);
    }

    @Test
    public void job2MainMenuHasSevenRowsThatWrap() {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        // UP from row 0 wraps to row 6 of the seven rows, and DOWN wraps back.
        press(UP);
        assertEquals(6, menu.menuRow);
        press(DOWN);
        assertEquals(0, menu.menuRow);
        press(DOWN, DOWN, DOWN);
        assertEquals(3, menu.cursorRow);
    }

    @Test
    public void job3NewGameAsksBeforeClearingSavedWins() throws Exception {
        // With saved wins, New Game at row 0 opens confirmation 51 instead of the mode menu.
        restartWithSavedWins(2, 1);
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        press(OK);
        assertEquals(51, menu.subState);
        // RIGHT then OK declines, leaving row 1 highlighted and the wins untouched. LEFT then OK
        // confirms, zeroes the wins and opens the mode menu.
        press(RIGHT, OK);
        assertEquals(3, menu.subState);
        assertEquals(1, menu.menuRow);
        assertArrayEquals(new int[] {2, 1}, game.topScores);
        press(UP, OK);
        assertEquals(51, menu.subState);
        press(LEFT, OK);
        assertEquals(1, menu.subState);
        assertEquals(0, menu.menuRow);
        assertArrayEquals(new int[] {0, 0}, game.topScores);
    }

    @Test
    public void job4ContinueNeedsSavedWins() throws Exception {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        // Continue at row 1 without wins shows notice 52. OK dismisses it and the highlight
        // returns to row 0.
        press(DOWN, OK);
        assertEquals(52, menu.subState);
        press(OK);
        assertEquals(3, menu.subState);
        assertEquals(0, menu.menuRow);

        // A single speed win is enough for Continue to open the mode menu.
        restartWithSavedWins(0, 1);
        toMainMenu(false);
        press(DOWN, OK);
        assertEquals(1, game.menuScreen.subState);
        assertEquals(1, game.menuScreen.menuRow);
    }

    @Test
    public void job5ModeMenuOffersBattlePuzzleTutorialAndGoesBack() {
        toModeMenu();
        MenuScreen menu = game.menuScreen;
        assertEquals(1, menu.subState);
        // The three mode columns wrap: two DOWNs reach 2 and a third returns to 0.
        press(DOWN, DOWN);
        assertEquals(2, menu.menuColumn);
        press(DOWN);
        assertEquals(0, menu.menuColumn);
        press(BACK);
        assertEquals(3, menu.subState);
        press(OK, OK);
        assertEquals(13, menu.subState);
    }

    @Test
    public void job6ItemBattleCountsAndSavesAWinThenPlaysTheNextRoundAndQuitKeepsIt() throws Exception {
        toModeMenu();
        MenuScreen menu = game.menuScreen;
        press(OK, BACK);
        assertEquals(1, menu.subState);
        PlayScreen play = battleFromModeMenu(0);
        assertEquals(0, game.battleMode);
        // The item clock starts at 30, but the game thread is already running it, so only a value
        // above 25 is asserted.
        assertTrue(play.timer[0] > 25);
        int row = play.cursor[0], col = play.cursor[1];
        // LEFT adds one to the cursor column and RIGHT takes it back, with the row unchanged.
        press(LEFT);
        assertEquals(col + 1, play.cursor[1]);
        press(RIGHT);
        assertEquals(col, play.cursor[1]);
        assertEquals(row, play.cursor[0]);
        // OK pushes the held piece along its column, so the piece that comes out is held on the
        // top border, as in PlayRulesTest's push test.
        press(OK);
        assertEquals(0, play.cursor[0]);

        // With 90 points for side 0, the result when the clock runs out is a win: endFlags[1] is
        // set and topScores counts it before any key.
        play.scores[0] = 90;
        endOnTheClock(play);
        assertTrue(play.endFlags[1]);
        assertEquals(1, game.topScores[0]);
        // By the time state 6 shows, the win is in nm2_topscore. The next OK starts a fresh round
        // with 30 on the clock and no points.
        press(OK);
        assertEquals(6, play.state);
        assertEquals(1, savedInts("nm2_topscore", 2)[0]);
        press(OK);
        assertEquals(4, play.state);
        assertEquals(30, play.timer[0]);
        assertEquals(0, play.scores[0]);

        // The fourth row of the in-game menu quits to the main menu. Continue then reaches the
        // mode menu, so the win was kept.
        press(SOFT_LEFT, DOWN, DOWN, DOWN, OK);
        waitFor("the main menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
        press(DOWN, OK);
        assertEquals(1, game.menuScreen.subState);
    }

    @Test
    public void job6SpeedBattleLostReturnsToTheModeMenu() {
        PlayScreen play = startBattle(1);
        assertEquals(1, game.battleMode);
        assertEquals(30, play.timer[0]);
        // Leaving the computer one point means its next cleared line ends the round as a loss,
        // endFlags[2]. After a loss, the second OK leads to the mode menu and no win is counted.
        play.scores[1] = 1;
        waitFor("the computer clears a line", () -> play.state == 5);
        assertTrue(play.endFlags[2]);
        press(OK);
        assertEquals(6, play.state);
        press(OK);
        waitFor("the mode menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
        assertEquals(1, game.menuScreen.subState);
        assertArrayEquals(new int[] {0, 0}, game.topScores);
    }

    @Test
    public void job7InGameMenuHelpOptionsResumeAndExit() throws Exception {
        PlayScreen play = startBattle(0);
        // The in-game menu opens at panel 100. Row 1 gives panel 101, whose six pages wrap from 5
        // to 0.
        press(SOFT_LEFT);
        assertTrue(game.menuOpen);
        assertEquals(100, play.panelMode);
        press(DOWN, OK);
        assertEquals(101, play.panelMode);
        press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(5, play.optionIndex);
        press(RIGHT);
        assertEquals(0, play.optionIndex);
        // At panel 102, RIGHT turns sound on from the off chosen at the prompt, and LEFT lowers
        // the speed from 4 to 3.
        press(BACK, DOWN, OK);
        assertEquals(102, play.panelMode);
        press(RIGHT, DOWN, LEFT);
        assertEquals(1, game.soundEnabled);
        assertEquals(3, game.speedIndex);
        press(BACK);
        assertEquals(100, play.panelMode);
        // Leaving the options saved difficulty, sound and speed to nm2_option in that order.
        assertArrayEquals(new int[] {1, 1, 3}, savedInts("nm2_option", 3));
        press(UP, UP, OK);
        assertFalse(game.menuOpen);
        // STAR, UP and OK bring up panel 103, where RIGHT and OK return to 100. Opening it again
        // and choosing LEFT ends the MIDlet.
        press(STAR, UP, OK);
        assertEquals(103, play.panelMode);
        press(RIGHT, OK);
        assertEquals(100, play.panelMode);
        press(OK, LEFT);
        game.keyPressed(OK);
        assertEnded();
    }

    @Test
    public void job8ClearPausesAndResumesAndHidingTheCanvasPauses() throws Exception {
        PlayScreen play = startBattle(0);
        press(CLEAR);
        assertTrue(game.paused);
        game.keyPressed(LEFT);
        // While paused, LEFT is dropped rather than queued, and timer[1] stays frozen for 200 ms.
        assertEquals(99, play.pendingAction);
        int frames = play.timer[1];
        Thread.sleep(200);
        assertEquals(frames, play.timer[1]);
        press(CLEAR);
        assertFalse(game.paused);
        waitFor("the clock runs again", () -> play.timer[1] != frames);

        hideCanvasThenResume();
    }

    @Test
    public void job11HelpShowsTipsControlsAndSixItemPages() {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        press(DOWN, DOWN, OK, OK);
        assertEquals(5, menu.subState);
        press(BACK, DOWN, OK);
        assertEquals(6, menu.subState);
        press(BACK, DOWN, OK);
        assertEquals(7, menu.subState);
        // The six item pages wrap both ways between 0 and 5, and BACK from them goes to subState
        // 1.
        press(LEFT);
        assertEquals(5, menu.helpPage);
        press(RIGHT);
        assertEquals(0, menu.helpPage);
        press(BACK);
        assertEquals(1, menu.subState);
    }

    @Test
    public void job12OptionsToggleSoundAndSetTheSpeedAndSaveThem() throws Exception {
        toMainMenu(true);
        MenuScreen menu = game.menuScreen;
        press(DOWN, DOWN, DOWN, OK);
        assertEquals(3, menu.menuRow);
        press(RIGHT);
        assertEquals(0, game.soundEnabled);
        press(LEFT);
        assertEquals(1, game.soundEnabled);
        // LEFT lowers the speed from 4 to 3, and two RIGHTs pass 4 and wrap to 0.
        press(DOWN, LEFT);
        assertEquals(3, game.speedIndex);
        press(RIGHT, RIGHT);
        assertEquals(0, game.speedIndex);
        press(BACK);
        assertEquals(3, menu.subState);
        assertArrayEquals(new int[] {1, 1, 0}, savedInts("nm2_option", 3));
    }

    @Test
    public void job13RankingsShowTwoTables() {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        // Three UPs from row 0 reach row 4, the rankings at subState 11. OK toggles between that
        // table and the one at 12.
        press(UP, UP, UP, OK);
        assertEquals(11, menu.subState);
        press(OK);
        assertEquals(12, menu.subState);
        press(OK);
        assertEquals(11, menu.subState);
        press(BACK);
        assertEquals(3, menu.subState);
    }

    @Test
    public void job14CreditsTurnThreePagesBothWays() {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        press(UP, UP, OK);
        assertEquals(2, menu.subState);
        press(RIGHT, RIGHT);
        assertEquals(2, menu.pageIndex);
        press(RIGHT);
        assertEquals(0, menu.pageIndex);
        press(LEFT);
        assertEquals(2, menu.pageIndex);
        press(BACK);
        assertEquals(3, menu.subState);
    }

    @Test
    public void job15ExitAsksAndEndsTheMidletOnYes() {
        toMainMenu(false);
        MenuScreen menu = game.menuScreen;
        press(UP, OK);
        assertEquals(44, menu.nextState);
        press(RIGHT, OK);
        assertEquals(3, menu.subState);
        press(OK, LEFT);
        game.keyPressed(OK);
        assertEnded();
    }

    @Test
    public void job16SavedWinsAndOptionsSurviveARestart() throws Exception {
        PlayScreen play = startBattle(1);
        // Side 0 at zero points in speed mode is a win, counted as speed win 1 and read back after
        // the restart.
        play.scores[0] = 0;
        waitFor("the result", () -> play.state == 5);
        press(OK, OK);
        waitFor("the next round", () -> play.state == 4 && !play.shown[0] && idle());
        // Through the in-game menu: options with sound on and speed lowered to 3, then the exit
        // row and a final OK that ends the MIDlet.
        press(SOFT_LEFT, DOWN, DOWN, OK, LEFT, DOWN, LEFT, BACK, DOWN, DOWN, OK);
        game.keyPressed(OK);
        assertEnded();
        restart();
        assertArrayEquals(new int[] {0, 1}, game.topScores);
        toMainMenu(false);
        press(DOWN, OK, DOWN);
        game.keyPressed(OK);
        waitFor("a puzzle", () -> game.screenState == CubeTrixGame.GAME_PUZZLE && idle());
        // On entering the puzzle, sound reads 0 from the prompt and speed reads 4. After the
        // in-game menu is opened and resumed, they read the 1 and 3 saved before the restart.
        assertArrayEquals(new int[] {0, 4}, new int[] {game.soundEnabled, game.speedIndex});
        press(OK, SOFT_LEFT, OK);
        assertArrayEquals(new int[] {1, 3}, new int[] {game.soundEnabled, game.speedIndex});
    }

    @Test
    public void job17MusicPlaysAtTheIntroAndInPlayAndStopsOnMenuPauseAndResult() throws Exception {
        toSoundPrompt();
        // Answering yes at the prompt starts track 0 during the intro. The main menu plays
        // nothing, and battle starts track 1.
        game.keyPressed(SOFT_LEFT);
        assertEquals(1, game.soundEnabled);
        assertTrue(playing());
        assertEquals(0, game.soundPlayer.currentTrack);
        waitFor("the title", () -> game.introScreen.state == 5);
        game.keyPressed(OK);
        waitFor("the main menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
        assertFalse(playing());
        press(OK);
        PlayScreen play = battleFromModeMenu(0);
        assertTrue(playing());
        assertEquals(1, game.soundPlayer.currentTrack);
        // MIDP's Player has no getter for its loop count; -1 repeats the track until it is stopped.
        Field loopCount = game.soundPlayer.player.getClass().getDeclaredField("iLoopCount");
        loopCount.setAccessible(true);
        assertEquals(-1, loopCount.getInt(game.soundPlayer.player));
        // Opening the in-game menu or pausing stops the music, and resuming from either restarts
        // it; the result screen stops it too.
        press(SOFT_LEFT);
        assertFalse(playing());
        press(OK);
        assertTrue(playing());
        press(CLEAR);
        assertFalse(playing());
        press(CLEAR);
        assertTrue(playing());
        endOnTheClock(play);
        assertFalse(playing());
    }
}

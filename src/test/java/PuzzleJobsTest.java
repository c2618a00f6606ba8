/*
 * Plays puzzle mode and the tutorial through the MIDlet with handset keys. It covers the 40-puzzle
 * grid and its wrap, a win and a failure with the cleared mark kept across a restart, each
 * tutorial step, and the in-game menu and pause inside a puzzle. selected reads
 * game.puzzleSelection row first.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 9 and 10 of ../shared/JOBS.md, and the in-game menu and pause in puzzles and the tutorial. */
public class PuzzleJobsTest extends GameTestBase {

    int[] selected() {
        return new int[] {game.puzzleSelection[0], game.puzzleSelection[1]};
    }

    @Test
    public void job9PuzzlesAreWonWithinTheirMovesOrFailedAndTheClearedMarkIsKept() throws Exception {
        BoardScreen board = toPuzzleGrid();
        // The grid is 5 rows by 8 columns and wraps both ways, so UP and LEFT from (0,0) reach
        // (4,7).
        press(UP, LEFT);
        assertArrayEquals(new int[] {4, 7}, selected());
        press(DOWN, RIGHT);
        assertArrayEquals(new int[] {0, 0}, selected());
        // RIGHT wraps within a row, so a DOWN after every eighth step moves to the next row, and
        // after 40 steps the selection is back at (0,0).
        for (int n = 0; n < 40; n++) {
            board.loadLevel(0);
            assertTrue(board.moveCounter > 0);
            press(RIGHT);
            if (n % 8 == 7) {
                press(DOWN);
            }
        }
        assertArrayEquals(new int[] {0, 0}, selected());

        // Puzzle 0 allows three moves and one OK solves it. Back at the grid, puzzleBoard[0][0]
        // marks it cleared.
        press(OK);
        assertEquals(3, board.stage);
        assertEquals(3, board.moveCounter);
        press(OK);
        assertEquals(4, board.stage);
        assertTrue(board.solved[0]);
        press(OK);
        assertEquals(2, board.stage);
        assertEquals(1, game.puzzleBoard[0][0]);

        // Puzzle 1's three moves are spent with LEFT without solving it, so it fails and stays
        // unmarked.
        press(RIGHT, OK, LEFT, LEFT);
        assertEquals(3, board.stage);
        press(LEFT);
        assertEquals(4, board.stage);
        assertTrue(board.solved[1]);
        assertEquals(0, board.moveCounter);
        press(OK);
        assertEquals(2, board.stage);
        assertEquals(0, game.puzzleBoard[0][1]);

        // Both marks are read back from storage after an exit and restart.
        press(BACK);
        assertEquals(1, game.menuScreen.subState);
        game.changeScreen(CubeTrixGame.STATE_EXIT);
        restart();
        toPuzzleGrid();
        assertEquals(1, game.puzzleBoard[0][0]);
        assertEquals(0, game.puzzleBoard[0][1]);
    }

    @Test
    public void job10TutorialTeachesEachActionAndReturnsToTheModeMenu() {
        toModeMenu();
        press(UP);
        game.keyPressed(OK);
        waitFor("the tutorial", () -> game.screenState == CubeTrixGame.GAME_TUTORIAL && idle());
        BoardScreen board = game.boardScreen;
        assertEquals(5, board.stage);
        press(SOFT_LEFT);
        assertTrue(game.menuOpen);
        press(OK);
        assertFalse(game.menuOpen);
        press(OK, OK);
        assertEquals(2, board.tutorialStep);
        press(OK);
        assertEquals(3, board.stage);
        int row = board.cursor[0], col = board.cursor[1];
        // LEFT does not move the cursor at this step. Twelve RIGHTs reach the next step and twelve
        // LEFTs the one after.
        press(LEFT);
        assertArrayEquals(new int[] {row, col}, new int[] {board.cursor[0], board.cursor[1]});
        for (int i = 0; i < 12; i++) {
            press(RIGHT);
        }
        assertEquals(3, board.tutorialStep);
        assertEquals(5, board.stage);
        press(OK);
        for (int i = 0; i < 12; i++) {
            press(LEFT);
        }
        assertEquals(4, board.tutorialStep);
        press(OK, OK, OK, OK, OK);
        assertEquals(8, board.tutorialStep);
        assertEquals(3, board.stage);
        press(OK);
        assertEquals(9, board.tutorialStep);
        // The board for step 9 is at least 4 x 4 yet under 25 cells.
        assertTrue(board.rowCount >= 4 && board.colCount >= 4);
        assertTrue(board.rowCount * board.colCount < 25);
        press(OK, OK, OK);
        assertEquals(11, board.tutorialStep);
        assertEquals(3, board.stage);
        press(OK);
        assertEquals(12, board.tutorialStep);
        press(OK);
        assertEquals(13, board.tutorialStep);
        // The last OK leaves the tutorial, so it is sent directly and the wait is on the mode
        // menu.
        game.keyPressed(OK);
        waitFor("the mode menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
        assertEquals(1, game.menuScreen.subState);
    }

    @Test
    public void job7InGameMenuInAPuzzleSavesOptionsResumesAndQuits() throws Exception {
        BoardScreen board = toPuzzleGrid();
        press(OK, SOFT_LEFT);
        assertTrue(game.menuOpen);
        assertEquals(100, board.menuMode);
        press(DOWN, OK);
        assertEquals(101, board.menuMode);
        press(RIGHT);
        assertEquals(1, board.optionIndex);
        press(BACK, DOWN, OK);
        assertEquals(102, board.menuMode);
        // In options, LEFT turns sound on and RIGHT wraps the speed from 4 to 0. Leaving saves 1,
        // 1, 0.
        press(LEFT, DOWN, RIGHT, BACK);
        assertEquals(100, board.menuMode);
        assertArrayEquals(new int[] {1, 1, 0}, JobsTest.savedInts("nm2_option", 3));
        press(UP, UP, OK);
        assertFalse(game.menuOpen);
        assertEquals(1, game.soundEnabled);
        assertEquals(0, game.speedIndex);
        press(STAR, DOWN, DOWN, DOWN, OK);
        waitFor("the main menu", () -> game.screenState == CubeTrixGame.GAME_MENU && idle());
        assertEquals(3, game.menuScreen.subState);
    }

    @Test
    public void job8PauseInAPuzzle() {
        BoardScreen board = toPuzzleGrid();
        // While paused, LEFT is dropped and pendingKey stays 99. After resuming, the same key
        // moves the cursor.
        press(OK, CLEAR);
        assertTrue(game.paused);
        int row = board.cursor[0], col = board.cursor[1];
        game.keyPressed(LEFT);
        assertEquals(99, board.pendingKey);
        press(CLEAR);
        assertFalse(game.paused);
        press(LEFT);
        assertFalse(row == board.cursor[0] && col == board.cursor[1]);

        hideCanvasThenResume();
    }
}

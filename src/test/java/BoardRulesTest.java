/*
 * Checks the puzzle board's line clearing, collapse, move counting and win or failure on
 * hand-built grids. Each test calls start to build a fresh BoardScreen. It then either paints one
 * frame at a time to catch each stage of a collapse, or uses key, which settles before and after
 * onKey.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The puzzle rules, on a BoardScreen of its own in puzzle play, driven the way CubeTrixGame
 * drives one: keys to onKey, then paint frame by frame. The MIDlet waits at its sound prompt.
 */
public class BoardRulesTest extends GameTestBase {
    BoardScreen board;
    Graphics g;

    /** A board in play: rows of digits, 0-4 colours and 7 the empty border; the cube at row, col. */
    void start(int moves, int row, int col, String... rows) {
        toSoundPrompt();
        g = offscreen();
        board = new BoardScreen(game, 128, 149);
        board.loadStageImages(0);
        board.setState(2);
        board.setStage(3);
        board.puzzleGrid = PlayRulesTest.grid(rows);
        board.rowCount = rows.length;
        board.colCount = rows[0].length();
        board.cursor = new int[] {row, col, board.puzzleGrid[row][col]};
        board.moveCounter = moves;
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            board.paint(g);
        }
    }

    /** Frames until the board takes keys, the key, then frames until it takes keys again. */
    void key(int code) {
        settle();
        board.onKey(code);
        settle();
    }

    void settle() {
        // Capped at 200 frames. Unlike PlayRulesTest.settle it asserts nothing, so a board that
        // never settles shows up only in the next assertion.
        for (int i = 0; i < 200 && !(board.inputReady && board.nextPhase == 999 && board.pendingKey == 99); i++) {
            frames(1);
        }
    }

    @Test
    public void rowsAreSearchedBeforeColumnsAndTheCubeMovesWithTheCollapse() {
        // The cube holds 1 on the right border of row 3, so the push fills row 3 with 1s and
        // column 1 becomes all 1s too. The row is expected to clear first and the column only
        // after the row has collapsed.
        start(9, 3, 6, "7777777",
                       "7123407",
                       "7134027",
                       "7011111",
                       "7140237",
                       "7102347",
                       "7777777");
        board.onKey(OK);
        frames(2);
        assertArrayEquals(new int[] {8, 8, 8, 8, 8}, Arrays.copyOfRange(board.puzzleGrid[3], 1, 6));
        assertEquals(1, board.puzzleGrid[1][1]);
        frames(1);
        // Removing row 3 leaves six rows and carries the cube to (2,0), now holding 0.
        assertEquals(6, board.rowCount);
        assertArrayEquals(new int[] {2, 0, 0}, board.cursor);
        assertEquals(0, board.puzzleGrid[2][0]);
        frames(1);
        assertEquals(8, board.puzzleGrid[4][1]);
        frames(1);
        assertEquals(6, board.colCount);
        // Nine moves, less the push and this LEFT, leave 7, and play goes on at stage 3.
        key(LEFT);
        assertEquals(3, board.stage);
        assertEquals(7, board.moveCounter);
    }

    @Test
    public void aLastInnerRowGoesCellByCellUntilTheCubeIsClearedAndThePuzzleWon() {
        start(1, 2, 0, "77777",
                       "70127",
                       "33347",
                       "77777");
        board.onKey(OK);
        frames(3);
        // With one inner row left, its cells clear one frame at a time: (1,1) shows 8 while (1,2)
        // still holds 1.
        assertEquals(3, board.rowCount);
        frames(1);
        assertEquals(8, board.puzzleGrid[1][1]);
        assertEquals(1, board.puzzleGrid[1][2]);
        frames(1);
        assertEquals(4, board.colCount);
        settle();
        // Once the cube's own cell is cleared, two columns remain. Stage 4 with solved[0] set is
        // the win on the last move.
        assertEquals(2, board.colCount);
        assertEquals(4, board.stage);
        assertTrue(board.solved[0]);
        assertEquals(0, board.moveCounter);
    }

    @Test
    public void aStuckTwoByTwoBoardPlaysOnUntilTheMovesRunOut() {
        start(3, 3, 1, "7777",
                       "7017",
                       "7237",
                       "7477");
        key(OK);
        assertEquals(3, board.stage);
        assertEquals(4, board.rowCount);
        assertEquals(2, board.moveCounter);
        // LEFT and RIGHT each spend a move here, so RIGHT uses the last of three and ends the
        // puzzle with solved[1] set rather than solved[0].
        key(LEFT);
        assertEquals(3, board.stage);
        key(RIGHT);
        assertEquals(4, board.stage);
        assertTrue(board.solved[1]);
        assertFalse(board.solved[0]);
    }

    @Test
    public void theLastMoveFailsUnlessItClearsTheBoard() {
        start(1, 2, 0, "77777",
                       "70127",
                       "33347",
                       "77777");
        key(NUM4);
        assertEquals(4, board.stage);
        assertTrue(board.solved[1]);

        start(1, 3, 1, "7777",
                       "7017",
                       "7217",
                       "7077");
        // With the same single move, NUM5 clears this board, and winning on the last move leaves
        // moveCounter at 0.
        key(NUM5);
        assertEquals(4, board.stage);
        assertTrue(board.solved[0]);
        assertEquals(0, board.moveCounter);
    }
}

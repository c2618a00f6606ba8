/*
 * Checks the battle rules for side 0 on hand-built boards: the cursor on the border ring, pushing
 * a line, rows cleared before columns, and rebuilding of finished or stuck boards. It also covers
 * speed-mode scoring, item rolls, round endings and the options record. start sets up a PlayScreen
 * much as a round begins and puts it in play, and board then overwrites side 0's grid and held
 * piece. Tests either paint frame by frame to catch each stage, or use key, which fails if side 0
 * is not ready within 200 frames.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * The battle rules, on a PlayScreen of its own driven the way CubeTrixGame drives one: keys to
 * onKey, then paint frame by frame. The MIDlet meanwhile waits at its sound prompt.
 */
public class PlayRulesTest extends GameTestBase {
    PlayScreen play;
    Graphics g;

    /** Rows of digits: 0-4 colours, 5 the empty border; the held piece stands on the border. */
    static int[][] grid(String... rows) {
        // The first row sets the width, so every row is expected to be as long as it.
        int[][] cells = new int[rows.length][rows[0].length()];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                cells[r][c] = rows[r].charAt(c) - '0';
            }
        }
        return cells;
    }

    void start(int mode) {
        toSoundPrompt();
        game.battleMode = mode;
        g = offscreen();
        play = new PlayScreen(game, 128, 149);
        // Both sides get their state and boards before images load. State 4 with sub-state 1 then
        // puts the round in play, with shown cleared as battleFromModeMenu expects of a board in
        // play.
        play.resetRound();
        for (int side = 0; side < 2; side++) {
            play.initSide(side);
            play.buildBoards(side);
        }
        play.loadBlockImages();
        play.loadImages();
        play.setState(4);
        play.setSubState(1);
        play.shown[0] = false;
        play.shown[1] = false;
    }

    /** Side 0's board, with its held piece at row, col. */
    void board(int row, int col, String... rows) {
        play.boardA = grid(rows);
        play.boardRows[0] = rows.length;
        play.boardCols[0] = rows[0].length();
        play.cursor[0] = row;
        play.cursor[1] = col;
        // The held piece is whatever the grid holds at the cursor, so the border digit there is
        // the piece.
        play.cursor[2] = play.boardA[row][col];
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            play.paint(g);
        }
    }

    /** A key, then frames until side 0 takes keys again. */
    void key(int code) {
        play.onKey(code);
        settle();
    }

    /** Frames until side 0 takes keys again. */
    void settle() {
        // One key may start several frames of animation. The loop waits for the same condition
        // GameTestBase.idle uses for battle.
        for (int i = 0; i < 200 && !(play.ready && play.step == 999 && play.pendingAction == 99); i++) {
            frames(1);
        }
        assertTrue("side 0 settles", play.ready && play.step == 999);
    }

    /** After a push from the right border, row 3 and then column 1 are full of colour 1. */
    void rowAndColumnBoard() {
        // The held 1 pushed in from the right of row 3 completes both row 3 and column 1.
        board(3, 6, "5555555",
                    "5123405",
                    "5134025",
                    "5011111",
                    "5140235",
                    "5102345",
                    "5555555");
    }

    @Test
    public void cursorWalksTheBorderRingSkippingCornersBothWays() {
        start(0);
        // A 7x7 ring without its corners has 4 x 5 = 20 cells, so twenty LEFTs must come back to
        // the start.
        int[] start = {play.cursor[0], play.cursor[1]};
        for (int i = 1; i <= 20; i++) {
            key(LEFT);
            int r = play.cursor[0], c = play.cursor[1];
            assertFalse("no corner at step " + i, (r == 0 || r == 6) && (c == 0 || c == 6));
            assertEquals(play.cursor[2], play.boardA[r][c]);
            // Starting from (6,1), LEFT walks right along the bottom. Step 1 is (6,2), and step 5
            // skips corner (6,6) to reach (5,6).
            if (i == 1) {
                assertArrayEquals(new int[] {6, 2}, new int[] {r, c});
            } else if (i == 5) {
                assertArrayEquals(new int[] {5, 6}, new int[] {r, c});
            }
        }
        assertArrayEquals(start, new int[] {play.cursor[0], play.cursor[1]});
        // NUM6 steps the other way, skipping (6,0) to reach (5,0), and the bottom cell it left
        // reads border 5 again.
        key(NUM6);
        assertArrayEquals(new int[] {5, 0}, new int[] {play.cursor[0], play.cursor[1]});
        assertEquals(5, play.boardA[6][1]);
    }

    @Test
    public void pushMovesTheLineOnAndHandsOnThePieceThatFallsOut() {
        start(0);
        board(6, 2, "5555555",
                    "5012345",
                    "5123405",
                    "5234015",
                    "5340125",
                    "5401235",
                    "5535555");
        key(OK);
        // The held 3 replaces the 1 in row 5, that 1 is now held at the top at (0,2), and the
        // bottom border reads 5 again.
        assertArrayEquals(new int[] {0, 2, 1}, new int[] {play.cursor[0], play.cursor[1], play.cursor[2]});
        int[] column = new int[7];
        for (int r = 0; r < 7; r++) {
            column[r] = play.boardA[r][2];
        }
        assertArrayEquals(new int[] {1, 2, 3, 4, 0, 3, 5}, column);
        assertEquals(7, play.boardRows[0]);
    }

    @Test
    public void rowsAreSearchedBeforeColumnsAndTheBoardShrinksUnderThePiece() {
        start(0);
        rowAndColumnBoard();
        play.onKey(OK);
        frames(2);
        // Two frames in, row 3 is marked 6 while (1,1) in the full column still shows 1.
        assertArrayEquals(new int[] {6, 6, 6, 6, 6}, java.util.Arrays.copyOfRange(play.boardA[3], 1, 6));
        assertEquals(1, play.boardA[1][1]);
        frames(1);
        assertEquals(6, play.boardRows[0]);
        assertArrayEquals(new int[] {2, 0, 0}, new int[] {play.cursor[0], play.cursor[1], play.cursor[2]});
        assertEquals(0, play.boardA[2][0]);
        // Row 5 has moved up to row 4, so the column clear shows 6 at both (1,1) and (4,1). A
        // frame later the column is gone.
        frames(1);
        assertEquals(6, play.boardA[1][1]);
        assertEquals(6, play.boardA[4][1]);
        frames(1);
        assertEquals(6, play.boardCols[0]);
        assertEquals(6, play.boardRows[0]);
    }

    @Test
    public void aLastInnerRowGoesCellByCellAndAFinishedBoardScoresAndIsRebuilt() {
        start(0);
        board(2, 0, "55555",
                    "50125",
                    "33345",
                    "55555");
        play.onKey(OK);
        frames(3);
        assertEquals(3, play.boardRows[0]);
        assertEquals(5, play.boardCols[0]);
        // The last inner row goes one cell per frame: (1,1) shows 6 while (1,2) still holds 1.
        frames(1);
        assertEquals(6, play.boardA[1][1]);
        assertEquals(1, play.boardA[1][2]);
        frames(1);
        assertEquals(4, play.boardCols[0]);
        // A finished board scores one point and is rebuilt at 7 x 7.
        settle();
        assertEquals(1, play.scores[0]);
        assertEquals(7, play.boardRows[0]);
        assertEquals(7, play.boardCols[0]);
    }

    @Test
    public void aStuckTwoByTwoBoardIsRebuiltWhileOneWithAPairPlaysOn() {
        start(0);
        board(3, 1, "5555",
                    "5015",
                    "5235",
                    "5155");
        // Pushing the held 1 up column 1 leaves a board that plays on at four rows.
        key(OK);
        assertEquals(4, play.boardRows[0]);

        // With a 4 held instead, the board is rebuilt at 7 x 7 with no score. The fade starts, and
        // the flags[1] set here is cleared.
        board(3, 1, "5555",
                  "5015",
                  "5235",
                  "5455");
        play.flags[1] = true;
        key(OK);
        assertEquals(7, play.boardRows[0]);
        assertEquals(7, play.boardCols[0]);
        assertTrue(play.fades[0] < 5);
        assertFalse(play.flags[1]);
        assertEquals(0, play.scores[0]);
    }

    @Test
    public void aChainOfTwoLinesCostsThreePointsInSpeedMode() {
        start(1);
        board(2, 0, "555555",
                    "500005",
                    "111125",
                    "523425",
                    "534235",
                    "555555");
        // The held 1 completes row 2, and the chain removes two rows, leaving four.
        key(OK);
        assertEquals(4, play.boardRows[0]);
        // The chain costs three points, recorded in bonusValues[0], leaving 47, with nothing left
        // in pendingLines.
        assertEquals(47, play.scores[0]);
        assertEquals(3, play.bonusValues[0]);
        assertEquals(0, play.pendingLines[0]);
    }

    @Test
    public void aLineInTheHintedColourRollsOneOfFourItems() {
        // Each roll reaches nextInt through a Random subclass. Rolls 1, 3, 11 and 12 should set
        // item flags 3, 2, 1 and 0.
        int[] rolls = {1, 3, 11, 12};
        int[] items = {3, 2, 1, 0};
        for (int i = 0; i < 4; i++) {
            start(0);
            rowAndColumnBoard();
            // nextPiece 1 matches the colour of the cleared row, so a roll happens and nextPiece
            // becomes 9.
            play.nextPiece = 1;
            final int roll = rolls[i];
            game.random = new Random() {
                public int nextInt() {
                    return roll;
                }
            };
            play.onKey(OK);
            frames(2);
            // The normal generator goes back before any further frames run.
            game.random = new Random();
            for (int k = 0; k < 4; k++) {
                assertEquals("roll " + roll + " item " + k, k == items[i], play.flags[k]);
            }
            assertEquals(9, play.nextPiece);
        }
        start(0);
        rowAndColumnBoard();
        // With nextPiece 2 no roll happens, so nextPiece stays 2 and no item flag is set.
        play.nextPiece = 2;
        play.onKey(OK);
        frames(2);
        assertEquals(2, play.nextPiece);
        assertFalse(play.flags[0] || play.flags[1] || play.flags[2] || play.flags[3]);
    }

    @Test
    public void roundsEndOnTheClockOrAtZeroPointsAndADrawPlaysOn() {
        start(0);
        play.flags[1] = true;
        play.flags[4] = true;
        // The clock at zero gives endFlags[0] and clears flags 1 and 4 without counting a win. Two
        // OKs pass through state 6 to a new round at 30.
        play.timer[0] = 0;
        frames(1);
        assertEquals(5, play.state);
        assertTrue(play.endFlags[0]);
        assertFalse(play.flags[1] || play.flags[4]);
        assertArrayEquals(new int[] {0, 0}, game.topScores);
        play.onKey(OK);
        frames(3);
        assertEquals(6, play.state);
        play.onKey(OK);
        frames(3);
        assertEquals(4, play.state);
        assertEquals(30, play.timer[0]);

        // In speed mode, both scores at zero give endFlags[0], while side 1 alone at zero gives
        // endFlags[2].
        start(1);
        play.scores[0] = 0;
        play.scores[1] = 0;
        frames(1);
        assertEquals(5, play.state);
        assertTrue(play.endFlags[0]);
        start(1);
        play.scores[1] = 0;
        frames(1);
        assertTrue(play.endFlags[2]);
        assertArrayEquals(new int[] {0, 0}, game.topScores);
    }

    @Test
    public void optionsAreSavedAndReadBackInTheirOrder() {
        toSoundPrompt();
        // With no saved record, loadOptions gives difficulty 1, sound 1 and speed 4. A later load
        // restores exactly what was saved.
        game.loadOptions();
        assertArrayEquals(new int[] {1, 1, 4}, new int[] {game.difficulty, game.soundEnabled, game.speedIndex});
        game.difficulty = 0;
        game.soundEnabled = 1;
        game.speedIndex = 2;
        game.saveOptions();
        game.difficulty = 1;
        game.soundEnabled = 0;
        game.speedIndex = 4;
        game.loadOptions();
        assertArrayEquals(new int[] {0, 1, 2}, new int[] {game.difficulty, game.soundEnabled, game.speedIndex});
    }
}

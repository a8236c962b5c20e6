/*
 * Tests EditorActivity by tapping the centres of its EditorView's button rectangles and grid
 * cells, then reading the view's public fields. Saved progress and saved levels are wiped before
 * each test, so a slot saved in one test never shows up in another. tapSmallField and
 * tapFullScreen turn a grid row and column into screen coordinates for the two ways the field is
 * drawn. The tests cover random puzzles, painting and resizing in edit mode, slides and win
 * detection outside edit mode, and saving, reloading and the archive slots.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import static com.evdavia.tocoleman.colorslidepuzzle.Player.copy;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.fingers;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.rows;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Before
    public void freshInstall() {
        Player.freshInstall();
    }

    private static EditorView open() {
        // setup() takes a new activity through create, start and resume, so its content view is
        // laid out and ready for touches.
        return (EditorView) Player.screenOf(Robolectric.buildActivity(EditorActivity.class).setup().get());
    }

    private static void press(EditorView view, RectF button) {
        tap(view, button.centerX(), button.centerY());
    }

    /** Taps grid cell (row, col) where the small field draws it, inside its border of one cell. */
    private static void tapSmallField(EditorView view, int row, int col) {
        // The width between the margins holds the grid plus one border cell on each side. With 4
        // columns, for example, each cell is a sixth of that width, and column 1's centre lies 2.5
        // cells in (one border cell, one grid cell, then half a cell).
        float cell = (view.screenWidth - view.fieldLeftMargin - view.fieldRightMargin) / (view.gridCellsX + 2f);
        tap(view, view.fieldLeftMargin + (col + 1.5f) * cell, view.fieldTopMargin + (row + 1.5f) * cell);
    }

    /** Taps grid cell (row, col) in its copy in the middle of the full-screen field. */
    private static void tapFullScreen(EditorView view, int row, int col) {
        // The cell size comes from the number of screen cells in a row. The grid borders give the
        // offset, in cells, of the copy of the grid drawn in the middle, and adding 0.5 hits the
        // cell's centre.
        int cell = view.screenWidth / view.screenNumbers.get(0).size();
        tap(view, (view.getLeftGridBorder() + col + 0.5f) * cell, (view.getTopGridBorder() + row + 0.5f) * cell);
    }

    /**
     * Counts cells holding 0, the gap. Each puzzle here is expected to have exactly one.
     */
    private static int gaps(EditorView view) {
        int gaps = 0;
        for (List<Integer> row : view.gridNumbers) {
            gaps += Collections.frequency(row, 0);
        }
        return gaps;
    }

    @Test
    public void opensOnARandomPuzzleAndTheCircularArrowMakesAnother() {
        EditorView view = open();
        // A new editor shows a 4 by 4 puzzle with one gap. Pressing the randomize button must
        // change it and still leave exactly one gap.
        assertEquals(4, view.gridNumbers.size());
        assertEquals(4, view.gridNumbers.get(0).size());
        assertEquals(1, gaps(view));

        List<List<Integer>> first = copy(view.gridNumbers);
        press(view, view.randomizeGridButton);
        assertNotEquals(first, view.gridNumbers);
        assertEquals(1, gaps(view));
    }

    @Test
    public void editModePaintsAndResizesTheGrid() {
        EditorView view = open();
        press(view, view.editLevelButton);
        assertTrue(view.inEditMode);

        // Choosing colour slot 1 and then available colour 7 puts colour 7 in that slot. The slot
        // list holds five entries at first, as the add button takes it to six.
        press(view, view.getSelectedColorRect(1));
        press(view, view.getAvailableColorRect(7));
        assertEquals(7, (int) view.colorsInUse.get(1));
        assertEquals(0xFF40E0D0, view.getPaintFromColor(7).getColor());  // opaque turquoise
        press(view, view.addColorButton);
        assertEquals(6, view.colorsInUse.size());
        // a cell of the colour slot removed takes the last slot left
        press(view, view.getSelectedColorRect(5));
        // The new slot is index 5, so painting cell (1, 1) stores 5. Removing that slot leaves
        // five slots, and the cell drops to 4, the highest slot index left.
        tapSmallField(view, 1, 1);
        assertEquals(5, (int) view.gridNumbers.get(1).get(1));
        press(view, view.removeColorButton);
        assertEquals(5, view.colorsInUse.size());
        assertEquals(4, (int) view.gridNumbers.get(1).get(1));
        press(view, view.getSelectedColorRect(1));
        // The match toggles act only on the selected slot, so index 1 alone becomes false in both
        // lists.
        press(view, view.allowHorizontalMatchToggleButton);
        press(view, view.allowVerticalMatchToggleButton);
        assertEquals(Arrays.asList(true, false, true, true, true), view.allowColorMatchHorizontal);
        assertEquals(Arrays.asList(true, false, true, true, true), view.allowColorMatchVertical);

        // a row or column added and then removed gives the grid back
        List<List<Integer>> grid = copy(view.gridNumbers);
        // Adding a row or column grows the grid from 4 to 5, and removing it must restore the
        // earlier grid exactly, cell for cell.
        press(view, view.addRowsButton);
        assertEquals(5, view.gridNumbers.size());
        press(view, view.removeRowsButton);
        assertEquals(grid, view.gridNumbers);
        press(view, view.addColsButton);
        assertEquals(5, view.gridNumbers.get(0).size());
        press(view, view.removeColsButton);
        assertEquals(grid, view.gridNumbers);

        // a tap paints a cell with the active colour slot, on the small field and in full screen
        view.gridNumbers.get(2).set(1, 3);
        // The cell was set to 3 first so that the tap's effect can be seen: it must become 1, the
        // selected slot. The same holds in full screen, which edit mode stays active in.
        tapSmallField(view, 2, 1);
        assertEquals(1, (int) view.gridNumbers.get(2).get(1));
        press(view, view.playLevelButton);
        assertTrue(view.inFullScreenMode);
        view.gridNumbers.get(3).set(3, 3);
        tapFullScreen(view, 3, 3);
        assertEquals(1, (int) view.gridNumbers.get(3).get(3));

        // the bars hide the controls; in full screen the "..." button brings the buttons back
        press(view, view.editLevelButton);
        // After the colour bar is hidden, only the menu button remains, and pressing it hides that
        // button again.
        press(view, view.hideColorsButton);
        assertFalse(view.showEditControls);
        assertTrue(view.menuButtonVisible);
        press(view, view.menuButton);
        assertFalse(view.menuButtonVisible);
    }

    /** Saves a 4 x 4 puzzle to slot 12, as the editor's save does. */
    private static void saveToSlot12(int[][] grid) {
        // colCount and rowCount give the screen's size in cells, 10 by 16. Every one of the five
        // colour slots is allowed to match both ways.
        LevelDetails level = new LevelDetails(12);
        level.startPattern = rows(grid);
        level.colorsInUse = Arrays.asList(0, 1, 2, 3, 4);
        level.allowColorMatchHorizontal = Collections.nCopies(5, true);
        level.allowColorMatchVertical = Collections.nCopies(5, true);
        level.colCount = 10;
        level.rowCount = 16;
        SavedLevels.setSavedLevelDetails(level);
    }

    @Test
    public void outsideEditModeTapsSlideCellsAndASolvedGridWins() {
        // The bottom row is 2, 0, 2, 1, so the two 2s are apart. Tapping column 2 slides its 2
        // left into the gap, giving 2, 2, 0, 1; the 2s then touch and the level is won. In full
        // screen, tapping column 1 slides that 2 back and undoes the win.
        int[][] oneSlideFromSolved = {{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {2, 0, 2, 1}};
        saveToSlot12(oneSlideFromSolved);
        EditorView view = open();
        press(view, view.loadPreviousLevelButton);
        assertFalse(view.isLevelInWinningState);

        tapSmallField(view, 3, 2);
        assertEquals(rows(new int[][]{{1, 1, 1, 1}, {1, 1, 1, 1}, {1, 1, 1, 1}, {2, 2, 0, 1}}), view.gridNumbers);
        assertTrue(view.isLevelInWinningState);

        press(view, view.playLevelButton);
        tapFullScreen(view, 3, 1);
        assertEquals(rows(oneSlideFromSolved), view.gridNumbers);
        assertFalse(view.isLevelInWinningState);
    }

    @Test
    public void savedPuzzleLoadsBackAsSavedAndTheArchiveFillsFrom99() {
        EditorView view = open();
        // On a fresh install the previous-level button is expected to land on save slot 12.
        press(view, view.loadPreviousLevelButton);
        assertEquals(12, (int) view.currentSaveIndex);
        press(view, view.editLevelButton);
        // Two extra rows and two extra columns make the grid 6 by 6, so that cell (5, 5) exists to
        // paint with slot 2.
        for (int i = 0; i < 2; i++) {
            press(view, view.addRowsButton);
            press(view, view.addColsButton);
        }
        press(view, view.getSelectedColorRect(2));
        tapSmallField(view, 5, 5);
        press(view, view.saveLevelButton);

        EditorView fresh = open();
        // A new editor opens at the slot after the last one saved, 13, and the previous button
        // loads the saved puzzle back unchanged. Its left margin and its count of screen cells per
        // row must also match, so it is laid out the same way.
        assertEquals(13, (int) fresh.currentSaveIndex);
        press(fresh, fresh.loadPreviousLevelButton);
        assertEquals(view.gridNumbers, fresh.gridNumbers);
        assertEquals(2, (int) fresh.gridNumbers.get(5).get(5));
        // drawn as when it was saved: the same cell size, and its border column on the screen cells
        assertEquals(view.fieldLeftMargin, fresh.fieldLeftMargin);
        assertEquals(view.screenNumbers.get(0).size(), fresh.screenNumbers.get(0).size());

        // Three fingers at this point switch archive view on. The two saves are expected to take
        // archive slots 99 and 100, so the next open archive slot counting from 99 is 101.
        fingers(fresh, 3, 160, 235);
        assertTrue(fresh.inArchiveViewMode);
        press(fresh, fresh.saveLevelButton);
        press(fresh, fresh.saveLevelButton);
        assertEquals(100, (int) fresh.currentSaveIndex);
        assertEquals(101, SavedLevels.getNextOpenArchive(99));
        // In the archive, the previous and next buttons move between slots 99 and 100. Three
        // fingers again leave archive view, and the editor returns to slot 1.
        press(fresh, fresh.loadPreviousLevelButton);
        assertEquals(99, (int) fresh.currentSaveIndex);
        press(fresh, fresh.loadNextLevelButton);
        assertEquals(100, (int) fresh.currentSaveIndex);
        fingers(fresh, 3, 160, 235);
        assertFalse(fresh.inArchiveViewMode);
        assertEquals(1, (int) fresh.currentSaveIndex);
    }
}

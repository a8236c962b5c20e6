/*
 * Tests the play screen under Robolectric. Activities are started either through the app's
 * launcher intent (Player.launch) or through explicit intents, and each PlayView is recorded so
 * that its timer can be cancelled once the test ends. Taps use cell positions that include the
 * field's current drift. Because slides finish on the view's timer thread, awaitSlide waits them
 * out. Drawing is checked by running onDraw on a shadow canvas and reading back the texts and arcs
 * it recorded. The tests cover which level opens at launch, sliding, the intro guide, menu
 * navigation, stars, drift, multi-finger gestures, level extras, the win rule and finding the gap
 * across wrapped edges.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import static com.evdavia.tocoleman.colorslidepuzzle.Player.clear;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.copy;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.fingers;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.rows;
import static com.evdavia.tocoleman.colorslidepuzzle.Player.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    /**
     * Every view this test opened, so that stopTimers can cancel each timer and no timer thread
     * carries on into the next test.
     */
    private final List<PlayView> opened = new ArrayList<>();

    @Before
    public void freshInstall() {
        Player.freshInstall();
    }

    @After
    public void stopTimers() {
        for (PlayView view : opened) {
            view.timer.cancel();
        }
    }

    private PlayView launch() throws Exception {
        // The cast holds only if the launcher activity is PlayActivity, which this test class
        // expects.
        return screenOf((PlayActivity) Player.launch());
    }

    private PlayActivity open(Intent intent) {
        PlayActivity activity = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        screenOf(activity);
        return activity;
    }

    private PlayView screenOf(PlayActivity activity) {
        PlayView view = (PlayView) Player.screenOf(activity);
        opened.add(view);
        return view;
    }

    private static void press(PlayView view, RectF button) {
        tap(view, button.centerX(), button.centerY());
    }

    private static void assertLevel(PlayView view, int category, int level) {
        assertEquals(category, view.currentLevelCategory);
        assertEquals(level, view.currentLevel);
    }

    /** A screen cell dx, dy away from a gap, whole on the screen and above the buttons: {column, row}. */
    private static int[] besideGap(PlayView view, int dx, int dy) {
        // Screen cells are square: the screen width divided by the level's column count, using
        // integer division.
        int size = view.screenWidth / view.currentLevelDetails.colCount;
        for (int y = 0; y < view.screenNumbers.size(); y++) {
            for (int x = 0; x < view.screenNumbers.get(y).size(); x++) {
                // Looks for a gap whose neighbour at dx, dy is drawn, drift included, wholly on
                // screen and above the previous-level button. The neighbour's {column, row} is
                // returned, not the gap's.
                float left = (x + dx) * size + view.pageTotalDriftX;
                float top = (y + dy) * size + view.pageTotalDriftY;
                if (view.screenNumbers.get(y).get(x) == 0 && left >= 0 && left + size <= view.screenWidth
                        && top >= 0 && top + size <= view.loadPreviousLevelButtonB.top) {
                    return new int[]{x + dx, y + dy};
                }
            }
        }
        throw new AssertionError("no such cell on screen");
    }

    /** Taps the middle of a screen cell where it is drawn now, drift included. */
    private static void tapCell(PlayView view, int[] cell) {
        // Uses the same cell size and drift as besideGap, so a cell that besideGap returns is
        // tapped at its centre.
        int size = view.screenWidth / view.currentLevelDetails.colCount;
        tap(view, (cell[0] + 0.5f) * size + view.pageTotalDriftX, (cell[1] + 0.5f) * size + view.pageTotalDriftY);
    }

    private static int screenCell(PlayView view, int[] cell) {
        return view.screenNumbers.get(cell[1]).get(cell[0]);
    }

    /** Taps, in order, the cells that the guide outlines, where they are drawn, drift included. */
    private static void followGuide(PlayView view) {
        while (view.guidedStepsProgress < view.guidedSteps.size()) {
            int step = view.guidedStepsProgress;
            // Takes the first outline that, shifted by the current drift, is wholly on screen. If
            // no tap moves the guide on, the assertion stops the loop rather than letting it spin
            // forever.
            for (RectF outline : view.demoClickLocations) {
                RectF cell = new RectF(outline);
                cell.offset(view.pageTotalDriftX, view.pageTotalDriftY);
                if (cell.left >= 0 && cell.right <= view.screenWidth && cell.top >= 0
                        && cell.bottom <= view.loadPreviousLevelButtonB.top) {
                    press(view, cell);
                    break;
                }
            }
            assertEquals("guided step taken", step + 1, view.guidedStepsProgress);
        }
    }

    /** Waits, bounded, until the slide under way has ended and the timer's tick that ended it is done. */
    private static void awaitSlide(PlayView view) throws InterruptedException {
        // Polls for up to 100 times 50 ms, 5 seconds in all. A java.util.Timer runs its tasks one
        // at a time on a single thread, so an empty task scheduled now counts down the latch only
        // once the tick that ended the slide has returned.
        for (int i = 0; i < 100 && view.slideIsHappening; i++) {
            Thread.sleep(50);
        }
        CountDownLatch tickDone = new CountDownLatch(1);
        view.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tickDone.countDown();
            }
        }, 0);
        assertTrue(tickDone.await(5, TimeUnit.SECONDS));
        assertFalse(view.slideIsHappening);
    }

    private static ShadowLegacyCanvas draw(PlayView view) {
        // The bitmap has the screen's size so that everything drawn falls inside it.
        // Shadow.extract returns the legacy canvas shadow, which records every text and arc drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.screenWidth, view.screenHeight, Bitmap.Config.ARGB_8888));
        view.onDraw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void startOpensTheFirstUnclearedLevelFullScreen() throws Exception {
        PlayView view = launch();
        // A fresh install opens intro level 0 in demo mode, in a window flagged full screen.
        assertLevel(view, 0, 0);
        assertTrue(view.inDemoMode);
        int flags = view.myActivity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // With all five intro levels and regular levels 0 to 2 cleared, launch opens regular level
        // 3. Once regular levels 0 to 50, all of them, are cleared, it opens regular level 0.
        clear(0, 5);
        clear(1, 3);
        assertLevel(launch(), 1, 3);

        clear(1, 51);
        assertLevel(launch(), 1, 0);

        // leaving the game ends it, and its timer with it
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class).setup();
        view = screenOf(controller.get());
        // Destroying the activity must cancel the view's timer: java.util.Timer throws
        // IllegalStateException on schedule once it has been cancelled.
        controller.pause().stop().destroy();
        try {
            view.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
            // expected
        }
    }

    @Test
    public void tapSlidesTheCellBesideTheGapIn() throws Exception {
        // Clearing the intro means the next launch lands on a regular level, where no guide limits
        // which cells take a tap.
        clear(0, 5);
        PlayView view = launch();
        List<List<Integer>> before = copy(view.gridNumbers);

        // A cell two away from the gap is not its neighbour, so tapping it changes nothing and
        // counts no move.
        tapCell(view, besideGap(view, 2, 0));
        assertEquals(before, view.gridNumbers);
        assertEquals(0, view.movesTaken);

        int[] beside = besideGap(view, 1, 0);
        // Tapping the gap's right-hand neighbour counts one move and starts a slide. The tapped
        // cell becomes the gap, and the old gap to its left now holds a colour.
        tapCell(view, beside);
        assertEquals(1, view.movesTaken);
        assertTrue(view.slideIsHappening);
        assertEquals(0, screenCell(view, beside));
        assertNotEquals(0, view.screenNumbers.get(beside[1]).get(beside[0] - 1).intValue());
    }

    @Test
    public void followingEachIntroGuideSolvesItsLevel() throws Exception {
        PlayView view = launch();
        for (int level = 0; level < 5; level++) {
            assertLevel(view, 0, level);
            // Each intro level must be won by its guide in exactly its guided number of steps, on
            // the first attempt, with the menu open. The next-level button then moves on, and
            // after level 4 it reaches regular level 0.
            followGuide(view);
            awaitSlide(view);
            assertTrue(view.isLevelInWinningState);
            assertTrue(view.menuButtonSelected);
            LevelProgress progress = SavedProgress.getLevelProgress(0, level);
            assertTrue(progress.hasBeenCleared);
            assertEquals(view.guidedSteps.size(), progress.movesTaken);
            assertEquals(1, progress.attempts);
            press(view, view.loadNextLevelButton);
        }
        // The first intro level's guide has ten steps.
        assertEquals(10, SavedProgress.getLevelProgress(0, 0).movesTaken);
        assertLevel(view, 1, 0);
    }

    @Test
    public void guideIgnoresOtherCellsUntilTheDemoButtonTurnsItOff() throws Exception {
        // the demo button is there once three intro levels are cleared
        clear(0, 3);
        // With three intro levels cleared, launch opens intro level 3, still in demo mode.
        PlayView view = launch();
        List<List<Integer>> before = copy(view.gridNumbers);
        // the guide's first step is the cell above a gap: the one below it is not outlined
        int[] below = besideGap(view, 0, 1);
        // Only outlined cells respond while the guide is on. Once the demo button turns it off,
        // the same tap slides the cell and it becomes the gap.
        tapCell(view, below);
        assertEquals(before, view.gridNumbers);
        assertEquals(0, view.movesTaken);

        press(view, view.demoToggleButton);
        assertFalse(view.inDemoMode);
        tapCell(view, below);
        assertEquals(1, view.movesTaken);
        assertEquals(0, screenCell(view, below));
    }

    @Test
    public void menuStepsThroughTheLevelsAndReplaysASolvedOne() throws Exception {
        PlayView view = launch();
        followGuide(view);
        awaitSlide(view);
        // After a win, the play button replays the level: the move count goes back to 0 and the
        // grid to the intro level's start pattern.
        press(view, view.playLevelButton);
        assertFalse(view.menuButtonSelected);
        assertEquals(0, view.movesTaken);
        assertEquals(new LevelsIntro().getLevelDetails(0).startPattern, view.gridNumbers);

        press(view, view.menuButton);
        assertTrue(view.menuButtonSelected);
        press(view, view.loadPreviousLevelButton);
        assertLevel(view, 0, 0);
        // Five presses go from intro level 0 to regular level 0. From intro 4, one press reaches
        // regular 0, and 50 more reach regular 50, so the last two of the 53 presses are expected
        // to leave it there. The drawn texts include 51 for that level.
        for (int i = 0; i < 5; i++) {
            press(view, view.loadNextLevelButton);
        }
        assertLevel(view, 1, 0);
        press(view, view.loadPreviousLevelButton);
        assertLevel(view, 0, 4);
        for (int i = 0; i < 53; i++) {
            press(view, view.loadNextLevelButton);
        }
        assertLevel(view, 1, 50);
        assertTrue(texts(draw(view)).contains("51"));

        press(view, view.menuButton);
        assertFalse(view.menuButtonSelected);
    }

    private static List<String> texts(ShadowLegacyCanvas canvas) {
        // Collects every string drawn, in the order it was drawn.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    @Test
    public void starsFollowTheFewestMovesAndTheMenuShowsTheStats() throws Exception {
        // regular level 1: gold 2, silver 6, bronze 12 moves; the fourth arc rings the gold star below gold
        int[][] fewestMovesToYellowArcs = {{13, 0}, {12, 1}, {6, 2}, {2, 3}, {1, 4}};
        clear(0, 5);
        for (int[] movesAndArcs : fewestMovesToYellowArcs) {
            LevelProgress progress = SavedProgress.getLevelProgress(1, 0);
            progress.movesTaken = movesAndArcs[0];
            progress.attempts = 7;
            progress.hasBeenCleared = true;
            SavedProgress.setLevelProgress(progress);
            // With regular level 0 marked cleared, launch opens regular level 1, so the test goes
            // back one level through the menu. The drawn texts must show the fewest moves and the
            // 7 attempts.
            PlayView view = launch();
            press(view, view.menuButton);
            press(view, view.loadPreviousLevelButton);
            assertLevel(view, 1, 0);

            ShadowLegacyCanvas canvas = draw(view);
            int yellowArcs = 0;
            for (int i = 0; i < canvas.getArcPaintHistoryCount(); i++) {
                if (canvas.getDrawnArc(i).paint == view.pYellow) {
                    yellowArcs++;
                }
            }
            assertEquals("fewest moves " + movesAndArcs[0], movesAndArcs[1], yellowArcs);
            assertTrue(texts(canvas).containsAll(Arrays.asList(String.valueOf(movesAndArcs[0]), "7")));
        }
    }

    @Test
    public void fieldDriftsFromRegularLevel10WhereThreeFingersSteerIt() throws Exception {
        clear(0, 5);
        clear(1, 9);
        // With nine regular levels cleared, launch opens index 9, which already drifts. Each
        // three-finger touch at (10, 10) is expected to lower both drift speeds by 0.5.
        PlayView view = launch();
        assertLevel(view, 1, 9);
        float driftX = view.pageDriftX;
        float driftY = view.pageDriftY;
        assertNotEquals(0, driftX, 0);
        fingers(view, 3, 10, 10);
        assertEquals(driftX - 0.5f, view.pageDriftX, 1e-6);
        assertEquals(driftY - 0.5f, view.pageDriftY, 1e-6);

        // steer it faster, until the field has drifted over half a cell
        for (int i = 0; i < 9; i++) {
            fingers(view, 3, 10, 10);
        }
        // Half a cell uses integer division. The loop waits at most 100 times 20 ms for the field
        // to drift past it, and the tap at the drifted position must still slide the right cell.
        int halfCell = view.screenWidth / view.currentLevelDetails.colCount / 2;
        for (int i = 0; i < 100 && view.pageTotalDriftX > -halfCell; i++) {
            Thread.sleep(20);
        }
        assertTrue(view.pageTotalDriftX < -halfCell);
        int[] beside = besideGap(view, 1, 0);
        tapCell(view, beside);
        assertEquals(1, view.movesTaken);
        assertEquals(0, screenCell(view, beside));

        press(view, view.menuButton);
        // One level back, at regular index 8, there is no drift.
        press(view, view.loadPreviousLevelButton);
        assertEquals(0, view.pageDriftX, 0);

        // back on the last intro level, the field stays where it drifted, and the guide still solves it
        for (int i = 0; i < 9; i++) {
            press(view, view.loadPreviousLevelButton);
        }
        // Nine more presses reach intro level 4, whose total drift carries over and is not reset.
        // followGuide shifts each outline by that drift, so the guide still solves the level.
        assertLevel(view, 0, 4);
        assertNotEquals(0, view.pageTotalDriftX, 0);
        followGuide(view);
        awaitSlide(view);
        assertTrue(view.isLevelInWinningState);
    }

    @Test
    public void fourFingersClearAllProgress() throws Exception {
        clear(0, 5);
        clear(1, 2);
        PlayView view = launch();
        // Four fingers reset progress in both categories, so each category's first uncleared level
        // is 0 again.
        fingers(view, 4, 160, 200);
        assertEquals(0, SavedProgress.getFirstUnclearedLevel(0));
        assertEquals(0, SavedProgress.getFirstUnclearedLevel(1));
    }

    @Test
    public void threeFingersOnRegularLevel13OpenTheEditor() throws Exception {
        PlayView view = launch();
        // On intro level 0, three fingers start no activity. On regular index 12 they start
        // EditorActivity.
        fingers(view, 3, 160, 200);
        assertNull(shadowOf(view.myActivity).getNextStartedActivity());

        clear(0, 5);
        clear(1, 12);
        view = launch();
        assertLevel(view, 1, 12);
        fingers(view, 3, 160, 200);
        Intent started = shadowOf(view.myActivity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void activityGivesTheRegularLevelNamedByItsExtra() {
        // The currentLevel extra selects a regular level: 5 gives that level's pattern and star
        // limits. With no extra, the level is 0, and for 60, beyond the last level, there are no
        // details.
        PlayActivity activity = open(new Intent().putExtra("currentLevel", 5));
        assertEquals(5, activity.getLevel());
        LevelDetails details = activity.getLevelDetails();
        assertEquals(rows(new int[][]{{1, 4, 4, 1}, {4, 1, 1, 4}, {0, 3, 4, 3}, {4, 3, 3, 1}}), details.startPattern);
        assertEquals(3, details.movesGold);
        assertEquals(9, details.movesSilver);
        assertEquals(22, details.movesBronze);

        activity = open(new Intent());
        assertEquals(0, activity.getLevel());
        assertEquals(Arrays.asList(3, 4, 1, 1), activity.getLevelDetails().startPattern.get(0));

        assertNull(open(new Intent().putExtra("currentLevel", 60)).getLevelDetails());
    }

    /** The win rule on a grid of colours 0 (gap) to 3, with colour 1's horizontal and vertical matches allowed or not. */
    private static boolean wins(PlayView view, int[][] grid, boolean horizontalOne, boolean verticalOne) throws Exception {
        // Each list has one entry per colour, 0 to 3. detectWinningState is private, so it is
        // called through reflection.
        view.gridNumbers = rows(grid);
        view.allowColorMatchHorizontal = Arrays.asList(true, horizontalOne, true, true);
        view.allowColorMatchVertical = Arrays.asList(true, verticalOne, true, true);
        Method detectWinningState = PlayView.class.getDeclaredMethod("detectWinningState");
        detectWinningState.setAccessible(true);
        return (Boolean) detectWinningState.invoke(view);
    }

    @Test
    public void everyColourSeenTwiceMustTouchItsOwn() throws Exception {
        PlayView view = launch();
        // The timer is cancelled first, so no tick runs while the test replaces the grid and the
        // match lists.
        view.timer.cancel();
        // colour 3 is seen once and needs no neighbour; the 1s touch side by side only
        int[][] sideBySide = {{1, 1, 2}, {2, 0, 2}, {2, 2, 3}};
        // The 1s touch only side by side, so turning off colour 1's horizontal matches loses,
        // while turning off its vertical matches still wins. In the next grid the 1s touch only
        // one above the other, so the results are reversed.
        assertTrue(wins(view, sideBySide, true, true));
        assertFalse(wins(view, sideBySide, false, true));
        assertTrue(wins(view, sideBySide, true, false));
        int[][] aboveEachOther = {{1, 2, 2}, {1, 0, 2}, {2, 2, 3}};
        assertTrue(wins(view, aboveEachOther, false, true));
        assertFalse(wins(view, aboveEachOther, true, false));
        // the 1s touch across the wrapped edge only: left of a row's first cell is the last cell of the row above
        assertTrue(wins(view, new int[][]{{1, 2, 2}, {2, 0, 2}, {2, 2, 1}}, true, true));
        // In the grid above, left of cell (0, 0) wraps to the last cell of row 2, which is the
        // second 1. In this grid that 1 has moved to (2, 1), which touches (0, 0) on no side.
        assertFalse(wins(view, new int[][]{{1, 2, 2}, {2, 0, 2}, {2, 1, 2}}, true, true));
    }

    @Test
    public void gapIsFoundAcrossTheWrappedEdges() throws Exception {
        PlayView view = launch();
        view.timer.cancel();
        GapRelativePosition position = new GapRelativePosition();

        view.gridNumbers = rows(new int[][]{{1, 1, 1}, {1, 1, 0}, {1, 1, 1}});
        // fieldX is the column and fieldY the row. Left of row 2's first cell wraps to row 1's
        // last cell, the gap at column 2, row 1. Cell (0, 0) has no gap on any side.
        position.fieldX = 0;
        position.fieldY = 2;
        assertTrue(view.findGap(position));
        assertTrue(position.gapIsLeft);
        assertEquals(2, position.fieldXGap);
        assertEquals(1, position.fieldYGap);
        position.fieldX = 0;
        position.fieldY = 0;
        assertFalse(view.findGap(position));

        view.gridNumbers = rows(new int[][]{{0, 1, 1}, {1, 1, 1}, {1, 1, 1}});
        // Right of row 2's last cell wraps to the first cell of row 0, and below row 2 wraps to
        // row 0, so both reach the gap at (0, 0).
        position.fieldX = 2;
        position.fieldY = 2;
        assertTrue(view.findGap(position));
        assertTrue(position.gapIsRight);
        position.fieldX = 0;
        position.fieldY = 2;
        assertTrue(view.findGap(position));
        assertTrue(position.gapIsBelow);
    }

    @Test
    public void firstUnclearedLevelOfEachCategory() {
        assertEquals(0, SavedProgress.getFirstUnclearedLevel(0));
        // Clearing levels 0 to 3 gives 4. With all five intro levels cleared the answer is 5, the
        // count itself, and likewise 51 once all regular levels are cleared.
        clear(0, 2);
        clear(0, 4);
        assertEquals(4, SavedProgress.getFirstUnclearedLevel(0));
        clear(0, 5);
        assertEquals(5, SavedProgress.getFirstUnclearedLevel(0));
        assertEquals(0, SavedProgress.getFirstUnclearedLevel(1));
        clear(1, 51);
        assertEquals(51, SavedProgress.getFirstUnclearedLevel(1));
    }
}

package com.evdavia.tocoleman.colorslidepuzzle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: what a player does (launch the app, touch the screen), and a fresh install's saved state. */
class Player {

    /** Opens the activity that the app's launcher intent resolves to, as the Android launcher does. */
    @SuppressWarnings("unchecked")
    static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The package is set so that only this app's launcher activity can match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo found = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // The intent carries the resolved component, as the launcher's intent does.
        launcher.setClassName(found.packageName, found.name);
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(found.name), launcher).setup().get();
    }

    /** The view that an activity set as its content. */
    static View screenOf(Activity activity) {
        // The first child of the content frame is the view passed to setContentView.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The given number of fingers are down, the last one going down at (x, y). */
    static void fingers(View view, int count, float x, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Each pointer needs its own id for the event to hold them all.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // All pointers share one point, so the last one down is at (x, y).
            coords[i].x = x;
            coords[i].y = y;
        }
        // One finger gives ACTION_DOWN. More fingers give ACTION_POINTER_DOWN, with the new
        // pointer's index, count - 1, in the index bits; for example, 3 fingers put index 2 there.
        int action = count == 1 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | ((count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // Only a down event is sent, never an up. The precision is set to 1 and the other fields
        // are left at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    static void tap(View view, float x, float y) {
        fingers(view, 1, x, y);
    }

    /** Clears saved progress and saved levels, as on a fresh install. */
    static void freshInstall() {
        // Any created activity is enough as the context for opening the saved data.
        Activity any = Robolectric.buildActivity(Activity.class).create().get();
        SavedProgress.init(any);
        // Each store is set up before it is cleared.
        SavedProgress.resetAllSavedStuff();
        SavedLevels.init(any);
        SavedLevels.deleteAllCreatedLevels();
    }

    /** Marks the first levels of a category cleared, as solving them does. */
    static void clear(int category, int levelCount) {
        for (int level = 0; level < levelCount; level++) {
            LevelProgress progress = SavedProgress.getLevelProgress(category, level);
            progress.hasBeenCleared = true;
            SavedProgress.setLevelProgress(progress);
        }
    }

    static List<List<Integer>> rows(int[][] grid) {
        List<List<Integer>> rows = new ArrayList<>();
        for (int[] row : grid) {
            List<Integer> cells = new ArrayList<>();
            for (int cell : row) {
                cells.add(cell);
            }
            rows.add(cells);
        }
        return rows;
    }

    static List<List<Integer>> copy(List<List<Integer>> grid) {
        List<List<Integer>> copy = new ArrayList<>();
        for (List<Integer> row : grid) {
            copy.add(new ArrayList<>(row));
        }
        return copy;
    }
}

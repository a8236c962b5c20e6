/*
 * Stores and restores user-created puzzle levels and loose settings in one private
 * SharedPreferences file, through static helpers that share a single editor. init must run before
 * any other call, because every method uses the static prefs or editor that it creates. A level's
 * fields are spread across keys suffixed with the level number: grid rows as digit strings and
 * colours as an underscore-joined list. getSavedLevelDetails and setSavedLevelDetails convert
 * between these keys and a LevelDetails. A static applyEnabled flag lets a multi-key save apply
 * the shared editor once instead of once per key.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class SavedLevels {

    final String LOG_TAG = "SliderPrefs";
    static final String PREF_NAME = "ColorSliderPuzzle";

    /**
     * Created once by init and shared by all callers; setter edits queue on the single editor and
     * become visible only when apply runs.
     */
    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * When false, setters queue edits on the editor without applying them.
     */
    private static boolean applyEnabled = true;


    /**
     * Later calls keep the first preferences object, because the null check skips creating it
     * again.
     */
    public static void init(Activity act) {
        if (prefs == null) {
            prefs = act.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static void deleteAllCreatedLevels() {
        // Removes every key in the file, including ordinary settings, through a fresh editor with
        // a synchronous commit.
        prefs.edit().clear().commit();
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // Applies pending changes only when enabled, so a batch of changes
    // can be applied once at the end
    private static void editorApply() {
        if (applyEnabled) {
            editor.apply();
        }
    }


    // ---- PUBLIC ACCESS METHODS FOR CONVENIENCE ----

    public static void setSavedString(String name, String value) {
        // A null value removes the key, so later reads return the caller's default; the other
        // setters follow the same rule.
        if (value == null) {
            editor.remove(name);
        } else{
            editor.putString(name, value);
        }
        editorApply();
    }
    static public String getSavedString(String name, String defaults) {
        return prefs.getString(name, defaults);
    }

    public static void setSavedFloat(String name, Float value) {
        if (value == null) {
            editor.remove(name);
        } else{
            editor.putFloat(name, value);
        }
        editorApply();
    }
    static public float getSavedFloat(String name, float defaultf) {
        return prefs.getFloat(name, defaultf);
    }


    public static void setSavedInt(String name, Integer value) {
        if (value == null) {
            editor.remove(name);
        } else{
            editor.putInt(name, value);
        }
        editorApply();
    }
    static public int getSavedInt(String name, int defaultv) {
        return prefs.getInt(name, defaultv);
    }
    public static void setSavedLong(String name, Long value) {
        if (value == null) {
            editor.remove(name);
        } else{
            editor.putLong(name, value);
        }
        editorApply();
    }
    static public long getSavedLong(String name, long defaultv) {
        return prefs.getLong(name, defaultv);
    }

    public static void setSavedBoolean(String name, Boolean value) {
        if (value == null) {
            editor.remove(name);
        } else{
            editor.putBoolean(name, value);
        }
        editorApply();
    }
    static public boolean getSavedBoolean(String name, boolean defaultb) {
        return prefs.getBoolean(name, defaultb);
    }


    /**
     * Missing keys fall back to defaults: colours 0 to 4, match flags true, one row and one
     * column, best moves 300, best time 999, and both booleans false.
     */
    public static LevelDetails getSavedLevelDetails(int level) {
        LevelDetails ld = new LevelDetails(level);

        ld.level = level;
        ld.startPattern = getSavedStartPatern(ld.level);
        // For example, a stored "0_2_3" gives colorsInUse [0, 2, 3]; each part must parse as an
        // integer.
        String colorsStored = getSavedString("colors_" + ld.level, "0_1_2_3_4");
        String[] colorsValues = colorsStored.split("_");
        ld.colorsInUse = new ArrayList<>();
        for (int i = 0; i < colorsValues.length; i++) {
            ld.colorsInUse.add(Integer.valueOf(colorsValues[i]));
        }
        ld.allowColorMatchVertical = new ArrayList<>();
        ld.allowColorMatchHorizontal = new ArrayList<>();
        // Flags are read per position in colorsInUse and keyed by position and level, so
        // alcmh_1_120 is the second colour of level 120.
        for (int i = 0; i < ld.colorsInUse.size(); i++) {
            boolean hor = true;
            boolean ver = true;
            hor = getSavedBoolean("alcmh_" + i + "_" + ld.level, hor);
            ver = getSavedBoolean("alcmv_" + i + "_" + ld.level, ver);

            ld.allowColorMatchHorizontal.add(hor);
            ld.allowColorMatchVertical.add(ver);
        }
        ld.rowCount = prefs.getInt("rows_" + level, 1);
        ld.colCount = prefs.getInt("cols_" + level, 1);
        ld.bestMoveCountRecorded = prefs.getInt("bm_" + level, 300);
        ld.bestTimeRecorded = prefs.getInt("bt_" + level, 999);
        ld.showInstructions = prefs.getBoolean("si_" + level, false);
        ld.allowAbandonPiece = prefs.getBoolean("aap_" + level, false);

        return ld;

    }

    /**
     * Scans slots from max(99, suggestion) up to 398 for the first level whose stored row count is
     * positive; a missing key reads as -1. For example, a suggestion of 50 starts the scan at 99,
     * and if rows_120 is the first such key the result is 120. With no hit, or with a start of 399
     * or more, the start index itself is returned.
     */
    public static int getNextFilledArchive(int suggestedStartIndex) {
        int startIndex = 99;
        if (suggestedStartIndex > startIndex) {
            startIndex = suggestedStartIndex;
        }
        for (int i = startIndex; i < 399; i++) {
            if (getSavedInt("rows_" + i, -1) > 0) {
                startIndex = i;
                break;
            }
        }
        return startIndex;
    }

    /**
     * Same scan, but it stops at the first slot with no rows key. A slot that stores 0 rows counts
     * as neither open nor filled; with no open slot the start index is returned.
     */
    public static int getNextOpenArchive(int suggestedStartIndex) {
        int startIndex = 99;
        if (suggestedStartIndex > startIndex) {
            startIndex = suggestedStartIndex;
        }
        for (int i = startIndex; i < 399; i++) {
            if (getSavedInt("rows_" + i, -1) < 0) {
                startIndex = i;
                break;
            }
        }
        return startIndex;
    }

    /**
     * Turns off per-key apply while writing and applies once at the end. setSavedStartPatern turns
     * apply back on and applies partway through, so the counts and the pattern are applied at that
     * point and the colour keys are applied by the final call.
     */
    public static void setSavedLevelDetails(LevelDetails ld) {
        applyEnabled = false;
        setSavedInt("rows_" + ld.level, ld.rowCount);
        setSavedInt("cols_"+ld.level, ld.colCount);
        setSavedInt("bm_"+ld.level, ld.bestMoveCountRecorded);
        setSavedInt("bt_"+ld.level, ld.bestTimeRecorded);
        setSavedBoolean("si_"+ld.level, ld.showInstructions);
        setSavedBoolean("aap_"+ld.level, ld.allowAbandonPiece);
        setSavedStartPatern(ld.level, ld.startPattern);
        String colorsStored = "";
        String delim = "";
        // Joins colours with underscores, so [0, 1, 2] becomes "0_1_2", the form that
        // getSavedLevelDetails splits.
        for (Integer color : ld.colorsInUse) {
            colorsStored += delim + color;
            delim = "_";
        }
        setSavedString("colors_"+ld.level, colorsStored);
        for (int i = 0; i < ld.colorsInUse.size(); i++) {
            // Match lists shorter than colorsInUse are padded with true, the same as the read
            // default.
            boolean hor = true; if (ld.allowColorMatchHorizontal.size() > i) hor = ld.allowColorMatchHorizontal.get(i);
            boolean ver = true; if (ld.allowColorMatchVertical.size() > i) ver = ld.allowColorMatchVertical.get(i);
            setSavedBoolean("alcmh_" + i + "_" + ld.level, hor);
            setSavedBoolean("alcmv_" + i + "_" + ld.level, ver);
        }
        applyEnabled = true;
        editorApply();
    }


    /**
     * Reads up to 100 rows under two-digit row keys, so pattern_120_07 is row 7 of level 120.
     */
    public static List<List<Integer>> getSavedStartPatern(int level) {
        List<List<Integer>> startPattern = new ArrayList<>();

        int maxRowNumberStored = 0;

        // Placeholders let each stored row land at its own index even when earlier rows are
        // absent; absent rows stay as empty lists.
        for (int row = 0; row < 100; row++) {
            startPattern.add(new ArrayList<Integer>());
        }

        for (int row = 0; row < 100; row++) {
            String rowNumString = String.valueOf(row);
            if (row < 10) {
                rowNumString = "0" + rowNumString;
            }
            String rowString = prefs.getString("pattern_" + level + "_" + rowNumString, null);
            if (rowString != null) {
                List<Integer> pattern = new ArrayList<>();
                for (int i = 0; i < rowString.length(); i++) {
                    // Each character is one tile: subtracting 48, the code of '0', turns '3' into
                    // 3, so only tiles 0 to 9 round-trip.
                    int tileValue = rowString.charAt(i) - 48;
                    pattern.add(tileValue);
                }
                startPattern.set(row, pattern);
                if (maxRowNumberStored < row) {
                    maxRowNumberStored = row;
                }
            }
        }
        int rowCount = startPattern.size();
        // Drops placeholders above the highest stored row, so storing rows 00 to 03 leaves four
        // rows. Row 0 is never removed, so a level with no stored rows returns one empty row.
        for (int i = rowCount-1; i > 0; i--) {
            if (i > maxRowNumberStored) {
                startPattern.remove(i);
            }
        }
        return startPattern;
    }

    /**
     * Removes the keys for rows 0 to 99 first, so a pattern shorter than the previous save leaves
     * no old rows for the reader to pick up; all edits are applied once at the end.
     */
    public static void setSavedStartPatern(int level, List<List<Integer>> pattern) {
        applyEnabled = false;

        for (int i = 0; i < 100; i++) {
            String rowContent = null;
            String row = String.valueOf(i);
            if (i < 10) {
                row = "0" + row;
            }
            setSavedString("pattern_" + level + "_" + row, rowContent);
        }

        for (int row = 0; row < pattern.size(); row++) {
            String rowContent = "";
            String rowNumString = String.valueOf(row);
            if (row < 10) {
                 rowNumString = "0" + rowNumString;
            }
            for (int d = 0; d < pattern.get(row).size(); d++) {
                // Tile values are joined without separators, so [3, 4, 1, 1] is stored as "3411".
                rowContent += String.valueOf(pattern.get(row).get(d));
            }
            setSavedString("pattern_" + level + "_" + rowNumString, rowContent);
        }
        applyEnabled = true;
        editorApply();
    }
}

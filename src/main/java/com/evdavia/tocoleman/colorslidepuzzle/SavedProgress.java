/*
 * Keeps one private SharedPreferences file behind static typed get and set helpers, and stores
 * each puzzle level's progress under keys built from category and level. init must run before any
 * other method, since every other method uses prefs or the shared editor. Setters stage changes on
 * the one shared editor and apply after each call. setLevelProgress instead writes three keys and
 * applies once.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import android.app.Activity;
import android.content.SharedPreferences;

public class SavedProgress {

    static final String PREF_NAME = "CSPzProgress";

    private static SharedPreferences prefs = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * When false, setters only stage changes on the shared editor; setLevelProgress turns it off
     * so its three writes go out in a single apply.
     */
    private static boolean applyEnabled = true;

    public static void resetAllSavedStuff() {
        // Uses a fresh editor and commit(), so the clear is written synchronously and does not go
        // through the shared editor or applyEnabled.
        prefs.edit().clear().commit();
    }

    public static void registerListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.registerOnSharedPreferenceChangeListener(l);
    }
    public static void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener l) {
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }

    /** init() needs to happen once and before any use of the privately stored items **/
    private SavedProgress() {}  // no objects of this class allowed!
    public static void init(Activity act) {
        // Repeated calls keep the first prefs and editor, so later Activities reuse them.
        if(prefs == null) {
            prefs = act.getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    /** simple functions to get/save shared/private stuff **/
    private static void editorApply() {
        if(applyEnabled) {
            editor.apply();
        }
    }
    public static void setSavedString(String key, String val) {
        if(val == null) {
            editor.remove(key);  // <= getSaved*() require absent keys for default returns
        } else {
            editor.putString(key, val);
        }
        editorApply();
    }
    public static String getSavedString(String key, String defval) {
        return prefs.getString(key, defval);
    }
    /**
     * A null value removes the key here too, so a later getSavedFloat falls back to its default.
     */
    public static void setSavedFloat(String key, Float val) {
        if(val == null) {
            editor.remove(key);
        } else {
            editor.putFloat(key, val);
        }
        editorApply();
    }
    public static float getSavedFloat(String key, float defval) {
        return prefs.getFloat(key, defval);
    }
    public static void setSavedInt(String key, Integer val) {
        if(val == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, val);
        }
        editorApply();
    }
    public static int getSavedInt(String key, int defval) {
        return prefs.getInt(key, defval);
    }
    public static void setSavedLong(String key, Long val) {
        if(val == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, val);
        }
        editorApply();
    }
    public static long getSavedLong(String key, long defval) {
        return prefs.getLong(key, defval);
    }
    public static void setSavedBoolean(String key, Boolean val) {
        if(val == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, val);
        }
        editorApply();
    }
    public static boolean getSavedBoolean(String key, boolean defval) {
        return prefs.getBoolean(key, defval);
    }


    public static int getFirstUnclearedLevel (int category) {
        int maxLevel = 0;
        switch(category) {
            case 0:
                maxLevel = LevelsIntro.levelCount;
                break;
            case 1:
                maxLevel = LevelsVanilla.levelCount;
                break;
        }

        int firstUnclearedLevel = 0;
        // The loop is inclusive of maxLevel. Example: levelCount 3 with hbc_1_0 and hbc_1_1 true
        // returns 2. If every level through maxLevel is cleared, no break happens and 0 is
        // returned. An unknown category leaves maxLevel at 0, so it returns 0 whether or not level
        // 0 is cleared.
        for (int lev = 0; lev < maxLevel + 1; lev++) {
            // Example: category 1, level 2 gives "1_2", then the key "hbc_1_2".
            String ct_lv = category + "_" + lev;
            if ( ! prefs.getBoolean("hbc_" + ct_lv, false) ) {
                // then level "lev" has not been cleared, so...
                firstUnclearedLevel = lev;
                break;
            }
            // else continue to next level
        }
        return firstUnclearedLevel;
    }

    public static LevelProgress getLevelProgress (int category, int level) {
        LevelProgress lp = new LevelProgress();
        lp.category = category;
            lp.level = level;

        String ct_lv = category + "_" + level;
        lp.hasBeenCleared = prefs.getBoolean("hbc_" + ct_lv, false);
        // A level with no stored best move count reads as 300.
        lp.movesTaken = prefs.getInt("bmv_" + ct_lv, 300);
        lp.attempts = prefs.getInt("att_" + ct_lv, 0);

        return lp;
    }

    public static void setLevelProgress (LevelProgress lp) {
        applyEnabled = false;
        String ct_lv = lp.category + "_" + lp.level;
        // These prefixes must match the keys read in getLevelProgress and getFirstUnclearedLevel.
        setSavedBoolean("hbc_" + ct_lv, lp.hasBeenCleared);
        setSavedInt("bmv_" + ct_lv, lp.movesTaken);
        setSavedInt("att_" + ct_lv, lp.attempts);
        // The flag is restored before editorApply, because editorApply does nothing while it is
        // false.
        applyEnabled = true;
        editorApply();
    }

}

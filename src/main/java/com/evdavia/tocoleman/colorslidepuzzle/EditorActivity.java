/*
 * Full-screen activity that hosts an EditorView and exposes the display size, requested level and
 * editing flag through getters. onCreate sets up SavedLevels and registers this activity as its
 * listener, measures the display, removes the title and status bar, and reads the "currentLevel"
 * and "isEditing" intent extras. Only after all that does it build the EditorView with this
 * activity and make it the content view. The touch and preference callbacks do no work.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class EditorActivity extends Activity implements View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener {

    final String LOG_TAG = "EditAct";

    private EditorView editorView;

    private int mainViewWidth = 0;
    private int mainViewHeight = 0;
    public int getWidth(){return mainViewWidth;}
    public int getHeight(){return mainViewHeight;}

    private int currentLevel = 0;
    public int getLevel(){return currentLevel;}

    private boolean isEditing = false;
    public boolean isEditing() {return isEditing;}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0 for both animation resources turns off the transition animation when this
        // activity pauses.
        overridePendingTransition(0, 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SavedLevels.init(this);
        SavedLevels.registerListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixel size of the default display, read before the fullscreen flag is applied.
        mainViewWidth  = dm.widthPixels;
        mainViewHeight = dm.heightPixels;

        // Window features must be requested before setContentView, which is why this comes before
        // the view is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent i = getIntent();
        // Missing extras fall back to level 0 and editing off.
        currentLevel = i.getIntExtra("currentLevel", 0);
        isEditing = i.getBooleanExtra("isEditing", false);



        editorView = new EditorView(this);
        setContentView(editorView);

    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        // Returning false leaves every touch unconsumed.
        return false;
    }



     @Override
     public void onSharedPreferenceChanged(SharedPreferences pref, String prefName) {
    }


}

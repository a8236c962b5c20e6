package com.evdavia.tocoleman.colorslidepuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Plays the single level named by the "currentLevel" extra of the starting intent. If the extra is
 * absent, it plays level 0.
 */
public class PlayActivity extends Activity {

    private PlayView myView;
    private IChallengeLevels levels;

    private int mainViewWidth = 0;
    private int mainViewHeight = 0;
    private int currentLevel = 0;

    public int getLevel() {
        return currentLevel;
    }
    /**
     * Builds a fresh LevelDetails on every call. Returns null when currentLevel is past the last
     * level.
     */
    public LevelDetails getLevelDetails() {
        return levels.getLevelDetails(currentLevel);
    }

    public int getWidth() {
        return mainViewWidth;
    }
    public int getHeight() {
        return mainViewHeight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load and initialise saved preferences
        SavedProgress.init(this);

        // Find the size of the screen our activity will run on
        Display display = getWindowManager().getDefaultDisplay();
        // Reads the display's pixel size before the window turns full screen.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        // Initialize the pixel size of the screen
        mainViewWidth = metrics.widthPixels;
        mainViewHeight = metrics.heightPixels;

        // Make our activity full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or Android rejects the request.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get the intent that started this activity
        Intent activityStarted = getIntent();
        // Extract the data - the level number
        currentLevel = activityStarted.getIntExtra("currentLevel", 0);
        // The level number names a regular level
        levels = new LevelsVanilla();

        // Create an instance of our play
        // view and set it as the view for this activity
        myView = new PlayView(this);
        // levels and currentLevel are set above, so getLevel() and getLevelDetails() already hold
        // values once the view exists.
        setContentView(myView);
    }

    @Override
    protected void onDestroy() {
        // myView is assigned in onCreate, so this relies on onCreate having completed.
        super.onDestroy();
        // The view's animation timer ends with the activity
        myView.timer.cancel();
    }


    @Override
    public void onPause() {
        // Pausing finishes the activity, so no play state is kept for a later resume.
        super.onPause();
        // We leave immediately
        finish();
    }

    public void startEditor() {
        Intent startEditorIntent = new Intent(this, EditorActivity.class);
        // The editor is started with request code 1.
        startActivityForResult(startEditorIntent, 1);
    }

}

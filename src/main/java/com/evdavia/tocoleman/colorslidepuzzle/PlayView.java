package com.evdavia.tocoleman.colorslidepuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main engine of the game, handles input, state and drawing.
 *
 * Uses a large field of cells - bigger than the screen, so that the endless panning effect is possible.
 * The grid of the actual puzzle is just a small portion of this, and is tiled during setup to generate the large field.
 * It shows half and partial cells, when necessary to keep the screen well-populated while sliding.
 *
 */

public class PlayView extends View implements View.OnTouchListener {

    static final String LOG_TAG = "PL_VW";

    int screenWidth = 500;
    int screenHeight = 900;
    PlayActivity myActivity;
    int currentLevel = 0;
    int movesTaken = 0;
    boolean levelAttemptStored = false;
    int currentLevelCategory = 0;
    LevelDetails currentLevelDetails = new LevelDetails(-1);
    LevelProgress currentLevelProgress = new LevelProgress();
    boolean menuButtonSelected = false;
    boolean levelWasPreviousCleared = false;
    int minMovesToClear = 99;
    int retryCount = 0;
    int highestLevelClearedForCategory = -1;

    boolean isLevelInWinningState = false;

    // palette of the current level, indexed by the numbers in the grid
    List<Integer> colorsInUse;
    // per color: whether same-colored vertical neighbors count as a match
    List<Boolean> allowColorMatchVertical;
    // per color: whether same-colored horizontal neighbors count as a match
    List<Boolean> allowColorMatchHorizontal;
    // the puzzle grid of the current level
    List<List<Integer>> gridNumbers;
    // the puzzle grid tiled to cover the screen
    List<List<Integer>> screenNumbers = new ArrayList<>();

    // Demo Mode ----
    boolean inDemoMode = false;
    int guidedStepsProgress = -1;
    List<Integer> guidedSteps;
    List<RectF> demoClickLocations = new ArrayList<>();

    // This Game ----
    List<List<Boolean>> matchAbove    = new ArrayList<>();
    List<List<Boolean>> matchBelow    = new ArrayList<>();
    List<List<Boolean>> matchLeft     = new ArrayList<>();
    List<List<Boolean>> matchRight    = new ArrayList<>();

    Timer timer = new Timer();
    boolean initIsDone = false;
    int ticksPerSecond = 20;
    boolean drawNeeded = false;

    // Animation & Drawing Helpers ----
    boolean slideIsHappening = false;
    int fieldCellInSlideSourceX = -1;
    int fieldCellInSlideSourceY = -1;
    int fieldCellSlideDeltaX = -1;
    int fieldCellSlideDeltaY = -1;
    int fieldCellInSlideColor = -1;
    /**
     * At 20 ticks per second, 30 ticks make a 1.5-second slide.
     */
    int ticksToSlideTotal = 30;
    int ticksToSlideRemaining = -1;
    float buttonBorderSize;
    float buttonInnerInset;
    float menuRadius;
    float menuRadiusInner;
    float lastClickLocationX;
    float lastClickLocationY;

    // accumulated drift of the page, kept within one grid size by snapGridIntoPlace()
    float pageTotalDriftX = 0;
    float pageTotalDriftY = 0;
    // pixels the page drifts per tick
    float pageDriftX = 0;
    float pageDriftY = 0;
    // whole-cell grid offset, applied when mapping clicks to cells
    int gridDriftX = 0;
    int gridDriftY = 0;

    // Menu Areas: ----
    RectF menuButton                    = new RectF();
    RectF menuButtonInner               = new RectF();
    RectF loadPreviousLevelButton       = new RectF();
    RectF loadPreviousLevelButtonB      = new RectF();  // "b" for "border"
    RectF loadPreviousLevelButtonInner  = new RectF();
    RectF loadNextLevelButton           = new RectF();
    RectF loadNextLevelButtonB          = new RectF();
    RectF loadNextLevelButtonInner      = new RectF();
    RectF playLevelButton               = new RectF();
    RectF playLevelButtonB              = new RectF();
    RectF playLevelButtonInner          = new RectF();
    RectF demoToggleButton              = new RectF();
    RectF demoToggleButtonInner         = new RectF();
    RectF progressMinMovesBox           = new RectF();
    RectF progressMinMovesBoxInner      = new RectF();
    RectF progressRetriesBox            = new RectF();
    RectF progressRetriesBoxInner       = new RectF();
    RectF star1Box                      = new RectF();
    RectF star1BoxInner                 = new RectF();
    RectF star2Box                      = new RectF();
    RectF star2BoxInner                 = new RectF();
    RectF star3Box                      = new RectF();
    RectF star3BoxInner                 = new RectF();

    // Paints: ----
    Paint pWhite                = new Paint();
    Paint pWhiteSaveText        = new Paint();
    Paint pBlack                = new Paint();
    Paint pBlackText            = new Paint();
    Paint pBlackStatsText       = new Paint();
    Paint pTurquoise            = new Paint();
    Paint pBlue                 = new Paint();
    Paint pPink                 = new Paint();
    Paint pRed                  = new Paint();
    Paint pOrange               = new Paint();
    Paint pYellow               = new Paint();
    Paint pGreen                = new Paint();
    Paint pGray                 = new Paint();
    Paint pCyan                 = new Paint();
    Paint pWhiteDim             = new Paint();

    // Colors: ----
    final int ORANGE                 = 0xFFA500;
    final int PINK                   = 0xFF69B400;
    final int TURQUOISE              = 0xFF40E0D0;

    // Helper objects, recycled in inner loops to reduce object creation:  ----
    CellLocation swapWithGapCL = new CellLocation();
    GapRelativePosition swapWithGapGRP = new GapRelativePosition();
    Path trianglePath = new Path();
    RectF drawMe = new RectF();

    // Constructor ---
    public PlayView(Context c){
        super(c);
        // set thisView (Activity, really) to listen for touch-events
        myActivity = (PlayActivity)c;
        this.setOnTouchListener(this);
        // take screen size from the parent activity
        screenHeight = myActivity.getHeight();
        screenWidth = myActivity.getWidth();
        prepareButtons();
        prepareColors();
        highestLevelClearedForCategory = SavedProgress.getFirstUnclearedLevel(currentLevelCategory);
        // Load into the next category if progress has been made there
        int categoryPeek = SavedProgress.getFirstUnclearedLevel(currentLevelCategory + 1);
        if (categoryPeek > 0) {
            currentLevelCategory++;
            highestLevelClearedForCategory = categoryPeek;
        }
        // once the Intro category is finished, move on to Vanilla.
        if (currentLevelCategory == 0 && highestLevelClearedForCategory >= LevelsIntro.levelCount) {
            currentLevelCategory++;
            highestLevelClearedForCategory = SavedProgress.getFirstUnclearedLevel(currentLevelCategory);
        }
        // if all the regular levels are done already, start over at the first level.
        if (currentLevelCategory == 1 && highestLevelClearedForCategory >= LevelsVanilla.levelCount) {
            highestLevelClearedForCategory = 0;
        }
        // Must run before init(). The first timer tick calls snapGridIntoPlace, which reads the
        // gridNumbers that setCurrentLevel sets up.
        setCurrentLevel(highestLevelClearedForCategory);
        init();
        this.postInvalidate();
    }

    private void init() {
        Log.e(LOG_TAG, "init()");
        // protect against re-initing and thus multiplying anim. processes running at once...
        if (!initIsDone) {
            initIsDone = true;
            // The timer runs on its own thread, and postInvalidate may be called off the UI
            // thread. There is one tick every 1000 / 20 = 50 ms.
            timer.scheduleAtFixedRate(new TimerTask() {
                                                       @Override
                                                       public void run() {
                                                           moveItems();
                                                           if (drawNeeded) {
                                                               postInvalidate();
                                                           }
                                                       }
                                                   },
                    0, 1000 / ticksPerSecond);
        }
    }

    /**
     * One timer tick. A slide lasts ticksToSlideTotal ticks, which at 20 ticks per second is 1.5
     * seconds for 30 ticks.
     */
    private synchronized void moveItems()
    {
        if (slideIsHappening) {
            ticksToSlideRemaining--;
            if (ticksToSlideRemaining <= 0) {
                ticksToSlideRemaining = 0;
                slideIsHappening = false;
                // Checked only after slideIsHappening is cleared, because the winning state is
                // never reported during a slide.
                if (detectWinningState()) {
                    // show the menu when the level is solved
                    menuButtonSelected = isLevelInWinningState;
                }
            }
            drawNeeded = true;
        }

        // This one must run even when a slide isn't happening.
        pageTotalDriftX += pageDriftX;
        pageTotalDriftY += pageDriftY;
        // The last click moves with the page, so the outline in drawSlidingCells stays on the
        // tapped cell.
        lastClickLocationX += pageDriftX;
        lastClickLocationY += pageDriftY;
        snapGridIntoPlace();
        drawNeeded = true;
    }

    private void snapGridIntoPlace() {
        // Wraps the accumulated drift back by whole grid widths and heights, so it stays bounded.
        // A horizontal wrap also shifts one row, matching the row offset of the tiled copies.
        int colCount = gridNumbers.get(0).size();
        int rowCount = gridNumbers.size();
        // Cell size comes from the level's screen column count, not the grid's own column count.
        // The integer division happens before the float conversion, e.g. 500 / 4 = 125.
        float blockSize = screenWidth / currentLevelDetails.colCount;
        // Keeps pageTotalDriftX within (-blockSize * colCount, 0]. Moving the view by one grid
        // width lands on the neighboring copy, which sits one row off, so Y moves by one block to
        // keep the picture the same. Example: with 3 grid columns and blockSize 125, an X drift of
        // 0.5 becomes -374.5 and Y gains 125.
        if (pageTotalDriftX > 0) {
            pageTotalDriftX -= blockSize * colCount;
            pageTotalDriftY += blockSize;
        }
        if (pageTotalDriftX < -blockSize * colCount) {
            pageTotalDriftX += blockSize * colCount;
            pageTotalDriftY -= blockSize;
        }

        // Y is wrapped after X because the X wrap can push it out of range. Each check wraps at
        // most once per call, which is enough while a tick's drift stays under one grid size.
        if (pageTotalDriftY > 0) {
            pageTotalDriftY -= blockSize * rowCount;
        }
        if (pageTotalDriftY < -blockSize * rowCount) {
            pageTotalDriftY += blockSize * rowCount;
        }
    }

    private void startSlide(int fromX, int fromY, int dX, int dY, int fromColor) {
        Log.e(LOG_TAG, "start slide: " + fromY + ", " + fromX + " dx: " + dX + " dy: " + dY);
        fieldCellInSlideSourceX = fromX;
        fieldCellInSlideSourceY = fromY;
        fieldCellSlideDeltaX = dX;
        fieldCellSlideDeltaY = dY;
        fieldCellInSlideColor = fromColor;
        ticksToSlideRemaining = ticksToSlideTotal;
        slideIsHappening = true;
    }

    /**
     * Accepts out-of-range indices and turns them into a neighboring category's level. Details,
     * progress, demo steps and the field are then loaded in that order, because each later step
     * reads currentLevelDetails.
     */
    private void setCurrentLevel(int levelToLoad) {
        currentLevel = levelToLoad;
        movesTaken = 0;
        levelAttemptStored = false;
        // detect and load neighbor categories, if applicable.

        // This switch handles the scenarios for which a given category and level may go out of bounds, and replaces it with the proper continuation category and level.
        // In example: Loading level -1 in Vanilla leads to category 'Intro' at its last level.
        switch (currentLevelCategory) {
            case 0:
                // adjust up to minimum if necessary
                if (currentLevel < 0) {
                    currentLevel = 0;
                }
                // adjust up to fit the next category
                if (currentLevel >= LevelsIntro.levelCount) {
                    currentLevelCategory = 1;
                    currentLevel = 0;
                }
                break;
            // Vanilla also sets the page drift from the level. Values are pixels per tick, so 0.6
            // at 20 ticks per second is 12 pixels a second.
            case 1:
                // adjust down to fit the previous category
                if (currentLevel < 0) {
                    currentLevelCategory = 0;
                    currentLevel = 4;
                    break;
                }
                if (currentLevel >= LevelsVanilla.levelCount) {
                    currentLevel = 50;
                }
                // later levels drift the page, faster the higher the level
                if (currentLevel > 80) {
                    pageDriftX = -0.3f;
                    pageDriftY = 0.6f;
                } else if (currentLevel > 38) {
                    pageDriftX = 0.2f;
                    pageDriftY = -0.4f;
                } else if (currentLevel > 28) {
                    pageDriftX = -0.11f;
                    pageDriftY = 0.21f;
                } else if (currentLevel > 18) {
                    pageDriftX = 0.08f;
                    pageDriftY = -0.16f;
                } else if (currentLevel > 8) {
                    pageDriftX = -0.07f;
                    pageDriftY = 0.12f;
                } else {
                    pageDriftX = 0;
                    pageDriftY = 0;
                }
                break;
        }
        // Load!
        switch (currentLevelCategory) {
            case 0:
                currentLevelDetails = new LevelsIntro().getLevelDetails(currentLevel);
                break;
            case 1:
            default:
                currentLevelDetails = new LevelsVanilla().getLevelDetails(currentLevel);
                break;
        }
        currentLevelProgress = SavedProgress.getLevelProgress(currentLevelCategory, currentLevel);
        levelWasPreviousCleared = currentLevelProgress.hasBeenCleared;
        minMovesToClear = currentLevelProgress.movesTaken;
        retryCount = currentLevelProgress.attempts;
        highestLevelClearedForCategory = SavedProgress.getFirstUnclearedLevel(currentLevelCategory);
        initializeDemoStuff();
        prepareScreenLayout();
    }

    /**
     * Everything scales from screenWidth / 5, using integer division. Example for 500x900:
     * buttonSize 100, border 12.5, inner inset about 14.3. The menu button spans x 25..120 and y
     * 830..880. Previous level is at x 50..150 and y 650..750, play at x 200..300, and next at x
     * 350..450.
     */
    private void prepareButtons ()
    {
        // Compute the locations of the menu buttons from the screen size.
        float buttonSize = (screenWidth/5);
        buttonBorderSize = buttonSize/8;
        buttonInnerInset = buttonSize/7;
        menuButton.left =           buttonSize/4;
        menuButton.right =          buttonSize * 1.2f;
        menuButton.top =            screenHeight - buttonSize * 7/10;
        menuButton.bottom =         menuButton.top + buttonSize / 2;
        menuButtonInner.set(menuButton);
        menuButtonInner.inset(buttonInnerInset, buttonInnerInset);
        menuRadius =                menuButton.height()/4;
        menuRadiusInner =           menuButtonInner.height()/4;

        loadPreviousLevelButton.left =  buttonSize/2;
        loadPreviousLevelButton.right = loadPreviousLevelButton.left + buttonSize;
        loadPreviousLevelButton.top =   screenHeight - buttonSize * 2.5f;
        loadPreviousLevelButton.bottom = loadPreviousLevelButton.top + buttonSize;
        loadPreviousLevelButtonB.set(loadPreviousLevelButton);
        loadPreviousLevelButtonB.inset(-buttonBorderSize, -buttonBorderSize);
        loadPreviousLevelButtonInner.set(loadPreviousLevelButton);
        loadPreviousLevelButtonInner.inset(buttonInnerInset, buttonInnerInset);

        playLevelButton.set(loadPreviousLevelButton);
        playLevelButton.offsetTo((screenWidth/2) - (buttonSize/2), playLevelButton.top);
        playLevelButtonB.set(playLevelButton);
        playLevelButtonB.inset(-buttonBorderSize, -buttonBorderSize);
        playLevelButtonInner.set(playLevelButton);
        playLevelButtonInner.inset(buttonInnerInset, buttonInnerInset);

        loadNextLevelButton.set(playLevelButton);
        loadNextLevelButton.offset(buttonSize * 1.5f, 0);
        loadNextLevelButtonB.set(loadNextLevelButton);
        loadNextLevelButtonB.inset(-buttonBorderSize, -buttonBorderSize);
        loadNextLevelButtonInner.set(loadNextLevelButton);
        loadNextLevelButtonInner.inset(buttonInnerInset, buttonInnerInset);

        // demo-mode toggle and stat display areas
        // position min moves box, shared with the demo toggle
        float miniButtonSize = (screenWidth/7);
        progressMinMovesBox.right = screenWidth * 29 / 30;
        progressMinMovesBox.left = progressMinMovesBox.right - miniButtonSize;
        progressMinMovesBox.bottom = screenHeight - screenWidth / 30;
        progressMinMovesBox.top = progressMinMovesBox.bottom - miniButtonSize;
        progressMinMovesBoxInner.set(progressMinMovesBox);
        progressMinMovesBoxInner.inset(buttonInnerInset, buttonInnerInset);

        demoToggleButton.set(progressMinMovesBox);
        demoToggleButtonInner.set(progressMinMovesBoxInner);

        // position retry count
        progressRetriesBox.set(progressMinMovesBox);
        progressRetriesBox.offset(-progressRetriesBox.width() * 1.2f, 0);
        progressRetriesBoxInner.set(progressRetriesBox);
        progressRetriesBoxInner.inset(buttonInnerInset, buttonInnerInset);

        // position stars rating display
        float starButtonSize = (screenWidth/12);
        star2Box.set(screenWidth/2 - starButtonSize, screenHeight - starButtonSize * 1.5f, screenWidth/2, screenHeight - starButtonSize/2);
        star2BoxInner.set(star2Box);
        star2BoxInner.inset(star2Box.width()/4, star2Box.width()/4);
        star1Box.set(star2Box);
        star1Box.offset(-star1Box.width() * 1.3f, 0);
        star1BoxInner.set(star1Box);
        star1BoxInner.inset(star1Box.width()/4, star1Box.width()/4);
        star3Box.set(star2Box);
        star3Box.offset(star1Box.width() * 1.3f, 0);
        star3BoxInner.set(star3Box);
        star3BoxInner.inset(star3Box.width()/4, star3Box.width()/4);

    }

    private void prepareColors()
    {
        pBlack.setColor(Color.BLACK);
        pBlackText.setColor(Color.BLACK);
        pBlackStatsText.setColor(Color.BLACK);
        pWhite.setColor(Color.WHITE);
        pWhiteSaveText.setColor(Color.WHITE);
        pBlue.setColor(Color.BLUE);
        pTurquoise.setColor(TURQUOISE);
        pRed.setColor(Color.RED);
        pPink.setARGB(255, 255, 192, 203);
        pYellow.setColor(Color.YELLOW);
        pGreen.setColor(Color.GREEN);
        pOrange.setARGB(255, 255, 165, 0);
        pGray.setColor(Color.GRAY);
        pCyan.setColor(Color.CYAN);
        pWhite.setTextSize(screenHeight/15);
        pWhite.setTextAlign(Paint.Align.CENTER);
        pWhiteSaveText.setTextSize(screenHeight/25);
        pWhiteSaveText.setTextAlign(Paint.Align.CENTER);
        pBlackText.setTextSize(screenHeight / 13);
        pBlackText.setTextAlign(Paint.Align.CENTER);
        pBlackStatsText.setTextSize(screenHeight / 16);
        pBlackStatsText.setTextAlign(Paint.Align.CENTER);
        pWhiteDim.setColor(Color.WHITE);
        pBlack.setStrokeWidth(screenHeight / 100);
        pRed.setStrokeWidth(screenHeight / 150);
    }

    /**
     * Rebuilds screenNumbers from gridNumbers. It is called on every level load and after every
     * move, so gridNumbers holds the puzzle state and screenNumbers is derived from it.
     */
    private void prepareScreenLayout()
    {
        // grab level details to assist in drawing it
        gridNumbers = currentLevelDetails.startPattern;
        colorsInUse = currentLevelDetails.colorsInUse;
        allowColorMatchVertical = currentLevelDetails.allowColorMatchVertical;
        allowColorMatchHorizontal = currentLevelDetails.allowColorMatchHorizontal;
        // tile a large copy of the grid, to give the simulation of an infinite sized space for the puzzle to be rearranged on.
        final int horizontalPageMultiple = 1;
        final int verticalPageMultiple = 1;
        // The field is one grid plus one screen of cells, plus a spare column and row. Example: a
        // 4x4 grid, colCount 4 and a 500x900 screen give blockSize 125, 9 columns, and 4 + 7 + 1 =
        // 12 rows.
        int horizCellCount = horizontalPageMultiple * gridNumbers.get(0).size() + 1 + currentLevelDetails.colCount;
        float blockSize = screenWidth / currentLevelDetails.colCount;
        int heightCellCount = verticalPageMultiple * gridNumbers.size() + (int)(screenHeight / blockSize) + 1;
        // Cells that no copy reaches stay 0 and draw as gaps.
        screenNumbers.clear();
        // Create an empty field large enough to cover the screen
        for (int y = 0; y < heightCellCount; y++) {
            screenNumbers.add(new ArrayList <Integer>());
            // Initialize each row horizontally
            for (int x = 0; x < horizCellCount; x++) {
                screenNumbers.get(y).add(x, 0);
            }
        }
        // The copies overshoot on all sides and are clipped in copyGridToScreen. Extra rows are
        // written because each copy to the right sits one row higher. With the example above, the
        // copies run over x -1..2 and y -3..3.
        int columnsToWrite = horizCellCount / gridNumbers.get(0).size() + 1;
        int rowsToWrite = heightCellCount / gridNumbers.size() + 1;
        int startCol = -(columnsToWrite / 2);
        int endCol = startCol + columnsToWrite;
        int startRow = -(rowsToWrite / 2) - 1;
        int endRow = startRow + rowsToWrite + 2;
        for (int y = startRow; y < endRow + 1; y++) {
            for (int x = startCol; x < endCol + 1; x++) {
                copyGridToScreen(y, x);
            }
        }
        // Now that the field is filled out, place the demo highlights and check for a win
        updateDemoStuff();
        detectWinningState();
    }

    private void initializeDemoStuff() {
        inDemoMode = false;
        guidedStepsProgress = -1;
        guidedSteps = currentLevelDetails.guidedSteps;
        if (guidedSteps != null && guidedSteps.size() > 0) {
            inDemoMode = true;
            guidedStepsProgress = 0;
        }
    }

    /**
     * For every gap in the field, highlights its neighbor in the step's direction; tapping that
     * cell slides it into the gap. The rectangles are in undrifted field pixels, so this must run
     * after screenNumbers is filled.
     */
    private void updateDemoStuff() {
        if (inDemoMode && guidedSteps!= null && guidedStepsProgress < guidedSteps.size()) {
            // Locate the next steps and highlight their locations
            demoClickLocations.clear();
            int cellSize = screenWidth / currentLevelDetails.colCount;
            // direction of the next guided step: 0 up, 1 right, 2 down, 3 left
            int dx = 0;
            int dy = 0;
            // An unknown code leaves dx and dy at 0, which highlights the gap itself.
            switch (guidedSteps.get(guidedStepsProgress)) {
                case 0:
                    dy = -1;
                    break;
                case 1:
                    dx = 1;
                    break;
                case 2:
                    dy = 1;
                    break;
                case 3:
                    dx = -1;
                    break;
            }
            int topX = screenNumbers.get(0).size()/2;
            int topY = screenNumbers.size()/2;
            for (int y = 0; y < screenNumbers.size(); y++) {
                for (int x = 0; x < screenNumbers.get(y).size(); x++) {
                    if (screenNumbers.get(y).get(x) == 0) {
                        int drawTargetX = x + dx;
                        int drawTargetY = y + dy;
                        demoClickLocations.add(new RectF(drawTargetX * cellSize,
                                drawTargetY * cellSize, (drawTargetX + 1) * cellSize,
                                (drawTargetY + 1) * cellSize));
                    }
                }
            }
        } else {
            // the guide is done or off: taps are regular moves again
            inDemoMode = false;
        }
    }

    /**
     * Offset that centers the original grid in the field. Example: (12 - 4) / 2 = 4 rows here, and
     * (9 - 4) / 2 = 2 columns for the left border.
     */
    public int getTopGridBorder() {
        return (screenNumbers.size() - gridNumbers.size())/2;
    }

    public int getLeftGridBorder() {
        return (screenNumbers.get(0).size() - gridNumbers.get(0).size())/2;
    }

    /**
     * Writes one tiled copy of gridNumbers into screenNumbers. (startY, startX) counts copies, not
     * cells. Parts of a copy that fall outside the field are dropped, so copies near the edges
     * appear only partly.
     */
    private void copyGridToScreen(int startY, int startX) {
        int fieldSizeX = gridNumbers.get(0).size();
        int fieldSizeY = gridNumbers.size();
        // each copy to the right is placed one row higher
        int copyStartGapX = startX * fieldSizeX;
        // Example with a 4x4 grid: copy (0, 1) starts 4 columns to the right of the original and 1
        // row up.
        int copyStartGapY = startY * fieldSizeY - startX;
        int copyOffsetFromTop = getTopGridBorder();
        int copyOffsetFromLeft = getLeftGridBorder();
        for (int x = 0; x < fieldSizeX; x++) {
            for (int y = 0; y < fieldSizeY; y++) {
                int xFixed = x + copyStartGapX + copyOffsetFromLeft;
                int yFixed = y + copyStartGapY + copyOffsetFromTop;
                if (yFixed >= 0
                        && yFixed < screenNumbers.size()
                        && xFixed >= 0
                        && xFixed < screenNumbers.get(y).size()
                        && screenNumbers.size() > yFixed
                        && screenNumbers.get(yFixed).size() > xFixed) {
                    screenNumbers.get(yFixed).set(xFixed, gridNumbers.get(y).get(x));
                }
            }
        }
    }

    /**
     * Reads the grid at any coordinate, wrapping the same skewed way the copies are tiled. Leaving
     * the left edge moves up a row, leaving the right edge moves down a row, and rows wrap
     * plainly. Example: in a 4x4 grid, (0, -1) becomes column 3 of row -1, then row 3. X is fixed
     * first since it shifts Y.
     */
    private int getGridColor(int startY, int startX) {
        int fieldSizeY = gridNumbers.size();
        int fieldSizeX = gridNumbers.get(0).size();
        int fixedX = startX;
        int fixedY = startY;
        // transpose overflows to maintain wrap-around.
        while (fixedX < 0) {
            fixedX += fieldSizeX;
            fixedY -= 1;
        }
        while (fixedX >= fieldSizeX) {
            fixedX -= fieldSizeX;
            fixedY += 1;
            }
        while (fixedY < 0) {
            fixedY += fieldSizeY;
        }
        while (fixedY >= fieldSizeY) {
            fixedY -= fieldSizeY;
        }
        return gridNumbers.get(fixedY).get(fixedX);
    }

    /**
     * Runs after every rebuild of the field and at the end of every slide. It also writes attempts
     * and clearance to SavedProgress.
     */
    private boolean detectWinningState() {
        // The level is solved when every cell of a color that appears more than once has a matching neighbor.
        isLevelInWinningState = false;
        List<Integer> losingColors = new ArrayList<>();
        Map<Integer, Integer> colorCounts = new HashMap<>();
        // Counts are complete only after the whole pass, so the decision waits for the second
        // loop. Example: a color with three cells, two adjacent and one alone, adds one losing
        // entry, and its count of 3 blocks the win. A color with a single cell never blocks.
        for (int indexY = 0; indexY < gridNumbers.size(); indexY++) {
            for (int indexX = 0; indexX < gridNumbers.get(indexY).size(); indexX++) {
                int colorHere = getGridColor(indexY, indexX);
                // 0 is the gap and needs no neighbor.
                if (colorHere == 0) {
                    continue;
                }
                if (colorCounts.get(colorHere) == null) {
                    colorCounts.put(colorHere, 0);
                }
                colorCounts.put(colorHere, colorCounts.get(colorHere) + 1);
                int colorToTheLeft = getGridColor(indexY, indexX - 1);
                int colorToTheRight = getGridColor(indexY, indexX + 1);
                int colorAbove = getGridColor(indexY - 1, indexX);
                int colorBelow = getGridColor(indexY + 1, indexX);
                boolean hasMatchingNeighbor = false;
                // The allowColorMatch lists are indexed by grid number, so they need an entry for
                // every number in the grid.
                boolean leftMatch = colorHere == colorToTheLeft && allowColorMatchHorizontal.get(colorHere);
                boolean rightMatch = colorHere == colorToTheRight && allowColorMatchHorizontal.get(colorHere);
                boolean aboveMatch = colorHere == colorAbove && allowColorMatchVertical.get(colorHere);
                boolean belowMatch = colorHere == colorBelow && allowColorMatchVertical.get(colorHere);
                if (leftMatch || rightMatch || aboveMatch || belowMatch) {
                    hasMatchingNeighbor = true;
                }
                // A cell without any matching neighbor marks its color as losing
                if (!hasMatchingNeighbor) {
                    losingColors.add(colorHere);
                }
            }
        }
        // If a losing color has a count > 1 then we have a violation:  The level is not in a winning state.
        boolean isWinningStateLocal = true;
        for (Integer clr : losingColors) {
            if (colorCounts.get(clr) > 1) {
                isWinningStateLocal = false;
            }
        }
        // for animation consistency, do not report winning state while slide is in progress
        isLevelInWinningState = isWinningStateLocal && !slideIsHappening;
        // Update save file, count an attempt once more than two moves were taken.
        if (!levelAttemptStored && movesTaken > 2) {
            levelAttemptStored = true;
            LevelProgress lp = SavedProgress.getLevelProgress(currentLevelCategory, currentLevel);
            lp.attempts++;
            retryCount = lp.attempts;
            SavedProgress.setLevelProgress(lp);
        }
        // Update the save file, report clearance
        if (isLevelInWinningState && movesTaken < minMovesToClear) {
            LevelProgress lp = SavedProgress.getLevelProgress(currentLevelCategory, currentLevel);
            if (movesTaken < lp.movesTaken) {
                lp.movesTaken = movesTaken;
                minMovesToClear = movesTaken;
            }
            lp.hasBeenCleared = true;
            levelWasPreviousCleared = true;
            SavedProgress.setLevelProgress(lp);
        }
        // Returns the result without regard to a running slide. This is why moveItems calls it
        // only after clearing slideIsHappening.
        return isWinningStateLocal;
    }

    @Override
    public synchronized boolean onTouch(View view, MotionEvent event) {
        int actionCode = event.getActionMasked();
        boolean nonDragAction = false;
        float xClick = event.getX();
        float yClick = event.getY();
        int actionIndex = event.getActionIndex();
        // For a later finger's pointer-down, use that finger's coordinates rather than the first
        // one's.
        if (actionIndex > 0) {
            xClick = event.getX(actionIndex);
            yClick = event.getY(actionIndex);
        }
        if (actionCode == MotionEvent.ACTION_DOWN || actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            nonDragAction = true;
        }

        // actionIndex counts from 0, so > 2 is a fourth finger and > 1 a third. The editor and
        // joystick gestures check only the level index, so they work in either category. The
        // joystick adds 0.5 pixels per tick of drift toward each outer screen third tapped; the
        // middle third adds nothing.
        if (actionIndex > 2  && nonDragAction) {
            // Multi-Touch with 4 fingers: reset all levels
            SavedProgress.resetAllSavedStuff();
        } else if (actionIndex > 1 && nonDragAction && currentLevel == 12) {
            // Level editor
            myActivity.startEditor();
        } else if (actionIndex > 1 && nonDragAction && currentLevel == 9) {
            // joystick to move the scene
            if (xClick < screenWidth/3) {
                pageDriftX -= 0.5f;
            }
            if (xClick > screenWidth * 2/3) {
                pageDriftX += 0.5f;
            }
            if (yClick < screenHeight/3) {
                pageDriftY -= 0.5f;
            }
            if (yClick > screenHeight * 2/3) {
                pageDriftY += 0.5f;
            }
        } else if (nonDragAction && menuButton.contains(xClick, yClick)) {
            menuButtonSelected = !menuButtonSelected;
            this.postInvalidate();
        } else if (nonDragAction && menuButtonSelected && loadNextLevelButton.contains(xClick, yClick)) {
            // setCurrentLevel turns out-of-range indices into the neighboring category's levels,
            // so no bounds check is needed here. The next level loads even when this one is not
            // cleared.
            setCurrentLevel(currentLevel + 1);
            this.postInvalidate();
        } else if (nonDragAction && menuButtonSelected && loadPreviousLevelButton.contains(xClick, yClick)) {
            setCurrentLevel(currentLevel - 1);
            this.postInvalidate();
        } else if (nonDragAction && menuButtonSelected && playLevelButton.contains(xClick, yClick)) {
            // The play button restarts the level only once it is solved; otherwise it just closes
            // the menu.
            if (isLevelInWinningState) {
                setCurrentLevel(currentLevel);
            }
            menuButtonSelected = false;
            this.postInvalidate();
        } else if (nonDragAction && actionIndex == 0 && inDemoMode) {
            // Demo logic
            if (highestLevelClearedForCategory > 2 && demoToggleButton.contains(xClick, yClick)) {
                inDemoMode = false;
                this.postInvalidate();
            } else {
                // remove the page drift to compare against the undrifted demo locations
                float xClickDrifted = xClick - pageTotalDriftX;
                float yClickDrifted = yClick - pageTotalDriftY;
                for (int demoIndex = 0; demoIndex < demoClickLocations.size(); demoIndex++) {
                    if (demoClickLocations.get(demoIndex).contains(xClickDrifted, yClickDrifted)
                            && swapCellWithGap(xClick, yClick, true)) {
                        // Remembered for the outline that drawSlidingCells adds near the tapped
                        // cell.
                        lastClickLocationX = xClick;
                        lastClickLocationY = yClick;
                        // Advance before the rebuild, so that updateDemoStuff highlights the next
                        // step or ends the demo after the last one.
                        guidedStepsProgress++;
                        movesTaken++;
                        prepareScreenLayout();
                        // show the menu when the level is solved
                        menuButtonSelected = isLevelInWinningState;
                        this.postInvalidate();
                        return false;
                    }
                }
                // Demo tried to do something, but ended up not clicking anything.
            }
        } else if (slideIsHappening && inDemoMode) {
            // consume input while a guided slide is animating
            return true;
        } else if (nonDragAction && actionIndex == 0 && swapCellWithGap(xClick, yClick, true)) {
            // --- REGULAR CLICK LOGIC ---/
            // the clicked cell was swapped with a neighboring gap
            lastClickLocationX = xClick;
            lastClickLocationY = yClick;
            movesTaken++;
            // The field is rebuilt from gridNumbers after each swap. This also refreshes the demo
            // highlights and the winning state.
            prepareScreenLayout();
            // show the menu when the level is solved
            menuButtonSelected = isLevelInWinningState;
            this.postInvalidate();
        } else {
            return true;
        }
        return false;
    }

    /**
     * Maps cellLoc.xClick and yClick, already free of page drift, to a screen-field cell (screenX,
     * screenY). It then maps that to its grid cell (fieldX, fieldY) with the same skewed wrap as
     * getGridColor, and returns false for clicks outside the field. Example: with left border 2
     * and top border 4, screen cell (1, 5) gives column -1 of row 1, which becomes column 3 of row
     * 0 in a 4-wide grid.
     */
    public boolean findCell(CellLocation cellLoc) {
        float clickCheckX = cellLoc.xClick;
        float clickCheckY = cellLoc.yClick;
        cellLoc.reset();
        int blockCount = currentLevelDetails.colCount;
        // Integer cell size, e.g. 500 / 4 = 125. It matches the size drawFullScreenField uses, so
        // taps land on the drawn cells.
        int blockSize = screenWidth / blockCount;
        // adjust on-screen-location to remove the grid drift and see where this click would have registered on the original board
        clickCheckX += gridDriftX * blockSize;
        clickCheckY += gridDriftY * blockSize;
        int fieldWidth = gridNumbers.get(0).size();
        int fieldHeight = gridNumbers.size();
        // Find the screen cell containing the click, then map it back into the puzzle grid with wrap-around.
        for (int y = 0; y < screenNumbers.size(); y++) {
            float cellTop = y * blockSize;
            float cellBottom = cellTop + blockSize;
            for (int x = 0; x < screenNumbers.get(y).size(); x++) {
                float cellLeft = x * blockSize;
                float cellRight = cellLeft + blockSize;
                // RectF.contains includes the left and top edges, but not the right or bottom edges
                drawMe.set(cellLeft, cellTop, cellRight, cellBottom);
                if (drawMe.contains(clickCheckX, clickCheckY)) {
                    // return location of the click, relative to the left and top screen borders
                    cellLoc.screenX = x;
                    cellLoc.screenY = y;
                    int fixedX = x - getLeftGridBorder();
                    int fixedY = y - getTopGridBorder();
                    // transpose overflows to maintain wrap-around.
                    while (fixedX < 0) {
                        fixedX += fieldWidth;
                        fixedY -= 1;
                    }
                    while (fixedX >= fieldWidth) {
                        fixedX -= fieldWidth;
                        fixedY += 1;
                    }
                    while (fixedY < 0) {
                        fixedY += fieldHeight;
                    }
                    while (fixedY >= fieldHeight) {
                        fixedY -= fieldHeight;
                    }

                    cellLoc.fieldX = fixedX;
                    cellLoc.fieldY = fixedY;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes raw screen coordinates and removes the page drift itself. It reuses swapWithGapCL and
     * swapWithGapGRP, so it relies on the view's lock being held, as onTouch holds it. With doSwap
     * false it only tests whether the cell can move.
     */
    private boolean swapCellWithGap(float xClick, float yClick, boolean doSwap) {
        // game logic detects a cell and swaps it with a gap.  This version communicates success/failure.
        // x,y as screen location
        // remove the page drift
        xClick -= pageTotalDriftX;
        yClick -= pageTotalDriftY;
        swapWithGapCL.xClick = xClick;
        swapWithGapCL.yClick = yClick;
        if (!findCell(swapWithGapCL)) {
            return false;
        } else {
            swapWithGapGRP.fieldX = swapWithGapCL.fieldX;
            swapWithGapGRP.fieldY = swapWithGapCL.fieldY;
            if (findGap(swapWithGapGRP)) {
                if (doSwap) {
                    int colorToSwapWithGap = gridNumbers.get(swapWithGapCL.fieldY).get(swapWithGapCL.fieldX);
                    gridNumbers.get(swapWithGapCL.fieldY).set(swapWithGapCL.fieldX, 0);
                    gridNumbers.get(swapWithGapGRP.fieldYGap).set(swapWithGapGRP.fieldXGap, colorToSwapWithGap);
                    // direction of the slide animation
                    int dX = 0;
                    int dY = 0;
                    // paint color of the moved cell, for the slide animation
                    int colorToNotify = colorsInUse.get(colorToSwapWithGap);
                    if (swapWithGapGRP.gapIsLeft) { dX = 1; }
                    if (swapWithGapGRP.gapIsRight) {dX = -1; }
                    if (swapWithGapGRP.gapIsAbove) { dY = 1; }
                    if (swapWithGapGRP.gapIsBelow) {dY = -1; }
                    startSlide(swapWithGapCL.fieldX, swapWithGapCL.fieldY, dX, dY, colorToNotify);
                }
            } else {
                // This click was valid, but just didn't find a neighboring gap.
                return false;
            }
        }
        return true;
    }

    /**
     * Checks above, below, left and right in that order and stops at the first gap (number 0). A
     * cell next to two gaps always moves to the earlier one. Vertical neighbors wrap within the
     * same column, while horizontal ones shift a row when crossing an edge, matching the tiling.
     */
    public boolean findGap(GapRelativePosition gapLoc) {
        // startX and startY are the field cell positions from an earlier findCell operation
        int startX = gapLoc.fieldX;
        int startY = gapLoc.fieldY;
        int fieldWidth = gridNumbers.get(0).size();
        int maxY = gridNumbers.size();
        int fixedX;
        int fixedY;
        gapLoc.resetOutput();
        // test the 4 locations; up, down, left, right
        fixedX = startX;
        fixedY = startY - 1;
        if (fixedY < 0) fixedY += maxY;
        gapLoc.gapIsAbove = (gridNumbers.get(fixedY).get(fixedX) == 0);
        if (gapLoc.gapIsAbove) {
            gapLoc.fieldXGap = fixedX;
            gapLoc.fieldYGap = fixedY;
            return true;
        }
        fixedX = startX;
        fixedY = startY + 1;
        if (fixedY >= maxY) fixedY -= maxY;
        gapLoc.gapIsBelow = (gridNumbers.get(fixedY).get(fixedX) == 0);
        if (gapLoc.gapIsBelow) {
            gapLoc.fieldXGap = fixedX;
            gapLoc.fieldYGap = fixedY;
            return true;
        }
        fixedX = startX - 1;
        fixedY = startY;
        // transpose overflows to maintain wrap-around.
        if (fixedX < 0) {
            fixedX += fieldWidth;
            fixedY -= 1;
        }
        if (fixedY < 0) fixedY += maxY;
        gapLoc.gapIsLeft = (gridNumbers.get(fixedY).get(fixedX) == 0);
        if (gapLoc.gapIsLeft) {
            gapLoc.fieldXGap = fixedX;
            gapLoc.fieldYGap = fixedY;
            return true;
        }
        fixedX = startX + 1;
        fixedY = startY;
        // transpose overflows to maintain wrap-around.
        if (fixedX >= fieldWidth) {
            fixedX -= fieldWidth;
            fixedY += 1;
        }
        if (fixedY >= maxY) fixedY -= maxY;
        gapLoc.gapIsRight = (gridNumbers.get(fixedY).get(fixedX) == 0);
        if (gapLoc.gapIsRight) {
            gapLoc.fieldXGap = fixedX;
            gapLoc.fieldYGap = fixedY;
            return true;
        }
        return false;
    }

    @Override
    public void onDraw(Canvas c) {
        // Background...
        c.drawColor(Color.BLACK);
        // Slide Puzzle backdrop.  The grid cells and the sliding block both get drawn in this step.
        drawFullScreenField(c);
        // Demo help
        drawDemoStuff(c);
        // UI Buttons
        drawButtons(c, menuButtonSelected);
        // progress Stats that appear in the menu
        drawStats(c);
        // Green border for winning state
        showWinningState(c, isLevelInWinningState);
        // Star rating, always visible
        drawStars(c);
    }

    /**
     * Maps a palette code to one of the shared paints. 0 is black, and 4 or any unknown code gives
     * white. Callers must not change the returned paint, since it is used everywhere.
     */
    public Paint getPaintFromColor (int color) {
        Paint paintPick = pWhite;
        switch (color) {
            case 1:
                paintPick = pRed;
                break;
            case 2:
                paintPick = pGreen;
                break;
            case 3:
                paintPick = pYellow;
                break;
            case 5:
                paintPick = pBlue;
                break;
            case 6:
                paintPick = pOrange;
                break;
            case 7:
                paintPick = pTurquoise;
                break;
            case 8:
                paintPick = pPink;
                break;
            case 9:
                paintPick = pGray;
                break;
            case 0:
                paintPick = pBlack;
                break;
            case 4:
            default:
                paintPick = pWhite;
                break;
        }
        return paintPick;
    }



    /**
     * Draws screenNumbers shifted by the page drift. The drift stays within one grid size left and
     * up, so the field's top-left corner never moves onto the screen.
     */
    private void drawFullScreenField(Canvas c) {
        // draw the field as it is live on-screen, plus any animation
        // 1. Draw portions of field
        int blockSize = screenWidth / currentLevelDetails.colCount;
        for (int y = 0; y < screenNumbers.size(); y++) {
            float cellTop = y * blockSize + pageTotalDriftY;
            float cellBottom = cellTop + blockSize;
            // Positions only grow along a row or column, so the first one past the screen ends
            // that loop.
            if (cellTop > screenHeight) { break; }
            for (int x = 0; x < screenNumbers.get(y).size(); x++) {
                int numberHere = screenNumbers.get(y).get(x);
                if (numberHere >= colorsInUse.size()) {
                    // skip numbers outside the level's palette
                    continue;
                }
                // Grid numbers index colorsInUse, whose entries are codes for getPaintFromColor.
                Paint paintToApply = getPaintFromColor(colorsInUse.get(numberHere));
                float cellLeft = x * blockSize + pageTotalDriftX;
                float cellRight = cellLeft + blockSize;
                if (cellLeft > screenWidth) { break; }
                c.drawRect(cellLeft, cellTop, cellRight, cellBottom, paintToApply);
                // draw a dividing line between same-colored neighbors that are not allowed to match.
                // Vertical First:
                if (!allowColorMatchVertical.get(numberHere)) {
                    if (y > 0) {
                        int numberAboveHere = screenNumbers.get(y-1).get(x);
                        if (numberHere == numberAboveHere) {
                            c.drawLine(cellLeft, cellTop, cellRight, cellTop, pBlack);
                        }
                    }
                    if (y + 1 < screenNumbers.size()) {
                        int numberBelowHere = screenNumbers.get(y+1).get(x);
                        if (numberHere == numberBelowHere) {
                            c.drawLine(cellLeft, cellBottom, cellRight, cellBottom, pBlack);
                        }
                    }
                }
                // Next Horizontals:
                if (!allowColorMatchHorizontal.get(numberHere)) {
                    if (x > 0) {
                        int numberLeftOfHere = screenNumbers.get(y).get(x-1);
                        if (numberHere == numberLeftOfHere) {
                            c.drawLine(cellLeft, cellTop, cellLeft, cellBottom, pBlack);
                        }
                    }
                    if (x + 1 < screenNumbers.get(y).size()) {
                        int numberRightOfHere = screenNumbers.get(y).get(x+1);
                        if (numberHere == numberRightOfHere) {
                            c.drawLine(cellRight, cellTop, cellRight, cellBottom, pBlack);
                        }
                    }
                }
            }
        }
        // 2. Draw the sliding cell
        if (slideIsHappening) {
            drawSlidingCells(c, blockSize);
        }
    }

    private void drawSlidingCells(Canvas c, int blockSize) {
        // Draw the moving cell in every tiled copy of the grid on screen.
        int gridOriginTopOutput = getTopGridBorder();  // defines where the player block starts in the original copy of the field
        int gridOriginLeftOutput = getLeftGridBorder();
        int gridRowCount = gridNumbers.size();
        int gridColCount = gridNumbers.get(0).size();
        int screenRowCount = screenNumbers.size();
        int screenColCount = screenNumbers.get(0).size();
        int onscreenTallerBlocks = 3 + screenRowCount/gridRowCount;
        int onscreenWiderBlocks = 3 + screenColCount/gridColCount;
        Paint drawPaint = getPaintFromColor(fieldCellInSlideColor);
        // max slide is one whole block
        int percentDone = 100 * ticksToSlideRemaining/ticksToSlideTotal;
        int onlyToSlideRemainingPercentX = fieldCellSlideDeltaX * percentDone;
        int onlyToSlideRemainingPercentY = fieldCellSlideDeltaY * percentDone;
        int pixelSlideOffsetX = blockSize * onlyToSlideRemainingPercentX/100;
        int pixelSlideOffsetY = blockSize * onlyToSlideRemainingPercentY/100;

        // start at the origin of the player field block
        int orgX = gridOriginLeftOutput + fieldCellInSlideSourceX - fieldCellSlideDeltaX;
        int orgY = gridOriginTopOutput + fieldCellInSlideSourceY - fieldCellSlideDeltaY;

        // Work backwards and in to arrive at the first cell occupied by the block, and its position
        while (orgX > 0) {
            orgX -= gridColCount;
            orgY += 1;
        }
        while (orgY > 0) {
            orgY -= gridRowCount;
        }

        int originalOrgY = orgY;
        int localXEnd = screenColCount + gridColCount;
        int localYEnd = screenRowCount + gridRowCount;
        for (int y = originalOrgY; y < localYEnd; y+= gridRowCount) {
            int alternator = 0;
            for (int x = orgX; x < localXEnd; x+= gridColCount) {
                drawMe.left = x * blockSize + pageTotalDriftX;
                drawMe.right = drawMe.left + blockSize;
                drawMe.top = (y + alternator) * blockSize + pageTotalDriftY;
                drawMe.bottom = drawMe.top + blockSize;
                // Cover the destination cell, which already shows the moved color, so that only
                // the sliding copy is seen in motion.
                c.drawRect(drawMe, pBlack);
                // lastClickLocation drifts with the page in moveItems, so this compares positions
                // in the same frame as drawMe.
                boolean lightCellNeedsOutlineRefresh = (Math.abs(drawMe.left - lastClickLocationX) < blockSize * 2) && (Math.abs(drawMe.top - lastClickLocationY) < blockSize * 2);
                drawMe.offset(pixelSlideOffsetX, pixelSlideOffsetY);
                // Growing by buttonBorderSize on each side draws the moving block slightly larger
                // than a cell.
                drawMe.inset(-buttonBorderSize, -buttonBorderSize);
                // Add outlines to recently clicked blocks if they happen to draw in range of the click location
                if (lightCellNeedsOutlineRefresh) {
                    drawMe.inset(-buttonBorderSize/2, -buttonBorderSize/2);
                    c.drawRect(drawMe, pBlack);
                    drawMe.inset(buttonBorderSize/2, buttonBorderSize/2);
                }
                c.drawRect(drawMe, drawPaint);
                // each copy to the right sits one row higher, as in copyGridToScreen
                alternator--;
            }
        }
    }

    private void drawDemoStuff(Canvas canvas) {
        if (inDemoMode) {
            for (int i = 0; i < demoClickLocations.size(); i++) {
                RectF arrowHere = demoClickLocations.get(i);
                // outline the cell to click in green
                drawMe.set(arrowHere);

                // Each highlight is four bars, each twice the dash wide and centered on a cell
                // edge. Example: a 125-pixel cell gets 12.5-pixel dashes and 25-pixel bars.
                final float demoDashWidth = arrowHere.width() / 10;

                drawMe.set(arrowHere.left-demoDashWidth, arrowHere.top, arrowHere.left+demoDashWidth, arrowHere.bottom);
                // Highlights are stored without drift and shifted here, so a drifting page needs
                // no recompute.
                drawMe.offset(pageTotalDriftX, pageTotalDriftY);
                canvas.drawRect(drawMe, pGreen);
                drawMe.set(arrowHere.left, arrowHere.top-demoDashWidth, arrowHere.right, arrowHere.top+demoDashWidth);
                drawMe.offset(pageTotalDriftX, pageTotalDriftY);
                canvas.drawRect(drawMe, pGreen);
                drawMe.set(arrowHere.right-demoDashWidth, arrowHere.top, arrowHere.right+demoDashWidth, arrowHere.bottom);
                drawMe.offset(pageTotalDriftX, pageTotalDriftY);
                canvas.drawRect(drawMe, pGreen);
                drawMe.set(arrowHere.left, arrowHere.bottom-demoDashWidth, arrowHere.right, arrowHere.bottom+demoDashWidth);
                drawMe.offset(pageTotalDriftX, pageTotalDriftY);
                canvas.drawRect(drawMe, pGreen);
            }
            // Same threshold as the tap check in onTouch, so the toggle is drawn only when it
            // responds.
            if (highestLevelClearedForCategory > 2) {
                drawMe.set(demoToggleButton);
                drawMe.inset(-buttonBorderSize, -buttonBorderSize);
                canvas.drawRect(drawMe, pGray);
                canvas.drawRect(demoToggleButton, pWhite);
                drawMe.set(demoToggleButton);
                drawMe.inset(buttonBorderSize/2, buttonBorderSize/2);
                canvas.drawRect(drawMe, pGreen);
                drawMe.inset(buttonBorderSize/2, buttonBorderSize/2);
                canvas.drawRect(drawMe, pWhite);
                canvas.drawLine(demoToggleButton.left, demoToggleButton.top, demoToggleButton.right, demoToggleButton.bottom, pRed);
                canvas.drawLine(demoToggleButton.right, demoToggleButton.top, demoToggleButton.left, demoToggleButton.bottom, pRed);
            }
        }
    }

    private void drawStats(Canvas canvas) {
        // Stats show while the menu is open, except during a demo that is not yet solved.
        boolean shouldDrawStats = menuButtonSelected && (isLevelInWinningState || !inDemoMode);
        if (shouldDrawStats) {
            if (levelWasPreviousCleared) {
                drawMe.set(progressMinMovesBox);
                drawMe.inset(-buttonBorderSize, -buttonBorderSize);
                canvas.drawRect(drawMe, pBlack);
                canvas.drawRect(progressMinMovesBox, pWhite);
                canvas.drawText(String.valueOf(minMovesToClear), progressMinMovesBoxInner.centerX(), progressMinMovesBoxInner.bottom, pBlackStatsText);
            }
            // only show retries if it's > 0
            if (retryCount > 0) {
                drawMe.set(progressRetriesBox);
                drawMe.inset(-buttonBorderSize, -buttonBorderSize);
                canvas.drawRect(drawMe, pBlack);
                canvas.drawRect(progressRetriesBox, pGray);
                canvas.drawArc(progressRetriesBoxInner, 0, 270, true, pGreen);
                drawMe.set(progressRetriesBoxInner);
                drawMe.inset(drawMe.width()/5, drawMe.width()/5);
                canvas.drawArc(drawMe, 0, 360, true, pGray);
                canvas.drawText(String.valueOf(retryCount), progressRetriesBoxInner.centerX(), progressRetriesBoxInner.bottom, pBlackStatsText);
            }
        }
    }


    private void drawButtons(Canvas canvas, boolean menuNeedsDrawing) {
        canvas.drawRoundRect(menuButton, menuRadius, menuRadius, pBlack);
        Paint dotPaint = pWhite;
        Paint buttonPaint = pBlue;
        if (menuNeedsDrawing) {
            buttonPaint = pWhite;
            dotPaint = pBlue;
        }
        canvas.drawRoundRect(menuButtonInner, menuRadiusInner, menuRadiusInner, buttonPaint);
        canvas.drawCircle(menuButton.centerX(), menuButton.centerY(), menuRadiusInner/2, dotPaint);
        canvas.drawCircle(menuButton.centerX() - (menuRadiusInner * 2), menuButton.centerY(), menuRadiusInner/2, dotPaint);
        canvas.drawCircle(menuButton.centerX() + (menuRadiusInner * 2), menuButton.centerY(), menuRadiusInner/2, dotPaint);
        if (menuNeedsDrawing) {
            canvas.drawRect(loadPreviousLevelButtonB, pBlack);
            canvas.drawRect(loadPreviousLevelButton, pWhite);
            trianglePath.reset();
            trianglePath.moveTo(loadPreviousLevelButtonInner.right, loadPreviousLevelButtonInner.top);
            trianglePath.lineTo(loadPreviousLevelButtonInner.left, loadPreviousLevelButtonInner.centerY());
            trianglePath.lineTo(loadPreviousLevelButtonInner.right, loadPreviousLevelButtonInner.bottom);
            // gray out the arrow on the first level of a category
            if (currentLevel > 0) {
                canvas.drawPath(trianglePath, pBlue);
            } else {
                canvas.drawPath(trianglePath, pGray);
            }

            canvas.drawRect(playLevelButtonB, pBlack);
            canvas.drawRect(playLevelButton, pWhite);
            if (isLevelInWinningState){
                canvas.drawArc(playLevelButtonInner, 0, 270, true, pGreen);
                drawMe.set(playLevelButtonInner);
                drawMe.inset(drawMe.width()/5, drawMe.width()/5);
                canvas.drawArc(drawMe, 0, 360, true, pWhite);
            } else {
                trianglePath.reset();
                trianglePath.moveTo(playLevelButtonInner.left, playLevelButtonInner.top);
                trianglePath.lineTo(playLevelButtonInner.right, playLevelButtonInner.centerY());
                trianglePath.lineTo(playLevelButtonInner.left, playLevelButtonInner.bottom);
                canvas.drawPath(trianglePath, pGreen);
            }
            // level number
            canvas.drawText(String.valueOf(currentLevel + 1), playLevelButtonInner.centerX(),
                    playLevelButtonInner.bottom, pBlackText);
            canvas.drawRect(loadNextLevelButtonB, pBlack);
            canvas.drawRect(loadNextLevelButton, pWhite);
            trianglePath.reset();
            trianglePath.moveTo(loadNextLevelButtonInner.left, loadNextLevelButtonInner.top);
            trianglePath.lineTo(loadNextLevelButtonInner.right, loadNextLevelButtonInner.centerY());
            trianglePath.lineTo(loadNextLevelButtonInner.left, loadNextLevelButtonInner.bottom);
            // Gray is only a hint: onTouch loads the next level whether or not this one is
            // cleared.
            if (levelWasPreviousCleared) {
                canvas.drawPath(trianglePath, pBlue);
            } else {
                canvas.drawPath(trianglePath, pGray);
            }
        }
    }

    private void showWinningState(Canvas canvas, boolean ongoingState) {
        if (ongoingState) {
            // The border is 1% of each dimension, e.g. 9 pixels at top and bottom and 5 on the
            // sides for 500x900.
            canvas.drawRect(0, 0, screenWidth, screenHeight/100, pGreen);
            canvas.drawRect(0, screenHeight * 99/100, screenWidth, screenHeight, pGreen);
            canvas.drawRect(0, 0, screenWidth/100, screenHeight, pGreen);
            canvas.drawRect(screenWidth * 99/100, 0, screenWidth, screenHeight, pGreen);
        }
    }

    private void drawStars(Canvas canvas) {
        canvas.drawArc(star1Box, 0, 360, true, pBlack);
        canvas.drawArc(star2Box, 0, 360, true, pBlack);
        canvas.drawArc(star3Box, 0, 360, true, pBlack);
        // One star is filled for each threshold the best saved move count meets. Beating the gold
        // count outright fills the whole third circle.
        if (minMovesToClear <= currentLevelDetails.movesBronze) {
            canvas.drawArc(star1BoxInner, 0, 360, true, pYellow);
        }
        if (minMovesToClear <= currentLevelDetails.movesSilver) {
            canvas.drawArc(star2BoxInner, 0, 360, true, pYellow);
        }
        if (minMovesToClear <= currentLevelDetails.movesGold) {
            canvas.drawArc(star3BoxInner, 0, 360, true, pYellow);
        }
        if (minMovesToClear < currentLevelDetails.movesGold) {
            canvas.drawArc(star3Box, 0, 360, true, pYellow);
        }
    }
}

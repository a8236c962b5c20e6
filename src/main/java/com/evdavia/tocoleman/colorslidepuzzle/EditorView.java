/*
 * Provides the interactive editor and player for a sliding color puzzle drawn on an Android
 * screen. The master grid gridNumbers holds color slot numbers, with slot 0 as the gap.
 * colorsInUse maps each slot to one of ten palette colors. applyGridToScreen tiles shifted copies
 * of the grid into screenNumbers, and both the centred small field and the full-screen field are
 * drawn from it. Grid neighbours wrap as one continuous row-major sequence, and taps, slides and
 * the win check all use that rule. onTouch applies each tap to the first control or cell it hits
 * and rebuilds screenNumbers after grid changes, then onDraw paints the field and the controls the
 * mode flags allow.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements its own touch listener and registers itself in the constructor, so every touch on the
 * view arrives in onTouch. Most methods take the grid width from gridNumbers.get(0).size(), so
 * they rely on the grid having at least one row and rows of equal length, which changeGridSize and
 * randomizeGrid both keep.
 */
public class EditorView extends View implements View.OnTouchListener {

    final String LOG_TAG = "EditorView";

    /**
     * Snapshot taken when the view is built and after each randomizeGrid;
     * saveCurrentLevelToArchive stores this snapshot rather than the grid at the time of the tap.
     * Its grid rows are copies, so later cell edits are not in it, while its slot and match-flag
     * lists are the live lists the view keeps editing.
     */
    LevelDetails currentLevelDetails = new LevelDetails(-1);

    /**
     * Placeholder sizes; the constructor replaces both with the activity's dimensions before any
     * layout is computed from them.
     */
    int screenWidth = 500;
    int screenHeight = 900;
    /**
     * inFullScreenMode picks the large tiled field over the small one, inEditMode makes field taps
     * recolor cells instead of sliding them, and showEditControls shows the palette and size
     * tools; each is flipped by its own toolbar button in onTouch.
     */
    boolean inFullScreenMode = false;
    boolean inEditMode = false;
    boolean showEditControls = true;
    /**
     * When true, a single menu button replaces the three toolbar toggles; the toggles turn it on
     * only when the edit controls are hidden, editing is off and the large field is shown, and
     * tapping the menu button turns it off again.
     */
    boolean menuButtonVisible = false;
    /**
     * Moves slot numbering into the archive range that starts at 99 and makes the save button
     * store the last snapshot in an open archive slot instead of overwriting currentSaveIndex; a
     * third finger toggles it.
     */
    boolean inArchiveViewMode = false;
    /**
     * Controls whether the save column is drawn and hit-tested; the toolbar toggles copy
     * showEditControls into it, and a solved grid can keep it on.
     */
    boolean showSaveControls = true;

    /**
     * Cached result of inWinningState, refreshed by randomizeGrid, by each successful slide and by
     * loading a level of three or more columns, but not by edit-mode recolors or flag toggles; it
     * drives the green frame and keeps the randomize button usable while the menu button shows.
     */
    boolean isLevelInWinningState = false;

    // The margins around the small field, recomputed from the screen size so that the field
    // is centered on the screen, then nudged slightly downward.
    int fieldTopMargin = 20;
    int fieldLeftMargin = 20;
    int fieldRightMargin = 40;
    int fieldBottomMargin = 40;
    /**
     * Number of cell widths the screen width is split into when sizing the small field; with a
     * 1080-pixel width each small-field cell is 108 pixels.
     */
    int cellsDrawnHorizontally = 10;

    /**
     * Slot count checked by the add and remove color buttons against the limits of 2 and
     * availableColorCount; it is changed alongside colorsInUse and reset from its size when a
     * level loads.
     */
    int colorCount = 5;

    // These variables store the size of the grid (small field) that the user can adjust.
    int gridCellsX = 4;
    int gridCellsY = 4;

    // The size of the repeated grid drawn in full screen mode (large field).
    int screenCellsX = 8;
    int screenCellsY = 20;
    /**
     * Extra large-field columns set by the column buttons in full screen mode; changeGridSize adds
     * it after applying the minimum of 10 columns, so it can take the width below 10.
     */
    int screenCellsXAdjustment = 0;

    /**
     * Master puzzle grid indexed [row][column]; each value is a slot index into colorsInUse, and
     * slot 0 is the gap that neighbouring cells slide into.
     */
    List<List<Integer>> gridNumbers = new ArrayList<>();

    /**
     * Large field indexed [row][column], filled by applyGridToScreen with shifted copies of
     * gridNumbers; both field drawing methods read cell colors from here.
     */
    List<List<Integer>> screenNumbers = new ArrayList<>();

    // Set the number of colors for the number in the grid to store.
    int availableColorCount = 10;
    /**
     * Maps each slot to a palette index 0 to 9 for getPaintFromColor, so a grid cell holding slot
     * i is painted with getPaintFromColor(colorsInUse.get(i)).
     */
    List<Integer> colorsInUse = new ArrayList<>();

    /**
     * Per-slot flags kept parallel to colorsInUse: when a flag is false, equal neighbours of that
     * slot in that direction do not count as a match in inWinningState and get a black dividing
     * line when drawn.
     */
    List<Boolean> allowColorMatchVertical = new ArrayList<>();
    List<Boolean> allowColorMatchHorizontal = new ArrayList<>();

    /**
     * Per-cell results of updateColorMatchStatus, shaped like gridNumbers, telling whether each
     * cell equals its wrapped neighbour on that side; the allow flags are not applied to them.
     */
    List<List<Boolean>> matchAbove = new ArrayList<>();
    List<List<Boolean>> matchBelow = new ArrayList<>();
    List<List<Boolean>> matchLeft = new ArrayList<>();
    List<List<Boolean>> matchRight = new ArrayList<>();

    /**
     * Slot being edited: palette taps reassign its color, edit-mode field taps paint with it, and
     * the two match toggles flip its flags.
     */
    int activeColorIndex = 0;
    /**
     * Value a cell gets back when it is tapped again with the slot it already holds; it is updated
     * whenever a cell is repainted or a different slot is selected.
     */
    int previousColorIndex = 0;

    /**
     * Touch area and outline of the menu button; menuButtonInner is the same shape inset by half
     * the corner radius and is only drawn, never hit-tested.
     */
    RectF menuButton = new RectF();
    RectF menuButtonInner = new RectF();

    /**
     * Row of all palette colors, split into availableColorCount equal slices by
     * getAvailableColorRect.
     */
    RectF availableColorContainer = new RectF();
    /**
     * Row of the current slots, split into colorsInUse.size() slices by getSelectedColorRect, so
     * the slices widen as slots are removed.
     */
    RectF selectedColorsContainer = new RectF();
    RectF highlightedColorArea = new RectF();

    /**
     * Each tool has a touch rectangle, grown outward by the constructor for an easier tap, and a
     * Label rectangle of the original size where its plus or minus sign is drawn.
     */
    RectF addColorButton = new RectF();
    RectF addColorButtonLabel = new RectF();

    RectF removeColorButton = new RectF();
    RectF removeColorButtonLabel = new RectF();

    RectF addRowsButton = new RectF();
    RectF addRowsButtonLabel = new RectF();

    RectF removeRowsButton = new RectF();
    RectF removeRowsButtonLabel = new RectF();

    RectF addColsButton = new RectF();
    RectF addColsButtonLabel = new RectF();

    RectF removeColsButton = new RectF();
    RectF removeColsButtonLabel = new RectF();

    /**
     * Toggle for the active slot's horizontal match flag; drawn in that slot's color, with a
     * vertical black line through it while horizontal matches are disallowed.
     */
    RectF allowHorizontalMatchToggleButton = new RectF();
    /**
     * Toggle for the active slot's vertical match flag; drawn in that slot's color, with a
     * horizontal black line through it while vertical matches are disallowed.
     */
    RectF allowVerticalMatchToggleButton = new RectF();

    RectF subFieldContainer = new RectF();

    RectF loadPreviousLevelButton = new RectF();
    RectF loadPreviousLevelButtonInner = new RectF();

    RectF saveLevelButton = new RectF();
    RectF saveLevelButtonInner = new RectF();
    /**
     * Slot number used by the save and load buttons and printed on the save button; the load
     * buttons keep normal slots within 1 to 20, and archive slots start at 99.
     */
    Integer currentSaveIndex = 13;

    RectF loadNextLevelButton = new RectF();
    RectF loadNextLevelButtonInner = new RectF();

    RectF playLevelButton = new RectF();
    RectF playLevelButtonInner = new RectF();
    RectF editLevelButton = new RectF();
    RectF editLevelButtonInner = new RectF();
    RectF hideColorsButton = new RectF();
    RectF hideColorsButtonInner = new RectF();
    RectF randomizeGridButton = new RectF();
    RectF randomizeGridButtonInner = new RectF();

    /**
     * Palette paints; getPaintFromColor maps palette indices 0 to 9 onto them, and several also
     * color the controls.
     */
    Paint pWhite = new Paint();
    /**
     * Text paints for the slot number on the save button: white on the black normal icon, black on
     * the green archive icon.
     */
    Paint pWhiteSaveText = new Paint();

    /**
     * Also draws the match-blocking lines between cells, which is why the constructor gives it a
     * stroke width of one hundredth of the screen height.
     */
    Paint pBlack = new Paint();
    Paint pBlackSaveText = new Paint();

    Paint pTurquoise = new Paint();
    Paint pBlue = new Paint();
    Paint pPink = new Paint();
    Paint pRed = new Paint();
    Paint pOrange = new Paint();
    Paint pYellow = new Paint();
    Paint pGreen = new Paint();
    Paint pGray = new Paint();
    Paint pCyan = new Paint();

    Paint pWhiteDim = new Paint();
    
    final int ORANGE = 0x00ffa500;
    final int PINK   = 0xff69b400;
    final int TURQUOISE  = 0xff40e0d0;

    /**
     * Scratch rectangle returned by both getAvailableColorRect and getSelectedColorRect; each call
     * overwrites it, so a returned value must be used before the next call.
     */
    RectF colorRect = new RectF();

    /**
     * Reusable lookup objects for field taps: the click is written in, findCell or
     * findFieldCellSmallDraw fills in the grid cell, and findGap fills in the gap; every tap
     * overwrites them.
     */
    CellLocation largeClickedCL = new CellLocation();

    CellLocation swapWithGapCL = new CellLocation();
    GapRelativePosition swapWithGapGRP = new GapRelativePosition();

    CellLocation swapWithGapSmallCL = new CellLocation();
    GapRelativePosition swapWithGapSmallGRP = new GapRelativePosition();

    /**
     * Scratch path and rectangle shared by all drawing helpers and findCell; each user resets or
     * sets them before use.
     */
    Path trianglePath = new Path();

    RectF drawMe = new RectF();

    /**
     * Host activity; the constructor casts the context to it and reads the screen size from it, so
     * this view can only be created from an EditorActivity.
     */
    EditorActivity myActivity;

    /**
     * Corner radii for the outer and inner menu button rectangles, each one third of its
     * rectangle's height.
     */
    float menuRadius;
    float menuRadiusInner;

    /**
     * Lays out every control from the screen size once, then sets up the starting slots, a random
     * grid and the initial large field. With a 1080 by 1920 screen the color rows sit at 48 to 144
     * and 192 to 288, and the bottom toolbar buttons are 216-pixel squares from 1680 to 1896.
     */
    public EditorView(Context context) {
        super(context);

        myActivity = (EditorActivity)context;

        screenHeight = myActivity.getHeight();
        screenWidth = myActivity.getWidth();

        float menuButtonHeight;

        // Integer division happens before the float assignment, so a height of 1930 still gives 96
        // rather than 96.5.
        menuButtonHeight = screenHeight / 20;

        // The menu button sits one button height above the bottom edge and spans two heights
        // across starting one height in; for a 1920 height it covers 96 to 288 across and 1728 to
        // 1824 down.
        menuButton.bottom = screenHeight - menuButtonHeight;
        menuButton.top = menuButton.bottom - menuButtonHeight;
        menuButton.left = menuButtonHeight;
        menuButton.right = 3 * menuButtonHeight;

        // A 96-pixel button gets a 32-pixel radius; the inner rectangle is inset 16 on each side,
        // making it 64 high with a radius of about 21.3.
        menuRadius = menuButton.height() / 3;

        menuButtonInner.set(menuButton);
        menuButtonInner.inset(menuRadius/2, menuRadius/2);
        menuRadiusInner = menuButtonInner.height() / 3;

        float colorBarHeight = screenHeight / 20;

        // Both color rows span the middle eight tenths of the width and are one twentieth of the
        // height tall, with half a row height between them.
        availableColorContainer.set(screenWidth/10, screenHeight / 40, screenWidth * 9/10, 0);
        availableColorContainer.bottom = availableColorContainer.top + colorBarHeight;

        selectedColorsContainer.set(screenWidth/10, 0, screenWidth * 9/10, 0);
        selectedColorsContainer.top = availableColorContainer.bottom + colorBarHeight/2;
        selectedColorsContainer.bottom = selectedColorsContainer.top + colorBarHeight;

        // In the middle, print the active color.
        highlightedColorArea.set(screenWidth/10, screenHeight * 7/40, screenWidth * 9/10,
                screenHeight * 8/40);

        // Distance by which touch areas are enlarged beyond their drawn labels; 24 pixels for a
        // 1920 height.
        int grow = screenHeight / 80;

        // On the left: '-' to shrink the color count (floor limit of two)
        // On the right: '+' to add to the color count (ceiling limit of availableColorCount)
        removeColorButton.set(selectedColorsContainer);
        // The minus button is one twentieth of the height wide at the left edge and centred
        // vertically on the slot row; the label keeps this size while only the touch area grows.
        removeColorButton.left = 0;
        removeColorButton.right = screenHeight / 20;
        removeColorButton.top = removeColorButton.centerY() - screenHeight / 40;
        removeColorButton.bottom = removeColorButton.top + screenHeight / 20;
        removeColorButtonLabel.set(removeColorButton);
        removeColorButton.inset(-grow, -grow);

        addColorButton.set(selectedColorsContainer);
        addColorButton.right = screenWidth;
        // The plus button is narrower, one thirtieth of the height, flush with the right edge, and
        // takes the minus label's top and bottom.
        addColorButton.left = screenWidth - screenHeight / 30;
        addColorButton.top = removeColorButtonLabel.top;
        addColorButton.bottom = removeColorButtonLabel.bottom;
        addColorButtonLabel.set(addColorButton);
        addColorButton.inset(-grow, -grow);

        // On the right: '+' to add a row, and below it '-' to remove a row.
        addRowsButton.set(addColorButton);
        // offsetTo moves the grown add-color rectangle to the left edge with its top at half the
        // screen height, then it is lifted by its own height; for 1080 by 1920 it spans 816 to 960
        // before the label is moved down by grow.
        addRowsButton.offsetTo(0, screenHeight / 2);
        addRowsButton.offset(0, -addRowsButton.height());
        addRowsButtonLabel.set(addRowsButton);
        addRowsButtonLabel.offset(0, grow);
        addRowsButton.inset(-grow * 2, -grow * 2);

        removeRowsButton.set(addRowsButtonLabel);
        // The remove-rows rectangle starts from the add-rows label and drops by two label heights,
        // 288 pixels in the example, so the pair stacks vertically.
        removeRowsButton.offset(0, 4 * removeRowsButton.height() / 2);
        removeRowsButtonLabel.set(removeRowsButton);
        removeRowsButtonLabel.offset(0, -grow * 2);
        removeRowsButton.inset(-grow * 2, -grow * 2);

        // On the left: '-' to remove a column, on the right: '+' to add a column.
        removeColsButton.set(addColorButtonLabel);
        // The column pair starts from the add-color label three label heights lower, then moves so
        // the minus sits two label widths left of the screen centre; the plus is placed four label
        // widths to its right.
        removeColsButton.offset(0, 6 * removeColsButton.height() / 2);

        removeColsButton.offsetTo(screenWidth/2 - 2 * removeColsButton.width(),
                removeColsButton.top);
        removeColsButtonLabel.set(removeColsButton);
        removeColsButtonLabel.offset(grow, 0);
        removeColsButton.inset(-grow * 2, -grow * 2);

        addColsButton.set(removeColsButtonLabel);
        addColsButton.offset(addColsButton.width() * 4, 0);
        addColsButtonLabel.set(addColsButton);
        addColsButtonLabel.offset(-grow, 0);
        addColsButton.inset(-grow * 2, -grow * 2);

        allowHorizontalMatchToggleButton.set(addColsButtonLabel);
        // The horizontal toggle keeps the add-columns label's height, moves to the left edge a
        // third of that height lower, and is two label widths wide.
        allowHorizontalMatchToggleButton.offsetTo(0, allowHorizontalMatchToggleButton.top +
                allowHorizontalMatchToggleButton.height()/3);
        allowHorizontalMatchToggleButton.right = allowHorizontalMatchToggleButton.left +
                addColsButtonLabel.width() * 2;

        allowVerticalMatchToggleButton.set(addColsButtonLabel);
        // The vertical toggle ends one label width in from the right edge and is two label widths
        // wide and two label heights tall, so it is taller than the horizontal toggle.
        allowVerticalMatchToggleButton.right = screenWidth - allowVerticalMatchToggleButton.width();
        allowVerticalMatchToggleButton.left = allowVerticalMatchToggleButton.right -
                (addColsButtonLabel.width() * 2);
        allowVerticalMatchToggleButton.bottom = allowVerticalMatchToggleButton.top +
                addColsButtonLabel.height() * 2;

        // Toolbar buttons are squares one fifth of the width, with icon areas inset by a fifth of
        // that; for a 1080 width each is 216 pixels with a 43.2-pixel inset.
        float editButtonWidth = screenWidth / 5;

        // bottom middle
        editLevelButton.set(screenWidth * 2/5, screenHeight * 35/40, 0, 0);
        editLevelButton.bottom = editLevelButton.top + editButtonWidth;
        editLevelButton.right = editLevelButton.left + editButtonWidth;
        editLevelButtonInner.set(editLevelButton);
        editLevelButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // bottom, left of the edit button
        playLevelButton.set(editLevelButton);
        playLevelButton.offset(- screenWidth/5, 0);
        playLevelButtonInner.set(playLevelButton);
        playLevelButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // right edge, top of the save column
        loadNextLevelButton.set(playLevelButton);
        // The save column stacks three buttons at the right edge: next starts four fifths of a
        // width above the toolbar row, then save and previous follow one button height apart; for
        // 1080 by 1920 their tops are 816, 1032 and 1248.
        loadNextLevelButton.offset(0, - screenWidth*4/5);
        loadNextLevelButton.offsetTo(screenWidth*4/5, loadNextLevelButton.top);
        loadNextLevelButtonInner.set(loadNextLevelButton);
        loadNextLevelButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // right edge, middle of the save column
        saveLevelButton.set(loadNextLevelButton);
        saveLevelButton.offset(0, screenWidth/5);
        saveLevelButtonInner.set(saveLevelButton);
        saveLevelButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // right edge, bottom of the save column
        loadPreviousLevelButton.set(saveLevelButton);
        loadPreviousLevelButton.offset(0, screenWidth/5);
        loadPreviousLevelButtonInner.set(loadPreviousLevelButton);
        loadPreviousLevelButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // bottom, right of the edit button
        hideColorsButton.set(editLevelButton);
        hideColorsButton.offset(hideColorsButton.width(), 0);
        hideColorsButtonInner.set(hideColorsButton);
        hideColorsButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // bottom right
        randomizeGridButton.set(hideColorsButton);
        randomizeGridButton.offset(hideColorsButton.width(), 0);
        randomizeGridButtonInner.set(randomizeGridButton);
        randomizeGridButtonInner.inset(editButtonWidth/5, editButtonWidth/5);

        // Initial margins for drawing the field.
        fieldLeftMargin = screenWidth / 5;
        fieldRightMargin = screenWidth / 5;
        fieldTopMargin = 25 * screenHeight/100;
        fieldBottomMargin = 100 * screenHeight/230;

        pBlack.setColor(Color.BLACK);
        pBlackSaveText.setColor(Color.BLACK);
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
        // Large centred text for the plus and minus signs, which are drawn with their baseline on
        // the label's bottom edge.
        pWhite.setTextSize(screenHeight / 15);
        pWhite.setTextAlign(Paint.Align.CENTER);
        pWhiteSaveText.setTextSize(screenHeight / 25);
        pWhiteSaveText.setTextAlign(Paint.Align.CENTER);
        pBlackSaveText.setTextSize(screenHeight / 25);
        pBlackSaveText.setTextAlign(Paint.Align.CENTER);
        pWhiteDim.setColor(Color.WHITE);

        pBlack.setStrokeWidth(screenHeight / 100);

        // Initialize colors for game start up.
        for (int index = 0; index < colorCount; index++) {
            colorsInUse.add(index);
            allowColorMatchVertical.add(true);
            allowColorMatchHorizontal.add(true);
        }

        // randomizeGrid also runs applyGridToScreen, but screenNumbers is still empty here so
        // nothing is copied; the large field is built next and filled by the later
        // applyGridToScreen.
        randomizeGrid();

        screenNumbers.clear();
        // Builds screenCellsY rows of screenCellsX gap cells; the constructor does not go through
        // changeGridSize, so its minimum of 10 columns and 16 rows does not apply to this first
        // field.
        for (int y = 0; y < screenCellsY; y++) {
            screenNumbers.add(new ArrayList<Integer>());
            for (int x = 0; x < screenCellsX; x++) {
                screenNumbers.get(y).add(0);
            }
        }

        currentLevelDetails = captureCurrentLevelLayout(-1);

        applyGridToScreen();

        Log.e(LOG_TAG, "gooo");
        Log.e(LOG_TAG, "gooo");
        Log.e(LOG_TAG, "gooo");
        Log.e(LOG_TAG, "gooo");
        Log.e(LOG_TAG, "gooo");
        Log.e(LOG_TAG, "gooo");

        // Sign up to receive all touch (and drag) input.
        setOnTouchListener(this);

        // Get values from adjustable settings.
        updateDrawLocations();
    }

    /**
     * Replaces the grid, slots, match flags and large-field size with a stored level; a level
     * reporting fewer than three columns resets the field to the default 4 by 4 grid instead and
     * leaves slots and flags as they are. The stored colCount and rowCount are the large-field
     * size, while the grid size comes from the start pattern.
     */
    private void loadLevel(int level) {
        LevelDetails currentLevel = SavedLevels.getSavedLevelDetails(level);

        if (currentLevel.colCount < 3) {
            emptyGrid();
        }
        else {
            screenCellsX = currentLevel.colCount;
            screenCellsY = currentLevel.rowCount;

            gridNumbers.clear();

            // Copies value by value into new row lists, so later slides and edits do not change
            // the stored start pattern.
            for (int y = 0; y < currentLevel.startPattern.size(); y++) {
                gridNumbers.add(new ArrayList<Integer>());
                for (int x = 0; x < currentLevel.startPattern.get(y).size(); x++) {
                    gridNumbers.get(y).add(currentLevel.startPattern.get(y).get(x));
                }
            }

            // New lists are made from the stored ones, so later in-place edits here are not made
            // on the stored level's lists.
            colorsInUse = new ArrayList<>(currentLevel.colorsInUse);
            colorCount = colorsInUse.size();
            // Selects slot 1, the first slot after the gap slot.
            activeColorIndex = 1;

            allowColorMatchVertical = new ArrayList<>(currentLevel.allowColorMatchVertical);
            allowColorMatchHorizontal = new ArrayList<>(currentLevel.allowColorMatchHorizontal);

            gridCellsY = gridNumbers.size();
            // The width comes from the first row, so the stored pattern must have at least one
            // row.
            gridCellsX = gridNumbers.get(0).size();

            // Size the screen cells to the loaded level, and place the small field for its size.
            screenNumbers.clear();
            // Collections.nCopies returns a fixed list, so each row is wrapped in an ArrayList to
            // allow the set calls of copyGridToScreen.
            for (int y = 0; y < screenCellsY; y++) {
                screenNumbers.add(new ArrayList<>(Collections.nCopies(screenCellsX, 0)));
            }
            updateDrawLocations();

            // The winning state and match arrays are refreshed only after the grid and flags are
            // in place, because both read them.
            isLevelInWinningState = inWinningState();
            if (isLevelInWinningState) {
                // A loaded level that is already solved keeps the save column if it was showing,
                // and forces it on in archive mode.
                showSaveControls = showSaveControls || inArchiveViewMode;
            }

            initializeColorMatchStatus();

            applyGridToScreen();
        }
    }

    /**
     * Builds a LevelDetails for the given index from the current state. Grid rows are copied, but
     * colorsInUse and both match-flag lists are stored as the same list objects the view keeps
     * using, so in-place changes to them after the capture also appear in the returned details.
     * colCount and rowCount hold the large-field size.
     */
    private LevelDetails captureCurrentLevelLayout(int levelIndex) {
        LevelDetails currentLevel = new LevelDetails(levelIndex);

        currentLevel.startPattern = new ArrayList<>();
        for (int i = 0; i < gridNumbers.size(); i++) {
            currentLevel.startPattern.add(new ArrayList<>(gridNumbers.get(i)));
        }
        currentLevel.colorsInUse = colorsInUse;
        currentLevel.colCount = screenCellsX;
        currentLevel.rowCount = screenCellsY;

        currentLevel.allowColorMatchVertical = allowColorMatchVertical;
        currentLevel.allowColorMatchHorizontal = allowColorMatchHorizontal;

        return currentLevel;
    }

    /**
     * Stores currentLevelDetails, the snapshot from the last randomize or construction, under the
     * slot number SavedLevels returns for the argument 99, then shows that number on the save
     * button.
     */
    private void saveCurrentLevelToArchive() {
        int openIndex = SavedLevels.getNextOpenArchive(99);
        currentLevelDetails.level = openIndex;

        SavedLevels.setSavedLevelDetails(currentLevelDetails);

        currentSaveIndex = openIndex;
        postInvalidate();
    }

    /**
     * Captures the current grid, slots and flags under levelIndex and hands them to SavedLevels.
     */
    private void saveLevel(int levelIndex) {
        LevelDetails ld = captureCurrentLevelLayout(levelIndex);

        SavedLevels.setSavedLevelDetails(ld);
    }

    /**
     * Resets to a 4 by 4 grid of slot 1 with one gap at row 1, column 2. changeGridSize only
     * resizes and keeps old values, so every cell is overwritten afterwards, and applyGridToScreen
     * runs again because changeGridSize copied the grid before the overwrite.
     */
    private void emptyGrid() {
        changeGridSize(4, 4);
        for (int y = 0; y < gridCellsY; y++) {
            for (int x = 0; x < gridCellsX; x++) {
                gridNumbers.get(y).set(x, 1);
            }
        }

        gridNumbers.get(1).set(2, 0);

        applyGridToScreen();
    }

    /**
     * Fills a gridCellsY by gridCellsX grid with random non-gap slots and exactly one gap, then
     * takes the archive snapshot, rebuilds the match arrays and winning state, and copies the grid
     * into the large field.
     */
    private void randomizeGrid() {
        gridNumbers.clear();

        boolean blackBoxSet = false;
        for (int y = 0; y < gridCellsY; y++) {
            gridNumbers.add(new ArrayList<Integer>());
            for (int x = 0; x < gridCellsX; x++) {
                // The product minus one is truncated toward zero and then raised by one, giving
                // slots 1 to size minus 1: with 5 slots it lies in -1 to 4, truncates to 0 to 3,
                // and becomes 1 to 4.
                int colorIndex = (int)(Math.random() * colorsInUse.size() - 1) + 1;
                // Each cell has a one-in-five chance of becoming the gap, but only the first such
                // cell does; random slots are never 0, so the loop leaves at most one gap.
                if (!blackBoxSet && Math.random() > 0.8) {
                    blackBoxSet = true;
                    colorIndex = 0;
                }
                gridNumbers.get(y).add(colorIndex);
            }
        }

        // If no cell was picked, row 1, column 2 becomes the gap, clamped into range, so a 2 by 2
        // grid uses row 1, column 1.
        if (!blackBoxSet) {
            int blackY = 1;
            int blackX = 2;
            if (blackY >= gridCellsY) {
                blackY = gridCellsY - 1;
            }
            if (blackX >= gridCellsX) {
                blackX = gridCellsX - 1;
            }
            gridNumbers.get(blackY).set(blackX, 0);
        }

        currentLevelDetails = captureCurrentLevelLayout(-1);

        initializeColorMatchStatus();

        // A random grid can already be solved; the save column then stays if shown and is forced
        // on in archive mode.
        isLevelInWinningState = inWinningState();
        if (isLevelInWinningState) {
            showSaveControls = showSaveControls || inArchiveViewMode;
        }

        applyGridToScreen();
    }

    // Returns the given row and column unchanged as a point.
    private Point getGridPositionFromScreenPosition(int row, int col) {
        Point gridPosition = new Point();
        gridPosition.set(row, col);
        return gridPosition;
    }

    /**
     * Reads the grid as one continuous row-major sequence that wraps at both ends: stepping past a
     * row's last column moves to the next row's first column, and rows wrap top to bottom. On a 4
     * by 4 grid, (row 0, col -1) becomes (row -1, col 3) and then (row 3, col 3), while (row 3,
     * col 4) becomes (row 4, col 0) and then (row 0, col 0).
     */
    private int getGridColor(int relativeRow, int relativeCol) {
        int rowCount = gridNumbers.size();
        int colCount = gridNumbers.get(0).size();

        int gridRow = relativeRow;
        int gridCol = relativeCol;

        // Translate the relative row,col location to a physical grid location.
        while (gridCol < 0) {
            gridCol += colCount;
            --gridRow;
        }
        while (gridCol >= colCount) {
            gridCol -= colCount;
            ++gridRow;
        }
        while (gridRow < 0) {
            gridRow += rowCount;
        }
        while (gridRow >= rowCount) {
            gridRow -= rowCount;
        }

        return gridNumbers.get(gridRow).get(gridCol);
    }

    private void updateColorMatchStatus() {

        // Update which sides of each grid number have a match in the same direction
        // (up, down, left, right).

        int cellCountAcross = gridNumbers.get(0).size();
        int cellCountDown = gridNumbers.size();

        int startRow = 0;
        int startCol = 0;

        for (int gridRow = startRow; gridRow < cellCountDown; gridRow++) {
            for (int gridCol = startCol; gridCol < cellCountAcross; gridCol++) {
                int colorCurrent = getGridColor(gridRow, gridCol);
                int colorLeft = getGridColor(gridRow, gridCol - 1);
                int colorRight = getGridColor(gridRow, gridCol + 1);
                int colorAbove = getGridColor(gridRow - 1, gridCol);
                int colorBelow = getGridColor(gridRow + 1, gridCol);

                matchLeft.get(gridRow).set(gridCol, colorCurrent == colorLeft);
                matchRight.get(gridRow).set(gridCol, colorCurrent == colorRight);
                matchAbove.get(gridRow).set(gridCol, colorCurrent == colorAbove);
                matchBelow.get(gridRow).set(gridCol, colorCurrent == colorBelow);
            }
        }
    }

    // Call this method whenever a new grid size is created to reset all the
    // color and border match information.
    private void initializeColorMatchStatus() {
        matchAbove.clear();
        matchBelow.clear();
        matchLeft.clear();
        matchRight.clear();

        // One false entry per grid cell in each array, so updateColorMatchStatus can set values by
        // index.
        for (int y = 0; y < gridNumbers.size(); y++) {
            matchAbove.add(new ArrayList<Boolean>());
            matchBelow.add(new ArrayList<Boolean>());
            matchLeft.add(new ArrayList<Boolean>());
            matchRight.add(new ArrayList<Boolean>());

            for (int x = 0; x < gridNumbers.get(y).size(); x++) {
                matchAbove.get(y).add(false);
                matchBelow.get(y).add(false);
                matchLeft.get(y).add(false);
                matchRight.get(y).add(false);
            }
        }

        // Walk the field and fill the information.
        updateColorMatchStatus();
    }

    /**
     * Centres the small field, the grid plus a one-cell border, using cells of screenWidth /
     * cellsDrawnHorizontally, then moves it down. For 1080 by 1920 and a 4 by 4 grid the cell is
     * 108, the six-cell field is 648 wide with 216-pixel side margins, and the top margin 636
     * becomes 763 while the bottom becomes 508. The drawing code divides the 648-pixel width by
     * six and gets the same 108-pixel cells.
     */
    private void updateDrawLocations() {
        float cellWidth;
        float cellHeight;
        int leftRightMargin;
        int topBottomMargin;

        // Integer division is done before the float assignment, so a 1085-pixel width gives 108.
        cellWidth = screenWidth / cellsDrawnHorizontally;
        cellHeight = cellWidth;

        leftRightMargin = (int) ((screenWidth - ((gridCellsX+2) * cellWidth)) / 2);
        fieldLeftMargin = leftRightMargin;
        fieldRightMargin = leftRightMargin;

        topBottomMargin = (int) ((screenHeight - ((gridCellsY+2) * cellHeight)) / 2);
        fieldTopMargin = topBottomMargin;
        fieldBottomMargin = topBottomMargin;

        // Shift the field down a little.
        fieldTopMargin *= 1.2F;
        fieldBottomMargin *= .8F;
    }

    /**
     * Resizes the grid to rowCount by colCount when both are 2 to 8 and does nothing otherwise, so
     * the row and column buttons stop at those limits. Existing cells keep their values, new cells
     * get slot 1, and rows and columns are dropped from the bottom and right. It then derives the
     * large-field size and refreshes the match arrays, margins and large field, in that order.
     */
    private void changeGridSize(int rowCount, int colCount) {
        // If there is a valid grid size, then jump into action to make the changes.

        if (rowCount >= 2 && colCount >= 2 && rowCount <= 8 && colCount <= 8) {
            gridCellsX = colCount;
            gridCellsY = rowCount;

            while (gridNumbers.size() < rowCount) {
                gridNumbers.add(new ArrayList<Integer>());
            }

            while (gridNumbers.size() > rowCount) {
                gridNumbers.remove(gridNumbers.size() - 1);
            }

            for (int row = 0; row < gridNumbers.size(); row++) {
                while (gridNumbers.get(row).size() < colCount) {
                    gridNumbers.get(row).add(1);
                }
                while (gridNumbers.get(row).size() > colCount) {
                    gridNumbers.get(row).remove(gridNumbers.get(row).size() - 1);
                }
            }

            // Large-field width is four more than the grid, at least 10, plus the full-screen
            // adjustment; a 4-wide grid with an adjustment of 1 gives 11.
            screenCellsX = gridCellsX + 4;
            if (screenCellsX < 10) {
                screenCellsX = 10;
            }
            screenCellsX += screenCellsXAdjustment;

            // Integer height-to-width ratio, 1 for a 1080 by 1920 screen, so a 4-row grid gets 4
            // times 2, which is 8 rows, raised to the minimum of 16.
            int ratioHeightToWidth = screenHeight / screenWidth;
            screenCellsY = gridCellsY * (ratioHeightToWidth + 1);

            if (screenCellsY < 16) {
                screenCellsY = 16;
            }

            // Rows are only appended and never removed here, so the list can hold more rows than
            // screenCellsY after a shrink; every row is then extended with slot 1 or trimmed to
            // screenCellsX columns.
            while (screenNumbers.size() < screenCellsY) {
                screenNumbers.add(new ArrayList<Integer>());
            }

            for (int row = 0; row < screenNumbers.size(); row++) {
                while (screenNumbers.get(row).size() < screenCellsX) {
                    screenNumbers.get(row).add(1);
                }

                while (screenNumbers.get(row).size() > screenCellsX) {
                    screenNumbers.get(row).remove(screenNumbers.get(row).size() - 1);
                }
            }

            // The match arrays are rebuilt because the grid shape changed; applyGridToScreen comes
            // last so the borders it uses already reflect the new sizes.
            initializeColorMatchStatus();

            updateDrawLocations();

            applyGridToScreen();
        }
    }

    /**
     * Tile counts use integer division before the float conversion. With a 10 by 16 large field
     * and a 4 by 4 grid, xReps is 2 and yReps is 4, so tiles run from x = -1 to 2 and y = -2 to 2,
     * and tile (x, y) lands at column offset 4x and row offset 4y - x from the centred copy. In
     * this example tiles extend past every side, and copyGridToScreen drops the cells that fall
     * outside.
     */
    private void applyGridToScreen() {
        // Repeat the grid of size gridCellsX by gridCellsY across the screen cells.
        // Each copy one grid width to the right is shifted up by one row, matching
        // the wrap-around of the grid.

        int topLeftRepeatX, topLeftRepeatY;
        int bottomRightRepeatX, bottomRightRepeatY;

        float xReps = screenCellsX / gridCellsX;
        topLeftRepeatX = -((int) (xReps - 1) / 2 + 1);
        bottomRightRepeatX = -topLeftRepeatX + 2;

        float yReps = screenCellsY / gridCellsY;
        topLeftRepeatY = -((int) (yReps-1) / 2 + 1);
        bottomRightRepeatY = -topLeftRepeatY + 1;

        for (int x = topLeftRepeatX; x < bottomRightRepeatX; x++) {
            for (int y = topLeftRepeatY; y < bottomRightRepeatY; y++) {
                // Each tile to the right sits one row higher, so the cell after a row's last
                // column is the next row's first cell, the same neighbour getGridColor gives.
                copyGridToScreen(gridCellsX * x, (-x) + (gridCellsY * y));
            }
        }
    }

    /**
     * Row where the grid's own copy starts in the large field, centring it vertically; 6 for 16
     * rows and a 4-row grid.
     */
    public int getTopGridBorder() {
        return (screenCellsY - gridCellsY) / 2;
    }

    /**
     * Column where the grid's own copy starts; 3 for 10 columns and a 4-wide grid, with an odd
     * remainder rounded down.
     */
    public int getLeftGridBorder() {
        return (screenCellsX - gridCellsX) / 2;
    }

    /**
     * Writes one copy of the grid with its top-left at the centred borders plus the given offsets;
     * cells landing outside screenNumbers are skipped, so offsets may be negative or run past the
     * end.
     */
    private void copyGridToScreen(int xOffset, int yOffset) {
        int colorToApply;
        int topBorder = getTopGridBorder();
        int leftBorder = getLeftGridBorder();

        for (int x = 0; x < gridCellsX; x++) {
            for (int y = 0; y < gridCellsY; y++) {
                int screenX = x+leftBorder+xOffset;
                int screenY = y+topBorder+yOffset;
                colorToApply = gridNumbers.get(y).get(x);
                if (screenY >= 0 && screenY < screenNumbers.size() &&
                        screenX >= 0 && screenX < screenNumbers.get(y).size() &&
                        screenNumbers.size() > screenY &&
                        screenNumbers.get(screenY).size() > screenX) {
                    screenNumbers.get(screenY).set(screenX, colorToApply);
                }
            }
        }
    }

    /**
     * Drops the last slot and its match flags, keeping at least two slots, and steps the active
     * slot back if it was the removed one. Unless the early return applies, cells in the grid and
     * large field that used the removed slot move to the new last slot: removing slot 4 of 5 turns
     * every 4 into 3.
     */
    private void removeLastColorEntry() {
        int removedColor;
        int count;

        if (colorsInUse.size() < 3) {
            return;
        }

        removedColor = colorsInUse.size()-1;
        colorsInUse.remove(removedColor);
        allowColorMatchHorizontal.remove(removedColor);
        allowColorMatchVertical.remove(removedColor);

        if (activeColorIndex == removedColor) {
            --activeColorIndex;
            if (activeColorIndex < 0) {
                activeColorIndex = 0;
            }
        }

        // If a remaining entry still uses the removed index, leave the screen as it is.
        for (count = 0; count < colorsInUse.size(); count++) {
            // The stored Integer is unboxed for the comparison, so values are compared, not object
            // references.
            if (colorsInUse.get(count) == removedColor) {
                return;
            }
        }

        // The last slot left replaces the removed one; two or more remain, so it is never slot 0, the gap.
        int colorReplacement = colorsInUse.size() - 1;

        // Replace the removed index wherever it appears in the grid and on the screen.
        for (List<Integer> gridRow : gridNumbers) {
            // Collections.replaceAll compares with equals, so the boxed slot numbers match by
            // value.
            Collections.replaceAll(gridRow, removedColor, colorReplacement);
        }
        for (int row = 0; row < screenNumbers.size(); row++) {
            for (int col = 0; col < screenNumbers.get(row).size(); col++) {
                if (screenNumbers.get(row).get(col) == removedColor) {
                    screenNumbers.get(row).set(col, colorReplacement);
                }
            }
        }
    }

    /**
     * Maps a palette index 0 to 9 to its paint; any other value falls back to white, the same
     * paint as index 4. Index 0 is black, so with the starting mapping the gap slot draws black.
     */
    public Paint getPaintFromColor(int color) {
        Paint p = pWhite;
        switch (color) {
            case 0:
                p = pBlack;
                break;
            case 1:
                p = pRed;
                break;
            case 2:
                p = pGreen;
                break;
            case 3:
                p = pYellow;
                break;
            case 4:
                p = pWhite;
                break;
            case 5:
                p = pBlue;
                break;
            case 6:
                p = pOrange;
                break;
            case 7:
                p = pTurquoise;
                break;
            case 8:
                p = pPink;
                break;
            case 9:
                p = pGray;
                break;
        }
        return p;
    }

    @Override
    public boolean onTouch(View v, MotionEvent me) {
        boolean result = false;

        int action = me.getActionMasked();
        float xClick = me.getX();
        float yClick = me.getY();
        // For a pointer-down event this is the index of the pointer going down, so 2 means the
        // third pointer.
        int index = me.getActionIndex();

        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_POINTER_DOWN) {
            result = true;
        }

        else if (index == 2) {
            // A third pointer going down toggles the archive view mode.
            inArchiveViewMode = !inArchiveViewMode;

            if (inArchiveViewMode) {
                // Archive numbering starts at 99 and normal numbering at 1.
                currentSaveIndex = 99;
            }
            else {
                currentSaveIndex = 1;
            }
            postInvalidate();
        }

        else {
            // While the menu button shows, the three toolbar toggles are not hit-tested; only the
            // menu button reacts, and hiding it brings the toggles back.
            if (menuButtonVisible) {
                if (menuButton.contains(xClick, yClick)) {
                    // Toggle whether the menu is visible, which will in turn show or hide the icons now visible.
                    menuButtonVisible = !menuButtonVisible;
                    postInvalidate();
                    return result;
                }
            }

            else {
                if (editLevelButton.contains(xClick, yClick)) {
                    inEditMode = !inEditMode;
                    // The same formula follows every toolbar toggle: the menu button shows only
                    // when edit controls are hidden, editing is off and the large field is shown,
                    // and the save column follows the edit controls.
                    menuButtonVisible = !(showEditControls || inEditMode || !inFullScreenMode);
                    showSaveControls = showEditControls;
                    postInvalidate();
                    return result;
                }

                if (playLevelButton.contains(xClick, yClick)) {
                    inFullScreenMode = !inFullScreenMode;
                    menuButtonVisible = !(showEditControls || inEditMode || !inFullScreenMode);
                    showSaveControls = showEditControls;
                    postInvalidate();
                    return result;
                }

                if (hideColorsButton.contains(xClick, yClick)) {
                    showEditControls = !showEditControls;
                    menuButtonVisible = !(showEditControls || inEditMode || !inFullScreenMode);
                    showSaveControls = showEditControls;
                    postInvalidate();
                    return result;
                }
            }

            // If the menu button is visible, it is because it was intentionally opened by the user.
            // If it is open a new grid is created - unless the current grid is in a solved state.
            if (!(menuButtonVisible && !isLevelInWinningState) && randomizeGridButton.contains(xClick, yClick)) {
                randomizeGrid();
                postInvalidate();
                return result;
            }

            if (showSaveControls) {
                if (saveLevelButton.contains(xClick, yClick)) {
                    // In archive mode the save writes the last snapshot to a new archive slot;
                    // otherwise the current grid overwrites slot currentSaveIndex.
                    if (inArchiveViewMode) {
                        saveCurrentLevelToArchive();
                        return result;
                    }
                    saveLevel(currentSaveIndex);
                    return result;
                }
                else if (loadPreviousLevelButton.contains(xClick, yClick)) {
                    // Decrement and clamp: archive slots stay at 99 or above and normal slots at 1
                    // or above, so pressing previous on slot 1 reloads slot 1.
                    currentSaveIndex--;

                    if (inArchiveViewMode) {
                        if (currentSaveIndex < 99) {
                            currentSaveIndex = 99;
                        }
                    }
                    else {
                        if (currentSaveIndex < 1) {
                            currentSaveIndex = 1;
                        }
                    }

                    loadLevel(currentSaveIndex);
                    postInvalidate();
                    return result;
                }
                else if (loadNextLevelButton.contains(xClick, yClick)) {
                    // In archive mode SavedLevels picks the next filled slot from the raised
                    // index; otherwise the index is capped at 20, so 19 becomes 20 and 20 stays
                    // 20.
                    currentSaveIndex++;

                    if (inArchiveViewMode) {
                        currentSaveIndex =
                                SavedLevels.getNextFilledArchive(currentSaveIndex);
                    }
                    else {
                        if (currentSaveIndex > 19) {
                            currentSaveIndex = 20;
                        }
                    }
                    loadLevel(currentSaveIndex);
                    postInvalidate();
                    return result;
                }
            }

            // Edit tools respond only while editing with the controls shown; otherwise taps go on
            // to the field.
            if (showEditControls && inEditMode ) {
                // Look for clicks on any possible tools or features.

                if (removeColorButton.contains(xClick, yClick)) {
                    // colorCount keeps at least two slots here, and removeLastColorEntry also
                    // checks the list size itself.
                    if (colorCount > 2) {
                        colorCount--;
                        removeLastColorEntry();
                        postInvalidate();
                    }
                    return result;
                }

                else if (addColorButton.contains(xClick, yClick)) {
                    if (colorCount < availableColorCount) {
                        colorCount++;
                        // A new slot starts as palette 1 with both matches allowed; no grid cell
                        // uses it until one is painted.
                        colorsInUse.add(1);
                        allowColorMatchVertical.add(true);
                        allowColorMatchHorizontal.add(true);
                        postInvalidate();
                    }
                    return result;
                }

                else if (addRowsButton.contains(xClick, yClick)) {
                    // changeGridSize ignores sizes outside 2 to 8. The row buttons are hit-tested
                    // in both field modes, while onDraw draws them only for the small field.
                    changeGridSize(gridCellsY + 1, gridCellsX);
                    postInvalidate();
                    return result;
                }

                else if (removeRowsButton.contains(xClick, yClick)) {
                    changeGridSize(gridCellsY - 1, gridCellsX);
                    postInvalidate();
                    return result;
                }

                else if (addColsButton.contains(xClick, yClick)) {
                    // In full screen the column buttons change only the large-field width, by
                    // adjusting screenCellsXAdjustment and re-running changeGridSize with the same
                    // grid size; in the small field they change the grid width.
                    if (inFullScreenMode) {
                        ++screenCellsXAdjustment;
                        changeGridSize(gridCellsY, gridCellsX);
                    }
                    else {
                        changeGridSize(gridCellsY, gridCellsX + 1);
                    }
                    postInvalidate();
                    return result;
                }

                else if (removeColsButton.contains(xClick, yClick)) {
                    if (inFullScreenMode) {
                        --screenCellsXAdjustment;
                        changeGridSize(gridCellsY, gridCellsX);
                    }
                    else {
                        changeGridSize(gridCellsY, gridCellsX - 1);
                    }
                    postInvalidate();
                    return result;
                }

                else if (allowHorizontalMatchToggleButton.contains(xClick, yClick)) {
                    // Flips the active slot's flag; the winning state is not recomputed until the
                    // next slide, load or randomize.
                    boolean toggle = !allowColorMatchHorizontal.get(activeColorIndex);
                    allowColorMatchHorizontal.set(activeColorIndex, toggle);
                    postInvalidate();
                    return result;
                }

                else if (allowVerticalMatchToggleButton.contains(xClick, yClick)) {
                    boolean toggle = !allowColorMatchVertical.get(activeColorIndex);
                    allowColorMatchVertical.set(activeColorIndex, toggle);
                    postInvalidate();
                    return result;
                }

                int i;
                // The contains test runs before the next index overwrites colorRect. Tapping
                // palette entry i maps the active slot to it, so every cell holding that slot
                // changes color at once.
                for (i = 0; i < availableColorCount; i++) {
                    if (getAvailableColorRect(i).contains(xClick, yClick)) {
                        colorsInUse.set(activeColorIndex, i);
                        postInvalidate();
                        return result;
                    }
                }

                for (i = 0; i < colorsInUse.size(); i++) {
                    if (getSelectedColorRect(i).contains(xClick, yClick)) {
                        // Reselecting the active slot leaves previousColorIndex as it is, so the
                        // revert value survives.
                        if (activeColorIndex != i) {
                            previousColorIndex = activeColorIndex;
                        }
                        activeColorIndex = i;
                        postInvalidate();
                        return result;
                    }
                }
            }

            // Transfer the clicking into action on the field.

            if (inEditMode) {
                if (inFullScreenMode) {
                    // After a successful repaint the large field is rebuilt from the edited grid;
                    // a miss falls through and returns true.
                    if (changeClickedCellColorLargeGrid(xClick, yClick, activeColorIndex)) {
                        applyGridToScreen();

                        postInvalidate();
                        return result;
                    }
                }
                else {
                    if (changeClickedCellColorSmallGrid(xClick, yClick, activeColorIndex)) {
                        applyGridToScreen();

                        postInvalidate();
                        return result;
                    }
                }
            }
            else {
                // A tap on a cell next to the gap slides it into the gap; applySwap set to true
                // makes the swap methods perform the move instead of only testing it.
                boolean applySwap = true;
                if (inFullScreenMode) {
                    if (swapCellWithGap(xClick, yClick, applySwap)) {
                        // After a slide, a solved grid keeps the save column if shown and forces
                        // it on in archive mode, and an unsolved one makes it follow the edit
                        // controls.
                        isLevelInWinningState = inWinningState();
                        if (isLevelInWinningState) {
                            showSaveControls = showSaveControls || inArchiveViewMode;
                        }
                        else {
                            showSaveControls = showEditControls;
                        }

                        applyGridToScreen();

                        postInvalidate();
                        return result;
                    }
                }
                else {
                    if (swapCellWithGapSmallGrid(xClick, yClick, applySwap)) {
                        isLevelInWinningState = inWinningState();
                        if (isLevelInWinningState) {
                            showSaveControls = showSaveControls || inArchiveViewMode;
                        }
                        else {
                            showSaveControls = showEditControls;
                        }

                        applyGridToScreen();

                        postInvalidate();
                        return result;
                    }
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Returns the index-th of availableColorCount equal slices of the palette row, or null past
     * the end. For a 1080 width the row spans 108 to 972, so slice 3 covers 367.2 to 453.6. The
     * result is the shared colorRect.
     */
    public RectF getAvailableColorRect(int index) {
        if (index >= availableColorCount) {
            return null;
        }
        colorRect.left = availableColorContainer.left +
                ((availableColorContainer.width() * index) / availableColorCount);
        colorRect.right = colorRect.left + availableColorContainer.width() / availableColorCount;
        colorRect.top = availableColorContainer.top;
        colorRect.bottom = availableColorContainer.bottom;
        return colorRect;
    }

    /**
     * Same slicing over the slot row using colorsInUse.size() slices; with 5 slots on a 1080 width
     * each slice is 172.8 wide.
     */
    public RectF getSelectedColorRect(int index) {
        if (index >= colorsInUse.size()) {
            return null;
        }
        colorRect.left = selectedColorsContainer.left + (selectedColorsContainer.width() * index) / colorsInUse.size();
        colorRect.right = colorRect.left + selectedColorsContainer.width() / colorsInUse.size();
        colorRect.top = selectedColorsContainer.top;
        colorRect.bottom = selectedColorsContainer.bottom;
        return colorRect;
    }

    /**
     * Paints screenNumbers from the top-left with square cells, stopping at rows that start below
     * the screen. Cells whose slot no longer exists are left as background. Where a slot's match
     * flag is off in a direction, a black line marks each side it shares with an equal neighbour,
     * showing that those cells do not join.
     */
    private void drawFullScreenField(Canvas canvas) {
        // Integer division; with 10 columns on a 1084 width the cells are 108 and the last 4
        // pixels at the right stay black.
        int cellWidth = screenWidth / (screenNumbers.get(0).size());

        for (int y = 0; y < screenNumbers.size(); y++) {
            float top = y * cellWidth;
            float bottom = top + cellWidth;

            // The edge of the large grid has been reached.
            if (top > screenHeight) {
                break;
            }

            for (int x = 0; x < screenNumbers.get(y).size(); x++) {
                Paint p;

                int colorIndex = screenNumbers.get(y).get(x);

                // Skip cells whose color index is not in use.
                if (colorIndex >= colorsInUse.size()) {
                    continue;
                }

                // The cell value is a slot; colorsInUse turns it into the palette index that
                // selects the paint.
                p = getPaintFromColor(colorsInUse.get(colorIndex));

                float left = x * cellWidth;
                float right = left + cellWidth;

                // The edge of the large grid has been reached.
                if (left > screenWidth) {
                    break;
                }

                canvas.drawRect(left, top, right, bottom, p);

                // Neighbours here are plain large-field neighbours without wrapping, since the
                // field already holds the wrapped copies side by side.
                if (!allowColorMatchVertical.get(colorIndex)) {
                    if (y > 0) {
                        int colorAbove = screenNumbers.get(y - 1).get(x);

                        if (colorIndex == colorAbove) {
                            canvas.drawLine(left, top, right, top, pBlack);
                        }
                    }
                    if (y + 1 < screenNumbers.size()) {
                        int colorBelow = screenNumbers.get(y + 1).get(x);

                        if (colorIndex == colorBelow) {
                            canvas.drawLine(left, bottom, right, bottom, pBlack);
                        }
                    }
                }

                if (!allowColorMatchHorizontal.get(colorIndex)) {
                    if (x > 0) {
                        int colorLeft = screenNumbers.get(y).get(x - 1);

                        if (colorIndex == colorLeft) {
                            canvas.drawLine(left, top, left, bottom, pBlack);
                        }
                    }
                    if (x + 1 < screenNumbers.get(y).size()) {
                        int colorRight = screenNumbers.get(y).get(x + 1);

                        if (colorIndex == colorRight) {
                            canvas.drawLine(right, top, right, bottom, pBlack);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the screen cell coordinates unchanged as a Point, x first; no conversion to grid
     * coordinates takes place.
     */
    private Point findGridCellFromScreenCell(int xScreenCell, int yScreenCell) {
        Point gridCellLocation = new Point();

        gridCellLocation.set(xScreenCell, yScreenCell);

        return gridCellLocation;
    }

    /**
     * Finds the large-field cell under the click stored in cellLocation, using the same cell size
     * and stop rules as drawFullScreenField, and records it. It then undoes the tiling by
     * subtracting the centred borders and wrapping as getGridColor does: with borders 3 and 6 and
     * a 4 by 4 grid, screen cell (x 1, y 6) gives (-2, 0), then (2, -1), then grid cell (2, 3),
     * matching the tile applyGridToScreen placed there. Returns false when no cell contains the
     * click.
     */
    public boolean findCell(CellLocation cellLocation) {
        float xClick = cellLocation.xClick;
        float yClick = cellLocation.yClick;

        // The click coordinates are copied into locals before reset is called.
        cellLocation.reset();

        int cellWidth = screenWidth / (screenNumbers.get(0).size());

        for (int y = 0; y < screenNumbers.size(); y++) {
            float top = y * cellWidth;
            float bottom = top + cellWidth;

            // The edge of the large grid has been reached.
            if (top > screenHeight) {
                break;
            }

            for (int x = 0; x < screenNumbers.get(y).size(); x++) {
                float left = x * cellWidth;
                float right = left + cellWidth;

                // The edge of the large grid has been reached.
                if (left > screenWidth) {
                    break;
                }

                drawMe.set(left, top, right, bottom);
                if (drawMe.contains(xClick, yClick)) {
                    // Tell tale sign that the user has clicked within this location.

                    cellLocation.screenX = x;
                    cellLocation.screenY = y;

                    int xPos = x - getLeftGridBorder();
                    int yPos = y - getTopGridBorder();

                    while (xPos < 0) {
                        xPos += gridCellsX;
                        --yPos;
                    }
                    while (xPos >= gridCellsX) {
                        xPos -= gridCellsX;
                        ++yPos;
                    }
                    while (yPos < 0) {
                        yPos += gridCellsY;
                    }
                    while (yPos >= gridCellsY) {
                        yPos -= gridCellsY;
                    }

                    cellLocation.fieldX = xPos;
                    cellLocation.fieldY = yPos;

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Paints the grid cell under a large-field click with newColorIndex. A cell that already holds
     * that slot gets previousColorIndex back instead, so a second tap undoes the paint; otherwise
     * the old slot is remembered first. Returns false when the click hits no cell.
     */
    private boolean changeClickedCellColorLargeGrid(float xClick, float yClick, int newColorIndex) {
        largeClickedCL.xClick = xClick;
        largeClickedCL.yClick = yClick;

        boolean result = true;
        if (!findCell(largeClickedCL)) {
            result = false;
        }
        else {
            int xPos = largeClickedCL.fieldX;
            int yPos = largeClickedCL.fieldY;

            int currentColorOfCell = gridNumbers.get(yPos).get(xPos);

            // Set up or recall previous color index.

            if (gridNumbers.get(yPos).get(xPos) == newColorIndex) {
                gridNumbers.get(yPos).set(xPos, previousColorIndex);
            }
            else {
                previousColorIndex = currentColorOfCell;
                gridNumbers.get(yPos).set(xPos, newColorIndex);
            }
        }

        return result;
    }

    /**
     * Reads fieldX and fieldY from gapPos and looks for slot 0 above, below, left and right,
     * stopping at the first one found; it then sets the matching gapIs flag and fieldXGap,
     * fieldYGap and returns true. Above and below wrap only the row, while left and right carry
     * into the neighbouring row like getGridColor: on a 4 by 4 grid the left neighbour of (x 0, y
     * 2) is (3, 1), and the right neighbour of (3, 3) is (0, 0).
     */
    public boolean findGap(GapRelativePosition gapPos) {
        boolean result = true;

        int fieldX = gapPos.fieldX;
        int fieldY = gapPos.fieldY;

        gapPos.resetOutput();

        // Look for the gap (color 0) above, below, left and right, wrapping around the grid.

        int xGapAbove = fieldX;
        int yGapAbove = fieldY - 1;
        if (yGapAbove < 0) {
            yGapAbove = yGapAbove + gridCellsY;
        }

        // Row 0 looks at the last row in the same column.
        gapPos.gapIsAbove = gridNumbers.get(yGapAbove).get(xGapAbove) == 0;
        if (gapPos.gapIsAbove) {
            gapPos.fieldXGap = xGapAbove;
            gapPos.fieldYGap = yGapAbove;
        }

        else {
            int xGapBelow = fieldX;
            int yGapBelow = fieldY + 1;

            if (yGapBelow >= gridCellsY) {
                yGapBelow = yGapBelow - gridCellsY;
            }

            gapPos.gapIsBelow = gridNumbers.get(yGapBelow).get(xGapBelow) == 0;
            if (gapPos.gapIsBelow) {
                gapPos.fieldXGap = xGapBelow;
                gapPos.fieldYGap = yGapBelow;
            }

            else {
                int xGapLeft = fieldX - 1;
                int yGapLeft = fieldY;

                // Left of column 0 is the previous row's last column, and from row 0 that is the
                // last row.
                if (xGapLeft < 0) {
                    xGapLeft += gridCellsX;
                    --yGapLeft;
                    if (yGapLeft < 0) {
                        yGapLeft += gridCellsY;
                    }
                }

                gapPos.gapIsLeft = gridNumbers.get(yGapLeft).get(xGapLeft) == 0;
                if (gapPos.gapIsLeft) {
                    gapPos.fieldXGap = xGapLeft;
                    gapPos.fieldYGap = yGapLeft;
                }

                else {
                    int xGapRight = fieldX + 1;
                    int yGapRight = fieldY;

                    if (xGapRight >= gridCellsX) {
                        xGapRight -= gridCellsX;
                        ++yGapRight;
                        if (yGapRight >= gridCellsY) {
                            yGapRight -= gridCellsY;
                        }
                    }

                    gapPos.gapIsRight = gridNumbers.get(yGapRight).get(xGapRight) == 0;
                    if (gapPos.gapIsRight) {
                        gapPos.fieldXGap = xGapRight;
                        gapPos.fieldYGap = yGapRight;
                    }

                    else {
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Slides the large-field cell under the click into an adjacent gap: findCell maps the click to
     * a grid cell, findGap checks its four wrapped neighbours, and the two values are exchanged in
     * gridNumbers. Returns false and leaves the grid unchanged if the click misses or no neighbour
     * is the gap; with applySwap false it only reports whether the slide is possible.
     */
    private boolean swapCellWithGap(float xClick, float yClick, boolean applySwap) {
        swapWithGapCL.xClick = xClick;
        swapWithGapCL.yClick = yClick;

        boolean result = true;

        if (!findCell(swapWithGapCL)) {
            result = false;
        }

        else {

            // First check to see if a neighbour of this location is
            // an empty square.  If not, then give up.

            swapWithGapGRP.fieldX = swapWithGapCL.fieldX;
            swapWithGapGRP.fieldY = swapWithGapCL.fieldY;

            if (!findGap(swapWithGapGRP)) {
                result = false;
            }

            else {
                if (applySwap) {
                    // Move the clicked color into the gap.
                    int colorToSwapWithGap = gridNumbers.get(swapWithGapCL.fieldY).get(swapWithGapCL.fieldX);
                    gridNumbers.get(swapWithGapCL.fieldY).set(swapWithGapCL.fieldX, 0);
                    gridNumbers.get(swapWithGapGRP.fieldYGap).set(swapWithGapGRP.fieldXGap, colorToSwapWithGap);
                }
            }
        }

        return result;
    }

    /**
     * Same slide as swapCellWithGap, but the click goes through findFieldCellSmallDraw, so a tap
     * on a border cell moves the wrapped grid cell it shows.
     */
    private boolean swapCellWithGapSmallGrid(float xClick, float yClick, boolean applySwap) {
        boolean result = true;

        if (!findFieldCellSmallDraw(xClick, yClick, swapWithGapSmallCL)) {
            result = false;
        }

        else {

            // First check to see if a neighbour of this location is
            // an empty square.  If not, then give up.

            swapWithGapSmallGRP.fieldX = swapWithGapSmallCL.fieldX;
            swapWithGapSmallGRP.fieldY = swapWithGapSmallCL.fieldY;

            if (!findGap(swapWithGapSmallGRP)) {
                result = false;
            }

            else {
                if (applySwap) {
                    // Move the clicked color into the gap.
                    int colorToSwapWithGap = gridNumbers.get(swapWithGapSmallCL.fieldY).get(swapWithGapSmallCL.fieldX);
                    gridNumbers.get(swapWithGapSmallCL.fieldY).set(swapWithGapSmallCL.fieldX, 0);
                    gridNumbers.get(swapWithGapSmallGRP.fieldYGap).set(swapWithGapSmallGRP.fieldXGap, colorToSwapWithGap);
                }
            }
        }

        return result;
    }

    /**
     * Paints the grid cell under a small-field click, walking the grid-plus-border cells from the
     * top-left with integer cell sizes. xPos and yPos start at -1 for the border and are wrapped
     * like getGridColor on a hit, so on a 4 by 4 grid the top-left border cell (-1, -1) becomes
     * (3, -2) and then grid cell (3, 2). The same paint-or-restore rule as the large field
     * applies.
     */
    private boolean changeClickedCellColorSmallGrid(float xClick, float yClick, int newColorIndex) {
        // Apply the change to the master grid numbers.

        int fieldLeft = fieldLeftMargin;
        int fieldRight = screenWidth - fieldRightMargin;
        int fieldWidth = fieldRight - fieldLeft;
        int fieldTop = fieldTopMargin;

        // The drawn field has a border of one cell around the master grid.

        int cellCountAcross = gridNumbers.get(0).size()+2;

        int cellWidth = (fieldWidth / cellCountAcross);
        // Cells are square, so the height is also derived from the width.
        int cellHeight = (fieldWidth / cellCountAcross);

        float top, bottom;
        float left, right;
        int xPos, yPos;
        int row, col;

        top = fieldTop;
        yPos = -1;

        for (row = 0; row < (gridNumbers.size()+2); row++) {

            bottom = top + cellWidth;

            left = fieldLeft;
            xPos = -1;

            // row runs from 0 to the grid height plus one, so the wrap only folds the last two
            // drawn rows back into range to read a row length.
            int gridRow = row;
            if (gridRow < 0) {
                gridRow += gridNumbers.size();
            }
            if (gridRow >= gridNumbers.size()) {
                gridRow -= gridNumbers.size();
            }
            cellCountAcross = gridNumbers.get(gridRow).size()+2;

            for (col = 0; col < cellCountAcross; col++) {
                right = left + cellWidth;

                drawMe.set(left, top, right, bottom);
                if (drawMe.contains(xClick, yClick)) {
                    // Tell tale sign that the user has clicked within this location.

                    while (xPos < 0) {
                        xPos += gridNumbers.get(0).size();
                        --yPos;
                    }
                    while (xPos >= gridNumbers.get(0).size()) {
                        xPos -= gridNumbers.get(0).size();
                        ++yPos;
                    }
                    while (yPos < 0) {
                        yPos += gridNumbers.size();
                    }
                    while (yPos >= gridNumbers.size()) {
                        yPos -= gridNumbers.size();
                    }

                    int currentColorOfCell = gridNumbers.get(yPos).get(xPos);

                    if (currentColorOfCell == newColorIndex) {
                        gridNumbers.get(yPos).set(xPos, previousColorIndex);
                    }
                    else {
                        previousColorIndex = currentColorOfCell;
                        gridNumbers.get(yPos).set(xPos, newColorIndex);
                    }
                    return true;
                }

                left += cellWidth;
                ++xPos;
            }
            top += cellHeight;
            ++yPos;
        }
        return false;
    }

    /**
     * Decides whether the grid is solved: every non-gap cell needs an equal wrapped neighbour in a
     * direction its slot allows, except that a slot used by a single cell needs no partner. With
     * getGridColor neighbours, a cell at a row's end can match the first cell of the next row. A
     * grid with no non-gap cells counts as solved.
     */
    private boolean inWinningState() {
        List<Integer> colorsInLosingState = new ArrayList<>();
        // Local map from slot to cell count, separate from the colorCount field.
        Map<Integer, Integer> colorCount = new HashMap<>();

        for (int row = 0; row < gridNumbers.size(); row++) {
            for (int col = 0; col < gridNumbers.get(row).size(); col++) {
                int current = getGridColor(row, col);
                int left, right, above, below;

                // If this number is a black square, then skip it.
                if (current == 0) {
                    continue;
                }

                if (colorCount.get(current) == null) {
                    colorCount.put(current, 0);
                }
                colorCount.put(current, colorCount.get(current) + 1);

                left = getGridColor(row, col - 1);
                right = getGridColor(row, col + 1);
                above = getGridColor(row - 1, col);
                below = getGridColor(row + 1, col);

                // Pads the flag lists with true so a slot without a flag counts as allowed instead
                // of failing the lookup.
                while(allowColorMatchHorizontal.size() <= current) {
                    allowColorMatchHorizontal.add(true);
                }
                while (allowColorMatchVertical.size() <= current) {
                    allowColorMatchVertical.add(true);
                }

                boolean matchLeft = (current == left) && allowColorMatchHorizontal.get(current);
                boolean matchRight = (current == right) && allowColorMatchHorizontal.get(current);
                boolean matchUp = (current == above) && allowColorMatchVertical.get(current);
                boolean matchDown = (current == below) && allowColorMatchVertical.get(current);

                boolean winningDirection = matchLeft || matchRight || matchUp || matchDown;

                if (!winningDirection) {
                    colorsInLosingState.add(current);
                }
            }
        }

        // An unmatched cell only loses if its color appears more than once.

        boolean winner = true;
        // The counts are final because this runs after the full pass; an unmatched slot used once
        // does not stop a win, while an unmatched cell whose slot appears two or more times does.
        for (Integer color : colorsInLosingState) {
            if (colorCount.get(color) > 1) {
                winner = false;
            }
        }

        return winner;
    }

    /**
     * Maps a click to the grid cell shown at that spot in the small field, using float cell sizes
     * over the grid plus a one-cell border, and writes it into locationOut. Edges are inclusive
     * and cells are tested top-left first, so a click on a shared edge goes to the upper or left
     * cell. Returns false when the click is outside the field.
     */
    private boolean findFieldCellSmallDraw(float xClick, float yClick, CellLocation locationOut) {
        int fieldLeft = fieldLeftMargin;
        int fieldRight = screenWidth - fieldRightMargin;
        int fieldWidth = fieldRight - fieldLeft;
        int fieldTop = fieldTopMargin;

        locationOut.reset();

        // The drawn field has a border of one cell around the master grid.

        int cellCountAcross = gridNumbers.get(0).size() + 2;
        int cellCountDown = gridNumbers.size() + 2;

        float cellWidth = ((float) fieldWidth / cellCountAcross);
        float cellHeight = ((float) fieldWidth / cellCountAcross);

        float drawnCellTop, drawnCellBottom;
        float drawnCellLeft, drawnCellRight;

        int fieldX, fieldY;
        drawnCellTop = fieldTop;
        fieldY = -1;
        for (int startY = 0; startY < cellCountDown; startY++) {
            drawnCellBottom = drawnCellTop + cellWidth;
            drawnCellLeft = fieldLeft;
            fieldX = -1;

            cellCountAcross = gridCellsX + 2;
            for (int startX = 0; startX < cellCountAcross; startX++) {
                drawnCellRight = drawnCellLeft + cellWidth;

                if (drawnCellLeft <= xClick && drawnCellRight >= xClick &&
                        drawnCellTop <= yClick && drawnCellBottom >= yClick) {
                    // It's a match for which grid X-Y location was clicked on.

                    if (fieldX < 0) {
                        fieldX = fieldX + gridCellsX;
                        fieldY--;
                    }
                    while (fieldX >= gridCellsX) {
                        fieldX = fieldX - gridCellsX;
                        fieldY++;
                    }
                    if (fieldY < 0) {
                        fieldY = fieldY + gridCellsY;
                    }
                    while (fieldY >= gridCellsY) {
                        fieldY = fieldY - gridCellsY;
                    }

                    locationOut.fieldX = fieldX;
                    locationOut.fieldY = fieldY;
                    return true;
                }
                drawnCellLeft += cellWidth;
                fieldX++;
            }
            drawnCellTop += cellHeight;
            fieldY++;
        }

        return false;
    }

    /**
     * Draws the part of the large field holding the grid's own copy plus one cell on every side,
     * so the border cells show the wrapped neighbours the tiling placed there. It starts one row
     * above and one column left of the centred borders, draws grid height plus 2 rows and grid
     * width plus 2 columns of square integer cells, and adds the same match-blocking lines as the
     * full field.
     */
    private void drawSmallScreenField(Canvas canvas) {
        // The small field will be integer based to offer crisper boundaries for
        // the edges of the grid being drawn (which are all straight vertical or
        // horizontal lines).

        int fieldLeft = fieldLeftMargin;
        int fieldRight = screenWidth - fieldRightMargin;
        int fieldWidth = fieldRight - fieldLeft;
        int fieldTop = fieldTopMargin;

        int topBorder = getTopGridBorder();
        int leftBorder = getLeftGridBorder();

        // Clip the borders so that a border of one cell can be drawn
        // around the grid.
        if (topBorder < 1) {
            topBorder = 1;
        }
        if (leftBorder < 1) {
            leftBorder = 1;
        }

        int cellCountAcross = gridNumbers.get(0).size()+2;
        int cellCountDown = gridNumbers.size()+2;

        // Integer cell size, 108 for the 648-pixel field of a 4-wide grid, so drawn edges fall on
        // whole pixels.
        int cellWidth = (fieldWidth / cellCountAcross);

        float top, bottom;
        float left, right;
        int row, col;

        top = fieldTop;

        for (row = topBorder - 1; row < screenNumbers.size(); row++) {
            // Counts down from the grid height plus two and stops once that many rows are drawn: a
            // 4-row grid gets 6 rows.
            --cellCountDown;
            if (cellCountDown < 0) {
                break;
            }

            bottom = top + cellWidth;

            cellCountAcross = gridNumbers.get(0).size()+2;
            left = fieldLeft;

            // Starts one column left of the grid copy and draws grid width plus two columns,
            // counted down like the rows.
            for (col = leftBorder - 1; col < screenNumbers.get(row).size(); col++) {
                --cellCountAcross;
                if (cellCountAcross < 0) {
                    break;
                }

                int colorIndex = screenNumbers.get(row).get(col);

                // A slot that no longer exists is drawn as slot 0, with slot 0's match flags, so
                // every field cell is filled.
                if (colorIndex >= colorsInUse.size()) {
                    colorIndex = 0;
                }

                Paint p;
                p = getPaintFromColor(colorsInUse.get(colorIndex));

                right = left + cellWidth;

                // The right edge of the small field has been reached.
                if (left > screenWidth - fieldRightMargin) {
                    break;
                }

                canvas.drawRect(left, top, right, bottom, p);

                // With the slot's vertical matches off, equal neighbours above and below are
                // looked up in the large field, so border cells compare with cells just outside
                // the drawn window.
                if (!allowColorMatchVertical.get(colorIndex)) {
                    if (row > 0) {
                        int colorAbove = screenNumbers.get(row - 1).get(col);

                        if (colorIndex == colorAbove) {
                            canvas.drawLine(left, top, right, top, pBlack);
                        }
                    }
                    if (row + 1 < screenNumbers.size()) {
                        int colorBelow = screenNumbers.get(row + 1).get(col);

                        if (colorIndex == colorBelow) {
                            canvas.drawLine(left, bottom, right, bottom, pBlack);
                        }
                    }
                }

                if (!allowColorMatchHorizontal.get(colorIndex)) {
                    if (col > 0) {
                        int colorLeft = screenNumbers.get(row).get(col - 1);

                        if (colorIndex == colorLeft) {
                            canvas.drawLine(left, top, left, bottom, pBlack);
                        }
                    }
                    if (col + 1 < screenNumbers.get(row).size()) {
                        int colorRight = screenNumbers.get(row).get(col + 1);

                        if (colorIndex == colorRight) {
                            canvas.drawLine(right, top, right, bottom, pBlack);
                        }
                    }
                }
                left += cellWidth;
            }
            top += cellWidth;
        }
    }

    /**
     * Draws the save column: gray slots with a blue up arrow for next and a down arrow for
     * previous, and a save icon whose inner square is green in archive mode and black otherwise,
     * with the slot number near its bottom.
     */
    private void drawSave(Canvas canvas, boolean highlighted) {
        RectF r;

        // Fill the outer button slot.
        canvas.drawRect(loadNextLevelButton, pGray);

        // Prepare triangle for pointing up.
        r = loadNextLevelButtonInner;
        trianglePath.reset();
        trianglePath.moveTo(r.right, r.bottom);
        trianglePath.lineTo(r.left, r.bottom);
        trianglePath.lineTo(r.centerX(), r.top);
        canvas.drawPath(trianglePath, pBlue);

        // Fill the outer button slot.
        canvas.drawRect(loadPreviousLevelButton, pGray);

        // Prepare triangle for pointing down.
        r = loadPreviousLevelButtonInner;
        trianglePath.reset();
        trianglePath.moveTo(r.right, r.top);
        trianglePath.lineTo(r.left, r.top);
        trianglePath.lineTo(r.centerX(), r.bottom);
        canvas.drawPath(trianglePath, pBlue);

        // Fill the outer button slot.
        canvas.drawRect(saveLevelButton, pGray);

        // Fill inner.
        if (inArchiveViewMode) {
            canvas.drawRect(saveLevelButtonInner, pGreen);
        }
        else {
            canvas.drawRect(saveLevelButtonInner, pBlack);
        }

        // A gray bar over the top third of the icon, inset a fifth on each side, with a smaller
        // black block in its right part.
        drawMe.set(saveLevelButtonInner);
        drawMe.bottom = drawMe.top + drawMe.height() / 3;
        drawMe.inset(drawMe.width() / 5, 0);
        canvas.drawRect(drawMe, pGray);
        drawMe.inset(drawMe.width() / 7, drawMe.height() / 10);
        drawMe.left += 4 * drawMe.width() / 7;
        canvas.drawRect(drawMe, pBlack);

        if (inArchiveViewMode) {
            // The text baseline sits a tenth of the icon height above its bottom edge.
            canvas.drawText(currentSaveIndex.toString(), saveLevelButtonInner.centerX(),
                    saveLevelButtonInner.bottom - saveLevelButtonInner.height() / 10, pBlackSaveText);
        }
        else {
            canvas.drawText(currentSaveIndex.toString(), saveLevelButtonInner.centerX(),
                    saveLevelButtonInner.bottom - saveLevelButtonInner.height() / 10, pWhiteSaveText);
        }
    }

    /**
     * Toolbar button for the large-field toggle, gray while the large field shows, with a green
     * triangle pointing right.
     */
    private void drawPlay(Canvas canvas, boolean highlighted) {
        // Fill the outer button slot.
        if (highlighted) {
            canvas.drawRect(playLevelButton, pGray);
        }
        else {
            canvas.drawRect(playLevelButton, pBlack);
        }

        RectF r = playLevelButtonInner;
        trianglePath.reset();
        trianglePath.moveTo(r.right, r.centerY());
        trianglePath.lineTo(r.left, r.bottom);
        trianglePath.lineTo(r.left, r.top);
        canvas.drawPath(trianglePath, pGreen);
    }

    /**
     * Edit-mode toolbar button, gray while editing, with a yellow pencil: a four-point body plus
     * two lines meeting at the inner area's bottom-left corner as the tip.
     */
    private void drawPencil(Canvas canvas, boolean selected) {
        // Fill the outer button slot.
        if (selected) {
            canvas.drawRect(editLevelButton, pGray);
        }
        else {
            canvas.drawRect(editLevelButton, pBlack);
        }

        trianglePath.reset();
        // Bottom base point
        trianglePath.moveTo(editLevelButtonInner.left + editLevelButtonInner.width() * 2/5, editLevelButtonInner.bottom - editLevelButtonInner.height() / 5);
        // Left side point
        trianglePath.lineTo(editLevelButtonInner.left + editLevelButtonInner.width() / 5, editLevelButtonInner.bottom - editLevelButtonInner.height() * 2/5);
        // Top flat point
        trianglePath.lineTo(editLevelButtonInner.right - editLevelButtonInner.width() / 5, editLevelButtonInner.top);
        // Right side point
        trianglePath.lineTo(editLevelButtonInner.right, editLevelButtonInner.top + editLevelButtonInner.height() / 5);
        canvas.drawPath(trianglePath, pYellow);

        // Bottom point to left flat section
        canvas.drawLine(editLevelButtonInner.left + editLevelButtonInner.width() * 2/5, editLevelButtonInner.bottom - editLevelButtonInner.height() / 5, editLevelButtonInner.left, editLevelButtonInner.bottom, pYellow);
        // Left curled point to bottom base point
        canvas.drawLine(editLevelButtonInner.left + editLevelButtonInner.width() / 5, editLevelButtonInner.bottom - editLevelButtonInner.height() * 2/5, editLevelButtonInner.left, editLevelButtonInner.bottom, pYellow);
    }

    /**
     * Toolbar button for the edit controls, gray while they show, with red, black and white
     * stripes each a fifth of the inner height; moving by twice the stripe height places them at
     * 0, 2/5 and 4/5 of it.
     */
    private void drawShowEditControls(Canvas canvas, boolean selected) {
        if (selected) {
            canvas.drawRect(hideColorsButton, pGray);
        }
        else {
            canvas.drawRect(hideColorsButton, pBlack);
        }

        drawMe.set(hideColorsButtonInner);
        drawMe.bottom = drawMe.top + drawMe.height()/5;

        canvas.drawRect(drawMe, pRed);

        drawMe.offset(0, drawMe.height() * 2);
        canvas.drawRect(drawMe, pBlack);

        drawMe.offset(0, drawMe.height() * 2);
        canvas.drawRect(drawMe, pWhite);
    }

    /**
     * Randomize button: a green three-quarter wedge whose middle is covered by a gray circle inset
     * a fifth of the width, leaving a ring segment.
     */
    private void drawRandomizeGrid(Canvas canvas) {
        canvas.drawRect(randomizeGridButton, pGray);
        canvas.drawArc(randomizeGridButtonInner, 0, 270, true, pGreen);

        drawMe.set(randomizeGridButtonInner);
        drawMe.inset(drawMe.width()/5, drawMe.width()/5);
        canvas.drawArc(drawMe, 0, 360, true, pGray);
    }

    /**
     * Draws in layers, each covering the last: field, edit tools while editing with controls
     * shown, then the menu button or the three toolbar toggles, the save column, the randomize
     * button, and a green frame when solved.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The black background is also what shows through cells the full field skips.
        canvas.drawColor(Color.BLACK);

        if (inFullScreenMode) {
            drawFullScreenField(canvas);
        }

        else {
            drawSmallScreenField(canvas);
        }

        if (inEditMode && showEditControls) {
            drawMe.set(availableColorContainer);
            drawMe.inset(-screenWidth/30, -screenWidth/30);
            canvas.drawRect(drawMe, pGray);
            for (int i = 0; i < availableColorCount; i++) {
                canvas.drawRect(getAvailableColorRect(i), getPaintFromColor(i));
            }

            drawMe.set(selectedColorsContainer);
            drawMe.inset(-screenWidth/30, -screenWidth/30);
            canvas.drawRect(drawMe, pGray);
            for (int i = 0; i < colorsInUse.size(); i++) {
                canvas.drawRect(getSelectedColorRect(i), getPaintFromColor(colorsInUse.get(i)));
            }

            drawMe.set(highlightedColorArea);
            drawMe.inset(-screenWidth/30, -screenWidth/30);
            canvas.drawRect(drawMe, pGray);
            // Steps the active slot back by one if slot changes left it past the end, which covers
            // a single removal.
            if (activeColorIndex >= colorsInUse.size()) {
                --activeColorIndex;
            }
            canvas.drawRect(highlightedColorArea, getPaintFromColor(colorsInUse.get(activeColorIndex)));

            canvas.drawCircle(removeColorButton.centerX(), removeColorButton.centerY(), removeColorButton.height()/2, pBlue);
            canvas.drawText("-", removeColorButtonLabel.centerX(), removeColorButtonLabel.bottom, pWhite);

            canvas.drawCircle(addColorButton.centerX(), addColorButton.centerY(), addColorButton.height()/2, pBlue);
            canvas.drawText("+", addColorButtonLabel.centerX(), addColorButtonLabel.bottom, pWhite);

            // Row buttons are drawn only for the small field; the column buttons are drawn in both
            // modes because in full screen they change the large-field width.
            if (!inFullScreenMode) {
                trianglePath.reset();
                trianglePath.moveTo(removeRowsButton.right, removeRowsButton.top);
                trianglePath.lineTo(removeRowsButton.centerX(), removeRowsButton.bottom);
                trianglePath.lineTo(removeRowsButton.left, removeRowsButton.top);
                canvas.drawPath(trianglePath, pBlue);
                canvas.drawText("-", removeRowsButtonLabel.centerX(), removeRowsButtonLabel.bottom, pWhite);

                trianglePath.reset();
                trianglePath.moveTo(addRowsButton.right, addRowsButton.bottom);
                trianglePath.lineTo(addRowsButton.left, addRowsButton.bottom);
                trianglePath.lineTo(addRowsButton.centerX(), addRowsButton.top);
                canvas.drawPath(trianglePath, pBlue);
                canvas.drawText("+", addRowsButtonLabel.centerX(), addRowsButtonLabel.bottom, pWhite);
            }

            trianglePath.reset();
            trianglePath.moveTo(removeColsButton.right, removeColsButton.top);
            trianglePath.lineTo(removeColsButton.left, removeColsButton.centerY());
            trianglePath.lineTo(removeColsButton.right, removeColsButton.bottom);
            canvas.drawPath(trianglePath, pBlue);
            canvas.drawText("-", removeColsButtonLabel.centerX(), removeColsButtonLabel.bottom, pWhite);

            trianglePath.reset();
            trianglePath.moveTo(addColsButton.left, addColsButton.top);
            trianglePath.lineTo(addColsButton.right, addColsButton.centerY());
            trianglePath.lineTo(addColsButton.left, addColsButton.bottom);
            canvas.drawPath(trianglePath, pBlue);
            canvas.drawText("+", addColsButtonLabel.centerX(), addColsButtonLabel.bottom, pWhite);

            // Both toggles are filled with the active slot's color so they show which slot they
            // affect.
            canvas.drawRect(allowHorizontalMatchToggleButton,
                    getPaintFromColor(colorsInUse.get(activeColorIndex)));
            if (!allowColorMatchHorizontal.get(activeColorIndex)) {
                canvas.drawLine(
                        allowHorizontalMatchToggleButton.left + allowHorizontalMatchToggleButton.width()/2,
                        allowHorizontalMatchToggleButton.top,
                        allowHorizontalMatchToggleButton.left + allowHorizontalMatchToggleButton.width()/2,
                        allowHorizontalMatchToggleButton.bottom,
                        pBlack);
            }

            canvas.drawRect(allowVerticalMatchToggleButton,
                    getPaintFromColor(colorsInUse.get(activeColorIndex)));
            if (!allowColorMatchVertical.get(activeColorIndex)) {
                canvas.drawLine(
                        allowVerticalMatchToggleButton.left,
                        allowVerticalMatchToggleButton.top + allowVerticalMatchToggleButton.height()/2,
                        allowVerticalMatchToggleButton.right,
                        allowVerticalMatchToggleButton.top + allowVerticalMatchToggleButton.height()/2,
                        pBlack);
            }
        }

        if (menuButtonVisible) {
            canvas.drawRoundRect(menuButton, menuRadius, menuRadius, pBlack);
            canvas.drawRoundRect(menuButtonInner, menuRadiusInner, menuRadiusInner, pBlue);

            // Three white dots centred in the menu button, spaced two inner radii apart.
            canvas.drawCircle(menuButton.centerX(), menuButton.centerY(), menuRadiusInner/2, pWhite);
            canvas.drawCircle(menuButton.centerX() - menuRadiusInner*2, menuButton.centerY(), menuRadiusInner/2, pWhite);
            canvas.drawCircle(menuButton.centerX() + menuRadiusInner*2, menuButton.centerY(), menuRadiusInner/2, pWhite);
        }

        else {
            // Draw the toggles for edit mode, play mode and the edit controls.
            drawPencil(canvas, inEditMode);

            drawPlay(canvas, inFullScreenMode);

            drawShowEditControls(canvas, showEditControls);
        }

        // Drawn only while the save column is active for hit-testing in onTouch, so what is drawn
        // and what responds stay in step.
        if (showSaveControls) {
            drawSave(canvas, false);
        }

        // If the menu button is visible, it is because it was intentionally opened by the user.
        // If it is open a new grid is created - unless the current grid is in a solved state.
        if (!menuButtonVisible || isLevelInWinningState) {
            // Create a button for randomizing the grid.
            drawRandomizeGrid(canvas);
        }

        // If the grid has a winning layout, then give the user a green square border around
        // the edges of the screen.

        if (isLevelInWinningState) {
            // Use all edges of the screen to make the square.
            canvas.drawRect(0, 0, screenWidth, screenHeight/100, pGreen);
            // Each frame strip is one hundredth of the screen; on a 1920 height the top strip is
            // 19 pixels and the bottom one starts at 1900.
            canvas.drawRect(0, screenHeight*99/100, screenWidth, screenHeight, pGreen);
            canvas.drawRect(0, 0, screenWidth/100, screenHeight, pGreen);
            canvas.drawRect(screenWidth*99/100, 0, screenWidth, screenHeight, pGreen);
        }
    }
}

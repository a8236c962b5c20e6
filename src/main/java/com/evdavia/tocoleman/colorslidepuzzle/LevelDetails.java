package com.evdavia.tocoleman.colorslidepuzzle;

import java.util.List;

public class LevelDetails {
    int level;

    /**
     * Stays -1 unless a level sets it.
     */
    int mapLevel = -1;

    /**
     * Starts as an empty array rather than null.
     */
    int[][] mapCellOverrides = new int[0][];

    /**
     * Defaults that LevelsIntro.getLevelDetails overwrites.
     */
    int rowCount        = 9999;
    int colCount        = 10;

    // Mark this field "true" to allow use of an abandon piece option.
    boolean allowAbandonPiece = false;

    /**
     * Thresholds grow from gold to bronze; LevelsIntro replaces them from each grid's stats row.
     */
    int movesBronze = 48;
    int movesSilver = 24;
    int movesGold   = 12;

    // If true show instructions upon entering this level.
    boolean showInstructions = false;

    int bestMoveCountRecorded;
    int bestTimeRecorded;

    List<List<Integer>> startPattern;
    List<Integer> guidedSteps;

    List<Integer>  colorsInUse;
    List<Boolean> allowColorMatchHorizontal;
    List<Boolean> allowColorMatchVertical;

    public LevelDetails(int level) {
        this.level = level;
    }
}

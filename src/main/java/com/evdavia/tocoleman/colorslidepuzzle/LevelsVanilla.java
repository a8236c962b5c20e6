/*
 * Supplies the 51 built-in puzzle levels from a static table and turns one entry at a time into a
 * LevelDetails on request. getLevelDetails picks the entry by zero-based index and copies its grid
 * rows into nested lists. It takes the gold, silver and bronze move counts from the entry's final
 * row, and fills the colours, the per-colour match flags and the grid size with fixed defaults.
 * getLevelCount reports the table length, which bounds the valid indexes.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import java.util.ArrayList;

public class LevelsVanilla implements IChallengeLevels {

    // Each level is one entry of startPatterns[]: the rows of the pattern,
    // followed by a last row holding the number of moves for gold, silver and bronze


    static final int[][][] startPatterns = new int[][][]{
            // LEVELS 1 - 6
            {{3, 4,1,1},{4,4,1,3},{3,2,3,1},{1,0,1,3},{2,6,12}},
            {{0,3,4,2},{1,3,4,4},{2,3,1,3},{1,1,1,1},{6,12,24}},
            {{1,1,0,3},{1,1,4,3},{3,1,2,4},{4,4,2,3},{3,6,12}},
            {{0,1,1,4},{1,3,1,2},{2,3,1,3},{2,1,3,1},{2,6,12}},
            {{1,4,4,3},{1,3,3,1},{3,1,0,1},{3,1,4,2},{3,9,21}},
            {{1,4,4,1},{4,1,1,4},{0,3,4,3},{4,3,3,1},{3,9,22}},

            // LEVELS 7 - 10
            {{4,1,0,4},{3,1,2,2},{4,4,2,2},{1,4,4,3},{4,8,22}},
            {{0,4,4,3},{1,4,1,4},{4,1,2,2},{3,4,2,3},{5,16,32}},
            {{1,1,2,2},{1,3,1,3},{2,2,4,1},{1,0,1,1},{4,8,22}},
            {{1,1,0,1},{4,1,1,1},{1,3,1,1},{4,1,2,4},{3,8,22}},

            // LEVELS 11 - 20
            {{4,1,0,3},{1,1,1,2},{1,2,1,1},{1,1,1,4},{4,9,19}},
            {{1,1,0,3},{1,1,4,1},{1,4,2,2},{1,3,2,1},{7,11,22}},
            {{2,0,1,1},{1,2,1,2},{1,3,1,3},{4,1,2,1},{8,16,22}},
            {{4,4,0,1},{4,2,2,2},{1,3,2,2},{1,4,3,4},{6,12,28}},
            {{2,0,3,1},{3,2,3,1},{2,3,1,1},{1,3,2,2},{3,9,22}},
            {{4,1,1,3},{0,1,3,4},{2,1,1,2},{4,2,2,4},{5,10,22}},
            {{1,1,3,1},{2,4,0,4},{4,4,3,3},{2,2,2,3},{4,10,22}},
            {{0,2,1,1},{1,1,4,2},{1,1,1,4},{2,1,2,4},{6,10,22}},
            {{1,0,4,4},{1,2,4,3},{1,1,2,2},{3,2,4,4},{4,8,22}},
            {{4,4,1,0},{4,1,1,2},{1,3,2,1},{2,1,1,3},{7,16,32}},

            // LEVELS 21 - 30
            {{2,3,2,2},{1,0,1,1},{4,3,4,1},{4,1,2,3},{8,16,32}},
            {{4,1,3,2},{1,4,0,1},{2,3,1,2},{1,1,3,1},{7,14,22}},
            {{0,3,1,1},{2,3,1,1},{2,3,1,3},{3,4,1,4},{4,8,22}},
            {{2,1,2,0},{3,2,4,4},{3,1,4,1},{3,3,1,2},{6,12,22}},
            {{3,0,2,1},{1,2,2,4},{2,3,3,1},{3,1,1,1},{5,10,22}},
            {{2,1,0,1},{3,1,3,2},{4,4,2,3},{1,1,2,2},{6,16,22}},
            {{4,1,4,3},{0,1,3,4},{1,1,4,3},{1,1,1,1},{6,12,22}},
            {{0,2,1,4},{2,2,3,1},{4,3,1,1},{4,4,1,3},{8,16,32}},
            {{4,1,1,1},{1,2,4,1},{0,4,4,2},{2,1,4,1},{5,12,22}},
            {{3,0,1,4},{3,2,3,1},{1,4,4,1},{1,1,3,1},{7,16,22}},

            // LEVELS 31 - 40
            {{3,4,0,1},{3,1,4,4},{2,1,1,2},{3,1,1,1},{3,8,16}},
            {{3,1,2,3},{4,1,1,3},{1,0,3,1},{3,2,4,1},{9,15,22}},
            {{0,4,4,4},{2,1,4,1},{1,2,2,1},{1,3,2,3},{7,22,32}},
            {{2,3,1,0},{1,1,2,1},{4,1,1,2},{1,3,1,4},{6,16,32}},
            {{3,4,1,1},{3,2,2,3},{4,0,1,1},{4,3,1,3},{4,16,32}},
            {{4,0,1,1},{3,4,1,2},{1,3,1,1},{3,1,1,3},{4,12,22}},
            {{2,1,4,4},{4,4,1,0},{4,2,2,1},{1,4,2,4},{5,12,22}},
            {{0,1,3,1},{1,4,4,1},{3,1,1,1},{4,1,4,1},{8,16,22}},
            {{1,4,1,2},{3,3,0,4},{3,2,4,1},{4,3,1,2},{6,16,22}},
            {{0,4,3,3},{4,3,2,4},{4,4,3,2},{1,1,2,4},{5,22,32}},

            // LEVELS 41 - 50
            {{2,1,0,3},{4,1,4,3},{1,1,4,1},{4,4,2,1},{6,16,22}},
            {{0,2,4,4},{3,3,2,1},{1,1,3,1},{4,2,1,3},{10,26,42}},
            {{1,3,3,1},{3,3,0,1},{4,2,4,1},{1,2,2,4},{6,16,22}},
            {{1,1,0,1},{4,2,1,4},{3,1,1,1},{1,4,1,3},{9,26,38}},
            {{4,1,2,4},{1,1,0,2},{3,4,3,4},{1,1,4,1},{8,26,42}},
            {{0,1,4,2},{3,1,3,4},{4,1,2,3},{1,3,4,3},{9,22,32}},
            {{3,0,2,4},{3,1,1,1},{1,3,4,3},{3,1,4,1},{5,32,52}},
            {{1,3,1,2},{2,1,3,1},{0,2,2,3},{3,3,2,1},{5,26,42}},
            {{0,3,2,1},{1,4,3,1},{1,1,2,1},{2,1,3,3},{7,26,42}},
            {{4,3,1,3},{0,4,1,1},{2,1,4,3},{4,4,2,1},{13,32,52}},

            // LEVEL 51
            {{0,1,2,3},{3,2,1,2},{1,4,2,4},{1,4,4,3},{5,32,48}}
};


    /**
     * Computed once from the table, so it is 51, and valid level indexes run from 0 to 50.
     */
    static final int levelCount = startPatterns.length;


    /**
     * Holds no state; all level data comes from the static table.
     */
    public LevelsVanilla() {
    }


    /**
     * Builds a new LevelDetails on each call and copies values into fresh lists, so callers can
     * change the result without touching the static table.
     */
    public LevelDetails getLevelDetails(int level) {

        // Indexes past the table (51 or more) give null, which callers must handle.
        if (level >= levelCount) {
            return null;
        }
        else {

            // DEFAULT VALUES
            int[] levelColorsInUse = new int[]{0,1,2,3,4};
            // Five entries, one per colour index in levelColorsInUse; every colour may match both
            // vertically and horizontally.
            boolean[] levelAllowVertical = new boolean[]{true,true,true,true,true};
            boolean[] levelAllowHorizontal = new boolean[]{true,true,true,true,true};
            // Grid size is the same fixed pair for every built-in level and is not taken from the
            // pattern's dimensions.
            int rowCount = 99;
            int colCount = 8;

            // Index 0 is the first entry, so level 0 gives
            // {{3,4,1,1},{4,4,1,3},{3,2,3,1},{1,0,1,3},{2,6,12}}.
            int[][] startPattern = startPatterns[level];


            LevelDetails ld = new LevelDetails(level);

            // Generate the level details
            ld.startPattern = new ArrayList<>();
            // For a five-row entry, rows 0 to 3 become the grid.
            for (int row=0; row < startPattern.length-1; row++) {       // last row is number of moves
                ld.startPattern.add(new ArrayList<Integer>());
                // Each row keeps its own length, so the copy does not force equal widths.
                for (int col=0; col < startPattern[row].length; col++) {
                    ld.startPattern.get(row).add(startPattern[row][col]);
                }
            }
            // The final row holds thresholds in the order gold, silver, bronze; for level 0 these
            // are 2, 6 and 12.
            ld.movesGold = startPattern[startPattern.length-1][0];
            ld.movesSilver = startPattern[startPattern.length-1][1];
            ld.movesBronze = startPattern[startPattern.length-1][2];
            // Each default array is boxed element by element into a new list, so every
            // LevelDetails gets its own copies.
            ld.colorsInUse = new ArrayList<>();
            for (int i=0; i<levelColorsInUse.length; i++) {
                ld.colorsInUse.add(levelColorsInUse[i]);
            }
            ld.allowColorMatchHorizontal = new ArrayList<>();
            for (int i=0; i<levelAllowHorizontal.length; i++) {
                ld.allowColorMatchHorizontal.add(levelAllowHorizontal[i]);
            }
            ld.allowColorMatchVertical = new ArrayList<>();
            for (int i=0; i<levelAllowVertical.length; i++) {
                ld.allowColorMatchVertical.add(levelAllowVertical[i]);
            }
            ld.rowCount = rowCount;
            ld.colCount = colCount;

            return ld;
        }

    }

    public int getLevelCount(){
        return levelCount;
    }

}

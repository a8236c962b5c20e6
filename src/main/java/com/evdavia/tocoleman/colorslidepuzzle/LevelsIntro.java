/*
 * Supplies a fixed set of introductory levels through IChallengeLevels, built from two static
 * tables. getLevelDetails(level) picks that level's grid from startPatterns and its step row from
 * guidedSteps, then copies the cell rows and steps into fresh lists on a new LevelDetails. It
 * reads the gold, silver and bronze move limits from the grid's final row and attaches the same
 * color and match settings to every level. getLevelCount() returns levelCount, the same bound
 * getLevelDetails checks, so callers can iterate from 0 to getLevelCount()-1. Nothing is cached,
 * and each call builds a new object.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

import java.util.ArrayList;
import java.util.List;

public class LevelsIntro implements IChallengeLevels {

    /**
     * Raising this needs a matching guidedSteps row for each added level; otherwise
     * guidedSteps[level] throws ArrayIndexOutOfBoundsException.
     */
    static final int levelCount = 5;

    /**
     * One row per level, indexed by level number and copied in order into LevelDetails.guidedSteps
     * with the values passed through unchanged. Rows differ in length: level 0 has 10 entries and
     * level 2 has 5.
     */
    static final int[][] guidedSteps = {
        {0,0,0,0,1,1,1,1,0,0},
        {1,1,1,0,3,2,2,2,2},
        {2,2,2,1,1},
        {0,0,3,3,0},
        {2,2,3,3,3,0,0,0}
    };

/*  Each grid is given row by row, starting with the top row.
    All cell rows of a grid have the same column count.
    The final row holds the level stats instead of cells.

    CELL VALUES: 0=empty
    LAST ROW: (level stats)    First value=moves for gold   Second value=moves for silver   Third value=moves for bronze
*/
    static final int[][][] startPatterns = {
            {{2,1,1,1},
                    {1,1,2,1},
                    {1,1,1,1},
                    {1,1,0,1},
                    {5,10,22}
                    },

            {{2,1,2,1},
                    {1,1,1,0},
                    {1,1,2,1},
                    {1,1,1,1},
                    {6,12,24}
                    },

            {{2,1,1,1},
                    {1,2,1,0},
                    {1,1,2,1},
                    {1,1,1,2},
                    {2,8,14}
                    },

            {{1,2,2,1},
                    {2,1,1,2},
                    {0,1,2,1},
                    {1,1,1,1},
                    {4,8,16}
                    },

            {{2,1,2,1},
                    {1,2,1,2},
                    {2,1,2,1},
                    {0,1,1,1},
                    {5,9,16}
                    },
            {{1,4,4,1},
                    {4,1,1,4},
                    {0,3,4,3},
                    {4,3,3,1},
                    {3,9,22}
                    },

            {{4,1,0,4},
                    {3,1,2,2},
                    {4,4,2,2},
                    {1,4,4,3},
                    {4,8,22}
                    },

            {{0,4,4,3},
                    {1,4,1,4},
                    {4,1,2,2},
                    {3,4,2,3},
                    {5,16,32}
                    },

            {{1,1,2,2},
                    {1,3,1,3},
                    {2,2,4,1},
                    {1,0,1,1},
                    {4,8,22}
                    },

            {{1,1,0,1},
                    {4,1,1,1},
                    {1,3,1,1},
                    {4,1,2,4},
                    {3,8,22}
                    },
            {{4,1,0,3},
                    {1,1,1,2},
                    {1,2,1,1},
                    {1,1,1,4},
                    {4,9,19}
                    },

            {{1,1,0,3},
                    {1,1,4,1},
                    {1,4,2,2},
                    {1,3,2,1},
                    {9,16,32}
                    },

            {{2,0,1,1},
                    {1,2,1,2},
                    {1,3,1,3},
                    {4,1,2,1},
                    {8,16,22}
                    },

            {{4,4,0,1},
                    {4,2,2,2},
                    {1,3,2,2},
                    {1,4,3,4},
                    {6,12,28}
                    },

            {{2,0,3,1},
                    {3,2,3,1},
                    {2,3,1,1},
                    {1,3,2,2},
                    {3,9,22}
                    },
            {{4,1,1,3},
                    {0,1,3,4},
                    {2,1,1,2},
                    {4,2,2,4},
                    {5,10,22}
                    },

            {{1,1,3,1},
                    {2,4,0,4},
                    {4,4,3,3},
                    {2,2,2,3},
                    {4,10,22}
                    },

            {{0,2,1,1},
                    {1,1,4,2},
                    {1,1,1,4},
                    {2,1,2,4},
                    {7,16,32}
                    },

            {{1,0,4,4},
                    {1,2,4,3},
                    {1,1,2,2},
                    {3,2,4,4},
                    {4,8,22}
                    },

            {{4,4,1,0},
                    {4,1,1,2},
                    {1,3,2,1},
                    {2,1,1,3},
                    {8,16,32}
                    },


            {{2,3,2,2},
                    {1,0,1,1},
                    {4,3,4,1},
                    {4,1,2,3},
                    {8,16,32}
                    },

            {{4,1,3,2},
                    {1,4,0,1},
                    {2,3,1,2},
                    {1,1,3,1},
                    {7,14,22}
                    },

            {{0,3,1,1},
                    {2,3,1,1},
                    {2,3,1,3},
                    {3,4,1,4},
                    {4,8,22}
                    },

            {{2,1,2,0},
                    {3,2,4,4},
                    {3,1,4,1},
                    {3,3,1,2},
                    {6,12,22}
                    },

            {{3,0,2,1},
                    {1,2,2,4},
                    {2,3,3,1},
                    {3,1,1,1},
                    {5,10,22}
                    },


            {{2,1,0,1},
                    {3,1,3,2},
                    {4,4,2,3},
                    {1,1,2,2},
                    {7,16,22}
                    },

            {{4,1,4,3},
                    {0,1,3,4},
                    {1,1,4,3},
                    {1,1,1,1},
                    {6,12,22}
                    },

            {{0,2,1,4},
                    {2,2,3,1},
                    {4,3,1,1},
                    {4,4,1,3},
                    {8,16,32}
                    },

            {{4,1,1,1},
                    {1,2,4,1},
                    {0,4,4,2},
                    {2,1,4,1},
                    {5,12,22}
                    },

            {{3,0,1,4},
                    {3,2,3,1},
                    {1,4,4,1},
                    {1,1,3,1},
                    {7,16,22}
                    },

            {{3,4,0,1},
                    {3,1,4,4},
                    {2,1,1,2},
                    {3,1,1,1},
                    {3,8,16}
                    },

            {{3,1,2,3},
                    {4,1,1,3},
                    {1,0,3,1},
                    {3,2,4,1},
                    {10,16,22}
                    },

            {{0,4,4,4},
                    {2,1,4,1},
                    {1,2,2,1},
                    {1,3,2,3},
                    {8,22,32}
                    },

            {{2,3,1,0},
                    {1,1,2,1},
                    {4,1,1,2},
                    {1,3,1,4},
                    {6,16,32}
                    },

            {{3,4,1,1},
                    {3,2,2,3},
                    {4,0,1,1},
                    {4,3,1,3},
                    {4,16,32}
                    },

            {{4,0,1,1},
                    {3,4,1,2},
                    {1,3,1,1},
                    {3,1,1,3},
                    {4,12,22}
                    },

            {{2,1,4,4},
                    {4,4,1,0},
                    {4,2,2,1},
                    {1,4,2,4},
                    {7,16,22}
                    },

            {{0,1,3,1},
                    {1,4,4,1},
                    {3,1,1,1},
                    {4,1,4,1},
                    {8,16,22}
                    },

            {{1,4,1,2},
                    {3,3,0,4},
                    {3,2,4,1},
                    {4,3,1,2},
                    {6,16,22}
                    },

            {{0,4,3,3},
                    {4,3,2,4},
                    {4,4,3,2},
                    {1,1,2,4},
                    {5,22,32}
                    },

            {{2,1,0,3},
                    {4,1,4,3},
                    {1,1,4,1},
                    {4,4,2,1},
                    {7,16,22}
                    },

            {{0,2,4,4},
                    {3,3,2,1},
                    {1,1,3,1},
                    {4,2,1,3},
                    {15,26,42}
                    },

            {{1,3,3,1},
                    {3,3,0,1},
                    {4,2,4,1},
                    {1,2,2,4},
                    {6,16,22}
                    },

            {{1,1,0,1},
                    {4,2,1,4},
                    {3,1,1,1},
                    {1,4,1,3},
                    {9,26,38}
                    },

            {{4,1,2,4},
                    {1,1,0,2},
                    {3,4,3,4},
                    {1,1,4,1},
                    {9,26,42}
                    },

            {{0,1,4,2},
                    {3,1,3,4},
                    {4,1,2,3},
                    {1,3,4,3},
                    {9,22,32}
                    },

            {{3,0,2,4},
                    {3,1,1,1},
                    {1,3,4,3},
                    {3,1,4,1},
                    {5,32,52}
                    },

            {{1,3,1,2},
                    {2,1,3,1},
                    {0,2,2,3},
                    {3,3,2,1},
                    {5,26,42}
                    },

            {{0,3,2,1},
                    {1,4,3,1},
                    {1,1,2,1},
                    {2,1,3,3},
                    {8,26,42}
                    },

            {{4,3,1,3},
                    {0,4,1,1},
                    {2,1,4,3},
                    {4,4,2,1},
                    {13,32,52}
                    },

            {{0,1,2,3},
                    {3,2,1,2},
                    {1,4,2,4},
                    {1,4,4,3},
                    {5,32,48}
                    },


    };  // End of level patterns.


    /**
     * Reports levelCount, the same bound getLevelDetails enforces.
     */
    public int getLevelCount(){
        return levelCount;
    }



    /**
     * Builds a new LevelDetails for a zero-based level index, or returns null when level is
     * levelCount or higher, so callers must handle null. A negative level passes the guard, and
     * startPatterns[level] then throws ArrayIndexOutOfBoundsException.
     */
    public LevelDetails getLevelDetails(int level) {
        LevelDetails ld = null;

        // With levelCount 5, level 5 returns the still-null ld here, while level 4 continues.
        if(level >= levelCount) {
            return ld;
        }

        // These constants replace the LevelDetails defaults (rowCount 9999, colCount 10) and are
        // the same for every level, independent of the pattern's dimensions.
        int rowCount  = 99;
        int colCount = 8;

        // The color list and both match-flag arrays are identical for every level. Each is copied
        // element by element into a new list below, so its length (three here) becomes the list
        // length.
        int colorsInUse[] = {0, 4, 5};

        // Each flag array holds three entries, and each entry is boxed into a List<Boolean> in the
        // same index order.
        boolean allowColorMatchVertical[] = {true,true,true};
        boolean allowColorMatchHorizontal[] = {true,true, true};

        // This is an alias to the static grid, not a copy. The loops below only read it, so the
        // shared table is never modified. Its last row holds move limits, not cells.
        int startPattern[][] = startPatterns[level];

        // The constructor sets ld.level. Fields not assigned below keep their LevelDetails
        // defaults: mapLevel, mapCellOverrides, allowAbandonPiece, showInstructions and the
        // best-move and best-time records.
        ld = new LevelDetails(level);

        // Cell rows become a list of lists: the outer index is the row counted from the top, and
        // the inner index is the column.
        ld.startPattern = new ArrayList<List<Integer>>();
        // For level 0 the grid has 5 rows, so rows 0 to 3 are copied as four cell rows of four
        // cells each, and row 4 is left for the move limits.
        for (int rowNum = 0; rowNum < (startPattern.length - 1); rowNum++) {  // Subtract one to designate where start of level stats is
            // A new inner list is appended before it is filled, so get(rowNum) below refers to the
            // list just added. The row number and list index stay equal.
            ld.startPattern.add(new ArrayList<Integer>());
            // Width is read per row, so a row of a different length would be copied as it is
            // rather than rejected.
            for (int colNum = 0; colNum < startPattern[rowNum].length; colNum++) {
                // Each int is autoboxed, and the caller gets its own lists, so changing them
                // leaves startPatterns untouched.
                ld.startPattern.get(rowNum).add(startPattern[rowNum][colNum]);
            }
        }

        ld.guidedSteps = new ArrayList<Integer>();
        // Copies guidedSteps[level] in order; for level 1 that is nine values ending in 2,2,2,2.
        // An empty row would give an empty list.
        for (int guidedItem = 0; guidedItem < guidedSteps[level].length; guidedItem++) {
            ld.guidedSteps.add(guidedSteps[level][guidedItem]);
        }

        // The final row maps by position: index 0 to gold, 1 to silver and 2 to bronze. Level 0's
        // {5,10,22} gives gold 5, silver 10 and bronze 22, and level 2's {2,8,14} gives 2, 8 and
        // 14. These overwrite the LevelDetails defaults of 12, 24 and 48, and a stats row shorter
        // than three entries would throw ArrayIndexOutOfBoundsException.
        ld.movesGold   = startPattern[startPattern.length - 1][0];
        ld.movesSilver = startPattern[startPattern.length - 1][1];
        ld.movesBronze = startPattern[startPattern.length - 1][2];

        // A fresh list is built on each call and filled in array order, so it holds the same three
        // values in the same order as the local array.
        ld.colorsInUse = new ArrayList<Integer>();
        for (int colorNum = 0; colorNum < colorsInUse.length; colorNum++) {
            ld.colorsInUse.add(colorsInUse[colorNum]);
        }

        // The horizontal and vertical flag lists are built the same way, and index i in each list
        // matches index i in its source array.
        ld.allowColorMatchHorizontal = new ArrayList<Boolean>();
        for (int itemNum = 0; itemNum < allowColorMatchHorizontal.length; itemNum++) {
            ld.allowColorMatchHorizontal.add(allowColorMatchHorizontal[itemNum]);
        }

        ld.allowColorMatchVertical = new ArrayList<Boolean>();
        for (int itemNum = 0; itemNum < allowColorMatchVertical.length; itemNum++) {
            ld.allowColorMatchVertical.add(allowColorMatchVertical[itemNum]);
        }

        // Set last, after all lists are built, from the fixed constants above rather than from the
        // copied pattern.
        ld.rowCount = rowCount;
        ld.colCount = colCount;

        // The object is not stored here, so each call for the same level yields a new, independent
        // LevelDetails.
        return ld;

    } // end getLevelDetails()

}

/*
 * Groups a field cell, the gap's field coordinates and four direction flags; resetOutput() sets
 * the gap coordinates to -1 and the flags to false, leaving fieldX and fieldY unchanged.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

public class GapRelativePosition {
    boolean gapIsAbove = false;
    boolean gapIsBelow = false;
    boolean gapIsRight = false;
    boolean gapIsLeft = false;

    int fieldX;
    int fieldY;
    int fieldXGap;
    int fieldYGap;

    public void resetOutput() {
        fieldXGap = -1;
        fieldYGap = -1;
        gapIsAbove = false;
        gapIsBelow = false;
        gapIsRight = false;
        gapIsLeft = false;
    }
}

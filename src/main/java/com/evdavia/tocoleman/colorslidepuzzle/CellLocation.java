/*
 * Holds screen and field coordinates plus click floats; reset() sets the four ints to -1, leaving
 * the floats.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

public class CellLocation {
    int screenX;
    int screenY;
    int fieldX;
    int fieldY;
    float xClick;
    float yClick;
    public void reset() {
        this.screenX = -1;
        this.screenY = -1;
        this.fieldX = -1;
        this.fieldY = -1;
    }
}

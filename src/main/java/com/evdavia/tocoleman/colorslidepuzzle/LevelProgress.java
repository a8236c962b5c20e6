/*
 * Plain record of one level's category, cleared flag, attempt count and moves taken.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

public class LevelProgress {

    int category;

    int level;

    boolean hasBeenCleared;

    int attempts;

    int movesTaken;

}

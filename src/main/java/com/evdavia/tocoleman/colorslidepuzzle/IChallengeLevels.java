/*
 * Contract for a level set: its level count and per-level details lookup.
 */
package com.evdavia.tocoleman.colorslidepuzzle;

public interface IChallengeLevels {
    public int getLevelCount();
    public LevelDetails getLevelDetails(int level);

}

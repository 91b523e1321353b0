/*
 * Holds one screen resolution with an id, a label and its width-to-height ratio.
 */
package com.fennenia.frameworkV3;

class ResolutionDescription {

    public float  aspectRatio;
    public int    height;
    public int    id;
    public String label;
    public int    width;

    public ResolutionDescription(int id, int width, int height, String label)
    {
        this.id = id;
        this.width = width;
        this.height = height;
        // Float division keeps the fraction: 1920 by 1080 gives about 1.778, where int division
        // would give 1.
        aspectRatio = (float)width / (float)height;
        this.label = label;
    }

    public static final int VALUE_FOUR = 4;
    public static final int VALUE_SIXTEEN = 16;
    public static final int VALUE_TWO = 2;
}

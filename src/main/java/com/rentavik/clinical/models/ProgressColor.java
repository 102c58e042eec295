/*
 * An immutable pair of int colours: a background and a progress colour.
 */
package com.rentavik.clinical.models;

public class ProgressColor  {
    private int mBackgroundColor, mProgressColor;

    public ProgressColor(int backgroundColor, int progressColor) {
        mBackgroundColor = backgroundColor;
        mProgressColor = progressColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getProgressColor() {
        return mProgressColor;
    }
}

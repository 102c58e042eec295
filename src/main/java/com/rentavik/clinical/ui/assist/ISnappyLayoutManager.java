/*
 * Declares the snap positions a snapping layout manager must report.
 */
package com.rentavik.clinical.ui.assist;

public interface ISnappyLayoutManager {
    int getFixScrollPos();
    int getPositionForVelocity(int velocityX, int velocityY);
}

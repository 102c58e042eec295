/*
 * Three no-argument callbacks: continue clicked, an answer given, and results clicked.
 */
package com.rentavik.clinical.interfaces;

public interface MCQFragmentInterface {
    void onContinueClicked();
    void onAnswer();
    void onResultsClicked();
}

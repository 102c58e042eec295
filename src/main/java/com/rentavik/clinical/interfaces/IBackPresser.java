package com.rentavik.clinical.interfaces;

/**
 * Implementers decide on each press whether they handle the back action.
 */
public interface IBackPresser {
    /**
     *
     * @return true if consumed
     */
    boolean onBackPressed();
}

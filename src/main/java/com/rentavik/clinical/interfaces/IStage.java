package com.rentavik.clinical.interfaces;

public interface IStage {
    /**
     * Called with isOn true or false as the spotlight state changes.
     */
    void onSpotLight(boolean isOn);
}

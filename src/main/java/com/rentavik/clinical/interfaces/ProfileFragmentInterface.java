/*
 * A callback that takes a display name, an int selector and an id string.
 */
package com.rentavik.clinical.interfaces;

public interface ProfileFragmentInterface {
    void populateProfileFragment(String display_name,int whichFrag,String mId);
}

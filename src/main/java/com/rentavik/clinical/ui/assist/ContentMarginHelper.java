/*
 * Holds one content margin value and pushes it to registered listeners, with -1 meaning no margin
 * is known yet. A listener that registers gets the current value at once if one is known, and
 * later gets only values that differ from the stored one and are not -1.
 */
package com.rentavik.clinical.ui.assist;

import com.rentavik.clinical.interfaces.IResultListener;

import java.util.ArrayList;
import java.util.List;

public class ContentMarginHelper {

    private int margin = -1;

    private List<IResultListener<Integer>> listeners = new ArrayList<>(5);

    public ContentMarginHelper(int defaultMargin) {
        margin = defaultMargin;
    }

    public void registerTabHeightListener(IResultListener<Integer> listener) {
        // Registering the same listener again does nothing, not even a second immediate callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (margin != -1)
                listener.onResult(margin);
        }
    }


    public void unRegisterTabHeightListener(IResultListener<Integer> listener) {
        listeners.remove(listener);
    }

    public void notifyMargin(int contentMargin) {

        if (margin != contentMargin) {
            margin = contentMargin;

            // Setting -1 clears the stored margin without telling listeners, and the next real
            // value then counts as a change.
            if (contentMargin != -1) {

                for (IResultListener<Integer> listener : listeners) {
                    listener.onResult(contentMargin);
                }

            }
        }
    }

    public int getContentMargin() {
        return margin;
    }


}

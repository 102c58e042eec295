/*
 * Two calls that let a caller expand or collapse a component's toolbar.
 */
package com.rentavik.clinical.ui.interfaces;

public interface ICollapsableToolbar {
    public void expandToolbar();
    public void collapseToolbar();
}

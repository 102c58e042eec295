/*
 * A single-method contract that supplies an ActionViewHolder to the caller.
 */
package com.rentavik.clinical.interfaces;

import com.rentavik.clinical.ui.viewholder.ActionViewHolder;

public interface IActionViewGetter {
    ActionViewHolder getActionView();
}

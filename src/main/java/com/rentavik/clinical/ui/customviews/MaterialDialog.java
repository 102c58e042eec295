/*
 * Builds a simple dialog in code rather than from a layout. The constructor assembles a vertical
 * LinearLayout of title, message and a right-aligned button row inside an AppCompatDialog. The
 * setters then change the text, colour and visibility of those views, and show and dismiss pass
 * straight through to the dialog.
 */
package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and up to two text buttons on the right, negative before
 * positive. A button shows once it is set; its listener gets the button and must dismiss the
 * dialog itself.
 */
public class MaterialDialog {
    private final AppCompatDialog mDialog;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        mDialog = new AppCompatDialog(context);
        // The window's own title is removed, so mTitle is the only title. This request has to come
        // before setContentView.
        mDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // One padding value frames the layout: full on the sides and top, a third at the bottom so
        // the buttons sit near the edge, and half above and below the message.
        int padding = Density.dp2px(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 3);
        mTitle = new TextView(context);
        // setTextSize with a plain number is in sp.
        mTitle.setTextSize(20);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(mTitle);
        mMessage = new TextView(context);
        mMessage.setPadding(0, padding / 2, 0, padding / 2);
        root.addView(mMessage);

        LinearLayout buttons = new LinearLayout(context);
        // Gravity END pushes the buttons to the right. Because it is added first, the negative
        // button sits left of the positive one.
        buttons.setGravity(Gravity.END);
        mNegativeButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        // GONE rather than INVISIBLE, so an unset button takes no space.
        mNegativeButton.setVisibility(View.GONE);
        buttons.addView(mNegativeButton);
        mPositiveButton = new Button(context, null, android.R.attr.borderlessButtonStyle);
        mPositiveButton.setVisibility(View.GONE);
        buttons.addView(mPositiveButton);
        root.addView(buttons);
        mDialog.setContentView(root);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
        mPositiveButton.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
        mNegativeButton.setVisibility(View.VISIBLE);
    }

    /** Text size of both buttons, in sp. */
    public void setButtonSize(int size) {
        mPositiveButton.setTextSize(size);
        mNegativeButton.setTextSize(size);
    }

    /** Text colour of the positive button, as parsed by Color.parseColor ("#1E88E5"). */
    public void setPositiveButtonColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
        // colour fails here.
        mPositiveButton.setTextColor(Color.parseColor(color));
    }

    public void setNegativeButtonColor(String color) {
        mNegativeButton.setTextColor(Color.parseColor(color));
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        // This covers only touches outside the window. The back key still cancels the dialog,
        // since this class does not expose setCancelable.
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

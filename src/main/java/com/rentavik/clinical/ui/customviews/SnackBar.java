/*
 * The constructor builds the whole bar in code: the message takes the spare width, and the button,
 * if any, sits on the right. show adds the bar to the activity's content frame and posts a delayed
 * removal. The timer and the button both call dismiss, which checks for a parent first, so a tap
 * followed by the timer removes the bar only once.
 */
package com.rentavik.clinical.ui.customviews;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message bar at the bottom of the activity that hides itself after a few seconds, with an
 * optional action button. An empty or null button text gives no button.
 */
public class SnackBar {
    private static final long SHOW_MILLIS = 3500;

    private final Activity mActivity;
    private final LinearLayout mView;

    public SnackBar(Activity activity, String text) {
        this(activity, text, null, null);
    }

    public SnackBar(Activity activity, String text, String buttonText, final View.OnClickListener onClickListener) {
        mActivity = activity;
        int padding = Density.dp2px(activity, 16);
        mView = new LinearLayout(activity);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        mView.setBackgroundColor(0xFF323232);
        mView.setPadding(padding, padding, padding, padding);

        TextView message = new TextView(activity);
        message.setTextColor(Color.WHITE);
        message.setText(text);
        // Width 0 with weight 1 lets the message fill whatever the button leaves.
        mView.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (!TextUtils.isEmpty(buttonText)) {
            TextView button = new TextView(activity);
            button.setTextColor(0xFF1E88E5);
            button.setText(buttonText);
            button.setPadding(padding, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener may be null; the tap still dismisses the bar.
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                    dismiss();
                }
            });
            mView.addView(button);
        }
    }

    public void show() {
        ViewGroup content = mActivity.findViewById(android.R.id.content);
        // The bar must not be showing already, since addView rejects a view that has a parent.
        content.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // The no-argument Handler binds to the calling thread's looper, so show needs a thread
        // with a looper, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, SHOW_MILLIS);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) mView.getParent();
        if (parent != null) {
            parent.removeView(mView);
        }
    }
}

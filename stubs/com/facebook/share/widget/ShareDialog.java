// Plain stand-in for com.facebook.share.widget.ShareDialog (not the real SDK): Facebook is not
// available, so show() shows nothing and the caller simply goes on.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public ShareDialog(Activity activity) {
    }

    public void show(ShareLinkContent content) {
    }
}

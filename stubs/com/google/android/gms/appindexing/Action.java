// Plain stand-in for com.google.android.gms.appindexing.Action (not the real SDK).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    private final String mType;
    private final String mName;
    private final Uri mWebUrl;
    private final Uri mAppUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        mType = type;
        mName = name;
        mWebUrl = webUrl;
        mAppUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }
}

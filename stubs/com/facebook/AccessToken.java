// Plain stand-in for com.facebook.AccessToken (not the real SDK): nothing here ever issues one,
// because Facebook sign-in is not available.
package com.facebook;

public final class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}

// Plain stand-in for com.facebook.FacebookException (not the real SDK).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

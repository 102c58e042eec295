package com.rentavik.clinical.server;

import com.rentavik.clinical.server.response.BasicResponse;

/**
 * This {@link java.lang.Object} class is used for encapsulating some value that is used in determining
 * the mUrlType of request and required to send response back with data.
 */
public class UrlBuilder {
    /**
     * Both fields are public and mutable; nothing here validates them.
     */
    public int mUrlType;
    public BasicResponse mResponse;
}

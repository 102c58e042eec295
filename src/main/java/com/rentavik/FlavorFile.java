package com.rentavik;

import android.content.Context;
import android.content.Intent;

import com.rentavik.clinical.assist.IntentHelper;

import java.io.File;

/**
 * Contains all the flavor specific configuration which will vary based on
 * product flavors
 */
public class FlavorFile {
    public final static String AUTHORITY = "com.rentavik.apiconrounds.contentprovider";
    /*
    Make sure these hosts contains '/' at the end
    */
    public final static String HOST_NAME_PROD = "https://api.host.example/v2/";
    public final static String HOST_NAME_DEV = "http://203.0.113.10:8001/v2/";
    public final static String APP_NAME = "medicinerounds";

    /**
     * Builds the intent used to open a file. The result is taken from IntentHelper's default
     * intent for the file alone.
     */
    public static Intent getViewerIntent(Context context, File file,
                                         String fileName) {

        return IntentHelper.getDefaultIntent(file);

    }
}

/*
 * Reads a file from the app's assets into a String in two ways. readAsset decodes UTF-8 line by
 * line and returns an empty string if opening fails. readAssetStream copies the raw bytes and
 * returns null if the file cannot be opened.
 */
package com.rentavik.clinical.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetUtils {


    public static String readAsset(Context context,String fileName){
        BufferedReader reader = null;
        String response = "";
        try {
            reader = new BufferedReader(
                    new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a trailing newline, and readLine drops CR LF endings. A file
                // holding "a" and "b" on two lines gives "a\nb\n" even when the last line has no
                // ending.
                response+=line+"\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }


    public static String readAssetStream(Context context,String filename){
        String resp = null;
        try {
            InputStream is = context.getAssets().open(filename);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // Copies one byte at a time until read returns -1. If a read fails partway, the
                // bytes gathered so far are still returned.
                int ctr = is.read();
                while (ctr != -1) {
                    outputStream.write(ctr);
                    ctr = is.read();
                }
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // toString() decodes with the platform default charset, whereas readAsset decodes
            // UTF-8.
            resp = outputStream.toString();
        } catch (Exception ex){
        }
        return resp;
    }

}

/*
 * Plays short sound effects through one MediaPlayer held by a lazily created singleton, and starts
 * or stops background sound through ServiceExecution. A "sound" flag in PreferenceGeneral, read as
 * true when unset, decides whether playBackgroundSound starts the service. enableSound and
 * disableSound write that flag.
 */
package com.rentavik.clinical.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.services.ServiceExecution;

public class Sounds {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static Sounds mSounds;
    private MediaPlayer mMediaPlayer;

    public static Sounds getInstance() {
        if (mSounds == null) {
            mSounds = new Sounds();
        }
        return mSounds;
    }

    /**
     * Each play releases the previous player and keeps the new one in mMediaPlayer, so at most one
     * player is held and releasePlayers releases it.
     */
    public void playCorrectOptionSound(Context context) {
        releasePlayers();
        mMediaPlayer = MediaPlayer.create(context,
                R.raw.correct_option_click_sound);
        mMediaPlayer.start();
    }

    public void playThankSound(final Context context) {

        releasePlayers();
        mMediaPlayer = MediaPlayer.create(context,
                R.raw.thank_sound);
        mMediaPlayer.start();

    }

    public void playBackgroundSound(Context context) {

        // With the flag off nothing is started, and a background service that is already running
        // is left as it is.
        if(isSoundEnabled(context))
        {
            ServiceExecution.startBackgroundService(context);
        }

    }

    public void playSolveCaseSound(Context context) {
        releasePlayers();
        mMediaPlayer = MediaPlayer.create(context,
                R.raw.solve_case);
        mMediaPlayer.start();
    }

    public void playCaseEndSound(Context context) {
        releasePlayers();
        mMediaPlayer = MediaPlayer.create(context,
                R.raw.case_ends);
        mMediaPlayer.start();
    }

    public void stopBackgroundSound(Context context) {
        ServiceExecution.stopBackgroundService(context);
    }

    /**
     * Releases the current player, if any, and nulls the field, so repeated calls do nothing
     * further.
     */
    public void releasePlayers() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public boolean isSoundEnabled(Context context)
    {
        // A missing key reads as true, so sound counts as on until disableSound stores false.
        return PreferenceGeneral.getInstance(context).getBoolean("sound",true);
    }

    public void enableSound(Context context)
    {
        PreferenceGeneral.getInstance(context).addPreference("sound",true);
    }

    public void disableSound(Context context)
    {
        PreferenceGeneral.getInstance(context).addPreference("sound",false);
    }
}

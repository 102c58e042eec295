/*
 * Inflates a single screen and sends a tap on its button to redirect. redirect asks for the store
 * listing through a market URI first and, if no activity can handle it, reuses the same intent
 * with the store's web address instead.
 */
package com.rentavik.clinical.ui.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.R;

/**
 * Shows a screen whose button sends the user to the app's store listing, in the web browser when
 * no store app is installed.
 */
public class LibRedirectFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanteState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_redirect, rootView, false);
        view.findViewById(R.id.get_it_now_button).setOnClickListener(new View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View v) {
                                                                             redirect();
                                                                         }
                                                                     }
        );
        return view;
    }

    /**
     * Needs the fragment to be attached, since both attempts start from getActivity. If the web
     * fallback also finds no activity, that exception is not caught here.
     */
    private void redirect(){
        // The package id is fixed here, so both store addresses name it whatever app holds this
        // fragment.
        final String appPackageDailyRound = "com.rentavik.clinical";
        Uri marketUri = Uri.parse("market://details?id="+appPackageDailyRound);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            getActivity().startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageDailyRound));
            getActivity().startActivity(marketIntent);
        }
    }
}

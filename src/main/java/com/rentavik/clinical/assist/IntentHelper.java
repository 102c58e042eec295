/*
 * Builds the intents that show a file or open a case screen. The case screen is chosen from the
 * case type and the solved flag, and the file viewer intent is delegated to FlavorFile.
 */
package com.rentavik.clinical.assist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.rentavik.FlavorFile;
import com.rentavik.clinical.ui.activity.CaseDetailsActivity;
import com.rentavik.clinical.ui.activity.FlipCaseActivity;
import com.rentavik.clinical.ui.activity.MCQquestionActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Builds intents for viewing files and opening cases
 */
public class IntentHelper {

    public static Intent getViewerIntent(Context c, File file, String title) {
        return FlavorFile.getViewerIntent(c, file, title);
    }

    /**
     * Returns an intent that views the given file as a PDF
     *
     * @param file
     * @return
     */
    public static Intent getDefaultIntent(File file) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.fromFile(file), "application/pdf");
        // NO_HISTORY keeps the viewer activity out of the back stack once the user leaves it.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return i;
    }


    public static Intent getCaseIntent(Context context, String id, int type, boolean isSolved, String mcqSpeciality) {

        Intent intent = null;

        // Type 2 always opens the flip case screen, an unsolved type 1 opens MCQ questions, and
        // type 0 or any solved case opens case details. Other unsolved types, such as 3, and a
        // malformed speciality JSON return null.
        if (type == 2) {
            intent = FlipCaseActivity.getLaunchIntent(context, id, isSolved);
        } else if (type != 0 && !isSolved) {
            if (type == 1) {
                try {
                    // mcqSpeciality must be a JSON array of strings, so ["A","B"] becomes the list
                    // A, B.
                    JSONArray jsonArray = new JSONArray(mcqSpeciality);
                    ArrayList<String> specialities = new ArrayList<String>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        specialities.add(jsonArray.getString(i));
                    }
                    intent = MCQquestionActivity.getLaunchIntent(context, type, id, specialities);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        } else {
            // normal or already solved case
            intent = CaseDetailsActivity.getLaunchIntent(context, id);
        }

        return intent;
    }


}

/*
 * Looks up badges, keeps a memo of parsed JSON integer arrays and builds the explanation dialog
 * for a badge. The extract memo is a static map keyed by the raw JSON text, so each distinct
 * string is parsed at most once per process, and nothing here removes its entries.
 */
package com.rentavik.clinical.assist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Badge;

import java.util.HashMap;

import org.json.JSONArray;

public class BadgeHelper {

    private static final HashMap<Integer, Badge> cache = new HashMap<>(2);
    private static final HashMap<String, Object> extractCache = new HashMap<>();

    /**
     * A map hit is returned first. Otherwise ids 1 and 2 return a newly built Badge straight from
     * the switch, and any other id gives null.
     */
    public static final Badge getBadge(int id) {
        Badge badge = cache.get(id);
        if (badge == null) {
            switch (id) {
                case 1:
                    return new Badge(1, "Top contributing editor", R.drawable.ic_badge_top_editor, R.drawable.ic_badge_top_editor_profile);

                case 2:
                    return new Badge(2, "Top expert", 0, 0);
            }
        }

        if (badge != null) {
            cache.put(id, badge);
        }

        return badge;
    }

    public static int[] extract(String json) {
        Object obj = extractCache.get(json);
        // On a miss the parse result is stored, with a failed parse stored as Boolean false. A
        // later hit returns the cached array without parsing again, or null if false was stored.
        if (obj == null) {
            obj = extractJson(json);
            // a failed parse is cached as false
            extractCache.put(json, obj == null ? false: obj);
        } else if (obj instanceof int[]) {
            return (int[]) obj;
        } else {
            return null;
        }

        return (int[]) obj;
    }

    private static int[] extractJson(String json) {
        try {
            JSONArray array = new JSONArray(json);
            int[] values = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                // Each element must unbox as Integer: "[3,5]" gives {3, 5}, while "[1.5]" fails
                // the cast and, like malformed JSON, is caught and gives null.
                values[i] = (Integer) array.get(i);
            }
            return values;
        } catch (Exception ex) {

        }
        return null;
    }

    public static Dialog getDialog(Context context, Badge badge) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        if (badge.id == 1) {
            builder.setMessage("Top Contributing Editor badges are given to users who received highest number of \"Thanks\"" +
                    "  in the current month. Publishing cases & providing valuable comments are good ways to earn more thanks " +
                    "from the community. \n\nPro Tip : Images tend to get more Thanks !\n\nKeep publishing ! ");
        } else if (badge.id == 2) {
            builder.setMessage("Badge 2 message");
        }
        // A null listener on the neutral button still dismisses the dialog when tapped. Ids other
        // than 1 and 2 get a dialog with no message.
        builder.setNeutralButton("GOT IT", null);

        return builder.create();
    }

}

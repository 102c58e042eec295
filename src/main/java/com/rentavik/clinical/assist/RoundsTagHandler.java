package com.rentavik.clinical.assist;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.ArrayList;

/**
 * Renders the list tags that Html.fromHtml leaves to a TagHandler (ul, ol and li before API 24):
 * each item starts on a new line with a bullet, or with its number inside ol, indented by depth.
 * Html.fromHtml runs on the UI thread, so one shared instance is enough.
 */
public class RoundsTagHandler implements Html.TagHandler {

    private static RoundsTagHandler sInstance;

    /**
     * One entry per open list: 0 for ul, otherwise the next number of the ol.
     */
    private final ArrayList<Integer> mLists = new ArrayList<>();

    public static RoundsTagHandler getInstance() {
        if (sInstance == null)
            sInstance = new RoundsTagHandler();
        return sInstance;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            newLine(output);
            if (opening)
                mLists.add(tag.equalsIgnoreCase("ol") ? 1 : 0);
            else if (!mLists.isEmpty())
                mLists.remove(mLists.size() - 1);
        } else if (tag.equalsIgnoreCase("li")) {
            newLine(output);
            if (opening) {
                int depth = mLists.size();
                for (int i = 1; i < depth; i++)
                    output.append("    ");
                int number = depth == 0 ? 0 : mLists.get(depth - 1);
                if (number > 0) {
                    output.append(String.valueOf(number)).append(". ");
                    mLists.set(depth - 1, number + 1);
                } else {
                    output.append("\u2022 ");
                }
            }
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
            output.append('\n');
    }
}

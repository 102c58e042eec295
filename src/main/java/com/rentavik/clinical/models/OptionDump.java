/*
 * A Gson-mapped record of up to four option texts, an answer count for each option, and a total
 * solved count. The JSON keys come from the SerializedName annotations, not from the field names.
 * toJSON and fromJSON convert between this object and that JSON form. setSolved adds one to the
 * count of the chosen option without changing the total solved count.
 */
package com.rentavik.clinical.models;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class OptionDump {
    @SerializedName("option_1")
    private String mOption1;
    @SerializedName("answered_option_1")
    private int mOption1AnsCount;
    @SerializedName("option_2")
    private String mOption2;
    @SerializedName("answered_option_2")
    private int mOption2AnsCount;
    @SerializedName("option_3")
    private String mOption3;
    @SerializedName("answered_option_3")
    private int mOption3AnsCount;
    @SerializedName("option_4")
    private String mOption4;
    @SerializedName("answered_option_4")
    private int mOption4AnsCount;
    @SerializedName("solved")
    private int mTotalSolved;

    public String getOption1() {
        return mOption1;
    }

    public void setOption1(String option1) {
        mOption1 = option1;
    }

    public String getOption2() {
        return mOption2;
    }

    public void setOption2(String option2) {
        mOption2 = option2;
    }

    public String getOption3() {
        return mOption3;
    }

    public void setOption3(String option3) {
        mOption3 = option3;
    }

    public String getOption4() {
        return mOption4;
    }

    public void setOption4(String option4) {
        mOption4 = option4;
    }

    public int getTotalSolved() {
        return mTotalSolved;
    }

    public void setTotalSolved(int totalSolved) {
        mTotalSolved = totalSolved;
    }

    public int getOption1AnsCount() {
        return mOption1AnsCount;
    }

    public void setOption1AnsCount(int option1AnsCount) {
        mOption1AnsCount = option1AnsCount;
    }

    public int getOption2AnsCount() {
        return mOption2AnsCount;
    }

    public void setOption2AnsCount(int option2AnsCount) {
        mOption2AnsCount = option2AnsCount;
    }

    public int getOption3AnsCount() {
        return mOption3AnsCount;
    }

    public void setOption3AnsCount(int option3AnsCount) {
        mOption3AnsCount = option3AnsCount;
    }

    public int getOption4AnsCount() {
        return mOption4AnsCount;
    }

    public void setOption4AnsCount(int option4AnsCount) {
        mOption4AnsCount = option4AnsCount;
    }


    /**
     * The output uses annotated keys, for example
     * {"option_1":"A","answered_option_1":2,...,"solved":5}.
     */
    public String toJSON()
    {
        // serializeNulls writes unset option texts as explicit null keys; bindOptions hides them.
        return new GsonBuilder().serializeNulls().create().toJson(this);
    }

    /**
     * When parsing, keys that are missing leave strings null and counts 0; serializeNulls only
     * affects writing. Malformed JSON makes Gson throw.
     */
    public static OptionDump fromJSON(String dump)
    {
        return new GsonBuilder().serializeNulls().create().fromJson(dump, OptionDump.class);
    }

    /**
     * Only ids 1 to 4 change anything, so 0 or 5 are ignored without error. For example, with
     * option 3 at 5, setSolved(3) leaves it at 6 and getTotalSolved() unchanged.
     */
    public void setSolved(int option_id) {

        switch(option_id)
        {
            case 1: setOption1AnsCount(getOption1AnsCount()+1); break;
            case 2: setOption2AnsCount(getOption2AnsCount()+1); break;
            case 3: setOption3AnsCount(getOption3AnsCount()+1); break;
            case 4: setOption4AnsCount(getOption4AnsCount()+1); break;
        }
    }
}

/*
 * Supplies a freshly built McqQuestionsFragment for each pager page, giving each its question, the
 * shared case id and the footer flag.
 */
package com.rentavik.clinical.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.ui.Fragments.McqQuestionsFragment;

import java.util.ArrayList;

public class McqViewPagerAdapter extends FragmentStatePagerAdapter {
    private int                 mCount;
    private ArrayList<Question> mQuestionList;
    private String              mCaseId;
    private boolean             mShowFooter;

    public McqViewPagerAdapter(FragmentManager fm, int count, ArrayList<Question> questionList, String caseId, boolean showFooter) {
        super(fm);
        // The page count is taken as given rather than from the list size, so it must not exceed
        // questionList.size() or getItem fails on the extra pages.
        mCount = count;
        this.mQuestionList = questionList;
        this.mCaseId = caseId;
        this.mShowFooter = showFooter;
    }

    @Override
    public Fragment getItem(int position) {
        McqQuestionsFragment fragment = new McqQuestionsFragment();
        fragment.setQuestionData(mQuestionList.get(position), mCaseId);
        fragment.setShowFooter(mShowFooter);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCount;
    }
}

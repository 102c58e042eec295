/*
 * Shows a sorted list of specialities grouped under section headers and reports the chosen
 * speciality to the host activity. The host must implement SpecialityChangeListener, which is
 * checked at attach time. The list and its headers come from string-array resources and are
 * wrapped in a SimpleSectionedRecyclerViewAdapter. The action bar's up button is enabled once the
 * activity is created, and pressing it disables the button again and pops this fragment off the
 * back stack.
 */
package com.rentavik.clinical.ui.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.adapters.SimpleSectionedRecyclerViewAdapter;
import com.rentavik.clinical.ui.adapters.SpecialityAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SpecialityFragment extends Fragment implements SpecialityAdapter.SpecialityClickInterface {
    RecyclerView recyclerView;
    /**
     * The host activity, cast in onAttach; selections are forwarded to it.
     */
    SpecialityChangeListener specialityChangeListener;
    private SpecialityAdapter secListAdapter;
    private List<String> specialityList = new ArrayList<>();
    private List<String> specialityHeaderList = new ArrayList<>();

    public interface SpecialityChangeListener {
        public void changedSpeciality(String speciality);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity, so a host without the
            // interface fails at attach time rather than on the first selection.
            specialityChangeListener = (SpecialityChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SpecialityChangeListener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speciality, container, false);

        initializeVariables(view);

        // Needed for this fragment to receive onOptionsItemSelected, including the up button.
        setHasOptionsMenu(true);

        // Arrays.asList gives a fixed-size list backed by the array, which still allows the
        // in-place sort below.
        specialityList = Arrays.asList(getResources().getStringArray(R.array.speciality_list_array));
        specialityHeaderList = Arrays.asList(getResources().getStringArray(R.array.speciality_list_header_array));

        // The sort ignores case, so the section start positions below refer to this sorted order,
        // not to the resource order.
        Collections.sort(specialityList, String.CASE_INSENSITIVE_ORDER);

        secListAdapter = new SpecialityAdapter(getActivity(), specialityList, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                new ArrayList<>();
        // Each Section pairs a start position in the sorted list with a header string. Headers are
        // taken in resource order, so the header array needs at least 17 entries, in an order that
        // matches these positions. For example, the header at index 1 goes before the sorted item
        // at position 3.
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(0, specialityHeaderList.get(0)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(3, specialityHeaderList.get(1)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(4, specialityHeaderList.get(2)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(7, specialityHeaderList.get(3)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(9, specialityHeaderList.get(4)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(12, specialityHeaderList.get(5)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(14, specialityHeaderList.get(6)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(18, specialityHeaderList.get(7)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(19, specialityHeaderList.get(8)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(22, specialityHeaderList.get(9)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(23, specialityHeaderList.get(10)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(27, specialityHeaderList.get(11)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(33, specialityHeaderList.get(12)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(44, specialityHeaderList.get(13)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(47, specialityHeaderList.get(14)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(51, specialityHeaderList.get(15)));
        sections.add(new SimpleSectionedRecyclerViewAdapter.Section(52, specialityHeaderList.get(16)));

        //Add your adapter to the sectionAdapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        // The section adapter is given the section row layout, the id of its text view and the
        // item adapter to wrap.
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new
                SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.layout_recyclerview_section, R.id.section_text, secListAdapter);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        recyclerView.setAdapter(mSectionedAdapter);

        return view;
    }

    private void initializeVariables(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pressing up reverses what onActivityCreated enabled, then pops the back stack; the event
        // still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(false);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSpecialitySelected(String speciality) {
        // Shows a short toast, then forwards the choice to the host if one is attached.
        Toast.makeText(getActivity(), "You have selected " + speciality, Toast.LENGTH_SHORT).show();
        if (specialityChangeListener != null) {
            specialityChangeListener.changedSpeciality(speciality);
        }

    }
}

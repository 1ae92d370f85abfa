/*
 * Filters the school list passed in its arguments by a typed keyword. When a row is tapped, it
 * hands that school and the SCHOOL_LOCATION argument to the registered listener and then closes.
 * Each search refills mResults and the adapter together, so a list position maps to the same
 * school in mResults. The first search runs with an empty keyword once the views exist, so every
 * named school shows before the user types.
 */
package com.cyvorio.rc.teacher.modules.profile.national;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.CityItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 在所选地区的学校里按名称搜索, 点中即回传该学校与所在地
 * 参数: SCHOOL_LOCATION 学校所在地, ADDRESS 地址, SCHOOL_LIST 该地区的学校
 */
public class NationalPlatformSearchSchoolFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * The first argument is the tapped school entry from SCHOOL_LIST, and the second is the
     * SCHOOL_LOCATION string unchanged.
     */
    public interface OnSelectCompletedListener {
        void onCityConfirmed(CityItem schoolItem, String schoolLocation);
    }

    private OnSelectCompletedListener mListener;
    private String mSchoolLocation;
    private List<CityItem> mSchools;
    private final List<CityItem> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    public void setOnSelectCompletedListener(OnSelectCompletedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        mSchoolLocation = getArguments().getString("SCHOOL_LOCATION");
        // SCHOOL_LIST must be stored as a Serializable ArrayList of CityItem. When it is absent,
        // searches run over an empty list and only the empty view shows.
        mSchools = (ArrayList<CityItem>) getArguments().getSerializable("SCHOOL_LIST");
        if (mSchools == null) {
            mSchools = new ArrayList<>();
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_national_search_school, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getTitleBar().setTitle("搜索学校");
        mEmptyView = (TextView) view.findViewById(R.id.tv_search_empty);
        ListView listView = (ListView) view.findViewById(R.id.lv_search_school);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener is optional; without one, a tap just closes the page.
                if (mListener != null) {
                    mListener.onCityConfirmed(mResults.get(position), mSchoolLocation);
                }
                finish();
            }
        });
        EditText input = (EditText) view.findViewById(R.id.et_search_school);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is trimmed, so text made only of spaces lists every school, just as
                // an empty box does.
                search(s.toString().trim());
            }
        });
        search("");
    }

    /**
     * 学校名包含关键字的即为结果, 关键字为空时列出全部
     */
    private void search(String keyword) {
        // Both lists are cleared first so a narrower keyword leaves no stale rows. Matching uses
        // String.contains, which is case-sensitive, and schools with a null name never appear.
        mResults.clear();
        mAdapter.clear();
        for (CityItem school : mSchools) {
            if (school.name != null && school.name.contains(keyword)) {
                mResults.add(school);
                mAdapter.add(school.name);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty view shows whenever no school matches, which includes an empty source list.
        mEmptyView.setVisibility(mResults.isEmpty() ? View.VISIBLE : View.GONE);
    }
}

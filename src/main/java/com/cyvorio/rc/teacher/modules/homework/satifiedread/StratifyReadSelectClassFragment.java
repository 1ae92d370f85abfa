/*
 * Shows the classes in a grid with their reading status and routes a tap to the next screen
 * according to homework_type. onViewCreatedImpl reads homework_type and calls loadDefaultData(1);
 * onProcess builds the fetch for the class-list URL, and onGet stores the list and sets a new
 * ClassAdapter, which rebuilds the grid. A change reported by a friend fragment reloads with
 * loadDefaultData(2). Each cell is styled by class status (1 or 3 tested, 0 untested, 2 under
 * evaluation), and its tap carries a copy of this fragment's arguments plus the class and, when
 * found, its grade. Type 27 opens StratifyReadSelectArticleFragment, type 26 opens
 * PersonalityReadFragment, and an untested class opens EvaluatingReadGradeFragment with the full
 * grade list.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.EvaluatingReadGradeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.PersonalityReadFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassList;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.ArrayList;

public class StratifyReadSelectClassFragment extends BaseUIFragment<UIFragmentHelper> {
    private GridView gridView;
    /**
     * Set to -1 when the argument is absent, and left at 0 when there are no arguments at all;
     * only 26 and 27 lead anywhere from tested or evaluating cells.
     */
    private int homeworkType;
    /**
     * Null until the first onGet; ClassAdapter and findGradeInfo both read it.
     */
    private StratifyReadClassList classList;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.stratify_read_select_class_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.grid_view);
        if (getArguments()!=null) {
            homeworkType = getArguments().getInt("homework_type", -1);
            // The title is set only when arguments exist.
            getUIFragmentHelper().getBoxTitleBar().setTitle("班级选择");
        }
        loadDefaultData(1);
        super.onViewCreatedImpl(view,savedInstanceState);
    }

    @Override
    public BaseObject onProcess(int type, int flag, Object... params) {
        String url = OnlineServices.getReadingExamClassListUrl();
        DataAcquirer<StratifyReadClassList> acquirer = new DataAcquirer<>();
        return acquirer.get(url, new StratifyReadClassList());
    }

    @Override
    public void onGet(int type, int flag, BaseObject baseObject, Object... values) {
        super.onGet(type, flag, baseObject, values);
        classList = (StratifyReadClassList) baseObject;
        // A fresh adapter on every load makes a reload redraw all cells from the new list.
        gridView.setAdapter(new ClassAdapter());
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        super.onFriendsDataChange(data);
        // onProcess ignores type, so this reload fetches the same class-list URL as the first
        // load.
        loadDefaultData(2);
    }

    /**
     * getItem returns the position rather than the class, and the cell count is
     * classList.classes.size().
     */
    class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.classes.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored and a new cell is inflated on every call, so each call also
            // creates new listeners and a new bundle copy.
            View view = View.inflate(getContext(), R.layout.stratify_read_class_item, null);
            StratifyReadClassInfo classInfo = classList.classes.get(position);
            TextView name = view.findViewById(R.id.stratify_read_class_item_name);
            name.setText(classInfo.className);
            TextView level = view.findViewById(R.id.stratify_read_class_item_level);
            View tips = view.findViewById(R.id.stratify_read_class_item_test);
            // Repeated taps on one cell reuse its bundle, so keys put by an earlier tap are still
            // there.
            Bundle b;
            // Each row gets its own copy of this fragment's arguments Bundle, so keys put on one
            // row's tap do not reach other rows.
            if (getArguments() != null) {
                b = new Bundle(getArguments());
            } else {
                b = new Bundle();
            }
            //已测
            if (classInfo.status == 1 || classInfo.status == 3) {
                level.setVisibility(View.VISIBLE);
                tips.setVisibility(View.GONE);
                if (homeworkType == 26) {
                    // periodL must be present for tested classes under type 26, or this throws.
                    level.setText(classInfo.periodL.getRange());
                } else {
                    // For any type other than 26, the level shows scoreL with " L" appended, e.g.
                    // "520 L".
                    level.setText(classInfo.scoreL + " L");
                }
                Bundle finalB = b;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // grade_info is added only when a matching grade is found.
                        GradeInfo target = findGradeInfo(classInfo.gradeId);
                        if (target != null) {
                            finalB.putSerializable("grade_info", target);
                        }
                        // The class is stored under "StratifyReadClassInfo" on every tap, whether
                        // or not a grade matched.
                        finalB.putSerializable("StratifyReadClassInfo", classInfo);
                        // 进入班级阅读
                        if (homeworkType == 27) {
                            BaseUIFragment fragment = newFragment(getActivity(),
                                    StratifyReadSelectArticleFragment.class);
                            fragment.setArguments(finalB);
                            showFragment(fragment);
                            // 进入个性化阅读
                        } else if (homeworkType == 26) {
                            BaseUIFragment fragment = newFragment(getActivity(),
                                    PersonalityReadFragment.class);
                            fragment.setArguments(finalB);
                            showFragment(fragment);
                        }
                    }
                });
                //未测
            } else if (classInfo.status == 0) {
                level.setVisibility(View.GONE);
                tips.setVisibility(View.VISIBLE);
                Bundle finalB1 = b;
                // An untested class listens only on its tips view, not on the whole cell.
                tips.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalB1.putSerializable("StratifyReadClassInfo", classInfo);
                        finalB1.putSerializable("grade_list", classList.grades);
                        // homework_type is put again so the next screen has it even when this
                        // fragment's own arguments lacked it.
                        finalB1.putInt("homework_type", homeworkType);
                        BaseUIFragment fragment = newFragment(getActivity(),
                                EvaluatingReadGradeFragment.class);
                        fragment.setArguments(finalB1);
                        showFragment(fragment);
                    }
                });
                //测评中
            } else if (classInfo.status == 2) {
                level.setText("评测中");
                level.setVisibility(View.VISIBLE);
                tips.setVisibility(View.GONE);
                Bundle finalB2 = b;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GradeInfo target = findGradeInfo(classInfo.gradeId);
                        if (target != null) {
                            finalB2.putSerializable("grade_info", target);
                        }
                        finalB2.putSerializable("StratifyReadClassInfo", classInfo);
                        // 进入班级阅读
                        if (homeworkType == 27) {
                            BaseUIFragment fragment = newFragment(getActivity(),
                                    StratifyReadSelectArticleFragment.class);
                            fragment.setArguments(finalB2);
                            showFragment(fragment);
                            // 进入个性化阅读
                        } else if (homeworkType == 26) {
                            BaseUIFragment fragment = newFragment(getActivity(),
                                    PersonalityReadFragment.class);
                            fragment.setArguments(finalB2);
                            showFragment(fragment);
                        }
                    }
                });
            }
            return view;
        }
    }

    /**
     * Returns the first grade whose numeric grade, turned into a string, equals id, so id "3"
     * matches grade 3. Returns null when the list is null or nothing matches; id must not be null.
     */
    private GradeInfo findGradeInfo(String id) {
        ArrayList<GradeInfo> list = classList.grades;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (id.equals(String.valueOf(list.get(i).grade))) {
                    return list.get(i);
                }
            }
        }
        return null;
    }
}

/*
 * Lets the user pick classes across six grades during registration, up to a quota fetched from the
 * server. A load starts each time the fragment becomes visible; onProcess fetches the class counts
 * and onGet computes the remaining quota and calls setupContent, which rebuilds the grade list and
 * class grid and installs their click handlers. Picks live in selectedClassData and selectedViews
 * under one key per grade and class, shared across all grades, so switching grades only redraws
 * the check marks while the quota counts picks in every grade. Each pick or unpick also adds or
 * removes a label in the flow container and notifies GradeClassSelectListener.
 */
package com.cyvorio.rc.teacher.modules.classgroup.create;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineTextAndCheckInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.adapter.CreateClassAdapter;
import com.cyvorio.rc.teacher.modules.classgroup.create.adapter.CreateGradeAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.FlowBreakLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 注册流程-创建多个班级
 */
public class RegistCreateClassFragment extends BaseUIFragment<UIFragmentHelper> {
    private ListView gradeListView;

    private GridView classGridView;

    private CreateGradeAdapter gradeAdapter;

    private CreateClassAdapter classAdapter;

    private List<OnlineTextAndCheckInfo> classItems;

    private List<OnlineTextAndCheckInfo> gradeItems;

    /**
     * Keyed by grade name plus class label, such as "一年级" + "3班"; each value holds the grade id
     * and class number, and the map survives setupContent, so picks persist across reloads.
     */
    private Map<String, JSONObject> selectedClassData = new HashMap<String, JSONObject>();

    /**
     * Label views shown in selectedContainer, under the same keys as selectedClassData, so a key
     * can remove its own label.
     */
    private Map<String, View> selectedViews = new HashMap<String, View>();


    private FlowBreakLayout selectedContainer;

    private TextView maxTipView;

    private GradeClassSelectListener selectListener;

    /**
     * Classes per grade from the server; zero or less makes setupContent fall back to 24.
     */
    private int classCount;

    private String selectedGrade = "1";

    private String selectedGradeName = "一年级";

    /**
     * Remaining quota; overwritten in onGet, so 8 applies only until the first result arrives.
     */
    private int maxClassCount = 8;

    /**
     * gradeClass is the combined key; classJson is null when a class is removed.
     */
    public interface GradeClassSelectListener {

        void onClassSelected(boolean add, String gradeClass, JSONObject classJson);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_create_multi_class, null);
    }


    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        gradeListView = (ListView) view.findViewById(R.id.lv_create_class_grade);
        classGridView = (GridView) view.findViewById(R.id.gv_create_class);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        maxTipView = (TextView) view.findViewById(R.id.tv_show_max);
        scrollView.setFillViewport(true);
        View title = view.findViewById(R.id.tv_confirm);
        // The VdsAgent call that follows reports this visibility change to the instrumentation
        // agent.
        title.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(title, View.GONE);
        selectedContainer = (FlowBreakLayout) view.findViewById(R.id.ll_container);
        // Four columns, matching the quarter-width labels built in updateSelectedView.
        selectedContainer.setColumnCount(4);
        selectedContainer.setInterval(UIUtils.dip2px(10.0F));
        classItems = new ArrayList<OnlineTextAndCheckInfo>();
        gradeItems = new ArrayList<OnlineTextAndCheckInfo>();
        gradeAdapter = new CreateGradeAdapter(getActivity(), gradeItems);
        classAdapter = new CreateClassAdapter(getActivity(), classItems);
        gradeListView.setAdapter(gradeAdapter);
        classGridView.setAdapter(classAdapter);
    }

    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        String methodName = OnlineServices.getClassCountUrl();
        DataAcquirer<OnlineClassInfo> dataAcquirer = new DataAcquirer<OnlineClassInfo>();

        OnlineClassInfo onlineClassInfo = dataAcquirer.get(methodName, new OnlineClassInfo());
        return onlineClassInfo;
    }

    @Override
    public void onGet(int type, int page, BaseObject baseObject, Object... result) {
        super.onGet(type, page, baseObject, result);
        OnlineClassInfo classInfo = (OnlineClassInfo) baseObject;
        // Quota is what is left on the account, e.g. maxCount 10 and createdCount 3 allow 7 more
        // picks, counted across all grades.
        maxClassCount = classInfo.maxCount - classInfo.createdCount;
        maxTipView.setText("最多" + maxClassCount + "个班");
        classCount = classInfo.classCountPerGrade;
        setupContent();
    }

    /**
     * Clears and rebuilds the lists, so each repeated load replaces the classes and grades.
     */
    private void setupContent() {
        // Shadows the field so the fallback of 24 classes does not overwrite it.
        int classCount = this.classCount > 0 ? this.classCount : 24;
        classItems.clear();
        gradeItems.clear();
        // Each rebuild returns to the first grade, whose row is checked below, while earlier picks
        // stay in selectedClassData.
        selectedGrade = "1";
        selectedGradeName = "一年级";

        for (int i = 1; i <= classCount; i++) {
            OnlineTextAndCheckInfo info = new OnlineTextAndCheckInfo();
            info.classNumber = i + "";
            info.text = i + "班";
            // Restores the check from earlier picks, e.g. "3班" is checked if "一年级3班" is already a
            // key.
            info.checked = selectedClassData.containsKey(selectedGradeName + info.text);
            classItems.add(info);
        }
        OnlineTextAndCheckInfo info = new OnlineTextAndCheckInfo();
        info.gradeId = 1 + "";
        info.checked = true;
        info.text = "一年级";
        gradeItems.add(info);

        info = new OnlineTextAndCheckInfo();
        info.gradeId = 2 + "";
        info.checked = false;
        info.text = "二年级";
        gradeItems.add(info);

        info = new OnlineTextAndCheckInfo();
        info.gradeId = 3 + "";
        info.checked = false;
        info.text = "三年级";
        gradeItems.add(info);

        info = new OnlineTextAndCheckInfo();
        info.gradeId = 4 + "";
        info.checked = false;
        info.text = "四年级";
        gradeItems.add(info);

        info = new OnlineTextAndCheckInfo();
        info.gradeId = 5 + "";
        info.checked = false;
        info.text = "五年级";
        gradeItems.add(info);

        info = new OnlineTextAndCheckInfo();
        info.gradeId = 6 + "";
        info.checked = false;
        info.text = "六年级";
        gradeItems.add(info);
        gradeAdapter.notifyDataSetChanged();
        classAdapter.notifyDataSetChanged();

        // Listeners are installed again on every rebuild; each one replaces the previous one.
        gradeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Tapping the already selected grade does nothing, so the grid is not redrawn.
                if (((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).checked) {
                    return;
                }

                // Unchecks every row first so exactly one grade stays checked.
                int count = parent.getCount();
                for (int i = 0; i < count; ++i) {
                    ((OnlineTextAndCheckInfo) gradeAdapter.getItem(i)).checked = false;
                }

                ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).checked = true;

                // gradeId goes into the JSON sent with later picks, while the name becomes part of
                // the map key.
                selectedGrade = ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).gradeId;
                selectedGradeName = ((OnlineTextAndCheckInfo) gradeAdapter.getItem(position)).text;
                int gridSize = classItems.size();
                for (int i = 0; i < gridSize; i++) {
                    // The class labels are the same for every grade, so only the grade name makes
                    // the key differ, e.g. "二年级3班" versus "一年级3班".
                    if (selectedClassData.containsKey(selectedGradeName + classItems.get(i).text)) {
                        classItems.get(i).checked = true;
                    } else {
                        classItems.get(i).checked = false;
                    }
                }

                classAdapter.setItems(classItems);

                // smoothScrollToPositionFromTop needs API 11, so older devices keep their scroll
                // position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    classGridView.smoothScrollToPositionFromTop(0, 0);
                }

                classAdapter.notifyDataSetChanged();
                gradeAdapter.notifyDataSetChanged();
            }
        });

        classGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                OnlineTextAndCheckInfo info = (OnlineTextAndCheckInfo) classAdapter.getItem(position);
                // The quota applies only when adding: with maxClassCount 7 and 7 keys already
                // stored across grades, an unchecked tap shows the toast and returns, while
                // unchecking still works; a quota of 0 or below blocks every add.
                if (!info.checked && (maxClassCount == 0 || (selectedClassData.keySet() != null && selectedClassData.keySet().size() >= maxClassCount))) {
                    ToastUtils.showShortToast(getActivity(), "班级数已达上限");
                    return;
                }
                // The check flips first, and the branches below bring the map, the labels and the
                // listener in line with the new state.
                info.checked = !info.checked;

                // A key already in the map can only mean the class was checked, so only the
                // uncheck case matters here.
                if (selectedClassData.containsKey(selectedGradeName + info.text)) {
                    if (!info.checked) {
                        selectedClassData.remove(selectedGradeName + info.text);
                        updateSelectedView(0, selectedGradeName + info.text);
                        if (selectListener != null) {
                            selectListener.onClassSelected(false, selectedGradeName + info.text, null);
                        }
                    }
                } else {
                    if (info.checked) {
                        // For the second grade and class 3 this builds
                        // {"grade":"2","classNumber":"3"}; a JSONException only prints, leaving
                        // the object partly filled.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("grade", selectedGrade);
                            object.put("classNumber", info.classNumber);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        selectedClassData.put(selectedGradeName + info.text, object);
                        updateSelectedView(1, selectedGradeName + info.text);
                        if (selectListener != null) {
                            selectListener.onClassSelected(true, selectedGradeName + info.text, object);
                        }
                    }
                }

                classAdapter.notifyDataSetChanged();
            }
        });

        classGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.gv_create_class) {
                    // Keep the parent from intercepting touches until the finger is lifted
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }

                // Returns false so the grid still gets the event and handles taps and scrolls
                // itself.
                return false;
            }
        });
    }

    /**
     * Type 0 removes the label for the key, type 1 adds one; both check selectedViews first, so a
     * repeated add or remove does nothing.
     */
    private void updateSelectedView(int type, String showNum) {
        if (type == 0) {
            if (selectedViews.containsKey(showNum)) {
                selectedContainer.removeView(selectedViews.get(showNum));
                selectedViews.remove(showNum);
            }
        } else if (type == 1) {
            if (!selectedViews.containsKey(showNum)) {
                View temp = View.inflate(getActivity(), R.layout.layout_selected_class_item, null);
                TextView textView = (TextView) temp.findViewById(R.id.child);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                // Splits the screen width minus 70 dp into four columns, e.g. a 1080 px screen
                // where dip2px(70) gives 210 px yields labels of 217 px.
                layoutParams.width = (UIUtils.getScreenWidth(getActivity()) - UIUtils.dip2px(70.0F)) / 4;
                textView.setLayoutParams(layoutParams);
                textView.setText(showNum);
                selectedViews.put(showNum, temp);
                selectedContainer.addView(temp);
            }
        }
    }

    public void setSelectListener(GradeClassSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser) {
            // Starts a load each time the fragment becomes visible, and setupContent rebuilds the
            // items on each result.
            loadDefaultData(1);
        }
    }
}

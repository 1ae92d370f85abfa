/*
 * Lists the teacher's classes for a reading assignment and sends each tapped class to a test
 * introduction, an article picker or a personalized reading screen. After the view is created it
 * reads homework_type and requests the class list as load type 1; onProcess builds each request
 * and onGet receives its result. For type 1, onGet binds the list and the ability-test entry. A
 * class with status -1 first posts an assign-exam request as load type 2, and onGet then copies
 * the returned exam fields into that class info before navigating. findGradeInfo reads
 * classListData.grades, so it depends on the type 1 result having arrived.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineReadExamAssignWork;
import com.cyvorio.rc.teacher.modules.homework.assignew.chinese.PersonalityReadFragment;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.GradeInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassInfo;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadClassList;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadPeriodL;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StratifyReadSelectClassNewFragment extends BaseUIFragment<UIFragmentHelper> {

    private RecyclerView classListView;

    private ClassesAdapter classesAdapter;

    private StratifyReadClassList classListData;

    private TextView abilityTestText;

    private ImageView moreImage;

    //header的返回键
    private ImageView backImage;

    /**
     * Comes from the "homework_type" argument: 27 routes classes to the article picker and shows a
     * single L value, 26 routes to the personalized reading screen and shows an L range, and any
     * other value routes nowhere from those branches.
     */
    private int homeworkType;

    /**
     * Becomes true only at the end of onViewCreatedImpl, so visibility callbacks that arrive
     * before the views and the first request exist do not touch the adapter.
     */
    private boolean dataLoaded = false;

    /**
     * Remembers the last visibility reported, so a refresh happens only on a hidden-to-visible
     * change and not on repeated "visible" calls.
     */
    private boolean isVisibleToUser = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.stratify_read_select_class_new_fragment, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        classListView  = view.findViewById(R.id.class_list_rl);
        backImage = (ImageView) view.findViewById(R.id.back_img);
        abilityTestText = (TextView) view.findViewById(R.id.ability_test);
        moreImage = (ImageView) view.findViewById(R.id.new_more_img);
        // Opens the exam list, logs the event and hides the moreImage badge that onGet shows when
        // hasNewExam is 1.
        abilityTestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StratifyReadExamListFragment stratifyReadExamListFragment =
                        newFragment(getActivity(), StratifyReadExamListFragment.class);
                showFragment(stratifyReadExamListFragment);
                BoxLogUtils.logEventWithParams("10003", null, false);
                moreImage.setVisibility(View.GONE);
            }
        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing key gives -1; null arguments leave the field at 0. Neither matches 26 or 27,
        // so rows show no L value and taps open no reading screen.
        if (getArguments() != null){
            homeworkType = getArguments().getInt("homework_type", -1);
        }
        // Any load type other than 2 takes the class-list branch of onProcess, so type 1 fetches
        // the list.
        loadDefaultData(1);
        super.onViewCreatedImpl(view, savedInstanceState);
        BoxLogUtils.logEventWithParams("10002", null, false);
        dataLoaded = true;
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        if (visibleToUser) {
            if (dataLoaded && !isVisibleToUser) {
                isVisibleToUser = visibleToUser;
                if (classListData != null && classListData.classes != null && classesAdapter != null) {
                    classesAdapter.notifyDataSetChanged();
                }
            }
        } else {
            isVisibleToUser = visibleToUser;
        }
    }

    @Override
    public BaseObject onProcess(int type, int sourceId, Object... params) {

        if (type == 2) {
            //布置作业
            String url = OnlineServices.getAssignExamUrl();
            ArrayList<KeyValuePair> pairs = OnlineServices.buildAssignExamParams(((StratifyReadClassInfo) params[0]).classId,
                    ((StratifyReadClassInfo) params[0]).grade + "", (int) params[1]);
            BaseObject baseObject = new DataAcquirer<>().post(url, pairs, new OnlineReadExamAssignWork());

            return baseObject;
        } else {
            //班级列表
            String url = OnlineServices.getReadingExamClassListUrl();
            BaseObject baseObject = new DataAcquirer<>().get(url, new StratifyReadClassList());

            return baseObject;
        }
    }

    @Override
    public void onGet(int setType, int sourceId, BaseObject responseObj, Object... params) {
        super.onGet(setType, sourceId, responseObj, params);
        if (setType == 2){
            OnlineReadExamAssignWork onlineReadExamAssignWork = new OnlineReadExamAssignWork();
            onlineReadExamAssignWork = (OnlineReadExamAssignWork) responseObj;
            Bundle mBundle = new Bundle();
            StratifyReadClassInfo stratifyReadClassInfo = (StratifyReadClassInfo) params[0];
            stratifyReadClassInfo.examId = onlineReadExamAssignWork.examId;
            stratifyReadClassInfo.status = onlineReadExamAssignWork.status;
            // scoreLevel arrives as text and is parsed to the integer that rows show as scoreL.
            stratifyReadClassInfo.scoreL =  Integer.parseInt(onlineReadExamAssignWork.scoreLevel);
            stratifyReadClassInfo.periodL = new StratifyReadPeriodL(onlineReadExamAssignWork.periodMin, onlineReadExamAssignWork.periodMax);
            // Looks the grade up in the class list loaded earlier. The grade entry is attached
            // only when a match exists.
            GradeInfo gradeInfo = findGradeInfo(stratifyReadClassInfo.grade);
            if (gradeInfo != null) {
                mBundle.putSerializable("grade_info", gradeInfo);
            }
            mBundle.putSerializable("StratifyReadClassInfo", stratifyReadClassInfo);
            mBundle.putInt("homework_type",getArguments().getInt("homework_type"));
            // The target screen depends on homeworkType; values other than 26 and 27 add no screen
            // after the request.
            if (homeworkType == 27) {
                StratifyReadSelectArticleFragment newFragment = newFragment(getActivity(), StratifyReadSelectArticleFragment.class);
                newFragment.setArguments(mBundle);
                showFragment(newFragment);
            }else if (homeworkType == 26){
                PersonalityReadFragment personalityReadFragment = newFragment(getActivity(), PersonalityReadFragment.class);
                personalityReadFragment.setArguments(mBundle);
                showFragment(personalityReadFragment);
            }
        } else {
            // The adapter is only built while the fragment has a context. It holds the classes
            // list itself, so later changes to those objects appear on notifyDataSetChanged.
            classListData = (StratifyReadClassList) responseObj;
            if (getContext() != null){
                classListView.setLayoutManager(new LinearLayoutManager(getContext()));
                classesAdapter = new ClassesAdapter(getContext(), classListData.classes);
                classListView.setAdapter(classesAdapter);
            }
            // The test entry and its badge are changed only when showExam is 1. A hasNewExam value
            // other than 0 or 1 leaves the badge as it was.
            if (classListData.showExam == 1){
                abilityTestText.setVisibility(View.VISIBLE);
                if (classListData.hasNewExam == 0){
                    moreImage.setVisibility(View.GONE);
                }else if (classListData.hasNewExam == 1){
                    moreImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Inner class, so it reads homeworkType and calls findGradeInfo, loadData and showFragment on
     * the enclosing fragment.
     */
    class ClassesAdapter  extends RecyclerView.Adapter<ClassesAdapter.ViewHolder>  {

        private List<StratifyReadClassInfo> classInfos;

        private Context context;

        public ClassesAdapter(Context context, List<StratifyReadClassInfo> classInfoList) {

            this.context = context;
            this.classInfos = classInfoList;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = View.inflate(context, R.layout.stratify_read_select_class_new_item,null);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

            final StratifyReadClassInfo classInfo = classInfos.get(position);
            ImageFetcher.getInstance().loadImage(classInfo.headPhoto, new RoundDisplayer(viewHolder.headImage), 0);

            viewHolder.nameText.setText(classInfo.className);
            // Status 0 with a grade other than "1" means a test comes first: the test label
            // replaces the recommendation. Example: status 0 and grade "1" still shows the
            // recommendation.
            if (classInfo.status == 0 && !classInfo.grade.equals("1")){
                viewHolder.testText.setVisibility(View.VISIBLE);
                viewHolder.recommendLayout.setVisibility(View.GONE);
            }else {
                viewHolder.testText.setVisibility(View.GONE);
                viewHolder.recommendLayout.setVisibility(View.VISIBLE);
            }
            // 班级阅读显示L值，个性阅读显示L值区间
            if (homeworkType == 27 && classInfo.scoreL!=0){
                viewHolder.valueText.setText(classInfo.scoreL + "L");
                if (classInfo.scoreLType == 1){
                    viewHolder.averageText.setVisibility(View.GONE);
                } else if (classInfo.scoreLType == 2){
                    viewHolder.averageText.setVisibility(View.VISIBLE);
                    viewHolder.averageText.setText("（该年级平均值）");
                }
            }else if (homeworkType == 26 && !classInfo.periodL.max.equals("")){

                viewHolder.valueText.setText(classInfo.periodL.min+"-"+classInfo.periodL.max + "L");
                if (classInfo.scoreLType == 1){
                    viewHolder.averageText.setVisibility(View.GONE);
                } else if (classInfo.scoreLType == 2){
                    viewHolder.averageText.setVisibility(View.VISIBLE);
                    viewHolder.averageText.setText("（该年级平均值）");
                }
            } else {
                // Clears the text and note when neither reading kind has a value to show.
                viewHolder.valueText.setText("");
                viewHolder.averageText.setVisibility(View.GONE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // map carries the route for event "10004"; map1 carries the same route under
                    // "test", plus the reading kind, for the second event.
                    HashMap<String,String> map = new HashMap<String, String>();
                    HashMap<String,String> map1 = new HashMap<String, String>();
                    // Uses the same test condition as binding, so the route matches what the row
                    // showed.
                    if (classInfo.status == 0 && !classInfo.grade.equals("1")){
                        //首先进入测试
                        Bundle mBundle = new Bundle();
                        GradeInfo gradeInfo = findGradeInfo(classInfo.grade);
                        if (gradeInfo != null) {
                            mBundle.putSerializable("grade_info", gradeInfo);
                        }
                        mBundle.putInt("homework_type",homeworkType);
                        mBundle.putSerializable("StratifyReadClassInfo",classInfo);

                        StratifyReadExamIntroduceFragment newFragment = newFragment(getContext(), StratifyReadExamIntroduceFragment.class);
                        newFragment.setArguments(mBundle);
                        showFragment(newFragment);

                        map.put("type","1");
                        map1.put("test","1");
                    } else {
                        map.put("type","0");
                        map1.put("test","0");
                        // 直接进入选文
                        if (classInfo.status == -1) {
                            loadData(2, 1, classInfo, 2);

                        } else {
                            // Classes with any other status open straight away with the class info
                            // already in the list.
                            Bundle mBundle = new Bundle();
                            GradeInfo gradeInfo = findGradeInfo(classInfo.grade);
                            if (gradeInfo != null) {
                                mBundle.putSerializable("grade_info", gradeInfo);
                            }
                            mBundle.putSerializable("StratifyReadClassInfo",classInfo);
                            mBundle.putInt("homework_type",getArguments().getInt("homework_type"));
                            if (homeworkType == 27) {

                                StratifyReadSelectArticleFragment stratifyReadSelectArticleFragment =
                                        newFragment(getActivity(), StratifyReadSelectArticleFragment.class);
                                stratifyReadSelectArticleFragment.setArguments(mBundle);
                                showFragment(stratifyReadSelectArticleFragment);

                            }else if (homeworkType == 26){

                                PersonalityReadFragment personalityReadFragment =
                                        newFragment(getActivity(), PersonalityReadFragment.class);
                                personalityReadFragment.setArguments(mBundle);
                                showFragment(personalityReadFragment);
                            }

                        }
                    }
                    // Both events are logged on every tap, whichever route was taken and before
                    // any type 2 reply arrives.
                    BoxLogUtils.logEventWithParams("10004", map,false);
                    if (homeworkType == 27){
                        map1.put("type", "班级阅读");
                    } else if (homeworkType == 26){
                        map1.put("type", "个性阅读");
                    }
                    BoxLogUtils.logEventWithParams("hzxx079", map1, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return classInfos.size();
        }

        /**
         * Finds each row view once, so binding only sets values.
         */
        class ViewHolder extends RecyclerView.ViewHolder{

            ImageView headImage;
            TextView nameText;
            TextView valueText;
            TextView averageText;
            TextView testText;
            LinearLayout recommendLayout;

            public ViewHolder(View view){
                super(view);
                headImage = view.findViewById(R.id.class_head_img);
                nameText = view.findViewById(R.id.class_name);
                valueText = view.findViewById(R.id.value_l);
                averageText = view.findViewById(R.id.tv_average_l);
                testText = view.findViewById(R.id.stratify_read_class_item_test);
                recommendLayout = view.findViewById(R.id.recommend_read);
            }
        }
    }

    /**
     * Returns the first GradeInfo whose numeric grade, turned into text, equals the given grade
     * string, or null when there is no list or no match. Example: "3" matches an entry with grade
     * 3. classListData must already be set.
     */
    private GradeInfo findGradeInfo(String grade) {
        ArrayList<GradeInfo> list = this.classListData.grades;
        if (list != null) {
            for (int i = 0; i < list.size(); ++i) {
                if (grade.equals(String.valueOf(list.get(i).grade))) {
                    return list.get(i);
                }
            }
        }
        return null;
    }
}

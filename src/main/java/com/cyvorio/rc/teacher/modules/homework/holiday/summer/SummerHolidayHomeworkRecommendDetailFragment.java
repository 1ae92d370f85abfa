/*
 * Shows a generated summer homework plan for one subject and lets the teacher recommend it to
 * parents. The plan object and the class list arrive in the fragment arguments. onViewCreatedImpl
 * turns them into three rows for the outer RecyclerView: a subject header, a summary card, and a
 * day picker with that day's subject briefs. The nested date and brief adapters share the
 * fragment's mCurrentDataIndex and report taps through one ViewClickListener, which opens preview
 * or detail fragments. Confirming calls loadData with ACTION_RECOMMEND_SUMMHER_HOMEWORK: onProcess
 * builds the request, and onGet opens the result screen and closes this one.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.summer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.xutils.DateUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.homework.holiday.ExpandHomeworkDetailFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.PreviewHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.ch.PreviewChHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.en.PreviewEnHolidayHomeworkFragment;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.SummerHolidayRecommendResultBean;
import com.cyvorio.rc.teacher.modules.homework.holiday.summer.bean.SummerHomeworkRecommendInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.RoundedBitmapDisplayer;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * The annotated view fields are read in initListeners, which runs from onViewCreatedImpl, so the
 * base class must have bound them before that call.
 */
@Scene("SummerHolidayHomeworkRecommendDetailFragment")
public class SummerHolidayHomeworkRecommendDetailFragment extends BaseUIFragment {

    /**
     * 暑期作业布置提交
     */
    private static final int ACTION_RECOMMEND_SUMMHER_HOMEWORK = 11;

    /**
     * Row types of the outer list; onCreateViewHolder maps each one to its own holder and returns
     * null for any other value, so only these three belong in MyItemData.
     */
    private static final int ViewTypeHead = 0x1001;
    private static final int ViewTypeBody1 = 0x1002;
    /**
     * The day-picker row, whose holder builds the two nested lists and the month label.
     */
    private static final int ViewTypeBody2 = 0x1003;

    /**
     * Vertical outer list holding the header, summary and day-picker rows.
     */
    @AttachViewStrId("rcl_content")
    private RecyclerView mRclContent;

    /**
     * Tapping it logs an event and asks for confirmation before the plan is sent.
     */
    @AttachViewStrId("tv_confirm")
    private View mConfirmView;

    /**
     * Its click shows the same leave dialog as the hardware back key.
     */
    @AttachViewStrId("img_back")
    private View mBackView;

    /**
     * Replaced by the "class_item" argument; supplies the comma id list for the request URL, the
     * JSON id list for the detail screen and the names shown in the summary card.
     */
    private ArrayList<ClassItem> mClassItems = new ArrayList<>();
    private String classIds;
    /**
     * Sent as the first argument when the recommend request URL is built.
     */
    private String jiaoCaiId;
    /**
     * Subject code kept as a string; it is logged with events, sent with the request and parsed as
     * an int to choose the header icon.
     */
    private String subject;

    /**
     * Set only when a plan object came with the arguments; the back key asks before leaving only
     * in that case.
     */
    private boolean isDataLoaded;

    private MyAdapter mAdapter;
    /**
     * Created once in initListeners and handed to every adapter, so every tap ends in this
     * fragment.
     */
    private ViewClickListener mViewClickListener;
    /**
     * Brief adapter of the most recently created day-picker row, captured in Body2Holder's
     * constructor; onDateSelected pushes the chosen day into it.
     */
    public SubjectBriefAdapter mSubjectBriefAdapter;

    /**
     * The plan; both body rows bind from this one object, and the scroll listener reads its
     * homeworkDays directly.
     */
    private SummerHomeworkRecommendInfo mSummerHomeworkRecommendInfo;
    private Calendar nowCalendar = Calendar.getInstance();
    /**
     * Scratch calendar shared by date-cell binding and the scroll listener to turn publish times
     * into day and month numbers.
     */
    private Calendar timeCalendar = Calendar.getInstance();
    /**
     * Position in homeworkDays of the selected day. It starts at the plan's todayIndex and changes
     * on date taps. It decides both the highlighted date and which day the brief list shows.
     */
    private int mCurrentDataIndex;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.summer_holiday_homework_recommend_detail_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Without arguments every field keeps its default and no rows are added, leaving the list
        // empty.
        if (getArguments() != null) {
            classIds = getArguments().getString("holiday_class_ids");
            jiaoCaiId = getArguments().getString("holiday_book_id");
            subject = getArguments().getString("subject_type");
            // The argument must hold an ArrayList of ClassItem, or the cast throws a
            // ClassCastException here.
            mClassItems = (ArrayList<ClassItem>) getArguments().getSerializable("class_item");
            mSummerHomeworkRecommendInfo = (SummerHomeworkRecommendInfo) getArguments().getSerializable("holiday_single_homework");
        }

        // Must run before setListener below, or the adapter would receive a null listener and the
        // null checks would drop every tap.
        initListeners();

        mRclContent.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyAdapter();
        mRclContent.setAdapter(mAdapter);
        // The listener is read at bind time, so it is in place before setItems below triggers the
        // first binding.
        mAdapter.setListener(mViewClickListener);

        // Both body rows carry the same plan object; the header gets a placeholder Object because
        // its binding reads only the subject field.
        if (mSummerHomeworkRecommendInfo != null) {
            mCurrentDataIndex = mSummerHomeworkRecommendInfo.todayIndex;
            isDataLoaded = true;
            List<MyItemData> dataList = new ArrayList<>();
            dataList.add(new MyItemData(new Object(), ViewTypeHead));
            dataList.add(new MyItemData(mSummerHomeworkRecommendInfo, ViewTypeBody1));
            dataList.add(new MyItemData(mSummerHomeworkRecommendInfo, ViewTypeBody2));
            mAdapter.setItems(dataList);
        }

        // Logs the screen view with the subject as its parameter.
        HashMap<String, String> map = new HashMap<>();
        map.put("subject", subject);
        BoxLogUtils.logEventWithParams("hzxx709", map, false);
    }

    /**
     * Builds the shared tap listener and wires the confirm and back views; called once from
     * onViewCreatedImpl.
     */
    private void initListeners() {
        mViewClickListener = new ViewClickListener() {
            @Override
            public void onDateSelected(SummerHomeworkRecommendInfo.HomeworkDayInfo date, int position) {
                // Stored first so that the brief adapter and the date-list rebind that DateAdapter
                // triggers after this callback both see the new index.
                mCurrentDataIndex = position;
                // Relies on a Body2Holder having been created, since that is where
                // mSubjectBriefAdapter is assigned; date taps can only come from that row.
                mSubjectBriefAdapter.setDayInfo(date);
            }

            @Override
            public void onPreviewSubject(SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo) {
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subject);
                BoxLogUtils.logEventWithParams("hzxx710", map, false);
                // Copies this fragment's arguments, so the preview also receives the book id,
                // class ids and subject, while changes here leave this fragment's Bundle
                // untouched.
                Bundle arg = new Bundle(getArguments());
                // Overwrites the plan stored under this key with the tapped day's in-lesson
                // homework.
                arg.putSerializable("holiday_single_homework", subjectInfo.inLessonHomework);
                // dayIndex 0 opens the math preview with mathHomeworks, 1 the Chinese preview with
                // chineseHomeworks and 2 the English preview with englishHomeworks; any other
                // value opens nothing, though the event is already logged.
                switch (subjectInfo.dayIndex) {
                    case 0:
                        arg.putSerializable("holiday_homework_list", mSummerHomeworkRecommendInfo.mathHomeworks);
                        PreviewHolidayHomeworkFragment mathFrag = PreviewHolidayHomeworkFragment.newFragment(getActivity(), PreviewHolidayHomeworkFragment.class);
                        mathFrag.setArguments(arg);
                        showFragment(mathFrag);
                        break;
                    case 1:
                        arg.putSerializable("holiday_homework_list", mSummerHomeworkRecommendInfo.chineseHomeworks);
                        PreviewChHolidayHomeworkFragment chnFrag = PreviewChHolidayHomeworkFragment.newFragment(getActivity(), PreviewChHolidayHomeworkFragment.class);
                        chnFrag.setArguments(arg);
                        showFragment(chnFrag);
                        break;
                    case 2:
                        arg.putSerializable("holiday_homework_list", mSummerHomeworkRecommendInfo.englishHomeworks);
                        PreviewEnHolidayHomeworkFragment engFrag = PreviewEnHolidayHomeworkFragment.newFragment(getActivity(), PreviewEnHolidayHomeworkFragment.class);
                        engFrag.setArguments(arg);
                        showFragment(engFrag);
                        break;
                }
            }

            @Override
            public void onExpandDetail(SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo) {
                HashMap<String, String> map = new HashMap<>();
                map.put("subject", subject);
                BoxLogUtils.logEventWithParams("hzxx711", map, false);
                ExpandHomeworkDetailFragment frag = ExpandHomeworkDetailFragment.newFragment(getActivity(), ExpandHomeworkDetailFragment.class);
                Bundle arg = new Bundle(getArguments());
                // Overwrites subject_type with this brief's dayIndex as text; for example, 2
                // becomes "2".
                arg.putString("subject_type", "" + subjectInfo.dayIndex);
                // Class ids as a JSON array string, such as ["12","15"], unlike the comma list
                // used in the request URL.
                arg.putString("class_id", getClassIdJson());
                arg.putSerializable("class_item_list", mClassItems);
                // Marks which flow opened the detail screen.
                arg.putString("from", "from_summer_homework_recommed");
                frag.setArguments(arg);
                showFragment(frag);
            }
        };
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to VdsAgent before the handler's own work.
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEvent("hzxx712");
                showCofirmRecommedDialog();
            }
        });

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                showBackDialog();
            }
        });
    }

    /**
     * Builds the recommend request for ACTION_RECOMMEND_SUMMHER_HOMEWORK and leaves other actions
     * to the base class; the returned object reaches onGet under the same action code.
     */
    @Override
    public BaseObject onProcess(int action, int flag, Object... params) {
        if (action == ACTION_RECOMMEND_SUMMHER_HOMEWORK) {
            // The URL carries the book id, the comma-joined class ids and the subject.
            String url = OnlineServices.GET_MANUAL_ASSIGN_HOLIDAY_RECOMMEND(jiaoCaiId, getClassIdStr(), subject);
            // Parses the response into a fresh SummerHolidayRecommendResultBean.
            return new DataAcquirer<SummerHolidayRecommendResultBean>().get(url, new SummerHolidayRecommendResultBean());
        }
        return super.onProcess(action, flag, params);
    }

    @Override
    public void onGet(int action, int flag, BaseObject object, Object... params) {
        super.onGet(action, flag, object, params);
        if (action == ACTION_RECOMMEND_SUMMHER_HOMEWORK) {
            // The cast holds because onProcess returns this type for the same action.
            SummerHolidayRecommendResultBean resultBean = (SummerHolidayRecommendResultBean) object;
            Bundle bundle = new Bundle();
            bundle.putSerializable("homework_assign_success_notice", resultBean);
            SummerHolidayNotificationFragment frag = SummerHolidayNotificationFragment.newFragment(getActivity(), SummerHolidayNotificationFragment.class);
            frag.setArguments(bundle);
            // The notice screen is shown before finish closes this fragment, so the user lands on
            // the result.
            showFragment(frag);
            finish();
        }
    }

    /**
     * Intercepts back only once a plan is loaded; returning true consumes the key, leaving the
     * dialog to decide whether to leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isDataLoaded) {
            showBackDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leave confirmation. It logs event 2 when shown. Result 1 logs event 3 and closes the
     * fragment, result 0 logs event 1 and stays, and any other result only dismisses.
     */
    private void showBackDialog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", "2");
        BoxLogUtils.logEventWithParams("hzxx713", map, false);
        DialogUtils.showMessageDialog(getActivity(), "提示", "继续推荐 ", "暂不推荐", "暑期计划可以帮助孩子更好利用暑假时间，确认不推荐吗？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int selected) {
                if (selected == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("event", "3");
                    BoxLogUtils.logEventWithParams("hzxx713", map, false);
                    finish();
                } else if (selected == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("event", "1");
                    BoxLogUtils.logEventWithParams("hzxx713", map, false);
                }
                // Dismissed for every result, including ones that match neither branch.
                dialog.dismiss();
            }
        }).show(SummerHolidayHomeworkRecommendDetailFragment.this);
    }

    /**
     * Send confirmation. It logs event 2 when shown. Result 0 logs event 1 and starts the request,
     * result 1 only logs event 3, and the dialog is dismissed either way.
     */
    private void showCofirmRecommedDialog() {
        HashMap<String, String> map = new HashMap<>();
        map.put("event", "2");
        BoxLogUtils.logEventWithParams("hzxx714", map, false);
        DialogUtils.showMessageDialog(getActivity(), "暑期提升计划已生成", "确认推荐", "取消", "确认推荐给家长？", new DialogUtils.OnDialogListener() {
            @Override
            public void onDialogResult(FrameDialog dialog, int selected) {
                if (selected == 1) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("event", "3");
                    BoxLogUtils.logEventWithParams("hzxx714", map, false);
                } else if (selected == 0) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("event", "1");
                    BoxLogUtils.logEventWithParams("hzxx714", map, false);
                    // Starts the request that onProcess builds; onGet then opens the result
                    // screen.
                    loadData(ACTION_RECOMMEND_SUMMHER_HOMEWORK, 2);
                }
                dialog.dismiss();
            }
        }).show(SummerHolidayHomeworkRecommendDetailFragment.this);
    }

    /**
     * Joins class ids into a JSON array for the expand-detail screen; mClassItems must be non-null
     * here, since its size is read without a check.
     */
    private String getClassIdJson() {
        JSONArray jsonArray = new JSONArray();
        for (int index = 0; index < mClassItems.size(); index++) {
            jsonArray.put(mClassItems.get(index).classId);
        }
        return jsonArray.toString();
    }

    /**
     * Builds a comma-separated id list for the request URL; for example, ids 12, 15 and 20 give
     * "12,15,20". A null or empty list gives an empty string.
     */
    private String getClassIdStr() {
        String classStr = "";
        if (mClassItems != null && mClassItems.size() > 0) {
            for (ClassItem item : mClassItems) {
                // The first id starts the string without a leading comma; every later id is
                // appended after one.
                if (TextUtils.isEmpty(classStr)) {
                    classStr = item.classId;
                } else {
                    classStr += "," + item.classId;
                }
            }
        }
        return classStr;
    }

    /**
     * Comma-joins class names for the summary card in the same way; for example, names A and B
     * give "A,B".
     */
    private String getClassNameStr() {
        String classStr = "";
        for (ClassItem item : mClassItems) {
            classStr += TextUtils.isEmpty(classStr) ? item.className : "," + item.className;
        }
        return classStr;
    }

    /**
     * Callbacks from the nested adapters back to the fragment: day selection, in-lesson preview
     * and out-of-lesson detail.
     */
    interface ViewClickListener {
        void onPreviewSubject(SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo);

        void onDateSelected(SummerHomeworkRecommendInfo.HomeworkDayInfo info, int position);

        void onExpandDetail(SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo);
    }

    /**
     * One outer-list row: the payload to bind and the row type that selects its holder.
     */
    class MyItemData implements Serializable {
        public Object data;
        public int viewType;

        public MyItemData(Object data, int viewType) {
            this.data = data;
            this.viewType = viewType;
        }
    }


    /**
     * Outer adapter; its rows are set once in onViewCreatedImpl, and each row type has its own
     * holder class.
     */
    class MyAdapter extends RecyclerView.Adapter {
        private List<MyItemData> items = new ArrayList<>();
        private ViewClickListener listener;

        /**
         * Copies into its own list, so later changes to the caller's list are not seen until
         * setItems is called again.
         */
        public void setItems(List<MyItemData> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public void setListener(ViewClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions outside the list fall back to the RecyclerView default type.
            if (items != null && position < items.size()) {
                return items.get(position).viewType;
            }
            return super.getItemViewType(position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == ViewTypeHead) {
                return new HeadHolder(View.inflate(viewGroup.getContext(), R.layout.smh_recommend_head_layout, null));
            } else if (viewType == ViewTypeBody1) {
                return new Body1Holder(View.inflate(viewGroup.getContext(), R.layout.smh_recommend_body1_layout, null));
            } else if (viewType == ViewTypeBody2) {
                return new Body2Holder(View.inflate(viewGroup.getContext(), R.layout.smh_recommend_body2_layout, null));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            // Binding checks the holder class rather than the position; both body rows read the
            // plan object stored in MyItemData.
            if (viewHolder instanceof HeadHolder) {
                // Subject 0, 1 and 2 choose the math, Chinese and English icons; other values
                // leave the icon as inflated.
                switch (Integer.parseInt(subject)) {
                    case 0:
                        ((HeadHolder) viewHolder).subjectIcon.setImageResource(R.drawable.smh_math_icon);
                        break;
                    case 1:
                        ((HeadHolder) viewHolder).subjectIcon.setImageResource(R.drawable.smh_chinese_icon);
                        break;
                    case 2:
                        ((HeadHolder) viewHolder).subjectIcon.setImageResource(R.drawable.smh_english_icon);
                        break;
                }

            } else if (viewHolder instanceof Body1Holder) {
                // Fills the four summary texts in order from textbookName, the joined class names,
                // subjectName and planWeek.
                SummerHomeworkRecommendInfo info = (SummerHomeworkRecommendInfo) items.get(position).data;
                ((Body1Holder) viewHolder).weekCountText.setText(info.textbookName);
                ((Body1Holder) viewHolder).weekExerciseText.setText(getClassNameStr());
                ((Body1Holder) viewHolder).dayExerciseText.setText(info.subjectName);
                ((Body1Holder) viewHolder).daySpendTimeText.setText(info.planWeek);
            } else if (viewHolder instanceof Body2Holder) {
                // Gives both nested adapters the shared listener, loads every day into the date
                // list and the day at mCurrentDataIndex into the brief list, then scrolls that day
                // into view. The index must lie within homeworkDays.
                SummerHomeworkRecommendInfo info = (SummerHomeworkRecommendInfo) items.get(position).data;
                ((Body2Holder) viewHolder).dateAdapter.setListener(listener);
                ((Body2Holder) viewHolder).dateAdapter.setDays(info.homeworkDays);

                ((Body2Holder) viewHolder).subjectAdapter.setListener(listener);
                ((Body2Holder) viewHolder).subjectAdapter.setDayInfo(info.homeworkDays.get(mCurrentDataIndex));

                ((Body2Holder) viewHolder).dateList.scrollToPosition(mCurrentDataIndex);
            }
        }

        /**
         * Header row; besides the subject icon, it points the fragment's mBackView at this row's
         * back image.
         */
        class HeadHolder extends RecyclerView.ViewHolder {

            ImageView subjectIcon;

            public HeadHolder(View itemView) {
                super(itemView);
                mBackView = itemView.findViewById(R.id.img_back);
                subjectIcon = itemView.findViewById(R.id.img_subject_name);
            }
        }

        /**
         * Holds the four summary texts bound from the plan.
         */
        class Body1Holder extends RecyclerView.ViewHolder {

            TextView weekCountText;
            TextView weekExerciseText;
            TextView dayExerciseText;
            TextView daySpendTimeText;

            public Body1Holder(@NonNull View itemView) {
                super(itemView);
                weekCountText = itemView.findViewById(R.id.tv_week_count);
                weekExerciseText = itemView.findViewById(R.id.tv_week_exercise_count);
                dayExerciseText = itemView.findViewById(R.id.tv_day_exercise_count);
                daySpendTimeText = itemView.findViewById(R.id.tv_day_spend_time_count);
            }
        }

        /**
         * Day-picker row: a horizontal date list, a vertical brief list for the chosen day, and a
         * month label shown only while the dates scroll.
         */
        class Body2Holder extends RecyclerView.ViewHolder {

            RecyclerView dateList;
            RecyclerView subjectList;
            DateAdapter dateAdapter;
            SubjectBriefAdapter subjectAdapter;
            LinearLayout monthLayout;

            public Body2Holder(View itemView) {
                super(itemView);

                dateList = itemView.findViewById(R.id.rcl_date);
                subjectList = itemView.findViewById(R.id.rcl_subject_brief);
                monthLayout = itemView.findViewById(R.id.ll_month);

                dateList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                dateAdapter = new DateAdapter();
                dateList.setAdapter(dateAdapter);

                subjectList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
                subjectAdapter = new SubjectBriefAdapter();
                // Publishes this row's brief adapter to the fragment so onDateSelected can update
                // it; a later holder replaces the reference.
                mSubjectBriefAdapter = subjectAdapter;
                subjectList.setAdapter(subjectAdapter);

                dateList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // While the date list is dragged or settling, the label shows the month of
                        // the last visible date; at rest it is hidden.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                            if (layoutManager instanceof LinearLayoutManager) {
                                int lastVisisblePos = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                                // Reads the fragment's plan rather than the adapter's copy; the
                                // size check keeps the lookup inside homeworkDays.
                                if (mSummerHomeworkRecommendInfo != null &&lastVisisblePos < mSummerHomeworkRecommendInfo.homeworkDays.size()) {
                                    SummerHomeworkRecommendInfo.HomeworkDayInfo dateInfo = mSummerHomeworkRecommendInfo.homeworkDays.get(lastVisisblePos);
                                    // publishDate is in seconds; multiplying by 1000L converts it
                                    // to milliseconds in long arithmetic, so 86400 becomes
                                    // 86400000.
                                    timeCalendar.setTimeInMillis(dateInfo.publishDate * 1000L);
                                    // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for
                                    // example, 6 becomes 7.
                                    int month = timeCalendar.get(Calendar.MONTH) + 1;
                                    ((TextView) monthLayout.findViewById(R.id.tv_month)).setText("" + month);
                                }
                            }
                            // Shown even when no date could be read, in which case the previous
                            // month text stays.
                            monthLayout.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(monthLayout, View.VISIBLE);
                        } else {
                            monthLayout.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(monthLayout, View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Horizontal list of days; each cell shows the day of the month and a weekday label, and the
     * cell at mCurrentDataIndex is highlighted.
     */
    class DateAdapter extends RecyclerView.Adapter {

        private List<SummerHomeworkRecommendInfo.HomeworkDayInfo> days = new ArrayList<>();
        private ViewClickListener listener;

        public void setListener(ViewClickListener listener) {
            this.listener = listener;
        }

        /**
         * Replaces the days with a copy of the given list and rebinds every cell.
         */
        public void setDays(List<SummerHomeworkRecommendInfo.HomeworkDayInfo> days) {
            this.days.clear();
            this.days.addAll(days);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return days.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DateHolder(View.inflate(viewGroup.getContext(), R.layout.smh_recommend_date_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof DateHolder) {
                SummerHomeworkRecommendInfo.HomeworkDayInfo info = days.get(position);
                // The click captures this position; after the fragment updates mCurrentDataIndex,
                // rebinding all cells moves the highlight.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        if (listener != null) {
                            listener.onDateSelected(info, position);
                            notifyDataSetChanged();
                        }
                    }
                });
                // Uses the shared calendar, converting the publish time from seconds to
                // milliseconds as the scroll listener does.
                timeCalendar.setTimeInMillis(info.publishDate * 1000L);
                int monthday = timeCalendar.get(Calendar.DAY_OF_MONTH);
                // Removes every 周 character from the weekday name returned by DateUtil; today's
                // cell uses the fixed 今天 label instead.
                String weekday = DateUtil.getWeekdayName(info.publishDate).replace("周", "");
                if (info.isToday) {
                    weekday = "今天";
                }
                ((DateHolder) viewHolder).monthdayText.setText("" + monthday);
                ((DateHolder) viewHolder).weekdayText.setText("" + weekday);
                // The selected day gets the filled round background with white text; every other
                // day keeps the stroked background.
                if (position == mCurrentDataIndex) {
                    ((DateHolder) viewHolder).monthdayText.setBackgroundResource(R.drawable.bg_round_43a5f3);
                    ((DateHolder) viewHolder).monthdayText.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // Among unselected days, darker text marks days with homework and grey text
                    // marks days without.
                    if (info.hasHomeworkToday) {
                        ((DateHolder) viewHolder).monthdayText.setBackgroundResource(R.drawable.bg_round_ffffff_stroke_dbdbdb);
                        ((DateHolder) viewHolder).monthdayText.setTextColor(Color.parseColor("#4a4b4c"));
                    } else {
                        ((DateHolder) viewHolder).monthdayText.setBackgroundResource(R.drawable.bg_round_ffffff_stroke_dbdbdb);
                        ((DateHolder) viewHolder).monthdayText.setTextColor(Color.parseColor("#dbdbdb"));
                    }
                }
            }
        }

        class DateHolder extends RecyclerView.ViewHolder {

            TextView weekdayText, monthdayText;

            public DateHolder(View itemView) {
                super(itemView);
                weekdayText = itemView.findViewById(R.id.tv_weekday);
                monthdayText = itemView.findViewById(R.id.tv_monthday);
            }
        }
    }

    /**
     * Lists the subject briefs for one day; a day without homework shows a single empty-state row
     * instead.
     */
    class SubjectBriefAdapter extends RecyclerView.Adapter {

        private SummerHomeworkRecommendInfo.HomeworkDayInfo dayInfo;
        private ViewClickListener listener;

        public void setListener(ViewClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // No day set gives 0 rows, a day without homework gives 1 row for the empty layout,
            // and any other day gives one row per subject.
            if (dayInfo != null) {
                if (!dayInfo.hasHomeworkToday) {
                    return 1;
                } else {
                    return dayInfo.subjects.size();
                }
            }
            return 0;
        }

        /**
         * Called by the day-row binding and by onDateSelected; rebinds every row for the new day.
         */
        public void setDayInfo(SummerHomeworkRecommendInfo.HomeworkDayInfo dayInfo) {
            this.dayInfo = dayInfo;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new SubjectBriefHolder(View.inflate(viewGroup.getContext(), R.layout.smh_recommend_subjet_brief_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof SubjectBriefHolder) {
                // One layout serves both states; content and empty views are toggled on every bind
                // because holders are reused.
                if (dayInfo.hasHomeworkToday) {
                    // Captured by both click listeners, so each tap reports this row's subject.
                    final SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo = dayInfo.subjects.get(position);

                    ((SubjectBriefHolder) viewHolder).contentLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(((SubjectBriefHolder) viewHolder).contentLayout, View.VISIBLE);
                    ((SubjectBriefHolder) viewHolder).emptyLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(((SubjectBriefHolder) viewHolder).emptyLayout, View.GONE);

                    ((SubjectBriefHolder) viewHolder).inLessonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            if (listener != null) {
                                listener.onPreviewSubject(subjectInfo);
                            }
                        }
                    });
                    ((SubjectBriefHolder) viewHolder).outLessonLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View view) {
                            VdsAgent.onClick(this, view);
                            if (listener != null) {
                                listener.onExpandDetail(subjectInfo);
                            }
                        }
                    });

                    // dayIndex chooses both the label and the binder: 0 uses bindInLesson, 1 uses
                    // bindNormalLesson and 2 uses bindEnglishLesson; other values leave the views
                    // as last bound.
                    if (subjectInfo.dayIndex == 0) {
                        ((SubjectBriefHolder) viewHolder).subjectText.setText("数学");
                        bindInLesson((SubjectBriefHolder) viewHolder, subjectInfo);
                    } else if (subjectInfo.dayIndex == 1) {
                        ((SubjectBriefHolder) viewHolder).subjectText.setText("语文");
                        bindNormalLesson((SubjectBriefHolder) viewHolder, subjectInfo);
                    } else if (subjectInfo.dayIndex == 2) {
                        ((SubjectBriefHolder) viewHolder).subjectText.setText("英语");
                        bindEnglishLesson((SubjectBriefHolder) viewHolder, subjectInfo);
                    }
                } else {
                    ((SubjectBriefHolder) viewHolder).contentLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(((SubjectBriefHolder) viewHolder).contentLayout, View.GONE);
                    ((SubjectBriefHolder) viewHolder).emptyLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(((SubjectBriefHolder) viewHolder).emptyLayout, View.VISIBLE);
                }
            }
        }

        /**
         * In-lesson content shows only when sectionNames is non-empty. Video homework adds one
         * card per section, up to two, while other homework adds one view listing the first two
         * names; the out-of-lesson part is bound afterwards.
         */
        private void bindInLesson(SubjectBriefHolder holder, SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo) {
            // Cleared first because a reused holder would otherwise keep cards from a previously
            // bound day.
            holder.inLessonContent.removeAllViews();
            if (subjectInfo.inLessonHomework != null && !TextUtils.isEmpty(subjectInfo.inLessonHomework.sectionNames)) {
                holder.inLessonLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.VISIBLE);
                if (subjectInfo.inLessonHomework.isVideo) {
                    if (subjectInfo.inLessonHomework.sections != null && subjectInfo.inLessonHomework.sections.size() > 0) {
                        // at most the first two sections are shown
                        for (int index = 0; index < subjectInfo.inLessonHomework.sections.size() && index <= 1; index++) {
                            View view = View.inflate(getActivity(), R.layout.smh_in_lession_video_item, null);
                            ImageView cover = (ImageView) view.findViewById(R.id.img_cover);
                            TextView name = (TextView) view.findViewById(R.id.tv_section_name);
                            TextView count = (TextView) view.findViewById(R.id.tv_section_count);
                            // Loads the cover with 5dp rounded corners, falling back to the
                            // default cover drawable.
                            ImageFetcher.getInstance().loadImage(subjectInfo.inLessonHomework.sections.get(index).coverUrl, new RoundedBitmapDisplayer(cover, UIUtils.dip2px(5.0F)), R.drawable.shm_cover_default);
                            name.setText(subjectInfo.inLessonHomework.sections.get(index).sectionName);
                            // Shows the question count; for example, 8 gives 共8道.
                            count.setText("共" + subjectInfo.inLessonHomework.sections.get(index).questionCount + "道");
                            holder.inLessonContent.addView(view);
                        }
                    }
                } else {
                    View view = View.inflate(getActivity(), R.layout.smh_in_lession_knowledge_point_item, null);
                    TextView one = view.findViewById(R.id.tv_section_one);
                    TextView two = view.findViewById(R.id.tv_section_two);
                    if (!TextUtils.isEmpty(subjectInfo.inLessonHomework.sectionNames)) {
                        // Splits on commas; "A,B,C" shows "1.A" and "2.B", then the loop stops at
                        // the third name, and views that are not reached stay as inflated.
                        String[] sections = subjectInfo.inLessonHomework.sectionNames.split(",");
                        for (int index = 0; index < sections.length; index++) {
                            if (index == 0) {
                                one.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(one, View.VISIBLE);
                                one.setText("1." + sections[0]);
                            } else if (index == 1) {
                                two.setVisibility(View.VISIBLE);
                                VdsAgent.onSetViewVisibility(two, View.VISIBLE);
                                two.setText("2." + sections[1]);
                            } else {
                                break;
                            }
                        }
                    }
                    holder.inLessonContent.addView(view);
                }
            } else {
                holder.inLessonLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.GONE);
            }
            // Must run after the in-lesson visibility is set, because bindOutLesson reads it to
            // decide the divider.
            bindOutLesson(holder, subjectInfo.outLessons);
        }

        /**
         * Shows the raw sectionNames string in one text view, then binds the out-of-lesson part.
         */
        private void bindNormalLesson(SubjectBriefHolder holder, SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo) {
            holder.inLessonContent.removeAllViews();
            if (subjectInfo.inLessonHomework != null && !TextUtils.isEmpty(subjectInfo.inLessonHomework.sectionNames)) {
                holder.inLessonLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.VISIBLE);
                View view = View.inflate(getActivity(), R.layout.smh_in_lession_normal_item, null);
                TextView name = view.findViewById(R.id.tv_in_lesson_name);
                name.setText(subjectInfo.inLessonHomework.sectionNames);
                holder.inLessonContent.addView(view);
            } else {
                holder.inLessonLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.GONE);
            }
            bindOutLesson(holder, subjectInfo.outLessons);
        }

        /**
         * Same as bindNormalLesson but keyed on englishSectionName instead of sectionNames.
         */
        private void bindEnglishLesson(SubjectBriefHolder holder, SummerHomeworkRecommendInfo.DaySubjectInfo subjectInfo) {
            holder.inLessonContent.removeAllViews();
            if (subjectInfo.inLessonHomework != null && !TextUtils.isEmpty(subjectInfo.inLessonHomework.englishSectionName)) {
                holder.inLessonLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.VISIBLE);
                View view = View.inflate(getActivity(), R.layout.smh_in_lession_normal_item, null);
                TextView name = view.findViewById(R.id.tv_in_lesson_name);
                name.setText(subjectInfo.inLessonHomework.englishSectionName);
                holder.inLessonContent.addView(view);
            } else {
                holder.inLessonLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.inLessonLayout, View.GONE);
            }
            bindOutLesson(holder, subjectInfo.outLessons);
        }

        /**
         * Rebuilds the out-of-lesson section with one name view per item, hiding the section when
         * the list is null or empty, then sets the divider.
         */
        private void bindOutLesson(SubjectBriefHolder holder, List<SummerHomeworkRecommendInfo.OutLessonInfo> outLessonInfos) {
            holder.outLessonContent.removeAllViews();
            if (outLessonInfos != null && outLessonInfos.size() > 0) {
                holder.outLessonLayout.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.outLessonLayout, View.VISIBLE);
                for (int index = 0; index < outLessonInfos.size(); index++) {
                    View view = View.inflate(getActivity(), R.layout.smh_out_lession_item, null);
                    TextView name = view.findViewById(R.id.tv_out_lesson_name);
                    name.setText(outLessonInfos.get(index).sectionName);
                    holder.outLessonContent.addView(view);
                }
            } else {
                holder.outLessonLayout.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.outLessonLayout, View.GONE);
            }

            // The divider appears only when both the in-lesson and out-of-lesson sections are
            // visible.
            if (holder.inLessonLayout.getVisibility() == View.VISIBLE && holder.outLessonLayout.getVisibility() == View.VISIBLE) {
                holder.dividerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.VISIBLE);
            } else {
                holder.dividerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.dividerView, View.GONE);
            }
        }

        /**
         * View references for one brief row: the two state layouts, the subject label, the
         * in-lesson and out-of-lesson sections, and the divider between them.
         */
        class SubjectBriefHolder extends RecyclerView.ViewHolder {

            LinearLayout contentLayout;
            LinearLayout emptyLayout;

            TextView subjectText;

            LinearLayout inLessonLayout;
            LinearLayout inLessonContent;

            LinearLayout outLessonLayout;
            LinearLayout outLessonContent;

            View dividerView;

            public SubjectBriefHolder(@NonNull View itemView) {
                super(itemView);
                contentLayout = itemView.findViewById(R.id.ll_content);
                emptyLayout = itemView.findViewById(R.id.ll_empty);
                subjectText = itemView.findViewById(R.id.tv_subject);

                inLessonLayout = itemView.findViewById(R.id.ll_in_lesson);
                inLessonContent = itemView.findViewById(R.id.in_lesson_content);

                outLessonLayout = itemView.findViewById(R.id.ll_out_lesson);
                outLessonContent = itemView.findViewById(R.id.out_lesson_content);

                dividerView = itemView.findViewById(R.id.view_divider);
            }
        }
    }

}

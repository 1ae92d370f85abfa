/*
 * Shows the details of one dictation homework. A homework item passed in the fragment arguments
 * fills the type badge, its tinted background and a first question count as soon as the views
 * exist, and then loadData(0, 1) is called. onProcess fetches the dictation details for that
 * item's homeworkId. onGet stores the result and showDictationInfo writes the publish and end
 * times, the play count and the speed label, and hands the course list to a RecyclerView adapter.
 * Each course row shows its name and its contents as tags. homeworkItem must be read in
 * onCreateImpl before onViewCreatedImpl uses it, and the adapter must exist before a result
 * arrives.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDictationInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.homework.adapter.HomeworkListAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.GradientDrawableBuilder;
import com.cyvorio.rc.teacher.widgets.TagGroupView;

import java.util.List;

public class DictationDetailFragment extends BaseUIFragment<UIFragmentHelper> {

    private TextView typeView;
    private TextView questionTotalView;
    private TextView timeView;
    private TextView endTimeView;
    private TextView repeatView;
    private TextView interceptView;
    private RecyclerView contentView;
    private DictationAdapter adapter;

    /**
     * Read from the "homework_detail" argument; it must be non-null by onViewCreatedImpl, which
     * dereferences it without a check.
     */
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    /**
     * Holds the last fetched result, assigned in onGet.
     */
    private OnlineDictationInfo dictationInfo;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("homework_detail");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_homework_ch_dictation, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("练习概览");
        getUIFragmentHelper().getBoxTitleBar().setSubTitle(homeworkItem.subTitle, ContextCompat.getColor(getActivity(), R.color.color_90969e));
        timeView = (TextView) view.findViewById(R.id.homework_detail_time);
        typeView = (TextView) view.findViewById(R.id.homework_detail_type);
        questionTotalView = (TextView) view.findViewById(R.id.homework_detail_question_total);
        endTimeView = (TextView) view.findViewById(R.id.homework_detail_end_time);
        repeatView = (TextView) view.findViewById(R.id.tv_repeate);
        interceptView = (TextView) view.findViewById(R.id.tv_intercept);
        contentView = (RecyclerView) view.findViewById(R.id.rv_content);
        // The adapter is attached before loadData is called, so the later setCourses call in
        // showDictationInfo always has a target.
        adapter = new DictationAdapter();
        contentView.setLayoutManager(new LinearLayoutManager(getContext()));
        contentView.setAdapter(adapter);
        setHomeworkTypeText(typeView, homeworkItem);
        // The count from the list item is shown first; showDictationInfo replaces it with the
        // fetched questionCount.
        questionTotalView.setText(homeworkItem.questionCount + "道");
        loadData(0, 1);
    }


    @Override
    public BaseObject onProcess(int job, int type, Object... params) {
        super.onProcess(job, type, params);
        // The URL depends only on the homework id, so the job and type arguments do not change
        // what is fetched; DataAcquirer fills a fresh OnlineDictationInfo.
        String url = OnlineServices.dictationDetailUrl(homeworkItem.homeworkId);
        return (BaseObject) new DataAcquirer().get(url, new OnlineDictationInfo());
    }

    @Override
    public void onGet(int job, int type, BaseObject baseObject, Object... params) {
        super.onGet(job, type, baseObject, params);
        // This assumes the object is the OnlineDictationInfo requested in onProcess; any other
        // BaseObject subtype makes the cast throw ClassCastException.
        dictationInfo = (OnlineDictationInfo) baseObject;
        showDictationInfo(dictationInfo);
    }

    private void showDictationInfo(OnlineDictationInfo info) {
        adapter.setCourses(info.courseList);
        questionTotalView.setText(info.questionCount + "道");
        // pubTime is in seconds and is multiplied by 1000L so the product is computed as a long;
        // for example, 1,700,000,000 seconds gives 1,700,000,000,000 ms, which is beyond the int
        // range.
        timeView.setText(DateUtils.formatDate(info.pubTime * 1000L) + "  " + DateUtils.formatTime(info.pubTime * 1000L) + " 布置");


        String endTime;
        // An endTime of -1 is the marker for no deadline; any other value is formatted like
        // pubTime.
        if (info.endTime == -1L) {
            endTime = "不限时间";
        } else {
            endTime = DateUtils.formatDate(info.endTime * 1000L) + "  " + DateUtils.formatTime(info.endTime * 1000L) + " 截止";
            // The closed suffix depends on endStatus from the list item, not on the fetched info,
            // so it reflects the state at the time the item was passed in.
            if (homeworkItem.endStatus == 1) {
                endTime = endTime + "(已截止)";
            }
        }
        endTimeView.setText(endTime);

        repeatView.setText("播放次数:" + info.repeatTimes + " 次");

        // Only gap times of -1, 3, 5 and 7 have a suffix; any other value leaves speed empty, so
        // the label shows just its prefix.
        String speed = "";
        if (info.gapTime == -1) {
            speed = ":手动下一题";
        } else if (info.gapTime == 3) {
            speed = ":快速";
        } else if (info.gapTime == 5) {
            speed = ":中速";
        } else if (info.gapTime == 7) {
            speed = ":慢速";
        }
        interceptView.setText("听写速度" + speed);
    }

    /**
     * Maps the questionType code to a label, then tints a rounded background by subject. The
     * branches are checked in order, so only the first match applies. The later duplicate checks
     * for "40" and "18" can never be reached.
     */
    protected void setHomeworkTypeText(TextView homeworkTv, OnlineHomeworkInfo.HomeworkItem homeworkItem) {
        if ("30".equals(homeworkItem.questionType)) {
            homeworkTv.setText("复习巩固");
        } else if ("0".equals(homeworkItem.questionType)) {
            homeworkTv.setText("口算练习");
        } else if ("1".equals(homeworkItem.questionType)) {
            homeworkTv.setText("基础训练");
        } else if ("5".equals(homeworkItem.questionType)) {
            homeworkTv.setText("智能练习");
        } else if ("10".equals(homeworkItem.questionType)) {
            homeworkTv.setText("字词练习");
        } else if ("11".equals(homeworkItem.questionType)) {
            homeworkTv.setText("拼音");
        } else if ("20".equals(homeworkItem.questionType)) {
            homeworkTv.setText("词汇");
        } else if ("21".equals(homeworkItem.questionType)) {
            homeworkTv.setText("听说练习");
        } else if ("22".equals(homeworkItem.questionType)) {
            homeworkTv.setText("句型");
        } else if ("23".equals(homeworkItem.questionType)) {
            homeworkTv.setText("朗读背诵");
        } else if ("24".equals(homeworkItem.questionType)) {
            homeworkTv.setText("朗读背诵");
        } else if ("31".equals(homeworkItem.questionType)) {
            homeworkTv.setText("专题训练");
        } else if ("12".equals(homeworkItem.questionType)) {
            homeworkTv.setText("诗词练习");
        } else if ("3".equals(homeworkItem.questionType)) {
            homeworkTv.setText("分步解题");
        } else if (Utils.isReadingType(homeworkItem.questionType)) {
            homeworkTv.setText("阅读练习");
        } else if ("14".equals(homeworkItem.questionType)) {
            // Subject "2" changes the label for code "14" and for the final fallback; every other
            // subject gets the second text.
            if (TextUtils.equals(homeworkItem.subject, "2")) {
                homeworkTv.setText("随堂练");
            } else {
                homeworkTv.setText("精选练习");
            }
        } else if ("35".equals(homeworkItem.questionType)) {
            homeworkTv.setText("课前预习");
        } else if ("36".equals(homeworkItem.questionType)) {
            homeworkTv.setText("听说");
        } else if ("39".equals(homeworkItem.questionType)) {
            homeworkTv.setText("课后习题");
        } else if ("40".equals(homeworkItem.questionType)) {
            homeworkTv.setText("纸质口算");
        } else if ("306".equals(homeworkItem.questionType)) {
            homeworkTv.setText("期中复习");
        } else if ("307".equals(homeworkItem.questionType)) {
            homeworkTv.setText("期末复习");
        } else if ("305".equals(homeworkItem.questionType)) {
            homeworkTv.setText("单元小测");
        } else if (TextUtils.equals("40", homeworkItem.questionType)) {
            homeworkTv.setText("纸质口算");
        }else if (TextUtils.equals("37", homeworkItem.questionType)) {
            homeworkTv.setText("强化训练");
        }else if ("18".equals(homeworkItem.questionType)) {
            homeworkTv.setText("视频精练");
        }else if (TextUtils.equals("34", homeworkItem.questionType)) {
            homeworkTv.setText("猜字谜");
        }else if ("18".equals(homeworkItem.questionType)) {
            homeworkTv.setText("视频精练");
        }else if ("48".equals(homeworkItem.questionType)) {
            homeworkTv.setText("听写");
        } else {
            if (TextUtils.equals(homeworkItem.subject, "2")){
                homeworkTv.setText("课后巩固");
            }else {
                homeworkTv.setText("综合训练");
            }
        }
        // A switch on a String throws NullPointerException for a null subject; unknown subjects
        // get the same color as "0".
        switch (homeworkItem.subject) {
            case "0":
                setRoundBackground(homeworkTv, Color.rgb(0, 204, 191));
                break;
            case "1":
                setRoundBackground(homeworkTv, Color.rgb(255, 130, 91));

                break;
            case "2":
                setRoundBackground(homeworkTv, Color.rgb(210, 123, 213));

                break;
            case "10":
                setRoundBackground(homeworkTv, Color.rgb(124, 117, 251));

                break;
            default:
                setRoundBackground(homeworkTv, Color.rgb(0, 204, 191));
                break;
        }
        // Called last, after the label text and the background, with the same subject and code.
        HomeworkListAdapter.bindLabelStyle(homeworkItem.subject, homeworkItem.questionType, homeworkTv);
    }

    /**
     * Gives the view a solid, color-filled background with 4dp rounded corners, converted to
     * pixels by UIUtils.dip2px.
     */
    protected void setRoundBackground(View roundView, int color) {
        final GradientDrawable bgDrawable = new GradientDrawableBuilder()
                .start(getContext())
                .setColor(color)
                .setCornerRadius((float) UIUtils.dip2px(4.0F))
                .build();
        // View.setBackground exists only from API 16; older devices fall back to
        // setBackgroundDrawable, which does the same job.
        if (Build.VERSION.SDK_INT >= 16) {
            roundView.setBackground(bgDrawable);
        } else {
            roundView.setBackgroundDrawable(bgDrawable);
        }
    }


    /**
     * Looks up the title and tag views once per inflated row, so rebinding a recycled row only
     * sets data.
     */
    public static class DictationHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TagGroupView tagGroupView;

        public DictationHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            tagGroupView = (TagGroupView) itemView.findViewById(R.id.tg_view);
        }

        /**
         * The course name goes to the title and its contents list becomes the tags.
         */
        public void bindCourse(OnlineDictationInfo.CourseInfo info) {
            titleView.setText(info.courseName);
            tagGroupView.setTags(info.contents);
        }
    }

    public static class DictationAdapter extends RecyclerView.Adapter {

        /**
         * Null until setCourses runs; getItemCount treats null as an empty list.
         */
        private List<OnlineDictationInfo.CourseInfo> courses;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only DictationHolder instances,
            // whatever the viewType.
            bindHolder((DictationHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setCourses(List<OnlineDictationInfo.CourseInfo> courses) {
            // The list is stored as given, not copied, and notifyDataSetChanged rebinds every row.
            this.courses = courses;
            notifyDataSetChanged();
        }

        public DictationHolder createHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false lets the row take its layout params
            // from the RecyclerView, which attaches the row itself.
            return new DictationHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ch_dictation_item, parent, false));
        }

        public void bindHolder(DictationHolder holder, int position) {
            holder.bindCourse(courses.get(position));
        }

        @Override
        public int getItemCount() {
            // A null list shows no rows instead of failing.
            return courses == null ? 0 : courses.size();
        }
    }


}

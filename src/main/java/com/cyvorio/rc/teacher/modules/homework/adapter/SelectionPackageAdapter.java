/*
 * Renders a course's question packages. Each row shows an icon chosen from the package name, a
 * two-line styled title with the question count, the knowledge range, and a select button. The
 * button toggles the whole package. If rightCount is above zero it clears the selection; otherwise
 * it selects every id in questionIdList. It keeps rightCount/knowledgeNames and
 * selectedCount/questionIds in step, then redraws and passes the package to the HomeworkService's
 * clearSelectionPackage. bind must be called before any tap, because the click handler uses the
 * service and subject that bind sets.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;

import java.util.HashMap;

/**
 * 题包选择
 */
public class SelectionPackageAdapter extends SingleTypeAdapter<OnlineCourseTree.Course.SelectionPackage> {

    public OnlineCourseTree.Course course;
    /**
     * Supplied through bind rather than the constructor; null until bind runs.
     */
    private HomeworkService homeworkService;
    public Context mContext;
    /**
     * Sent as the "subject" parameter of the click analytics event.
     */
    private String subject;

    public SelectionPackageAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    public void bind(HomeworkService homeworkService, OnlineCourseTree.Course course, String subject) {
        this.course = course;
        this.homeworkService = homeworkService;
        this.subject = subject;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = View.inflate(mContext, R.layout.layout_selection_item, null);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_package_name_and_num);
            holder.selectView = (TextView) view.findViewById(R.id.tv_btn_select);
            holder.rangeView = (TextView) view.findViewById(R.id.tv_question_range);
            holder.topContentView = (RelativeLayout) view.findViewById(R.id.rl_top_content);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        final OnlineCourseTree.Course.SelectionPackage selectionPackage = getItem(i);

        // Keeps the default icon unless the name exactly equals the basic or the advanced package
        // name; an empty or null name also keeps the default.
        int imageId = R.drawable.icon_selection_package;
        if (!TextUtils.isEmpty(selectionPackage.packageName)) {
            if (TextUtils.equals("基础题包", selectionPackage.packageName)) {
                imageId = R.drawable.ic_basic_package;
            } else if (TextUtils.equals("进阶题包", selectionPackage.packageName)) {
                imageId = R.drawable.ic_advanced_package;
            }
        }
        holder.iconView.setImageResource(imageId);

        // Requires a non-null packageName, since its length bounds the spans. For a 4-character
        // name and questionNum 12, [0,4) gets dark, 17dp, bold styling, and [4,end) gets grey,
        // 13dp; that second span includes the newline.
        SpannableString title = new SpannableString(selectionPackage.packageName + "\n题包共" + selectionPackage.questionNum + "题");
        title.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_333333)), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(17, true), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, selectionPackage.packageName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_9298a1)), selectionPackage.packageName.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setSpan(new AbsoluteSizeSpan(13, true), selectionPackage.packageName.length(), title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.titleView.setText(title);

        SpannableString range = new SpannableString("出题范围：\n" + selectionPackage.knowledgeText);
        // The first 5 characters are the range label: four characters plus the full-width colon,
        // all before the newline.
        range.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.rangeView.setText(range);

        // Any chosen count shows in the text and selects the button. For example, rightCount 8
        // reads 已选8题, while 0 reads 选入.
        holder.selectView.setText(selectionPackage.rightCount > 0 ? ("已选" + selectionPackage.rightCount + "题") : "选入");
        holder.selectView.setSelected(selectionPackage.rightCount > 0);
        holder.selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Both analytics events are sent before the selection changes, whichever way the
                // tap goes.
                UmengUtils.onEvent(UmengUtils.clickOptIn);
                HashMap<String, String> params = new HashMap<>();
                params.put("subject", subject);
                params.put("packageName", selectionPackage.packageName);
                UmengUtils.logEvent("assign_homework_selected_package_click_opt_in", params);
                // 如果当前已选择题包，则清除，否则题包全选
                if (selectionPackage.rightCount > 0) {
                    selectionPackage.knowledgeNames.clear();
                    selectionPackage.rightCount = 0;
                    // 题包详情里选的题 (questionIds, selectedCount) 一并移除
                    selectionPackage.selectedCount = 0;
                    selectionPackage.questionIds.clear();
                } else {
                    // rightCount becomes questionNum while the id lists grow by questionIdList.
                    // The counts and lists agree only when questionIdList holds exactly
                    // questionNum ids.
                    selectionPackage.rightCount = selectionPackage.questionNum;
                    selectionPackage.knowledgeNames.addAll(selectionPackage.questionIdList);
                    // 作业服务按 selectedCount 计数, 按 questionIds 提交
                    selectionPackage.selectedCount = selectionPackage.rightCount;
                    selectionPackage.questionIds.addAll(selectionPackage.questionIdList);
                }
                // Redraws first so the button reflects the new rightCount, then hands the changed
                // package to the service.
                notifyDataSetChanged();
                homeworkService.clearSelectionPackage(selectionPackage);
            }
        });

        return view;
    }

    public static class Holder {
        ImageView iconView;
        TextView selectView;
        TextView titleView;
        public RelativeLayout topContentView;
        TextView rangeView;
    }
}

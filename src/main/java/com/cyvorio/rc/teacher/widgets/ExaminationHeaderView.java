/*
 * Shows an exam's header as four stacked text rows: title, a combined
 * grade/class/duration/question line, the submitted-over-total count and a completion state.
 * initView builds the rows once, setData fills them from an OnlineExaminationDetailInfo, and
 * setExamNum and the two state methods update single rows afterwards.
 */
package com.cyvorio.rc.teacher.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.modules.beans.OnlineExaminationDetailInfo;
import com.solsabex.framework.utils.UIUtils;

/**
 * 考试详情的头部：考试名称、班级、时长和题数，参加人数，以及是否全部完成
 */
public class ExaminationHeaderView extends LinearLayout {

    private TextView titleText;
    private TextView infoText;
    private TextView numText;
    private TextView stateText;

    public ExaminationHeaderView(Context context) {
        super(context);
        initView();
    }

    /**
     * 建好各行，重复调用不会再建
     */
    public void initView() {
        // The title row doubles as the already-built flag.
        if (titleText != null) {
            return;
        }
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        int padding = UIUtils.dip2px(getContext(), 15);
        setPadding(padding, padding, padding, padding);
        titleText = addText(18, 0xff333333);
        infoText = addText(13, 0xff9298a1);
        numText = addText(13, 0xff4f6171);
        stateText = addText(13, 0xff3ba3f3);
    }

    private TextView addText(int sizeSp, int color) {
        TextView text = new TextView(getContext());
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(color);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setData(OnlineExaminationDetailInfo info) {
        if (info == null) {
            return;
        }
        titleText.setText(info.title);
        // Grade and class are joined with no separator; trim() strips the two-space prefix of a
        // later part when nothing precedes it.
        StringBuilder sb = new StringBuilder();
        if (info.grade != null) {
            sb.append(info.grade);
        }
        if (info.className != null) {
            sb.append(info.className);
        }
        // duration is in seconds, as the paper's
        if (!TextUtils.isEmpty(info.duration)) {
            // Whole minutes by integer division, e.g. 3600 gives 60 and 90 gives 1; duration must
            // parse as an int.
            sb.append("  时长").append(Integer.parseInt(info.duration) / 60).append("分钟");
        }
        if (info.questionNum != null) {
            sb.append("  共").append(info.questionNum).append("题");
        }
        infoText.setText(sb.toString().trim());
        setExamNum(info);
    }

    /**
     * 参加人数 / 班级人数
     */
    public void setExamNum(OnlineExaminationDetailInfo info) {
        // Expects a non-null info; setData only gets here after its own null check.
        numText.setText("参加测试 " + info.submitStudentNum + "/" + info.studentNum + " 人");
    }

    public void showCompleteState() {
        stateText.setText("已全部完成");
    }

    public void showIncompleteState() {
        stateText.setText("未全部完成");
    }
}

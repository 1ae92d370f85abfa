/*
 * Fills the header of an English dubbing video page from server beans, then switches its bottom
 * area among a no-submission panel, a submission summary and a question summary. initView inflates
 * the layout and binds every child, so it runs in both constructors before any other method.
 * setData fills the video details and topic chips, and setCommitContentData fills the submission
 * counts and average. updateCoinStatus shows or hides the coin row depending on a status code.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDubbingOverviewDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnDubbingVideoDetail;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;

import java.util.List;

public class EnDubbingVideoHeaderView extends LinearLayout {
    /**
     * Public so callers can reach the coin row directly; updateCoinStatus fills them, and they
     * stay null until initView has run.
     */
    public TextView gainedCoinText, receiveCoinText;
    public View homeworkCoinLayout;
    private TextView videoNameText, videoFromText, countText,  commitCountText, averageText, questionCountText, questionKeywordText;
    private StarView starView;
    private LinearLayout keywordContainer;
    /**
     * These are three alternative bottom panels, and each show method below leaves exactly one of
     * them visible.
     */
    private View noCommitLayout, commitContentLayout, questionContentLayout;

    public EnDubbingVideoHeaderView(@NonNull Context context) {
        super(context);
        // Both constructors inflate and bind the children at once, so every setter can be called
        // right after construction.
        initView();
    }

    public EnDubbingVideoHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each setVisibility here is paired with VdsAgent.onSetViewVisibility, which reports the same
     * change to the GrowingIO agent; keep the two calls together when editing.
     */
    public void showNoCommitView() {
        noCommitLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(noCommitLayout, VISIBLE);
        commitContentLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(commitContentLayout, GONE);
        questionContentLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(questionContentLayout, GONE);
    }

    public void showQuestionContent() {
        noCommitLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(noCommitLayout, GONE);
        commitContentLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(commitContentLayout, GONE);
        questionContentLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(questionContentLayout, VISIBLE);
    }

    public void showCommitContent() {
        noCommitLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(noCommitLayout, GONE);
        commitContentLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(commitContentLayout, VISIBLE);
        questionContentLayout.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(questionContentLayout, GONE);
    }

    /**
     * Shows "submitted / total" from s.a and s.b, with a colour span over the submitted count
     * in the built string, plus the average from r.
     */
    public void setCommitContentData(OnlineDubbingOverviewDetailInfo detailInfo) {
        // The text is the fixed label followed by the submitted and total counts, so submitCount
        // 12 and studentCount 30 give the label and then "12 / 30".
        SpannableString spannableString = new SpannableString("提交人数：" + detailInfo.submitData.submitCount + " / " + detailInfo.submitData.studentCount);
        // The span starts at index 5, which is the length of the fixed label, and ends after the
        // digits of submitCount. With 12 it covers indices 5 to 7 and colours only "12", so a
        // change to the label text needs a new offset.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#01AFFE")), 5, 5 + String.valueOf(detailInfo.submitData.submitCount).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        commitCountText.setText(spannableString);

        // avgRate is appended as it stands, with no rounding or formatting.
        averageText.setText("平均分" + detailInfo.avgRate);
    }

    public void setData(OnlineEnDubbingVideoDetail result) {
        videoNameText.setText(result.videoName);
        starView.setStar(result.difficulty);
        // knowledges must be non-null because setTopicView calls size() on it directly.
        setTopicView(result.knowledges);

        // When keyWords is null the keyword text is left untouched and keeps whatever an earlier
        // call set.
        if (result.keyWords != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String keyword : result.keyWords) {
                // Three spaces follow every keyword, the last one included, so ["a","b"] becomes
                // "a   b   ".
                stringBuilder.append(keyword).append("   ");
            }
            String text = stringBuilder.toString();
            questionKeywordText.setText(text);
        }

        countText.setText("被布置" + result.totalTimes + "次");
        questionCountText.setText("配音：共" + result.subCount + "句");

        // INVISIBLE rather than GONE keeps the source line's space in the layout, so nearby rows
        // do not shift; any earlier text stays but is hidden.
        if (TextUtils.isEmpty(result.source)) {
            videoFromText.setVisibility(INVISIBLE);
            VdsAgent.onSetViewVisibility(videoFromText, INVISIBLE);
        } else {
            videoFromText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(videoFromText, VISIBLE);
            videoFromText.setText("来源：" + result.source);
        }
    }

    private void setTopicView(List<String> topics) {
        // Clearing first lets setData run again without stacking old chips.
        keywordContainer.removeAllViews();
        for (int i = 0; i < topics.size(); i++) {
            // Only indexes 0 and 1 get a chip, so at most two topics are shown.
            if (i > 1) {
                break;
            }

            String content = topics.get(i);
            TextView tv = new TextView(getContext());
            tv.setBackgroundResource(R.drawable.bg_circle_25_stroke_1_color_8d969f);
            tv.setPadding(UIUtils.dip2px(11.0F), 0, UIUtils.dip2px(11.0F), 0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tv.setTextColor(getContext().getResources().getColor(R.color.color_8d969f));
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, UIUtils.dip2px(27.0F));
            // Only the chip at the list's last index loses its right margin. With three or more
            // topics that index is never reached, so both shown chips keep 10dp.
            layoutParams.rightMargin = UIUtils.dip2px(i == (topics.size() - 1) ? 0.0F : 10.0F);
            tv.setLayoutParams(layoutParams);
            tv.setText(content);
            keywordContainer.addView(tv);
        }
    }

    public void updateCoinStatus(String result, int status) {
        // Status 1 is tested first and && short-circuits, so result is parsed only for status 1. A
        // non-numeric result there throws NumberFormatException, and a count of 0 or less falls
        // through to the hidden branch.
        if (status == 1 && Integer.parseInt(result) > 0) {
            homeworkCoinLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(homeworkCoinLayout, VISIBLE);
            String coinHtml = "可领取：<font color=\"#ffec00\"><b>" + result + "金币</b></font>";
            StringUtils.setHtmlText(gainedCoinText, coinHtml);
            receiveCoinText.setText("领取");
            // Selected is false only in the claimable state; the claimed and expired states below
            // set it to true.
            receiveCoinText.setSelected(false);
        } else if (status == 2) {
            homeworkCoinLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(homeworkCoinLayout, VISIBLE);
            String coinHtml = "已领取：<font color=\"#ffec00\"><b>" + result + "金币</b></font>";
            StringUtils.setHtmlText(gainedCoinText, coinHtml);
            receiveCoinText.setText("已领取");
            receiveCoinText.setSelected(true);
        } else if (status == 3) {
            homeworkCoinLayout.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(homeworkCoinLayout, VISIBLE);
            String coinHtml = "未领取：<font color=\"#ffec00\"><b>" + result + "金币</b></font>";
            StringUtils.setHtmlText(gainedCoinText, coinHtml);
            receiveCoinText.setText("已过期");
            receiveCoinText.setSelected(true);
        } else {
            homeworkCoinLayout.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(homeworkCoinLayout, GONE);
        }
    }

    private void initView() {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_en_dubbing_video_introduce, this);
        videoNameText = findViewById(R.id.tv_video_name);
        starView = findViewById(R.id.starView);
        videoFromText = findViewById(R.id.tv_video_from);
        countText = findViewById(R.id.tv_count);
        keywordContainer = findViewById(R.id.ll_keyword_container);

        noCommitLayout = findViewById(R.id.layout_no_commit);
        commitContentLayout = findViewById(R.id.layout_commit_content);
        commitCountText = findViewById(R.id.tv_commit_count);
        averageText = findViewById(R.id.tv_average);

        questionContentLayout = findViewById(R.id.layout_question_content);
        questionCountText = findViewById(R.id.tv_question_count);
        questionKeywordText = findViewById(R.id.tv_question_keyword);

        gainedCoinText = (TextView) this.findViewById(R.id.homework_gained_coin);
        receiveCoinText = (TextView) this.findViewById(R.id.homework_receive_coin);
        homeworkCoinLayout = this.findViewById(R.id.layout_homework_coin);
    }
}

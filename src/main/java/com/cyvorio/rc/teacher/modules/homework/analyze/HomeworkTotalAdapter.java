/*
 * Binds homework question rows in a RecyclerView, colouring each row's progress ring and nav
 * background by its right rate and marking one selected row. Rows with sub-questions show as
 * passage headers with an icon or pinyin text, while plain rows show the rate ring. Rows sharing a
 * non-empty videoId form video runs: the first row of a run gets a numbered video header, and a
 * line joins consecutive rows of the same run. setSelectedPosition moves the selection and decides
 * whether later binds animate the ring.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleRecycleViewAdapter;
import com.solsabex.framework.app.holder.HashViewHolder;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;

public class HomeworkTotalAdapter extends SingleRecycleViewAdapter {
    /**
     * Starts at 0, so the first row is selected before any call; a negative value leaves every nav
     * unselected.
     */
    private int selectedPosition = 0;
    private View.OnClickListener clickListener;
    /**
     * Kept until the next setSelectedPosition call, so it also decides whether rows scrolled into
     * view later animate their ring.
     */
    private boolean animate;

    public HomeworkTotalAdapter(Context context, View.OnClickListener listener) {
        super(context);
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HashViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemHolder(parent, viewType);
    }

    /**
     * The one listener passed to the constructor is attached to every row, so rows are told apart
     * only by the position tag set at the end of bindItem.
     */
    public HashViewHolder inflateItemHolder(ViewGroup parent, int viewType) {
        View contentView = View.inflate(context, R.layout.layout_work_question_item, null);
        HashViewHolder viewHolder = new HashViewHolder(contentView);
        viewHolder.getView(R.id.rate_progress);
        viewHolder.getView(R.id.icon_section);
        viewHolder.getView(R.id.rate_txt);
        viewHolder.getView(R.id.question_index);
        viewHolder.getView(R.id.nav);
        viewHolder.getView(R.id.read_index);
        viewHolder.getView(R.id.tv_pinyin_content);
        viewHolder.getView(R.id.read_bg_iv);
        viewHolder.getView(R.id.read_num);
        viewHolder.getView(R.id.id_video_line);
        viewHolder.itemView.setOnClickListener(clickListener);
        return viewHolder;
    }

    public void bindItem(HashViewHolder viewHolder, int position) {
        QuestionSectionItem.QuestionItem item = (QuestionSectionItem.QuestionItem) getItem(position);
        // A null item leaves the recycled views exactly as the previous binding left them.
        if (item == null) {
            return;
        }
        ProgressCircleView rateProgress = (ProgressCircleView) viewHolder.getView(Integer.valueOf(R.id.rate_progress));
        ImageView iconSection = (ImageView) viewHolder.getView(Integer.valueOf(R.id.icon_section));
        TextView rateTxt = (TextView) viewHolder.getView(Integer.valueOf(R.id.rate_txt));
        TextView questionIndex = (TextView) viewHolder.getView(Integer.valueOf(R.id.question_index));
        View readIndexView = viewHolder.getView(Integer.valueOf(R.id.read_index));
        TextView tvPinyinContent = (TextView) viewHolder.getView(Integer.valueOf(R.id.tv_pinyin_content));
        ImageView readBgIv = (ImageView) viewHolder.getView(Integer.valueOf(R.id.read_bg_iv));
        TextView readNum = (TextView) viewHolder.getView(Integer.valueOf(R.id.read_num));
        View videoLine = viewHolder.getView(Integer.valueOf(R.id.id_video_line));
        View nav = viewHolder.getView(Integer.valueOf(R.id.nav));
        nav.setVisibility(View.VISIBLE);

        // A negative rightRate means no submission: the label shows the no-submission text at 10sp
        // instead of a percentage at 12sp.
        rateTxt.setText(item.rightRate < 0 ? "无提交" : item.rightRate + "%");
        rateTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.rightRate < 0 ? 10 : 12);

        // Bands: 0 gets a grey ring with the red nav; 1 to 59 and any negative rate get red; 60 to
        // 79 get yellow; 80 and up get blue. For example, 75 picks the yellow ring and nav, and 80
        // the blue ones.
        if (item.rightRate == 0) {
            rateProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_eaebec));
            nav.setBackgroundResource(R.drawable.selector_nav_question_ff7f69);
        } else if (item.rightRate < 60) {
            rateProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_ff7f69));
            nav.setBackgroundResource(R.drawable.selector_nav_question_ff7f69);
        } else if (item.rightRate < 80) {
            rateProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_ffc750));
            nav.setBackgroundResource(R.drawable.selector_nav_question_ffc750);
        } else {
            rateProgress.setProgressColor(ContextCompat.getColor(context, R.color.color_5eb9ff));
            nav.setBackgroundResource(R.drawable.selector_nav_question_5eb9ff);
        }

        // For passage headers, questionNo must parse as an integer, or Integer.valueOf throws
        // NumberFormatException; it is shown as a Chinese numeral.
        if (item.subQuestions != null && !item.subQuestions.isEmpty()) {
            questionIndex.setText("第" + StringUtils.toChineseNumber(Integer.valueOf(item.questionNo).intValue()) + "篇");
            rateProgress.setVisibility(View.GONE);
            iconSection.setVisibility(View.VISIBLE);
            rateTxt.setVisibility(View.GONE);
            readIndexView.setVisibility(View.GONE);
            videoLine.setVisibility(View.GONE);
            // Replaces the rate-based nav background chosen above, so passage headers always use
            // the blue one.
            nav.setBackgroundResource(R.drawable.selector_nav_question_5eb9ff);
            ImageUtil.displayImage(item.iconUrl, iconSection, R.drawable.default_headphoto_img);
            // For questionType 115 the pinyin text fills the row, and the icon and index become
            // INVISIBLE, which keeps their space in the layout, unlike GONE.
            if (item.questionType == 115) {
                tvPinyinContent.setVisibility(View.VISIBLE);
                tvPinyinContent.setText(item.pinyinText);
                iconSection.setVisibility(View.INVISIBLE);
                questionIndex.setVisibility(View.INVISIBLE);
            } else {
                tvPinyinContent.setVisibility(View.GONE);
                iconSection.setVisibility(View.VISIBLE);
                questionIndex.setVisibility(View.VISIBLE);
            }
        } else {
            // Each visibility that the passage branch changes is set again here, because holders
            // are recycled between both kinds of row.
            if (!TextUtils.isEmpty(item.videoId)) {
                // Only the first row of a run of equal videoIds shows the header, numbered by how
                // many video runs occur up to this row.
                if (isSectionStart(position)) {
                    readIndexView.setVisibility(View.VISIBLE);
                    if (item.videoInfo != null) {
                        // A null video still shows the header, with the cover cleared.
                        ImageFetcher.getInstance().loadImage(item.videoInfo.coverUrl, new RoundDisplayer(readBgIv, Color.parseColor("#bac9d5"), 1.0f), 0);
                    } else {
                        readBgIv.setImageDrawable(null);
                    }
                    readNum.setText("视频" + countSectionsUpTo(position));
                } else {
                    readIndexView.setVisibility(View.GONE);
                }
                // The line is drawn when the next item belongs to the same video section.
                if (isNextItemContinuation(position)) {
                    videoLine.setVisibility(View.VISIBLE);
                } else {
                    videoLine.setVisibility(View.GONE);
                }
            } else {
                readIndexView.setVisibility(View.GONE);
                videoLine.setVisibility(View.GONE);
            }
            rateProgress.setVisibility(View.VISIBLE);
            iconSection.setVisibility(View.GONE);
            tvPinyinContent.setVisibility(View.GONE);
            rateTxt.setVisibility(View.VISIBLE);
            questionIndex.setVisibility(View.VISIBLE);
            questionIndex.setText(item.questionNo);

            rateProgress.setProgressPaintCap(Paint.Cap.BUTT);
            // The tag remembers the rate last drawn in this ring, so rebinding the same value, as
            // when only the selection changed, neither restarts the animation nor resets the
            // progress.
            if (rateProgress.getTag() == null
                    || ((Integer) rateProgress.getTag()) != item.rightRate) {
                rateProgress.setTag(item.rightRate);
                // Zero and negative rates are drawn as an empty ring without animation; positive
                // rates animate over 1000 ms only while the animate flag is on.
                if (item.rightRate > 0) {
                    if (animate) {
                        rateProgress.animateProgress(item.rightRate, 1000);
                    } else {
                        rateProgress.setProgress(item.rightRate);
                    }
                } else {
                    rateProgress.setProgress(0);
                }
            }
        }
        if (selectedPosition >= 0 && selectedPosition == position) {
            nav.setSelected(true);
        } else {
            nav.setSelected(false);
        }
        // Hands the row's position to the shared click listener through the itemView tag.
        viewHolder.itemView.setTag(position);
    }


    /**
     * Both the old and the new row are rebound, so the old nav loses its selected state and the
     * new one gains it; animate is stored first so those binds use it.
     */
    public void setSelectedPosition(int pos, boolean animate) {
        int lastPosition = selectedPosition;
        selectedPosition = pos;
        this.animate = animate;
        notifyItemChanged(lastPosition);
        notifyItemChanged(selectedPosition);
    }

    // 判断是否是一段 item 的第一个
    private boolean isSectionStart(int position) {
        // Called only for rows with a non-empty videoId; row 0 always starts a run, and any other
        // row starts one when its videoId differs from the row above.
        if (position >= getItemCount()) {
            return false;
        }
        if (position == 0) {
            return true;
        } else {
            return !TextUtils.equals(((QuestionSectionItem.QuestionItem) getItem(position)).videoId, ((QuestionSectionItem.QuestionItem) getItem(position - 1)).videoId);
        }
    }

    // 计算指定位置之前（包括该位置）有多少个独立的section
    private int countSectionsUpTo(int position) {
        // Starts from "" so that position 0 always counts as a new section, unless its
        // videoSection is also empty. Items with an empty videoSection between sections each start
        // a new run, but they do not raise the count.
        String lastSectionName = "";
        // For videoIds a, a, empty, b at position 3, the loop counts a, resets on the empty id
        // without counting, then counts b, giving 2. The ids a, empty, a also give 2, since the
        // empty id splits the same video into two runs.
        int sectionCount = 0;
        for (int i = 0; i <= position; i++) {
            String currentSectionName = ((QuestionSectionItem.QuestionItem) getItem(i)).videoId;
            if (!TextUtils.equals(lastSectionName, currentSectionName)) {
                if (!TextUtils.isEmpty(currentSectionName)) {
                    sectionCount++;
                }
                lastSectionName = currentSectionName;
            }
        }
        return sectionCount;
    }


    // 判断是否应显示视频合集线
    private boolean isNextItemContinuation(int position) {
        // Out-of-range positions, including the last row, never draw the line.
        if (position < getItemCount() - 1 && position >= 0) {
            int nextPosition = position + 1;
            return getItem(nextPosition) != null && TextUtils.equals(((QuestionSectionItem.QuestionItem) getItem(nextPosition)).videoId, ((QuestionSectionItem.QuestionItem) getItem(position)).videoId);
        }
        return false;
    }
}

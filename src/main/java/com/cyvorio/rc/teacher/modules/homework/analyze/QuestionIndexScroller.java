/*
 * Draws a horizontal strip of question indicators, one child of an inner LinearLayout per
 * QuestionItem, and keeps exactly one of them marked selected. bindItems builds every indicator
 * through createItemView, whose layout and decoration depend on homeworkType, and routes a click
 * on each to onItemClicked. A click reports the old and new index to the listener, raises
 * listViewScrollStatus, then moves the selection. scrollToIndex also moves the selection and
 * centres the chosen child, but returns at once while that flag is up. The video-section helpers
 * read the items list stored by bindItems.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.QuestionSectionItem.QuestionItem;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.ProgressCircleView;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.List;

/**
 * 题目指示器控件
 */
public class QuestionIndexScroller extends HorizontalScrollView {

    /**
     * Receives the index selected before the click and the clicked index; it is called before the
     * strip changes its own selection.
     */
    public interface OnIndexChangeListener {
        void onIndexChanged(int oldIndex, int newIndex);
    }

    /**
     * Holds one indicator per item in list order, so a child index equals an item index;
     * setSelectedIndex and scrollToIndex rely on that.
     */
    private LinearLayout container;
    private int screenWidth;
    private int count;
    /**
     * Index of the indicator marked selected; it survives bindItems calls and is only clamped
     * there.
     */
    private int selectedIndex;
    private OnIndexChangeListener indexChangeListener;
    private List<QuestionItem> items;

    /**
     * Set by every click while a listener is registered; while true, scrollToIndex ignores calls,
     * and only setListViewScrollStatus(false) clears it.
     */
    private boolean listViewScrollStatus = false;


    public QuestionIndexScroller(Context context) {
        super(context);
        initView();
    }

    public QuestionIndexScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public QuestionIndexScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The context must be an Activity or the cast throws; the width read here is what
        // scrollToIndex centres against.
        screenWidth = UIUtils.getScreenWidth((Activity)getContext());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        container = new LinearLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        container.setPadding(UIUtils.dip2px(6.0F), UIUtils.dip2px(18.0F), UIUtils.dip2px(6.0F), UIUtils.dip2px(7.0F));
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    /**
     * Rebuilds every item view from scratch. selectedIndex is kept across calls and is moved back
     * to the last item when the new list is shorter.
     */
    public void bindItems(List<QuestionItem> items, int homeworkType) {
        container.removeAllViews();
        // Stored before the loop so that createItemView's section helpers, which read this list,
        // see the new items.
        this.items = items;
        count = items.size();
        // A single LayoutParams instance with 10dp side margins is set on every indicator.
        final LinearLayout.LayoutParams marginsParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        marginsParams.setMargins(UIUtils.dip2px(10.0F), 0, UIUtils.dip2px(10.0F), 0);
        for (int i = 0; i < count; i++) {
            View indexView = createItemView(items.get(i), homeworkType);
            container.addView(indexView);
            indexView.setLayoutParams(marginsParams);
            final int itemIndex = i;
            indexView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    onItemClicked(itemIndex);
                }

            });
        }
        // Keeps the old selection when it still fits: with selectedIndex 7 and a new list of 5 it
        // becomes 4; an empty list gives 0 and nothing is marked.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        if (count > 0) {
            container.getChildAt(selectedIndex).setSelected(true);
        }
    }

    private View createItemView(final QuestionItem item, int homeworkType) {
        View indexView = View.inflate(getContext(), R.layout.layout_work_question_item, null);
        // Type 0 fills the progress-ring layout, type 1 switches to the student layout, and any
        // other value returns the plain inflated layout with no data bound.
        if (homeworkType == 0) {
            indexView = View.inflate(getContext(), R.layout.layout_work_question_item, null);
            final ProgressCircleView progressView = (ProgressCircleView) indexView.findViewById(R.id.rate_progress);
            ImageView iconView = (ImageView) indexView.findViewById(R.id.icon_section);
            TextView rateText = (TextView) indexView.findViewById(R.id.rate_txt);
            TextView indexText = (TextView) indexView.findViewById(R.id.question_index);
            View nav = indexView.findViewById(R.id.nav);
            nav.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nav, View.VISIBLE);
            // A negative rightRate shows a fixed text label at 10sp instead of a percentage at
            // 12sp.
            rateText.setText((item.rightRate < 0 ? "无提交" : item.rightRate + "%"));
            rateText.setTextSize((item.rightRate < 0 ? 10f : 12f));
            // Items with sub-questions get a Chinese ordinal built from questionNo, which must
            // parse as an integer or Integer.valueOf throws, and show the item picture in place of
            // the ring and rate.
            if (item.subQuestions == null || item.subQuestions.isEmpty()) {
                indexText.setText(item.questionNo);
            } else {
                indexText.setText("第" + StringUtils.toChineseNumber(Integer.valueOf(item.questionNo).intValue()) + "篇");
                progressView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(progressView, View.INVISIBLE);
                iconView.setVisibility(View.VISIBLE);
                rateText.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(rateText, View.INVISIBLE);
                ImageUtil.displayImage(item.picture, iconView, R.drawable.default_headphoto_img);
            }
            progressView.setProgressPaintCap(Paint.Cap.BUTT);
            // Clamps the negative sentinel into a local after the label is set, so later colour
            // and animation code sees 0 while the shared item keeps its value.
            final double rate = item.rightRate < 0 ? 0 : item.rightRate;

            // Colour bands on the clamped rate: 59 falls in the first band, 60 to 79 in the
            // second, 80 and above in the third; the nav background follows the same band.
            if (rate < 60) {
                progressView.setProgressColor(ContextCompat.getColor(getContext(), R.color.color_ff7f69));
                nav.setBackgroundResource(R.drawable.selector_nav_question_ff7f69);
            } else if (rate < 80) {
                progressView.setProgressColor(ContextCompat.getColor(getContext(), R.color.color_ffc750));
                nav.setBackgroundResource(R.drawable.selector_nav_question_ffc750);
            } else {
                progressView.setProgressColor(ContextCompat.getColor(getContext(), R.color.color_5eb9ff));
                nav.setBackgroundResource(R.drawable.selector_nav_question_5eb9ff);
            }
            // Animates the ring from 0 to the rate over one second with deceleration; at fraction
            // 0.5 a rate of 75 draws (int)37.5 = 37.
            if (rate > 0) {
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                valueAnimator.setDuration(1000L);
                valueAnimator.setInterpolator(new DecelerateInterpolator());
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float percent = (Float) animation.getAnimatedValue();
                        progressView.setProgress((int) (percent * rate));
                    }
                });
                valueAnimator.start();
            } else {
                progressView.setProgress(0);
            }
        } else if (homeworkType == 1) {
            indexView = View.inflate(getContext(), R.layout.layout_student_question_common_item, null);
            ImageView status = (ImageView) indexView.findViewById(R.id.status);
            TextView indexText = (TextView) indexView.findViewById(R.id.question_index);
            View readIndex = indexView.findViewById(R.id.read_index);
            ImageView readBg = (ImageView) indexView.findViewById(R.id.read_bg_iv);
            TextView readNum = (TextView) indexView.findViewById(R.id.read_num);
            View videoLine = indexView.findViewById(R.id.id_video_line);
            View nav = indexView.findViewById(R.id.nav);
            nav.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(nav, View.VISIBLE);
            indexText.setText(item.questionNo);
            if (!TextUtils.isEmpty(item.videoId)) {
                // The position comes from a questionId lookup, case-insensitive, and falls back to
                // 0 when no entry matches.
                int position = indexOfItem(item);
                if (isSectionStart(position)) {
                    readIndex.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(readIndex, View.VISIBLE);
                    if (item.videoInfo != null) {
                        ImageFetcher.getInstance().loadImage(item.videoInfo.coverUrl, new RoundDisplayer(readBg, Color.parseColor("#bac9d5"), 1.0f), 0);
                    }
                    // The video label counts how many video sections start up to and including
                    // this one.
                    readNum.setText("视频" + countSectionsUpTo(position));
                } else {
                    readIndex.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(readIndex, View.GONE);
                }

                // The line shows when the next item belongs to the same video section. A video
                // item followed by another video or no video, or one that ends the list, gets none.
                if (isNextItemContinuation(position)) {
                    videoLine.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(videoLine, View.VISIBLE);
                } else {
                    videoLine.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(videoLine, View.GONE);
                }
            } else {
                readIndex.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(readIndex, View.GONE);
                videoLine.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(videoLine, View.GONE);
            }
            // displayType 1 shows the item picture as the status image, whatever its correctness.
            if (item.displayType == 1) {
                ImageUtil.displayImage(item.picture, status, R.drawable.default_headphoto_img);
                nav.setBackgroundResource(R.drawable.selector_nav_question_5ebaff);
            } else {
                // Question types 29 and 70 are graded on rightRate: exactly 100 is right, exactly
                // 0 is wrong, anything else gets the half-right icon.
                if (item.questionType == 29 || item.questionType == 70) {
                    if (item.rightRate == 100) {
                        status.setImageResource(R.drawable.icon_student_question_right);
                        nav.setBackgroundResource(R.drawable.selector_nav_question_5ebaff);
                    } else if (item.rightRate == 0) {
                        status.setImageResource(R.drawable.icon_student_question_error);
                        nav.setBackgroundResource(R.drawable.selector_nav_question_ff7f69);
                    } else {
                        status.setImageResource(R.drawable.icon_student_question_right_half);
                        nav.setBackgroundResource(R.drawable.selector_nav_question_ffb41e);
                    }
                } else {
                    // Other question types use isRight alone; any value above 0 counts as right.
                    if (item.isRight > 0) {
                        status.setImageResource(R.drawable.icon_student_question_right);
                        nav.setBackgroundResource(R.drawable.selector_nav_question_5ebaff);
                    } else {
                        status.setImageResource(R.drawable.icon_student_question_error);
                        nav.setBackgroundResource(R.drawable.selector_nav_question_ff7f69);
                    }
                }
            }
        }
        return indexView;
    }

    /**
     * The listener sees the previous selectedIndex because it is called before setSelectedIndex
     * changes it.
     */
    private void onItemClicked(int index) {
        if (indexChangeListener != null) {
            setListViewScrollStatus(true);
            indexChangeListener.onIndexChanged(selectedIndex, index);
        }
        setSelectedIndex(index);
    }

    /**
     * Both the current and the new index must have a child in the container, so bindItems must
     * have added items first.
     */
    private void setSelectedIndex(int index) {
        container.getChildAt(selectedIndex).setSelected(false);
        selectedIndex = index;
        container.getChildAt(selectedIndex).setSelected(true);

    }

    public void scrollToIndex(int index) {
        if (listViewScrollStatus) {
            return;
        }
        // Out-of-range indexes are pulled to the nearest end: -3 becomes 0, and count 5 with index
        // 9 becomes 4.
        if (index < 0) {
            index = 0;
        } else if (index >= count) {
            index = count - 1;
        }
        setSelectedIndex(index);
        View child = container.getChildAt(index);
        // Targets the child's centre minus half the screen width; with left 400, width 100 and
        // screen 1080 that is -90, which HorizontalScrollView clamps to the start.
        smoothScrollTo(child.getLeft() + child.getMeasuredWidth() / 2 - screenWidth / 2, 0);
    }

    public void setListViewScrollStatus(boolean status) {
        listViewScrollStatus = status;
    }

    public boolean getListViewScrollStatus() {
        return listViewScrollStatus;
    }

    public void setIndexChangeListener(OnIndexChangeListener listener) {
        indexChangeListener = listener;
    }

    /**
     * A section starts at index 0 or wherever videoId differs from the previous item; for ids [A,
     * A, B, empty, B] the starts are 0, 2, 3 and 4, and an index past the end is never a start.
     */
    private boolean isSectionStart(int index) {

        if (index >= getItemCount()) {
            return false;
        } else if (index == 0) {
            return true;
        } else {
            return !TextUtils.equals(getItem(index).videoId, getItem(index - 1).videoId);
        }
    }

    /**
     * Counts only starts with a non-empty videoId, so for ids [A, A, B, empty, B] position 4
     * yields 3 while position 1 yields 1.
     */
    private int countSectionsUpTo(int position) {
        int count = 0;
        for (int i = 0; i <= position; i++) {
            if (!TextUtils.isEmpty(getItem(i).videoId) && isSectionStart(i)) {
                count++;
            }
        }
        return count;
    }

    private boolean isNextItemContinuation(int position) {
        // The last item and negative positions never continue; otherwise two null videoIds also
        // compare equal through TextUtils.equals.
        if(position >= getItemCount()-1||position < 0){
            return false;
        }else if(getItem(position+1)!=null&&TextUtils.equals(getItem(position+1).videoId, getItem(position).videoId)) {
            return true;
        }else{
            return false;
        }
    }

    private QuestionItem getItem(int position) {
        // Returns null outside the list, but items itself must already be set or size() throws.
        if(position<0||position>=items.size())return null;
        return items.get(position);
    }

    public List<QuestionItem> getItems(){
        return items;
    }

    private int getItemCount(){
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the first index whose questionId matches ignoring case, and 0 both for an empty list
     * and for no match.
     */
    private int indexOfItem(QuestionItem item){
        if (items == null || items.size() == 0) return 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            QuestionItem entry = items.get(i);
            if (entry.questionId.equalsIgnoreCase(item.questionId)) {
                return i;
            }
        }
        return 0;
    }

}

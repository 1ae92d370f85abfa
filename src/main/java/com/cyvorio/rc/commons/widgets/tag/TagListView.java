/*
 * Lays out tag children in rows that wrap at the content width, aligned left, right or centered,
 * and lets a drag move one tag onto another tag's slot to reorder it. Strings become TagView
 * children, or for build tags TagParentView wrappers holding a TagBuildTextView, and each view
 * carries its list index as its tag object. onMeasure counts rows and finds the tallest child
 * height. onLayout stores every child's corner in positions, and a drop in the drag helper maps
 * the released view to the nearest stored slot and moves it there. Child clicks come back to
 * onClick, which forwards them to whichever listeners are set.
 */
package com.cyvorio.rc.commons.widgets.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TagListView extends ViewGroup implements View.OnClickListener {
    /**
     * Created in init after the attributes are read, so it uses the configured drag sensitivity;
     * interception, touch processing and settling all go through it.
     */
    private ViewDragHelper dragHelper;

    /**
     * Number of horizontal divider lines that onDraw paints, 55dp apart; 0 draws none.
     */
    private int lineCount = 0;

    private int verticalInterval;
    private int horizontalInterval;
    /**
     * Extra space added below the top padding before the first row in onLayout; the measured
     * height does not include it.
     */
    private int verticalOffset;
    /**
     * Height of the tallest child, recomputed by measureRows; the measured height and every
     * child's layout bottom use this one height per row.
     */
    private int lineHeight;
    /**
     * Sum of the first row's child widths, each including one horizontal interval; it becomes the
     * measured width when the width is not exact and all children fit on one row.
     */
    private int contentWidth;

    private float dragSensitivity = 1.f;// 拖拽敏感度
    private int gravity = Gravity.LEFT;// 内容排列方向
    /**
     * When above 0, measureRows returns it in place of the counted rows, so the height follows it
     * rather than the tags.
     */
    private int maxLines = 0;// 可以显示的最大行数,默认0
    private int tagMaxLength = 23;// Tag标签的最大字符长度,默认23

    private int textDirection = 3;// Tag文字方向
    private int tagHorizontalPadding = 10;// Tag水平内间距
    private int tagVerticalPadding = 8;// Tag垂直内间距
    private int tagTextColor = Color.parseColor("#FF666666");
    private Typeface typeface = Typeface.DEFAULT;// Tag文字字体

    private int[] positions;// 用于存放每个View相对于container的坐标,小标2i为x坐标,2i+1为y坐标
    private boolean dragEnabled;//是否支持拖拽
    private boolean tagClickable;//是否可以点击
    public OnTagClickListener tagClickListener;
    private OnTagBuildClickListener tagBuildClickListener;
    private List<String> tagTexts;
    /**
     * Entry i is the tag whose tag object is i; insert, remove and move renumber the entries after
     * a change.
     */
    public List<TagView> tagViews;
    /**
     * Parallel to parentViews: entry i here is the text view inside entry i there, and both carry
     * i as their tag object.
     */
    public List<TagBuildTextView> buildTextViews;
    public List<TagParentView> parentViews;
    /**
     * Custom views that reloadTags adds ahead of the tags; removeAllTags takes them out of the
     * layout but leaves this list as it is.
     */
    public List<View> views = new ArrayList<View>();
    private int dragState = ViewDragHelper.STATE_IDLE;// 拖拽状态值

    // 用于记录本控件是否需要处理触摸事件
    private boolean expenseTouch = true;

    private boolean englishMatch;

    int tagCounter = 0;


    public TagListView(Context context) {
        this(context, null);
    }

    public TagListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * readAttributes must run first because the helper is created with dragSensitivity;
     * setWillNotDraw(false) is what lets this ViewGroup's onDraw, which paints the divider lines,
     * be called.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        readAttributes(context, attrs, defStyleAttr);
        tagViews = new ArrayList<TagView>();
        buildTextViews = new ArrayList<TagBuildTextView>();
        parentViews = new ArrayList<TagParentView>();
        dragHelper = ViewDragHelper.create(this, dragSensitivity, new DragHelperCallBack());
        setWillNotDraw(false);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute falls back to the field's current value or a dp default converted to
        // pixels; buildDistance already holds 2.75 here because field initializers run before the
        // constructor body, so its default is dip2px(2.75).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AndroidTagView, defStyleAttr, 0);
        lineCount = a.getInt(R.styleable.AndroidTagView_lineCount, 0);
        verticalInterval = (int) a.getDimension(R.styleable.AndroidTagView_vertical_interval, UIUtils.dip2px(5f));
        horizontalInterval = (int) a.getDimension(R.styleable.AndroidTagView_horizontal_interval, UIUtils.dip2px(5f));
        verticalOffset = (int) a.getDimension(R.styleable.AndroidTagView_vertical_offset, 0);
        maxLines = a.getInt(R.styleable.AndroidTagView_container_max_lines, maxLines);
        dragEnabled = a.getBoolean(R.styleable.AndroidTagView_container_enable_drag, false);
        gravity = a.getInt(R.styleable.AndroidTagView_container_gravity, gravity);
        tagMaxLength = a.getInt(R.styleable.AndroidTagView_tag_max_length, tagMaxLength);
        dragSensitivity = a.getFloat(R.styleable.AndroidTagView_container_drag_sensitivity, dragSensitivity);
        tagHorizontalPadding = (int) a.getDimension(R.styleable.AndroidTagView_tag_horizontal_padding, UIUtils.dip2px(tagHorizontalPadding));
        tagVerticalPadding = (int) a.getDimension(R.styleable.AndroidTagView_tag_vertical_padding, UIUtils.dip2px(tagVerticalPadding));
        tagTextColor = a.getColor(R.styleable.AndroidTagView_tag_text_color, tagTextColor);
        buildDistance = a.getDimension(R.styleable.AndroidTagView_tag_bd_distance, UIUtils.dip2px(buildDistance));
        textDirection = a.getInt(R.styleable.AndroidTagView_tag_text_direction, textDirection);
        tagClickable = a.getBoolean(R.styleable.AndroidTagView_tag_clickable, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets a provisional measured size first, because measureRows reads
        // getMeasuredWidth to find the width each row may use.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        // Children are measured before rows are counted, since measureRows sums their measured
        // widths and heights.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int rows = 0;
        if (childCount == 0) {
            rows = 0;
        } else {
            rows = measureRows(childCount);
        }

        // 若父组件未给出准确的数值,则调整宽度
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int widthSize = 0;
        int heightSize = 0;

        // Unless the height is exact, it is rows times lineHeight plus the gaps between rows plus
        // vertical padding; lineHeight 40, 3 rows, interval 5 and no padding give 40*3 + 5*2 =
        // 130.
        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                heightSize = heightSpecSize;
                break;
            default:
                switch (widthSpecMode) {
                    case MeasureSpec.EXACTLY:
                        heightSize = lineHeight * rows + verticalInterval * Math.max(rows - 1, 0) + getPaddingTop() + getPaddingBottom();
                        break;
                    default:
                        heightSize = lineHeight * rows + verticalInterval * Math.max(rows - 1, 0) + getPaddingTop() + getPaddingBottom();
                        break;
                }
                break;
        }
        // 对布局宽度进行重新设置
        switch (widthSpecMode) {
            case MeasureSpec.EXACTLY:
                widthSize = widthSpecSize;
                break;
            default:
                // A width that is not exact shrinks to contentWidth only when everything fits on
                // one row and the height is not fixed; otherwise the full offered size is taken.
                widthSize = rows <= 1 && heightSpecMode != MeasureSpec.EXACTLY ? contentWidth : widthSpecSize;
                break;
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // positions is rebuilt on every layout, and the drag code reads it afterward to find
        // slots.
        int childCount = getChildCount();
        if (childCount <= 0) {
            return;
        }
        int childMaxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int startRightX = getMeasuredWidth() - getPaddingRight();
        int childY = getPaddingTop() + verticalOffset;
        int childX = getPaddingLeft();
        // GONE children are skipped below, so their entries keep the array's initial 0,0.
        positions = new int[2 * childCount];
        int top = 0;
        int left = 0;
        int right = 0;
        int bottom = 0;

        // 计算全部childView的位置,并放入数组中
        int llcount = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                // Each row fills from the right edge leftward, and a child that would cross the
                // left padding starts a new row back at the right edge.
                if (gravity == Gravity.RIGHT) {
                    // right方向时,每个新加入的控件在其上一个的左边，每行最右端的控件的x轴需要减去填充padding
                    if (startRightX - childWidth < getPaddingLeft()) {
                        startRightX = getMeasuredWidth() - getPaddingRight();
                        childY += lineHeight + verticalInterval;
                    }
                    positions[2 * i] = startRightX - childWidth;
                    positions[2 * i + 1] = childY;
                    startRightX -= childWidth + horizontalInterval;
                } else if (gravity == Gravity.CENTER) {
                    // center方向时,先从左向右排列,换行时将上一行整体居中
                    if (i > 0 && childX + childWidth - getPaddingLeft() > childMaxWidth) {
                        int addition = (getMeasuredWidth() - positions[2 * (i - 1)] - getChildAt(i - 1).getMeasuredWidth()
                                - getPaddingRight()) / 2;
                        for (int j = llcount; j < i; j++) {
                            positions[2 * j] += addition;
                        }
                        llcount = i;
                        childY += lineHeight + verticalInterval;
                        childX = getPaddingLeft();
                    }
                    positions[2 * i] = childX;
                    positions[2 * i + 1] = childY;
                    childX += childWidth + horizontalInterval;

                    // 重新计算最后一行的tag居中
                    if (i == childCount - 1) {
                        int addition = (getMeasuredWidth() - positions[2 * i] - child.getMeasuredWidth() - getPaddingRight()) / 2;
                        for (int j = llcount; j < childCount; j++) {
                            positions[2 * j] += addition;
                        }
                    }
                } else {
                    // left方向时候,每个新加入的控件在其上一个的右边
                    if (childX + childWidth - getPaddingLeft() > childMaxWidth) {
                        childX = getPaddingLeft();
                        if (i == 0) {
                            childY += lineHeight;
                        } else {
                            childY += lineHeight + verticalInterval;
                        }
                    }
                    positions[2 * i] = childX;
                    positions[2 * i + 1] = childY;
                    childX += childWidth + horizontalInterval;
                }
            }
        }

        // 依据计算出的positions数组,摆放childView
        for (int i = 0; i < positions.length / 2; i++) {
            View child = getChildAt(i);
            // TagView额外记录自身的边界
            if (child instanceof TagView) {
                left = positions[2 * i];
                top = positions[2 * i + 1];
                right = positions[2 * i] + child.getMeasuredWidth();
                bottom = positions[2 * i + 1] + lineHeight;
                ((TagView) child).left = left;
                ((TagView) child).top = top;
                ((TagView) child).right = right;
                ((TagView) child).bottom = bottom;
            } else {
                left = positions[2 * i];
                top = positions[2 * i + 1];
                right = positions[2 * i] + child.getMeasuredWidth();
                bottom = positions[2 * i + 1] + lineHeight;
            }
            child.layout(left, top, right, bottom);
        }
    }

    /**
     * Default for the build-tag distance attribute in dp; readAttributes replaces it with a pixel
     * value.
     */
    private float buildDistance = 2.75f;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineCount > 0) {
            int startY = getPaddingTop();
            int distance = UIUtils.dip2px(55);
            int x = getWidth();
            for (int i = 1; i <= lineCount; i++) {
                float y = startY + distance * i;
                canvas.drawLine(0, y, x, y, createLinePaint(getResources().getColor(R.color.color_e7e8e9)));
            }
        }
    }

    /**
     * Returns a new anti-aliased paint 1dp wide in the given color; onDraw asks for one per line.
     */
    private Paint createLinePaint(int color) {
        Paint linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(UIUtils.dip2px(1));
        return linePaint;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true once the drag helper takes the gesture, so a drag that starts on a
        // clickable tag reaches onTouchEvent instead of the tag.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the helper, but the return value comes only from expenseTouch;
        // returning false for a down event means this view gets no more events of that gesture.
        dragHelper.processTouchEvent(event);
        return expenseTouch;
    }

    /**
     * 自定义的DragHelper类
     */
    private class DragHelperCallBack extends ViewDragHelper.Callback {
        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Keeps the helper's latest state, such as idle, dragging or settling.
            dragState = state;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // The parent is told not to intercept only when dragging is enabled; onViewReleased
            // allows it again.
            if (dragEnabled) {
                requestDisallowInterceptTouchEvent(true);
            }
            return dragEnabled;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the dragged child inside the padding; width 300, a child 60 wide and padding
            // 10 on each side hold left within 10..230.
            final int leftBound = getPaddingLeft();
            final int rightBound = getWidth() - child.getWidth() - getPaddingRight();
            return Math.min(Math.max(left, leftBound), rightBound);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Same clamp on the vertical axis, between top padding and the bottom edge minus the
            // child's height.
            final int upBound = getPaddingTop();
            final int bottomBound = getHeight() - child.getHeight() - getPaddingBottom();
            return Math.min(Math.max(top, upBound), bottomBound);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range above zero lets the helper start a drag on a clickable child; here it is the
            // room left beside the child.
            return getMeasuredWidth() - child.getMeasuredWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getMeasuredHeight() - child.getMeasuredHeight();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Re-enables parent interception, then turns the nearest slot's coordinates into a
            // child index and moves the view there from the index in its tag object. Any
            // exception, for example a tag object that is not an Integer, is printed instead of
            // propagated.
            super.onViewReleased(releasedChild, xvel, yvel);
            requestDisallowInterceptTouchEvent(false);
            try {
                int[] nearestXY = findNearestSlot(releasedChild);
                int position = indexOfSlot(nearestXY[0], nearestXY[1]);
                int originIndex = (int) releasedChild.getTag();
                moveTag(releasedChild, position, originIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 手势处理帮助类的滚动辅助函数
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the helper is still settling a view, another layout is requested each time this
        // runs.
        if (dragHelper.continueSettling(true)) {
            requestLayout();
        }
    }

    /**
     * 利用遍历的方式得到每行的行高,每行的宽度,进而根据其间隔得到最终的行数
     */
    private int measureRows(int childCount) {
        // Follows the same wrap as left gravity: each child counts its width plus one interval,
        // and a row overflows when the sum minus one interval exceeds the content width, starting
        // the next row with that child. With content width 100, interval 5 and three 40-wide
        // children the sums are 45, 90, 135; 130 > 100 starts row two and contentWidth ends at 90.
        int rows = 1;
        int widthSum = 0;
        contentWidth = 0;
        int childMaxWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth() + horizontalInterval;
            int childHeight = child.getMeasuredHeight();
            if (i == 0) {
                // The first child resets lineHeight, so it reflects only this pass's children.
                lineHeight = childHeight;
            } else {
                lineHeight = Math.max(lineHeight, childHeight);
            }

            widthSum += childWidth;
            if (rows == 1) {
                contentWidth += childWidth;
            }
            if (widthSum - horizontalInterval > childMaxWidth) {
                if (rows == 1) {
                    contentWidth -= childWidth;
                }
                rows++;
                widthSum = childWidth;
            }
        }
        return this.maxLines > 0 ? this.maxLines : rows;
    }

    /**
     * Rebuilds all children: text tags are appended in order, then each custom view is inserted at
     * child index i, which puts the custom views ahead of the tags, so tags A, B with views V0, V1
     * end up as V0, V1, A, B.
     */
    private void reloadTags() {
        // 将上一次输入的全部清空
        removeAllTags();
        if ((tagTexts != null) && tagTexts.size() > 0) {
            for (int i = 0; i < tagTexts.size(); i++) {
                insertTagView(tagTexts.get(i), tagViews.size());
            }
        }

        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                LogUtil.d("zhangsan", "pos:" + i + " size():" + tagViews.size() + " mview.size():" + views.size());
                addCustomView(views.get(i), i);
            }
        }
    }

    /**
     * Clears and rebuilds only when texts exist; with a null list the current children stay.
     */
    private void reloadBuildTags() {
        // 将上一次输入的全部清空
        if (tagTexts != null) {
            removeAllTags();
            for (int i = 0; i < tagTexts.size(); i++) {
                insertBuildTagView(tagTexts.get(i), buildTextViews.size());
            }
        }
    }

    /**
     * Indexes outside 0..size are ignored; the wrapper and its text view enter both lists at
     * index, entries from index on are renumbered so their tag objects match their list positions,
     * and the wrapper becomes child index.
     */
    private void insertBuildTagView(String word, int index) {
        if (index < 0 || index > buildTextViews.size()) {
            return;
        }
        TagParentView parentView = inflateBuildTag(word);
        TagBuildTextView buildTextView = (TagBuildTextView) parentView.findViewById(R.id.tag);
        // The text is set through the text view's page builder at 17dp converted to pixels, in
        // black.
        buildTextView.getPageBuilder(word).setTextSize(UIUtils.dip2px(17)).setTextColor(getResources().getColor(R.color.black)).build();
        buildTextView.index = index;
        parentView.position = index;
        parentViews.add(index, parentView);
        buildTextViews.add(index, buildTextView);
        if (index < buildTextViews.size()) {
            for (int i = index; i < buildTextViews.size(); i++) {
                buildTextViews.get(i).setTag(i);
                parentViews.get(i).setTag(i);
            }
        } else {
            buildTextView.setTag(index);
            parentView.setTag(index);
        }
        this.addView(parentView, index);
    }

    /**
     * Same steps as insertBuildTagView for the single TagView list; position and the tag object
     * both hold the list index.
     */
    private void insertTagView(String word, int index) {
        // 首先检查参数的合法性
        if (index < 0 || index > tagViews.size()) {
            return;
        }

        final TagView newTagView = inflateTag(word);
        newTagView.position = index;

        tagViews.add(index, newTagView);
        if (index < tagViews.size()) {
            for (int i = index; i < tagViews.size(); i++) {
                tagViews.get(i).setTag(i);
            }
        } else {
            newTagView.setTag(index);
        }

        this.addView(newTagView, index);
    }

    /**
     * The index must lie in 0..views.size(); list entries from index on are renumbered, then the
     * new view gets index as its tag object, sends clicks to onClick and becomes child index.
     */
    private void addCustomView(View view, int index) {
        // 首先检查参数的合法性
        if (index < 0 || index > views.size()) {
            return;
        }
        if (index < views.size()) {
            for (int i = index; i < views.size(); i++) {
                views.get(i).setTag(i);
            }
        }
        view.setOnClickListener(this);
        view.setTag(index);
        this.addView(view, index);
    }

    @Override
    public LayoutParams getLayoutParams() {
        return super.getLayoutParams();
    }

    /**
     * 这里只负责生成Tag控件
     */
    private TagParentView inflateBuildTag(String text) {
        // Text longer than one character gets the wrap-content layout 40dp high; one character or
        // empty text gets a fixed 32dp by 40dp cell. text must not be null, since its length is
        // read.
        TagParentView parentView = null;
        if (text.length() > 1) {
            parentView = (TagParentView) View.inflate(getContext(), R.layout.tag_build, null);
            parentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, UIUtils.dip2px(40)));
        } else {
            parentView = (TagParentView) View.inflate(getContext(), R.layout.tag_build_single, null);
            parentView.setLayoutParams(new LayoutParams(UIUtils.dip2px(32), UIUtils.dip2px(40)));
        }
        parentView.setOnClickListener(this);
        return parentView;
    }

    private TagView inflateTag(String text) {
        TagView tagView;
        // English-match mode takes precedence over the length rule and gives a 46dp square;
        // otherwise the sizes match inflateBuildTag.
        if (englishMatch) {
            tagView = (TagView) View.inflate(getContext(), R.layout.tag_en_match, null);
            tagView.setLayoutParams(new LayoutParams(UIUtils.dip2px(46), UIUtils.dip2px(46)));
        } else {
            if (text.length() > 1) {
                tagView = (TagView) View.inflate(getContext(), R.layout.tag, null);
                tagView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, UIUtils.dip2px(40)));
            } else {
                tagView = (TagView) View.inflate(getContext(), R.layout.tag_single, null);
                tagView.setLayoutParams(new LayoutParams(UIUtils.dip2px(32), UIUtils.dip2px(40)));
            }
        }
        // Every tag sends its clicks to this container's onClick.
        tagView.setOnClickListener(this);
        tagView.setText(text);
        return tagView;
    }

    /**
     * 移除指定标签
     *
     * @param index 下标从0开始
     */
    private void removeTagAt(int index) {
        // Out-of-range indexes throw rather than being ignored; the child at the same index is
        // removed, so tag i must sit at child index i.
        if (index < 0 || index >= tagViews.size()) {
            throw new RuntimeException("Illegal position!");
        }
        tagViews.remove(index);
        removeViewAt(index);
        for (int i = index; i < tagViews.size(); i++) {
            tagViews.get(i).setTag(i);
        }
    }

    /**
     * Removes entry index from both parallel lists and the child at the same index, then renumbers
     * later entries; an out-of-range index throws.
     */
    private void removeBuildTagAt(int index) {
        if (index < 0 || index >= buildTextViews.size()) {
            throw new RuntimeException("Illegal position!");
        }
        buildTextViews.remove(index);
        parentViews.remove(index);
        removeViewAt(index);
        for (int i = index; i < buildTextViews.size(); i++) {
            buildTextViews.get(i).setTag(i);
            parentViews.get(i).setTag(i);
        }
    }

    /**
     * 用于判断当前位置移动后的坐标更接近于哪一个区域
     */
    private int[] findNearestSlot(View view) {
        // Starts from the view's own slot, found through its tag object, so a drop with no closer
        // row or slot returns it home.
        int leftSide = view.getLeft();
        int topSide = view.getTop();
        int nearestX = positions[2 * (int) view.getTag()];
        int nearestY = positions[2 * (int) view.getTag() + 1];

        // 遍历寻找最近的行
        int bestShift = Math.abs(topSide - nearestY);
        // Picks the row whose y is closest to the view's current top, keeping the earlier row on a
        // tie; rows at 0 and 45 with top 30 choose 45.
        for (int i = 0; i < positions.length / 2; i++) {
            if (Math.abs(topSide - positions[2 * i + 1]) < bestShift) {
                nearestY = positions[2 * i + 1];
                bestShift = Math.abs(topSide - positions[2 * i + 1]);
            }
        }

        // 遍历寻找该行中最近的slot中
        int anotherIndex = 0;
        // Within that row the first slot seeds the best x, and later slots replace it only when
        // strictly closer to the view's current left.
        bestShift = 0;
        for (int i = 0; i < positions.length / 2; i++) {
            if (positions[2 * i + 1] == nearestY) {
                if (anotherIndex == 0) {
                    nearestX = positions[2 * i];
                    bestShift = Math.abs(leftSide - nearestX);
                } else {
                    if (Math.abs(leftSide - positions[2 * i]) < bestShift) {
                        nearestX = positions[2 * i];
                        bestShift = Math.abs(leftSide - nearestX);
                    }
                }
                anotherIndex++;
            }
        }
        return new int[]{nearestX, nearestY};
    }

    /**
     * 确定给定的位置与positions中的哪个坐标相吻合
     */
    private int indexOfSlot(int tx, int ty) {
        // Returns the last child index whose stored corner equals the point, or 0 when none does.
        int result = 0;
        for (int i = 0; i < positions.length / 2; i++) {
            if (tx == positions[2 * i] && ty == positions[2 * i + 1]) {
                result = i;
            }
        }
        return result;
    }

    /**
     * TODO:暂时无法适用于有extview的情况
     */
    private void moveTag(View originView, int position, int originIndex) {
        // Moves the tag within tagViews from originIndex to position, renumbers each tag's tag
        // object and position from its new list index, then moves the child the same way; dragging
        // index 0 to slot 2 of A, B, C, D gives B, C, A, D.
        if (originView instanceof TagView) {
            tagViews.remove(originIndex);
            tagViews.add(position, (TagView) originView);
            for (TagView tagView : tagViews) {
                tagView.setTag(tagViews.indexOf(tagView));
                tagView.position = tagViews.indexOf(tagView);
            }
            removeViewAt(originIndex);
            addView(originView, position);
        }
        if (originView instanceof TagParentView) {
            buildTextViews.remove(originIndex);
            // The wrapper's first child is taken as its text view for this list.
            buildTextViews.add(position, (TagBuildTextView) ((TagParentView) originView).getChildAt(0));
            for (TagBuildTextView tagBuildTextView : buildTextViews) {
                tagBuildTextView.setTag(buildTextViews.indexOf(tagBuildTextView));
            }

            parentViews.remove(originIndex);
            parentViews.add(position, (TagParentView) originView);
            for (TagParentView tagParentView : parentViews) {
                tagParentView.setTag(parentViews.indexOf(tagParentView));
                tagParentView.position = parentViews.indexOf(tagParentView);
            }
            removeViewAt(originIndex);
            addView(originView, position);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The three checks are independent, so one click can reach several listeners; a TagView is
        // also a TextView and reaches the text view listener too.
        if (tagClickListener != null && v instanceof TagView) {
            TagView tag = (TagView) v;
            tagClickListener.onTagClick(tag);
        }
        if (textViewClickListener != null && v instanceof TextView) {
            // The tag object is read as the position; a view without an Integer tag object raises
            // an exception that is caught and printed.
            try {
                int position = (int) v.getTag();
                TextView textView = (TextView) v;
                textViewClickListener.onTextViewClick(textView, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This holds for every clicked view; the text view with id tag is looked up inside it, and
        // a missing view or non-Integer tag object is caught and printed.
        if (tagBuildClickListener != null && v instanceof View) {
            try {
                TagBuildTextView buildView = (TagBuildTextView) v.findViewById(R.id.tag);
                int position = (int) buildView.getTag();
                tagBuildClickListener.onTagBuildClick(buildView, position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private OnTextViewClickListener textViewClickListener;

    public interface OnTextViewClickListener {
        public void onTextViewClick(TextView view, int position);
    }

    public interface OnTagClickListener {
        void onTagClick(TagView tag);
    }

    public interface OnTagBuildClickListener {
        void onTagBuildClick(TagBuildTextView tag, int position);
    }

    public void removeBuildTag(int index) {
        removeBuildTagAt(index);
    }

    /**
     * Affects only tags inflated after this call; existing children keep their layout.
     */
    public void enableEnglishMatch() {
        this.englishMatch = true;
    }

    /**
     * Rebuilds all children, so text tags from the last setTags are recreated too.
     */
    public void setViews(List<View> views) {
        this.views = views;
        reloadTags();
    }

    public void setTags(List<String> l) {
        this.tagTexts = l;
        reloadTags();
    }

    /**
     * Shares tagTexts with setTags, so a later setTags, setViews or other reloadTags call turns
     * these texts into plain tags.
     */
    public void setBuildTags(List<String> l) {
        this.tagTexts = l;
        reloadBuildTags();
    }

    /**
     * Arrays.asList gives a fixed-size list backed by the arguments.
     */
    public void setTags(String... s) {
        tagTexts = Arrays.asList(s);
        reloadTags();
    }

    public void addTag(String tag) {
        addTagAt(tag, tagViews.size());
    }

    public void addTagAt(String tag, int index) {
        insertTagView(tag, index);
    }

    /**
     * Always appends at the end of the lists; index is stored only in the new views' index and
     * position fields.
     */
    public void addBuildTag(String tag, int index) {
        insertBuildTag(tag, buildTextViews.size(), index);
    }

    /**
     * duration is the place in both lists and among the children; values outside 0..size are
     * ignored.
     */
    private void insertBuildTag(String tag, int duration, int index) {
        if (duration < 0 || duration > buildTextViews.size()) {
            return;
        }
        TagParentView parentView = inflateBuildTag(tag);
        final TagBuildTextView buildTextView = (TagBuildTextView) parentView.findViewById(R.id.tag);
        buildTextView.getPageBuilder(tag).setTextSize(UIUtils.dip2px(17)).setTextColor(getResources().getColor(R.color.black)).build();
        buildTextView.index = index;
        parentView.position = index;
        parentViews.add(duration, parentView);
        buildTextViews.add(duration, buildTextView);
        if (duration < buildTextViews.size()) {
            for (int i = duration; i < buildTextViews.size(); i++) {
                buildTextViews.get(i).setTag(i);
                parentViews.get(i).setTag(i);
            }
        } else {
            buildTextView.setTag(duration);
            parentView.setTag(duration);
        }
        this.addView(parentView, duration);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    /**
     * 移除指定tag
     */
    public void removeTag(int index) {
        removeTagAt(index);
    }

    /**
     * Removes every child, custom views included, while views and tagTexts keep their contents.
     */
    public void removeAllTags() {
        tagViews.clear();
        buildTextViews.clear();
        parentViews.clear();
        removeAllViews();
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        tagClickListener = l;
    }

    public void setOnTagBuildClickListener(OnTagBuildClickListener l) {
        tagBuildClickListener = l;
    }

    /**
     * Sets what onTouchEvent returns; false stops this view from receiving the rest of a gesture
     * after its down event.
     */
    public void setExpenseTounch(boolean b) {
        this.expenseTouch = b;
    }

    public void setOnTextViewClickListener(OnTextViewClickListener textViewClickListener) {
        this.textViewClickListener = textViewClickListener;
    }
}

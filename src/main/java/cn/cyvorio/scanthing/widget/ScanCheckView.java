/*
 * Shows a page image as the background of this layout and overlays one NewCheckView box per Point,
 * plus an optional one-time guide bubble and a small text mark in a corner. The image is loaded on
 * a background AsyncTask, and then showCheckPoints fits the layout to the image's aspect ratio and
 * places the boxes against the fitted size. Touches feed a ScaleGestureDetector and a
 * GestureDetectorCompat, which scale and translate this view itself. The pan limits are kept in
 * translateXMin/Max and translateYMin/Max and are recomputed on every zoom step. Tapping a
 * clickable box gathers all selected or index-1 points on a background task and hands them, with
 * the position of the clicked entry, to the OnPointClipListener.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.view.GestureDetectorCompat;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.utils.BitmapCacheUtils;
import cn.cyvorio.scanthing.widget.NewCheckView;

import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.AppPreferences;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Zoom and pan act on the layout itself, so the boxes and labels added as children move and scale
 * together with the background image.
 */
public class ScanCheckView extends RelativeLayout {

    /**
     * Always this view. The scale, pivot and translation calls target it, and the toasts take
     * their context from it.
     */
    View contentView;

    private List<Point> points;
    /**
     * Maps each Point to the box created for it so updatePointResult can restyle it. Lookup goes
     * through Point's equals and hashCode, and the map is cleared each time a new image finishes
     * loading.
     */
    private HashMap<Point, View> pointViews = new HashMap<>();
    /**
     * Scale that resetTransform restores. A pinch or fling ending at or below it snaps the view
     * back to its untransformed state.
     */
    private float minScale = 1.0f;
    //手势议聚焦点
    private float focusX = 0f;
    private float focusY = 0f;
    //图片最大可平移范围
    private float translateXMax = 0f;
    private float translateXMin = 0f;
    private float translateYMax = 0f;
    private float translateYMin = 0f;

    /**
     * Size in pixels of the fitted image area set by showCheckPoints. Box positions, the guide
     * layer and the mark label are all scaled against it.
     */
    private float contentWidth = 0f;
    private float contentHeight = 0f;

    //是否正在双指手势缩放
    private boolean isScaling = false;
    //图片是否被缩放
    private boolean isZoomed = false;
    //是否允许缩放
    private boolean allowScale = true;
    /**
     * Scale recorded after each clamped pan and set back to 1 by resetTransform. ScreenClipTask
     * scales its crop by it.
     */
    float currentScale = 1.0f;
    private OnPointClipListener pointClipListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    /**
     * 为true时不响应缩放、平移手势，也不给小题框绑定点击
     */
    private boolean avoidClick = false;

    /**
     * Only affects boxes created afterward, since click listeners are bound in showCheckPoints.
     * The gesture callbacks check the flag on every event.
     */
    public void setAvoidClick(boolean avoidClick) {
        this.avoidClick = avoidClick;
    }

    public ScanCheckView(Context context) {
        super(context);
        initViews();
    }

    public ScanCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Sets up both detectors and the guide layer before the first touch. The guide layer is
     * created once here and re-added by later loads.
     */
    private void initViews() {
        contentView = this;
        this.scaleDetector = new ScaleGestureDetector(contentView.getContext(), scaleListener);
        this.gestureDetector = new GestureDetectorCompat(contentView.getContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        ocrGuideLayer = new RelativeLayout(contentView.getContext());
        setOnTouchListener(touchListener);
    }

    /**
     * When true, the background bitmap is recycled when the view is detached.
     */
    private boolean recycleOnDetach = true;

    /**
     * Pass false when the loaded bitmap must stay usable after the view leaves the window.
     */
    public void setRecycledBitmeaped(boolean recycle) {
        recycleOnDetach = recycle;
    }

    /**
     * Loads a remote image with no corner mark.
     */
    public void loadPoints(String imageUrl, List<Point> mPoints) {
        loadPointsFromUrl(imageUrl, mPoints, "");
    }

    /**
     * A non-empty mark gets a trailing 0 before display, e.g. "B" is shown as "B0". An empty or
     * null mark shows no label. The points field is set right away, before the image arrives, so
     * clipPoints works on the same list.
     */
    public void loadPointsFromUrl(String imageUrl, List<Point> mPoints, String mark) {
        loadScreenshot(mPoints, imageUrl, null, TextUtils.isEmpty(mark) ? "" : mark + "0");
        points = mPoints;
    }

    /**
     * Same as loadPointsFromUrl but decodes a local file path.
     */
    public void loadPointsFromFile(String imagePath, List<Point> mPoints, String mark) {
        loadScreenshot(mPoints, null, imagePath, TextUtils.isEmpty(mark) ? "" : mark + "0");
        points = mPoints;
    }

    /**
     * Set to true once any box gets a click listener, and the guide is shown only while it is
     * true. Nothing here sets it back to false.
     */
    private boolean hasClickablePoints = false;

    /**
     * Restyles the box mapped to info and copies its index and selected values to every listed
     * point with the same four edges. If no box is mapped to info, nothing changes. For height-2
     * points the width field goes to setCheckResult where other points pass index, matching how
     * showCheckPoints built them.
     */
    public void updatePointResult(Point info) {
        //更新批改结果,选中状态
        View view = pointViews.get(info);
        if (view != null) {
            if (info.height == 2) {
                ((NewCheckView) view).setCheckResult(info.selected, info.right >= 0.96, info.width, info.height);
            } else {
                ((NewCheckView) view).setCheckResult(info.selected, info.right >= 0.96, info.index, info.height);
            }
            for (int i = 0; i < points.size(); i++) {
                //给点击之后选中的答案区域赋值批改结果
                Point info1 = points.get(i);
                if (info1 != null && info1.left == info.left && info1.right == info.right && info1.top == info.top && info1.bottom == info.bottom) {
                    info1.index = info.index;
                    info1.selected = info.selected;
                }
            }
        }
    }

    /**
     * Exactly one source is used: an empty URL falls back to decoding the file path.
     */
    private void loadScreenshot(List<Point> mPoints, String imgUrl, String imgPath, String mark) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                if (TextUtils.isEmpty(imgUrl)) {
                    //加载本地的
                    bitmap = BitmapFactory.decodeFile(imgPath);
                } else {
                    bitmap = ImageFetcher.getInstance().getBitmap(imgUrl);
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bmp) {
                super.onPostExecute(bmp);
                // Runs on the main thread. Old boxes, labels and the guide layer are dropped
                // before the new set is built, so a failed load leaves the view empty apart from
                // the toast.
                removeAllViews();
                pointViews.clear();
                if (bmp != null) {
                    showCheckPoints(bmp, mPoints, mark);
                } else {
                    ToastUtils.showShortToast(contentView.getContext(), "图片加载失败");
                }
            }
        }.execute();
    }

    /**
     * Bitmap currently drawn as the background. ScreenClipTask crops from it and clipPoints caches
     * it.
     */
    Bitmap sourceBitmap;
    /**
     * Last crop made by ScreenClipTask, recycled before the next one is made.
     */
    Bitmap clipBitmap;
    /**
     * Cached view size, taken from getWidth/getHeight only while still zero or negative. Later
     * loads therefore reuse the first measured size even after the layout params were shrunk to
     * the image.
     */
    private float viewWidth;
    private float viewHeight;

    /**
     * Fits the layout to the bitmap's aspect ratio and sets the bitmap as background. It then adds
     * one box per drawable point, the one-time guide and the mark label. Must run on the main
     * thread after the view has a size, or at least a width from which the height can be derived.
     */
    private void showCheckPoints(Bitmap bmp, List<Point> points, String mark) {
        sourceBitmap = bmp;
        float ivRatio = 0;
        float bmpRatio = 0;
        if (viewWidth <= 0) {
            viewWidth = getWidth();
        }
        if (viewHeight <= 0) {
            viewHeight = getHeight();
        }
        if (viewHeight != 0 && bmp.getHeight() != 0) {
            if (getHeight() != 0 && bmp.getHeight() != 0) {
                ivRatio = 1.0f * viewWidth / viewHeight;
                bmpRatio = 1.0f * bmp.getWidth() / bmp.getHeight();
            }
            // Example: a 1080x1920 view has ivRatio 0.5625, and a 1000x1000 image has bmpRatio 1.
            // The else branch then gives contentWidth 1080 and contentHeight 1920*0.5625/1 = 1080.
            if (ivRatio > bmpRatio) {
                // 视图比图片更宽时，高度撑满，宽度按图片比例缩小
                contentWidth = 1.0f * viewWidth * bmpRatio / ivRatio;
                contentHeight = viewHeight;
            } else {
                // 视图比图片更窄时，宽度撑满，高度按图片比例缩小
                contentWidth = viewWidth;
                contentHeight = 1.0f * viewHeight * ivRatio / bmpRatio;
            }
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = (int) contentHeight;
            params.width = (int) contentWidth;
            contentView.setLayoutParams(params);
        } else if (viewHeight > 0 || bmp.getHeight() == 0 || viewWidth <= 0) {

        } else {
            // Height is derived from width and the image ratio. For example, a 1080-wide view with
            // an 800x600 image gets viewHeight 1080*0.75 = 810.
            if (bmp.getHeight() != 0 && bmp.getWidth() != 0) {
                float bmpRatio1 = 1.0f * bmp.getHeight() / bmp.getWidth();
                viewHeight = viewWidth * bmpRatio1;
            }
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.height = (int) viewHeight;
            params.width = (int) viewWidth;
            contentWidth = viewWidth;
            contentHeight = viewHeight;
            contentView.setLayoutParams(params);
        }
        // The background stretches to the resized params, so box coordinates scaled by
        // contentWidth and contentHeight line up with the image.
        contentView.setBackgroundDrawable(new BitmapDrawable(bmp));
        // An empty or null point list still shows the image but adds no boxes, guide or mark.
        if (points != null && points.size() != 0) {
            for (Point info : points) {
                NewCheckView view = new NewCheckView(contentView.getContext());

                // Height-2 points are drawn only when width is not 1 and type is non-empty, and
                // they pass width instead of index to setCheckResult. Other points are always
                // drawn.
                if (info.height == 2) {
                    if (info.width != 1 && !TextUtils.isEmpty(info.type)) {
                        view.setCheckResult(info.selected, info.right >= 0.96, info.width, info.height);
                        // A box is clickable when its point is selected or has index 1, the same
                        // test clipPoints uses to build its list.
                        if (!avoidClick && (info.selected == true || info.index == 1)) {
                            hasClickablePoints = true;
                            view.setPointClickListener(pointClickListener, info);
                        }
                        // A right value of at least 0.96 both sets the result flag passed to
                        // setCheckResult and sizes the box with scaledRight. Below that, the box
                        // is scaledWidth plus 14 dp wide.
                        if (info.right >= 0.96) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.scaledRight(contentWidth), info.scaledHeight(contentHeight));
                            params.leftMargin = info.scaledLeft(contentWidth);
                            params.topMargin = info.scaledTop(contentHeight);
                            addView(view, params);
                        } else {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.scaledWidth(contentWidth) + UIUtils.dip2px(14), info.scaledHeight(contentHeight));
                            params.leftMargin = info.scaledLeft(contentWidth);
                            params.topMargin = info.scaledTop(contentHeight);
                            addView(view, params);
                        }
                        pointViews.put(info, view);
                    }
                } else {
                    // Same click and sizing rules as the height-2 case above.
                    view.setCheckResult(info.selected, info.right >= 0.96, info.index, info.height);
                    if (!avoidClick && (info.selected == true || info.index == 1)) {
                        hasClickablePoints = true;
                        view.setPointClickListener(pointClickListener, info);
                    }
                    if (info.right >= 0.96) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.scaledRight(contentWidth), info.scaledHeight(contentHeight));
                        params.leftMargin = info.scaledLeft(contentWidth);
                        params.topMargin = info.scaledTop(contentHeight);
                        addView(view, params);
                    } else {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.scaledWidth(contentWidth) + UIUtils.dip2px(14), info.scaledHeight(contentHeight));
                        params.leftMargin = info.scaledLeft(contentWidth);
                        params.topMargin = info.scaledTop(contentHeight);
                        addView(view, params);
                    }
                    pointViews.put(info, view);
                }
            }
            // The guide is shown once per logged-in user. The preference keyed by SHOW_OCR_GUIDE
            // plus userId defaults to true and is set false only after a bubble is actually added,
            // which also needs a selected point.
            if (BaseApp.getUserInfo() != null && AppPreferences.getBoolean(SHOW_OCR_GUIDE + BaseApp.getUserInfo().userId, true) && hasClickablePoints) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // The layer covers only the fitted image area, and tapping it empties and hides
                // it.
                layoutParams.width = (int) contentWidth;
                layoutParams.height = (int) contentHeight;
                ocrGuideLayer.setLayoutParams(layoutParams);
                ocrGuideLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ocrGuideLayer.removeAllViews();
                        ocrGuideLayer.setVisibility(GONE);
                    }
                });
                Point selectedPoint = findSelectedPoint(points);
                if (selectedPoint != null) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    OcrGuideView guideView = new OcrGuideView(contentView.getContext());
                    // The bubble is placed 25 dp left of the selected box's horizontal center and
                    // 30 dp above its vertical center.
                    params.leftMargin = selectedPoint.scaledLeft(contentWidth) - UIUtils.dip2px(25) + selectedPoint.scaledWidth(contentWidth) / 2;
                    params.topMargin = selectedPoint.scaledTop(contentHeight) + selectedPoint.scaledHeight(contentHeight) / 2 - UIUtils.dip2px(30);
                    ocrGuideLayer.addView(guideView, params);
                    addView(ocrGuideLayer);
                    AppPreferences.setValue(SHOW_OCR_GUIDE + BaseApp.getUserInfo().userId, false);
                }
            }
            // The mark label sits in the bottom-right corner of the image area, 5 dp from the
            // right edge. It is sized to its measured text width and is 14 dp tall.
            if (!TextUtils.isEmpty(mark)) {
                TextView markTextView = new TextView(contentView.getContext());
                markTextView.setTextColor(getResources().getColor(R.color.color_4dffffff));
                markTextView.setTextSize(10);
                markTextView.setText(mark);
                int markWidth = (int) Layout.getDesiredWidth(markTextView.getText(), markTextView.getPaint());
                markTextView.setWidth(markWidth);
                markTextView.setHeight(UIUtils.dip2px(14));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(markWidth, UIUtils.dip2px(14));

                params.leftMargin = ((int) contentWidth) - markWidth - UIUtils.dip2px(5);
                params.topMargin = ((int) contentHeight) - UIUtils.dip2px(14);
                addView(markTextView, params);
            }
        }
    }

    private RelativeLayout ocrGuideLayer;

    /**
     * Returns the first point in list order with selected set, or null if there is none. Elements
     * must be non-null.
     */
    private Point findSelectedPoint(List<Point> points) {
        for (int i = 0; i < points.size(); i++) {
            Point p = points.get(i);
            if (p.selected) {
                return p;
            }
        }
        return null;
    }

    /**
     * The Point is read back from the clicked view's tag. The selected/index test is repeated
     * because updatePointResult can change those fields after the listener was bound.
     */
    private View.OnClickListener pointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Point info = (Point) v.getTag();
            if (info.selected || info.index == 1) {
                clipPoints(info);
            }
        }
    };
    /**
     * Position in the collected list of the entry whose path matches the clicked point. It is
     * written on the worker thread and read in onPostExecute, and it keeps its previous value if
     * no path matches.
     */
    private int selectedIndex;

    /**
     * Does nothing without an OnPointClipListener. Otherwise it collects, off the main thread and
     * in list order, every point that would have a clickable box, then reports them with
     * selectedIndex. An empty result shows a toast instead.
     */
    private void clipPoints(final Point clickedInfo) {
        if (pointClipListener == null) {
            return;
        }
        new AsyncTask<Void, Void, ArrayList<OcrCheckResultPointInfo>>() {
            @Override
            protected ArrayList<OcrCheckResultPointInfo> doInBackground(Void... params) {
                ArrayList<OcrCheckResultPointInfo> list = null;
                list = new ArrayList<>();
                int size = points.size();
                for (int i = 0; i < size; i++) {
                    Point info = points.get(i);
                    if (info.selected || info.index == 1) {
                        OcrCheckResultPointInfo pointInfo = null;
                        // An exception for one point, such as a null path on the clicked point, is
                        // caught, and only that point is left out.
                        try {
                            if (info.height == 2) {
                                // Same drawing filter as showCheckPoints, so the collected list
                                // matches the boxes on screen.
                                if (info.width != 1 && !TextUtils.isEmpty(info.type)) {
                                    if (info.selected || info.index == 1) {
                                        // Paths are compared ignoring case. The recorded index is
                                        // the list size before the add, e.g. the third collected
                                        // entry gets 2.
                                        if (clickedInfo.path.equalsIgnoreCase(info.path)) {
                                            selectedIndex = list.size();
                                        }
                                        pointInfo = new OcrCheckResultPointInfo();
                                        pointInfo.point = info;
                                        // index 1 marks the entry unchecked. For height-2 points
                                        // unselected index-1 points are added as well.
                                        if (info.index == 1) {
                                            pointInfo.checked = false;
                                        }
                                        list.add(pointInfo);
                                    }
                                }
                            } else {
                                if (info.selected || info.index == 1) {
                                    if (clickedInfo.path.equalsIgnoreCase(info.path)) {
                                        selectedIndex = list.size();
                                    }
                                    pointInfo = new OcrCheckResultPointInfo();
                                    pointInfo.point = info;
                                    if (info.index == 1) {
                                        pointInfo.checked = false;
                                    }
                                    list.add(pointInfo);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // 回调和提示在onPostExecute中于主线程执行
                if (list != null && list.size() > 0) {
                    if (pointClipListener != null) {

                        // The source bitmap is handed to BitmapCacheUtils only when at least one
                        // entry was collected.
                        BitmapCacheUtils.getInstance().cacheBitmap(sourceBitmap);
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(ArrayList<OcrCheckResultPointInfo> points) {
                super.onPostExecute(points);
                if (points != null && points.size() > 0) {
                    if (pointClipListener != null) {
                        pointClipListener.onPointsClipped(points, selectedIndex);
                    }
                } else {
                    ToastUtils.showShortToast(contentView.getContext(), "截取屏幕失败");
                }
            }
        }.execute();
    }

    /**
     * Receives the crops made by ScreenClipTask.
     */
    onScreenClipListener screenClipListener;

    public interface onScreenClipListener {
        public void onScreenClipped(Bitmap bmp, Point clickedInfo);
    }

    public void setScreenClipListener(onScreenClipListener listener) {
        this.screenClipListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A recycled bitmap can no longer be drawn, so any caller that keeps using sourceBitmap
        // must call setRecycledBitmeaped(false) before detach.
        if (sourceBitmap != null && !sourceBitmap.isRecycled() && recycleOnDetach) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    /**
     * Decides per event whether the parent may intercept, then feeds the detectors. It consumes
     * every event by returning true.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        private float downX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // During a pinch the parent is kept from taking over the gesture.
            if (isScaling) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //判断是否向左或右滑动
                        LogUtil.d("vincent", "ACTION_MOVE :" + (event.getX() - downX));
                        LogUtil.d("vincent", "ScaleX :" + ViewHelper.getScaleX(contentView));
                        // A horizontal drag toward a side where the pan has hit its limit goes to
                        // the parent, e.g. dragging right when translationX was clamped to
                        // translateXMax. Otherwise the drag stays here only while zoomed.
                        if (((event.getX() - downX) > 0 && canScrollRight) || ((event.getX() - downX) < 0 && canScrollLeft)) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else {
                            if (isZoomed) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
            }
            // The scale detector only sees multi-pointer events. The gesture detector sees all of
            // them, so taps, scrolls and double taps still work.
            if (event.getPointerCount() > 1) {
                scaleDetector.onTouchEvent(event);
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    };
    /**
     * Set by clampHorizontal: true once a pan is stopped at the left (min) or right (max) limit,
     * and false once a pan on that side fits inside it.
     */
    private boolean canScrollLeft;
    private boolean canScrollRight;
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        // Pans only while zoomed. During a pinch the view follows the fingers unclamped, and
        // onScaleEnd pulls that offset back in later. Otherwise the limit is chosen by the side of
        // the current translation. distanceX is the previous minus the current position, hence the
        // subtraction.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (avoidClick) {
                return true;
            }
            if (isZoomed) {
                if (isScaling) {
                    ViewHelper.setTranslationX(contentView, ViewHelper.getTranslationX(contentView) - distanceX);
                    ViewHelper.setTranslationY(contentView, ViewHelper.getTranslationY(contentView) - distanceY);
                } else {
                    if (ViewHelper.getTranslationX(contentView) > 0) {
                        clampHorizontal(contentView, ViewHelper.getTranslationX(contentView) - distanceX, translateXMax, 1);
                    } else {
                        clampHorizontal(contentView, ViewHelper.getTranslationX(contentView) - distanceX, translateXMin, -1);
                    }
                    if (ViewHelper.getTranslationY(contentView) > 0) {
                        clampVertical(contentView, ViewHelper.getTranslationY(contentView) - distanceY, translateYMax, 1);
                    } else {
                        clampVertical(contentView, ViewHelper.getTranslationY(contentView) - distanceY, translateYMin, -1);
                    }
                    currentScale = ViewHelper.getScaleX(contentView);
                }
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // A fling at or below minScale resets the view. Returning false leaves the fling itself
        // unhandled.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (ViewHelper.getScaleX(contentView) < minScale || ViewHelper.getScaleX(contentView) == minScale) {
                resetTransform(contentView);
            }
            return false;
        }
    };
    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {
        // Called only after the double-tap timeout passes, so a double tap never also fires
        // onSingleTap.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (singleTapListener != null) {
                singleTapListener.onSingleTap();
            }
            return true;
        }

        // Toggles between 1.5x around the tap point and the reset state. From zero bounds on a
        // 1000-wide view, a tap at x 400 gives translateXMax (0+400)*1.5-400 = 200 and
        // translateXMin (0+600)*1.5-600 = 300.
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (avoidClick) {
                return true;
            }
            ViewHelper.setPivotX(contentView, e.getX());
            ViewHelper.setPivotY(contentView, e.getY());
            if (isZoomed) {
                resetTransform(contentView);
            } else {
                updateCropBounds(e.getX(), e.getY(), getWidth(), getHeight(), 1.5f);
                ViewHelper.setScaleX(contentView, 1.5f);
                ViewHelper.setScaleY(contentView, 1.5f);
                isZoomed = !isZoomed;
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }
    };
    private ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (avoidClick) {
                return true;
            }
            float currentScale = ViewHelper.getScaleX(contentView);
            float scaleFactor = detector.getScaleFactor();
            float scaleToSet;
            if (scaleFactor * currentScale > 1.5f) {
                scaleFactor = 1.5f / currentScale;
                scaleToSet = 1.5f;
            } else {
                scaleToSet = scaleFactor * currentScale;
            }
            updateCropBounds(focusX, focusY, getWidth(), getHeight(), scaleFactor);
            if (!allowScale) {
                return true;
            }
            ViewHelper.setScaleX(contentView, scaleToSet);
            ViewHelper.setScaleY(contentView, scaleToSet);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (avoidClick) {
                return true;
            }
            isScaling = true;
            focusX = detector.getFocusX();
            focusY = detector.getFocusY();
            ViewHelper.setPivotX(contentView, detector.getFocusX());
            ViewHelper.setPivotY(contentView, detector.getFocusY());

            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (ViewHelper.getScaleX(contentView) < minScale || ViewHelper.getScaleX(contentView) == minScale) {
                resetTransform(contentView);
            } else {
                isZoomed = true;
                if (ViewHelper.getTranslationX(contentView) > 0) {
                    applyHorizontalBound(contentView, ViewHelper.getTranslationX(contentView), translateXMax, 1);
                } else {
                    applyHorizontalBound(contentView, ViewHelper.getTranslationX(contentView), translateXMin, -1);
                }
                if (ViewHelper.getTranslationY(contentView) > 0) {
                    applyVerticalBound(contentView, ViewHelper.getTranslationY(contentView), translateYMax, 1);
                } else {
                    applyVerticalBound(contentView, ViewHelper.getTranslationY(contentView), translateYMin, -1);
                }
            }
            isScaling = false;
            focusX = 0f;
            focusY = 0f;
        }
    };

    /**
     * Rescales the pan limits about the focus for one zoom step. The distance from the focus to
     * each edge, plus the limit already there, is multiplied by scaleFactor, and the original
     * distance is taken off. Successive pinch steps compose, so the limits track the total zoom.
     */
    private void updateCropBounds(float focusX, float focusY, float width, float height, float scaleFactor) {
        translateXMax = (translateXMax + focusX) * scaleFactor - focusX;
        translateYMax = (translateYMax + focusY) * scaleFactor - focusY;
        translateXMin = (translateXMin + width - focusX) * scaleFactor - (width - focusX);
        translateYMin = (translateYMin + height - focusY) * scaleFactor - (height - focusY);
    }

    /**
     * Moves to translateX if it stays within translateXClamp on the side given by sign (1 for
     * positive, -1 for negative), and otherwise stops at the limit. The matching canScroll flag
     * records whether the limit was hit.
     */
    private void clampHorizontal(View view, float translateX, float translateXClamp, int sign) {
        if (translateXClamp > translateX * sign) {
            ViewHelper.setTranslationX(view, translateX);
            if (sign == 1) {
                canScrollRight = false;
            } else {
                canScrollLeft = false;
            }
        } else {
            ViewHelper.setTranslationX(view, translateXClamp * sign);
            if (sign == 1) {
                canScrollRight = true;
            } else {
                canScrollLeft = true;
            }
        }
    }

    /**
     * Vertical counterpart of clampHorizontal, without scroll flags.
     */
    private void clampVertical(View view, float translateY, float translateYClamp, int sign) {
        if (translateYClamp > translateY * sign) {
            ViewHelper.setTranslationY(view, translateY);
        } else {
            ViewHelper.setTranslationY(view, translateYClamp * sign);
        }
    }

    /**
     * Restores the untransformed state: scale back to minScale, no offset, zero pan limits and not
     * zoomed.
     */
    private void resetTransform(View view) {
        ViewHelper.setScaleX(view, minScale);
        ViewHelper.setScaleY(view, minScale);
        ViewHelper.setTranslationX(view, 0f);
        ViewHelper.setTranslationY(view, 0f);
        translateXMax = 0f;
        translateXMin = 0f;
        translateYMax = 0f;
        translateYMin = 0f;
        isZoomed = false;
        currentScale = 1.0f;
    }


    /**
     * Same clamp as clampHorizontal, but it leaves the scroll flags untouched; used when a pinch
     * ends.
     */
    private void applyHorizontalBound(View view, float translateX, float translateXClamp, int sign) {
        if (translateXClamp > translateX * sign) {
            ViewHelper.setTranslationX(view, translateX);
        } else {
            ViewHelper.setTranslationX(view, translateXClamp * sign);
        }
    }

    private void applyVerticalBound(View view, float translateY, float translateYClamp, int sign) {
        if (translateYClamp > translateY * sign) {
            ViewHelper.setTranslationY(view, translateY);
        } else {
            ViewHelper.setTranslationY(view, translateYClamp * sign);
        }
    }

    /**
     * Receives the collected points and the position of the clicked one among them.
     */
    public interface OnPointClipListener {
        void onPointsClipped(ArrayList<OcrCheckResultPointInfo> points, int selectedIndex);
    }

    public void setOnPointClipListener(OnPointClipListener listener) {
        this.pointClipListener = listener;
    }

    /**
     * Preference key prefix. The user id is appended so each user sees the guide once.
     */
    private static final String SHOW_OCR_GUIDE = "show_ocr_guide";

    /**
     * Drops any zoom and pan at once.
     */
    public void resetView() {
        resetTransform(contentView);
    }

    private OnSingleTapListener singleTapListener;

    public void setSingleTapListener(OnSingleTapListener listener) {
        singleTapListener = listener;
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }

}

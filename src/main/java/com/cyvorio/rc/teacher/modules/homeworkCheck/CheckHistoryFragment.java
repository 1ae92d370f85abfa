/*
 * Pages through photo-check results one picture at a time, each page showing its photo with the
 * marked question points and a summary of right and wrong counts. The starting index, page number,
 * has-more flag and detail list come from the arguments. Swiping right on the last page while more
 * pages exist opens a right drawer with a spinning icon and fetches the next history page (action
 * 1). The result goes to OnLoadMoreListener before the pager refreshes. Clicking a point in the
 * OCR detail dialog posts that point (action 2). On success the point is toggled, the wrong count
 * adjusted and the summary redrawn. Both actions rely on currentIndex, currentDetail, taskId and
 * recordId, which showTaskDetail keeps in step with the visible page.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.widget.ScanCheckView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineRecordInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.TouchViewpager;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckHistoryFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    @com.solsabex.framework.annotation.AttachViewId(R.id.iv_ocr_loading)
    ImageView ocrLoadingView;
    @AttachViewId(R.id.id_drawerLayout)
    DrawerLayout drawerLayout;
    @AttachViewId(R.id.tv_result)
    TextView tvResult;
    @AttachViewId(R.id.tv_index)
    TextView tvIndex;
    @AttachViewId(R.id.tv_tip)
    TextView tvTip;
    @com.solsabex.framework.annotation.AttachViewId(R.id.vp_check_result)
    private TouchViewpager viewPager;
    @com.solsabex.framework.annotation.AttachViewId(R.id.iv_back)
    private ImageView backView;

    /**
     * Created at the end of onViewCreatedImpl, which is why the swipe handler checks it for null.
     */
    private ObjectAnimator loadingAnimator;

    private CheckResultAdapter pagerAdapter;
    private List<OnlineRecordInfo.TaskDetail> taskDetails = new ArrayList<>();

    /**
     * Index of the visible page. Each page's ScanCheckView is also tagged with its position, so
     * this value finds the current page's view.
     */
    private int currentIndex;
    /**
     * Next history page to request; replaced by the response's nextPageNo after each load.
     */
    private int pageNo;
    private int pageSize = 15;
    private boolean hasMore;
    /**
     * Set while an OCR detail dialog is open, so a second one cannot be stacked; only the dialog's
     * onKeyBack clears it.
     */
    private boolean ocrShowing;

    /**
     * Copied from the visible page's detail, with recordId taken from its imgId, and sent with
     * each point update.
     */
    private int taskId;
    private int recordId;
    private OnlineRecordInfo.TaskDetail currentDetail;

    private OnLoadMoreListener loadMoreListener;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        if (getArguments() != null) {
            currentIndex = getArguments().getInt("index");
            hasMore = getArguments().getBoolean("has_more");
            pageNo = getArguments().getInt("page_no");
            taskDetails = (List<OnlineRecordInfo.TaskDetail>) getArguments().getSerializable("preview_detail");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getContext(), R.layout.fragment_photo_check_history, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        backView.setOnClickListener(this);
        // Keeps up to five pages on each side alive, so nearby pages keep their loaded pictures
        // and point state when the user swipes back.
        viewPager.setOffscreenPageLimit(5);
        pagerAdapter = new CheckResultAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(final int i) {
                LogUtil.d("devlog", "onPageSelected - " + i);
                // Looks up the page being left by its tag, which still equals the old
                // currentIndex, and resets it; the lookup yields null if that page has already
                // been destroyed.
                ScanCheckView locateView = (ScanCheckView) viewPager.findViewWithTag(currentIndex);
                if (locateView != null) {
                    locateView.resetView();
                }
                currentIndex = i;
                showTaskDetail(i);
                currentDetail = taskDetails.get(i);
                taskId = currentDetail.taskId;
                recordId = currentDetail.imgId;
                // Toasts only for multi-photo checks: with totalCount 3, index 0 gets the
                // first-photo toast and index 2 the last-photo toast; single photos get none.
                if (currentDetail.totalCount > 1 && currentDetail.index == 0) {
                    ToastUtils.showShortToast(getContext(), "多张检查第一张");
                } else if (currentDetail.totalCount > 1 && currentDetail.index == currentDetail.totalCount - 1) {
                    ToastUtils.showShortToast(getContext(), "多张检查最后一张");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setOnViewPagerTouchEventListener(new TouchViewpager.OnViewPagerTouchEvent() {
            @Override
            public void onSwipeRight() {
                // Loading more is only triggered on the last page. The drawer is opened in code,
                // because its lock mode stops the user from opening it.
                if (currentIndex == pagerAdapter.getCount() - 1) {
                    if (hasMore) {
                        drawerLayout.openDrawer(Gravity.RIGHT);
                        // Cancelling before starting restarts the rotation from 0 even if a
                        // previous load left it running.
                        if (loadingAnimator != null) {
                            loadingAnimator.cancel();
                            loadingAnimator.start();// 旋转动画
                        }
                        loadData(1, 2);
                    } else {
                        ToastUtils.showShortToast(getActivity(), "已经是最后一张了");
                    }
                }
            }

            @Override
            public void onSwipeLeft() {
                if (currentIndex == 0) {
                    ToastUtils.showShortToast(getActivity(), "已经是第一张了");
                }
            }
        });
        // The details must be set before setCurrentItem, or the pager would have no page to
        // select.
        pagerAdapter.setDetails(taskDetails);
        // The ImageGetter treats each img src as an integer drawable resource id and sizes the
        // drawable to 15dp square so it sits inline with the text.
        tvTip.setText(Html.fromHtml("标记<img src='2130839641'/>的题目可能有错，点击红框可查看详情", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(id);
                drawable.setBounds(0, 0, UIUtils.dip2px(15), UIUtils.dip2px(15));
                return drawable;
            }
        }, null));
        viewPager.setCurrentItem(currentIndex);
        // Called directly because onPageSelected does not fire when setCurrentItem leaves the page
        // unchanged, for example at index 0.
        showTaskDetail(currentIndex);

        // A scrim color of 0 stops the content from dimming. The lock keeps the right drawer
        // closed against user gestures; only openDrawer and closeDrawer move it.
        drawerLayout.setScrimColor(0);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
// 开门就使用微动画移动上层
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slides the main content left as the drawer opens: a 300px drawer at offset 0.5
                // shifts it by 150px. The scale stays at 1, so the content only moves.
                View mContent = drawerLayout.getChildAt(0);
                if (drawerView.getTag().equals("RIGHT")) {
                    ViewHelper.setTranslationX(mContent, -drawerView.getMeasuredWidth() * slideOffset);
                    ViewHelper.setPivotX(mContent, mContent.getMeasuredWidth());
                    ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight());
                    mContent.invalidate();
                    ViewHelper.setScaleX(mContent, 1.0f);
                    ViewHelper.setScaleY(mContent, 1.0f);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Relocks the drawer after each close so that only the next load-more can open it.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Spins the loading icon from 0 to 360 degrees every 2000ms; a repeat count of -1 repeats
        // it until cancelled.
        loadingAnimator = ObjectAnimator.ofFloat(ocrLoadingView, "rotation", 0, 360);
        loadingAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        loadingAnimator.setDuration(2000);
        loadingAnimator.setRepeatCount(-1);
    }

    /**
     * Besides updating the summary, this keeps currentDetail, taskId and recordId pointing at the
     * given page, which later point updates depend on.
     */
    protected void showTaskDetail(int index) {
        currentDetail = taskDetails.get(index);
        taskId = currentDetail.taskId;
        recordId = currentDetail.imgId;
        String resultText;
        // With no wrong answers the tip is hidden and only the total is shown. Otherwise the right
        // count is total minus wrong: 20 questions with 3 wrong show 17 and 3. INVISIBLE keeps the
        // tip's space in the layout.
        if (currentDetail.wrongCount == 0) {
            tvTip.setVisibility(View.INVISIBLE);
            resultText = String.format(getContext().getString(R.string.single_photo_check_result_all_right),
                    currentDetail.totalQuestionCount);
        } else {
            tvTip.setVisibility(View.VISIBLE);
            resultText = String.format(getContext().getString(R.string.single_photo_check_result),
                    currentDetail.totalQuestionCount - currentDetail.wrongCount, currentDetail.wrongCount);
        }
        tvResult.setText(Html.fromHtml(resultText));
        // Multi-photo checks show a 1-based position: index 1 of 3 is formatted as 2 and "/3".
        if (currentDetail.totalCount > 1) {
            tvIndex.setVisibility(View.VISIBLE);
            tvIndex.setText(Html.fromHtml(
                    String.format(getContext().getString(R.string.photo_check_history_index), currentDetail.index +
                            1, "/" + currentDetail.totalCount)));
        } else {
            tvIndex.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        // Only history-page loads skip the base class pre-action handling; point updates still go
        // through it.
        if (action != 1) {
            super.onPreAction(action, type);
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Action 1 fetches one history page with GET, using the current pageNo and pageSize 15.
        if (action == 1) {
            String url = OnlineServices.getCheckHistoryUrl(pageNo, pageSize);
            DataAcquirer<OnlineRecordInfo> dataAcquirer = new DataAcquirer<>();
            return dataAcquirer.get(url, new OnlineRecordInfo());
        } else if (action == 2) {
            try {
                // objects are the extra arguments given to loadData(2, 2, point, resultView). The
                // point becomes a one-element array whose "pos" is a string, for example left 10,
                // top 20, right 110, bottom 60 give "[10,20,110,60]". A JSONException yields null.
                Point point = (Point) objects[0];
                JSONArray pointArray = new JSONArray();
                JSONObject pointObj = new JSONObject();
                pointObj.put("pos", "[" + point.left + "," + point.top + ","
                        + point.right + "," + point.bottom + "]");
                pointArray.put(pointObj);
                String url = OnlineServices.getUpdatePointUrl(taskId, recordId, pointArray);
                return new DataAcquirer<>().acquire(url, new BaseObject());
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    @Override
    public void onGet(int action, int type, BaseObject obj, Object... objects) {
        super.onGet(action, type, obj, objects);
        if (action == 1) {
            OnlineRecordInfo recordInfo = (OnlineRecordInfo) obj;
            // Saving hasMore and nextPageNo makes the next right swipe request the following page,
            // or show the last-photo toast when nothing is left.
            hasMore = recordInfo.hasMore;
            pageNo = recordInfo.nextPageNo;
            if (loadMoreListener != null) {
                loadMoreListener.onRecordLoaded(recordInfo);
            }
            // This class adds nothing to taskDetails itself. The adapter holds that same list, so
            // this refresh shows whatever changes were made to it.
            pagerAdapter.notifyDataSetChanged();

            stopLoadingAndCloseDrawer();
        } else if (action == 2) {
            // The point is toggled only after the server accepts the update. The wrong count
            // follows it: selecting adds one and deselecting removes one, and the summary is then
            // redrawn.
            Point point = (Point) objects[0];
            ScanCheckView locateView = (ScanCheckView) objects[1];
            if (point != null) {
                point.selected = !point.selected;
                locateView.updatePointResult(point);
                if (point.selected) {
                    currentDetail.wrongCount++;
                } else {
                    currentDetail.wrongCount--;
                }
                showTaskDetail(currentIndex);
                if (loadMoreListener != null) {
                    loadMoreListener.onPointChecked(taskId, point.selected);
                }
            }
        }
    }

    protected void stopLoadingAndCloseDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject obj, Object... objects) {
        // A failed history load only closes the drawer and stops the spinner. Other failures go to
        // the base class.
        if (action == 1) {
            stopLoadingAndCloseDrawer();
        } else {
            super.onFail(action, type, obj, objects);
        }
    }

    /**
     * Builds each page fresh, tags its ScanCheckView with the page position and loads the picture
     * with its points only when picUrl is non-empty.
     */
    private class CheckResultAdapter extends PagerAdapter {
        private List<OnlineRecordInfo.TaskDetail> details;

        public void setDetails(List<OnlineRecordInfo.TaskDetail> details) {
            this.details = details;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return details != null ? details.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View root = View.inflate(getContext(), R.layout.layout_photo_check_result, null);
            final ScanCheckView resultView = (ScanCheckView) root.findViewById(R.id.id_result_pic);
            resultView.setTag(position);
            OnlineRecordInfo.TaskDetail detail = details.get(position);
            if (detail != null && !TextUtils.isEmpty(detail.picUrl)) {
                resultView.loadPoints(detail.picUrl, detail.points);
            }
            // Clipping points opens the OCR detail dialog for that list and position. Its point
            // clicks start action 2 with this page's view, so onGet can redraw the right page.
            resultView.setOnPointClipListener(new ScanCheckView.OnPointClipListener() {
                @Override
                public void onPointsClipped(ArrayList<OcrCheckResultPointInfo> list, int position) {
                    if (ocrShowing) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable("OCR_QUESTION_POINT_LIST", list);
                    args.putInt("OCR_QUESTION_POINT_LIST_POSITION", position);
                    OcrCheckResultFragment fragment = OcrCheckResultFragment.newInstance(getActivity());
                    fragment.setArguments(args);
                    fragment.setOnKeyEventListener(new OcrCheckResultFragment.OnKeyEventListener() {
                        @Override
                        public void onKeyBack() {
                            ocrShowing = false;
                        }

                        @Override
                        public void onPointClick(Point point) {
                            loadData(2, 2, point, resultView);
                        }
                    });
                    fragment.show(CheckHistoryFragment.this);
                    ocrShowing = true;
                }
            });
            container.addView(root);
            return root;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page's root view, so it is removed
            // here and compared by identity in isViewFromObject.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The listener is optional, because both of its callbacks are guarded by null checks.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Told when a further history page arrives and when a point update succeeds, with the task id
     * and the point's new selected state.
     */
    interface OnLoadMoreListener {
        void onRecordLoaded(OnlineRecordInfo recordInfo);

        void onPointChecked(int taskId, boolean checked);
    }
}

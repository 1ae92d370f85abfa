/*
 * Shows one student's recognized answer sheets. A horizontal thumbnail list and a paging viewer
 * are both filled from the same result list taken from the arguments, and a header sums up right
 * and wrong counts for the sheet on screen. Choosing a page, by swiping or by tapping a thumbnail,
 * updates currentPage, currentResult, the thumbnail highlight and the header together. Tapping a
 * red box opens a check-result popup. Toggling a point there flips its mark, adjusts the current
 * sheet's wrong count on the spot and sends a re-grade request through loadData and onProcess.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OcrDetailCheckResult;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrCheckResultFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.OcrStudentDetailAdapter;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.OcrStudentDetailPagerAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.TouchViewpager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个学生的作业识别结果详情
 */
public class OcrStudentDetailFragment extends BaseUIFragment<UIFragmentHelper>  {

    private ImageView backImage;
    private TouchViewpager recordPager;
    private TextView checkResultText;
    private TextView errorDescText;
    private RecyclerView detailList;

    private OcrStudentDetailAdapter detailAdapter;
    private OcrStudentDetailPagerAdapter pagerAdapter;

    /**
     * Both adapters are given this same list instance, and currentResult is always one of its
     * entries, so wrongCount changes made here land in this list.
     */
    private ArrayList<OcrDetailCheckResult> resultList;

    // 是否点开了识别结果窗口
    private boolean checkResultShowing;
    // 当前翻页的位置
    private int currentPage;
    // 当前条目识别结果
    private OcrDetailCheckResult currentResult;
    // 作业ID
    private String homeworkId;
    // 开始的位置
    private int position;

    /**
     * Action code for the re-grade request; loadData is called with it, and onProcess, onGet and
     * onFail switch on it.
     */
    private static final int ACTION_REPLACE_QUESTION = 0;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // 禁用左滑取消
        setSlideable(false);
        // The caller must supply this list, because onViewCreatedImpl indexes it and hands it to
        // both adapters without a null check.
        resultList = (ArrayList) getArguments().getSerializable("OCR_STUDENT_RESULT_DETAIL_LIST");
        // Index of the sheet to open first; getInt gives 0 when the key is absent, and the value
        // must lie inside resultList.
        position = getArguments().getInt("OCR_STUDENT_RESULT_DETAIL_POSITION");
        homeworkId = getArguments().getString("OCR_HOMEWORK_ID");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_student_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backImage = (ImageView) view.findViewById(R.id.iv_back);
        recordPager = (TouchViewpager) view.findViewById(R.id.vp_record);
        checkResultText = (TextView) view.findViewById(R.id.tv_check_result);
        errorDescText = (TextView) view.findViewById(R.id.tv_error_desc);
        detailList = (RecyclerView) view.findViewById(R.id.rv_student_detail_list);

        // 所有试卷
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        detailList.setLayoutManager(manager);
        // A thumbnail tap reads its index from the tag_second tag and only moves the pager; when
        // the page changes, onPageSelected does the header, highlight and scroll work, so the
        // click handler needn't.
        detailAdapter = new OcrStudentDetailAdapter(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag(R.id.tag_second);
                recordPager.setCurrentItem(position);
            }
        });
        detailList.setAdapter(detailAdapter);
        detailAdapter.setItems(resultList);

        // 答题卡列表
        recordPager.setOffscreenPageLimit(3);
        pagerAdapter = new OcrStudentDetailPagerAdapter(getActivity());
        recordPager.setAdapter(pagerAdapter);
        recordPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Pager pages and list entries share indices because the pager adapter got the
                // same list, so position maps straight to that sheet's result.
                currentResult = resultList.get(position);
                updateCheckResult(currentResult.totalCount, currentResult.wrongCount);
                // 更新选中条目样式
                updateSelectedItem(position);
                // 滚动到选中条目
                detailList.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 监听点击翻页界面滑动事件
        recordPager.setOnViewPagerTouchEventListener(new TouchViewpager.OnViewPagerTouchEvent() {
            @Override
            public void onSwipeRight() {
                // The swipe callback fires even when the pager cannot move further; with 5 sheets,
                // currentPage 4 equals count − 1, so a right swipe there only shows the 'last one'
                // toast.
                if (currentPage == pagerAdapter.getCount() - 1) {
                    ToastUtils.showShortToast(getActivity(), "已经是最后一张了");
                }
            }

            @Override
            public void onSwipeLeft() {
                // At index 0 a left swipe cannot move the pager, so only the 'first one' toast
                // appears.
                if (currentPage == 0) {
                    ToastUtils.showShortToast(getActivity(), "已经是第一张了");
                }
            }
        });
        // Items are set before setCurrentItem(position) below, so the starting page exists when it
        // is selected.
        pagerAdapter.setItems(resultList);
        // 红框点击事件监听
        pagerAdapter.setOnPointClipListener(new OcrStudentDetailPagerAdapter.OnPointClipListener() {
            @Override
            public void onPointClip(ArrayList<OcrCheckResultPointInfo> resultList, int currentPagerPosition) {
                // 识别结果已经弹出的话不做操作
                if (checkResultShowing) {
                    // A second red-box tap while the popup is open is ignored; the flag is cleared
                    // only by the popup's onKeyBack callback.
                    return;
                }
                Bundle bundle = new Bundle();
                // This resultList is the listener's parameter, which hides the field of the same
                // name. Each point has its mask turned off, and its right/wrong mark stays shown
                // only when point.index is 1.
                for (OcrCheckResultPointInfo info : resultList) {
                    // 默认去掉蒙版
                    info.showMask = false;
                    // 题号大题不显示对错
                    if (info.point.index != 1) {
                        info.showResult = false;
                    }
                }
                bundle.putSerializable("OCR_QUESTION_POINT_LIST", resultList);
                // 当前点击的红框的位置
                bundle.putInt("OCR_QUESTION_POINT_LIST_POSITION", currentPagerPosition);
                // 标记红框页面的来源
                bundle.putInt("ocr_come_from", 1);
                // checkResultShowing is set only after show() returns, and onKeyBack is the one
                // place that resets it.
                OcrCheckResultFragment pop = OcrCheckResultFragment.newInstance(getActivity());
                pop.setArguments(bundle);
                pop.setOnKeyEventListener(new OcrCheckResultFragment.OnKeyEventListener() {
                    @Override
                    public void onKeyBack() {
                        checkResultShowing = false;
                    }

                    @Override
                    public void onPointClick(Point data) {
                        // 改判与否
                        // 框的对错 (selected: 可能有错) 先翻过来, 错题数和框的样子都照翻过的算
                        data.selected = !data.selected;
                        if (!data.selected) {
                            // Example: totalCount 10 and wrongCount 3; unticking a flagged box
                            // makes selected false, wrongCount becomes 2, and the header shows 8
                            // right and 2 wrong. The change goes to currentResult, the sheet
                            // selected in the pager.
                            currentResult.wrongCount--;
                        } else {
                            currentResult.wrongCount++;
                        }
                        pagerAdapter.highlightPoint(data);
                        updateCheckResult(currentResult.totalCount, currentResult.wrongCount);
                        // The request starts after the local update, with the point as objects[0]
                        // and currentResult as objects[1]; onProcess does not read the flag value
                        // 2. onFail leaves the local count and box style as they are.
                        loadData(ACTION_REPLACE_QUESTION, 2, data, currentResult);
                    }
                });
                pop.show(OcrStudentDetailFragment.this);
                checkResultShowing = true;
            }
        });
        // The img src is a drawable resource id written in decimal. The ImageGetter parses it with
        // Integer.parseInt and bounds the drawable to 20dp square so it sits inline with the text.
        errorDescText.setText(Html.fromHtml("标记<img src='2130839641'/>的题目可能有错，点击红框可查看详情", new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int resId = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(resId);
                drawable.setBounds(0, 0, UIUtils.dip2px(20), UIUtils.dip2px(20));
                return drawable;
            }
        }, null));
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The starting state is set by hand because setCurrentItem does not call onPageSelected
        // when position is already the pager's current page 0; for other positions the listener
        // repeats the same updates.
        currentResult = resultList.get(position);
        recordPager.setCurrentItem(position);
        // 更新选中条目样式
        updateSelectedItem(position);
        // 设置头部对错个数
        updateCheckResult(currentResult.totalCount, currentResult.wrongCount);
    }

    // 更新选中条目
    private void updateSelectedItem(int position) {
        // Marks exactly the entry at position as selected, clears every other one, then redraws
        // the whole list; a position outside the list leaves none selected.
        int totalNum = detailAdapter.getItems().size();
        for (int i = 0; i < totalNum; i++) {
            if (i == position) {
                OcrDetailCheckResult item = (OcrDetailCheckResult) detailAdapter.getItem(i);
                item.selected = true;
            } else {
                OcrDetailCheckResult item = (OcrDetailCheckResult) detailAdapter.getItem(i);
                item.selected = false;
            }
        }
        detailAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPreAction(int action, int flag) {
        // Every action, including the re-grade, just calls showContent before the request starts.
        showContent();
    }

    @Override
    public BaseObject onProcess(int action, int flag, Object... objects) {
        switch (action) {
            case ACTION_REPLACE_QUESTION:
                try {
                    Point info = (Point) objects[0];
                    JSONArray array = new JSONArray();
                    JSONObject object = new JSONObject();
                    // 坐标
                    String pos = "[" + info.left + "," + info.top + "," + info.right + "," + info.bottom + "]";
                    object.put("pos", pos);
                    array.put(object);
                    // Uses the result passed in with the request, meaning the sheet visible when
                    // the point was tapped.
                    OcrDetailCheckResult result = (OcrDetailCheckResult) objects[1];
                    // The URL carries the homework id and the sheet's imgId; what acquire returns
                    // goes to onGet or onFail.
                    String url = OnlineServices.buildReplaceQuestionUrl(homeworkId, result.imgId, array);
                    DataAcquirer<BaseObject> acquirer = new DataAcquirer<>();
                    return acquirer.acquire(url, new BaseObject());
                } catch (JSONException e) {
                }
        }
        // If building the JSON throws, the empty catch lets control leave the switch and reach
        // super.onProcess.
        return super.onProcess(action, flag, objects);
    }

    @Override
    public void onGet(int action, int flag, BaseObject baseObject, Object... objects) {
        // Success only logs, because the header and box style were already changed when the point
        // was toggled.
        super.onGet(action, flag, baseObject, objects);
        switch (action) {
            case ACTION_REPLACE_QUESTION:
                LogUtil.d("Tag", "改判成功");
                break;
        }
    }

    @Override
    public void onFail(int action, int flag, BaseObject baseObject, Object... objects) {
        super.onFail(action, flag, baseObject, objects);
        // On failure the content view is shown again before the action is logged.
        showContent();
        switch (action) {
            case ACTION_REPLACE_QUESTION:
                LogUtil.d("Tag", "改判失败");
                break;
        }
    }

    // 根据正误个数更新UI
    private void updateCheckResult(int successCount, int incorrectCount) {
        // Callers pass totalCount as successCount, so the right count is derived below as total
        // minus wrong; a total of 0 picks the no-question text, and a wrong count of 0 picks the
        // all-right text.
        String checkResult;
        //总数、错误数可能为0等多种情况
        if (successCount == 0) {
            checkResult = String.format(getContext().getString(R.string.single_photo_check_result_no_question), successCount);
            errorDescText.setVisibility(View.GONE);
        } else if (incorrectCount == 0) {
            checkResult = String.format(getContext().getString(R.string.single_photo_check_result_all_right), successCount);
            errorDescText.setVisibility(View.GONE);
        } else {
            // Example: total 10 and wrong 3 give the arguments 7 and 3, and the legend under the
            // header becomes visible.
            checkResult = String.format(getContext().getString(R.string.single_photo_check_result), successCount - incorrectCount, incorrectCount);
            errorDescText.setVisibility(View.VISIBLE);
        }
        // The formatted string is parsed as HTML before it is shown.
        checkResultText.setText(Html.fromHtml(checkResult));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the whole page and reports the key as consumed, so super.onKeyDown
                // is not reached for it.
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

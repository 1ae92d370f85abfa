/*
 * Shows the details of one offline oral homework. The homework item passed in the arguments
 * supplies the id for the detail request and the subject code, while the fetched
 * OfflineOralHomeworkDetail supplies the class, teacher, times, type and OCR information.
 * onProcess returns null when no item is held, onGet fills the views from a non-null result, and
 * onFail reports the error as a toast and in the empty view. The OCR part shows the homework name,
 * a page list, a three-column image grid and a remark, hiding the name, page and remark parts that
 * have no data.
 */
package com.cyvorio.rc.teacher.modules.homework.analyze;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OfflineOralHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkSubmitInfo;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.HomeworkOcrOverviewAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

/**
 * 离线口语作业详情页
 */

public class OfflineOralHomeworkFragment extends BaseUIFragment<UIFragmentHelper> {

    @AttachViewId(R.id.tv_fragment_offline_class_name)
    private TextView classNameView;
    @AttachViewId(R.id.tv_fragment_offline_teacher_name)
    private TextView teacherNameView;
    @AttachViewId(R.id.tv_fragment_offline_publish_time)
    private TextView publishTimeView;
    @AttachViewId(R.id.tv_fragment_offline_end_time)
    private TextView endTimeView;
    @AttachViewId(R.id.tv_fragment_offline_subject)
    private TextView subjectView;
    @AttachViewId(R.id.tv_fragment_offline_type)
    private TextView typeView;
    @AttachViewId(R.id.id_homework_page_ll)
    private View pageContainer;
    @AttachViewId(R.id.id_homework_page)
    private TextView pageView;
    @AttachViewId(R.id.id_homework_name_ll)
    private View nameContainer;
    @AttachViewId(R.id.id_homework_name)
    private TextView nameView;
    @AttachViewId(R.id.id_ocr_remark)
    private View ocrRemarkView;
    @AttachViewId(R.id.tv_fragment_homework_content_ocr)
    private TextView ocrContentView;
    @AttachViewId(R.id.rv_ocr_list)
    private RecyclerView ocrListView;

    /**
     * Created anew on each onGet whose OCR info has images.
     */
    private HomeworkOcrOverviewAdapter overviewAdapter;

    /**
     * Read from the arguments in onViewCreatedImpl; onProcess and onGet do nothing without it.
     */
    private OnlineHomeworkInfo.HomeworkItem homeworkItem;
    private OfflineOralHomeworkDetail homeworkDetail;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_offline_oral_homework, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getBoxTitleBar().setTitle("练习内容");

        // Without arguments the fragment closes itself. Otherwise the value under HOMEWORK_ITEM
        // must be a HomeworkItem for the cast to succeed, and loading starts right away.
        if (getArguments() != null) {
            homeworkItem = (OnlineHomeworkInfo.HomeworkItem) getArguments().getSerializable("HOMEWORK_ITEM");
            loadData(1, 1);
        } else {
            finish();
        }
    }

    @Override
    public void onPreAction(int action, int type) {
        super.onPreAction(action, type);
        // Only type 2 switches to the content view at this step.
        if (type == 2) {
            showContent();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... par) {
        if (homeworkItem == null) {
            return null;
        }
        // The URL is built from the homework id; onGet casts the returned object to
        // OfflineOralHomeworkDetail, matching the fresh instance passed here.
        DataAcquirer<OfflineOralHomeworkDetail> detailDataAcquirer = new DataAcquirer<>();
        return detailDataAcquirer.get(OnlineServices.getOfflineOralHomeworkDetailUrl(homeworkItem.homeworkId), new OfflineOralHomeworkDetail());
    }

    @Override
    public void onGet(int action, int type, BaseObject result) {
        super.onGet(action, type, result);
        if (result == null) {
            return;
        }
        homeworkDetail = (OfflineOralHomeworkDetail) result;

        // Both objects are needed: the detail supplies the texts, and the item supplies the
        // subject code.
        if (homeworkDetail == null || homeworkItem == null) {
            return;
        }

        classNameView.setText(homeworkDetail.className);
        teacherNameView.setText(homeworkDetail.teacherName);
        // The current time is given in seconds, so publishTime and endTime are expected in seconds
        // as well.
        publishTimeView.setText(DateUtils.formatRelativeTime(homeworkDetail.publishTime, System.currentTimeMillis() / 1000));
        String endTime;
        // An endTime of -1 means no deadline and shows the unlimited-deadline text instead of a
        // time.
        if (homeworkDetail.endTime == -1) {
            endTime = "截止时间不限";
        } else {
            endTime = DateUtils.formatRelativeTime(homeworkDetail.endTime, System.currentTimeMillis() / 1000);
        }
        endTimeView.setText(endTime);

        String subject = "";
        // Subject codes are strings, and any unknown code falls back to the same label as 0. A
        // null subjectType would make the string switch throw NullPointerException.
        switch (homeworkItem.subjectType) {
            case "0":
                subject = "数学";
                break;
            case "1":
                subject = "语文";
                break;
            case "2":
                subject = "英语";
                break;
            case "10":
                subject = "科学";
                break;
            default:
                subject = "数学";
                break;
        }
        subjectView.setText(subject);
        typeView.setText(Utils.getTypeNameWithMode(homeworkDetail.questionType, homeworkItem.subjectType));

        OnlineHomeworkSubmitInfo.OcrInfo ocrInfo = homeworkDetail.ocrInfo;
        // With no OCR info, none of the OCR views are touched, so they keep their layout state.
        if (ocrInfo != null) {
            if (!TextUtils.isEmpty(ocrInfo.homeworkName)) {
                nameView.setText(ocrInfo.homeworkName);
            } else {
                nameContainer.setVisibility(View.GONE);
            }
            // Pages are joined with the Chinese enumeration comma between the page prefix and
            // suffix, so [3, 5, 7] becomes 第3、5、7页 and [3] becomes 第3页.
            if (ocrInfo.pageNumbers != null && ocrInfo.pageNumbers.size() > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append("第");
                for (int i = 0, len = ocrInfo.pageNumbers.size(); i < len; i++) {
                    sb.append(ocrInfo.pageNumbers.get(i));
                    if (i != len - 1) {
                        sb.append("、");
                    }
                }
                sb.append("页");
                pageView.setText(sb.toString());
            } else {
                pageContainer.setVisibility(View.GONE);
            }

            // The remark block is shown when there are images or a remark. Inside it, the grid is
            // made visible only when images exist, and the remark text is hidden when empty.
            if ((ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0) || !TextUtils.isEmpty(ocrInfo.remark)) {
                ocrRemarkView.setVisibility(View.VISIBLE);
                if (ocrInfo.imageUrls != null && ocrInfo.imageUrls.size() > 0) {
                    ocrListView.setVisibility(View.VISIBLE);
                    // Three columns, scrolling vertically.
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
                    ocrListView.setLayoutManager(layoutManager);
                    overviewAdapter = new HomeworkOcrOverviewAdapter(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag(R.id.tag_second);
                        }
                    });
                    ocrListView.setAdapter(overviewAdapter);
                    // The image URLs are handed over after the adapter is attached.
                    overviewAdapter.setItems(ocrInfo.imageUrls);
                }
                if (!TextUtils.isEmpty(ocrInfo.remark)) {
                    ocrContentView.setVisibility(View.VISIBLE);
                    ocrContentView.setText(ocrInfo.remark);
                } else {
                    ocrContentView.setVisibility(View.GONE);
                }
            } else {
                ocrRemarkView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result) {
        // The content view is shown even for a null result, in which case no message appears.
        // Otherwise ErrorManager turns the raw result and description into one hint, used for both
        // the toast and the empty view's error.
        showContent();
        if (result != null) {
            String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
            ToastUtil.showToast(getActivity(), msg);
            getUIFragmentHelper().getBoxEmptyView().showError(null, msg);
        }
    }
}

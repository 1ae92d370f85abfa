/*
 * Shows one student's checked English homework photo with its OCR result points and a count
 * summary. Arguments are read while the view is created, and once the view exists they are bound
 * into the picture view and the two texts. Clipping points on the picture opens an
 * OcrCheckResultFragment dialog on those points. An isDialogShowing flag stops a second dialog
 * from opening, and changes made in the dialog are written back to the picture.
 */
package com.cyvorio.rc.teacher.modules.homework.englishdubbing;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.widget.ScanCheckView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homeworkCheck.OcrCheckResultFragment;

import java.util.ArrayList;
import java.util.List;

public class EnOcrStudentDetailFragment extends BaseUIFragment {
    @AttachViewStrId("id_result_pic")
    private ScanCheckView resultPicView;
    @AttachViewStrId("id_desc_tv")
    private TextView descText;
    @AttachViewStrId("id_check_result_tv")
    private TextView checkResultText;

    private List<Point> points;
    private String totalCount;
    private String correctCount;
    private String imgId;
    private boolean isDialogShowing;
    private String imgUrl;

    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // With no arguments every field stays null, and bindResultView still passes those values
        // on.
        if (getArguments() != null) {
            // The cast assumes the caller stored an ArrayList of Point under this key, and a
            // missing key leaves points null.
            points = (ArrayList<Point>) getArguments().getSerializable("OCR_QUESTION_POINT_LIST");
            totalCount = getArguments().getString("total_count");
            correctCount = getArguments().getString("correct_count");
            imgId = getArguments().getString("img_id");
            imgUrl = getArguments().getString("img_url");
        }
        return View.inflate(getContext(), R.layout.fragment_ocr_en_homework_detail_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });

        resultPicView.setOnPointClipListener(new ScanCheckView.OnPointClipListener() {
            @Override
            public void onPointsClipped(ArrayList<OcrCheckResultPointInfo> pointInfos, int index) { // 触发框选时回调
                // The flag blocks a second dialog while one is open. It is set after show() and
                // cleared only by the dialog's onKeyBack.
                if(isDialogShowing){
                    return;
                }

                // The clipped point infos and the tapped index go to the dialog, together with two
                // fixed flag values that this class never changes.
                Bundle bundle = new Bundle();
                bundle.putSerializable("OCR_QUESTION_POINT_LIST",pointInfos);
                bundle.putInt("OCR_QUESTION_POINT_LIST_POSITION",index);
                bundle.putBoolean("feed_back_or_change", true);
                bundle.putInt("ocr_come_from",1);
                OcrCheckResultFragment ocrCheckResultsFragment = OcrCheckResultFragment.newInstance(getActivity());
                ocrCheckResultsFragment.setArguments(bundle);


                ocrCheckResultsFragment.setOnKeyEventListener(new OcrCheckResultFragment.OnKeyEventListener() {
                    @Override
                    public void onKeyBack() {
                        isDialogShowing = false;
                    }

                    @Override
                    public void onPointClick(Point point) {
                        // A point changed in the dialog goes back to
                        // resultPicView.updatePointResult so the picture shows the new result.
                        resultPicView.updatePointResult(point);
                    }
                });
                ocrCheckResultsFragment.setCanceledOnTouchOutside(true);
                ocrCheckResultsFragment.show(EnOcrStudentDetailFragment.this);
                isDialogShowing = true;
            }
        });

        bindResultView();
    }

    private void bindResultView() {
        // imgUrl, points and imgId come straight from the arguments read in onCreateViewImpl.
        resultPicView.loadPointsFromUrl(imgUrl, points, imgId);

        // totalCount and correctCount fill the format's two slots in that order. The result passes
        // through Html.fromHtml so any markup in the string resource is rendered.
        String countTip = String.format(getContext().getString(R.string.single_photo_check_result_english), totalCount, correctCount);
        descText.setText("批改结果仅供参考，暂不计入作业总成绩，点击红框查看批改详情。");
        checkResultText.setText(Html.fromHtml(countTip));
    }

    @Override
    public void onDestroyImpl() {
        // Clearing the field drops this fragment's hold on the picture view before the base class
        // tears down, so nothing after this point may use resultPicView.
        if(resultPicView !=null){
            resultPicView = null;
        }

        super.onDestroyImpl();
    }
}

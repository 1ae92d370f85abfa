/*
 * Shows a preview of a paper homework before it is assigned. onCreateImpl copies the homework
 * name, pages, description, image paths, id, type and source from the arguments. The view then
 * lists them through OcrHomeworkPreviewAdapter under a title that starts with today's date. The
 * confirm button logs an event and opens SelectClassFragment with those values repacked under its
 * own keys, and finish logs a separate event.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.assign.SelectClassFragment;
import com.cyvorio.rc.teacher.modules.homeworkCheck.adapter.OcrHomeworkPreviewAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 作业预览页
 */
public class OcrHomeworkPreviewFragment extends BaseUIFragment<UIFragmentHelper> {

    private String homeworkName;
    private String pageString;
    private String homeworkContent;
    private String homeworkType;
    private int userFrom;
    private ArrayList<String> imgPaths;
    private ArrayList<Integer> pageNumbers;
    private int homeworkId;

    private TextView okButton;
    private RecyclerView recyclerView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Without arguments the strings and lists stay null and the ints stay 0, and these are
        // passed on unchanged to the adapter and the next fragment.
        if (getArguments() != null) {
            homeworkName = getArguments().getString("ocr_homework_preview_oral_caculation_book");
            pageNumbers = getArguments().getIntegerArrayList("ocr_homework_preview_page_number");
            homeworkContent = getArguments().getString("ocr_homework_preview_desc");
            imgPaths = getArguments().getStringArrayList("ocr_homework_preview_img_path");
            homeworkId = getArguments().getInt("ocr_homework_groupid");
            homeworkType = getArguments().getString("homework_type");
            userFrom = getArguments().getInt("user_from");
            pageString = getArguments().getString("ocr_homework_preview_page_string");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_homework_preview_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The date is computed when the view is built, so a page kept open past midnight still
        // shows the earlier day.
        getUIFragmentHelper().getBoxTitleBar().setTitle(getDateTitle() + "纸质口算练习");
        okButton = (TextView) view.findViewById(R.id.hp_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                BoxLogUtils.logEventWithParams("600280",null,true);
                // A fresh Bundle carries everything SelectClassFragment needs, so it does not
                // depend on this fragment staying alive.
                Bundle args = new Bundle();
                args.putString("subject_type", "0");
                args.putString("homework_type", homeworkType);
                args.putInt("homework_assign_type", 16);
                args.putInt("homework_type", 16);
                args.putInt("homework_id", homeworkId);
                args.putString("homework_name", homeworkName);
                args.putString("homework_content", homeworkContent);
                args.putIntegerArrayList("homework_page", pageNumbers);
                args.putStringArrayList("homework_img_url", imgPaths);
                // Fixed source value 1 and assign type 16 go along with the caller's user_from.
                args.putInt("ocr_source_from",1);
                args.putInt("user_from",userFrom);
                args.putString("ocr_homework_preview_page_string",pageString);
                SelectClassFragment fragment = newFragment(getActivity(), SelectClassFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.hp_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives the field values as they are at view creation; later changes to the
        // fields do not reach it.
        OcrHomeworkPreviewAdapter adapter = new OcrHomeworkPreviewAdapter(getActivity(), homeworkName, pageString, homeworkContent, imgPaths, homeworkId);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the default locale and time zone. Example: "03-07" becomes "03月07", then "03月07日", then
     * "3月07日"; only the month's leading zero is dropped and the day keeps its zero.
     */
    private String getDateTitle() {
        String date;
        Date now = new Date();
        date = new SimpleDateFormat("MM-dd").format(now);
        date = date.replace("-", "月");
        date += "日";
        if (date.startsWith("0")) {
            date = date.substring(1);
        }
        return date;
    }

    @Override
    public void finish() {
        // The exit event is logged before the base finish closes the fragment.
        BoxLogUtils.logEventWithParams("600281",null,true);
        super.finish();
    }
}

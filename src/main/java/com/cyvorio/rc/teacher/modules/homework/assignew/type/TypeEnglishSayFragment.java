/*
 * Lists a course's English-speaking items, one row each, with a title, a strip of selectable
 * question-type tiles and a line of words joined by slashes. Toggling any tile passes the whole
 * item, the course and commonSection to the shared homework service. course must be set before the
 * view is created, because onViewCreatedImpl reads course.englishSays and setVisibleToUser reads
 * course.tabName. The first time the fragment becomes visible on the "听说" tab, a centered guide
 * dialog appears. Closing it highlights the first tile of the first row, and closing that
 * highlight moves on to the second tile through guideListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.type;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.dialog.ListeningPracticeGuideDialog;
import com.cyvorio.rc.teacher.modules.homework.guide.EnglishSayGuideComponent1;
import com.cyvorio.rc.teacher.modules.homework.guide.EnglishSayGuideComponent2;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

public class TypeEnglishSayFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * 主数据
     */
    public OnlineCourseTree.Course course;


    /**
     * Rows are reached later through listView.getChildAt, so the guides can only target rows that
     * are currently laid out.
     */
    private ListView listView;
    private EnglishSayAdapter adapter;

    /**
     * 公共数据
     */
    public CommonSection commonSection;
    /**
     * Public, but onViewCreatedImpl always replaces it with the service looked up from the
     * activity.
     */
    public HomeworkService homeworkService;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_type_say_tree, null);
        listView = (ListView) view.findViewById(R.id.english_say_list_view);
        // The adapter is attached here while still empty and is filled in onViewCreatedImpl once
        // course is read.
        adapter = new EnglishSayAdapter(getActivity());
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        // The host activity must answer this custom service name with a HomeworkService, because
        // the tile listeners call it on every toggle.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");

        // When englishSays is null, the list stays empty, and the dismiss listener finds no first
        // row.
        if (course.englishSays != null) {
            adapter.setItems(course.englishSays);
        }
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // All three conditions must hold: the fragment is visible, tabName equals "听说" exactly,
        // and the stored flag is still false. The flag is written before the dialog is shown, so
        // the guide runs at most once for this preferences store, however the dialog ends.
        if (visible && TextUtils.equals(course.tabName, "听说") && !PreferencesController.getBoolean("guide_repeat_question", false)) {
            PreferencesController.putBoolean("guide_repeat_question", true);

            ListeningPracticeGuideDialog listeningPracticeGuideDialog = FrameDialog.createCenterDialog(getActivity(), ListeningPracticeGuideDialog.class, 35, null);
            listeningPracticeGuideDialog.setAnimStyle(DialogFragment.AnimStyle.STYLE_SCALE);
            listeningPracticeGuideDialog.show(this);
            // The dismiss listener is attached after show(), and the guide chain only starts from
            // this callback.
            listeningPracticeGuideDialog.setOnDialogDismissListener(new FrameDialog.OnDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    // Reads the first visible row through its tag; if the list has no laid-out
                    // child yet, no guide is shown.
                    View firstRow = listView.getChildAt(0);
                    if (firstRow == null) {
                        return;
                    }
                    EnglishSayAdapter.Holder holder = (EnglishSayAdapter.Holder) firstRow.getTag();
                    // The first row's first tile is the guide target. If that row's group has no
                    // types, the container is empty and no guide runs.
                    View firstView = holder.checkTypesContainer.getChildAt(0);
                    if (firstView != null) {
                        showFirstGuide(firstView);
                    }
                }
            });
        }
    }


    /**
     * Rows are bound from OnlineCourseTree.EnglishSay items. Each inflated row keeps its Holder in
     * its tag, and both guide callbacks rely on that tag.
     */
    class EnglishSayAdapter extends SingleTypeAdapter<OnlineCourseTree.EnglishSay> {

        public EnglishSayAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // The Holder is built only when a row is inflated, and recycled rows reuse it through
            // getTag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_adapter_english_say_list_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final OnlineCourseTree.EnglishSay englishSay = getItem(position);
            // The title and tiles are cleared first because recycled rows still hold the previous
            // item's; with a null group the words line is not rebound.
            holder.partNameText.setText("");
            holder.checkTypesContainer.removeAllViews();
            if (englishSay.group != null) {
                if (englishSay.group.text != null) {
                    holder.partNameText.setText(englishSay.group.text);
                }
                if (englishSay.group.types != null) {
                    for (OnlineCourseTree.Type type : englishSay.group.types) {
                        // Each tile is 70×90 dp with a 12 dp left margin and a 16 dp bottom
                        // margin, converted to pixels by UIUtils.dip2px.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(70f), UIUtils.dip2px(90f));
                        layoutParams.leftMargin = UIUtils.dip2px(12f);
                        layoutParams.bottomMargin = UIUtils.dip2px(16f);

                        CheckTypeView checkTypeView = new CheckTypeView(context);
                        checkTypeView.setType(type);
                        // The listener captures the final englishSay. It ignores isSelected, so
                        // selecting and deselecting make the same service call, and that call
                        // receives the whole item rather than the single type.
                        checkTypeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                            @Override
                            public void onSelectedChanged(CheckTypeView view, boolean isSelected) {
                                homeworkService.addEnglishSayWithSectionName(englishSay, course, commonSection);
                            }
                        });
                        holder.checkTypesContainer.addView(checkTypeView, layoutParams);

                    }
                }
                if (englishSay.words != null) {
                    // Each non-null itemName is added after a slash. For example, words named
                    // "cat" and "dog" give "/cat/dog", and an empty list gives "".
                    String wordText = "";
                    for (OnlineCourseTree.Word word : englishSay.words) {
                        if (word.itemName != null) {
                            wordText = wordText + "/" + word.itemName;
                        }
                    }
                    holder.askContentText.setText(wordText);
                }
            }
            return convertView;
        }

        class Holder {
            private TextView partNameText;
            private TextView askContentText;
            private ViewGroup checkTypesContainer;


            public Holder(View view) {
                partNameText = (TextView) view.findViewById(R.id.part_name_text);
                askContentText = (TextView) view.findViewById(R.id.ask_content_text);
                checkTypesContainer = (ViewGroup) view.findViewById(R.id.check_types_container);
            }
        }
    }

    /**
     * A zero-delay post builds the guide on a later pass of the UI thread, after the current
     * dismiss callback has returned. The guide is attached to the parent fragment, which the cast
     * requires to be a BaseUIFragment.
     */
    private void showFirstGuide(View view) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Registering guideListener under "guide_dismiss" is what lets this guide's
                // dismissal start the second one.
                new GuideBuilder(getActivity())
                        .setTargetView(view)
                        .setAlpha(204)
                        .setHighTargetPadding(0)
                        .addComponent(new EnglishSayGuideComponent1())
                        .setOnVisibleChangeListener(guideListener, "guide_dismiss")
                        .show((BaseUIFragment) getParentFragment());
            }
        }, 0);
    }

    /**
     * No visibility listener is registered here, so the chain ends after this second guide.
     */
    private void showSecondGuide(View view) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new GuideBuilder(getActivity())
                        .setTargetView(view)
                        .setAlpha(204)
                        .setHighTargetPadding(0)
                        .addComponent(new EnglishSayGuideComponent2())
                        .show((BaseUIFragment) getParentFragment());
            }
        }, 0);
    }

    /**
     * Only the "guide_dismiss" event is handled, and any other name falls through with no effect.
     */
    private GuideBuilder.OnVisibleChangeListener guideListener = new GuideBuilder.OnVisibleChangeListener() {
        @Override
        public void onShown(String eventName) {

        }

        @Override
        public void onDismiss(String eventName) {
            switch (eventName) {
                case "guide_dismiss":
                    // 第一个引导消失后，在第二个题型上继续引导
                    EnglishSayAdapter.Holder holder = (EnglishSayAdapter.Holder) listView.getChildAt(0).getTag();
                    // The second tile of the same first row is the target. If the row has a single
                    // tile, getChildAt(1) is null and no second guide appears.
                    View secondView = holder.checkTypesContainer.getChildAt(1);
                    if (secondView != null) {
                        showSecondGuide(secondView);
                    }
                    break;
            }
        }
    };
}

/*
 * Lists the course's recitation items in a ListView, one row per item, each showing its group
 * name, a tile per check type and a prompt naming the paragraphs to recite. The items come from
 * course.englishSays when the view is created, so course has to be set before then, and service is
 * looked up from the activity at that point. Changing any tile hands the item to the service, with
 * or without the section depending on the group name.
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
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.CommonSection;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

public class TypeChineseSayFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Takes the joined paragraph numbers; with an empty join it yields a 5-char string, which
     * getView treats as having no paragraphs.
     */
    private static String paragraphTitleFormat = "第%s自然段落";
    private ListView sayListView;
    private ChineseSayAdapter sayAdapter;

    /**
     * Passed to the service with each item unless the item's group is the personalised-recitation
     * group.
     */
    public CommonSection section;

    public OnlineCourseTree.Course course;

    /**
     * Replaced in onViewCreatedImpl by the service fetched from the activity, so any value
     * assigned beforehand is not used.
     */
    public HomeworkService service;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_type_say_tree, null);
        sayListView = (ListView) view.findViewById(R.id.english_say_list_view);
        sayAdapter = new ChineseSayAdapter(getActivity());
        sayListView.setAdapter(sayAdapter);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {

        service = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        // A null list leaves the adapter with no items and the screen empty.
        if (course.englishSays != null) {
            sayAdapter.setItems(course.englishSays);
        }
    }

    class ChineseSayAdapter extends SingleTypeAdapter<OnlineCourseTree.EnglishSay> {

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


        public ChineseSayAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            OnlineCourseTree.EnglishSay say = null;
            final Holder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_adapter_chinese_say_list_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            say = (OnlineCourseTree.EnglishSay) getItem(position);
            // The name and tile container are cleared first because convertView may still hold
            // another item's content.
            holder.partNameText.setText("");
            holder.checkTypesContainer.removeAllViews();
            if (say.group != null) {
                if (say.group.name != null) {
                    holder.partNameText.setText(say.group.name);
                }

                if (say.group.types != null) {
                    for (OnlineCourseTree.Type type : say.group.types) {
                        // Each tile is 70x90 dp, with 12 dp left and 16 dp bottom margins.
                        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(UIUtils.dip2px(70.0F),
                                UIUtils.dip2px(90.0F));
                        p.leftMargin = UIUtils.dip2px(12.0F);
                        p.bottomMargin = UIUtils.dip2px(16.0F);
                        CheckTypeView typeView = new CheckTypeView(context);
                        typeView.setType(type);
                        final OnlineCourseTree.EnglishSay finalSay = say;
                        typeView.setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                            @Override
                            public void onSelectedChanged(CheckTypeView checkTypeView, boolean isSelected) {
                                // Items whose group has the personalised-recitation name go to the
                                // service without the section.
                                if (!TextUtils.isEmpty(finalSay.group.name) && "个性化背诵".equals(finalSay.group.name)) {
                                    service.addEnglishSay(finalSay, course);
                                } else {
                                    service.addEnglishSay(finalSay, course, section);
                                }
                            }
                        });
                        holder.checkTypesContainer.addView(typeView, p);
                    }

                }

                if (say.words != null) {

                    String keyPoint = "";
                    // Names are joined with a leading separator; words "1" and "3" give "、1、3",
                    // and the leading separator is stripped below to "1、3".
                    for (OnlineCourseTree.Word word : say.words) {
                        if (!TextUtils.isEmpty(word.itemName)) {
                            keyPoint = keyPoint + "、" + word.itemName;
                        }
                    }

                    if (!TextUtils.isEmpty(keyPoint) && keyPoint.startsWith("、")) {
                        keyPoint = keyPoint.substring(1, keyPoint.length());
                    }

                    String paragraphTitle = String.format(paragraphTitleFormat, keyPoint);

                    // Length 5 means no word had a name, since the format alone is 5 chars. Such a
                    // row, like one with a null word list, falls back to the recite-any-paragraph
                    // prompt; otherwise "1、3" becomes "第1、3自然段落".
                    if (paragraphTitle.length() == 5) {
                        holder.askContentText.setText("学生背诵自己喜欢的段落");
                    } else {
                        holder.askContentText.setText(paragraphTitle);
                    }
                } else {
                    holder.askContentText.setText("学生背诵自己喜欢的段落");
                }


            }

            return convertView;
        }
    }
}

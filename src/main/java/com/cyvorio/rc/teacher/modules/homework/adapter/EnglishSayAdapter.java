/*
 * Binds each English speaking item to a list row showing its group name, one selectable check-type
 * tile per type in the group, and an optional intro line. The intro comes from the course's
 * categoryIntros map, keyed by group name, when that map exists. Otherwise it is built by joining
 * the words' item names. setHomeworkInfo must run before the list is shown, because getView casts
 * course whenever an item has words. A tile's selection callback also uses homeworkService, course
 * and sectionInfo.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineEnCourseTree;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.type.CheckTypeView;

import java.util.HashMap;

public class EnglishSayAdapter extends SingleTypeAdapter<OnlineCourseTree.EnglishSay> {

    public EnglishSayAdapter(Context context) {
        super(context);
    }

    /**
     * Homework context shared by every row; set only through setHomeworkInfo and read by getView
     * and the tile callbacks.
     */
    public OnlineCourseTree.Course course;
    public OnlineSectionInfo.SectionInfo sectionInfo;
    public HomeworkService homeworkService;

    /**
     * Stores the service, course and section that each tile callback passes along; call it before
     * rows are bound or tapped.
     */
    public void setHomeworkInfo(HomeworkService homeworkService, OnlineCourseTree.Course course, OnlineSectionInfo.SectionInfo sectionInfo) {
        this.homeworkService = homeworkService;
        this.course = course;
        this.sectionInfo = sectionInfo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // A fresh row is inflated only when there is no view to recycle; the Holder is stored
            // as the tag so reuse skips the view lookups.
            convertView = View.inflate(context, R.layout.layout_adapter_english_say_list_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final OnlineCourseTree.EnglishSay englishSay = getItem(position);
        if (englishSay.group != null) {
            if (englishSay.group.name != null) {
                holder.partNameText.setText(englishSay.group.name);
            }

            if (englishSay.group.types != null) {
                // A recycled row still holds the previous item's tiles, so they are removed before
                // the new ones are added; without this, tiles would pile up on every reuse.
                holder.checkTypesContainer.removeAllViews();

                for (OnlineCourseTree.Type type : englishSay.group.types) {
                    // Each tile is 70 by 90 dp, with a 12 dp left margin and a 16 dp bottom
                    // margin, all converted to pixels by dip2px.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            UIUtils.dip2px(70.0F), UIUtils.dip2px(90.0F));
                    params.leftMargin = UIUtils.dip2px(12.0F);
                    params.bottomMargin = UIUtils.dip2px(16.0F);

                    CheckTypeView checkTypeView = new CheckTypeView(context);
                    checkTypeView.setType(type);
                    checkTypeView
                            .setOnSelectListener(new CheckTypeView.OnSelectedChangeListener() {
                                @Override
                                public void onSelectedChanged(CheckTypeView typeView,
                                                              boolean selected) {
                                    // Any selection change, on or off, makes the same call with
                                    // this row's item, course and section; the selected flag and
                                    // the tile are not used here.
                                    homeworkService.addEnglishSayBySection(
                                            englishSay, course, sectionInfo);
                                }
                            });
                    holder.checkTypesContainer.addView(checkTypeView, params);
                }
            }

            if (englishSay.words != null) {
                String content = "";

                // The course is cast to the English course type to reach categoryIntros. When the
                // map exists, a missing key yields null, which TextUtils.isEmpty below treats as
                // empty.
                HashMap<String, String> categoryIntros = ((OnlineEnCourseTree.EnCourse) course).categoryIntros;
                if (categoryIntros != null) {
                    content = categoryIntros.get(englishSay.group.name);
                } else {
                    // Without intros, every non-null itemName is appended after a slash. For
                    // example, "cat", null and "dog" give "/cat/dog", which keeps its leading
                    // slash.
                    for (OnlineCourseTree.Word word : englishSay.words) {
                        if (word.itemName != null) {
                            content += "/" + word.itemName;
                        }
                    }
                }
                // With no content the intro line is hidden and the tiles are pushed 5 dp down from
                // the top. Otherwise the text is shown and that top margin is reset to 0, so a
                // recycled row does not keep the other state's margin.
                if (TextUtils.isEmpty(content)) {
                    holder.askContentText.setVisibility(View.GONE);
                    // Reports the visibility change to the VdsAgent tracking hook alongside the
                    // real setVisibility call.
                    VdsAgent.onSetViewVisibility((View) holder.askContentText, View.GONE);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) holder.checkTypesContainer.getLayoutParams();
                    layoutParams.topMargin = UIUtils.dip2px(5.0F);
                } else {
                    holder.askContentText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) holder.askContentText, View.VISIBLE);
                    holder.askContentText.setText(content);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) holder.checkTypesContainer.getLayoutParams();
                    layoutParams.topMargin = 0;
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the three views of one inflated row, looked up once in the constructor.
     */
    public static class Holder {
        private TextView partNameText;
        private TextView askContentText;

        public ViewGroup checkTypesContainer;

        public Holder(View view) {
            partNameText = (TextView) view.findViewById(R.id.part_name_text);
            askContentText = (TextView) view.findViewById(R.id.ask_content_text);
            checkTypesContainer = (ViewGroup) view.findViewById(R.id.check_types_container);
        }
    }
}

/*
 * Binds review-package rows on top of SingleTypeAdapter, reusing inflated views through a
 * ViewHolder kept in each row's tag. Each bind fills the section range header, title, knowledge or
 * accuracy line, description and select button from one ReviewPackageInfo. When selectMode is set,
 * a second pass overwrites the button, knowledge line and description, using selectedQuestionIds
 * instead of selectedIds. Clicking the button logs an event and asks the OnSelectedListener to
 * flip that row's selection, so the caller owns the change and must update the data for the button
 * to follow. Visibility changes are mirrored to the GrowingIO VdsAgent.
 */
package com.cyvorio.rc.teacher.modules.homework.practice;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineReviewPackageInfo;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;

import java.util.ArrayList;

public class ReviewPackageAdapter extends SingleTypeAdapter<OnlineReviewPackageInfo.ReviewPackageInfo> {

    /**
     * Only compared with "source_unit" in the click handler, to decide whether an extra event is
     * logged.
     */
    private String sourceType;
    /**
     * Read on each getView; setSelectMode only stores it and does not redraw rows already shown.
     */
    private boolean selectMode;
    private OnSelectedListener selectedListener;
    private final Context context;

    public ReviewPackageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setSourceType(String val) {
        this.sourceType = val;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A recycled row keeps its holder in the tag, so the views are looked up only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_review_package_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rangeText = (TextView) convertView.findViewById(R.id.tv_review_range);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_package_title);
            viewHolder.knowledgeText = (TextView) convertView.findViewById(R.id.tv_package_knowledge);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.tv_package_desc);
            viewHolder.selectButton = (TextView) convertView.findViewById(R.id.tv_btn_select);
            viewHolder.lastLine = convertView.findViewById(R.id.view_last_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OnlineReviewPackageInfo.ReviewPackageInfo info = getItem(position);
        // The range header shows only on the first row of a run with the same non-empty
        // sectionName4: rows A, A, B show it on rows 0 and 2. Every branch sets visibility
        // explicitly because a recycled view keeps its old state.
        if (TextUtils.isEmpty(info.sectionName4)) {
            viewHolder.rangeText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.rangeText, View.GONE);
        } else {
            if (isFirstOfGroup(position)) {
                viewHolder.rangeText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.rangeText, View.VISIBLE);
            } else {
                viewHolder.rangeText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.rangeText, View.GONE);
            }
            viewHolder.rangeText.setText(info.sectionName4);
        }

        // Only a package named exactly "智能组题" shows the bottom line view.
        if (TextUtils.equals("智能组题", info.packageName)) {
            viewHolder.lastLine.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.lastLine, View.VISIBLE);
        } else {
            viewHolder.lastLine.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(viewHolder.lastLine, View.GONE);
        }
        // Default button state: with 3 ids in selectedIds it is selected and reads "已选 3 题"; with
        // none it is unselected and reads "选入". Select mode below may overwrite this.
        if (info.selectedIds.size() > 0) {
            viewHolder.selectButton.setSelected(true);
            viewHolder.selectButton.setText("已选 " + info.selectedIds.size() + " 题");
        } else {
            viewHolder.selectButton.setSelected(false);
            viewHolder.selectButton.setText("选入");
        }

        viewHolder.titleText.setText(info.packageName);

        // Types 1, 2 and 3 show knowledge points; every other type shows average accuracy, so
        // avgRate 85 gives "平均正确率：85%".
        if (info.type == 1 || info.type == 2 || info.type == 3) {
            viewHolder.knowledgeText.setText("知识点：" + info.knowledgeText);
        } else {
            viewHolder.knowledgeText.setText("平均正确率：" + info.avgRate + "%");
        }

        // For types 31 and 32 with no knowledge text, the line becomes INVISIBLE and keeps its
        // space, even though text was set above.
        if ((info.type == 32 || info.type == 31) && TextUtils.isEmpty(info.knowledgeText)) {
            viewHolder.knowledgeText.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.knowledgeText, View.INVISIBLE);
        } else {
            viewHolder.knowledgeText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(viewHolder.knowledgeText, View.VISIBLE);
        }

        viewHolder.descText.setText("共" + info.questionNum + "题，预计用时" + info.estSpendTime + "分钟");

        // Select mode redefines the row: the button follows selectedQuestionIds, the knowledge
        // line shows the raw text or is removed, and the description shows recommended against
        // selected counts.
        if (selectMode) {
            viewHolder.selectButton.setBackgroundResource(R.drawable.selector_btn_blue_radius_50);
            if (info.selectedQuestionIds.size() > 0) {
                viewHolder.selectButton.setSelected(true);
                viewHolder.selectButton.setBackgroundResource(R.drawable.bg_select_button_grey_radius_50);
                viewHolder.selectButton.setTextColor(context.getResources().getColor(R.color.color_aeb2ba));
                viewHolder.selectButton.setText("移除");
            } else {
                viewHolder.selectButton.setSelected(false);
                viewHolder.selectButton.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.selectButton.setText("选入");
            }
            // Raises questionNum on the data object itself, so the recommended count is never
            // below the selected count. For example, 5 recommended with 7 selected shows "推荐 7
            // 题，已选 7 题", and the raised value stays for later binds.
            if (info.selectedQuestionIds.size() > info.questionNum) info.questionNum = info.selectedQuestionIds.size();
            viewHolder.rangeText.setCompoundDrawables(null, null, null, null);
            if (TextUtils.isEmpty(info.knowledgeText)) {
                viewHolder.knowledgeText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewHolder.knowledgeText, View.GONE);
            } else {
                viewHolder.knowledgeText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewHolder.knowledgeText, View.VISIBLE);
                viewHolder.knowledgeText.setText(info.knowledgeText);
            }
            viewHolder.descText.setText("推荐 " + info.questionNum + " 题，已选 " + info.selectedQuestionIds.size() + " 题");
        }
        // A new listener is set on every bind so it captures this row's position, holder and info
        // rather than those of the row the view was recycled from.
        viewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (selectedListener != null) {
                    // The selected state at click time picks the event: code 1059 when the row is
                    // already selected, and 1058 otherwise, plus an extra event for the unit
                    // source. The listener receives the opposite of the current state, and the
                    // button itself is not changed here.
                    if (viewHolder.selectButton.isSelected()) {
                        BoxLogUtils.AssignHomeworkLog.log("1059", "danyuanfuxi", String.valueOf(info.type));
                    } else {
                        BoxLogUtils.AssignHomeworkLog.log("1058", "danyuanfuxi", String.valueOf(info.type));
                        if (TextUtils.equals(sourceType, "source_unit")) {
                            BoxLogUtils.logEvent("hzxx260");
                        }
                    }
                    selectedListener.onItemSelected(position, !viewHolder.selectButton.isSelected());
                }

            }
        });
        return convertView;
    }

    /**
     * Row 0 always starts a group; any other row starts one when its range differs from the
     * previous row's.
     */
    private boolean isFirstOfGroup(int position) {
        if (position == 0) {
            return true;
        }
        // Assumes sectionName4 is non-null on both rows; it is only reached when the current row's
        // range is non-empty.
        return !getItem(position).sectionName4.equals(getItem(position - 1).sectionName4);
    }

    /**
     * Swaps the last item for packageInfo and hands the list back to setItems. The cast needs
     * getItems() to return an ArrayList, and an empty list makes remove throw
     * IndexOutOfBoundsException.
     */
    public void replaceLast(OnlineReviewPackageInfo.ReviewPackageInfo packageInfo) {
        ArrayList<OnlineReviewPackageInfo.ReviewPackageInfo> items = (ArrayList) getItems();
        items.remove(items.size() - 1);
        items.add(packageInfo);
        setItems(items);
    }

    /**
     * Views of one inflated row, kept in its tag so getView binds without repeated lookups.
     */
    class ViewHolder {
        public TextView rangeText;
        public TextView titleText;
        public TextView knowledgeText;
        public TextView descText;
        public TextView selectButton;
        public View lastLine;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.selectedListener = listener;
    }


    /**
     * Receives the row position and the requested new state: true to select, false to remove.
     */
    public interface OnSelectedListener {
        void onItemSelected(int position, boolean selected);
    }
}

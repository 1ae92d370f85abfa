/*
 * Binds AI course lesson items into list rows and toggles each item in or out of the homework
 * selection. getView fills a recycled row from a NodeItem: a section heading on items marked
 * isFirst, a hint on the very first row, name, brief, cover and duration, plus a select button
 * whose label and style follow item.flag. Tapping that button runs onClick, which adds or removes
 * the item through the homework service, caps additions at five, logs the choice and flips flag.
 * Tapping the rest of the row hands the item to the OnItemClickListener instead.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineAICoursePackageInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.services.assign.MathAICourseBasket;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.HashMap;

public class MathAICourseAdapter extends SingleTypeAdapter<OnlineAICoursePackageInfo.NodeItem> implements View.OnClickListener {

    /**
     * Receives the item whose row body was tapped, as opposed to its select button.
     */
    public interface OnItemClickListener {
        void onItemClick(OnlineAICoursePackageInfo.NodeItem nodeItem);
    }

    /**
     * Read only during getView, so changing it affects rows bound afterwards; setSelectVisible
     * does not trigger a redraw by itself.
     */
    private boolean selectVisible = true;

    /**
     * Looked up by name from the Context in the constructor; onClick adds and removes nodes
     * through it.
     */
    private HomeworkService homeworkService;

    private OnItemClickListener onItemClickListener;

    @SuppressLint("WrongConstant")
    public MathAICourseAdapter(Context context) {
        super(context);
        homeworkService = (HomeworkService) context.getSystemService("com.knownbox.wb.teacher_assign_task_service");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a freshly inflated row; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_math_ai_course_select, parent, false);
            holder.sectionName = (TextView) convertView.findViewById(R.id.section_name);
            holder.sectionHint = (TextView) convertView.findViewById(R.id.section_hint);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.image_cover);
            holder.nodeName = (TextView) convertView.findViewById(R.id.tv_node_name);
            holder.nodeDesc = (TextView) convertView.findViewById(R.id.tv_node_desc);
            holder.nodeTime = (TextView) convertView.findViewById(R.id.tv_node_time);
            holder.selectButton = (TextView) convertView.findViewById(R.id.tv_btn_select);
            holder.packageItem = convertView.findViewById(R.id.package_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineAICoursePackageInfo.NodeItem item = getItem(position);
        // The heading appears only on an item flagged isFirst, so consecutive items of one section
        // share a single heading.
        int sectionNameVisibility = item.isFirst ? View.VISIBLE : View.GONE;
        holder.sectionName.setVisibility(sectionNameVisibility);
        VdsAgent.onSetViewVisibility(holder.sectionName, sectionNameVisibility);
        holder.sectionName.setText(item.sectionName);

        // The hint depends on adapter position 0, not on item data.
        int sectionHintVisibility = position == 0 ? View.VISIBLE : View.GONE;
        holder.sectionHint.setVisibility(sectionHintVisibility);
        VdsAgent.onSetViewVisibility(holder.sectionHint, sectionHintVisibility);

        holder.nodeName.setText(item.nodeName);
        holder.nodeDesc.setText(item.brief);
        // The minute count is timeLength divided by 60, placed into a string resource and rendered
        // through Html.fromHtml so markup in that resource takes effect.
        holder.nodeTime.setText(Html.fromHtml(String.format(context.getString(R.string.ai_package_item_time_str), item.timeLength / 60)));

        // A new listener per bind captures this row's item, so a recycled row reports the item it
        // shows now rather than an earlier one.
        holder.packageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });

        // Every button property is reset on each bind, otherwise a recycled row would keep the
        // previous item's label, colour and selection. A chosen item shows 移除 (remove) on grey, an
        // unchosen one shows 选入 (select) on blue.
        int selectButtonVisibility = selectVisible ? View.VISIBLE : View.GONE;
        holder.selectButton.setVisibility(selectButtonVisibility);
        VdsAgent.onSetViewVisibility(holder.selectButton, selectButtonVisibility);
        holder.selectButton.setText(item.flag ? "移除" : "选入");
        holder.selectButton.setTextColor(item.flag ? 0xffaeb2ba : parent.getContext().getResources().getColor(R.color.white));
        holder.selectButton.setBackgroundResource(item.flag ? R.drawable.bg_select_button_grey_radius_50 : R.drawable.selector_btn_blue_radius_50);
        holder.selectButton.setSelected(item.flag);
        // The position in the tag is how the single shared onClick finds which item was tapped.
        holder.selectButton.setTag(Integer.valueOf(position));
        holder.selectButton.setOnClickListener(this);

        ImageUtil.displayRoundedImage(item.imgCover, 6, holder.coverImage, 0);
        return convertView;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Resolves the item from the position that getView stored in the button tag.
        OnlineAICoursePackageInfo.NodeItem item = getItem((Integer) v.getTag());
        HashMap<String, String> map = new HashMap<>();
        if (item.flag) {
            homeworkService.removeAICourseNode(item);
            map.put("choose_class", "1");
        } else {
            // The limit is read from the basket singleton: with five courses already chosen, a
            // sixth tap only shows a toast and leaves flag, log and list unchanged.
            if (MathAICourseBasket.getInstance().getCourseCount() < 5) {
                homeworkService.addAICourseNode(item);
            } else {
                // basket is full: the item was not added, so it must not be marked selected
                ToastUtil.showToast(context, "选择的课程太多咯");
                return;
            }
            map.put("choose_class", "0");
        }
        // Logged only after an add or remove went through; choose_class is 1 for a removal and 0
        // for an addition.
        BoxLogUtils.logEventWithParams("hzxx875", map, true);
        // Flipping flag and then calling notifyDataSetChanged redraws the button with the new
        // label and style.
        item.flag = !item.flag;
        notifyDataSetChanged();
    }

    public void setSelectVisible(boolean selectVisible) {
        this.selectVisible = selectVisible;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    class ViewHolder {
        public TextView sectionName;
        public TextView sectionHint;
        public ImageView coverImage;
        public TextView nodeName;
        public TextView nodeDesc;
        public TextView nodeTime;
        public TextView selectButton;
        public View packageItem;
    }
}

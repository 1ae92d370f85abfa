/*
 * Renders one row per class on a paper's detail screen, showing the class name, grade name and
 * class photo. Rows reuse a Holder kept in the view tag. A class whose transferState is "1" shows
 * a transfer label and its row is made clickable. Every other class shows either a selection image
 * reflecting its selected flag, or an assigned label when it already has exam info.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePaperDetail;
import com.cyvorio.rc.teacher.modules.utils.ClassNameUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

/**试卷详情页的adapter
 */
public class PaperDetailAdapter extends SingleTypeAdapter<OnlinePaperDetail.ClassPaperDetail> {

    public PaperDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is reused when present, and its Holder comes from the tag.
        View itemView = convertView;
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            itemView = View.inflate(context, R.layout.layout_paper_select_class, null);
            holder.classPhoto = (ImageView) itemView.findViewById(R.id.class_photo);
            holder.classNameText = (TextView) itemView.findViewById(R.id.paper_class_item_classname_text);
            holder.gradeNameText = (TextView) itemView.findViewById(R.id.paper_grade_item_gradename_text);
            holder.bookVersionText = (TextView) itemView.findViewById(R.id.paper_class_item_bookversion);
            holder.classImage = (ImageView) itemView.findViewById(R.id.paper_class_item_img);
            holder.assignedText = (TextView) itemView.findViewById(R.id.paper_class_item_assigned);
            holder.transferText = (TextView) itemView.findViewById(R.id.paper_class_item_transfer);
            holder.itemDivider = itemView.findViewById(R.id.item_devider);
            itemView.setTag(holder);
        } else {
            holder = (Holder) itemView.getTag();
        }
        OnlinePaperDetail.ClassPaperDetail paperDetail = getItem(position);
        holder.classNameText.setText(paperDetail.className);
        // The grade code is turned into a display name by ClassNameUtils.
        holder.gradeNameText.setText(ClassNameUtils.getGradeName(paperDetail.grade));
        ImageUtil.displayImage(paperDetail.headPhoto, holder.classPhoto, R.drawable.icon_class_genric);


        // Only the exact string "1" selects the transfer layout: the transfer label is shown and
        // both the selection image and the assigned label are hidden.
        if (paperDetail.transferState.equals("1")) {
            holder.transferText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.transferText, View.VISIBLE);
            holder.classImage.setVisibility(View.GONE);
            holder.assignedText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.assignedText, View.GONE);
            // A clickable row view handles its own clicks, so a transfer row's taps are taken by
            // the row itself and do not reach the list's item click.
            itemView.setClickable(true);
        } else {
            itemView.setClickable(false);
            holder.transferText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.transferText, View.GONE);
            holder.classImage.setVisibility(View.VISIBLE);
            // The selected flag from the data is applied to the image's selected state.
            holder.classImage.setSelected(paperDetail.selected);//设置班级选中状态

            // Empty or null examInfo leaves the selection image visible and hides the assigned
            // label; any text swaps them, overriding the VISIBLE set just above.
            int assignedVis = TextUtils.isEmpty(paperDetail.examInfo) ? View.GONE : View.VISIBLE;
            int classImageVis = TextUtils.isEmpty(paperDetail.examInfo) ? View.VISIBLE : View.GONE;
            holder.assignedText.setVisibility(assignedVis);
            VdsAgent.onSetViewVisibility(holder.assignedText, assignedVis);
            holder.classImage.setVisibility(classImageVis);
        }
        // The last row hides its divider entirely.
        holder.itemDivider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(holder.itemDivider, position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return itemView;
    }

    /**
     * Holder stored in each row's tag; all fields are filled once when the row is inflated.
     */
    class Holder {
        public ImageView classPhoto;
        public TextView classNameText;
        public TextView gradeNameText;
        public TextView bookVersionText;
        public ImageView classImage;
        public TextView assignedText;
        public TextView transferText;
        public View itemDivider;
    }
}

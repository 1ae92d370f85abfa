/*
 * Fills rank rows for a match's students, using the list position as the rank. Display names come
 * from a remarks map read once from RemarksTable in the constructor, falling back to the student's
 * userName. status sets the row shape: 1 shows rank, correct rate, time and an enter arrow. Other
 * values hide those and show a status label, with texts set for 2 and 3.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineMatchesResultInfo;
import com.cyvorio.rc.teacher.modules.database.tables.RemarksTable;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.Map;

public class MatchesStudentRankListAdapter extends SingleTypeAdapter<OnlineMatchesResultInfo.StudentRankItem> {

    /**
     * Maps studentId to a remark. It is loaded once, so remarks saved after the adapter is built
     * are not shown until a new adapter is created.
     */
    private Map<String, String> remarksMap;

    public MatchesStudentRankListAdapter(Context context) {
        super(context);
        remarksMap = DataBaseManager.getInstance().getTable(RemarksTable.class).loadAllRemarks();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        Holder holder = null;

        // Views are looked up once per inflated row and cached in the tag. Reused rows take the
        // holder back from the tag.
        if (convertView == null) {
            itemView = View.inflate(context, R.layout.layout_homework_ranklist_item, null);
            holder = new Holder();
            holder.rankIndex = (TextView) itemView.findViewById(R.id.rank_item_index);
            holder.headPhoto = (ImageView) itemView.findViewById(R.id.rank_item_headphoto);
            holder.nameText = (TextView) itemView.findViewById(R.id.rank_item_name);
            holder.rightLayout = itemView.findViewById(R.id.rank_item_right_layout);
            holder.rightRate = (TextView) itemView.findViewById(R.id.rank_item_right_rate);
            holder.costTime = (TextView) itemView.findViewById(R.id.rank_item_cost_time);
            holder.unsubmitText = (TextView) itemView.findViewById(R.id.rank_item_unsubmit_text);
            holder.enterArrow = itemView.findViewById(R.id.list_item_enter_arrow);
            holder.dividerLine = itemView.findViewById(R.id.rank_item_divider_line);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (Holder) itemView.getTag();
        }
        OnlineMatchesResultInfo.StudentRankItem rankItem = getItem(position);
        // With a null photo the default picture is shown.
        if (rankItem.headPhoto != null) {
            ImageUtil.displayImage(rankItem.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);
        } else {
            holder.headPhoto.setImageResource(R.drawable.default_headphoto_img);
        }
        // Name priority is a non-empty remark for studentId, then a non-empty userName, then an
        // empty string. The empty string clears text left over from a reused row.
        if (TextUtils.isEmpty(remarksMap.get(rankItem.studentId))) {
            if (!TextUtils.isEmpty(rankItem.userName)) {
                holder.nameText.setText(rankItem.userName);
            } else {
                holder.nameText.setText("");
            }
        } else {
            holder.nameText.setText(remarksMap.get(rankItem.studentId));
        }
        // Status 1 rows are ranked by position, so the data must already be in rank order.
        // Example: position 0 shows "1" in the selected state, as do positions 1 and 2; position 3
        // shows "4" unselected.
        if (rankItem.status == 1) {
            holder.rankIndex.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.rankIndex, View.VISIBLE);
            holder.rankIndex.setText((position + 1) + "");
            holder.rankIndex.setSelected(position < 3 ? true : false);
            holder.unsubmitText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.unsubmitText, View.GONE);
            holder.rightLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.rightLayout, View.VISIBLE);
            // rightRate is printed as given, followed by a percent sign. costTime goes through
            // DateUtils.formatDuration.
            holder.rightRate.setText(rankItem.rightRate + "%正确");
            holder.costTime.setText("用时：" + DateUtils.formatDuration(rankItem.costTime));
            holder.enterArrow.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.enterArrow, View.VISIBLE);
        } else {
            // INVISIBLE keeps the rank column's space, unlike the GONE used for the right layout
            // and the arrow.
            holder.rankIndex.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.rankIndex, View.INVISIBLE);
            holder.rightLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.rightLayout, View.GONE);
            holder.unsubmitText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.unsubmitText, View.VISIBLE);
            holder.enterArrow.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.enterArrow, View.GONE);
            // Status 2 gets a red label and status 3 a gray one.
            if (rankItem.status == 2) {
                holder.unsubmitText.setText("进行中");
                holder.unsubmitText.setTextColor(Color.rgb(252, 100, 92));
            }
            if (rankItem.status == 3) {
                holder.unsubmitText.setText("未参赛");
                holder.unsubmitText.setTextColor(context.getResources().getColor(R.color.gray_c1c1c1));
            }
        }
        return itemView;
    }

    class Holder {
        public TextView rankIndex;
        public ImageView headPhoto;
        public TextView nameText;

        public View rightLayout;
        public TextView rightRate;
        public TextView costTime;

        public TextView unsubmitText;
        public View enterArrow;
        public View dividerLine;
    }
}

/*
 * Keeps a list of recommended homework items for a RecyclerView and binds each one to a card with
 * label, title, reason, knowledge point, description and an optional customization icon. Every
 * setItems or addItems call resets the customized flag on all items. In customization mode it then
 * marks the first item titled "量身定制". Taps on the card or on its assign button go to
 * OnItemClickListener with the item and its position. The adapter owns its list and copies
 * incoming items into it, and getItems returns that same list.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class RecommendHomeworkAdapterNew extends RecyclerView.Adapter {
    // 推荐作业信息列表
    private ArrayList<RecommendHomeworkItem> items = new ArrayList<>();
    private Context context;


    public RecommendHomeworkAdapterNew(Context context) {
        this.context = context;
    }
    /**
     * Applied only on the next setItems or addItems; changing it alone neither re-marks items nor
     * refreshes the list.
     */
    private boolean customizationMode;

    public void setCustomizationMode(boolean isCustomizationMode){
        customizationMode = isCustomizationMode;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * Clearing first means null or empty input leaves an empty list; the caller's items are copied
     * into the owned list by reference, not the list itself kept.
     */
    public void setItems(ArrayList<RecommendHomeworkItem> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        markCustomization();
        notifyDataSetChanged();
    }

    /**
     * Null or empty input appends nothing, but the customization marks are still recomputed over
     * the whole list and every row is refreshed.
     */
    public void addItems(ArrayList<RecommendHomeworkItem> items){
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        markCustomization();
        notifyDataSetChanged();
    }

    /**
     * Two passes: clear every flag, then mark at most one item. With titles "A", "量身定制", "量身定制" in
     * customization mode, only index 1 ends up customized. The flag is written on the item objects
     * themselves, so callers holding them see it too.
     */
    private void markCustomization() {
        //恢复作业默认值
        for (int i = 0; i < items.size(); i++) {
            items.get(i).customized = false;
        }
        if (customizationMode) {
            for (int i = 0; i < items.size(); i++) {
                if (TextUtils.equals(items.get(i).title, "量身定制")) {
                    items.get(i).customized = true;
                    break;
                }
            }
        }
    }

    @NonNull
    public ItemHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = View.inflate(context, R.layout.item_recommend_homework_new, null);
        return new ItemHolder(rootView);
    }

    public void bindItemHolder(@NonNull ItemHolder holder, int position) {
        final RecommendHomeworkItem item = items.get(position);
        holder.labelText.setText(item.label);
        holder.titleText.setText(item.title);
        holder.reasonText.setText(item.reason);
        holder.knowledgePointText.setText(item.knowledgePoint);
        holder.descText.setText(item.description);
        // Visibility is set both ways because holders are recycled across items.
        holder.customizationIcon.setVisibility(item.customized ? View.VISIBLE : View.GONE);
        // The position is captured at bind time; any list change here goes through
        // notifyDataSetChanged, which rebinds rows and refreshes it.
        final int itemIndex = position;
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item, itemIndex);
                }
            }
        });
        holder.assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onAssignClick(item, itemIndex);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the internal list; changes made through it skip markCustomization and do not notify
     * the RecyclerView.
     */
    public ArrayList<RecommendHomeworkItem> getItems() {
        return items;
    }


    class ItemHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        TextView labelText;
        TextView titleText; // 作业名称
        TextView reasonText; // 推荐理由文字
        TextView knowledgePointText; // 知识点
        TextView descText; // 作业介绍文字
        TextView assignButton; // 布置
        ImageView customizationIcon;

        public ItemHolder(View rootView) {
            super(rootView);
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_item_root);
            labelText = (TextView) rootView.findViewById(R.id.tv_item_recommend_label);
            titleText = (TextView) rootView.findViewById(R.id.tv_item_recommend_title);
            reasonText = (TextView) rootView.findViewById(R.id.tv_item_recommend_reason);
            knowledgePointText = (TextView) rootView.findViewById(R.id.tv_item_recommend_knowledge_point);
            descText = (TextView) rootView.findViewById(R.id.tv_item_recommend_desc);
            assignButton = (TextView) rootView.findViewById(R.id.tv_assign);
            customizationIcon = (ImageView) rootView.findViewById(R.id.iv_customization);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(RecommendHomeworkItem item, int index);
        void onAssignClick(RecommendHomeworkItem item, int index);
    }

    /**
     * Null until setItemClickListener is called; taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}

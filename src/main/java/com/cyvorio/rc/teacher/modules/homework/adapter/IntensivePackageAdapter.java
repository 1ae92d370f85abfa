/*
 * Binds each intensive question package to a list row and lets the teacher add or remove the whole
 * package. getView fills a reused ViewHolder, picks the icon from the package name, and sets the
 * count text and select button through three private helpers. The select button's click handler
 * changes info.flag and info.questionTypeNames on the shared bean, redraws the same row with the
 * same helpers, then reports the position to the OnPackageClickListener. Packages named "自由组题"
 * take the updateSelectedCount path, while every other name, including an empty one, takes the
 * setTotalCountText path.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineIntensiveInfo;

public class IntensivePackageAdapter extends SingleTypeAdapter<OnlineIntensiveInfo.IntensivePackageInfo> {

    private Context mContext;

    public IntensivePackageAdapter(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * Uses isDefault directly as the view type, so it must be 0 or 1 to fit the two types reported
     * by getViewTypeCount. Both types inflate the same layout, so this only keeps rows with and
     * without the tips box in separate recycle pools.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).isDefault;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Inflates or reuses a row, then binds every widget from the item at position. All bindings
     * run on each call because a reused row still carries the previous item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View itemView;

        if (convertView == null) {
            itemView = View.inflate(mContext, R.layout.layout_intensive_item, null);
            holder = new ViewHolder();
            holder.tipsContainer = (LinearLayout) itemView.findViewById(R.id.tips_container);
            holder.icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            holder.packageName = (TextView) itemView.findViewById(R.id.tv_package_name);
            holder.packageNum = (TextView) itemView.findViewById(R.id.tv_package_num);
            holder.selectButton = (TextView) itemView.findViewById(R.id.tv_btn_select);
            holder.questionRange = (TextView) itemView.findViewById(R.id.tv_question_range);
            holder.tipsModelName = (TextView) itemView.findViewById(R.id.tips_model_name);
            holder.editPackageButton = (TextView) itemView.findViewById(R.id.edit_package_btn);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        final OnlineIntensiveInfo.IntensivePackageInfo info = getItem(position);

        final int isDefaultPackage = info.isDefault;
        // isDefault 1 shows the tips box holding thirdLevelSectionName and 0 hides it. Each
        // visibility change is also passed to VdsAgent.
        switch (isDefaultPackage) {
            case 0:
                holder.tipsContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.tipsContainer, View.GONE);
                break;
            case 1:
                holder.tipsContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.tipsContainer, View.VISIBLE);
                break;
        }

        // The default icon stays for an empty name or any name other than the three literals
        // compared below.
        int iconRes = R.drawable.icon_selection_package;
        String packageName = info.packageName;
        if (!TextUtils.isEmpty(packageName)) {
            if (TextUtils.equals("基础题包", packageName)) {
                iconRes = R.drawable.ic_basic_package;
            } else if (TextUtils.equals("进阶题包", packageName)) {
                iconRes = R.drawable.ic_advanced_package;
            } else  if (TextUtils.equals("自由组题", packageName)) {    //自由组题
                iconRes = R.drawable.ic_self_combin;
            }
        }
        holder.icon.setImageResource(iconRes);
        holder.tipsModelName.setText(info.thirdLevelSectionName);
        holder.packageName.setText(packageName);
        setSelectButtonState(holder.selectButton, info.flag);

        holder.questionRange.setText(info.questionTypes);

        // An empty name counts as a normal package here. Normal packages always show the count and
        // the select button, with count text depending on flag. The "自由组题" package instead hides
        // both while flag is 0, so its select button only appears once flag is above 0.
        if (TextUtils.isEmpty(packageName) || !TextUtils.equals("自由组题", packageName)) {
            holder.packageNum.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.packageNum, View.VISIBLE);
            holder.selectButton.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.selectButton, View.VISIBLE);
            setTotalCountText(holder.packageNum, info.totalCount, info.flag);
        } else {
            updateSelectedCount(holder.packageNum, holder.selectButton, info.flag);
        }
        // Listeners are set again on every bind so a reused row reports the position it now shows,
        // not the one it was created for.
        holder.selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Toggle rule: any positive flag means selected, and a click clears it to 0.
                // Otherwise flag becomes totalCount and questionIds are copied into
                // questionTypeNames. Example: totalCount 8 and flag 0 give flag 8 and a remove
                // label; a second click gives flag 0 and an empty questionTypeNames.
                info.questionTypeNames.clear();
                if (info.flag > 0) {
                    info.flag = 0;
                } else {
                    info.flag = info.totalCount;
                    info.questionTypeNames.addAll(info.questionIds);
                }
                // Redraws the row in place with the same helpers getView uses, without notifying
                // the adapter.
                setSelectButtonState(holder.selectButton, info.flag);
                if (TextUtils.isEmpty(info.packageName) || !TextUtils.equals("自由组题", info.packageName)) {
                    setTotalCountText(holder.packageNum, info.totalCount, info.flag);
                } else {
                    updateSelectedCount(holder.packageNum, holder.selectButton, info.flag);
                }
                // Runs after the bean has changed, so the listener sees the new flag.
                // setOnPackageClickListener must be called before any row can be clicked.
                onPackageClickListener.onSelectClick(position);
            }
        });
        holder.editPackageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onPackageClickListener.onEditClick(position);
            }
        });
        return itemView;
    }

    /**
     * Used only for the "自由组题" package. A positive flag shows the button and the count view,
     * filled from an HTML format string with flag as its number; zero hides both.
     */
    private void updateSelectedCount(TextView view, View entry, int flag) {
        if (flag > 0) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
            entry.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(entry, View.VISIBLE);
            view.setText(Html.fromHtml(String.format(mContext.getString(R.string.intensive_package_free_zt_select_num), flag)));
            view.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1c4c8));
        } else {
            entry.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(entry, View.GONE);
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
    }

    /**
     * With selectCount 0, the plain total string is shown in blue. Otherwise an HTML format string
     * receives totalCount and then selectCount and is shown in gray. Example: total 12 and
     * selected 12 fill both placeholders with 12.
     */
    private void setTotalCountText(TextView view, int totalCount, int selectCount) {
        String strText = String.format(mContext.getString(R.string.intensive_package_total_num), totalCount);
        if (selectCount == 0) {
            view.setTextColor(ContextCompat.getColor(mContext, R.color.color_01affe));
            view.setText(strText);
        } else {
            view.setText(Html.fromHtml(String.format(mContext.getString(R.string.intensive_package_select_num), totalCount, selectCount)));
            view.setTextColor(ContextCompat.getColor(mContext, R.color.color_c1c4c8));
        }
    }

    /**
     * Flag 0 shows the select label in white with the selected state off. Any other value shows
     * the remove label in blue with the selected state on.
     */
    private void setSelectButtonState(TextView view, int flag) {
        if (flag == 0) {
            view.setText(R.string.intensive_package_select);
            view.setTextColor(mContext.getResources().getColor(R.color.color_white));
            view.setSelected(false);
        } else {
            view.setText(R.string.intensive_package_remove);
            view.setTextColor(mContext.getResources().getColor(R.color.color_01affe));
            view.setSelected(true);
        }
    }

    private class ViewHolder {
        LinearLayout tipsContainer; //提示信息框
        TextView tipsModelName; //第三级标题
        ImageView icon;
        TextView packageName;   //题包名称
        TextView packageNum;    //数量
        TextView selectButton;  //选择&移除
        TextView questionRange; //所含题目(基础、进阶)
        TextView editPackageButton;//编辑题目
    }

    /**
     * Receives select and edit clicks with the row position.
     */
    private OnPackageClickListener onPackageClickListener;

    public void setOnPackageClickListener(OnPackageClickListener l) {
        onPackageClickListener = l;
    }

    public interface OnPackageClickListener {
        public void onSelectClick(int pos);

        public void onEditClick(int pos);
    }

}

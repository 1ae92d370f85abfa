/*
 * Shows dubbing packages as rows with the album name and a rounded cover, using an item layout
 * that also holds a duration label and its background. Each row's holder is built once on
 * inflation and kept in the tag.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlinePackageSectionInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

public class EnDubbingPackageAdapter extends SingleTypeAdapter<OnlinePackageSectionInfo.Package> {

    private Context mContext;
    public EnDubbingPackageAdapter(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row inflates the layout and caches its four views; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.layout_en_dubbing_package_item, null);
            holder = new ViewHolder();
            holder.tvModelName = (TextView) view.findViewById(R.id.tips_model_name);
            holder.tvDubbingTime = (TextView) view.findViewById(R.id.tv_dubbing_time);
            holder.ivPackageIcon = (ImageView) view.findViewById(R.id.iv_package_icon);
            holder.dubbingTimeBg = view.findViewById(R.id.tv_dubbing_time_bg);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        OnlinePackageSectionInfo.Package info = getItem(position);
        holder.tvModelName.setText(info.albumName);
        // The duration label and its background are hidden on every bind, so package rows never
        // show them even though the layout contains them.
        holder.tvDubbingTime.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.tvDubbingTime, View.GONE);
        holder.dubbingTimeBg.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(holder.dubbingTimeBg, View.GONE);
        ImageUtil.displayRoundedImage(info.albumCoverImg, 10, holder.ivPackageIcon, R.drawable.video_default_small);
        return view;
    }

    /**
     * Holds the views looked up once per inflated row.
     */
    private  class ViewHolder {
        TextView tvModelName;
        TextView tvDubbingTime;
        ImageView ivPackageIcon;
        View dubbingTimeBg;
    }
}

/*
 * Binds each problem item into one list row showing its title and its icon, drawn as a rounded
 * image with a default picture as placeholder. getView inflates a row once, keeps its two child
 * views in a Holder stored as the view's tag, and later reuses that Holder when the list hands
 * back a recycled row.
 */
package com.cyvorio.rc.teacher.modules.profile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineProblemInfo;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

public class CommonProblemAdapter extends SingleTypeAdapter<OnlineProblemInfo.ProblemItem> {

    public CommonProblemAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<OnlineProblemInfo.ProblemItem> list) {
        super.setItems(list);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = View.inflate(context, R.layout.layout_problem_item, null);
            holder.imageView = view.findViewById(R.id.iv_problem_image);
            holder.nameView = view.findViewById(R.id.tv_problem_name);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        OnlineProblemInfo.ProblemItem problemItem = getItem(i);
        holder.nameView.setText(problemItem.title);
        ImageUtil.displayRoundImage(problemItem.icon, holder.imageView, R.drawable.default_headphoto_img);
        return view;
    }

    /**
     * Caches the row's child views so each bind skips findViewById.
     */
    class Holder {
        public ImageView imageView;
        public TextView nameView;
    }
}

/*
 * Shows favorited sections in a list view, one row per item, with a cover, title, duration and
 * course name. setFavoritInfos swaps in the list and refreshes the view, and getView inflates or
 * reuses a row and has its holder fill it. Tapping a row's star dims the star and passes that
 * section's id to the listener set through setOnFavoritChangeListener.
 */
package com.cyvorio.bukelistening.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.mine.bean.BukeListenFavoritInfos;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

import java.util.List;

public class BukeListenFavoritAdapter extends BaseAdapter {
    private Context context;
    private OnFavoritChangeListener changeListener;
    /**
     * Null until setFavoritInfos is called; getCount treats null as an empty list, so getView is
     * not reached before data arrives.
     */
    private List<BukeListenFavoritInfos.FavoriteInfo> favoritInfos;

    public BukeListenFavoritAdapter(Context context) {
        this.context = context;
    }

    public void setFavoritInfos(List<BukeListenFavoritInfos.FavoriteInfo> favoritInfos) {
        this.favoritInfos = favoritInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return favoritInfos == null ? 0 : favoritInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, boxed as an Integer, rather than the FavoriteInfo at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when the list view has none to recycle; the holder is kept in the
        // view's tag so reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.buke_listen_favorit_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and reused rows alike, so each row shows the item at
        // its current position.
        holder.bindItem(favoritInfos.get(position));

        return convertView;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView starView;
        TextView titleView;
        TextView durationView;
        TextView courseNameView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.buke_listen_favorit_item_img);
            starView = (ImageView) itemView.findViewById(R.id.buke_listen_favorit_item_star);
            titleView = (TextView) itemView.findViewById(R.id.buke_listen_favorit_item_title);
            durationView = (TextView) itemView.findViewById(R.id.buke_listen_favorit_item_duration);
            courseNameView = (TextView) itemView.findViewById(R.id.buke_listen_favorit_item_course_name);
        }

        void bindItem(final BukeListenFavoritInfos.FavoriteInfo info) {
            ImageFetcher.getInstance().loadImage(info.coverUrl, new RoundedBitmapDisplayer(imageView,
                            UIUtils.dip2px(4.0F)), R.drawable.buke_default_song_cover_icon);

            titleView.setText(StringUtils.formatIssueTitle(info.sectionNumber, info.sectionName));
            durationView.setText(StringUtils.formatDuration((int) info.totalTime));
            courseNameView.setText(info.courseName);

            // The star is reset to the lit icon on each bind, so a recycled row does not keep the
            // dimmed icon from an earlier tap.
            starView.setImageResource(R.drawable.buke_listen_favorite_light);
            starView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click only swaps the icon and passes the section id on; this adapter
                    // does not remove the item from favoritInfos.
                    ImageView imageView = (ImageView) v;
                    imageView.setImageResource(R.drawable.buke_listen_favorite_default);
                    if (changeListener != null) {
                        changeListener.onFavoritChanged(info.sectionId);
                    }
                }
            });
        }
    }

    public void setOnFavoritChangeListener(OnFavoritChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Receives the sectionId of the item whose star was tapped; with no listener set, a tap only
     * changes the icon.
     */
    public interface OnFavoritChangeListener {
        void onFavoritChanged(String sectionId);
    }
}

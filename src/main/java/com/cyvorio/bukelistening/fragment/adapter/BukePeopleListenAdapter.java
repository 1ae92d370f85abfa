/*
 * Binds a list of BukeHomeInfo.CatePeople entries to rows that show a cover, a course name, a
 * learner summary and a horizontal strip of avatars. setData copies the given list into peoples,
 * stores the click listener and redraws everything. onBindViewHolder reads peoples by position and
 * forwards taps to the listener with the entry and its position. Each row's view holder builds its
 * own PeopleHeadAdapter once. Every bind hands that adapter the entry's studentList, so a recycled
 * row swaps in the new entry's avatars instead of keeping the old ones.
 */
package com.cyvorio.bukelistening.fragment.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.imageloader.base.displayer.RoundDisplayer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.BukeHomeInfo;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BukePeopleListenAdapter extends RecyclerView.Adapter {


    /**
     * Public and mutable. setData replaces its contents in place rather than swapping the list
     * reference.
     */
    public List<BukeHomeInfo.CatePeople> peoples = new ArrayList<>();

    /**
     * Null until setData runs; taps are ignored while it is null.
     */
    private PeopleListenAdapterClickListener clickListener;

    @Override
    public int getItemCount() {
        return peoples.size();
    }

    /**
     * The passed list is copied, so later changes to it are not seen until setData is called
     * again. notifyDataSetChanged rebinds every row.
     */
    public void setData(List<BukeHomeInfo.CatePeople> catePeopleList, PeopleListenAdapterClickListener clickListener){
        peoples.clear();
        peoples.addAll(catePeopleList);
        this.clickListener = clickListener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.item_buke_home_people_listen, null);
        return new BukePeopleListenViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof BukePeopleListenViewHolder){

            // Guards against a position past the end of the current list; the highest valid
            // position is size - 1.
            if(peoples == null || position>peoples.size()-1){
                return;
            }

            final BukeHomeInfo.CatePeople people = peoples.get(position);

            BukePeopleListenViewHolder holder = (BukePeopleListenViewHolder) viewHolder;
            holder.title.setText(people.courseName);

            String num = people.userName;

            // Names longer than five characters are cut to their first four plus an ellipsis, so a
            // seven-character name keeps four characters. A name of exactly five characters stays
            // whole.
            if(!TextUtils.isEmpty(num) && num.length()>5){
                num = num.substring(0,4)+"...";
            }

            holder.subtitle.setText(num+" 等"+people.listenCount+"人在学");

            // The 5dp corner radius is converted to pixels for the rounded cover, and the default
            // cover drawable is passed along as the fallback resource.
            ImageFetcher.getInstance().loadImage(people.coverUrl, new RoundedBitmapDisplayer(holder.cover, UIUtils.dip2px(5.0f)),
                    R.drawable.buke_default_song_cover_icon);

            if(holder.headAdapter!=null){
                holder.headAdapter.setHeadUrls(people.studentList);
            }

            // Only the last row hides its divider. The else branch is needed because a recycled
            // holder may come from the last row with its divider still GONE. Each visibility
            // change is also reported to VdsAgent.
            if(position == getItemCount()-1){
                holder.divider.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.divider, View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.divider, View.VISIBLE);
            }

            // A new listener is set on every bind, capturing this entry and the position it was
            // bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    if(clickListener!=null){
                        clickListener.onItemClick(people, position);
                    }
                }
            });
        }
    }

    /**
     * Caches the row's views and sets up the avatar strip once per holder, with a horizontal
     * LinearLayoutManager and a fresh PeopleHeadAdapter that onBindViewHolder refills on each
     * bind.
     */
    public class BukePeopleListenViewHolder extends RecyclerView.ViewHolder{

        ImageView cover;
        TextView title;
        TextView subtitle;
        RecyclerView headList;
        View divider;
        ImageView play;
        PeopleHeadAdapter headAdapter;

        public BukePeopleListenViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_song_cover);
            title = itemView.findViewById(R.id.tv_song_title);
            subtitle = itemView.findViewById(R.id.tv_song_subtitle);
            headList = itemView.findViewById(R.id.rcl_people_heads);
            divider = itemView.findViewById(R.id.divider_line);
            play = itemView.findViewById(R.id.img_song_play);

            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            headList.setLayoutManager(layoutManager);
            headAdapter = new PeopleHeadAdapter();
            headList.setAdapter(headAdapter);
        }

        /**
         * Feeds avatar URLs to one row's horizontal list. setHeadUrls copies the list and redraws,
         * and each avatar loads with a round displayer and the default head icon.
         */
        public class PeopleHeadAdapter extends RecyclerView.Adapter{

            List<String> urls = new ArrayList<>();

            @Override
            public int getItemCount() {
                return urls.size();
            }


            public void setHeadUrls(List<String> urls){
                this.urls.clear();
                this.urls.addAll(urls);
                notifyDataSetChanged();
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                return new PeopleHeadViewHolder(View.inflate(viewGroup.getContext(), R.layout.item_people_head, null));
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
                if(holder instanceof PeopleHeadViewHolder){
                    // Skips positions past the end; urls.size() < i + 1 is the same test as i >=
                    // size.
                    if(urls==null || urls.size()<i+1){
                        return;
                    }
                    PeopleHeadAdapter.PeopleHeadViewHolder viewHolder = (PeopleHeadAdapter.PeopleHeadViewHolder) holder;
                    String url = urls.get(i);

                    ImageFetcher.getInstance().loadImage(url, new RoundDisplayer(viewHolder.avatar), R.drawable.buke_default_user_head_icon);
                }
            }

            class PeopleHeadViewHolder extends RecyclerView.ViewHolder{

                ImageView avatar;

                PeopleHeadViewHolder(View itemView) {
                    super(itemView);
                    avatar = itemView.findViewById(R.id.img_head);
                }
            }
        }
    }

    public interface PeopleListenAdapterClickListener{
        void onItemClick(BukeHomeInfo.CatePeople people, int position);
    }
}

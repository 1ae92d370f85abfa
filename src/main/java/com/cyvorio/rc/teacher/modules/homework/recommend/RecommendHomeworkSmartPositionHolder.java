package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.BaseRecommendHomeworkInfo;
import com.cyvorio.rc.teacher.modules.beans.RcHomeworkSmartPositionItemInfo;
import com.cyvorio.rc.teacher.modules.beans.RcHomeworkSmartPositionListInfo;
import com.cyvorio.rc.teacher.modules.main.WebFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 外链中间位
 **/
public class RecommendHomeworkSmartPositionHolder extends BaseRecommendHomeworkHolder {
    private RecyclerView recyclerView;

    private SmartAdapter adapter;

    public RecommendHomeworkSmartPositionHolder(View itemView, Activity activity, MainRecommendHomeworkFragment fragment) {
        super(itemView);
        recyclerView = itemView.findViewById(R.id.smart_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is only attached in bindInfo, once there is data to show.
        adapter = new SmartAdapter(activity, fragment);



    }

    @Override
    void bindInfo(BaseRecommendHomeworkInfo homeworkInfo, int position) {
        RcHomeworkSmartPositionListInfo info = (RcHomeworkSmartPositionListInfo) homeworkInfo;
        // Null info or a null list leaves the inner list showing whatever it held before.
        if (info == null || info.items == null){
            return;
        }
        // Stores the list reference; setting the adapter again right after makes the RecyclerView
        // drop its old views and bind every item from the new list.
        adapter.setItems(info.items);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Raw adapter type, so onBindViewHolder casts to SmartPositionHolder; the cast holds because
     * onCreateViewHolder only creates that holder type.
     */
    private class SmartAdapter extends RecyclerView.Adapter{
        private List<RcHomeworkSmartPositionItemInfo> items;
        private Activity activity;

        private MainRecommendHomeworkFragment fragment;

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((SmartPositionHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType is ignored, so every card uses the same layout.
            return createItemHolder(parent, viewType);
        }

        public SmartAdapter(Activity activity, MainRecommendHomeworkFragment mainRecommendHomeworkFragment) {
            this.activity = activity;
            this.fragment=mainRecommendHomeworkFragment;
        }

        public void setItems(List<RcHomeworkSmartPositionItemInfo> items){
            this.items = items;
        }

        @NonNull
        public SmartPositionHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent but attachToRoot false gives the card layout params from
            // the RecyclerView without adding it to the parent.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_recommend_holder_smart_position_item_layout, parent, false);
            return new SmartPositionHolder(itemView);
        }

        public void bindItemHolder(@NonNull SmartPositionHolder holder, int position) {
            // items must be set before binding; getItemCount returns 0 while it is null, so no
            // bind happens then.
            final RcHomeworkSmartPositionItemInfo item = items.get(position);
            if (item == null){
                return;
            }

            ImageUtil.displayRoundedImage(item.banner, 5, holder.bgImage, 0);

            holder.titleText.setText(item.title);
            holder.subtitleText.setText(item.subTitle);
            holder.bgImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (item.jumpType == 0){
                        Bundle args = new Bundle();
                        args.putString(WebFragment.WEBURL, item.url);
                        fragment.showFragment(WebFragment.class, args);
                    }else{
                        if (!TextUtils.isEmpty(item.url)){
                          if (item.url.startsWith("app://switch_tab/switch_tab")){
                              String result = item.url.replaceAll("app://switch_tab/switch_tab", "");
                              if (result.startsWith("?")){
                                  // replace removes every question mark, not only the leading one.
                                  String sub = result.replace("?", "");
                                  if (sub.startsWith("tab=")){
                                      String page = sub.replaceAll("tab=", "");
                                      if (!TextUtils.isEmpty(page) && "gotoClassListVC".equals(page)){
                                          ActionUtils.sendMainTab("class", "");
                                      }
                                  }
                              }
                          } else if (item.url.startsWith("app://open_scene/")) {
                              // The full URL goes to the helper. A missing scene or a bad encoding
                              // is printed and swallowed, so the tap still reaches the logging
                              // below.
                              try {
                                  ((UIFragmentHelper)fragment.getUIFragmentHelper())
                                          .openSceneByUrl(item.url, 0, AnimType.RIGHT_TO_LEFT, null);
                              } catch (SceneNotFoundException e) {
                                  e.printStackTrace();
                              } catch (UnsupportedEncodingException e) {
                                  e.printStackTrace();
                              }
                          }
                        }
                    }

                    // Runs on every tap, whichever branch was taken, and tags the event with the
                    // banner's cardId.
                    HashMap<String, String> paramsMap = BoxLogUtils.buildUserParams();
                    paramsMap.put("bannerID", item.cardId);
                    BoxLogUtils.logEventWithParams("600364", paramsMap, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Treats a null list like an empty one.
            if (items == null || items.size() <= 0){
                return 0;
            }
            return items.size();
        }
    }

    /**
     * Holds one card's banner image, which is the click target, and its two text lines.
     */
    private class SmartPositionHolder extends RecyclerView.ViewHolder{
        public ImageView bgImage;
        public TextView titleText;
        public TextView subtitleText;

        public SmartPositionHolder(@NonNull View itemView) {
            super(itemView);
            bgImage = itemView.findViewById(R.id.smart_position_bg);
            titleText = itemView.findViewById(R.id.smart_position_title);
            subtitleText = itemView.findViewById(R.id.smart_position_subtitle);
        }
    }
}

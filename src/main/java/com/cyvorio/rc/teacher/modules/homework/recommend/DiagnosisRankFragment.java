/*
 * Shows one student ranking from a diagnosis result, with the title, row rate text and analytics
 * all chosen by the item's numeric type. onCreateImpl reads the item from the serialized
 * diagnosisItem argument. onViewCreatedImpl sets the title, hands the type and rank rows to
 * RankAdapter and records a start time, and onDestroyViewImpl logs how long the view was open and
 * which type it showed. Types 3 to 6 each have their own title, rate format, source value and
 * duration event. Any other type gets the generic title, no rate text and no duration event, and
 * it logs the source event with an empty map.
 */
package com.cyvorio.rc.teacher.modules.homework.recommend;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineDiagnosisResultInfo;
import com.cyvorio.rc.teacher.modules.beans.RankItem;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.HashMap;

public class DiagnosisRankFragment extends BaseUIFragment<UIFragmentHelper> {
    /**
     * Filled from the arguments; the view and destroy callbacks use it without a null check, so
     * the fragment needs a diagnosisItem argument.
     */
    private OnlineDiagnosisResultInfo.DiagnosisItem diagnosisItem;
    /**
     * Wall-clock millis taken once the list is filled; onDestroyViewImpl subtracts it to get the
     * viewing time.
     */
    long startTime ;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null) {
            diagnosisItem = (OnlineDiagnosisResultInfo.DiagnosisItem) getArguments().getSerializable("diagnosisItem");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_student_diagnosis_rank, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().getBoxTitleBar().setTitle(getTitleFor(diagnosisItem));

        ListView rankList = (ListView) view.findViewById(R.id.rank_list);
        RankAdapter rankAdapter = new RankAdapter(getActivity());
        rankList.setAdapter(rankAdapter);
        // The mode selects each row's rate format in getView.
        rankAdapter.setMode(diagnosisItem.type);
        rankAdapter.setItems(diagnosisItem.rankItems);
        startTime = System.currentTimeMillis();
    }

    /**
     * Type 5, for example, yields 练习耗时排行; any type outside 3 to 6 keeps 排行.
     */
    private String getTitleFor(OnlineDiagnosisResultInfo.DiagnosisItem diagnosisItem){
        String title = "排行";
        if (diagnosisItem.type == 6) {
            title = "订正完成率排行";
        } else if (diagnosisItem.type == 5) {
            title = "练习耗时排行";
        } else if (diagnosisItem.type == 3) {
            title = "个人提交率排行";
        } else if (diagnosisItem.type == 4) {
            title = "班级正确率排行";
        }
        return title;
    }
    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        long endTime = System.currentTimeMillis();
        // Opened at 10000 and closed at 25000 millis, the screen logs a time of 15000 under its
        // type's event.
        logDuration(diagnosisItem.type,endTime-startTime);
        logSource(diagnosisItem.type);
    }

    /**
     * Maps type 3, 4, 5 and 6 to source 1, 2, 3 and 4; other types add nothing, but the event is
     * still logged.
     */
    private void logSource(int type){
        HashMap<String, String> map = new HashMap<>();
        if (type == 3) {
            map.put("source", "1");
        } else if (type == 4) {
            map.put("source", "2");
        } else if (type == 5) {
            map.put("source", "3");
        } else if (type == 6) {
            map.put("source", "4");
        }
        BoxLogUtils.logEventWithParams("600333", map, false);
    }

    /**
     * Each of types 3 to 6 has its own event id; other types log nothing.
     */
    private void logDuration(int type,long duration){
        HashMap<String, String> map = new HashMap<>();
        map.put("time", String.valueOf(duration));
        if (type == 3) {
            BoxLogUtils.logEventWithParams("600346", map, false);
        } else if (type == 4) {
            BoxLogUtils.logEventWithParams("600348", map, false);
        } else if (type == 5) {
            BoxLogUtils.logEventWithParams("600350", map, false);
        } else if (type == 6) {
            BoxLogUtils.logEventWithParams("600352", map, false);
        }
    }

    /**
     * Inner list adapter that draws each RankItem as a medal or number, a photo, a name and a rate
     * whose wording depends on mode.
     */
    public class RankAdapter extends SingleTypeAdapter<RankItem> {
        private int mode;

        public void setMode(int mode){
            this.mode = mode;
        }
        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated and looked up only for a new row; recycled rows reuse the Holder
            // kept in the view tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_student_rank_diagnosis, null);
                Holder holder = new Holder();
                holder.rankText = (TextView) convertView.findViewById(R.id.rank_text);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.rank_img);
                holder.headPhoto = (ImageView) convertView.findViewById(R.id.head_photo);
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.rateText = (TextView) convertView.findViewById(R.id.rate);

                convertView.setTag(holder);
            }

            Holder holder = (Holder) convertView.getTag();
            RankItem info = (RankItem) getItem(position);

            // When headPhoto is null the default image is shown.
            ImageUtil.displayImage(info.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);
            holder.nameText.setText(info.userName);

            // Ranks up to 3 hide the number and show the image, with 1, 2 and 3 using
            // icon_rank_jin, icon_rank_yin and icon_rank_tong.
            if (info.rank <= 3) {
                holder.rankText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) holder.rankText, View.GONE);
                holder.rankImage.setVisibility(View.VISIBLE);
                if (info.rank == 1) {
                    holder.rankImage.setImageResource(R.drawable.icon_rank_jin);
                } else if (info.rank == 2) {
                    holder.rankImage.setImageResource(R.drawable.icon_rank_yin);
                } else if (info.rank == 3) {
                    holder.rankImage.setImageResource(R.drawable.icon_rank_tong);
                }

            } else {
                holder.rankText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility((View) holder.rankText, View.VISIBLE);
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setText(info.rank + "");
            }

            // Shown again first because an earlier bind of this recycled row may have hidden it in
            // the final else branch.
            holder.rateText.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) holder.rateText, View.VISIBLE);

            if (mode == 3){
                holder.rateText.setText(info.value + "%提交率");
            }else if (mode == 4){
                holder.rateText.setText(info.value + "%正确率");
            }else if (mode == 5){
                // Mode 5 treats value as seconds, so 90 becomes 90000 millis before formatting.
                holder.rateText.setText("用时" + DateUtils.formatDurationMillis(info.value * 1000));
            }else if (mode == 6){
                holder.rateText.setText(info.value + "%完成率");
            }else {
                holder.rateText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) holder.rateText, View.GONE);
            }

            return convertView;
        }

        /**
         * Row views kept in the convertView tag.
         */
        class Holder {
            public TextView rankText;
            public ImageView rankImage;
            public ImageView headPhoto;
            public TextView nameText;
            public TextView rateText;
        }
    }
}

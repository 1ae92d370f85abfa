/*
 * Lists the math review types fetched from the math check types URL. When one is tapped, it stores
 * a homework type preference, shows the class selection screen and records analytics events.
 * onViewCreatedImpl sets the title, the description-dialog trigger and the RecyclerView, then
 * calls loadData(0, 1). onProcess fetches an OnlineMathReviewInfo, and onGet passes its
 * questionTypes to the adapter. Taps travel from the holder through OnItemClick into
 * openReviewType, which for type 3 also sends the entry report built by reportEntry.
 */
package com.cyvorio.rc.teacher.modules.homework.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.AppPreferences;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineMathReviewInfo;
import com.cyvorio.rc.teacher.modules.homework.practice.SelectClassForPracticeFragment;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SelectReviewTypeFragment extends BaseUIFragment<UIFragmentHelper> {

    /**
     * Created in onViewCreatedImpl and used by onGet without a null check, so results must arrive
     * only after the view exists.
     */
    private ReviewTypeAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_select_review_type, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        // The title is read from the "practice_title" argument.
        getUIFragmentHelper().getBoxTitleBar().setTitle(getArguments().getString("practice_title"));
        view.findViewById(R.id.tv_review_type_desc).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // Reports the click to the instrumentation agent before anything else happens.
                VdsAgent.onClick(this, v);
                // Builds the explanatory dialog at top gravity and logs event mfx003 with no
                // parameters before showing it.
                ReviewTypeDescDialog dialog = FrameDialog.createCenterDialog(getActivity(), ReviewTypeDescDialog.class, Gravity.TOP, null);
                BoxLogUtils.logEventWithParams("mfx003", null,false);
                dialog.show(null);
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_review_type);
        // Taps reach the fragment only through this listener, which keeps the static adapter and
        // holder free of fragment references.
        adapter = new ReviewTypeAdapter(new OnItemClick() {
            @Override
            public void onItemClick(OnlineMathReviewInfo.QuestionType type) {
                openReviewType(type);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Starts the single load of the type list; onProcess does not read the 0 and 1 passed
        // here.
        loadData(0, 1);
    }

    /**
     * Each handled code sets "subject_type" to "0", "homework_type" to the code and
     * "practice_title" to the row title. It stores a homework_type preference and opens
     * SelectClassForPracticeFragment. It then logs mfx002 with a "type" value for the choice,
     * followed by a second event specific to that branch.
     */
    private void openReviewType(OnlineMathReviewInfo.QuestionType type) {
        Bundle bundle = new Bundle();
        bundle.putString("subject_type", "0");
        bundle.putInt("homework_type", type.type);
        HashMap<String, String> params = new HashMap<>();
        // Codes 31 and 32 store preference 0 and code 3 stores 3. Only 31 and 3 add a "source"
        // argument. Any other code matches no case, so nothing is stored, shown or logged.
        switch (type.type) {
            case 31:
                AppPreferences.setValue("homework_type", 0);
                bundle.putString("practice_title", type.title);
                bundle.putString("source","source_final");
                showFragment((SelectClassForPracticeFragment) Fragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                // params is filled only after the fragment is shown, and only this branch's mfx002
                // event reads it.
                params.put("type","qimo");
                BoxLogUtils.logEventWithParams("mfx002",params,false);
                //添加隐埋点
                BoxLogUtils.logEventWithParams("hzxx269",null,false);
                break;
            case 32:
                AppPreferences.setValue("homework_type", 0);
                bundle.putString("practice_title", type.title);
                showFragment((SelectClassForPracticeFragment) Fragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                params.put("type","qizhong");
                BoxLogUtils.logEventWithParams("mfx002",params,false);
                //添加隐埋点
                BoxLogUtils.logEvent("hzxx471");
                break;
            case 3:
                AppPreferences.setValue("homework_type", 3);
                bundle.putString("practice_title", type.title);
                bundle.putString("source","source_unit");
                showFragment((SelectClassForPracticeFragment) Fragment.instantiate(getActivity(), SelectClassForPracticeFragment.class.getName(), bundle));
                params.put("type","danyuan");
                BoxLogUtils.logEventWithParams("mfx002",params,false);
                //添加隐埋点
                BoxLogUtils.logEvent("hzxx257");
                // Only code 3 also sends the entry report.
                reportEntry();
                break;
        }
    }

    /**
     * Collects four values (action "entry", teacher id, source "fuxi" and the current time) and
     * logs them together as event md1c.
     */
    private void reportEntry() {
        HashMap<String,String> params = new HashMap<>();

        String userId;

        // With no current user, the teacher id is sent as an empty string rather than left out.
        if(Utils.getCurrentUser() != null){
            userId = Utils.getCurrentUser().userId;
        }else{
            userId = "";
        }

        params.put("action","entry");
        params.put("teacherid",userId);
        params.put("source","fuxi");

        // Formats the time as "yyyy-MM-dd HH:mm:ss" in the device's default locale and time zone,
        // so the reported value follows device settings.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String curDate = formatter.format(new Date(System.currentTimeMillis()));

        params.put("time",curDate);

        BoxLogUtils.logEventWithParams("md1c", params, false);
    }

    /**
     * Ignores its type, page and extra arguments, so every call requests the same math check types
     * URL and passes a new OnlineMathReviewInfo to DataAcquirer.
     */
    @Override
    public BaseObject onProcess(int type, int page, Object... objects) {
        DataAcquirer<OnlineMathReviewInfo> dataAcquirer = new DataAcquirer<>();
        return dataAcquirer.get(OnlineServices.getMathCheckTypesUrl(), new OnlineMathReviewInfo());
    }

    @Override
    public void onGet(int type, int page, BaseObject baseObject, Object... objects) {
        super.onGet(type, page, baseObject, objects);
        // The instanceof check skips a null or differently typed result and keeps the current
        // rows; a null questionTypes list shows zero rows.
        if (baseObject instanceof OnlineMathReviewInfo) {
            OnlineMathReviewInfo info = (OnlineMathReviewInfo) baseObject;
            adapter.setTypes(info.questionTypes);
        }
    }

    /**
     * Adds nothing to the base behaviour, so a failed load leaves the list empty or unchanged.
     */
    @Override
    public void onFail(int type, int page, BaseObject baseObject, Object... objects) {
        super.onFail(type, page, baseObject, objects);
    }

    /**
     * Holds the list reference it receives, not a copy, so edits to that list appear only after
     * another notify.
     */
    private static class ReviewTypeAdapter extends RecyclerView.Adapter<ReviewTypeHolder> {
        private List<OnlineMathReviewInfo.QuestionType> types;
        private OnItemClick listener;

        ReviewTypeAdapter(OnItemClick listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public ReviewTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ReviewTypeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_math_review_type, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ReviewTypeHolder holder, int position) {
            holder.bind(types.get(position), listener);
        }

        @Override
        public int getItemCount() {
            // types stays null until the first successful load, so no rows show before then.
            if (null == types) {
                return 0;
            }
            return types.size();
        }

        public void setTypes(List<OnlineMathReviewInfo.QuestionType> types) {
            this.types = types;
            // Redraws every row because the whole list may have changed.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up its three views once per inflated row and keeps the type and listener set by the
     * latest bind.
     */
    private static class ReviewTypeHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView descView;
        private OnItemClick listener;
        private OnlineMathReviewInfo.QuestionType type;

        public ReviewTypeHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_review_type_icon);
            titleView = itemView.findViewById(R.id.tv_review_type_title);
            descView = itemView.findViewById(R.id.tv_review_type_desc);
            // Set once per holder, this handler reads type and listener at tap time, so a recycled
            // holder reports its most recent row. A tap before any bind finds listener null and is
            // ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (null != listener) {
                        listener.onItemClick(type);
                    }
                }
            });
        }

        public void bind(OnlineMathReviewInfo.QuestionType type, OnItemClick listener) {
            this.type = type;
            this.listener = listener;
            // Loads type.icon into iconView, passing hd_default_image as the default drawable.
            ImageUtil.displayImage(type.icon, iconView, R.drawable.hd_default_image);
            titleView.setText(type.title);
            descView.setText(type.desc);
        }
    }

    /**
     * Carries the tapped row's QuestionType from a holder back to the fragment.
     */
    private interface OnItemClick {
        void onItemClick(OnlineMathReviewInfo.QuestionType type);
    }
}

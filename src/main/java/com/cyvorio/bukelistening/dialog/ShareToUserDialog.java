/*
 * Lets the user pick up to three classmates at a time and send them the current section as a gift.
 * The section id and an optional preloaded share list come in through the fragment arguments.
 * nextStudentPage cuts the share list into pages of three that wrap around, and showStudents binds
 * a page to the three fixed slots and resets every shown slot to checked. Confirming runs loadData
 * action 1: onProcess posts the ids of the checked students on the current page, and onGet shows a
 * toast and closes. Action 0 fetches the share list and shows its first page.
 */
package com.cyvorio.bukelistening.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.bean.OnlinePlayPageInfo;
import com.cyvorio.bukelistening.bean.OnlineShareUserInfo;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareToUserDialog extends BaseUIFragment implements View.OnClickListener {

    private ViewGroup contentView;
    private View rootView;
    /**
     * The slot views are in fixed parallel arrays of three. Index i in each array, in
     * checkedStates and in the current students page all refer to the same slot.
     */
    private View[] shareUserViews = new View[3];
    private ImageView[] portraitViews = new ImageView[3];
    private TextView[] nameViews = new TextView[3];
    private ImageView[] checkViews = new ImageView[3];
    private TextView changeUserView;
    private TextView confirmView;
    private ImageView closeView;

    private String sectionId;
    private boolean[] checkedStates = {true, true, true};

    private OnlineShareUserInfo shareUserInfo;
    /**
     * Start index of the next page within shareUserInfo.students. Each page advance keeps it
     * modulo the list size, so it stays below that size.
     */
    private int pageOffset = 0;

    /**
     * Page now on screen. buildShareParams reads it, so only students on this page can be sent.
     */
    private List<OnlinePlayPageInfo.Student> students = new ArrayList<>();

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            sectionId = args.getString("bundle_args_section_id");
            shareUserInfo = (OnlineShareUserInfo) args.getSerializable("bundle_args_share_user_info");
        }
        // 8 is the value of View.GONE, so the bottom player is hidden while this dialog is shown.
        BottomPlayerManager.getInstance(this).setPlayerVisibility(8);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.share_to_user_dialog, null);
        rootView = view.findViewById(R.id.root_view);
        contentView = (ViewGroup) view.findViewById(R.id.rl_content);
        // Both views share one click handler: a root tap closes the dialog, and a content tap
        // matches no branch in onClick, so taps inside the card do not close it.
        rootView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        shareUserViews[0] = view.findViewById(R.id.share_user_0);
        shareUserViews[1] = view.findViewById(R.id.share_user_1);
        shareUserViews[2] = view.findViewById(R.id.share_user_2);

        shareUserViews[0].setOnClickListener(this);
        shareUserViews[1].setOnClickListener(this);
        shareUserViews[2].setOnClickListener(this);

        portraitViews[0] = (ImageView) shareUserViews[0].findViewById(R.id.iv_share_user_portrait);
        portraitViews[1] = (ImageView) shareUserViews[1].findViewById(R.id.iv_share_user_portrait);
        portraitViews[2] = (ImageView) shareUserViews[2].findViewById(R.id.iv_share_user_portrait);

        nameViews[0] = (TextView) shareUserViews[0].findViewById(R.id.tv_share_user_name);
        nameViews[1] = (TextView) shareUserViews[1].findViewById(R.id.tv_share_user_name);
        nameViews[2] = (TextView) shareUserViews[2].findViewById(R.id.tv_share_user_name);

        checkViews[0] = (ImageView) shareUserViews[0].findViewById(R.id.iv_select);
        checkViews[1] = (ImageView) shareUserViews[1].findViewById(R.id.iv_select);
        checkViews[2] = (ImageView) shareUserViews[2].findViewById(R.id.iv_select);

        changeUserView = (TextView) view.findViewById(R.id.tv_change_user);
        confirmView = (TextView) view.findViewById(R.id.tv_confirm);
        closeView = (ImageView) view.findViewById(R.id.iv_close);

        changeUserView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // When the arguments already carry share info, the first page is shown without a network
        // call.
        if (shareUserInfo != null) {
            showStudents();
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        if (action == 0) {
            String url = OnlineServices.getShareUserUrl(sectionId);
            // Action 0 GETs the share-user list for the section. Action 1 POSTs the selected user
            // ids.
            return new DataAcquirer<OnlineShareUserInfo>().get(url, new OnlineShareUserInfo());
        } else if (action == 1) {
            String url = OnlineServices.setShareUrl(sectionId);
            String params = buildShareParams();
            return new DataAcquirer<OnlineShareUserInfo>().post(url, params, new OnlineShareUserInfo());
        }
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        if (action == 0) {
            shareUserInfo = (OnlineShareUserInfo) result;
            showStudents();
        } else if (action == 1) {
            ToastUtils.showShortToast(getContext(), "赠送成功");
            finish();
        }
    }

    private List<OnlinePlayPageInfo.Student> nextStudentPage(){
        if(shareUserInfo.students != null && shareUserInfo.students.size() > 0){
            // A list of three or fewer is returned whole and pageOffset is left alone. Longer
            // lists advance by three and wrap: with five students, pages are 0,1,2, then 3,4,0
            // (offset becomes (3+3)%5=1), then 1,2,3.
            if(shareUserInfo.students.size() <= 3){
                return shareUserInfo.students;
            }else if( pageOffset < shareUserInfo.students.size()){
                List<OnlinePlayPageInfo.Student> students = new ArrayList<>();
                for(int i = pageOffset; i < pageOffset + 3 ; i++){
                    students.add(shareUserInfo.students.get(i % shareUserInfo.students.size()));
                }
                pageOffset = (pageOffset + 3) % shareUserInfo.students.size();
                return students;
            }
        }
        // Returned for a null or empty list. showStudents then shows a toast instead of slots.
        return null;
    }

    private void showStudents(){
        students = nextStudentPage();
        if(students != null) {
            int i = 0;
            for(i = 0; i < students.size(); i++){
                shareUserViews[i].setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(shareUserViews[i], View.VISIBLE);
                ImageFetcher.getInstance().loadImage(students.get(i).headPhoto, new RoundedBitmapDisplayer(portraitViews[i], UIUtils.dip2px(37.0F)), R.drawable.student_portrait_icon_default);
                nameViews[i].setText(students.get(i).userName);
                checkViews[i].setImageResource(R.drawable.share_user_checked_icon);
                checkedStates[i] = true;
            }
            // Unused slots are set INVISIBLE rather than GONE, so the remaining slots keep their
            // layout positions.
            if(i < 3){
                for(int j = i; j < 3 ; j++) {
                    shareUserViews[j].setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(shareUserViews[j], View.INVISIBLE);
                }
            }

            // The change button is hidden when every student already fits on one page.
            if(shareUserInfo.students.size() <= 3){
                changeUserView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(changeUserView, View.GONE);
            }
        }else{
            ToastUtils.showShortToast(getContext(), "已经没有可以分享的同学了！");
        }
    }

    private String buildShareParams(){
        if (students != null && students.size() > 0) {
            try {
                // Starts from the base JSON object returned by OnlineServices, then adds the
                // section id and the ids of the checked students. Returns null when there is no
                // page or the JSON cannot be built.
                JSONObject jsonObject = OnlineServices.getUmengService();
                jsonObject.put("sectionId", sectionId);
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < students.size(); i++) {
                    if (checkedStates[i])
                        jsonArray.put(students.get(i).userId);
                }
                jsonObject.put("userId", jsonArray);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.share_user_0) {
            // Each slot click flips that slot's checked state and its icon together, so
            // buildShareParams stays in step with what the user sees.
            if (checkedStates[0]) {
                checkViews[0].setImageResource(R.drawable.share_user_uncheck_icon);
                checkedStates[0] = false;
            } else {
                checkViews[0].setImageResource(R.drawable.share_user_checked_icon);
                checkedStates[0] = true;
            }

        } else if (id == R.id.share_user_1) {
            if (checkedStates[1]) {
                checkViews[1].setImageResource(R.drawable.share_user_uncheck_icon);
                checkedStates[1] = false;
            } else {
                checkViews[1].setImageResource(R.drawable.share_user_checked_icon);
                checkedStates[1] = true;
            }
        } else if (id == R.id.share_user_2) {
            if (checkedStates[2]) {
                checkViews[2].setImageResource(R.drawable.share_user_uncheck_icon);
                checkedStates[2] = false;
            } else {
                checkViews[2].setImageResource(R.drawable.share_user_checked_icon);
                checkedStates[2] = true;
            }
        } else if (id == R.id.tv_change_user) {
            // Moves to the next page of three. showStudents re-checks every slot on the new page.
            showStudents();
        } else if (id == R.id.tv_confirm) {
            BoxLogUtils.logEvent("bfym_yqqr");
            // Starts the POST in onProcess (action 1). Success in onGet shows a toast and closes
            // the dialog.
            loadData(1, 2);
        } else if (id == R.id.iv_close) {
            finish();
        } else if (id == R.id.root_view) {
            finish();
        }
    }
}

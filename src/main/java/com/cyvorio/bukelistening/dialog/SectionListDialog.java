/*
 * Shows the playing course's sections as a list, lets the user switch or download sections, and
 * sends locked sections to the payment flow. The list is read from the PlayManager singleton, and
 * row styling is worked out again on every redraw from PlayManager's current section and play
 * state. Tapping a locked section opens a confirm dialog; confirming opens CoursePaymentFragment
 * and requests the course detail through loadData. onProcess fetches that detail in the
 * background, and onGet either opens the payment scene or copies fresh section statuses into
 * PlayManager. A pay-success broadcast reloads the course so that newly bought sections unlock.
 */
package com.cyvorio.bukelistening.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.bukelistening.BottomPlayerManager;
import com.cyvorio.bukelistening.R;
import com.cyvorio.bukelistening.SceneManager;
import com.cyvorio.bukelistening.bean.OnlineCourseInfo;
import com.cyvorio.bukelistening.bean.Section;
import com.cyvorio.bukelistening.database.ListenDownloadItem;
import com.cyvorio.bukelistening.download.ListenDownloadManager;
import com.cyvorio.bukelistening.fragment.CoursePaymentFragment;
import com.cyvorio.bukelistening.play.PlayManager;
import com.cyvorio.bukelistening.play.PlayStatusObserver;
import com.cyvorio.bukelistening.utils.OnlineServices;
import com.cyvorio.bukelistening.utils.StringUtils;
import com.cyvorio.rc.commons.dialog.ExerciseBaseDialog;
import com.cyvorio.rc.commons.widgets.CustomListView;
import com.cyvorio.rc.commons.xutils.ActionUtils;
import com.cyvorio.rc.commons.xutils.BoxLogUtils;
import com.cyvorio.rc.commons.xutils.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@Scene("playAudioListDialog")
public class SectionListDialog extends BaseUIFragment implements View.OnClickListener{
    private CustomListView mCustomListView;
    private LinearLayout mLlClose;
    private List<Section> mSectionList =new ArrayList<Section>();
    private SectionListAdapter mSectionListAdapter;
    private PlayManager mPlayManager;
    /**
     * Last tapped row. The confirm dialog's listener reads it later, so it must still hold the
     * locked section when the user presses OK.
     */
    private Section mClickSection;
    /**
     * Action code that onGet checks to tell the payment request apart from a section-status
     * refresh.
     */
    private int ACTION_GET_PAY_INFO = 1;
    /**
     * Last visibility reported by setVisibleToUser. onResumeImpl reads it so a hidden page does
     * not bring the bottom player back.
     */
    private boolean mIsVisable = true;

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        // The inflated view has no parent, so getRootView() returns the view itself. A tap on the
        // backdrop that no child handles therefore closes the dialog.
        View view = View.inflate(getContext(), R.layout.section_list_dialog_layout, null);
        view.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mCustomListView = (CustomListView) view.findViewById(R.id.lv_dialog_section_list);
        mLlClose = (LinearLayout) view.findViewById(R.id.ll_close);
        mLlClose.setOnClickListener(this);
        loadSectionList();
        // 0 is the value of View.VISIBLE, so the bottom player stays shown under the list.
        BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
    }

    private void loadSectionList() {
        mPlayManager = PlayManager.getInstance(getActivity());
        // The adapter shows PlayManager's own list. Status changes made through
        // updateSectionStatus show up after notifyDataSetChanged without rebuilding the list.
        mSectionList = mPlayManager.getSectionList();
        mSectionListAdapter = new SectionListAdapter(getActivity());
        mCustomListView.setAdapter(mSectionListAdapter);
        mSectionListAdapter.setItems(mSectionList);
        mSectionListAdapter.notifyDataSetChanged();
        mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                VdsAgent.onItemClick(this, adapterView, view, i, l);
                // Ignores positions past the end of the data, such as a row the list view adds
                // itself.
                if(i < mSectionList.size()){
                    mClickSection = mSectionList.get(i);
                    // Tapping the section that is already current does nothing. A different
                    // section is either locked (status 0) or playable.
                    if(!mClickSection.sectionId.equals(mPlayManager.getCurrentSection().sectionId)){
                        // Status 0 marks a section that cannot be played. Two analytics events are
                        // logged before the purchase prompt appears.
                        if(mClickSection.status == 0){
                            HashMap<String,String> map = new HashMap<String,String>();
                            map.put("sectionid",mClickSection.sectionId);
                            BoxLogUtils.logEventWithParams("sy_ljjs_pv",map, false);
                            HashMap<String,String> map1 = new HashMap<String,String>();
                            map1.put("lujingid","1");
                            BoxLogUtils.logEventWithParams("jstc_pv",map1, false);
                            final ExerciseBaseDialog dialog = FrameDialog.createCenterDialog(getActivity(), ExerciseBaseDialog.class, 0);
                            dialog.setup(R.drawable.dialog_top_logo, R.drawable.bg_gray_btn, R.drawable.bg_blue_btn_normal, getResources().getColor(R.color.white), getResources().getColor(R.color.white), "无法播放", "购买后可听所有内容哦", "取消", "确定", new View.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(View view) {
                                    VdsAgent.onClick(this, view);
                                    int id = view.getId();
                                    if (id == R.id.btn_cancel) {
                                        dialog.dismiss();
                                    } else if (id == R.id.btn_ok) {
                                        // The course id comes from mClickSection, so the payment
                                        // screen opens for the course of the tapped section.
                                        CoursePaymentFragment coursePaymentFragment = BaseUIFragment.newFragment(getContext(), CoursePaymentFragment.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bundle_args_course_id",mClickSection.courseId);
                                        bundle.putString("bundle_args_come_from","1");
                                        coursePaymentFragment.setArguments(bundle);
                                        showFragment(coursePaymentFragment);
                                        dialog.dismiss();
                                        // The course detail is fetched after opening the payment
                                        // fragment. onGet then sees ACTION_GET_PAY_INFO and opens
                                        // the payment scene with the course's price, title and
                                        // description.
                                        loadData(ACTION_GET_PAY_INFO, 2,mClickSection.courseId);
                                    }
                                }
                            });
                            dialog.setCloseVisibility(View.GONE);
                            dialog.show(SectionListDialog.this);
                        }else{
                            // Switches playback, then redraws so the highlight and play animation
                            // move to the new row.
                            mPlayManager.setCurrentSection(mClickSection);
                            mPlayManager.play();
                            mSectionListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        // The backdrop click handler is a separate anonymous listener, so ll_close is the only id
        // handled here.
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.ll_close) {
            finish();
        }
    }

    //播放状态的监听(需要在相应的地方调用SectionListAdapter的notifyDataSetChanged()方法的)
    private void setPlayStatusChangeListener(){
        // Every state change except onPrepared triggers a redraw, because getView only starts the
        // row animation while isPlaying() is true.
        mPlayManager.getStatusObserver().addListener(new PlayStatusObserver.OnPlayStatusListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onPlay() {
                mSectionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPause() {
                mSectionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStop() {
                mSectionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
                mSectionListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {
                mSectionListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A section counts as downloaded when ListenDownloadManager returns a non-empty local path,
     * whether that path is null or empty otherwise.
     */
    private boolean isSectionHasDownLoaded(String sectionId){
        String localPath  = ListenDownloadManager.getDownloadedPath(sectionId);
        if(!TextUtils.isEmpty(localPath))
            return true;
        return false;

    }
    private class SectionListAdapter extends SingleTypeAdapter<Section>{
        /**
         * One holder field shared by all rows. getView reassigns it on every call, so it refers
         * only to the row being bound at that moment.
         */
        private ViewHolder viewHolder;
        public SectionListAdapter(Context context) {
            super(context);
        }
        private class ViewHolder{
            RelativeLayout rootLayout;
            ImageView playLabel;//播放标示
            TextView indexView;//索引
            TextView nameView;//名称
            ImageView downloadIcon;//下载标示
            TextView statusView;//试听或和赠
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard view recycling: a new row is inflated only when there is none to reuse, and
            // its child views are cached in the tag.
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(context, R.layout.section_list_item_layout,null);
                viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_section_list_dialog_root);
                viewHolder.playLabel = (ImageView) convertView.findViewById(R.id.iv_section_list_play_label);
                viewHolder.indexView = (TextView) convertView.findViewById(R.id.tv_section_index);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_section_name);
                viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_section_list_download);
                viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_section_status);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Stops any animation left running by the previous section this recycled row showed.
            // Only the current row starts it again.
            AnimationDrawable playAnim = (AnimationDrawable) viewHolder.playLabel.getDrawable();
            playAnim.stop();
            final Section section = getItem(position);
            if(section != null){
                viewHolder.nameView.setText(section.sectionName);
                // Numbers are one-based and padded to two digits: position 0 shows "01" and
                // position 11 shows "12".
                viewHolder.indexView.setText(String.format("%02d",position+1));
                // Current row: highlighted background, bold blue index, and a download icon that
                // is always visible, using the selected variant unless the file is already on
                // disk.
                if (mPlayManager.getCurrentSection() != null && TextUtils.equals(mPlayManager.getCurrentSection().sectionId, section.sectionId)){
                    viewHolder.playLabel.setVisibility(View.VISIBLE);
                    viewHolder.rootLayout.setBackgroundResource(R.drawable.bg_corner_23_eaf5ff);
                    viewHolder.indexView.setTextColor(getResources().getColor(R.color.color_9ccbff));
                    viewHolder.indexView.setTypeface(viewHolder.indexView.getTypeface(), Typeface.BOLD);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    if(isSectionHasDownLoaded(section.sectionId)){
                        viewHolder.downloadIcon.setImageResource(R.drawable.section_list_has_downloaded_icon);
                    }else{
                        viewHolder.downloadIcon.setImageResource(R.drawable.section_list_download_icon_selected);
                    }
                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_429afd));
                    if(mPlayManager.isPlaying()){
                        viewHolder.playLabel.setVisibility(View.VISIBLE);
                        playAnim.start();
                    }

                }else{
                    // Every style the current-row branch set is reset here. Without that, a
                    // recycled row would keep the highlight of the section it last showed.
                    viewHolder.playLabel.setVisibility(View.GONE);
                    viewHolder.rootLayout.setBackgroundResource(0);
                    viewHolder.indexView.setTextColor(getResources().getColor(R.color.color_b6c8d5));
                    // Passing a null typeface clears the bold set on a recycled current row.
                    viewHolder.indexView.setTypeface(null, Typeface.NORMAL);
                    if (section.status == 0){//无法播放则下载图标隐藏
                        viewHolder.downloadIcon.setVisibility(View.GONE);
                    }else{
                        viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                        if(isSectionHasDownLoaded(section.sectionId)){
                            viewHolder.downloadIcon.setImageResource(R.drawable.section_list_has_downloaded_icon);
                        }else{
                            viewHolder.downloadIcon.setImageResource(R.drawable.section_list_download_icon);
                        }
                    }

                    viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_728ca3));
                }
                //试听或赠的标签
                if(section.status == 2){
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.statusView, View.VISIBLE);
                    viewHolder.statusView.setText("试听");
                }else if(section.status == 3){
                    viewHolder.statusView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(viewHolder.statusView, View.VISIBLE);
                    viewHolder.statusView.setText("赠");
                }else{
                    viewHolder.statusView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(viewHolder.statusView, View.GONE);
                }

                // A new listener is bound on every redraw so the click uses this row's section and
                // not one captured when the view was first created.
                viewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        HashMap<String,String> map = new HashMap<String,String>();
                        map.put("sectionid",section.sectionId);
                        BoxLogUtils.logEventWithParams("sy_xz_pv",map, false);
                        if (section.status != 0){//可以播放的
                            ListenDownloadItem downloadItem = new ListenDownloadItem();
                            downloadItem.sectionId = section.sectionId;
                            // The audio URL is signed with the section id before it is queued; the
                            // other fields are copied directly from the section.
                            downloadItem.audioUrl = StringUtils.buildSignedUrl(section.sectionId, section.audioUrl);
                            downloadItem.courseId= section.courseId;
                            downloadItem.courseName = section.courseName;
                            downloadItem.imgUrl = section.coverUrl;
                            downloadItem.sectionName = section.sectionName;
                            downloadItem.status = section.status;
                            ListenDownloadManager.startDownload(downloadItem);//加入到下载队列中
                        }
                    }
                });
            }
            return convertView;
        }
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... objects) {
        // Any action with a non-null first argument fetches the course detail for that id, using
        // objects[0].toString(). Calls without arguments go to the base class.
        if(objects!= null && objects[0] != null){
            DataAcquirer<OnlineCourseInfo> dataAcquirer = new DataAcquirer<OnlineCourseInfo>();
            return dataAcquirer.acquire(OnlineServices.getCourseDetailUrl(objects[0].toString()), new OnlineCourseInfo(),0L);
        }
        return super.onProcess(action, type, objects);
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... objects) {
        super.onGet(action, type, result, objects);
        if(result != null){
            // Takes the product type, ids, name, description and price from the fetched course and
            // opens the payment scene with them.
            if(action == ACTION_GET_PAY_INFO){//跳转到订单界面
                OnlineCourseInfo info = (OnlineCourseInfo) result;
                SceneManager sceneManager = new SceneManager(this);
                sceneManager.openPayment(info.productType, info.course.courseId, info.course.productId,
                            info.course.courseName, info.course.introduction.description, info.course.price);
            }else {//更新SectionList状态
                // Any other action is treated as a status refresh. The course's sections overwrite
                // PlayManager's statuses, and the redraw shows the unlocked rows.
                OnlineCourseInfo courseInfo = (OnlineCourseInfo) result;
                mPlayManager.updateSectionStatus(courseInfo.course.sections);
                mSectionListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        if(intent != null){
            // Reacts only to the pay-success broadcast, reloading the course whose id the
            // broadcast carries.
            if(TextUtils.equals(intent.getStringExtra(ActionUtils.friendAction),"com.cyvorio.rc.action_buke_listening_pay_success")){
                loadDefaultData(1,intent.getStringExtra("bundle_args_course_id"));
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        mIsVisable = isVisibleToUser;
        if(mIsVisable){
            // Shows the bottom player again each time the page becomes visible.
            BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
        }
    }

    @Override
    public void onResumeImpl() {
        super.onResumeImpl();
        if(mIsVisable){
            BottomPlayerManager.getInstance(this).setPlayerVisibility(0);
        }
    }
}

/*
 * Renders one student's role-play dialogue as a list of lines, each shown on the self side when
 * isMine is true and on the opponent side otherwise, with English and Chinese text below. At most
 * one row is marked by selectedPosition: it gets a white background and a visible play icon handed
 * to the shared EnRoleAudioPlayHelper, while every other row is grey with the icon hidden.
 * setSelectedPosition only records the index, and updatePlayIcon repaints a single visible row in
 * place. Moving the selection therefore needs updatePlayIcon for both the old and the new
 * position, or a full redraw.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineEngRoleStudentDetailsInfo;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.helper.EnRoleAudioPlayHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.Utils;

public class EnRoleStudentDetailAdapter extends SingleTypeAdapter<OnlineEngRoleStudentDetailsInfo.StudentDetails> {

    /**
     * Supplied by the caller; receives the play icon of the selected row.
     */
    private EnRoleAudioPlayHelper audioHelper;
    /**
     * Used by updatePlayIcon to find the on-screen view for a position.
     */
    private ListView listView;
    /**
     * -1 marks that no row is selected, since no list position is negative.
     */
    private int selectedPosition = -1;

    public EnRoleStudentDetailAdapter(Context context, ListView listView, EnRoleAudioPlayHelper helper) {
        super(context);
        this.listView = listView;
        audioHelper = helper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            // Holder does the view lookups once per inflated row.
            convertView = View.inflate(context, R.layout.adapter_en_role_student_detail, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        OnlineEngRoleStudentDetailsInfo.StudentDetails studentDetail = getItem(position);
        // Both sides' views are set in each branch because a recycled row may last have been used
        // for the other side.
        if (studentDetail.isMine) {
            holder.tvOpponentName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvOpponentName, View.INVISIBLE);
            holder.ivOpponentHead.setVisibility(View.INVISIBLE);
            holder.tvOpponentScore.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvOpponentScore, View.INVISIBLE);

            holder.tvSelfName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvSelfName, View.VISIBLE);
            holder.ivSelfHead.setVisibility(View.VISIBLE);

            // Scores below 55 get the red badge: 54 is red, while 55 and above use the normal one.
            if(studentDetail.score < 55) {
                holder.tvSelfScore.setBackgroundResource(R.drawable.bg_eng_role_score_red);
            } else {
                holder.tvSelfScore.setBackgroundResource(R.drawable.bg_eng_role_score);
            }
            holder.tvSelfScore.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvSelfScore, View.VISIBLE);
            // The score is shown with the Chinese unit for points appended, so 80 shows as 80分.
            holder.tvSelfScore.setText(studentDetail.score + "分");
            holder.tvSelfName.setText(studentDetail.role);
            ImageUtil.displayRoundImage(studentDetail.avatar, holder.ivSelfHead, R.drawable.icon_english_voice_default_head);
        } else {
            holder.tvOpponentName.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvOpponentName, View.VISIBLE);
            holder.ivOpponentHead.setVisibility(View.VISIBLE);
            holder.tvOpponentScore.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvOpponentScore, View.VISIBLE);

            holder.tvSelfName.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvSelfName, View.INVISIBLE);
            holder.ivSelfHead.setVisibility(View.INVISIBLE);
            holder.tvSelfScore.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvSelfScore, View.INVISIBLE);
            holder.tvOpponentScore.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(holder.tvOpponentScore, View.INVISIBLE);
            // Opponent rows show the role and avatar, and their score badge ends up INVISIBLE.
            holder.tvOpponentName.setText(studentDetail.role);
            ImageUtil.displayRoundImage(studentDetail.avatar, holder.ivOpponentHead, R.drawable.icon_english_voice_default_head);
        }
        setContentText(holder.tvEngContent, studentDetail);
        holder.tvChiContent.setText(studentDetail.chineseText);

        LogUtil.d("StatusCode", "position: " + position);
        // Uses the same selected and unselected styling as updatePlayIcon, so a full redraw and a
        // single-row update look alike.
        if(selectedPosition == position) {
            LogUtil.d("StatusCode", "playNewAudio mSelectPosition: " + selectedPosition);
            holder.ivAudioPlay.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            audioHelper.bindIcon(holder.ivAudioPlay);
        } else {
            holder.ivAudioPlay.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        }

        return convertView;
    }

    /**
     * Own lines with text are highlighted by Utils using colorNote, and own lines with empty text
     * just get that empty text; other lines get plain text in the color_6b8da5 color.
     */
    private void setContentText(TextView textView, OnlineEngRoleStudentDetailsInfo.StudentDetails studentDetail) {
        if (studentDetail.isMine) {
            if(!TextUtils.isEmpty(studentDetail.englishRead)) {
                Utils.setHighlightedText(textView, studentDetail.englishRead, studentDetail.colorNote);
            } else {
                textView.setText(studentDetail.englishRead);
            }
        } else {
            textView.setText(studentDetail.englishRead);
            textView.setTextColor(context.getResources().getColor(R.color.color_6b8da5));
        }
    }

    /**
     * Only stores the index; no view changes until getView or updatePlayIcon runs.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * 更新音频播放按钮
     * */
    public void updatePlayIcon(int position) {
        // Rows outside the visible range have no view, so nothing is done for them; getView styles
        // them when they scroll into view.
        int firstVisibalePos = listView.getFirstVisiblePosition();
        int lastVisiblePos = listView.getLastVisiblePosition();
        if (position < firstVisibalePos || position > lastVisiblePos) {
            return;
        }

        // ListView children are counted from the first visible position, so position 12 with first
        // visible 10 is child 2.
        View convertView = listView.getChildAt(position - firstVisibalePos);
        ImageView ivPlay = (ImageView) convertView.findViewById(R.id.iv_audio_play);

        if(selectedPosition == position) {
            ivPlay.setVisibility(View.VISIBLE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            audioHelper.bindIcon(ivPlay);
        } else {
            ivPlay.setVisibility(View.GONE);
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_f5f5f5));
        }
    }

    /**
     * Static, so it holds no reference to the adapter; each field is set once from the row's view
     * ids.
     */
    public static class Holder {

        private ImageView ivOpponentHead;
        private TextView tvOpponentName;
        private TextView tvOpponentScore;
        private ImageView ivSelfHead;
        private TextView tvSelfName;
        private TextView tvSelfScore;
        private TextView tvEngContent;
        private TextView tvChiContent;
        private ImageView ivAudioPlay;

        public Holder(View view) {
            ivOpponentHead = (ImageView) view.findViewById(R.id.iv_opponent_head);
            tvOpponentName = (TextView) view.findViewById(R.id.tv_opponent_name);
            tvOpponentScore = (TextView) view.findViewById(R.id.tv_opponent_score);
            tvOpponentName = (TextView) view.findViewById(R.id.tv_opponent_name);
            ivSelfHead = (ImageView) view.findViewById(R.id.iv_self_head);
            tvSelfName = (TextView) view.findViewById(R.id.tv_self_name);
            tvSelfScore = (TextView) view.findViewById(R.id.tv_self_score);
            tvOpponentName = (TextView) view.findViewById(R.id.tv_opponent_name);
            tvEngContent = (TextView) view.findViewById(R.id.tv_eng_content);
            tvChiContent = (TextView) view.findViewById(R.id.tv_chi_content);
            ivAudioPlay = (ImageView) view.findViewById(R.id.iv_audio_play);
        }
    }
}

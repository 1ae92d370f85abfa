/*
 * Confirmation popup that shows one level's message and tip and, when its confirm text is tapped,
 * passes that level's id to a registered listener. onCreateView must run before setLevelInfo,
 * because setLevelInfo writes into the text views it looks up.
 */
package com.cyvorio.enmodule.playnative.match.checkpoint;

import android.view.View;
import android.widget.TextView;

import com.cyvorio.enmodule.R;
import com.cyvorio.enmodule.base.bean.EnMatchLevelInfo;
import com.cyvorio.rc.commons.xutils.FrameDialog;

public class EnCheckpointMatchConfirmDialog extends FrameDialog implements View.OnClickListener {
    private TextView contentText;
    private TextView tipsText;

    private EnMatchLevelInfo.MatchLevelInfo levelInfo;

    private OnCheckPointConfirmListener listener;

    @Override
    public View onCreateView() {
        View contentView = View.inflate(getActivityIn(), R.layout.en_dialog_match_checkpoint_confirm, null);
        contentText = (TextView) contentView.findViewById(R.id.tv_match_checkpoint_content);
        tipsText = (TextView) contentView.findViewById(R.id.tv_match_checkpoint_tips);
        TextView confirmText = (TextView) contentView.findViewById(R.id.tv_match_checkpoint_confirm);
        confirmText.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // The tap is ignored unless both a level and a listener have been set, so showing the
        // dialog before setLevelInfo does nothing on confirm.
        if (R.id.tv_match_checkpoint_confirm == view.getId()
                && listener != null && levelInfo != null) {
            listener.onCheckPointConfirm(levelInfo.id);
        }
    }

    public void setLevelInfo(EnMatchLevelInfo.MatchLevelInfo levelInfo) {
        this.levelInfo = levelInfo;
        // levelInfo must not be null here, since its message and tip are read at once.
        contentText.setText(this.levelInfo.message);
        tipsText.setText(this.levelInfo.tip);
    }

    public void setOnConfirmListener(OnCheckPointConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnCheckPointConfirmListener{
        void onCheckPointConfirm(int levelId);
    }
}

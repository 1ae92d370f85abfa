/*
 * Shows one spoken-contest level: its text capped to three lines with a trailing "...", fixed
 * placeholder texts for winner and score, and a challenge button. onCreateImpl reads the level
 * from the arguments, and onViewCreatedImpl fills the views only when a level was found. Tapping
 * the button opens the English play scene for the level's homework id and level number. Key events
 * go to the parent fragment.
 */
package com.cyvorio.rc.teacher.modules.homework.holiday.en;

import android.os.Bundle;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.commons.widgets.ScaleTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineExpandHolidayListInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;

import java.util.Arrays;

public class EnSHSpokenContestItemFragment extends BaseUIFragment<UIFragmentHelper> implements View.OnClickListener {
    public static final String BUNDLE_ARGS_CHALLENGE_INFO = "bundle_args_challenge_info";

    @AttachViewId(R.id.tv_hw_sh_spoken_name)
    private TextView nameView;

    @AttachViewId(R.id.tv_hw_sh_spoken_score)
    private TextView scoreView;

    @AttachViewId(R.id.tv_hw_sh_spoken_my_score)
    private TextView myScoreView;

    @AttachViewId(R.id.tv_hw_sh_spoken_challenge)
    private ScaleTextView challengeButton;

    @AttachViewId(R.id.tv_hw_sh_spoken_content)
    private TextView contentView;

    private OnlineExpandHolidayListInfo.ExpandHolidayLevel level;

    /**
     * Marks dropped from the cut text before "..." is added, covering both ASCII and full-width
     * forms of ! and ?.
     */
    private String[] endMarks = {".", "!", "！", "?", "？", ":"};

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
        setSlideable(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            level = (OnlineExpandHolidayListInfo.ExpandHolidayLevel) bundle.getSerializable(BUNDLE_ARGS_CHALLENGE_INFO);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_hw_sh_spoken_item, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        if (level == null) {
            return;
        }
        challengeButton.setEnabled(true);
        challengeButton.setOnClickListener(this);
        challengeButton.setText(R.string.hw_en_spoken_contest_challenge);
        nameView.setText(R.string.hw_en_spoken_contest_no_winner);
        scoreView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(scoreView, View.INVISIBLE);
        myScoreView.setText(R.string.hw_en_spoken_contest_no_score);
        // Below 40 px of measured width, the score view's top margin is zeroed and the content
        // gets 42 dp side margins, 5 dp on top and 10 dp below; the existing params objects are
        // changed in place.
        if (contentView.getMeasuredWidth()<40){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) myScoreView.getLayoutParams();
            layoutParams.setMargins(0, UIUtils.dip2px(0),0,0);

            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
            layoutParams1.setMargins(UIUtils.dip2px(42),UIUtils.dip2px(5),UIUtils.dip2px(42),UIUtils.dip2px(10));
        }
        // The text is set before ellipsize, which reads it for its empty check and trims it after
        // layout.
        contentView.setText(level.content);
        ellipsize(contentView);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.tv_hw_sh_spoken_challenge) {
            // Uses level.homeworkId and level.level; the view only gets this listener when level is
            // not null.
            getUIFragmentHelper().openEnPlayScene(level.homeworkId, 2,
                    "params_from_holiday", "question_type_en_holiday_outdoor_teacher",
                    "", 4, level.level, "", new UIFragmentHelper.SceneCloseListener() {
                        @Override
                        public void onSceneClosed(BaseObject baseObject) {

                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key goes to the fragment returned by getParent and its result is returned unchanged.
        return getParent().onKeyDown(keyCode, event);
    }


    /**
     * Waits for one layout pass; if the text takes more than three lines, it is cut at the end of
     * the third line, a trailing newline and then one end mark are dropped, and "..." is added, so
     * a third line ending "the park." becomes "the park...".
     */
    public void ellipsize(final TextView textView) {
        // Text that is empty or only whitespace is left as it is and no listener is added.
        if (textView.getText().toString().trim().length() == 0) return;
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setText below, which causes another layout pass, does not
                // run this again.
                textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Layout layout = textView.getLayout();
                // Without a layout there are no line counts to read, so the text is left uncut.
                if (textView.getLayout() == null) {
                    return;
                }
                if (layout.getLineCount() > 3) {
                    int lineEndIndex = textView.getLayout().getLineEnd(2);
                    String nowText = textView.getText().toString().substring(0, lineEndIndex);
                    if (nowText.endsWith("\n")) {
                        //处理结尾是 回车换行符 的情况
                        nowText = nowText.substring(0, nowText.length() - 1).trim();
                    }
                    // Only the last character is checked, so "?!" loses just "!" and ends as
                    // "?...".
                    String endStr = nowText.substring(nowText.length() - 1, nowText.length());
                    if (Arrays.asList(endMarks).contains(endStr)) {
                        // The trim drops spaces that would otherwise sit before the "...".
                        nowText = nowText.substring(0, nowText.length() - 1).trim();
                    }
                    nowText += "...";
                    textView.setText(nowText);
                }
            }
        });
    }

}

/*
 * Shows a poem recitation question on top of BaseVoiceView, where the question text is a JSON
 * object whose audio, image and text fields give the bean's remark, a rounded background image and
 * a coretext page. setQuestionInfo renders the text with centred blank blocks and colourable text
 * blocks, then disables the answer view and sets up the voice keyboard. When an evaluation result
 * arrives, the page shows a score icon, greys the surrounding background and highlights the text
 * from the result's colour notes. Release turns the background white, and detach stops recording
 * and audio playback.
 */
package com.cyvorio.rc.commons.player.question;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.solsabex.framework.utils.ImageFetcher;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.player.keyboard.VoiceKeyBoard;
import com.cyvorio.rc.commons.player.keyboard.VoxEvalKeyBoard;
import com.cyvorio.rc.commons.player.utils.ColorTextBlock;
import com.cyvorio.rc.commons.player.utils.QuestionRenderHelper;
import com.cyvorio.rc.commons.services.AudioServiceGraded;
import com.cyvorio.rc.commons.services.voxeval.VoxResult;
import com.cyvorio.rc.commons.widgets.RoundedBitmapDisplayer;
import com.cyvorio.rc.commons.xutils.ScoreUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PoemReadQuestionView extends BaseVoiceView {

    /**
     * Passed to newParagraphBlock for every para_begin block, so it should be set before
     * setQuestionInfo.
     */
    public CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private VoiceKeyBoard.ShowDialog showDialog;

    private ImageView resultIcon;
    private ImageView backgroundImage;
    private QuestionTextView questionTextView;
    private IQuestionView.IndexChangeListener indexListener;

    /**
     * The keyboard dialog goes both to the base class and to this view's keyboard; the two
     * services are looked up by name from the fragment and kept in inherited fields.
     */
    public PoemReadQuestionView(BaseUIFragment uiFragment, VoiceKeyBoard.ShowDialog dialog, VoiceQuestionView.ShowDialog showDialog) {
        super(uiFragment,dialog,showDialog);
        activity = uiFragment.getActivity();
        audioService = (AudioServiceGraded) uiFragment.getSystemService("srv_bg_audio_graded");
        playerBus = (PlayerBusService) uiFragment.getSystemService("player_bus");
        initViews(dialog);
    }

    private void initViews(VoiceKeyBoard.ShowDialog dialog){
        View.inflate(getContext(), R.layout.layout_question_read_poem, this);
        showDialog = dialog;
        // Fills the inherited keyBoard field from this layout and hands it the keyboard dialog.
        keyBoard = (VoiceKeyBoard) findViewById(R.id.voice_keyboard);
        keyBoard.setShowDialog(showDialog);
        resultIcon = (ImageView) findViewById(R.id.ic_result);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        questionTextView = (QuestionTextView) findViewById(R.id.qt_text);
    }

    @Override
    public void stopRecording() {
        super.stopRecording();
    }

    @Override
    public void startRecording() {
        super.startRecording();
    }

    @Override
    public View getView(Object o) {
        return setQuestionInfo((VoiceQuestionView.VoiceQuestionInfo)o);
    }

    @Override
    public BaseVoiceView setAnswerView(TextView textView) {
        return super.setAnswerView(textView);
    }

    @Override
    public View setQuestionInfo(VoiceQuestionView.VoiceQuestionInfo psBean) {
        super.setQuestionInfo(psBean);
        if (indexListener != null) {
            indexListener.onIndexChanged(0,0, true);
        }
        try {
            // questionText must be a JSON object; a missing key gives an empty string through
            // optString, while invalid JSON skips the rest of this block and the answer view and
            // keyboard are still set up below.
            JSONObject jsonObject = new JSONObject(psBean.questionText);
            // The audio url overwrites whatever remark held before.
            psBean.remark = jsonObject.optString("audio");
            ImageFetcher.getInstance().loadImage(jsonObject.optString("image"), new RoundedBitmapDisplayer(backgroundImage, UIUtils.dip2px(12.0F), 0, 0), R.drawable.ic_poem_answer_default);

            // The line width is the screen width minus 40 dp; e.g. a 1080 px screen with a ONE_DP
            // of 3 gives 1080 - 120 = 960 px.
            int viewWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            questionTextView.getPageBuilder(jsonObject.optString("text")).setBlockMaker(new CoreTextBlockBuilder() {
                @Override
                protected <T extends CYBlock> T newBlock(TextEnv env, String type, String text) {
                    if ("blank".equals(type)) {
                        return (T) new BlankBlock(env, text) {
                            @Override
                            public void setX(int x) {
                                // a block on its own line at x 0 is centred
                                if(getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0){
                                    // With a spacing of 960 and a block width of 200, x becomes
                                    // (960 - 200) / 2 = 380.
                                    x = (getTextEnv().getSpacing()-getWidth())/2;
                                }
                                super.setX(x);
                            }
                        };
                    } else if("para_begin".equals(type)) {
                        return (T)newParagraphBlock(paragraphStyle,env, text);
                    } else {
                        return super.newBlock(env,type,text);
                    }
                }

                @Override
                public CYTextBlock newTextBlock(TextEnv env, String text) {
                    // Plain text becomes ColorTextBlock instances instead of the default text
                    // block.
                    return new ColorTextBlock(env,text);
                }
            }).setSpacing(viewWidth - Const.ONE_DP*40).setEditable(true).build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // answerView must already be set through setAnswerView, as it is used here without a
        // check.
        answerView.setEnabled(false);
        setupKeyBoard();
        setBackGround(R.color.color_f1f5f8);

        return this;
    }

    /**
     * Colours the answer view's parent and grandparent with a colour resource id. Nothing happens
     * when the answer view has no parent; a missing grandparent throws inside the try after the
     * parent is already coloured.
     */
    private void setBackGround(int color) {
        try {
            if (answerView.getParent() != null) {
                View parent1 = (View) answerView.getParent();
                View parent2 = (View) parent1.getParent();
                parent1.setBackgroundResource(color);
                parent2.setBackgroundResource(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setIndexChangeListener(IQuestionView.IndexChangeListener listener) {
        indexListener = listener;
    }

    /**
     * After the base release the answer area goes back to white.
     */
    @Override
    public void release() {
        super.release();
        setBackGround(R.color.white);
    }

    @Override
    public void onEvalResult(VoxResult result) {
        // After super returns this reads the inherited voxResult and questionInfo fields, not the
        // result argument; the result's colorNote drives the highlight.
        super.onEvalResult(result);
        resultIcon.setVisibility(VISIBLE);
        setResultIcon(voxResult);
        setBackGround(R.color.gray);
        QuestionRenderHelper.highlightText(questionTextView, questionInfo.renderData, true, voxResult.colorNote);
    }

    @Override
    public void onRecordCancel() {
        super.onRecordCancel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // keyBoard is dereferenced here before the null check below, so that check never
        // guards this call.
        if (keyBoard.isRecording()) {
            keyBoard.stopRecord();
        }
        if (keyBoard != null) {
            keyBoard.setState(VoxEvalKeyBoard.VoxState.READY);
        }
        // Audio stop and the block clear share one try, so a failure is printed without
        // interrupting the detach.
        try {
            playerBus.stop();
            AudioBlock.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The icon comes from ScoreUtils for the result's overall score.
     */
    private void setResultIcon(VoxResult result) {
        resultIcon.setImageResource(ScoreUtils.getWordVoiceResultIcon(result.overall));
    }


}

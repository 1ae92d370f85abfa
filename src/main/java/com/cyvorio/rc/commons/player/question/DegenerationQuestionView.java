/*
 * Presents a question in which the user builds a chain of segments joined by "=" in a
 * DeliveryQuestionTextView, driven by an external keyboard through onKeyDown. bindQuestion
 * inflates a fresh layout, builds the page for the content in questionText, and wires two focus
 * listeners. The fields it sets are read by the other methods, so it must run first. getAnswer
 * wraps deliveryText's processing answer in JSON, while next and getCorrectScore split
 * deliveryText.getAnswer on "=" and score the parts with DegenerateUtils against
 * questionInfo.blanks and answer.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.ICYEditable;
import com.solsabex.coretext.event.CYFocusEventListener;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.DeliveryQuestionTextView;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.coretext.CoreTextBlockBuilder;
import com.cyvorio.rc.commons.xutils.DegenerateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not itself a View; getView returns the layout inflated by bindQuestion.
 */
public class DegenerationQuestionView implements IQuestionView {

    private ScrollView scrollView;
    private DeliveryQuestionTextView deliveryText;
    private QuestionTextView questionText;
    private CYSinglePageView.Builder pageBuilder;
    private DegenerationQuestionInfo questionInfo;
    private Context context;
    private CoreTextBlockBuilder.ParagraphStyle paragraphStyle;
    private IndexChangeListener indexChangeListener;
    private RelativeLayout equalLayout;
    /**
     * Set by focusListener to the questionText editable that last gained focus.
     */
    private ICYEditable focusedEditable;
    private int blankCount = 5;

    public DegenerationQuestionView(Context context, CoreTextBlockBuilder.ParagraphStyle paragraphStyle) {
        this.context = context;
        this.paragraphStyle = paragraphStyle;
    }

    @Override
    public View getView(Object obj) {
        return bindQuestion((DegenerationQuestionInfo) obj);
    }

    @Override
    public CYSinglePageView.Builder getBuilder() {
        return pageBuilder;
    }

    public View bindQuestion(final DegenerationQuestionInfo info) {
        // Each call inflates a new layout with no parent, replacing the views and builder from any
        // earlier bind; the caller attaches the returned view.
        View view=View.inflate(context, R.layout.layout_question_degeneration,null);

        scrollView= (ScrollView) view.findViewById(R.id.scrollViewId);
        questionText= (QuestionTextView) view.findViewById(R.id.qtv_paraquestion);
        questionText.setFocusEventListener(focusListener);

        equalLayout= (RelativeLayout) view.findViewById(R.id.equalLayout);

        deliveryText = (DeliveryQuestionTextView)view.findViewById(R.id.qtv_question);

        questionInfo = info;
        pageBuilder = questionText.getPageBuilder(info.content);
        pageBuilder.build();

        deliveryText.a(equalLayout);
        deliveryText.setFocusEventListener(new CYFocusEventListener() {
            // Only gaining focus matters: the tab id is stored in deliveryText.f and reported to
            // the index listener, and losing focus is ignored.
            @Override
            public void a(boolean isFocus, int tabId) {
                if (isFocus) {
                    deliveryText.f = tabId;

                    if (indexChangeListener != null) {
                        indexChangeListener.onIndexChanged(deliveryText.f,0,true);
                    }
                }
            }

            @Override
            public void a(int i) {

            }
        });

        // Reports the current deliveryText.f once after binding, before any focus event.
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(deliveryText.f,0,true);
        }

        return view;
    }

    @Override
    public void setAnswer(String answer) {
        // An empty answer restores nothing.
        if (TextUtils.isEmpty(answer)) {
            return;
        }

        try {
            JSONArray answerArray = new JSONArray(answer);
            if (answerArray == null)
                return;

            // Each element's "content" is passed to setValueText with key 200, in order; a missing
            // key throws JSONException and ends the loop.
            for (int i = 0; i < answerArray.length(); i++) {
                JSONObject jo = (JSONObject) answerArray.opt(i);
                String content = jo.getString("content");
                pageBuilder.setValueText(200, content.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean next() {
        // Delegates to checkBlankLayout on the current answer.
        return checkBlankLayout(getCurrentAnswer());
    }

    @Override
    public boolean isRight() {
        // Passes only above 50, so a score of 50 fails and 51 passes.
        return getCorrectScore() > 50;
    }

    @Override
    public int getCorrectScore() {
        // Statuses come from the segments after the first "=", the question's blanks and answer,
        // and the last "="-separated value of the processing answer.
        List<DegenerateAnswerStatus> statuses = DegenerateUtils.buildAnswerStatuses(splitSegments(getCurrentAnswer()), questionInfo.blanks, questionInfo.answer, getLastValue());
        return DegenerateUtils.calculateScore(statuses);
    }

    @Override
    public String getAnswer() {
        // Uses the processing answer, not deliveryText.getAnswer as next and scoring do; the
        // result looks like [{"blank_id":1,"content":"..."}] with a numeric blank_id.
        String answerContent = deliveryText.getProcessingAnswer();

        JSONArray answer = new JSONArray();

        JSONObject content = new JSONObject();

        try {
            content.put("blank_id", 1);
            content.put("content", answerContent.toString());
            answer.put(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return answer.toString();
    }

    private String getCurrentAnswer() {
        return deliveryText.getAnswer();
    }

    private String getLastValue() {
        // Without a limit, split drops trailing empty parts, so "3=5=" gives "5", while "" gives
        // "" and "=" gives an empty array and so "".
        String[] segments = deliveryText.getProcessingAnswer().split("=");

        if (segments.length > 0) {
            return segments[segments.length - 1];
        }
        return "";
    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public void onKeyDown(String keyLabel, boolean hasFocus) {
        // Keys only act when deliveryText.f is non-negative and names an existing editable.
        if (deliveryText.f >= 0) {
            final ICYEditable edit = deliveryText.findEditableByTabId(deliveryText.f);
            if (edit != null) {
                // A null value for the focused tab is treated as "".
                String content = deliveryText.b(deliveryText.f);

                if (content == null) {
                    content = "";
                }

                // The labels "delete", "fraction" and "break_line" are handled specially; any
                // other label goes to deliveryText.a with the current content.
                if ("delete".equals(keyLabel)) {
                    if (!TextUtils.isEmpty(content)) {
                        deliveryText.b(deliveryText.f, content);
                    } else {
                        deliveryText.d(deliveryText.f);
                    }
                } else if ("fraction".equals(keyLabel)) {
                    // isLast is true only when the final block of deliveryText.c is a BlankBlock
                    // whose tab id equals the focused one; then the view scrolls to the bottom.
                    boolean isLast = false;
                    List<CYBlock> blocks = deliveryText.c;
                    if (blocks != null && blocks.size() > 0) {
                        CYBlock lastBlock = blocks.get(blocks.size() - 1);
                        if (lastBlock instanceof BlankBlock) {
                            int lastId = ((BlankBlock) lastBlock).getTabId();
                            if (lastId == deliveryText.f) {
                                isLast = true;
                            }
                        }
                    }

                    deliveryText.c(deliveryText.f);

                    if (isLast) {
                        // Posted so the scroll runs after the current work on the UI thread.
                        UiThreadHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (scrollView != null) {
                                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                }
                            }
                        });
                    }
                } else if ("break_line".equals(keyLabel)) {
                    deliveryText.f();
                    UiThreadHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (scrollView != null) {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        }
                    });
                } else {
                    deliveryText.a(deliveryText.f, keyLabel, content);
                }

                // Every handled key recolours the edited editable to 0xFF5D758B.
                edit.setTextColor(0xFF5D758B);
            }
        }

        // Focus may have moved during the edit, so deliveryText.f is re-read from the editable
        // that now has focus; with none focused it keeps its value before setFocus applies it.
        if (findFocusedEditable(deliveryText.getEditableList()) != null) {
            deliveryText.f = findFocusedEditable(deliveryText.getEditableList()).getTabId();
        }

        deliveryText.setFocus(deliveryText.f);
    }

    /**
     * Returns the first editable that has focus, or null for none or an empty list.
     */
    private ICYEditable findFocusedEditable(List<ICYEditable> editables) {
        for (int i = 0; i < editables.size(); i++) {
            if (editables.get(i).hasFocus()) {
                return editables.get(i);
            }
        }
        return null;
    }

    @Override
    public void setIndexChangeListener(IndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    /**
     * Returns false only when the answer has at least three "="-parts and two non-empty parts
     * appear before any empty part after the first. "3=5=" returns false, while "=5=", "3==5" and
     * "3=5" return true.
     */
    private boolean checkBlankLayout(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return true;
        }

        String[] segments = answer.split("=", -1);

        if (segments.length >= 3) {
            int emptyCount = 0;
            for (int j = 0; j < segments.length; j++) {
                if (!TextUtils.isEmpty(segments[j])) {
                    emptyCount++;
                } else if (j == 0) {

                } else {
                    return true;
                }

                if (emptyCount >= 2) {
                    return false;
                }
            }
            return true;

        }
        return true;
    }

    /**
     * Drops the text before the first "=" and keeps trailing empty parts, so "3=5=" gives ["5",
     * ""].
     */
    private List<String> splitSegments(String answer) {
        List<String> segments = new ArrayList<>();

        String[] arr = answer.split("=", -1);
        for (int i = 1; i < arr.length; i++) {
            segments.add(arr[i]);
        }

        return segments;
    }

    private CYFocusEventListener focusListener = new CYFocusEventListener() {

        @Override
        public void a(boolean isFocus, int tabId) {
            if (isFocus) {
                focusedEditable = questionText.findEditableByTabId(tabId);
            }
        }

        @Override
        public void a(int pos) {

        }
    };

    public static class DegenerateAnswerStatus {
        public String statusText;
        public boolean passed;
    }

    /**
     * blanks and answer feed scoring in getCorrectScore, and content is rendered by bindQuestion.
     */
    public static class DegenerationQuestionInfo {
        public String content;
        public List<String> blanks;
        public String answer;
        public List<Integer> positionList;
    }

    @Override
    public void addKeyBoard(View inflate) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        // False because the keyboard is external; addKeyBoard ignores its view.
        return false;
    }

    @Override
    public void release() {

    }
}

/*
 * Builds a chain of problem-solving sub-questions for one item, where the answer chosen for each
 * question picks the next question to show. bindQuestions walks the chain from the start index and
 * creates one ProblemSolvingView per question. It places each view in one of four nested
 * LinearLayouts, and every question with choices opens the next nested level, so later questions
 * sit deeper. Answers live in the caller's two-level SparseArray, shared by reference: a choice
 * click writes into it, blanks the later entries and notifies the adapter. The listeners are
 * attached only to views that bindQuestions creates after it has stored answers and adapter.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingView;

public class ProblemSolvingContainerViewRv extends LinearLayout {
    private LinearLayout container1;
    private LinearLayout container2;
    private LinearLayout container3;
    private LinearLayout container4;
    /**
     * A plain View that chainContainers places last inside container4, so it stays below every
     * question added there.
     */
    private View container5;
    private View noAnswerTip;
    /**
     * Mode from the last bindQuestions call. Mode 2 makes every visited question read-only, and it
     * makes selectDefaultAnswer use the question's answerList instead of scanning A to D.
     */
    private int mode;
    /**
     * The outer key selects the item: bindQuestions reads it by ract and clicks write it by
     * parentQid. The inner key is a question index and the value is the chosen letter, where an
     * empty string counts as unanswered. The field holds the caller's object, so writes here are
     * visible to the caller.
     */
    private SparseArray<SparseArray<String>> answers;
    private RecyclerView.Adapter adapter;

    /**
     * Called when a choice is picked inside a child view. The next question is looked up from the
     * choice, so answers after it may belong to questions that are no longer on the path, and they
     * are blanked.
     */
    private ProblemSolvingView.ItemClickListener itemClickListener = new ProblemSolvingView.ItemClickListener() {
        @Override
        public void onItemClick(String choice, int childQid, int parentQid) {
            answers.get(parentQid).put(childQid, choice);
            clearFollowingAnswers(childQid, parentQid);
            // Only notifies the adapter that its data set changed; the views built by
            // bindQuestions are not rebuilt here.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Question taps are logged and passed on to the listener set through
     * setOnFbChildItemClickListener; when none is set, nothing else happens.
     */
    private ProblemSolvingView.ViewClickListener viewClickListener = new ProblemSolvingView.ViewClickListener() {

        @Override
        public void onQuestionClick(ProblemSolvingBeans problemSolvingBeans, ProblemSolvingBeans.FbChildrenQuestion childQuestion) {
            LogUtil.d("vincent", "viewOnClick: " + childQuestion.questionId);
            if (childItemClickListener != null) {
                childItemClickListener.onFbChildItemClick(childQuestion);
            }
        }
    };

    public ProblemSolvingContainerViewRv(Context context) {
        this(context, null);
    }

    public ProblemSolvingContainerViewRv(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root adds the layout's views to this LinearLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_problem_solving_container, this);
        container1 = (LinearLayout) findViewById(R.id.id_question_container1);
        container2 = (LinearLayout) findViewById(R.id.id_question_container2);
        container3 = (LinearLayout) findViewById(R.id.id_question_container3);
        container4 = (LinearLayout) findViewById(R.id.id_question_container4);
        container5 = findViewById(R.id.id_question_container5);
        noAnswerTip = findViewById(R.id.id_no_answer_tip);
    }

    //清除当前问题以后的答案
    private void clearFollowingAnswers(int questionId, int followingGroupId) {
        // Blanks every key from questionId + 1 up to size() - 1 of the group, treating keys as
        // consecutive from 0. Example: with 5 entries and questionId 1, keys 2, 3 and 4 become "",
        // which bindQuestions reads as unanswered. A missing or empty group is left alone.
        SparseArray<String> indexToAnswer = answers.get(followingGroupId);
        if (indexToAnswer != null && indexToAnswer.size() > 0) {
            for (int i = questionId + 1; i < indexToAnswer.size(); i++) {
                indexToAnswer.put(i, "");
            }
        }
    }

    // 用来将5个LinearLayout容器连接起来
    private void chainContainers(LinearLayout container1, LinearLayout container2, LinearLayout container3,
                                 LinearLayout container4) {
        // Rebuilds the nesting 1 > 2 > 3 > 4 > container5 with one child per level, which drops
        // any question views left from an earlier bind. Levels 2 to 4 start hidden, so
        // findVisibleContainer returns container1 until showNextContainer opens a level.
        if (container1 != null) {
            container1.removeAllViews();
            container1.addView(container2);
        }
        if (container2 != null) {
            container2.removeAllViews();
            container2.addView(container3);
            container2.setVisibility(View.GONE);
            // Each visibility change is also reported to VdsAgent, here and in the other places it
            // is set.
            VdsAgent.onSetViewVisibility((View) container2, View.GONE);
        }
        if (container3 != null) {
            container3.removeAllViews();
            container3.addView(container4);
            container3.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) container3, View.GONE);
        }
        if (container4 != null) {
            container4.removeAllViews();
            container4.addView(container5);
            container4.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) container4, View.GONE);
        }
    }

    /**
     * 绑定答案
     */
    public void bindQuestions(int mode, View contentView, ProblemSolvingBeans problemSts, int ract,
                              SparseArray<SparseArray<String>> answers, boolean hideBtn,
                              RecyclerView.Adapter adapter, boolean hasAR) {
        // When problemSts has no questions, only mode is stored; answers and adapter keep their
        // earlier values and the containers are left as they were.
        this.mode = mode;
        if (problemSts != null && problemSts.questionsByNo != null && problemSts.questionsByNo.size() > 0) {
            this.answers = answers;
            this.adapter = adapter;

            chainContainers(container1, container2, container3, container4);
            // The tip is hidden first; the loop shows it again only when it stops at an unanswered
            // question that is not the last.
            noAnswerTip.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(noAnswerTip, View.GONE);

            ProblemSolvingBeans.FbChildrenQuestion question = problemSts.questionsByNo.get(problemSts.startIndex);
            if (mode == 2 && question != null) {
                question.editable = false;
            }

            // length counts the views created so far and is passed as the question's position,
            // starting at 1.
            int length = 0;
            boolean bBreak = false;
            while (!bBreak) {
                if (question != null) {
                    length++;
                    bBreak = question.isLast;
                    // If the question is unanswered and buttons are shown, it is still drawn, but
                    // the walk stops after it. Example: isLast false, answered false, hideBtn
                    // false makes the tip visible and ends the walk once this view is added.
                    if (!question.answered && !hideBtn) {
                        //如果没有作答入口找到，提示先作答
                        if (!bBreak) {
                            noAnswerTip.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(noAnswerTip, View.VISIBLE);
                        }
                        //跳出循环
                        bBreak = true;
                    }

                    if (question.isSingleAnswer) {
                        //创建题目容器
                        ProblemSolvingView element = new ProblemSolvingView(getContext());
                        element.setRateVisible(hasAR);
                        //是否是不同的题干
                        boolean isNewQuestion = question.parentId <= 0 ? true : isDifferentSection(problemSts.questionsByNo.get(Integer.valueOf(question.parentId)), question);

                        // sections is read with sectionIndex - 1, so sectionIndex counts from 1.
                        element.bindQuestion(mode, question, "child-" + ract, contentView, length, isNewQuestion,
                                problemSts.sections.get(question.sectionIndex - 1), true, question.index, "", problemSts.questionsByNo, ract, hideBtn, problemSts);
                        element.setListeners(itemClickListener, viewClickListener);

                        ViewGroup toContainer = findVisibleContainer(container1, container2, container3, container4);
                        // Inserting at childCount - 1 keeps the nested next level (or container5)
                        // as the last child, so questions are listed above it in the order they
                        // were visited.
                        toContainer.addView(element, toContainer.getChildCount() - 1);
                        // A single-answer question has no choice to follow: its successor is
                        // stored under "singleAnswer", and a missing or negative entry ends the
                        // walk. No new level is opened, so the next question goes into the same
                        // container.
                        Integer nextIndex = question.answerMap.get("singleAnswer");
                        if (nextIndex != null && nextIndex >= 0) {
                            question = problemSts.questionsByNo.get(nextIndex);
                            if (mode == 2 && question != null) {
                                question.editable = false;
                            }
                        } else {
                            bBreak = true;
                        }
                    } else {
                        // The saved choice for this question, which is null or "" when it is
                        // unanswered.
                        String answer = this.answers.get(ract).get(question.index);
                        ProblemSolvingView element = new ProblemSolvingView(getContext());
                        element.setRateVisible(hasAR);
                        boolean isNewQuestion = question.parentId <= 0 ? true : isDifferentSection(problemSts.questionsByNo.get(Integer.valueOf(question.parentId)), question);

                        element.bindQuestion(mode, question, "child-" + ract, contentView, length, isNewQuestion,
                                problemSts.sections.get(question.sectionIndex - 1), false, question.index, answer, problemSts.questionsByNo, ract, hideBtn, problemSts);
                        element.setListeners(itemClickListener, viewClickListener);

                        ViewGroup toContainer = findVisibleContainer(container1, container2, container3, container4);
                        toContainer.addView(element, toContainer.getChildCount() - 1);

                        // Opens the next nested level, so the question after a choice question
                        // lands one level deeper. Once container4 is open, all later questions
                        // stay in it.
                        showNextContainer(container2, container3, container4);

                        Integer nextIndex;
                        // The next question comes from the saved letter. Without one,
                        // selectDefaultAnswer picks a letter and may write it into answers.
                        if (!TextUtils.isEmpty(answer)) {
                            nextIndex = question.answerMap.get(answer);
                        } else {
                            nextIndex = selectDefaultAnswer(question, ract);
                        }

                        // Any index of 0 or more continues the walk, including the 0 that
                        // selectDefaultAnswer returns when it finds nothing.
                        if (nextIndex != null && nextIndex >= 0) {
                            question = problemSts.questionsByNo.get(nextIndex);
                            if (mode == 2 && question != null) {
                                question.editable = false;
                            }
                        } else {
                            bBreak = true;
                        }
                    }
                } else {
                    bBreak = true;
                }
            }
        }
    }

    /**
     * 选择默认答案
     */
    private int selectDefaultAnswer(ProblemSolvingBeans.FbChildrenQuestion question, int ract) {
        // Returns the next question index for an unanswered choice question and records the letter
        // it picked. Outside mode 2 it tries A, B, C and D in that order and takes the first whose
        // mapped index is above 0. Example: answerMap {A: -1, B: 7} records "B" and returns 7.
        // When the map is empty or no letter fits, it returns 0 and records nothing.
        int defResId = 0;
        Integer nextIndex;
        if (question != null && question.answerMap != null && question.answerMap.size() > 0) {
            if (mode == 2) {
                // Only the first answerList entry is read. A choice other than A to D gives -1,
                // which leads to a result of 0 with nothing recorded.
                switch (question.answerList.get(0).choice) {
                    case "A":
                        defResId = 0;
                        break;
                    case "B":
                        defResId = 1;
                        break;
                    case "C":
                        defResId = 2;
                        break;
                    case "D":
                        defResId = 3;
                        break;
                    default:
                        defResId = -1;
                        break;
                }

                switch (defResId) {
                    case 0:
                        nextIndex = question.answerMap.get("A");
                        answers.get(ract).put(question.index, "A");
                        break;
                    case 1:
                        nextIndex = question.answerMap.get("B");
                        answers.get(ract).put(question.index, "B");
                        break;
                    case 2:
                        nextIndex = question.answerMap.get("C");
                        answers.get(ract).put(question.index, "C");
                        break;
                    case 3:
                        nextIndex = question.answerMap.get("D");
                        answers.get(ract).put(question.index, "D");
                        break;
                    default:
                        nextIndex = 0;
                        break;
                }
            } else {
                nextIndex = question.answerMap.get("A");
                if (nextIndex != null && nextIndex > 0) {
                    answers.get(ract).put(question.index, "A");
                } else {
                    nextIndex = question.answerMap.get("B");
                    if (nextIndex != null && nextIndex > 0) {
                        answers.get(ract).put(question.index, "B");
                    } else {
                        nextIndex = question.answerMap.get("C");
                        if (nextIndex != null && nextIndex > 0) {
                            answers.get(ract).put(question.index, "C");
                        } else {
                            nextIndex = question.answerMap.get("D");
                            if (nextIndex != null && nextIndex > 0) {
                                answers.get(ract).put(question.index, "D");
                            } else {
                                nextIndex = 0;
                            }
                        }
                    }
                }
            }
        } else {
            nextIndex = 0;
        }
        return nextIndex;
    }

    // 是否是不同的题干
    private boolean isDifferentSection(ProblemSolvingBeans.FbChildrenQuestion q1, ProblemSolvingBeans.FbChildrenQuestion q2) {
        // Returns false only when both questions exist and share a sectionIndex; a missing parent
        // counts as different.
        if (q1 != null && q2 != null && q1.sectionIndex == q2.sectionIndex) {
            return false;
        }
        return true;
    }

    // 查找当前可展开的容器
    private LinearLayout findVisibleContainer(LinearLayout container1, LinearLayout container2,
                                              LinearLayout container3, LinearLayout container4) {
        // Returns the deepest open level, but only when the levels are open in order from
        // container2 downward. Any other combination, including all hidden, falls back to
        // container1.
        int ci1 = container2 != null ? container2.getVisibility() : View.GONE;
        int ci2 = container3 != null ? container3.getVisibility() : View.GONE;
        int ci3 = container4 != null ? container4.getVisibility() : View.GONE;
        if (ci1 == View.VISIBLE && ci2 != View.VISIBLE && ci3 != View.VISIBLE) {
            return container2;
        } else if (ci1 == View.VISIBLE && ci2 == View.VISIBLE && ci3 != View.VISIBLE) {
            return container3;
        } else if (ci1 == View.VISIBLE && ci2 == View.VISIBLE && ci3 == View.VISIBLE) {
            return container4;
        } else {
            return container1;
        }
    }

    // 展开下一条容器
    private void showNextContainer(LinearLayout container1, LinearLayout container2, LinearLayout container3) {
        // Opens at most one level per call, namely the first hidden one when the levels are
        // checked in order. It does nothing once all three are open. bindQuestions passes levels
        // 2, 3 and 4 as these parameters.
        int ci1 = container1 != null ? container1.getVisibility() : View.GONE;
        int ci2 = container2 != null ? container2.getVisibility() : View.GONE;
        int ci3 = container3 != null ? container3.getVisibility() : View.GONE;
        if (ci1 != View.VISIBLE && container1 != null) {
            container1.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) container1, View.VISIBLE);
        } else if (ci1 == View.VISIBLE && ci2 != View.VISIBLE && container2 != null) {
            container2.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) container2, View.VISIBLE);
        } else if (ci2 == View.VISIBLE && ci3 != View.VISIBLE && container3 != null) {
            container3.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) container3, View.VISIBLE);
        }
    }

    public void setOnFbChildItemClickListener(OnFbChildItemClickListener onFbChildItemClickListener) {
        this.childItemClickListener = onFbChildItemClickListener;
    }

    /**
     * Set only through setOnFbChildItemClickListener; while it is null, question taps are only
     * logged.
     */
    private OnFbChildItemClickListener childItemClickListener;

    /**
     * Receives the tapped sub-question, which viewClickListener passes as an OnlineBaseQuestions.
     */
    public interface OnFbChildItemClickListener {
        void onFbChildItemClick(OnlineBaseQuestions childQuestion);
    }
}

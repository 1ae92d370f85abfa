/*
 * Draws a branching chain of child questions inside up to four nested containers, where the answer
 * given to one question decides which question comes next. renderQuestions starts at
 * firstQuestionId and adds a ProblemSolvingView for each question. It follows answerMap from the
 * stored or default answer to the next id, and stops at a last, missing or dead-end question, or
 * at an unanswered one unless reviewByUser is set. Each normal question reveals the next hidden
 * container, so later questions sit one level deeper until the fourth level. A tap stores the
 * choice in the caller's answers map, blanks later answers and refreshes the caller's adapter,
 * which renderQuestions must have set first.
 */
package com.cyvorio.rc.teacher.modules.homework.multicourse.questionview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineBaseQuestions;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans.FbChildrenQuestion;

public class ProblemSolvingContainerView extends LinearLayout {

    /**
     * Callback for a tap on a rendered child question; it receives the tapped FbChildrenQuestion.
     */
    public interface OnFbChildItemClickListener {
        void onChildItemClick(OnlineBaseQuestions questions);
    }

    private OnFbChildItemClickListener childClickListener;
    private BaseAdapter adapter;
    /**
     * Maps group index to (positionInGroup to chosen letter). This is the caller's own object, so
     * answers written here, including defaults, are visible on the caller's side.
     */
    private SparseArray<SparseArray<String>> answers;

    /**
     * Shown only when the walk stops early at an unanswered question that is not the last one.
     */
    private View noAnswerTip;

	/* 最多4层 */

    private LinearLayout container1, container2, container3, container4;

    /**
     * Innermost child; nestContainers places it inside container4, and it is never hidden here.
     */
    private View container5;
    /**
     * Set on every renderQuestions call, even one that returns early; selectDefaultAnswer branches
     * on it.
     */
    private int questionType;


    public void setOnFbChildItemClickListener(OnFbChildItemClickListener listener) {
        childClickListener = listener;
    }


    public ProblemSolvingContainerView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the container layout into this view and looks up the four nestable containers, the
     * innermost child and the tip.
     */
    public ProblemSolvingContainerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_problem_solving_container, this);
        container1 = (LinearLayout) findViewById(R.id.id_question_container1);
        container2 = (LinearLayout) findViewById(R.id.id_question_container2);
        container3 = (LinearLayout) findViewById(R.id.id_question_container3);
        container4 = (LinearLayout) findViewById(R.id.id_question_container4);
        container5 = findViewById(R.id.id_question_container5);
        noAnswerTip = findViewById(R.id.id_no_answer_tip);
    }

    /**
     * 根据题在组里面的位置，清除其后面的所有答案
     */
    private void clearAnswersFrom(int positionInGroup, int groupIndex) {
        // A missing or empty group is skipped. Later answers are set to "" rather than removed, so
        // renderQuestions finds them empty and falls back to selectDefaultAnswer:
        // {1:"A",2:"B",3:"C"} cleared from 1 becomes {1:"A",2:"",3:""}.
        SparseArray<String> group = answers.get(groupIndex);
        if (group != null && group.size() > 0) {
            // This walks every stored key, so sparse keys after positionInGroup are cleared too.
            for (int i = 0; i < group.size(); i++) {
                if (group.keyAt(i) > positionInGroup) {
                    group.setValueAt(i, "");
                }
            }
        }
    }

    /**
     * 将一个容器套到另外一个容器中，容器的嵌套层级为A > B > C > D
     */
    private void nestContainers(LinearLayout contaienrA, LinearLayout containerB,
                                LinearLayout containerC, LinearLayout containerD) {
        // Each container is emptied and given the next one as its only child, so every call drops
        // all question views from the previous render. B, C and D start hidden, A keeps its
        // visibility, and D wraps container5, so the deeper container is always the last child of
        // each level.
        if (contaienrA != null) {
            contaienrA.removeAllViews();
            contaienrA.addView(containerB);
        }

        if (containerB != null) {
            containerB.removeAllViews();
            containerB.addView(containerC);
            containerB.setVisibility(GONE);
        }

        if (containerC != null) {
            containerC.removeAllViews();
            containerC.addView(containerD);
            containerC.setVisibility(GONE);
        }

        if (containerD != null) {
            containerD.removeAllViews();
            containerD.addView(container5);
            containerD.setVisibility(GONE);
        }
    }

    /**
     * 绘制小题
     * @param context      上下文
     * @param beans        数据
     * @param groupIndex   组的序号
     * @param childAnswers 小题作答
     * @param reviewByUser 是否查看作业
     */
    public void renderQuestions(int questionType,
                                View context, final ProblemSolvingBeans beans, final int groupIndex,
                                SparseArray<SparseArray<String>> childAnswers, boolean reviewByUser,
                                BaseAdapter qualityAdapter, boolean isRate) {
        // questionType is stored before the null checks, while answers and adapter are set only
        // once the bean has questions, so the click listener needs a render that got past these
        // checks.
        this.questionType = questionType;
        if (beans == null) {
            return;
        }
        if (beans.questionsByNo == null || beans.questionsByNo.size() <= 0) {
            return;
        }
        this.answers = childAnswers;
        adapter = qualityAdapter;
        nestContainers(container1, container2, container3, container4);
        noAnswerTip.setVisibility(GONE);

        // 第一题
        FbChildrenQuestion question = beans.questionsByNo.get(beans.firstQuestionId);
        // For questionType 2, every visited question has isChecked reset to false, here and at
        // each step of the walk.
        if (questionType == 2 && question != null) {
            question.isChecked = false;
        }
        boolean reviewOver = false;

        // index counts rendered questions from 1 and is passed to bindQuestion with each one.
        int index = 0;
        while (!reviewOver) {
            if (question != null) {
                index++;
                reviewOver = question.isLast;
                // Outside user review, an unanswered question is still drawn but ends the walk;
                // the tip shows only if that question is not marked last.
                if (!question.isAnswered && reviewByUser == false) {
                    // 提示
                    if (!reviewOver) {
                        noAnswerTip.setVisibility(VISIBLE);
                    }
                    reviewOver = true;
                }

                // 完形填空，总是显示小题
                if (question.isCloze) {
                    ProblemSolvingView problemSolvingView = new ProblemSolvingView(getContext());
                    problemSolvingView.setRateVisible(isRate);
                    boolean isParentChanged = false;
                    // A question with no parent (parentId <= 0), an unknown parent, or a parent
                    // with another groupNo counts as a group change.
                    if (question.parentId <= 0) {
                        isParentChanged = true;
                    } else {
                        FbChildrenQuestion parent = beans.questionsByNo.get(question.parentId);
                        isParentChanged = isDifferentGroup(parent, question);
                    }

                    // groupNo is 1-based, so groupNo 1 reads groupList entry 0; the cloze flag and
                    // an empty answer are passed, since the cloze path reads no stored answer.
                    problemSolvingView.bindQuestion(questionType, question, "child-" + groupIndex,
                            context, index, isParentChanged,
                            beans.groupList.get(question.groupNo - 1), true, question.positionInGroup, "",
                            beans.questionsByNo, groupIndex, reviewByUser,beans);
                    problemSolvingView.setListeners(itemClickListener, viewClickListener);

                    ViewGroup container = findVisibleContainer(container1, container2, container3, container4);
                    // Inserting at childCount - 1 puts the view just above the nested container
                    // that is always the last child, so questions keep their order above the
                    // deeper levels.
                    container.addView(
                            problemSolvingView,
                            container.getChildCount() - 1);


                    // When there is no valid next question, the walk ends here.
                    Integer next = question.answerMap.get("singleAnswer");
                    // Cloze questions follow the "singleAnswer" key and reveal no deeper
                    // container, so consecutive cloze questions share one level.
                    if (next != null && next >= 0) {
                        question = beans.questionsByNo.get(next);
                        if (questionType == 2 && question != null) {
                            question.isChecked = false;
                        }

                    } else {
                        reviewOver = true;
                    }

                } else {
                    // 普通题
                    String answer = answers.get(groupIndex).get(question.positionInGroup);

                    ProblemSolvingView problemSolvingView = new ProblemSolvingView(getContext());
                    problemSolvingView.setRateVisible(isRate);
                    boolean isParentChanged = false;
                    if (question.parentId <= 0) {
                        isParentChanged = true;
                    } else {
                        FbChildrenQuestion parent = beans.questionsByNo.get(question.parentId);
                        isParentChanged = isDifferentGroup(parent, question);
                    }
                    // answers must already hold a SparseArray for groupIndex, since the stored
                    // answer was just read from it.
                    problemSolvingView.bindQuestion(questionType, question, "child-" + groupIndex,
                            context, index, isParentChanged,
                            beans.groupList.get(question.groupNo - 1), false, question.positionInGroup, answer,
                            beans.questionsByNo, groupIndex, reviewByUser,beans);
                    problemSolvingView.setListeners(itemClickListener, viewClickListener);

                    // 将Question添加到可见的容器中
                    ViewGroup container = findVisibleContainer(container1, container2, container3, container4);
                    container.addView(problemSolvingView, container.getChildCount() - 1);
                    // Reveals the first hidden container among 2, 3 and 4. Trace: q1 lands in
                    // container1 and shows container2, q2 lands in container2 and shows
                    // container3, q3 shows container4, and from q4 on every question lands in
                    // container4.
                    showFirstHiddenContainer(container2, container3, container4);
                    Integer next;
                    // A stored answer maps straight through answerMap; an empty one, such as one
                    // blanked by clearAnswersFrom, gets a default that selectDefaultAnswer also
                    // stores.
                    if (!TextUtils.isEmpty(answer)) {
                        next = question.answerMap.get(answer);

                    } else {
                        next = selectDefaultAnswer(question, groupIndex);
                    }

                    // A negative id or a missing map entry ends the walk here; an id, including 0,
                    // with no matching question ends it on the next pass.
                    if (next != null && next >= 0) {
                        question = beans.questionsByNo.get(next);
                        if (questionType == 2 && question != null) {
                            question.isChecked = false;
                        }
                    } else {
                        reviewOver = true;
                    }
                }

            } else {
                reviewOver = true;
            }
        }
    }

    /**
     * Picks an answer for an unanswered question, writes it into answers and returns the next
     * question id, or 0 when nothing fits or answerMap is empty.
     */
    private int selectDefaultAnswer(FbChildrenQuestion question, int groupIndex) {
        int id = 0;
        if (question != null && question.answerMap != null && question.answerMap.size() > 0) {
            // For questionType 2, the choice letter of answerList's first entry decides; any
            // letter other than A to D leaves id at 0 and stores nothing.
            if (questionType == 2) {
                String answer = question.answerList.get(0).choice;
                int n = 0;
                switch (answer) {
                    case "A":
                        n = 0;
                        break;
                    case "B":
                        n = 1;
                        break;
                    case "C":
                        n = 2;
                        break;
                    case "D":
                        n = 3;
                        break;
                    default:
                        n = -1;
                        break;
                }
                switch (n) {
                    case 0:
                        // A letter with no entry in the map gives id 0.
                        id = idOrZero(question.answerMap.get("A"));
                        answers.get(groupIndex).put(question.positionInGroup, "A");
                        break;
                    case 1:
                        id = idOrZero(question.answerMap.get("B"));
                        answers.get(groupIndex).put(question.positionInGroup, "B");
                        break;
                    case 2:
                        id = idOrZero(question.answerMap.get("C"));
                        answers.get(groupIndex).put(question.positionInGroup, "C");
                        break;
                    case 3:
                        id = idOrZero(question.answerMap.get("D"));
                        answers.get(groupIndex).put(question.positionInGroup, "D");
                        break;
                }
            } else {
                // For other types, the first of A, B, C and D whose mapped id is above 0 wins:
                // {A:-1, B:7} stores "B" and returns 7.
                Integer next = question.answerMap.get("A");
                if (next != null && next > 0) {
                    answers.get(groupIndex).put(question.positionInGroup, "A");
                } else {
                    next = question.answerMap.get("B");
                    if (next != null && next > 0) {
                        answers.get(groupIndex).put(question.positionInGroup, "B");
                    } else {
                        next = question.answerMap.get("C");
                        if (next != null && next > 0) {
                            answers.get(groupIndex).put(question.positionInGroup, "C");
                        } else {
                            next = question.answerMap.get("D");
                            if (next == null || next <= 0) {
                                return 0;
                            }
                            answers.get(groupIndex).put(question.positionInGroup, "D");
                        }
                    }
                }
                id = next;
            }
        }
        return id;
    }

    /**
     * Turns a missing map entry into id 0; negative ids pass through and fail the caller's next >=
     * 0 check.
     */
    private int idOrZero(Integer value) {
        return value != null ? value : 0;
    }

    /**
     * Runs when an option is tapped: it stores the new answer, blanks every later answer in the
     * group so the branch is worked out again, and asks the adapter from the last render to
     * refresh.
     */
    private ProblemSolvingView.ItemClickListener itemClickListener = new ProblemSolvingView.ItemClickListener() {
        @Override
        public void onItemClick(String answer, int positionInGroup, int groupIndex) {
            answers.get(groupIndex).put(positionInGroup, answer);
            clearAnswersFrom(positionInGroup, groupIndex);
            adapter.notifyDataSetChanged();
        }

    };

    /**
     * Forwards a tap on a question view to childClickListener when one is set, after logging the
     * question id.
     */
    private ProblemSolvingView.ViewClickListener viewClickListener = new ProblemSolvingView.ViewClickListener() {
        @Override
        public void onQuestionClick(ProblemSolvingBeans beans, FbChildrenQuestion question) {
            LogUtil.d("morgan", "viewOnClick: " + question.questionId);
            if (childClickListener != null) {
                childClickListener.onChildItemClick(question);
            }
        }
    };

    /**
     * 判断两道题是否属于不同的组
     */
    private boolean isDifferentGroup(FbChildrenQuestion a, FbChildrenQuestion b) {
        // A missing question on either side counts as a different group.
        return a == null || b == null || a.groupNo != b.groupNo;
    }

    // 返回当前最深一层可见的容器
    private LinearLayout findVisibleContainer(LinearLayout container1,
                                              LinearLayout container2, LinearLayout container3, LinearLayout container4) {
        // The parameters shadow the fields of the same names, and a null container counts as
        // hidden. Visibility patterns (2,3,4) of visible-hidden-hidden, visible-visible-hidden and
        // all visible return container2, 3 and 4; any other pattern returns container1.
        int c2State = container2 != null ? container2.getVisibility()
                : GONE;
        int c3State = container3 != null ? container3.getVisibility()
                : GONE;
        int c4State = container4 != null ? container4.getVisibility() :
                GONE;

        if (c2State == VISIBLE && c3State != VISIBLE && c4State != VISIBLE) {
            return container2;
        }

        // 容器2、3都显示了
        if (c2State == VISIBLE && c3State == VISIBLE && c4State != VISIBLE) {
            return container3;
        }

        // 容器2 3 4都显示了
        if (c2State == VISIBLE && c3State == VISIBLE && c4State == VISIBLE) {
            return container4;
        }


        return container1;
    }

    /**
     * Makes visible only the first hidden one of its three arguments, in order, one per call;
     * renderQuestions passes container2, 3 and 4, so the parameter names are positional. When all
     * three are already visible, nothing changes.
     */
    private void showFirstHiddenContainer(LinearLayout container1,
                                          LinearLayout container2, LinearLayout container3) {
        int c1State = container1 != null ? container1.getVisibility()
                : GONE;
        int c2State = container2 != null ? container2.getVisibility()
                : GONE;
        int c3State = container3 != null ? container3.getVisibility()
                : GONE;

        if (c1State != VISIBLE && container1 != null) {
            container1.setVisibility(VISIBLE);
            return;
        }

        if (c1State == VISIBLE && c2State != VISIBLE && container2 != null) {
            container2.setVisibility(VISIBLE);
            return;
        }

        if (c2State == VISIBLE && c3State != VISIBLE && container3 != null) {
            container3.setVisibility(VISIBLE);
        }

    }

}

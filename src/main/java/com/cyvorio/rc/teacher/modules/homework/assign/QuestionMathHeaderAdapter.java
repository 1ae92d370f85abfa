/*
 * Renders a list of MultiQuestionInfo rows as homework question cards with pinned section headers,
 * and forwards the teacher's taps on each card to listeners. The PinnedHeaderAdapter base calls
 * the overridden hooks, which hand off to bindItemView for the rows and to bindHeaderView and
 * updatePinnedHeader for the headers. bindItemView resets each part of the recycled card, picks a
 * content area by questionType and fills it through QuestionFactory. The adapter and its caller
 * share questionList, and the display flags set through the setters are only read at bind time, so
 * a new flag shows once rows are bound again. Taps go to OnCallbackListener, OnVideoActionListener
 * and OnReadingMoreListener.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.recyclerview.recyclerviewadapter.BaseViewHolder;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.MultiQuestionInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.OnCallbackListener;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.RiddlesView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.cyvorio.rc.teacher.widgets.InterceptLayout;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.cyvorio.rc.teacher.widgets.arrange.ArrangeResultLayout;
import com.cyvorio.rc.teacher.widgets.pinned.PinnedHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row inflates the same item layout, which carries its own header panel, title, count and
 * content areas. bindItemView turns these areas on or off per row, so any area a branch shows must
 * be hidden again by the others, because views are recycled.
 */
public class QuestionMathHeaderAdapter extends PinnedHeaderAdapter {

    /**
     * The constructor replaces this with the caller's list object itself, so edits to that list
     * appear at the next bind. bindItemView returns early on null, but the header methods and the
     * isXxx helpers index the list directly.
     */
    protected List<MultiQuestionInfo> questionList = new ArrayList<>();
    /**
     * Keyed by row position. Each value is a SparseArray<String> that
     * ProblemSolvingContainerView.renderQuestions receives together with the whole cache. An entry
     * is only created when it is missing or empty, so a filled entry survives later rebinds of the
     * same position.
     */
    private SparseArray<SparseArray<String>> optionCache = new SparseArray<>();
    protected Context context;
    /**
     * Controls the section tip view on headers whose sectionTitle is "口算练习", both in the list
     * header and in the pinned copy.
     */
    protected boolean showKsTip;
    /**
     * When non-empty, replaces the row-position tag that the default content branch passes to
     * QuestionFactory.
     */
    private String customTag;
    protected OnCallbackListener callbackListener;
    private OnVideoActionListener videoListener;
    private OnReadingMoreListener readingMoreListener;
    private boolean compactMode = false;
    /**
     * Compared against literal values such as "homework_type_vacation" and "50". The default empty
     * string matches none of them, so the vacation and analysis-text rules stay off until a type
     * is set.
     */
    private String homeworkType = "";
    /**
     * When true, hides both revise buttons and makes the default content branch pass an empty tag
     * instead of the row position.
     */
    private boolean indexHidden = false;
    private boolean hideRightRate = false;
    private boolean showTitleTag = true;
    private boolean showDifficulty = false;
    private boolean showNumberedTitle = false;
    private boolean showIndexText = false;
    private boolean showIconLeft = true;
    private boolean hideQuestionTitle = false;
    private boolean showFeedback = false;
    private boolean sortMode = false;
    private boolean randomSort = false;

    /**
     * data is a raw List and is assigned unchecked to List<MultiQuestionInfo>, so every element
     * must be a MultiQuestionInfo or the casts at get() fail. nonHeaderList only goes to the base
     * class.
     */
    public QuestionMathHeaderAdapter(Context context, List data, List<Integer> nonHeaderList) {
        super(context, data, nonHeaderList);
        this.context = context;
        this.questionList = data;
    }

    public void setShowTitleTag(boolean showTitleTag) {
        this.showTitleTag = showTitleTag;
    }

    public List<MultiQuestionInfo> getQuestionList() {
        return this.questionList;
    }

    public void setCompactMode(boolean mode) {
        compactMode = mode;
    }

    public void setShowDifficulty(boolean showDifficulty) {
        this.showDifficulty = showDifficulty;
    }

    public void setCustomTag(String tag) {
        this.customTag = tag;
    }

    public void setShowIconLeft(boolean showIconLeft) {
        this.showIconLeft = showIconLeft;
    }

    @Override
    public View createItemView() {
        // Inflated without a parent, so the base adapter is responsible for attaching the view.
        // bindItemView expects this layout to contain every id that ItemHolder looks up.
        View view = View.inflate(context, R.layout.layout_question_math_item, null);
        return view;
    }

    /**
     * bindItemView casts the holder back to ItemHolder, so an override must still return an
     * ItemHolder.
     */
    public ViewHolder createItemViewHolder(View view) {
        return new ItemHolder(view);
    }

    /**
     * Fills one recycled card in a fixed order: select or preview controls, index text, listeners,
     * title and count, right rate and difficulty, header de-duplication, the content area chosen
     * by questionType, the analysis header, the tag colour and the local text. Later steps may
     * override visibility set by earlier ones, so reordering them changes what is shown.
     */
    public void bindItemView(final int section, ViewHolder holder, View convertView) {
        if (questionList == null) {
            return;
        }
        // A stale or out-of-range position leaves the recycled card showing whatever it last held.
        if (section >= questionList.size()) {
            return;
        }
        final MultiQuestionInfo info = questionList.get(section);
        final ItemHolder item = (ItemHolder) holder;

        // In select mode the card shows its select controls and hides the feedback and revise
        // buttons. Outside it, the reverse applies, subject to the flags below.
        if (info.selectMode) {
            bindItemTag(item, info);
            // Question type 10 has its own select icon and edit blank inside the application
            // layout, so the shared selectIcon is hidden for it.
            if (info.questionType == 10) {
                item.applicationSelect.setVisibility(View.VISIBLE);
                item.applicationEditBlank.setVisibility(View.VISIBLE);
                item.selectIcon.setVisibility(View.GONE);
            } else {
                item.applicationSelect.setVisibility(View.GONE);
                item.applicationEditBlank.setVisibility(View.GONE);
                // Rows inside a reading group keep the icon's space (INVISIBLE) but cannot be
                // tapped. The group is selected through readingSelect on its first row instead,
                // which reports the parent question.
                if (isGroupedQuestion(section)) {
                    item.selectIcon.setVisibility(View.INVISIBLE);
                } else {
                    item.selectIcon.setVisibility(View.VISIBLE);
                }
            }
            item.feedbackRightView.setVisibility(View.GONE);
            item.feedbackView.setVisibility(View.GONE);
            item.reviseView.setVisibility(View.GONE);
            item.applicationRevise.setVisibility(View.GONE);
        } else {
            // The revise buttons appear only when none of indexHidden, showNumberedTitle and
            // hideQuestionTitle is set.
            if (!indexHidden && !showNumberedTitle && !hideQuestionTitle) {
                item.reviseView.setVisibility(View.VISIBLE);
                item.applicationRevise.setVisibility(View.VISIBLE);
            } else {
                item.reviseView.setVisibility(View.GONE);
                item.applicationRevise.setVisibility(View.GONE);
            }
            // Outside select mode, all three select controls are hidden whatever the question
            // type.
            if (info.questionType == 10) {
                item.applicationSelect.setVisibility(View.GONE);
                item.applicationEditBlank.setVisibility(View.GONE);
                item.selectIcon.setVisibility(View.GONE);
            } else {
                item.applicationSelect.setVisibility(View.GONE);
                item.applicationEditBlank.setVisibility(View.GONE);
                item.selectIcon.setVisibility(View.GONE);
            }

            // addView is only made visible by bindItemTag, which runs in select mode only.
            item.addView.setVisibility(View.GONE);

            // Sections "0" and "10" show the bottom panel and drop the tag and right-side feedback
            // button. Other sections show the tag and right feedback, and show the bottom panel as
            // well only when showDifficulty is on.
            if (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10")) {
                item.bottomPanel.setVisibility(View.VISIBLE);
                item.tagView.setVisibility(View.GONE);
                item.feedbackRightView.setVisibility(View.GONE);
            } else {
                item.bottomPanel.setVisibility(View.GONE);
                item.tagView.setVisibility(View.VISIBLE);
                item.feedbackRightView.setVisibility(View.VISIBLE);
                if (showDifficulty) {
                    item.bottomPanel.setVisibility(View.VISIBLE);
                }
            }

            // feedbackView is visible only while the question has no feedback yet. The next check
            // then hides it whenever hasAnalysisText is true and showFeedback is false. For
            // example, homework type "50" with a questionTypeName and hasFeedback false still
            // hides it.
            if (!info.hasFeedback) {
                item.feedbackView.setVisibility(View.VISIBLE);
            } else {
                item.feedbackView.setVisibility(View.GONE);
            }
            if (hasAnalysisText(info) && !showFeedback) {
                item.feedbackView.setVisibility(View.GONE);
            }
        }

        // Every branch writes all three index views, so a recycled card never keeps a number from
        // another row. Type 10 puts its number in applicationIndexView.
        if (info.questionType == 10) {
            item.applicationSelect.setSelected(info.selected);
            item.applicationSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null)
                        callbackListener.onQuestionSelect(info);
                }
            });
            item.indexView.setText("");
            item.ksIndexView.setText("");
            if (showIndexText) {
                item.applicationIndexView.setText(info.index + ". ");
            } else {
                item.applicationIndexView.setText("");
            }
        } else {
            item.selectIcon.setSelected(info.selected);
            item.selectIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callbackListener != null)
                        callbackListener.onQuestionSelect(info);
                }
            });

            // Rows of the "口算练习" section number into ksIndexView. sortMode does not apply to them.
            if (TextUtils.equals(info.sectionTitle, "口算练习")) {
                item.indexView.setText("");
                item.applicationIndexView.setText("");
                if (showIndexText) {
                    item.ksIndexView.setText(info.index + ". ");
                } else {
                    item.ksIndexView.setText("");
                }
            } else {
                item.ksIndexView.setText("");
                item.applicationIndexView.setText("");
                // sortMode shows the number even when showIndexText is off, and uses the position
                // plus one instead of info.index. The row at position 4 shows "5. " whatever its
                // index is.
                if (showIndexText || sortMode) {
                    item.indexView.setText((sortMode ? section + 1 : info.index) + ". ");
                } else {
                    item.indexView.setText("");
                }
            }
        }

        // The touch listener returns true, so it consumes every event that reaches
        // containerLayout. It reports selection on each ACTION_UP, in select mode or not.
        item.containerLayout.setIntercept(info.selectMode);
        item.containerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (callbackListener != null) {
                        callbackListener.onQuestionSelect(info);
                    }
                }
                return true;
            }
        });
        // Both feedback buttons report onQuestionFeedback. Both revise buttons report
        // onQuestionClick with the tapped view. Listeners are set again on every bind and capture
        // this row's info, so a recycled view reports its current row.
        item.feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });
        item.reviseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionClick(info, item.reviseView);
                }
            }
        });
        item.applicationRevise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionClick(info, item.applicationRevise);
                }
            }
        });
        item.feedbackRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null) {
                    callbackListener.onQuestionFeedback(info);
                }
            }
        });

        // Grouped sections ("0", "10" or useSectionTitle) title the card with groupTitle and count
        // selectedCount. Others use bindItemTitle and sectionQuestionCount. formatCount turns 12
        // into "12题".
        if (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10") || info.useSectionTitle) {
            item.titleView.setText(info.groupTitle);
            final String countText = formatCount(info.selectedCount);
            item.countView.setText(countText);
        } else {
            bindItemTitle(item, info);
            final String countText = formatCount(info.sectionQuestionCount);
            item.countView.setText(countText);
        }

        // difficultyView starts hidden on every bind. Only the non-grouped branch with
        // showDifficulty turns it on.
        item.difficultyView.setVisibility(View.GONE);
        if (info.sectionType != null && (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10"))) {
            item.rightRateView.setVisibility(View.VISIBLE);
            // A non-empty rightRateText wins. Otherwise the rate is built from rightRate, so 85
            // gives "全国平均正确率85%". hideRightRate then decides visibility last.
            if (TextUtils.isEmpty(info.rightRateText)) {
                item.rightRateView.setText("全国平均正确率" + info.rightRate + "%");
            } else {
                item.rightRateView.setText(info.rightRateText);
            }
            if (hideRightRate) {
                item.rightRateView.setVisibility(View.GONE);
            } else {
                item.rightRateView.setVisibility(View.VISIBLE);
            }
        } else {
            // Rows inside a reading group get neither rate nor difficulty. The INVISIBLE rate view
            // still keeps its space in the layout.
            if (showDifficulty && !isGroupedQuestion(section)) {
                item.rightRateView.setVisibility(View.VISIBLE);
                item.difficultyView.setVisibility(View.VISIBLE);
                item.rightRateView.setText("全国平均正确率" + info.rightRate + "%");
                if (!TextUtils.isEmpty(info.difficulty3)) {
                    String text = "";
                    // difficulty3 must parse as an integer, and a non-numeric value throws
                    // NumberFormatException. Values 1 to 4 pick a label, and any other number sets
                    // an empty text.
                    int difficulty = Integer.parseInt(info.difficulty3);
                    switch (difficulty) {
                        case 1:
                            text = "容易  |   ";
                            break;
                        case 2:
                            text = "中等  |   ";
                            break;
                        case 3:
                            text = "较难  |   ";
                            break;
                        case 4:
                            text = "困难  |   ";
                            break;
                    }
                    item.difficultyView.setText(text);
                }
            } else {
                item.rightRateView.setVisibility(View.INVISIBLE);
                item.difficultyView.setVisibility(View.GONE);
            }
        }

        // Header, divider and video are reset to a default first, because the rules below only
        // hide or show parts of them.
        item.headerPanel.setVisibility(View.VISIBLE);
        item.divider.setVisibility(View.VISIBLE);
        item.videoLayout.setVisibility(View.GONE);
        if (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10") || info.useSectionTitle) {
                String currentTitle = questionList.get(section).groupTitle;
                String headTitle = section != 0 ? questionList.get(section - 1).groupTitle : null;
                // items of the same group share the header shown on the first one
                if (!TextUtils.isEmpty(currentTitle) && !TextUtils.isEmpty(headTitle) && currentTitle.equals(headTitle)) {
                    item.headerPanel.setVisibility(View.GONE);
                    item.divider.setVisibility(View.GONE);
                    item.videoLayout.setVisibility(View.GONE);
                } else if (info.hasVideo) {
                    item.videoLayout.setVisibility(View.VISIBLE);
                    item.questionCountView.setText("共 " + info.videoQuestionCount + " 题");
                    // Vacation homework hides the selected count. Other types show it through
                    // setHtmlText with the number in bold blue, so 3 renders as "已选 3 题".
                    if (TextUtils.equals("homework_type_vacation", getHomeworkType())) {
                        item.selectedCountView.setVisibility(View.GONE);
                    } else {
                        item.selectedCountView.setVisibility(View.VISIBLE);
                        String selectText = "已选 <font color=\"#01affe\"><b>" + info.selectedCount + "</b></font> 题";
                        StringUtils.setHtmlText(item.selectedCountView, selectText);
                    }
                    item.pkgNameView.setText(info.packageName);
                    item.videoLength.setText(DateUtils.formatDuration(info.videoLength));
                    ImageUtil.displayRoundedImage(info.videoCoverUrl, 6, item.videoCover, 0);
                    item.videoCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (videoListener != null) {
                                videoListener.onVideoAction(info);
                            }
                        }
                    });
                } else {
                    item.videoLayout.setVisibility(View.GONE);
                }
        } else {
            // Other sections go through hideDuplicateHeader, which may hide only headerPanel and
            // leaves the divider as set above.
            hideDuplicateHeader(info, section, item);
        }
        // A sectionName of "个性化背诵" hides header and divider after the group rules, so it wins over
        // them.
        if ("个性化背诵".equals(info.sectionName)) {
            item.headerPanel.setVisibility(View.GONE);
            item.divider.setVisibility(View.GONE);
        }

        // Compact mode and random order override every earlier header decision but keep the divider.
        if (compactMode || randomSort) {
            item.headerPanel.setVisibility(View.GONE);
            item.divider.setVisibility(View.VISIBLE);
        }

        // The same flag also drives iconLeft on the section headers in bindHeaderView.
        if (showIconLeft == true) {
            item.panelCircle.setVisibility(View.VISIBLE);
        } else {
            item.panelCircle.setVisibility(View.GONE);
        }

        // Resets the content areas so that only contentText is visible. Each branch below then
        // turns on the area its question type needs.
        item.selectPanel.setVisibility(View.GONE);
        item.arrangeResult.setVisibility(View.GONE);
        item.arrangeResultSelect.setVisibility(View.GONE);
        item.contentText.setVisibility(View.VISIBLE);
        item.applicationLayout.setVisibility(View.GONE);
        item.listeningSortPanel.setVisibility(View.GONE);
        item.readingView.setVisibility(View.GONE);
        item.voiceView.setVisibility(View.GONE);
        item.scrollView.setVisibility(View.GONE);
        item.riddlesView.setVisibility(View.GONE);
        item.chReadingPanel.setVisibility(View.GONE);

        // Types 17, 30 and 56, plus 13, 36 and 44 outside sectionType "1", render whole in
        // readingView with its title and rate turned off. Under sectionType "1", rows of those
        // three types fall to the else branch, where grouping is judged by the parent's type
        // instead.
        if (info.questionType == 17 ||
                info.questionType == 30 ||
                ((info.questionType == 13 || info.questionType == 36 || info.questionType == 44) && !TextUtils.equals(info.sectionType, "1")) ||
                info.questionType == 56) {
            item.contentText.setVisibility(View.GONE);
            item.readingView.setVisibility(View.VISIBLE);
            item.makeSentenceView.setVisibility(View.GONE);
            item.makeSentenceText.setVisibility(View.GONE);
            item.readingView.setShowTitle(false);
            item.readingView.setShowRate(false);
            item.readingView.bindHomeworkInfo(info.reading);
        } else {
            // Only the first row of a run sharing one parent shows that parent's passage in
            // chReadingPanel. If rows 5, 6 and 7 share parent P, only row 5 shows it.
            // isReadingGroupStart covers parent types 13, 36 and 44, and isSeriesStart covers type
            // 43.
            boolean isReading = isReadingGroupStart(section);
            boolean isSeries = isSeriesStart(section);
            if (isReading) {
                item.chReadingPanel.setVisibility(View.VISIBLE);
                final MultiQuestionInfo nested = info.parent;
                item.readingText.getPageBuilder(nested.readingContent)
                        .setTextSize(16 * Const.DP_1).build();
                // A parent with showType 3 gets a "more" button that sends the parent to
                // readingMoreListener. Other parents get the select layout, whose icon in select
                // mode reports the parent but shows the current row's selected flag.
                if (nested.showType == 3) {
                    item.readingMoreView.setVisibility(View.VISIBLE);
                    item.readingSelectLayout.setVisibility(View.GONE);
                    item.readingMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (readingMoreListener != null) {
                                readingMoreListener.onReadingMore(nested);
                            }
                        }
                    });
                } else {
                    item.readingMoreView.setVisibility(View.GONE);
                    item.readingSelectLayout.setVisibility(View.VISIBLE);
                    if (info.selectMode) {
                        item.readingSelect.setVisibility(View.VISIBLE);
                        item.readingSelect.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (callbackListener != null) {
                                    callbackListener.onQuestionSelect(nested);
                                }
                            }
                        });
                        item.readingSelect.setSelected(info.selected);
                    } else {
                        item.readingSelect.setVisibility(View.GONE);
                    }
                }
            } else if (isSeries) {
                item.chReadingPanel.setVisibility(View.VISIBLE);
                final MultiQuestionInfo nested = info.parent;
                // Series content is built without the 16 × Const.DP_1 text size that reading
                // content sets.
                item.readingText.getPageBuilder(nested.seriesContent).build();
                item.readingMoreView.setVisibility(View.GONE);
            }

            // Types 3 and 74 fill makeSentenceText and optionsLayout as sub-views. Their tag is
            // always the row position and ignores indexHidden and customTag.
            if (info.questionType == 3 || info.questionType == 74) {
                item.makeSentenceView.setVisibility(View.VISIBLE);
                item.optionsLayout.setVisibility(View.VISIBLE);
                item.makeSentenceText.setVisibility(View.VISIBLE);
                QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, section + "", convertView, item.optionsLayout, item.makeSentenceText);
            } else if (info.questionType == 10) {
                item.applicationLayout.setVisibility(View.VISIBLE);
                item.contentText.setVisibility(View.GONE);
                item.bottomPanel.setVisibility(View.GONE);
                item.makeSentenceView.setVisibility(View.GONE);

                final ProblemSolvingBeans beans = info.problemSolving;
                // A solutionCount of 2 gives "2种解法". The rate text follows the same rule as the
                // card's right rate, but hideRightRate does not apply here.
                item.resolveCountView.setText(beans.solutionCount + "种解法");
                if (TextUtils.isEmpty(info.rightRateText)) {
                    item.applicationRightRate.setText("全国平均正确率" + info.rightRate + "%");
                } else {
                    item.applicationRightRate.setText(info.rightRateText);
                }
                // Unlike feedbackView, this feedback button stays hidden whenever hasAnalysisText
                // is true, whatever showFeedback is.
                if (hasAnalysisText(info)) {
                    item.applicationFeedback.setVisibility(View.GONE);
                } else {
                    item.applicationFeedback.setVisibility(View.VISIBLE);
                    item.applicationFeedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callbackListener != null) {
                                callbackListener.onQuestionFeedback(info);
                            }
                        }
                    });
                }
                // The page key is built from the row position, so row 3 uses
                // "detail-application-parent3". The text is built read-only.
                item.applicationText.getPageBuilder(convertView, "detail-application-parent" + section, beans.content)
                        .setTextSize(16 * Const.DP_1)
                        .setEditable(false)
                        .build();
                // An absent or empty entry is replaced with a fresh one, so renderQuestions always
                // finds a SparseArray at this position.
                SparseArray<String> cacheArray = optionCache.get(section);
                if (cacheArray == null || cacheArray.size() <= 0) {
                    optionCache.put(section, new SparseArray<String>());
                }
                item.problemContainer.renderQuestions(0, convertView, beans, section, optionCache, true, this, false);
            } else {
                item.makeSentenceText.setVisibility(View.GONE);
                // Row 7 gets tag "7", or "" when indexHidden is set, and a non-empty customTag
                // overrides either.
                String tag = "";
                if (!indexHidden) {
                    tag = section + "";
                }
                if (!TextUtils.isEmpty(customTag)) {
                    tag = customTag;
                }
                // Types 16, 25 and 73 render their extra part into listeningSortPanel.
                if (info.questionType == 16 || info.questionType == 25 ||
                        info.questionType == 73) {
                    item.listeningSortPanel.setVisibility(View.VISIBLE);
                    item.makeSentenceView.setVisibility(View.GONE);
                    item.optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.listeningSortPanel, null);
                } else if (info.questionType == 2 || info.questionType == 28 || info.questionType == 64) {
                    item.makeSentenceView.setVisibility(View.VISIBLE);
                    item.optionsLayout.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.selectPanel, item.optionsLayout);
                } else if (info.questionType == 12 ||
                        info.questionType == 72) {
                    item.contentText.setVisibility(View.GONE);
                    item.selectPanel.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.containerLayout, item.optionsLayout);
                } else if (info.questionType == 18 ||
                        info.questionType == 19 ||
                        info.questionType == 20) {
                    item.contentText.setVisibility(View.GONE);
                    item.voiceView.setVisibility(View.VISIBLE);
                    item.makeSentenceView.setVisibility(View.GONE);
                    item.makeSentenceText.setVisibility(View.GONE);
                    item.optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.voiceView, null);
                } else if (info.questionType == 34) {
                    item.contentText.setVisibility(View.GONE);
                    item.riddlesView.setVisibility(View.VISIBLE);
                    item.makeSentenceView.setVisibility(View.GONE);
                    item.makeSentenceText.setVisibility(View.GONE);
                    item.optionsLayout.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.riddlesView, null);
                } else if (info.questionType == 15 || info.questionType == 69) {
                    item.contentText.setVisibility(View.GONE);
                    item.scrollView.setVisibility(View.VISIBLE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.questionContent, tag, convertView, item.selectPanel, null);
                } else {
                    item.makeSentenceView.setVisibility(View.GONE);
                    item.optionsLayout.setVisibility(View.GONE);
                    item.makeSentenceText.setVisibility(View.GONE);
                    item.selectPanel.setVisibility(View.GONE);
                    QuestionFactory.dispatchQuestionWithSubView(info, item.contentText, tag, convertView, item.selectPanel, null);
                }
            }
        }

        // The analysis header needs hasAnalysisText. "口算练习" rows hide it and show assignedKsView
        // when assigned is 1. Other rows show questionTypeName and assignedView when assigned is
        // 1.
        if (hasAnalysisText(info)) {
            item.previewHeader.setVisibility(View.VISIBLE);
            if (TextUtils.equals(info.sectionTitle, "口算练习")) {
                item.previewHeader.setVisibility(View.GONE);
                item.assignedView.setVisibility(View.GONE);
                if (info.assigned == 1) {
                    item.assignedKsView.setVisibility(View.VISIBLE);
                } else {
                    item.assignedKsView.setVisibility(View.GONE);
                }
            } else {
                item.questionTypeView.setText(info.questionTypeName);
                item.questionTypeView.setVisibility(View.VISIBLE);
                if (info.assigned == 1) {
                    item.assignedView.setVisibility(View.VISIBLE);
                } else {
                    item.assignedView.setVisibility(View.GONE);
                }
            }

        } else {
            // Without analysis text, showNumberedTitle shows the position plus one and
            // displayTypeText, so position 0 gives "1. " followed by that text.
            if (showNumberedTitle) {
                item.previewHeader.setVisibility(View.VISIBLE);
                item.questionTypeView.setText((section + 1) + ". " + info.displayTypeText);
                item.questionTypeView.setVisibility(View.VISIBLE);
            } else {
                item.previewHeader.setVisibility(View.GONE);
            }
        }

        // tagColorIndex 0 to 7 each pick a matching background and text colour pair. Any other
        // index falls back to the same pair as index 4.
        if (TextUtils.isEmpty(info.tagName)) {
            item.tagView.setVisibility(View.GONE);
        } else {
            item.tagView.setVisibility(View.VISIBLE);
            item.tagView.setText(info.tagName);
            switch (info.tagColorIndex) {
                case 0:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5722_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5722));
                    break;
                case 1:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff9800_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_ff9800));
                    break;
                case 2:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_ffcd00_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_ffcd00));
                    break;
                case 3:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_00ccc0_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_00ccc0));
                    break;
                case 4:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
                    break;
                case 5:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_5e76fe_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_5e76fe));
                    break;
                case 6:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_ff5c5c_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_ff5c5c));
                    break;
                case 7:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_a931be_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_a931be));
                    break;
                default:
                    item.tagView.setBackgroundResource(R.drawable.bg_corner_6_00baff_stroke_5);
                    item.tagView.setTextColor(context.getResources().getColor(R.color.color_00baff));
                    break;
            }
        }
        // An empty localText makes the view INVISIBLE, so it keeps its space in the layout.
        if (!TextUtils.isEmpty(info.localText)) {
            item.localView.setText(info.localText);
            item.localView.setVisibility(View.VISIBLE);
        } else {
            item.localView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The base class's section hooks map onto this adapter's header methods, so subclasses can
     * override either the hook or the method.
     */
    @Override
    public void bindSection(int section, ViewHolder holder) {
        bindHeaderView(section, holder);
    }

    @Override
    public ViewHolder createItemHolder(View view) {
        return createItemViewHolder(view);
    }

    /**
     * 行内容在onItemBound中绑定
     */
    @Override
    public void bindItem(int position, ViewHolder holder) {
    }

    /**
     * The parent view arrives as convertView in bindItemView, which hands it to QuestionFactory
     * and to the page builders.
     */
    @Override
    public void onItemBound(int position, ViewHolder holder, View parent) {
        bindItemView(position, holder, parent);
    }

    @Override
    public View createSectionView() {
        return createHeaderView();
    }

    @Override
    public ViewHolder createSectionHolder(View view) {
        return createHeaderViewHolder(view);
    }

    /**
     * Maps any row to the row whose header it belongs under, as worked out by getHeaderPosition.
     */
    @Override
    public int getSectionPosition(int position) {
        return getHeaderPosition(position);
    }

    /**
     * Called for the floating pinned header; it rereads its views by id on each call.
     */
    @Override
    public void configureHeader(View header, int position) {
        updatePinnedHeader(header, position);
    }

    /**
     * Protected so that subclasses can change the count wording. 0 gives "0题".
     */
    protected String formatCount(int total) {
        return total + "题";
    }

    /**
     * The add button is shown only when sectionName is non-empty, is not "朗读背诵", the type is not
     * 18, 19 or 20, and showTitleTag is on. The listener is set either way, but a GONE view
     * receives no taps.
     */
    protected void bindItemTag(final ItemHolder holder, final MultiQuestionInfo info) {
        if (!TextUtils.isEmpty(info.sectionName)) {
            if ("朗读背诵".equals(info.sectionName) || info.questionType == 18 || info.questionType == 19 || info.questionType == 20) {
                holder.addView.setVisibility(View.GONE);
            } else {
                if (showTitleTag) {
                    holder.addView.setVisibility(View.VISIBLE);
                } else {
                    holder.addView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.addView.setVisibility(View.GONE);
        }
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackListener != null)
                    callbackListener.onQuestionAdd(info);
            }
        });
    }

    /**
     * Protected hook. The base version titles the card with sectionName.
     */
    protected void bindItemTitle(ItemHolder holder, MultiQuestionInfo info) {
        holder.titleView.setText(info.sectionName);
    }

    /**
     * Hides headerPanel only when this row's itemTitle and itemKey both equal those of the row
     * before, all four non-empty. Row 0 never qualifies. It never shows the panel, relying on
     * bindItemView having set it VISIBLE first.
     */
    protected void hideDuplicateHeader(MultiQuestionInfo info, int section, ItemHolder holder) {
        if (section != 0) {
            String currentTitle = questionList.get(section).itemTitle;
            String headTitle = questionList.get(section - 1).itemTitle;
            String currentKey = questionList.get(section).itemKey;
            String headKey = questionList.get(section - 1).itemKey;
            if (!TextUtils.isEmpty(currentTitle) && !TextUtils.isEmpty(headTitle)) {
                if (currentTitle.equals(headTitle)) {
                    if (!TextUtils.isEmpty(currentKey) && !TextUtils.isEmpty(headKey) && TextUtils.equals(currentKey, headKey)) {
                        holder.headerPanel.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 供其他列表按本适配器中的位置隐藏重复题头；位置为-1（题目不在本列表中）时不处理
     */
    public void hideDuplicateHeader(int section, ItemHolder holder, List<?> rows) {
        // Any index outside 0 to size minus 1 is ignored, not only -1, and the comparison uses
        // this adapter's questionList.
        if (section >= 0 && section < questionList.size()) {
            hideDuplicateHeader(questionList.get(section), section, holder);
        }
    }

    /**
     * Holds every view of one question card. One constructor looks ids up in a raw View, the other
     * through BaseViewHolder.getView, so the same binding code serves both list types. Fields
     * without public are only reachable inside this package.
     */
    public static class ItemHolder extends ViewHolder {
        public LinearLayout headerPanel;
        public ImageView panelCircle;
        public View divider;
        public TextView titleView, addView, countView;
        TextView localView;
        public ImageView selectIcon;
        public ImageView applicationSelect;
        public View applicationEditBlank;
        public TextView tagView, feedbackView, reviseView;
        public QuestionTextView contentText;
        public View scrollView;
        public QuestionTextView questionContent;
        public LinearLayout selectPanel, contentPanel;
        public TextView rightRateView, difficultyView;
        public InterceptLayout containerLayout;
        public ArrangeResultLayout arrangeResult, arrangeResultSelect;
        public TextView makeSentenceView;
        public MultiAutoBreakLayout optionsLayout;
        private final QuestionTextView makeSentenceText;
        public LinearLayout bottomPanel;
        public TextView feedbackRightView;
        public View applicationLayout;
        public QuestionTextView applicationText;
        public TextView applicationFeedback;
        public TextView applicationRightRate;
        public ProblemSolvingContainerView problemContainer;
        public TextView resolveCountView;
        public TextView applicationRevise;
        public LinearLayout listeningSortPanel;
        public QuestionReadingView readingView;
        public VoiceView voiceView;
        public View videoLayout;
        public ImageView videoCover;
        public TextView videoLength, pkgNameView, questionCountView, selectedCountView;
        View previewHeader;
        View assignedView, assignedKsView;
        TextView questionTypeView;
        public RiddlesView riddlesView;
        public QuestionTextView readingText;
        public LinearLayout chReadingPanel;
        public TextView readingMoreView;
        public ImageView readingSelect;
        public View readingSelectLayout;
        public TextView indexView, ksIndexView, applicationIndexView;

        /**
         * Each id must exist in the inflated layout. A view of the wrong class throws
         * ClassCastException here.
         */
        public ItemHolder(View view) {
            headerPanel = (LinearLayout) view.findViewById(R.id.ll_header_panel);
            panelCircle = (ImageView) view.findViewById(R.id.image_panel_circle);
            divider = view.findViewById(R.id.divider);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            addView = (TextView) view.findViewById(R.id.tv_add);
            countView = (TextView) view.findViewById(R.id.tv_count);
            selectIcon = (ImageView) view.findViewById(R.id.tv_select);
            applicationSelect = (ImageView) view.findViewById(R.id.tv_application_select);
            applicationEditBlank = view.findViewById(R.id.application_edit_blank);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
            feedbackView = (TextView) view.findViewById(R.id.tv_feedback);
            reviseView = (TextView) view.findViewById(R.id.tv_revise);
            contentText = (QuestionTextView) view.findViewById(R.id.qtv);
            scrollView = view.findViewById(R.id.vertical_scrollview);
            questionContent = (QuestionTextView) view.findViewById(R.id.question_content);
            selectPanel = (LinearLayout) view.findViewById(R.id.ll_question_select);
            contentPanel = (LinearLayout) view.findViewById(R.id.ll_contentPanel);
            rightRateView = (TextView) view.findViewById(R.id.tv_right_rate);
            difficultyView = (TextView) view.findViewById(R.id.tv_difficulty);
            containerLayout = (InterceptLayout) view.findViewById(R.id.ll_container);
            arrangeResult = (ArrangeResultLayout) view.findViewById(R.id.ar_question);
            arrangeResultSelect = (ArrangeResultLayout) view.findViewById(R.id.ar_question_select);
            makeSentenceView = (TextView) view.findViewById(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) view.findViewById(R.id.mb_options);
            makeSentenceText = (QuestionTextView) view.findViewById(R.id.qtv_make_sentence);
            bottomPanel = (LinearLayout) view.findViewById(R.id.ll_bottom);
            feedbackRightView = (TextView) view.findViewById(R.id.tv_feedback_r);
            applicationLayout = view.findViewById(R.id.layout_question_application);
            applicationText = (QuestionTextView) view.findViewById(R.id.qtv_application);
            applicationFeedback = (TextView) view.findViewById(R.id.tv_application_feedback);
            applicationRightRate = (TextView) view.findViewById(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView) view.findViewById(R.id.id_problem_container);
            resolveCountView = (TextView) view.findViewById(R.id.question_application_resolve_count);
            applicationRevise = (TextView) view.findViewById(R.id.tv_application_revise);
            listeningSortPanel = (LinearLayout) view.findViewById(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) view.findViewById(R.id.ll_reading);
            voiceView = (VoiceView) view.findViewById(R.id.ll_en_voice);
            videoLayout = view.findViewById(R.id.video_layout);
            videoCover = (ImageView) view.findViewById(R.id.video_cover);
            videoLength = (TextView) view.findViewById(R.id.video_len);
            pkgNameView = (TextView) view.findViewById(R.id.pkg_name);
            questionCountView = (TextView) view.findViewById(R.id.question_count);
            selectedCountView = (TextView) view.findViewById(R.id.question_count_selected);
            previewHeader = view.findViewById(R.id.rl_preview_header);
            assignedView = view.findViewById(R.id.tv_assigned);
            assignedKsView = view.findViewById(R.id.tv_assigned_ks);
            questionTypeView = (TextView) view.findViewById(R.id.tv_question_type);
            riddlesView = (RiddlesView) view.findViewById(R.id.ll_riddles);
            localView = (TextView) view.findViewById(R.id.tv_local);
            readingText = (QuestionTextView) view.findViewById(R.id.qt_reading);
            chReadingPanel = (LinearLayout) view.findViewById(R.id.ll_ch_reading);
            readingMoreView = (TextView) view.findViewById(R.id.reading_more);
            readingSelect = (ImageView) view.findViewById(R.id.tv_reading_select);
            readingSelectLayout = view.findViewById(R.id.lv_reading_select);
            indexView = (TextView) view.findViewById(R.id.tv_index);
            ksIndexView = (TextView) view.findViewById(R.id.tv_ks_index);
            applicationIndexView = (TextView) view.findViewById(R.id.tv_application_index);
        }

        /**
         * Looks up the same ids as the View constructor, so an id added to one constructor must be
         * added to the other.
         */
        public ItemHolder(BaseViewHolder viewHolder) {
            headerPanel = (LinearLayout) viewHolder.getView(R.id.ll_header_panel);
            panelCircle = (ImageView) viewHolder.getView(R.id.image_panel_circle);
            divider = viewHolder.getView(R.id.divider);
            titleView = (TextView) viewHolder.getView(R.id.tv_title);
            addView = (TextView) viewHolder.getView(R.id.tv_add);
            countView = (TextView) viewHolder.getView(R.id.tv_count);
            selectIcon = (ImageView) viewHolder.getView(R.id.tv_select);
            applicationSelect = (ImageView) viewHolder.getView(R.id.tv_application_select);
            applicationEditBlank = viewHolder.getView(R.id.application_edit_blank);
            tagView = (TextView) viewHolder.getView(R.id.tv_tag);
            feedbackView = (TextView) viewHolder.getView(R.id.tv_feedback);
            reviseView = (TextView) viewHolder.getView(R.id.tv_revise);
            contentText = (QuestionTextView) viewHolder.getView(R.id.qtv);
            scrollView = viewHolder.getView(R.id.vertical_scrollview);
            questionContent = (QuestionTextView) viewHolder.getView(R.id.question_content);
            selectPanel = (LinearLayout) viewHolder.getView(R.id.ll_question_select);
            contentPanel = (LinearLayout) viewHolder.getView(R.id.ll_contentPanel);
            rightRateView = (TextView) viewHolder.getView(R.id.tv_right_rate);
            difficultyView = (TextView) viewHolder.getView(R.id.tv_difficulty);
            containerLayout = (InterceptLayout) viewHolder.getView(R.id.ll_container);
            arrangeResult = (ArrangeResultLayout) viewHolder.getView(R.id.ar_question);
            arrangeResultSelect = (ArrangeResultLayout) viewHolder.getView(R.id.ar_question_select);
            makeSentenceView = (TextView) viewHolder.getView(R.id.tv_make_sentence);
            optionsLayout = (MultiAutoBreakLayout) viewHolder.getView(R.id.mb_options);
            makeSentenceText = (QuestionTextView) viewHolder.getView(R.id.qtv_make_sentence);
            bottomPanel = (LinearLayout) viewHolder.getView(R.id.ll_bottom);
            feedbackRightView = (TextView) viewHolder.getView(R.id.tv_feedback_r);
            applicationLayout = viewHolder.getView(R.id.layout_question_application);
            applicationText = (QuestionTextView) viewHolder.getView(R.id.qtv_application);
            applicationFeedback = (TextView) viewHolder.getView(R.id.tv_application_feedback);
            applicationRightRate = (TextView) viewHolder.getView(R.id.tv_application_right_rate);
            problemContainer = (ProblemSolvingContainerView) viewHolder.getView(R.id.id_problem_container);
            resolveCountView = (TextView) viewHolder.getView(R.id.question_application_resolve_count);
            applicationRevise = (TextView) viewHolder.getView(R.id.tv_application_revise);
            listeningSortPanel = (LinearLayout) viewHolder.getView(R.id.ll_question_listening_sort);
            readingView = (QuestionReadingView) viewHolder.getView(R.id.ll_reading);
            voiceView = (VoiceView) viewHolder.getView(R.id.ll_en_voice);
            videoLayout = viewHolder.getView(R.id.video_layout);
            videoCover = (ImageView) viewHolder.getView(R.id.video_cover);
            videoLength = (TextView) viewHolder.getView(R.id.video_len);
            pkgNameView = (TextView) viewHolder.getView(R.id.pkg_name);
            questionCountView = (TextView) viewHolder.getView(R.id.question_count);
            selectedCountView = (TextView) viewHolder.getView(R.id.question_count_selected);
            previewHeader = viewHolder.getView(R.id.rl_preview_header);
            assignedView = viewHolder.getView(R.id.tv_assigned);
            assignedKsView = viewHolder.getView(R.id.tv_assigned_ks);
            questionTypeView = (TextView) viewHolder.getView(R.id.tv_question_type);
            riddlesView = (RiddlesView) viewHolder.getView(R.id.ll_riddles);
            localView = (TextView) viewHolder.getView(R.id.tv_local);
            readingText = (QuestionTextView) viewHolder.getView(R.id.qt_reading);
            chReadingPanel = (LinearLayout) viewHolder.getView(R.id.ll_ch_reading);
            readingMoreView = (TextView) viewHolder.getView(R.id.reading_more);
            readingSelect = (ImageView) viewHolder.getView(R.id.tv_reading_select);
            readingSelectLayout = viewHolder.getView(R.id.lv_reading_select);
            indexView = (TextView) viewHolder.getView(R.id.tv_index);
            ksIndexView = (TextView) viewHolder.getView(R.id.tv_ks_index);
            applicationIndexView = (TextView) viewHolder.getView(R.id.tv_application_index);
        }
    }

    /**
     * Section headers use their own layout, separate from the card's own headerPanel.
     */
    public View createHeaderView() {
        return View.inflate(context, R.layout.layout_question_section_header, null);
    }

    public ViewHolder createHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    /**
     * A position past the end is clamped to the last row, and an empty list makes get(-1) throw.
     * The title is sectionTitle for "0", "10" or useSectionTitle, groupTitle for "1" or "2", and
     * sectionName otherwise. The count is groupQuestionCount.
     */
    public void bindHeaderView(int section, ViewHolder holder) {
        int pos = 0;
        if (section >= questionList.size()) {
            pos = questionList.size() - 1;
        } else {
            pos = section;
        }
        HeaderViewHolder item = (HeaderViewHolder) holder;
        MultiQuestionInfo info = questionList.get(pos);
        if (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10") || info.useSectionTitle) {
            item.titleView.setText(info.sectionTitle);
        } else if (TextUtils.equals(info.sectionType, "1") || TextUtils.equals(info.sectionType, "2")) {
            item.titleView.setText(info.groupTitle);
        } else {
            item.titleView.setText(info.sectionName);
        }
        final String countText = formatCount(info.groupQuestionCount);
        item.countView.setText(countText);
        // The ks tip appears only for vacation homework here, while updatePinnedHeader shows it
        // for any type.
        if (TextUtils.equals(info.sectionTitle, "口算练习")) {
            item.sectionTipView.setVisibility(showKsTip ? View.VISIBLE : View.GONE);
            if (TextUtils.equals("homework_type_vacation", getHomeworkType())) {
                item.ksTipLayout.setVisibility(View.VISIBLE);
                // The tip runs from question 1 to the group's groupQuestionCount, so 20 gives
                // "1-20题…".
                item.ksTipView.setText("1-" + info.groupQuestionCount + "题为根据每位学生薄弱点生成的个性化口算题");
            } else {
                item.ksTipLayout.setVisibility(View.GONE);
            }
        } else {
            item.sectionTipView.setVisibility(View.GONE);
            item.ksTipLayout.setVisibility(View.GONE);
        }
        // Uses the same showIconLeft flag as the card's panelCircle.
        if (showIconLeft) {
            item.iconLeft.setVisibility(View.VISIBLE);
        } else {
            item.iconLeft.setVisibility(View.GONE);
        }
    }

    /**
     * Clamps the position like bindHeaderView, then finds the header row by sectionType: a title
     * scan for "0", "10" or useSectionTitle, a groupTitle probe for "1", and
     * findSectionHeaderPosition for the rest.
     */
    public int getHeaderPosition(int section) {
        int targetSection = 0;
        if (section >= questionList.size()) {
            targetSection = questionList.size() - 1;
        } else {
            targetSection = section;
        }
        if (TextUtils.equals(questionList.get(targetSection).sectionType, "0") ||
                TextUtils.equals(questionList.get(targetSection).sectionType, "10") ||
                questionList.get(targetSection).useSectionTitle) {
            // the header is the first item carrying the same section title
            String itemTitle = questionList.get(targetSection).sectionTitle;
            // The scan always finds at least targetSection itself, so the result is never past it.
            // With titles A, A, B, B, B, position 4 gives 2.
            int pos = 0;
            for (int i = 0; i < questionList.size(); i++) {
                if (TextUtils.equals(questionList.get(i).sectionTitle, itemTitle)) {
                    pos = i;
                    break;
                }
            }
            return pos;
        } else if (TextUtils.equals(questionList.get(targetSection).sectionType, "1")) {
            MultiQuestionInfo info = new MultiQuestionInfo();
            MultiQuestionInfo current = questionList.get(targetSection);
            current.sectionName = current.groupTitle;
            info.sectionName = current.groupTitle;
            return questionList.indexOf(info);
        } else {
            return findSectionHeaderPosition(targetSection);
        }
    }

    /**
     * Looks up the row equal to a probe whose sectionName is this row's parentSectionName. It is
     * protected so that subclasses can change the lookup, and gives -1 when nothing matches.
     */
    protected int findSectionHeaderPosition(int section) {
        MultiQuestionInfo info = new MultiQuestionInfo();
        info.sectionName = questionList.get(section).parentSectionName;
        return questionList.indexOf(info);
    }

    /**
     * Holds the section header views that bindHeaderView fills. updatePinnedHeader looks up the
     * same ids directly.
     */
    public static class HeaderViewHolder extends ViewHolder {

        public TextView titleView, countView, ksTipView;
        public View sectionTipView;
        public View ksTipLayout;
        public View iconLeft;

        public HeaderViewHolder(View header) {
            titleView = (TextView) header.findViewById(R.id.tv_section_title);
            countView = (TextView) header.findViewById(R.id.tv_section_total_count);
            ksTipView = (TextView) header.findViewById(R.id.tv_ks_tip);
            sectionTipView = header.findViewById(R.id.tv_section_tip);
            ksTipLayout = header.findViewById(R.id.ks_tip_layout);
            iconLeft = header.findViewById(R.id.icon_left);
        }
    }

    /**
     * A linear scan that returns the first row whose questionId equals key. A null key matches a
     * row with a null questionId, and no match gives null.
     */
    public MultiQuestionInfo findQuestionByKey(String key) {
        List<MultiQuestionInfo> infos = getQuestionList();
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (TextUtils.equals(key, infos.get(i).questionId)) {
                    return infos.get(i);
                }
            }
        }
        return null;
    }

    /**
     * True for the first row of a run of sectionType "1" rows whose parents have type 13, 36 or 44
     * and the same parent questionId. nextItem holds the row at pos - 1. Rows 5 and 6 under parent
     * P give true and then false.
     */
    public boolean isReadingGroupStart(int pos) {
        MultiQuestionInfo info = questionList.get(pos);
        if (!TextUtils.equals(info.sectionType, "1")) {
            return false;
        }
        if (info.parent != null &&
                (info.parent.questionType == 13 || info.parent.questionType == 36 || info.parent.questionType == 44)) {
            if (pos == 0) {
                return true;
            }
            MultiQuestionInfo nextItem = questionList.get(pos - 1);
            if (nextItem.parent != null &&
                    (nextItem.parent.questionType == 13
                            || nextItem.parent.questionType == 36
                            || nextItem.parent.questionType == 44) &&
                    TextUtils.equals(info.parent.questionId, nextItem.parent.questionId)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * True for every row of such a run, not only the first. It drives the hidden select icon and
     * the missing rate.
     */
    public boolean isGroupedQuestion(int pos) {
        MultiQuestionInfo info = questionList.get(pos);
        if (!TextUtils.equals(info.sectionType, "1")) {
            return false;
        }
        if (info.parent != null &&
                (info.parent.questionType == 13 || info.parent.questionType == 36 || info.parent.questionType == 44)) {
            return true;
        }
        return false;
    }

    /**
     * Same run test as isReadingGroupStart, but for parents of type 43.
     */
    private boolean isSeriesStart(int pos) {
        MultiQuestionInfo info = questionList.get(pos);
        if (!TextUtils.equals(info.sectionType, "1")) {
            return false;
        }
        if (info.parent != null && info.parent.questionType == 43) {
            if (pos == 0) {
                return true;
            }
            MultiQuestionInfo nextItem = questionList.get(pos - 1);
            if (nextItem.parent != null &&
                    nextItem.parent.questionType == 43 &&
                    TextUtils.equals(info.parent.questionId, nextItem.parent.questionId)) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * The title and count come from the header row found by getHeaderPosition. The useSectionTitle
     * test reads the visible row at pos, while sectionType is read from the header row.
     */
    public void updatePinnedHeader(View parent, int section) {
        int pos = 0;
        if (section >= questionList.size()) {
            pos = questionList.size() - 1;
        } else {
            pos = section;
        }
        TextView contentText = (TextView) parent.findViewById(R.id.tv_section_title);
        TextView countText = (TextView) parent.findViewById(R.id.tv_section_total_count);
        View sectionTip = parent.findViewById(R.id.tv_section_tip);
        TextView ksTipText = (TextView) parent.findViewById(R.id.tv_ks_tip);

        View view = parent.findViewById(R.id.ks_tip_layout);
        int targetItemPos = getHeaderPosition(pos);
        MultiQuestionInfo info = questionList.get(targetItemPos);

        if (TextUtils.equals(info.sectionType, "0") || TextUtils.equals(info.sectionType, "10") || questionList.get(pos).useSectionTitle) {
            contentText.setText(info.sectionTitle);
        } else if (TextUtils.equals(info.sectionType, "1") || TextUtils.equals(info.sectionType, "2")) {
            contentText.setText(info.groupTitle);
        } else {
            contentText.setText(info.sectionName);
        }

        final String itemCountText = formatCount(info.groupQuestionCount);
        countText.setText(itemCountText);

        if (TextUtils.equals(info.sectionTitle, "口算练习")) {
            sectionTip.setVisibility(showKsTip ? View.VISIBLE : View.GONE);
            view.setVisibility(View.VISIBLE);
            // Unlike bindHeaderView, the pinned copy shows the 口算练习 tip whatever the homework type
            // is. The range runs from 1 to the group's groupQuestionCount, so 20 gives "1-20题…".
            ksTipText.setText("1-" + info.groupQuestionCount + "题为根据每位学生薄弱点生成的个性化口算题");
        } else {
            sectionTip.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Turns on the index text; sortMode also shows numbers without it.
     */
    public void setShowIndexText(boolean showIndexText) {
        this.showIndexText = showIndexText;
    }

    /**
     * A null listener is allowed, because every handler checks it before calling.
     */
    public void setCallbackListener(OnCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setShowKsTip(boolean showKsTip) {
        this.showKsTip = showKsTip;
    }

    public void setVideoListener(OnVideoActionListener listener) {
        this.videoListener = listener;
    }

    public void setReadingMoreListener(OnReadingMoreListener listener) {
        this.readingMoreListener = listener;
    }

    /**
     * A null type is accepted; TextUtils.equals then matches none of the literals.
     */
    public void setHomeworkType(String homeworkType) {
        this.homeworkType = homeworkType;
    }

    public String getHomeworkType() {
        return this.homeworkType;
    }

    /**
     * Receives the row's info when its video cover is tapped.
     */
    public static interface OnVideoActionListener {
        public void onVideoAction(MultiQuestionInfo info);
    }

    /**
     * Receives the parent question of a reading group whose showType is 3.
     */
    public static interface OnReadingMoreListener {
        public void onReadingMore(MultiQuestionInfo info);
    }


    /**
     * True only when homeworkType is "50", "homework_type_math_generic_new" or
     * "HOMEWORK_TYPE_RECOMMEND" and the row has a non-empty questionTypeName. An empty
     * questionTypeName under type "50" gives false.
     */
    public boolean hasAnalysisText(MultiQuestionInfo questionInfo) {
        return (TextUtils.equals("50", getHomeworkType())
                || TextUtils.equals("homework_type_math_generic_new", getHomeworkType())
                || TextUtils.equals("HOMEWORK_TYPE_RECOMMEND", getHomeworkType())) && !TextUtils.isEmpty(questionInfo.questionTypeName);
    }

    /**
     * Also hides both revise buttons on cards outside select mode.
     */
    public void setIndexHidden(boolean indexHidden) {
        this.indexHidden = indexHidden;
    }

    public void setHideRightRate(boolean hideRightRate) {
        this.hideRightRate = hideRightRate;
    }

    /**
     * Also hides the revise buttons, and shows the numbered type title when hasAnalysisText is
     * false.
     */
    public void setShowNumberedTitle(boolean showNumberedTitle) {
        this.showNumberedTitle = showNumberedTitle;
    }

    public void setHideQuestionTitle(boolean hideQuestionTitle) {
        this.hideQuestionTitle = hideQuestionTitle;
    }

    /**
     * 纠错入口在有题型解析时也显示
     */
    public void setShowFeedback(boolean showFeedback) {
        // Only the card's feedbackView honours this flag. The type 10 applicationFeedback stays
        // hidden whenever hasAnalysisText is true.
        this.showFeedback = showFeedback;
    }

    /**
     * 排序模式下题号按列表顺序显示
     */
    public void setSortMode(boolean sortMode) {
        // The position-based numbering does not apply to "口算练习" rows or type 10 rows.
        this.sortMode = sortMode;
    }

    /**
     * 乱序后题目不再按章节分组，隐藏章节头
     */
    public void setRandomSort(boolean randomSort) {
        // Only the card's headerPanel reads this flag. bindHeaderView and updatePinnedHeader do
        // not.
        this.randomSort = randomSort;
    }
}

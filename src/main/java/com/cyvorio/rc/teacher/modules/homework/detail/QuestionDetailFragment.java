/*
 * Shows a teacher how the class answered one homework question: the question is rendered in a list
 * header, the answer buckets appear in a grid with percentages, and the students in the selected
 * bucket fill the list below. onViewCreatedImpl builds the header, reads the arguments, renders
 * the question and its grids, then calls loadDefaultData. onProcess builds the request for the
 * result data and onGet turns the response into OnlineQuestionResults before fillDetailItems
 * groups it by bucket. itemsByKey, studentResultsByKey, displayItems and studentResults are shared
 * state. studentResults is the very list held by resultAdapter, so it is refilled in place and the
 * adapter is notified after each change. createHeaderView must run before readArguments and
 * renderQuestion, because both rely on the views it caches.
 */
package com.cyvorio.rc.teacher.modules.homework.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.service.audio.PlayerBusService;
import com.cyvorio.base.coretext.AudioBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChoiceItem;
import com.cyvorio.rc.teacher.modules.beans.OnlineFillDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineQuestionResults;
import com.cyvorio.rc.teacher.modules.beans.PreviewNewWordInfo;
import com.cyvorio.rc.teacher.modules.beans.QuestionDetailItem;
import com.cyvorio.rc.teacher.modules.dialog.ReadTipDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.QuestionResultAdapter;
import com.cyvorio.rc.teacher.modules.homework.assign.ErrorQuestionFeedbackFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.DictationVoiceView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnEssayView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.EnSentenceBlanksView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.VoiceView;
import com.cyvorio.rc.teacher.modules.homework.preview.widgets.listentext.ListenTextQuestionView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.MultiAutoBreakLayout;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionDetailFragment extends BaseUIFragment<UIFragmentHelper> {
	protected ImageView dropArrow;
	protected ViewGroup showCompleteContainer;
	protected TextView indexText;
	protected ViewGroup questionContainer;
	protected TextView expandContractText;
	protected ViewGroup partQuestionContainer;
	protected GridView answerOptionGrid, pinnedAnswerOptionGrid;
	/**
	 * rightAnswer and answerFormat are copied from the question in readArguments. rightAnswer is
	 * parsed as a JSON array of choices for the choice types, and it is also searched as plain
	 * text in fillDetailItems.
	 */
	protected String homeworkId, answerFormat, rightAnswer;
	protected ListView resultListView;
	protected OnlineHomeworkDetail.Question question;
	protected OnlineQuestionResults questionResults;

	protected QuestionTextView questionTextView, makeSentenceView;
	protected VoiceView voiceView;
	protected DictationVoiceView dictationVoiceView;
	protected TextView makeSentenceText;
	protected int mathHomeworkType;
	protected String subjectType;
	protected ArrayList<ChoiceItem> choiceItems;

	protected QuestionResultAdapter resultAdapter;
	protected AnswerOptionAdapter answerOptionAdapter;
	protected String questionType;
	/**
	 * Holds the upper-cased correct choice letters, filled only for question types 1, 23, 63 and
	 * 24. For every other type the list stays empty, so no choice key is ever marked right through
	 * it.
	 */
	protected List<String> correctChoices = new ArrayList<String>();
	/**
	 * Maps a bucket key (a choice letter, or a bucket name from the results) to its grid item. A
	 * later result with the same key replaces the earlier one, and the same happens in
	 * studentResultsByKey.
	 */
	protected HashMap<String, QuestionDetailItem> itemsByKey =
			new HashMap<String, QuestionDetailItem>();
	/**
	 * The buckets in grid order. A grid position indexes straight into this list, both in
	 * onOptionSelected and for the adapter's selected index.
	 */
	protected List<QuestionDetailItem> displayItems =
			new ArrayList<QuestionDetailItem>();
	protected HashMap<String, List<OnlineQuestionResults.StudentQuestionResult>> studentResultsByKey =
			new HashMap<String, List<OnlineQuestionResults.StudentQuestionResult>>();
	/**
	 * The list backing resultAdapter. Index 0 is always a summary row with itemType 1, and the
	 * students of the selected bucket follow it.
	 */
	protected List<OnlineQuestionResults.StudentQuestionResult> studentResults =
			new ArrayList<OnlineQuestionResults.StudentQuestionResult>();
	protected LinearLayout questionSelectLayout,listeningSortLayout;
	protected MultiAutoBreakLayout optionsLayout;
	protected ListenTextQuestionView listenTextView;
	protected String questionBody;
	protected QuestionReadingView readingView;
	protected ReadTipDialog readTipDialog;
	protected int homeworkIndex;
	protected PlayerBusService playerBusService;
	/**
	 * Tracks whether the question area is expanded, so each tap on the expand control flips it
	 * through toggleDetails.
	 */
	private boolean expanded = false;
    public EnSentenceBlanksView sentenceBlanksView;
    public EnEssayView essayView;
    public TextView courseSectionNameText;
    @Override
    @SuppressLint("WrongConstant")
    public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// This service is stopped when the report button is tapped and whenever the fragment stops
		// being visible, so question audio does not keep playing.
		playerBusService = (PlayerBusService) getActivity().getSystemService("player_bus");
	}
	
	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View v = View.inflate(getActivity(),
				R.layout.fragment_question_detail_new, null);
		return v;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		AudioBlock.clear();
		getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getBoxTitleBar().setTitle("答题分布");

		getUIFragmentHelper().getBoxTitleBar().setRightText(
				"报错", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The report action does nothing without arguments. When arguments exist
						// it stops audio, logs two analytics events tagged with the current
						// questionType, and then opens the feedback screen.
						if (getArguments() != null) {
							 try {
                                 playerBusService.stop();
                             } catch (Exception e) {
                                 e.printStackTrace();
                             }
							// 友盟统计
							HashMap<String, String> map = new HashMap<String,String>();
							map.put("questionType", questionType);
							UmengUtils.logEvent(EventConsts.answerDetailReportMistake, map);
							// 新统计
							BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.reportMistake, map, false);

							// The feedback fragment receives the serialized question, the
							// question's pageIndex as a string, and the homework id.
							Bundle bundle = new Bundle();
							bundle.putSerializable("question", question);
							bundle.putString("question_no",question.pageIndex + "");
							bundle.putString("homework_id", homeworkId);

							ErrorQuestionFeedbackFragment f = BaseUIFragment
									.newFragment(
											getActivity(),
											ErrorQuestionFeedbackFragment.class);
							f.setArguments(bundle);
							showFragment(f);
						}
					}
				});

		getUIFragmentHelper().getBoxTitleBar().getRightTextView().setTextColor(getResources().getColor(R.color.color_right_answer));
		resultListView = (ListView) view.findViewById(R.id.loadmore_listview);
		// The header has to be created before the expand control gets its click listener, because
		// createHeaderView is what assigns showCompleteContainer.
		final View header = createHeaderView();
		resultListView.addHeaderView(header);
		
		showCompleteContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDetails(!expanded);
			}
		});	

		// readArguments fills question and homeworkIndex, and renderQuestion reads both, so this
		// order is required.
		readArguments();
		renderQuestion();
		
		// The adapter is given the studentResults list itself. fillDetailItems and
		// onOptionSelected then change that list directly and only call notifyDataSetChanged.
		resultAdapter = new QuestionResultAdapter(this.getActivity(), studentResults);
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount,
					int totalItemCount) {
				// pinnedAnswerOptionGrid stays null until renderQuestion has found a question. The
				// pinned copy is shown once the header's bottom edge is closer to the list top
				// than the grid is tall. For example, a header bottom of 100px against a 165px
				// grid gives -65, which shows the copy.
				if (pinnedAnswerOptionGrid != null) {
					if (header.getBottom() - answerOptionGrid.getHeight() < 0) {
						pinnedAnswerOptionGrid.setVisibility(View.VISIBLE);
					} else {
						pinnedAnswerOptionGrid.setVisibility(View.GONE);
					}
				}
			}
		});
		loadDefaultData(2);
	}
	protected View createHeaderView(){
		// Inflates the header layout and caches every question host view in fields. renderQuestion
		// later toggles these views by question type.
		View header = View.inflate(getContext(), R.layout.fragment_question_detial_new_header, null);
		indexText = (TextView) header.findViewById(R.id.index_txt);
		questionTextView = (QuestionTextView) header.findViewById(R.id.qtv);
		questionSelectLayout = (LinearLayout)header.findViewById(R.id.ll_question_select);
		questionContainer = (ViewGroup) header.findViewById(R.id.ll_container);
		showCompleteContainer = (ViewGroup)header.findViewById(R.id.show_complete_but_container);
		dropArrow = (ImageView)header.findViewById(R.id.drop_arrow);
		expandContractText = (TextView)header.findViewById(R.id.tv_expand_contract_details);
		partQuestionContainer = (RelativeLayout)header.findViewById(R.id.part_question_view);
		makeSentenceText = (TextView)header.findViewById(R.id.tv_make_sentence);
		makeSentenceView = (QuestionTextView) header.findViewById(R.id.qtv_make_sentence);
		optionsLayout = (MultiAutoBreakLayout) header.findViewById(R.id.mb_options);
		listeningSortLayout = (LinearLayout) header.findViewById(R.id.ll_question_listening_sort);
		readingView = (QuestionReadingView) header.findViewById(R.id.ll_reading);
		voiceView =  (VoiceView) header.findViewById(R.id.ll_en_voice);
		dictationVoiceView = (DictationVoiceView) header.findViewById(R.id.ll_en_dictation_voice);
		listenTextView = (ListenTextQuestionView) header.findViewById(R.id.ltqv);
        courseSectionNameText = (TextView) header.findViewById(R.id.tv_courseSectionName);
        sentenceBlanksView = header.findViewById(R.id.ll_blank_view);
        essayView = header.findViewById(R.id.ll_essay_view);
		return header;
	}
	/**
	 * Missing keys leave the string fields null and the int fields at 0 (Bundle.getInt's default).
	 * A null question leaves choiceItems, rightAnswer, questionBody and answerFormat unset.
	 */
	protected void readArguments() {
		Bundle data = getArguments();
		if (data != null) {
			homeworkId = data.getString("homework_id");
			question = (OnlineHomeworkDetail.Question) data.getSerializable("question");
			mathHomeworkType = data.getInt("math_homework_type");
			if(question!=null){
				choiceItems = question.choiceList;
				rightAnswer = question.rightAnswer;
				questionBody = question.content;
				answerFormat = question.answerTemplate;
			}
			subjectType = data.getString("subject_type");
			homeworkIndex = data.getInt("homework_index");
		}
	}

	/**
	 * The first branch whose questionType matches decides which host view receives the question.
	 * Each branch shows its own host and hides the views it does not use. Afterwards both answer
	 * grids get a shared adapter and click handling, which fillDetailItems relies on later.
	 */
	protected void renderQuestion() {
		indexText.setText(homeworkIndex+"");
        // The index text is filled in but always hidden.
        indexText.setVisibility(View.GONE);
		if (question != null) {
		    questionSelectLayout.setVisibility(View.GONE);
			if(question.questionType != 3 && question.questionType != 74){
				makeSentenceView.setVisibility(View.GONE);
			}
			if(question.questionType == 3 || question.questionType == 74){
                makeSentenceText.setVisibility(View.VISIBLE);
                optionsLayout.setVisibility(View.VISIBLE);
                makeSentenceView.setVisibility(View.VISIBLE);
				// Types 3 and 74 put the question body in questionTextView, the options in
				// optionsLayout, and the sentence in makeSentenceView.
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, optionsLayout, makeSentenceView);
			}else if(question.questionType == 16 ||question.questionType == 25
					||question.questionType == 73){//听力排序
                listeningSortLayout.setVisibility(View.VISIBLE);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, listeningSortLayout, null);
			}else if(question.questionType == 17 ||question.questionType == 30){
                questionTextView.setVisibility(View.GONE);
                readingView.setVisibility(View.VISIBLE);
                makeSentenceText.setVisibility(View.GONE);
                // The reading view is bound 300ms later, posted on its own message queue, with its
                // rate and title turned off first.
                readingView.postDelayed(new Runnable() {
					@Override
					public void run() {
                        readingView.setShowRate(false);
                        readingView.setShowTitle(false);
						readingView.bindHomeworkInfo(question.readingHomework);
					}
				}, 300);
			}else if(question.questionType == 12 ||question.questionType == 72){
                optionsLayout.setVisibility(View.VISIBLE);
                makeSentenceText.setVisibility(View.VISIBLE);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, questionContainer, optionsLayout);
			}else if(question.questionType == 2 ||question.questionType == 28
				||question.questionType == 64){
                optionsLayout.setVisibility(View.VISIBLE);
                makeSentenceText.setVisibility(View.VISIBLE);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, this.questionSelectLayout, this.optionsLayout);
			}else if(question.questionType == 12 ||question.questionType == 72){
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, questionContainer, optionsLayout);
			}else if(question.questionType == 18 ||question.questionType == 19){
                questionTextView.setVisibility(View.GONE);
                makeSentenceText.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);
                voiceView.setShowTitle(true);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, voiceView, null);
                // This layout listener runs once: after the first layout pass it compares the
                // voice view's height with questionContainer's height. If the voice content is
                // shorter it hides the expand control, and then the listener removes itself.
                showCompleteContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(voiceView.getHeight()<questionContainer.getHeight()){//试题高度小于容器高度时,隐藏展开区域
                            showCompleteContainer.setVisibility(View.GONE);
						}else{
                            showCompleteContainer.setVisibility(View.VISIBLE);
						}
                        showCompleteContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}else if(question.questionType == 65){
                dictationVoiceView.setVisibility(View.VISIBLE);
                questionTextView.setVisibility(View.GONE);
                makeSentenceText.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                voiceView.setVisibility(View.GONE);
                QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, dictationVoiceView, null );
			}else if(question.questionType == 22){
                makeSentenceText.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
				// Type 22 does not use the factory. Instead it parses the content and builds
				// inline markup of #{json}# paragraph tokens in this order: a hint paragraph, an
				// audio paragraph with audioUrl, a large title with firstLetter, and a grey line
				// with bracketText.
				PreviewNewWordInfo detailInfo = new PreviewNewWordInfo();
				String xmlStr = question.content;
				detailInfo.parseJson(xmlStr);
				String audioStartStr = "#{\"type\":\"para_begin\",\"style\":\"chinese_audio\",\"align\":\"left\",\"margin\":24}#";
				String audioEndStr = "#{\"type\":\"para_end\"}#";
				String audioStr = audioStartStr + "#{\"type\":\"audio\",\"src\":\"" + detailInfo.audioUrl + "\"}#" + audioEndStr;

				String titleStarStr = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":34,\"align\": \"left\",\"color\":\"#333333\"}#";
				String titleEndStr = "#{\"type\":\"para_end\"}#";
				String titleStr = titleStarStr + detailInfo.firstLetter + titleEndStr;

				String extraStartStr = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":24,\"align\": \"left\",\"color\":\"#9d9ea1\"}#";
				String extraEndStr = "#{\"type\":\"para_end\"}#";
				String extraStr = extraStartStr + detailInfo.bracketText + extraEndStr;

				StringBuffer buffer = new StringBuffer();
				String hintStartStr = "#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":26,\"align\": \"left\",\"color\":\"#9d9ea1\"}#";
				String hintEndStr = "#{\"type\":\"para_end\"}#";
				String hintStr = hintStartStr + "认读生字" + hintEndStr;
				buffer.append(hintStr).append(audioStr).append(titleStr).append(extraStr);
				questionTextView.getPageBuilder(buffer.toString()).build();
			}else if(question.questionType == 21){
				makeSentenceText.setVisibility(View.GONE);
				questionTextView.getPageBuilder("#{\"type\":\"para_begin\",\"style\":\"chinetext\",\"size\":26,\"align\": \"left\",\"color\":\"#9d9ea1\"}#听课文#{\"type\":\"para_end\"}#").build();
                listenTextView.setVisibility(View.VISIBLE);
				// For type 21 the report button is hidden and the listen-text view gets this
				// fragment. The part container is set to wrap content so it is not held at the
				// collapsed height.
				getUIFragmentHelper().getBoxTitleBar().setRightTextVisible(false);
				listenTextView.bindQuestion(question,this);
				ViewGroup.LayoutParams lp = partQuestionContainer.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				partQuestionContainer.setLayoutParams(lp);
			}else if(question.questionType == 61){
                questionTextView.setVisibility(View.GONE);
                makeSentenceText.setVisibility(View.GONE);
                makeSentenceView.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                sentenceBlanksView.setVisibility(View.VISIBLE);
				QuestionFactory.dispatchQuestionWithSubView(question,questionTextView,"questionDetail",null,sentenceBlanksView,null);
			}else if(question.questionType == 60){
                questionTextView.setVisibility(View.GONE);
                makeSentenceText.setVisibility(View.GONE);
                makeSentenceView.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                essayView.setVisibility(View.VISIBLE);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, "questionDetail", null, essayView,null);
			}else if(question.questionType == 20){
                questionTextView.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);
                makeSentenceText.setVisibility(View.GONE);
                voiceView.setShowTitle(true);
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, null, null, voiceView, null);
                // This is the same one-shot height check used for types 18 and 19: it shows the
                // expand control only when the voice view is at least as tall as
                // questionContainer.
                showCompleteContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if(voiceView.getHeight()<questionContainer.getHeight()){//试题高度小于容器高度时,隐藏展开区域
                            showCompleteContainer.setVisibility(View.GONE);
						}else{
                            showCompleteContainer.setVisibility(View.VISIBLE);
						}
                        showCompleteContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			} else {
                makeSentenceText.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
				// Every type not matched above goes into questionSelectLayout, tagged with
				// getSourceTag().
				QuestionFactory.dispatchQuestionWithSubView(question, questionTextView, getSourceTag(),
						null, this.questionSelectLayout, null);
			}

			if (question.questionType == 1
					|| question.questionType == 23
					|| question.questionType == 63
					|| question.questionType == 24) {
				// correctChoices is parsed only for these four types, so fillDetailItems can mark
				// the right letters.
				correctChoices = parseChoices(rightAnswer);
			}

			// Both grids are looked up from the fragment's root view, not from the header.
			answerOptionGrid = (GridView)getView().findViewById(R.id.answer_option_grid);
			pinnedAnswerOptionGrid = (GridView)getView().findViewById(R.id.pinned_head_answer_option_grid);

			answerOptionAdapter = new AnswerOptionAdapter(getActivity());
			answerOptionGrid.setAdapter(answerOptionAdapter);
			// Both grids use one adapter instance, so a click on either grid moves the highlight
			// in both and reloads the student list through onOptionSelected.
			answerOptionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					answerOptionAdapter.setSelectedIndex(position);
					onOptionSelected(position);
				}
			});

			pinnedAnswerOptionGrid.setAdapter(answerOptionAdapter);
			pinnedAnswerOptionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					answerOptionAdapter.setSelectedIndex(position);
					onOptionSelected(position);
				}
			});
			// Types 22 and 21 never show the expand control, whatever their height.
			if(question.questionType == 22 ||question.questionType == 21){
                showCompleteContainer.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public BaseObject onProcess(int arg0, int arg1, Object... arg2) {
		if(mathHomeworkType != 1){
			String url = OnlineServices.getHomeworkQuestionResultUrl(homeworkId,question.questionId);
			return new DataAcquirer<OnlineQuestionResults>().acquire(url,
					new OnlineQuestionResults(), -1L);
		} else {
			if(mathHomeworkType == 1 && question != null
					&& question.questionType == 1){
				String url = OnlineServices.getChoiceDetailUrl(homeworkId,question.questionId,mathHomeworkType);
				return new DataAcquirer<BaseObject>().acquire(url, new BaseObject(), -1L);
			} else {
				String url = OnlineServices.getFillinDetailUrl(homeworkId,question.questionId,mathHomeworkType);
				return new DataAcquirer<OnlineFillDetailInfo>().acquire(url, new OnlineFillDetailInfo(), -1L);
			}
		}
	}

	/**
	 *从选择题的返回数据中获得各选项人数、及对应的学生id，构建符合现有逻辑的json
	 */
	private JSONArray buildChoiceStats(JSONObject json){
		// Turns the CList, BList and AList arrays into three result entries, in the order C, B, A.
		// Each entry holds its student list, its percent of all three lists combined, and a name
		// string that parseFirstChoice reads back as the letter. Example: lengths 2, 1 and 1 give
		// a total of 4 and percents 50, 25 and 25.
		JSONArray resultList = new JSONArray();
		//每条记录的数组
		JSONArray firstLevelList = json.optJSONObject("data").optJSONArray("CList");
		JSONArray secondLevelList = json.optJSONObject("data").optJSONArray("BList");
		JSONArray thirdLevelList = json.optJSONObject("data").optJSONArray("AList");
		// The method returns null only when all three arrays are absent. Otherwise an absent array
		// counts as empty.
		if(firstLevelList == null && secondLevelList == null && thirdLevelList == null){
			return null;
		} else {
			if (firstLevelList == null) firstLevelList = new JSONArray();
			if (secondLevelList == null) secondLevelList = new JSONArray();
			if (thirdLevelList == null) thirdLevelList = new JSONArray();
			// totalCount is a float, so the percent is computed with float division rather than
			// integer division, which would truncate 1/4 to 0.
			float totalCount = firstLevelList.length() + secondLevelList.length() + thirdLevelList.length() ;
			JSONObject correctResultObj = new JSONObject();
			JSONObject secKindObj = new JSONObject();
			JSONObject thirKindObj = new JSONObject();
			try {
				correctResultObj.put("list", firstLevelList);
				correctResultObj.put("percent", (firstLevelList.length() / totalCount) * 100);
				correctResultObj.put("name", "[{\"blank_id\":1,\"choice\":\"C\"}]");
				resultList.put(correctResultObj);
				secKindObj.put("list", secondLevelList);
				secKindObj.put("percent", (secondLevelList.length() / totalCount) * 100);
				secKindObj.put("name", "[{\"blank_id\":1,\"choice\":\"B\"}]");
				resultList.put(secKindObj);
				thirKindObj.put("list", thirdLevelList);
				thirKindObj.put("percent", (thirdLevelList.length() / totalCount) * 100);
				thirKindObj.put("name", "[{\"blank_id\":1,\"choice\":\"A\"}]");
				resultList.put(thirKindObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		return resultList;
		}
	}


	/**统计选择题总数*/
	private int countChoiceTotal(JSONObject json){
		//每条记录的数组
		JSONArray firstLevelList = json.optJSONObject("data").optJSONArray("CList");
		JSONArray secondLevelList = json.optJSONObject("data").optJSONArray("BList");
		JSONArray thirdLevelList = json.optJSONObject("data").optJSONArray("AList");
		if (firstLevelList == null) firstLevelList = new JSONArray();
		if (secondLevelList == null) secondLevelList = new JSONArray();
		if (thirdLevelList == null) thirdLevelList = new JSONArray();
		return (firstLevelList.length() + secondLevelList.length() + thirdLevelList.length());
	}

	/**统计总数*/
	protected int getTotalCount(JSONObject json){
		//每条记录的数组
		JSONArray firstLevelList = json.optJSONObject("data").optJSONArray("errorList");
		JSONArray secondLevelList = json.optJSONObject("data").optJSONArray("rightList");
		if (firstLevelList == null) firstLevelList = new JSONArray();
		if (secondLevelList == null) secondLevelList = new JSONArray();
		return (firstLevelList.length() + secondLevelList.length());
	}
	/**
	 *	正确错误互斥型的统计，返回正确错误数，及对应的学生id，构建符合现有逻辑的json
	 */
	protected JSONArray buildErrorRightStats(JSONObject json){
		// Builds two result entries, error first and right second, each with its student list and
		// its percent of the combined total. Example: 3 wrong and 1 right give 75 and 25. The
		// names used here are the same keys fillDetailItems looks up for the non-choice buckets.
		// The method returns null only when both arrays are absent.
		JSONArray resultList = new JSONArray();
		//每条记录的数组
		JSONArray firstLevelList = json.optJSONObject("data").optJSONArray("errorList");
		JSONArray secondLevelList = json.optJSONObject("data").optJSONArray("rightList");
		if(firstLevelList == null && secondLevelList == null){
			return null;
		} else {
			if (firstLevelList == null) firstLevelList = new JSONArray();
			if (secondLevelList == null) secondLevelList = new JSONArray();
			float totalCount = firstLevelList.length() + secondLevelList.length() ;
			JSONObject errorObj = new JSONObject();
			JSONObject rightObj = new JSONObject();
			try {
				errorObj.put("list", firstLevelList);
				errorObj.put("percent", (firstLevelList.length() / totalCount) * 100);
				errorObj.put("name", "错误");
				resultList.put(errorObj);
				rightObj.put("list", secondLevelList);
				rightObj.put("percent", (secondLevelList.length() / totalCount) * 100);
				rightObj.put("name", "正确");
				resultList.put(rightObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultList;
		}
	}

	@Override
	public void onGet(int arg0, int arg1, BaseObject arg2, Object... arg3) {
		// For mathHomeworkType 1, the raw response is wrapped as data containing questionType,
		// list and totalCount, and parsed into a new OnlineQuestionResults. The questionType field
		// is then taken from the local question rather than from the server. If a JSONException
		// occurs, the partly built object is still parsed.
		super.onGet(arg0, arg1, arg2, arg3);

		if(mathHomeworkType != 1){
			parseResults(arg2);
		} else {
			if(mathHomeworkType == 1 && question != null
					&& question.questionType == 1){
				questionResults = new OnlineQuestionResults();
				JSONObject questionResultJson = new JSONObject();
				try {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("questionType",question.questionType+"");
					dataJSON.put("list", buildChoiceStats(new JSONObject(arg2.getJSON())));
					dataJSON.put("totalCount",countChoiceTotal(new JSONObject(arg2.getJSON())));
					questionResultJson.put("data", dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				questionResults.parse(questionResultJson);
				questionType = question.questionType+"";
			} else {
			questionResults = new OnlineQuestionResults();
			JSONObject questionResultJson = new JSONObject();
				try {
					JSONObject dataJSON = new JSONObject();
					dataJSON.put("questionType",question.questionType+"");
					dataJSON.put("list", buildErrorRightStats(new JSONObject(arg2.getJSON())));
					dataJSON.put("totalCount",getTotalCount(new JSONObject(arg2.getJSON())));
					questionResultJson.put("data", dataJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			questionResults.parse(questionResultJson);
			questionType = question.questionType+"";
			}
		}
		// The analytics event is logged only when a question type is known.
		if(!TextUtils.isEmpty(questionType)){
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("questionType", questionType);
			BoxLogUtils.logEventWithParams("8116", map,false);
		}

		// Runs in every case, after questionResults and questionType have been set by one of the
		// branches above.
		fillDetailItems();
	}

	protected void parseResults(BaseObject arg2) {
		// For these requests the acquired object already is an OnlineQuestionResults, and the
		// question type comes from it.
		questionResults = (OnlineQuestionResults) arg2;
		questionType = questionResults.questionType;
	}

	protected void fillDetailItems() {
		// The first pass keys each result. For types 1, 63 and 24 the key is the first choice
		// letter and the item is right if correctChoices contains it. For other types the key is
		// the result name, and the item is right only for the bucket whose name is the
		// right-bucket name.
		for (OnlineQuestionResults.QuestionResult result : questionResults.results) {
			QuestionDetailItem item;
			String key;
			if (TextUtils.equals(questionType, String.valueOf(1)) ||
					TextUtils.equals(questionType, String.valueOf(63)) ||
					TextUtils.equals(questionType, String.valueOf(24))) {
				key = parseFirstChoice(result.name);
				
				// The key is the first choice letter, upper-cased, taken from the result's JSON
				// name, for example "[{\"blank_id\":1,\"choice\":\"C\"}]" gives "C". It must match
				// ChoiceItem.label for the lookup below to find it.
				item = new QuestionDetailItem(key, (int) result.percent, correctChoices.contains(key));
			} else {
				key = result.name;
				item = new QuestionDetailItem(key, (int) result.percent, TextUtils.equals(key, "正确"));
			}
			itemsByKey.put(key, item);
			studentResultsByKey.put(key, result.students);
		}

		// For choice types the buckets follow choiceItems order, and a letter with no result gets
		// a 0% item. selectedIndex ends up as the fixed position of the last right letter, with A,
		// B, C and D mapped to 0 to 3 regardless of loop order. Letters outside A to D do not
		// change it. Example: a rightAnswer containing "B" selects index 1.
		int selectedIndex = 0;
		if (TextUtils.equals(questionType, String.valueOf(1)) ||
				TextUtils.equals(questionType, String.valueOf(63)) ||
				TextUtils.equals(questionType, String.valueOf(24))) {
			for (ChoiceItem item : choiceItems) {
				String key = item.label;
				if (itemsByKey.containsKey(key)) {
					QuestionDetailItem detailItem = itemsByKey.get(key);
					displayItems.add(detailItem);
				} else {
					displayItems.add(new QuestionDetailItem(key, 0, correctChoices.contains(key)));
				}
				// This is a substring test on the raw rightAnswer string, not a lookup in
				// correctChoices.
				boolean isRight = rightAnswer.contains(key);
				if (isRight) {
					switch (key) {
					case "A":
						selectedIndex = 0;
						break;
					case "B":
						selectedIndex = 1;
						break;
					case "C":
						selectedIndex = 2;
						break;
					case "D":
						selectedIndex = 3;
						break;
					}
				}
			}
		} else {
			// Non-choice types always show the error bucket first and the right bucket second,
			// using 0% placeholders when one is missing. The one exception is type "21", which
			// gets no error placeholder.
			if (itemsByKey.containsKey("错误")) {
				QuestionDetailItem detailItem = itemsByKey.get("错误");
				displayItems.add(detailItem);
			} else {
				if (!TextUtils.equals(questionType, "21")){
					displayItems.add(new QuestionDetailItem("错误", 0, false));
				}
			}
			if (itemsByKey.containsKey("正确")) {
				QuestionDetailItem detailItem = itemsByKey.get("正确");
				displayItems.add(detailItem);
			} else {
				displayItems.add(new QuestionDetailItem("正确", 0, true));
			}
		}

		answerOptionAdapter.setItems(displayItems);
		answerOptionAdapter.setSelectedIndex(selectedIndex);

		// The grid gets one column per bucket, so all buckets fit in a single row of both grids.
		answerOptionGrid.setNumColumns(displayItems.size());
		pinnedAnswerOptionGrid.setNumColumns(displayItems.size());

		// The first student list shown is the one for the preselected bucket. A bucket with no
		// students shows only the summary row.
		QuestionDetailItem selectedItem = displayItems.get(selectedIndex);
		String key = selectedItem.name;
		if (studentResultsByKey.containsKey(key)) {
			studentResults.addAll(studentResultsByKey.get(key));
		}
		// For types 12 and 72, each student row gets the question's choices attached, so the rows
		// can show the options.
		if (TextUtils.equals(questionType, "12") || TextUtils.equals(questionType, "72")) {
			for (OnlineQuestionResults.StudentQuestionResult item:studentResults){
				item.choiceList = choiceItems;
			}
		}

		// The summary row is inserted at index 0, after its studentCount is taken from the list
		// size, so the count covers only the students. onOptionSelected repeats this step for each
		// new bucket.
		OnlineQuestionResults.StudentQuestionResult resultTotal = new OnlineQuestionResults.StudentQuestionResult();
		resultTotal.itemType = resultTotal.viewType = 1;
		resultTotal.totalCount = questionResults.totalCount;
		resultTotal.studentCount = studentResults.size();
		studentResults.add(0, resultTotal);

		resultAdapter.setAnswerData(answerFormat, rightAnswer, questionType,question.content,subjectType);
		if((question.questionType == 17 ||question.questionType == 30) && question.readingHomework!=null){
			resultAdapter.setReadingInfoList(question.readingHomework.readingQuestions);
		}

		resultAdapter.notifyDataSetChanged();

		// The read tip appears only for types 6 and 4 when subjectType is "1", and
		// showReadTipDialog limits it further.
		if((TextUtils.equals(questionType, String.valueOf(6))
				|| TextUtils.equals(questionType, String.valueOf(4))) 
				&& "1".equals(subjectType)){
			showReadTipDialog();
		}
	}

	@Override
	public void onFail(int arg0, int arg1, BaseObject arg2, Object... arg3) {
		super.onFail(arg0, arg1, arg2, arg3);
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
	}

	/**
	 * Reads a JSON array of objects and collects each object's "choice" in upper case. Example:
	 * [{"choice":"a"},{"choice":"c"}] gives [A, C]. A parse error, or an element that is not an
	 * object, stops the loop and returns whatever was collected so far.
	 */
	private List<String> parseChoices(String rightAnswer) {
		List<String> choices = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(rightAnswer);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object  = array.optJSONObject(i);
				choices.add(object.optString("choice").toUpperCase());
			}
		} catch (Exception e) {
		}
		return choices;
	}
	
	/**
	 * Returns the upper-cased choice of the first array element. It returns null when the text is
	 * not a JSON array, the first element is not an object, or the choice is empty. A null key is
	 * still stored in itemsByKey.
	 */
	private String parseFirstChoice(String rightAnswer) {
		try {
			JSONArray array = new JSONArray(rightAnswer);
			JSONObject object  = array.optJSONObject(0);
			if(object != null){
				String choice = object.optString("choice");
				if(!TextUtils.isEmpty(choice)){
					return choice.toUpperCase();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Draws one grid cell per bucket, showing its name and percent. The name is coloured by
	 * correctness and the cell at selectedIndex is highlighted. Both grids use the same instance.
	 */
	class AnswerOptionAdapter extends SingleTypeAdapter<QuestionDetailItem> {
		int selectedIndex = 0;

		public AnswerOptionAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context, R.layout.answer_option_item, null);
				viewHolder.optionText = (TextView) convertView.findViewById(R.id.option_txt);
				viewHolder.rateText = (TextView) convertView.findViewById(R.id.rate_txt);
				viewHolder.textContainer = (ViewGroup) convertView.findViewById(R.id.txt_container);
				viewHolder.divider = convertView.findViewById(R.id.divider);
				viewHolder.container = (ViewGroup) convertView.findViewById(R.id.container);
				viewHolder.bottomDivider =  convertView.findViewById(R.id.bottom_divider);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every cell gets a fixed 55dp height, whatever its content.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					UIUtils.dip2px(55f));
		   convertView.setLayoutParams(params);

			QuestionDetailItem item = getItem(position);
			String key = item.name;
			viewHolder.optionText.setText(key);
			if (item.isRight) {
				viewHolder.optionText.setTextColor(getResources().getColor(R.color.color_right_answer));
			} else {
				viewHolder.optionText.setTextColor(getResources().getColor(R.color.red_fail));
			}

			// Labels are drawn at size 24 for type "1" and at 18 for every other type, such as
			// bucket names.
			if (TextUtils.equals(questionType, "1")) {
				viewHolder.optionText.setTextSize(24);
			} else {
				viewHolder.optionText.setTextSize(18);
			}

			viewHolder.rateText.setText(item.percent + "%");

			// The selected cell hides its bottom divider and gets one of two background tints
			// depending on whether its bucket is right. Other cells keep white with a divider.
			if (position == selectedIndex) {
                viewHolder.bottomDivider.setVisibility(View.INVISIBLE);
				if (item.isRight) {
					viewHolder.container.setBackgroundColor(0xffe3f3ff);
				} else {
					viewHolder.container.setBackgroundColor(0xffffe8ed);
				}
			} else {
                viewHolder.bottomDivider.setVisibility(View.VISIBLE);
				viewHolder.container.setBackgroundColor(getResources().getColor(R.color.white));
			}
			return convertView;
		}

		/**
		 * Setting the index redraws every cell, which moves the highlight in both grids at once.
		 */
		public void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
			notifyDataSetChanged();
		}

		private class ViewHolder {
			public TextView optionText;
			public TextView rateText;
			public ViewGroup textContainer;
			public View divider;
			public View bottomDivider;
			public ViewGroup container;
		}
	}

	/**
	 * Expanding sets the part container to wrap content and turns the arrow from 0 to 180 degrees.
	 * Collapsing fixes the container at 160dp and turns the arrow back. The animation lasts 30ms.
	 * The new state is saved so the next tap reverses it.
	 */
	private void toggleDetails(boolean expanding) {
		ViewGroup.LayoutParams lp = partQuestionContainer.getLayoutParams();
		ObjectAnimator oa ;
		if (expanding) {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			partQuestionContainer.setLayoutParams(lp);
			oa= ObjectAnimator.ofFloat(dropArrow, "rotation", new float[] { 0f,
							180f });
			expandContractText
			.setText(R.string.en_contract_question_detail);

		} else {
			lp.height = UIUtils.dip2px(160f);
			partQuestionContainer
			.setLayoutParams(lp);
			 oa = ObjectAnimator.ofFloat(dropArrow, "rotation", new float[]{
							180f, 0f });
			expandContractText.setText(R.string.tv_cat_question_details);
		}
		AnimatorSet set = new AnimatorSet();
		set.setDuration(30);
		set.playTogether(oa);
		set.start();
		expanded = expanding;
	}

	private void onOptionSelected(int position) {
		QuestionDetailItem item = displayItems.get(position);
		String key = item.name;
		// Clears and refills the adapter's own list with the chosen bucket's students. The summary
		// row is put back at index 0 with the bucket's student count, or 0 when the bucket has no
		// list.
		studentResults.clear();
		if (studentResultsByKey.containsKey(key)) {
			studentResults.addAll(studentResultsByKey.get(key));
		}
		OnlineQuestionResults.StudentQuestionResult resultTotal = new OnlineQuestionResults.StudentQuestionResult();
		resultTotal.itemType = resultTotal.viewType = 1;
		resultTotal.totalCount = questionResults.totalCount;
		if(studentResultsByKey != null && studentResultsByKey.get(key) != null) {
			resultTotal.studentCount = studentResultsByKey.get(key).size();
		} else {
			resultTotal.studentCount = 0;
		}

		studentResults.add(0, resultTotal);
		resultAdapter.notifyDataSetChanged();
		// getBottom minus getHeight is the grid's top. So the pinned copy is hidden when it is
		// showing and the inline grid's top is not at 0 in its parent.
		if (pinnedAnswerOptionGrid.getVisibility() == View.VISIBLE && answerOptionGrid.getBottom() != answerOptionGrid.getHeight()) {
			pinnedAnswerOptionGrid.setVisibility(View.GONE);
		}
	}

	private void showReadTipDialog(){
		// The flag is saved per user id and set before the dialog opens, so each user sees the tip
		// at most once. A previous tip dialog that is still showing is dismissed before a new one
		// opens.
		String key = Utils.getCurrentUserId() + "pref_read_tip";
		if(!PreferencesController.getDefaultInstance().getBoolean(key, false)){
			PreferencesController.getDefaultInstance().putBoolean(key, true);
			if(readTipDialog != null && readTipDialog.isShown()){
				readTipDialog.dismiss();
			}
			readTipDialog = DialogUtils.showReadTipDialog(getActivity());
			readTipDialog.show(QuestionDetailFragment.this);
		}
	}
	
	@Override
	public void setVisibleToUser(boolean isVisible) {
		super.setVisibleToUser(isVisible);
		// Audio stops only on hiding. Exceptions from the service are printed and ignored, so
		// hiding never fails because of playback.
		if(!isVisible){
			try {
                playerBusService.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
	}
	
	/**
	 * Supplies the tag that renderQuestion passes to the factory for question types without their
	 * own branch. This class returns an empty tag, and subclasses can override it.
	 */
	protected String getSourceTag() {
		return "";
	}
	
}

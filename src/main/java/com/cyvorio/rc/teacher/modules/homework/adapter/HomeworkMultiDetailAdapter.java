/*
 * Renders the rows of a homework detail list. Each item is either a group header or a content row,
 * and getItemViewType sends them to buildTypeView or buildContentView. Content rows are a
 * reading-passage header (-2), a classical-text video header (-4), or a question. For a question,
 * pickQuestionView shows one body view for its type and hides the rest, and QuestionFactory,
 * QuestionVerticalCalculationView or ProblemSolvingContainerView fills that body. Taps either open
 * detail pages through the host fragment's showFragment or go to the registered listeners. The
 * mode field and each item's isExpanded flag decide how reading passages behave, and
 * childAnswersCache keeps sub-question answers per list position.
 */
package com.cyvorio.rc.teacher.modules.homework.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.utils.Const;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.MainActivity;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineHomeworkDetail;
import com.cyvorio.rc.teacher.modules.beans.OnlineMultiHomeworkDetailInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlinePoemReadInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionReadingInfo;
import com.cyvorio.rc.teacher.modules.beans.ProblemSolvingBeans;
import com.cyvorio.rc.teacher.modules.beans.ReadingQuestionItem;
import com.cyvorio.rc.teacher.modules.homework.assign.ReadingSelectFragment;
import com.cyvorio.rc.teacher.modules.homework.daily.video.VideoPlayFragment;
import com.cyvorio.rc.teacher.modules.homework.exam.ReadEssayFragment;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.ProblemSolvingContainerView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionFactory;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionReadingView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionVerticalCalculationView;
import com.cyvorio.rc.teacher.modules.homework.multicourse.questionview.QuestionView;
import com.cyvorio.rc.teacher.modules.homework.poety.OriginPoetyFragment;
import com.cyvorio.rc.teacher.modules.homework.poety.PoemVideoFragment;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.StringUtils;
import com.nineoldandroids.view.ViewHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class HomeworkMultiDetailAdapter extends
		SingleTypeAdapter<OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo> {

	/**
	 * Used to inflate row layouts and to read colors and strings while binding.
	 */
	private Context context;

	/**
	 * When true, question rows show a 1-based number from questionIndex. When false, the index
	 * view is INVISIBLE, so it still keeps its space.
	 */
	private boolean showIndex;

	/**
	 * Host fragment. Its activity is used to create detail fragments, and its showFragment pushes
	 * them.
	 */
	private BaseUIFragment fragment;

	/**
	 * 折叠时的高度
	 */
	private int collapsedHeight;

	/**
	 * 题目显示的模式
	 */
	private String mode;

	/**
	 * Callers receive the item and its questionIndex, not the list position. The taps of question
	 * types 21, 22 and 116 use it.
	 */
	public static interface ItemClickListener {
		public void onItemClick(
				OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo,
				int position);
	}

	/**
	 * Receives the list position when the tip icon on a header row is tapped. That icon is shown
	 * only for the type name "听说".
	 */
	public static interface OnTipClickListener {
		void onTipClick(int position);
	}

	/**
	 * Fired when the video card at the top of a group of question rows is tapped. The call is
	 * skipped if no listener is set.
	 */
	public static interface OnVideoLayoutClickListener {
		void onVideoClick(
				OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo);
	}

	/**
	 * Compared with "3007" to hide the header type layout and with "46" to hide group dividers.
	 * The first constructor leaves it null, and then neither check matches.
	 */
	protected String homeworkCode;

	ItemClickListener itemClickListener;

	private OnTipClickListener tipClickListener;

	private OnVideoLayoutClickListener videoLayoutClickListener;

	public HomeworkMultiDetailAdapter(BaseUIFragment fragment, Context context, String mode) {
		super(context);
		this.context = context;
		this.fragment = fragment;
		// This 60dp height, in pixels, serves as the threshold and as the clipped height for
		// reading passages in expandable mode.
		collapsedHeight = UIUtils.dip2px(60.0f);
		// Compared with "1" when a reading header is bound. "1" makes the passage a link that
		// opens a page, and any other value makes it expand and collapse inline.
		this.mode = mode;
	}

	public HomeworkMultiDetailAdapter(BaseUIFragment fragment, Context context, String mode, String homeworkCode) {
		super(context);
		this.context = context;
		this.fragment = fragment;
		collapsedHeight = UIUtils.dip2px(60.0f);
		this.mode = mode;
		this.homeworkCode = homeworkCode;
	}

	public void setOnVideoLayoutClickListener(OnVideoLayoutClickListener listener) {
		videoLayoutClickListener = listener;
	}

	/**
	 * The flag is read at bind time, so rows already on screen change only after the adapter is
	 * refreshed.
	 */
	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	@Override
	public int getViewTypeCount() {
		// The list keeps recycle pools for five types, but getItemViewType only returns 0 and 1. A
		// convert view therefore always comes from the layout of its own type.
		return 5;
	}

	@Override
	public int getCount() {
		// A null item list is treated as empty.
		return getItems() == null ? 0 : getItems().size();
	}

	@Override
	public int getItemViewType(int position) {
		OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo data = getItem(position);
		// Only questionType -1 is a group header (type 0). Every other value, including the -2 and
		// -4 header kinds, uses the content layout (type 1).
		int type = data.questionType == -1 ? 0 : 1;
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A binding exception is printed and not rethrown. v then keeps the value it had before
		// the failing call, which is the incoming convertView.
		try {
			switch (getItemViewType(position)) {
			case 0:
				v = buildTypeView(position, convertView, parent);
				break;
			case 1:
				v = buildContentView(position, convertView, parent);
				break;
			default:
				v = convertView;
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Subclasses may return another header layout, but it must have the same view ids that
	 * buildTypeView looks up.
	 */
	protected int getTypeLayoutId() {
		return R.layout.layout_student_rank_detail_item_type;
	}

	/**
	 * Header rows are recycled between items. So each bind sets the visibility, text and listener
	 * of every optional view again, instead of relying on how the layout was inflated.
	 */
	protected View buildTypeView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View ret = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			ret = View.inflate(context, getTypeLayoutId(), null);
			holder.tagView = ret.findViewById(R.id.tag);
			holder.typeLeftText = (TextView) ret.findViewById(R.id.tv_homework_item_type_left);
			// tagBgView and tagView are found by the same id, so they are one view. The background
			// saved at inflation is what later binds restore.
			holder.tagBgView = ret.findViewById(R.id.tag);
			holder.tagDefaultBg = holder.tagView.getBackground();
			holder.typeRightText = (TextView) ret.findViewById(R.id.tv_homework_item_type_right);
			holder.questionHint = (TextView) ret.findViewById(R.id.tv_question_hint);
			holder.groupDivider = ret.findViewById(R.id.group_divider);
			holder.questionTips = (ImageView) ret.findViewById(R.id.tv_question_tips);
			holder.readingContent = ret.findViewById(R.id.tv_reading_content);
			holder.courseSectionName = (TextView) ret.findViewById(R.id.tv_courseSectionName);
			holder.literaryItemRoot = ret.findViewById(R.id.ll_literary_item_root);
			holder.literaryTitle = (TextView) ret.findViewById(R.id.tv_literary_title);
			holder.literaryVideo = (TextView) ret.findViewById(R.id.tv_literary_video);
			holder.literaryRate = (TextView) ret.findViewById(R.id.tv_literary_rate);
			holder.typeLayout = ret.findViewById(R.id.rl_type_layout);
			ret.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo bean = getItem(position);

		// For the two dictation type names, only the tag background is changed. Other rows get the
		// layout's original background back unless another branch below overwrites it.
		if(TextUtils.equals("在线听写", bean.typeName) || TextUtils.equals("纸质听写", bean.typeName)){
			holder.tagView.setBackgroundResource(R.drawable.bg_corner_2_d27cd6);
		} else {
			holder.tagView.setBackgroundDrawable(holder.tagDefaultBg);
		}

		// Blank section names collapse the view with GONE, so no empty line is left.
		if (!TextUtils.isEmpty(bean.courseSectionName)) {
			holder.courseSectionName.setVisibility(View.VISIBLE);
			holder.courseSectionName.setText(bean.courseSectionName);
		} else {
			holder.courseSectionName.setVisibility(View.GONE);
		}
		holder.typeLeftText.setText(bean.typeName);
		// The tip listener captures this bind's position, and the listener is replaced each time
		// the row is rebound.
		if (!TextUtils.isEmpty(bean.typeName) && TextUtils.equals("听说", bean.typeName)) {
			holder.questionTips.setVisibility(View.VISIBLE);
			holder.questionTips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipClickListener.onTipClick(position);
				}
			});
		} else {
			holder.questionTips.setVisibility(View.GONE);
		}

		// The hint appears only for the exact type name "个性化背诵".
		if (!TextUtils.isEmpty(bean.typeName) && "个性化背诵".equals(bean.typeName)) {
			holder.questionHint.setVisibility(View.VISIBLE);
		} else {
			holder.questionHint.setVisibility(View.GONE);
		}

		// readingType 3 opens ReadingSelectFragment with the content wrapped in a ReadingInfo. Any
		// other type builds a Question whose pageIndex is questionIndex and whose title sits in an
		// empty-JSON ReadingQuestionItem, then opens ReadEssayFragment. The listener is cleared
		// when hidden, so a recycled row does not keep the old item's target.
		if (bean.hasReadingContent) {
			holder.readingContent.setVisibility(View.VISIBLE);
			holder.readingContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.readingType == 3) {
						Bundle args = new Bundle();
						OnlineSectionReadingInfo.ReadingInfo info = new OnlineSectionReadingInfo.ReadingInfo();
						info.content = bean.readingContent;
						args.putSerializable("reading_content", info);
						args.putString("show_type", "mode_check_detail");
						ReadingSelectFragment fragment = ReadingSelectFragment.newFragment(HomeworkMultiDetailAdapter.this.fragment.getActivity(), ReadingSelectFragment.class);
						fragment.setArguments(args);
						HomeworkMultiDetailAdapter.this.fragment.showFragment(fragment);
					} else {
						OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question();
						question.content = bean.readingContent;
						question.pageIndex = bean.questionIndex;
						question.readingItem = new ReadingQuestionItem(new JSONObject());
						question.readingItem.title = bean.title;
						ReadEssayFragment.open(HomeworkMultiDetailAdapter.this.fragment, question);
					}
				}
			});
		} else {
			holder.readingContent.setVisibility(View.GONE);
			holder.readingContent.setOnClickListener(null);
		}

		// The type layout is reset to visible before the checks below. They may hide it, so this
		// line must stay first or a recycled row would stay hidden.
		holder.typeLayout.setVisibility(View.VISIBLE);
		// Section type "66" swaps the normal type layout for the classical-text header. For
		// example, rightCount 3 and totalCount 5 give the rate text "3/5道正确".
		if ("66".equals(bean.sectionType)) {
			holder.literaryItemRoot.setVisibility(View.VISIBLE);
			holder.typeLayout.setVisibility(View.GONE);
			holder.literaryTitle.setText(bean.title);
			holder.literaryVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVideo(bean);
				}
			});
			holder.literaryRate.setText(bean.rightCount + "/" + bean.totalCount + "道正确");
			holder.literaryRate.setVisibility(View.VISIBLE);
		} else {
			holder.literaryItemRoot.setVisibility(View.GONE);
		}
		// This check runs after the "66" branch, so it hides the type layout in every case it
		// matches.
		if (TextUtils.equals(homeworkCode, "3007") || TextUtils.equals("苏教专练", bean.typeName)) {
			holder.typeLayout.setVisibility(View.GONE);
		}
		// When both counts are zero, the count is hidden with INVISIBLE, so it still keeps its
		// width. Exam types repaint the tag, which replaces any dictation or default background
		// set above, and also hide the count. Otherwise 3 right of 5 shows a blue "3" followed by
		// a gray " / 5 道正确".
		if (bean.rightCount == 0 && bean.totalCount == 0) {
			holder.typeRightText.setVisibility(View.INVISIBLE);
		} else if (isExamType(bean.typeName)) {
			holder.tagBgView.setBackgroundResource(R.drawable.bg_corner_2_purple_press);
			holder.typeRightText.setVisibility(View.INVISIBLE);
		} else {
			String colortext = String.format("<font color=\"#00b0ff\">%s</font>" +
							"<font color=\"#90969e\"> / %s 道正确</font>",
					bean.rightCount, bean.totalCount);
			Spanned text = Html.fromHtml(colortext);
			holder.typeRightText.setText(text);
			holder.typeRightText.setVisibility(View.VISIBLE);
		}

		String payCode = "46";
		// For homework code "46", no header shows a divider. Otherwise every header except the
		// first row gets one above it.
		if (TextUtils.equals(payCode, homeworkCode)) {
			holder.groupDivider.setVisibility(View.GONE);
		} else {
			holder.groupDivider.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		}
		return ret;
	}

	/**
	 * One holder class serves both layouts. Each builder fills only the fields for its own layout,
	 * and the others stay null. A holder is read only by the builder that created it, because
	 * convert views are routed by view type.
	 */
	private static final class ViewHolder {
		View tagView;
		TextView typeLeftText;
		View tagBgView;
		Drawable tagDefaultBg;

		TextView typeRightText;
		TextView scoreText;
		TextView questionHint;

		View groupDivider;
		ImageView questionTips;
		View readingContent;
		ImageView rightIcon;

		// 填空题
		View blankView;
		// 判断题
		View judgeView;
		// 选择题
		View choiceView;
		View connectWordView;
		View twentyFourPointView;
		View sudokuView;
		// 选词填空
		View selectWordView;
		View audioView;
		View arrangeView;
		//连线题
		View matchView;

		View tuoshiView;
		//应用题
		View applicationView;

		View readingTextLayout;

		//纵式计算题
		View verticalView;

		//听力排序
		View listeningSortView;

		QuestionReadingView readingView;

		//生字卡片, 需要点击查看
		View newWordView;

		View enVoiceView;

		View riddlesView;

		View enDictationVoiceView;

		//诗词常识
		View literaryKnowledgeView;

		//拼音填空
		View spellView;


		QuestionTextView titleText;
		//应用题容器
		ProblemSolvingContainerView problemContainer;
		TextView indexText;

		QuestionTextView readingText;

		ImageView dropArrow;

		ViewGroup showComplete;

		//展开状态
		TextView collapseText;

		TextView readingTitle;

		View readingTextDivider;

		FrameLayout readingTextContainer;

		//中文听力
		View audioChinese;

		//英文听力
		View audioEnglish;

		TextView listenText;

		//生字卡片--需要查看
		TextView wordDetail;

		TextView spellDetail;

		//视频做题
		public RelativeLayout videoItemRoot;
		public ImageView videoPic;
		public TextView videoName;
		public TextView videoRightRate;
		public TextView videoTime;
		public TextView videoCount;
		public TextView courseSectionName;

		//文言文视频展示 头部
		public View literaryItemRoot;
		//文言文 标题
		public TextView literaryTitle;
		//文言文 视频名称
		public TextView literaryVideo;
		//文言文 正确率
		public TextView literaryRate;
		public View typeLayout;
		public View literaryKnowledgeRoot;
		public View videoContent;

	}

	/**
	 * Exact match against three names, so null or any other text returns false.
	 */
	public static boolean isExamType(String name) {
		return ("单元检测".equals(name) || "期中检测".equals(name) ||
				"期末检测".equals(name));
	}

	/**
	 * The content row first resets the views that only some row kinds show. It then branches on
	 * questionType: -2 binds a reading header, -4 binds a video header, and anything else binds a
	 * question with its right/wrong icon, body and score.
	 */
	private View buildContentView(final int position, View convertView,
								  ViewGroup parent) {
		final ViewHolder holder;
		View ret = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			ret = View.inflate(context,
					R.layout.layout_student_rank_detail_item_content, null);
			holder.blankView = ret.findViewById(R.id.hw_question_blank);
			holder.judgeView = ret.findViewById(R.id.hw_question_judge);
			holder.choiceView = ret.findViewById(R.id.hw_question_choice);
			holder.selectWordView = ret.findViewById(R.id.hw_question_select_word);
			holder.connectWordView = ret.findViewById(R.id.hw_question_connect_word);
			holder.twentyFourPointView = ret.findViewById(R.id.hw_question_twenty_four_point);
			holder.sudokuView = ret.findViewById(R.id.hw_question_sudoku);
			holder.audioView = ret.findViewById(R.id.hw_question_audio);
			holder.verticalView = ret.findViewById(R.id.hw_question_vertical);
			holder.rightIcon = (ImageView) ret.findViewById(R.id.iv_icon_right);
			holder.scoreText = (TextView) ret.findViewById(R.id.tv_score);
			holder.arrangeView = ret.findViewById(R.id.hw_question_arrange);
			holder.matchView = ret.findViewById(R.id.hw_question_match);
			holder.tuoshiView = ret.findViewById(R.id.hw_question_tuoshi);
			holder.titleText = (QuestionTextView) ret.findViewById(R.id.q_title);
			holder.applicationView = ret.findViewById(R.id.hw_question_application);
			holder.problemContainer = (ProblemSolvingContainerView) ret.findViewById(R.id.id_problem_container);
			holder.indexText = (TextView) ret.findViewById(R.id.index);
			holder.readingTextLayout = ret.findViewById(R.id.ll_reading_text);
			holder.readingText = (QuestionTextView) ret.findViewById(R.id.qtv_reading_text);
			holder.dropArrow = (ImageView) ret.findViewById(R.id.drop_arrow);
			holder.collapseText = (TextView) ret.findViewById(R.id.tv_collapse);
			holder.showComplete = (ViewGroup) ret.findViewById(R.id.show_complete);
			holder.readingTitle = (TextView) ret.findViewById(R.id.tv_reading_title);
			holder.readingTextContainer = (FrameLayout) ret.findViewById(R.id.fl_reading_text_container);
			holder.readingTextDivider = ret.findViewById(R.id.reading_text_divider);
			holder.audioChinese = ret.findViewById(R.id.ll_audio_chinese);
			holder.audioEnglish = ret.findViewById(R.id.ll_audio_english);
			holder.listeningSortView = ret.findViewById(R.id.hw_question_listening_sort);
			holder.readingView = (QuestionReadingView) ret.findViewById(R.id.ll_reading);
			holder.listenText = (TextView) ret.findViewById(R.id.tv_listen_text);
			holder.newWordView = ret.findViewById(R.id.hw_question_newword);
			holder.wordDetail = (TextView) ret.findViewById(R.id.word_detail);
			holder.enVoiceView = ret.findViewById(R.id.hw_question_en_voice);
			holder.videoItemRoot = (RelativeLayout) ret.findViewById(R.id.rl_video_item_root);
			holder.videoPic = (ImageView) ret.findViewById(R.id.iv_video_pic);
			holder.videoName = (TextView) ret.findViewById(R.id.tv_video_name);
			holder.videoRightRate = (TextView) ret.findViewById(R.id.tv_video_right_rate);
			holder.videoTime = (TextView) ret.findViewById(R.id.tv_video_time);
			holder.videoCount = (TextView) ret.findViewById(R.id.tv_video_count);
			holder.riddlesView = ret.findViewById(R.id.hw_question_riddles);
			holder.enDictationVoiceView = ret.findViewById(R.id.ll_en_dictation_voice);
			holder.literaryKnowledgeRoot = ret.findViewById(R.id.hw_question_literary_knowledge);
			holder.spellView = ret.findViewById(R.id.hw_question_spell);
			holder.spellDetail = (TextView)ret.findViewById(R.id.spell_detail);
			holder.videoContent = ret.findViewById(R.id.tv_video_content);
			ret.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo data = getItem(position);
		// These resets stop a recycled row from keeping a divider, card or link from the previous
		// item.
		holder.readingTextDivider.setVisibility(View.GONE);
		holder.applicationView.setVisibility(View.GONE);
		holder.readingTextLayout.setVisibility(View.GONE);
		holder.videoContent.setVisibility(View.GONE);
		holder.videoItemRoot.setVisibility(View.GONE);
		holder.listenText.setVisibility(View.GONE);
		// These question types are the ones pickQuestionView maps to audioView. With languageType
		// "1" they show the Chinese audio block, and every other row shows the English block.
		if ((data.questionType == 4 || data.questionType == 6 || data.questionType == 43 || data.questionType == 49 || data.questionType == 54) && TextUtils.equals(data.languageType, "1")) {
			holder.audioChinese.setVisibility(View.VISIBLE);
			holder.audioEnglish.setVisibility(View.GONE);
		} else {
			holder.audioChinese.setVisibility(View.GONE);
			holder.audioEnglish.setVisibility(View.VISIBLE);
		}
		// Passage headers have no index, score or result icon. The divider above appears only from
		// the second passage on (questionIndex > 0).
		if (data.questionType == -2) {
			holder.readingTextLayout.setVisibility(View.VISIBLE);
			bindReadingHeader(position, parent, holder, data);

			holder.rightIcon.setVisibility(View.GONE);
			holder.indexText.setVisibility(View.GONE);
			holder.scoreText.setVisibility(View.GONE);
			if (data.questionIndex > 0) {
				holder.readingTextDivider.setVisibility(View.VISIBLE);
			}
		} else if (data.questionType == -4) {
			holder.readingTextLayout.setVisibility(View.VISIBLE);
			bindVideoHeader(position, parent, holder, data);

			holder.rightIcon.setVisibility(View.GONE);
			holder.indexText.setVisibility(View.GONE);
			holder.scoreText.setVisibility(View.GONE);
			if (data.questionIndex > 0) {
				holder.readingTextDivider.setVisibility(View.VISIBLE);
			}
		} else {
			// The video card appears only on the first row of a run of consecutive items that
			// share a videoId and have hasVideo 1.
			if (data.hasVideo == 1 && isNewVideoGroup(position)) {
				holder.videoItemRoot.setVisibility(View.VISIBLE);
				holder.videoName.setText(data.videoName);

				// The rate is computed only when the question count is positive, which avoids
				// division by zero. For example, 2 right of 3 gives 66.666..., rounded up at two
				// places to 66.67%. When the check fails, the rate text is cleared.
				if (data.rightCount >= 0 && data.videoQuestionCount > 0) {
					// The float quotient becomes a BigDecimal, so the printed value comes from the
					// float's exact binary value after rounding.
					BigDecimal rate = new BigDecimal(data.rightCount * 100f / data.videoQuestionCount).setScale(2, RoundingMode.UP);
					holder.videoRightRate.setText("正确率" + rate.doubleValue() + "%");
				} else {
					holder.videoRightRate.setText("");
				}
				// The counts are passed as strings into the right_question_count resource, which
				// is then parsed as HTML.
				holder.videoCount.setText(Html.fromHtml(context.getString(R.string.right_question_count, "" + data.rightCount, "" + data.videoQuestionCount)));
				// Without videoInfo, the duration is cleared and the default image is set. A
				// recycled card therefore never shows the previous item's cover or length.
				if (data.videoInfo != null) {
					holder.videoTime.setText(DateUtils.formatDuration(data.videoInfo.duration));
					//此处需要设置封面
					ImageUtil.displayImage(data.videoInfo.coverUrl, holder.videoPic, R.drawable.default_headphoto_img);
				} else {
					holder.videoTime.setText("");
					holder.videoPic.setImageResource(R.drawable.default_headphoto_img);
				}
				holder.videoItemRoot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (videoLayoutClickListener != null) {
							videoLayoutClickListener.onVideoClick(data);
						}
					}
				});
			} else {
				holder.videoItemRoot.setVisibility(View.GONE);
			}

			// Numbers are questionIndex + 1, so index 0 is shown as "1".
			if (showIndex) {
				holder.indexText.setVisibility(View.VISIBLE);
				holder.indexText.setText("" + (data.questionIndex + 1));
			} else {
				holder.indexText.setVisibility(View.INVISIBLE);
			}

			holder.listenText.setVisibility(View.GONE);
			// Types 17 and 30 bind their reading sub-items in detail mode without title or rate.
			// The position is passed along with them.
			if (data.questionType == 17 || data.questionType == 30) {
				holder.readingView.setVisibility(View.VISIBLE);
				holder.readingView.setDetailMode(true);
				holder.readingView.setShowTitle(false);
				holder.readingView.setShowRate(false);
				holder.readingView.bindItems(data.readingItems, position);
			} else if (data.questionType == 21) {
				//语文朗读免测 显示字样
				holder.listenText.setVisibility(View.VISIBLE);
				// The callback receives questionIndex rather than the row position.
				holder.listenText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(data, data.questionIndex);
					}
				});
			} else if (data.questionType == 22) {
				//生字卡片需要点击查看
				holder.wordDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(data, data.questionIndex);
					}
				});
			} else if (data.questionType == 77) {
				//文言文诗词填空题
				holder.videoContent.setVisibility(View.VISIBLE);
				holder.videoContent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openPoemVideo(data);
					}
				});
			} else if (data.questionType == 116) {
				// The spelling-detail tap reports the item the same way the types 21 and 22 taps
				// do.
				holder.spellDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						itemClickListener.onItemClick(data, data.questionIndex);
					}
				});
			}

			// Application questions (10) go through bindApplication, which hides the result icon.
			// All other types show it.
			if (data.questionType == 10) {
				//应用题
				bindApplication(position, parent, holder, data);
			} else {
				holder.rightIcon.setVisibility(View.VISIBLE);
				// Unscored items use the round icons, and a correctScore of exactly 50 shows the
				// half-right icon before isRight is checked. Scored items ignore correctScore and
				// show a right or wrong mark.
				if (!isScored(data)) {
					LogUtil.d("devtag", "data.correctScore: " + data.correctScore);
					if(data.correctScore == 50){
						holder.rightIcon.setImageResource(R.drawable.homework_detail_round_half_right);
					}else if (data.isRight) {
						holder.rightIcon.setImageResource(R.drawable.homework_detail_round_right);
					} else {
						holder.rightIcon.setImageResource(R.drawable.homework_detail_round_wrong);
					}
				} else {
					if (data.isRight) {
						holder.rightIcon.setImageResource(R.drawable.homework_detail_icon_dingdui);
					} else {
						holder.rightIcon.setImageResource(R.drawable.homework_detail_icon_dingcuo);
					}
				}
				// This shows the body view for the type and hides all the others. It returns null
				// for unmapped types, and then no body is bound.
				View child = pickQuestionView(holder, ((OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) getItem(position)).questionType);
				if (child != null) {
					// The question_content child is tagged with the position string. A
					// QuestionVerticalCalculationView is taken from QuestionFactory and is
					// replaced and registered again whenever it is missing or of another class.
					// Later rows of types 15 and 69 then share that instance.
					if (data.questionType == 15 || data.questionType == 69) {
						//纵式计算
						child.findViewById(R.id.question_content).setTag("" + position);
						QuestionView view = QuestionFactory.getQuestionView(data.questionType);
						if (view == null || !(view instanceof QuestionVerticalCalculationView)) {
							view = new QuestionVerticalCalculationView();
							QuestionFactory.putQuestionView(data.questionType, view);
						}
						QuestionVerticalCalculationView vc = (QuestionVerticalCalculationView) view;
						vc.bindMultiHomeworkAnswer(data, "" + position, parent, child);
					} else {
						// Every other type is handed to QuestionFactory, with the position string
						// as the row key.
						QuestionFactory.dispatchDetailInfo(data, "" + position, parent, child);
					}
				}

			}

			// The score view appears only when scoreText is non-empty.
			if (TextUtils.isEmpty(data.scoreText)) {
				holder.scoreText.setVisibility(View.GONE);
			} else {
				holder.scoreText.setVisibility(View.VISIBLE);
				holder.scoreText.setText(data.scoreText);
			}


		}

		return ret;
	}

	/**
	 * True when score is above 0 or below -1. For example, 5 and -3 count as scored, while 0 and
	 * -1 do not.
	 */
	protected boolean isScored(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo data) {
		return -1 > data.score ||
				data.score > 0;
	}

	/**
	 * 绑定语文阅读理解
	 */
	private void bindReadingHeader(int position, ViewGroup parent, ViewHolder holder, final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
		// Type -2 maps to readingTextLayout, so this hides every question body. The returned view
		// is not needed here.
		pickQuestionView(holder, ((OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) getItem(position)).questionType);
		holder.readingTitle.setVisibility(View.VISIBLE);
		holder.readingText.setVisibility(View.VISIBLE);
		// For questionIndex 0, the title is "第", the Chinese numeral for 1, "篇", then the title
		// inside 《》.
		holder.readingTitle.setText("第" + StringUtils.toChineseNumber(detailInfo.questionIndex + 1) + "篇" + " 《" + detailInfo.title + "》");

		// The passage is rendered as non-editable 16dp text. The cache key is the position
		// followed by "reading".
		holder.readingText.getPageBuilder(parent, position + "reading", detailInfo.content).setTextSize(16 * Const.DP_1).setEditable(false).build();
		// In mode "1", a tap opens a page chosen by readingType: 3 opens ReadingSelectFragment, 4
		// opens OriginPoetyFragment with the content as param_question, and anything else opens
		// ReadEssayFragment. In other modes, a tap flips isExpanded on the item and refreshes the
		// list, so the state lives on the data and survives recycling.
		holder.showComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mode.equals("1")){
					if (detailInfo.readingType == 3) {
						Bundle args = new Bundle();
						OnlineSectionReadingInfo.ReadingInfo info = new OnlineSectionReadingInfo.ReadingInfo();
						info.content = detailInfo.content;
						args.putSerializable("reading_content", info);
						args.putString("show_type", "mode_check_detail");
						ReadingSelectFragment fragment = ReadingSelectFragment.newFragment(HomeworkMultiDetailAdapter.this.fragment.getActivity(), ReadingSelectFragment.class);
						fragment.setArguments(args);
						HomeworkMultiDetailAdapter.this.fragment.showFragment(fragment);
					} else if (detailInfo.readingType == 4) {
						OriginPoetyFragment fragment = OriginPoetyFragment.newFragment(HomeworkMultiDetailAdapter.this.fragment.getActivity(), OriginPoetyFragment.class);
						Bundle args = new Bundle();
						args.putString("param_question", detailInfo.content);
						fragment.setArguments(args);
						HomeworkMultiDetailAdapter.this.fragment.showFragment(fragment);
					} else {
						//读文章
						OnlineHomeworkDetail.Question question = new OnlineHomeworkDetail.Question();
						question.content = detailInfo.content;
						question.pageIndex = detailInfo.questionIndex;
						question.readingItem = new ReadingQuestionItem(new JSONObject());
						question.readingItem.title = detailInfo.title;
						ReadEssayFragment.open(HomeworkMultiDetailAdapter.this.fragment, question);
					}
				}else{
					detailInfo.isExpanded = !detailInfo.isExpanded;
					notifyDataSetChanged();
				}

			}
		});
		// The work is posted so it runs after layout, when readingText has a measured height. In
		// mode "1", the container is hidden and the toggle reads as a link. In other modes, a
		// passage taller than collapsedHeight gets the toggle: expanded uses WRAP_CONTENT with the
		// arrow turned 180°, and collapsed clips to collapsedHeight. Shorter passages hide the
		// toggle and show the full text.
		holder.readingTitle.post(new Runnable() {
			@Override
			public void run() {
				if(mode.equals("1")){
					ViewGroup.LayoutParams lp = holder.readingTextContainer.getLayoutParams();
					holder.collapseText.setText("查看短文 >");
					holder.collapseText.setTextColor(context.getResources().getColor(R.color.blue_default));
					lp.height = 0;
					holder.dropArrow.setVisibility(View.GONE);
					holder.readingTextContainer.setVisibility(View.GONE);
				}else{
					holder.readingTextContainer.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp = holder.readingTextContainer.getLayoutParams();
					holder.collapseText.setTextColor(context.getResources().getColor(R.color.color_90969e));
					holder.dropArrow.setImageResource(R.drawable.arrow_drop);
					holder.dropArrow.setVisibility(View.VISIBLE);
					if (holder.readingText.getHeight() > collapsedHeight) {
						holder.showComplete.setVisibility(View.VISIBLE);
						if (detailInfo.isExpanded) {
							holder.collapseText.setText("收起全文");
							lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
							ViewHelper.setRotation(holder.dropArrow, 180);
						} else {
							holder.collapseText.setText("展开全文");
							lp.height = collapsedHeight;
							ViewHelper.setRotation(holder.dropArrow,0);
						}
					} else {
						holder.showComplete.setVisibility(View.GONE);
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					}
					holder.readingTextContainer.setLayoutParams(lp);
				}
			}
		});
	}

	/**
	 * 绑定文言文 视频
	 */
	private void bindVideoHeader(int position, ViewGroup parent, ViewHolder holder, final OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
		// Type -4 hides every question body. The passage parts are also hidden, so the row shows
		// only the "查看视频 >" link that opens the poem video.
		pickQuestionView(holder, ((OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) getItem(position)).questionType);
		holder.readingTitle.setVisibility(View.GONE);
		holder.readingText.setVisibility(View.GONE);
		holder.collapseText.setText("查看视频 >");
		holder.collapseText.setTextColor(context.getResources().getColor(R.color.blue_default));
		holder.dropArrow.setVisibility(View.GONE);
		holder.readingTextContainer.setVisibility(View.GONE);
		holder.showComplete.setVisibility(View.VISIBLE);
		holder.showComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPoemVideo(detailInfo);
			}
		});
	}

	private void openPoemVideo(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
		try {
			// If a PoemVideoFragment is already on top, the method returns, so repeated taps do
			// not stack the same page. The cast assumes the host activity is MainActivity.
			if (((MainActivity) fragment.getActivity()).getTopFragment() instanceof PoemVideoFragment) {
				return;
			}


			String content = detailInfo.content;
			// The item's content must be a JSON object with the video fields. A parse error is
			// caught below, and then nothing opens.
			JSONObject json = new JSONObject(content);
			String url = json.optString("video_url");
			String title = json.optString("title");
			int type = json.optInt("type");
			String cover = json.optString("cover_image");
			OnlinePoemReadInfo.PoemModule poem = new OnlinePoemReadInfo.PoemModule();

			// For type 77, the title comes from poemTitle and the media type from the JSON "type".
			// Otherwise they come from the JSON "title" and "media_type".
			if(detailInfo.questionType == 77){
				poem.title = detailInfo.poemTitle;
				poem.mediaType = json.optInt("type");
			}else{
				poem.title = title;
				poem.mediaType = json.optInt("media_type");
			}
			poem.videoUrl = url;
			poem.type = type;
			poem.questionId = detailInfo.questionId;
			poem.coverImage = cover;
			poem.audioUrl = json.optString("audio_url");
			PoemVideoFragment fragment = PoemVideoFragment.newFragment(HomeworkMultiDetailAdapter.this.fragment.getActivity(), PoemVideoFragment.class);
			Bundle args = new Bundle();
			args.putSerializable("poem_video_info", poem);
			fragment.setArguments(args);
			HomeworkMultiDetailAdapter.this.fragment.showFragment(fragment);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindApplication(int position, ViewGroup parent, ViewHolder holder, OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo detailInfo) {
		// The application view is shown and the result icon hidden before the null check. So even
		// without problemSolving the row shows an empty application body.
		holder.applicationView.setVisibility(View.VISIBLE);
		holder.rightIcon.setVisibility(View.GONE);

		ProblemSolvingBeans problemSolvingBeans = detailInfo.problemSolving;
		if (problemSolvingBeans == null) {
			// With no problem data, this only hides the other bodies, and the stem and
			// sub-questions are not rendered.
			pickQuestionView(holder, detailInfo.questionType);
			return;
		}

		// The stem is rendered as non-editable 16dp text, keyed by "detail-application-parent"
		// plus the position.
		holder.titleText.getPageBuilder(parent, "detail-application-parent" + position, problemSolvingBeans.content).setTextSize(16 * Const.DP_1).setEditable(false).build();

		SparseArray<String> cacheValue = childAnswersCache.get(position);
		// A missing or empty entry is replaced with a fresh SparseArray. Each position therefore
		// has a non-null answer map before rendering.
		if (cacheValue == null || cacheValue.size() <= 0) {
			childAnswersCache.put(position, new SparseArray<String>());
		}

		View child = pickQuestionView(holder, ((OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo) getItem(position)).questionType);
		if (child != null) {
			// The container gets the whole cache, the row position and this adapter, so it can
			// reach the answers for this row.
			holder.problemContainer.renderQuestions(2, parent, problemSolvingBeans, position, childAnswersCache, false, this, true);
		}

	}

	/**
	 * Every body view goes into a set, and the type picks one target. The target is removed from
	 * the set, the rest are hidden and the target is shown. Unknown types are logged and leave the
	 * target null, so every body is hidden and null is returned.
	 */
	private View pickQuestionView(ViewHolder container, int questionType) {
		View target = null;
		Set<View> views = new HashSet<View>();
		views.add(container.blankView);
		views.add(container.twentyFourPointView);
		views.add(container.sudokuView);
		views.add(container.judgeView);
		views.add(container.choiceView);
		views.add(container.connectWordView);
		views.add(container.selectWordView);
		views.add(container.audioView);
		views.add(container.arrangeView);
		views.add(container.matchView);
		views.add(container.tuoshiView);
		views.add(container.applicationView);
		views.add(container.readingTextLayout);
		views.add(container.readingTextLayout);
		views.add(container.verticalView);
		views.add(container.listeningSortView);
		views.add(container.readingView);
		views.add(container.newWordView);
		views.add(container.enVoiceView);

		views.add(container.riddlesView);
		views.add(container.enDictationVoiceView);
		views.add(container.literaryKnowledgeRoot);
		views.add(container.spellView);
		switch (questionType) {
			case 0:
			case 8:
			case 23:
				target = container.blankView;
				break;
			case 1:
			case 24:
			case 63:
				//选择题
				target = container.choiceView;
				break;
			case 2:
			case 28:
			case 64:
				//选词填空
				target = container.selectWordView;
				break;
			case 3:
			case 74:
				target = container.connectWordView;
				break;
			case 4:
			case 6:
			case 43:
			case 49:
			case 54:
				target = container.audioView;
				break;
			case 5:
			case 27:
			case 75:
				//判断题
				target = container.judgeView;
				break;
			case 10:
				//应用题
				target = container.applicationView;
				break;
			case 11:
			case 26:
			case 71:
				//连线题
				target = container.matchView;
				break;
			case 12:
			case 72:
				target = container.arrangeView;
				break;
			case 15:
			case 69:
				//纵式计算
				target = container.verticalView;
				break;
			case 16:
			case 25:
			case 73:
				//听力排序
				target = container.listeningSortView;
				break;
			case 17:
			case 30:
				target = container.readingView;
				break;
			case 18:
			case 19:
			case 20:
			case 50:
			case 51:
			case 52:
			case 53:
				target = container.enVoiceView;
				break;
			case 22:
				//生字卡片 需要点击查看
				target = container.newWordView;
				break;
			case 29:
			case 70:
				target = container.tuoshiView;
				break;
			case 31:
				//sudoku 数独
				target = container.sudokuView;
				break;
			case 32:
				target = container.twentyFourPointView;
				break;
			case 34:
				//谜语猜字
				target = container.riddlesView;
				break;
			case 65:
				target = container.enDictationVoiceView;
				break;
			case 68:
				target = container.literaryKnowledgeRoot;
				break;
			case -4:
			case -2:
				target = container.readingTextLayout;
				break;
			case 116:
				//拼音填空
				target = container.spellView;
				break;
			default:
				// Unmapped types only log. The callers then skip binding because the result is
				// null.
				LogUtil.d(getClass().getSimpleName() + ":invalid questionType " + questionType);
		}
		views.remove(target);
		for (View v : views) {
			v.setVisibility(View.GONE);
		}
		if (target != null) {
			target.setVisibility(View.VISIBLE);
		}
		return target;
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * 控制提示按钮的点击监听
	 */
	public void setOnTipClickListener(OnTipClickListener tipClickListener) {
		this.tipClickListener = tipClickListener;
	}

	/**
	 * Maps a list position to that row's sub-question answers, and lives as long as the adapter.
	 * bindApplication puts a non-empty map in place before rendering each application row.
	 */
	private SparseArray<SparseArray<String>> childAnswersCache = new SparseArray<SparseArray<String>>();

	/**
	 * For position 0 this is true. Otherwise it compares the videoId with the previous item's, and
	 * TextUtils.equals treats two nulls as equal. For example, ids A, A, B give true, false, true.
	 */
	private boolean isNewVideoGroup(int current) {
		if (current == 0) {
			return true;
		} else {
			String lastVideoId = getItem(current).videoId;
			String newVideoId = getItem(current - 1).videoId;
			if (TextUtils.equals(lastVideoId, newVideoId)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Used by the classical-text header's video link. Without videoInfo it does nothing. Otherwise
	 * it passes the id, URL, cover, title and subject_type "1" to a VideoPlayFragment, which the
	 * host fragment shows.
	 */
	private void openVideo(OnlineMultiHomeworkDetailInfo.MultiHomeworkDetailInfo info) {
		//打开视频，判空处理
		if(info.videoInfo == null){
			return ;
		}
		Bundle args = new Bundle();
		args.putString("video_id", info.videoId);
		args.putString("video_url", info.videoInfo.videoUrl);
		args.putString("video_cover_img", info.videoInfo.coverUrl);
		args.putString("video_title_name", info.videoInfo.title);
		args.putString("subject_type", "1");
		VideoPlayFragment videoPlayFragment = VideoPlayFragment.newFragment(fragment.getActivity(), VideoPlayFragment.class);
		videoPlayFragment.setArguments(args);
		fragment.showFragment(videoPlayFragment);
	}
}

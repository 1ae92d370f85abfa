/*
 * Lets a teacher pick a textbook and then the lesson sections to base English homework on, and
 * routes to the next assignment screen according to subject type and homework type. The shared
 * HomeworkService holds the selected book, the selected sections and the loaded section data. It
 * is fetched from the activity in onCreateImpl. It is bound to this fragment as load listener and
 * selection listener in onViewCreatedImpl, then unbound and cleared in onDestroyViewImpl. Picking
 * a book (from the popup, or the cached one at start) calls saveBookSelection, which asks the
 * service to load sections, and the result arrives through loadSectionsListener into the
 * expandable list. A bottom panel listing the chosen sections slides by translationY between
 * collapsedY and expandedY, both computed in prepareSectionPanel from the content height measured
 * after layout.
 */
package com.cyvorio.rc.teacher.modules.homework.assign;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.classgroup.create.SelectGradeBookLayout;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.tables.BookTable;
import com.cyvorio.rc.teacher.modules.dialog.CommonDialog;
import com.cyvorio.rc.teacher.modules.homework.adapter.SectionsListAdapter;
import com.cyvorio.rc.teacher.modules.homework.adapter.SelectedSectionsAdapter;
import com.cyvorio.rc.teacher.modules.homework.assignew.EnSelectTypeFragment;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.FreeQuestionHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.RolesReadingHelper;
import com.cyvorio.rc.teacher.modules.homework.assignew.eng.rules.SelectArticlesFragment;
import com.cyvorio.rc.teacher.modules.homework.preview.EnSelectPreviewTypeFragment;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.OnBaseClickListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.services.assign.OnLoadSectionsListener;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择课时页面
 */
public class SelectEnHomeworkSectionFragment extends
		BaseUIFragment<UIFragmentHelper> implements View.OnClickListener, HomeworkService.OnSelectedSectionChangeListener {

	/**
	 * Subject code from the arguments; "0", "1" and "2" pick the load call in saveBookSelection,
	 * the screen title and the next screen in goToNextStep.
	 */
	private String subjectType;
	/**
	 * Book last shown by showSelectedBook; goToNextStep passes it on as "select_book" for subject
	 * types "1" and "2".
	 */
	private BookItem selectedBook;

	/**
	 * Rebuilt on every call to finish.
	 */
	private CommonDialog exitDialog;

	/**
	 * Must be set in onCreateImpl before onViewCreatedImpl, which registers listeners on it and
	 * reads its cached book.
	 */
	private HomeworkService homeworkService;

	private ImageView leftIcon;
	private TextView selectedBookText;
	private TextView selectedGradeText;

	private TextView sectionCountText;

	private RelativeLayout bottomBar;
	private TextView selectText;

	private TextView nextButton;

	/**
	 * 课时列表.
	 */
	private ExpandableListView sectionsList;
	/**
	 * 课时列表数据
	 */
    private ArrayList<OnlineSectionInfo.SectionInfo> sectionList;
	/**
	 * Holds a reference to sectionList, so setSectionList can change that list in place and then
	 * just notify the adapter.
	 */
	private SectionsListAdapter sectionsAdapter;

	private ImageView selectedSectionArrow;
	/**
	 * 面板上的遮罩.
	 */
	private View shadowView;
	/**
	 * 课时展开面板.
	 */
	private View selectedSectionsPanel;
	private ListView selectedSectionsList;
	private SelectedSectionsAdapter selectedSectionsAdapter;
	// 显示教材选择
	private View bookSelectView;
	private ImageView arrowIcon;
	private View dividerView;
	// 教材选择菜单
	private PopupWindow gradeBookPopup;

	// 面板展开状态，true表示已展开
	private boolean sectionPanelExpanded;
	// 展开时面板位置y坐标
	private float expandedY;
	// 收起时面板位置y坐标
	private float collapsedY;

	/**
	 * Stays 0 until the runnable posted in onViewCreatedImpl runs after the first layout; panel
	 * positions computed earlier would be based on 0.
	 */
	private int contentHeight;

	/**
	 * Group id and name are only forwarded unchanged to the next screen.
	 */
	private String groupId;
	private String groupName;

    /**
     * From the "homework_type" argument, 0 if absent: 11 hides the bottom bar and uses semester 2,
     * 12 and 14 choose the next screen for subject "2", and 14 changes the exit message.
     */
    private int homeworkType;

	// 重置列表时忽略收起事件的统计
	private boolean ignoreCollapse;

    /**
     * Semester key passed with subjectType to every cached-book lookup on the service: 1 by
     * default, 2 when homeworkType is 11.
     */
    private int semester;

	/**
	 * 教材选择回调.
	 */
	private OnBaseClickListener bookSelectClickListener = new OnBaseClickListener() {

		@Override
		public void onBaseClick(View v) {
			showBookPopup();
		}
	};

	/**
	 * 课时点击回调
	 */
	private SectionsListAdapter.OnSectionInfoListener sectionInfoListener = new SectionsListAdapter.OnSectionInfoListener() {

		// Reuses this fragment's own arguments Bundle when present, so the keys put here also land
		// in those arguments. getInt returns 0 when "homework_type" is missing, so only a stored
		// 11 opens the preview screen, and other clicks do nothing here.
		@Override
		public void onSectionClick(OnlineSectionInfo.SectionInfo sectionInfo) {
            if (sectionInfo != null){
                Bundle bundle = new Bundle();
                if (getArguments() != null){
                    bundle = getArguments();
                }
                bundle.putSerializable("bundle_args_section_info",sectionInfo);
                bundle.putString("subject_type",subjectType);
                bundle.putInt("homework_assign_type",homeworkType);
                if (bundle.getInt("homework_type") == 11){
                    EnSelectPreviewTypeFragment fragment = BaseUIFragment.newFragment(getActivity(), EnSelectPreviewTypeFragment.class);
                    fragment.setArguments(bundle);
                    showFragment(fragment);
                }

            }
		}
	};

	/**
	 * Picking a grade in the popup only logs an event.
	 */
	SelectGradeBookLayout.OnGradeSelectedListener gradeSelectedListener = new SelectGradeBookLayout.OnGradeSelectedListener() {

		@Override
		public void onGradeSelected() {
			logAssignEvent("765");
		}
	};

	SelectGradeBookLayout.OnBookSelectListener bookSelectedListener = new SelectGradeBookLayout.OnBookSelectListener() {

		@Override
		public void onBookSelected(BookItem book) {
			logAssignEvent("766");
			// The book the service currently caches for this subject and semester, compared below
			// with the one just picked.
			BookItem bookCache = homeworkService.getSelectedBook(subjectType, semester);

            // A switch counts only when the book id or the term differs; choosing the same book
            // again just closes the popup. With no cached book, any choice counts as a switch.
            if (bookCache == null || !(TextUtils.equals(bookCache.bookId, book.bookId) && TextUtils.equals(bookCache.term, book.term))) {
                // Selected sections would be lost on a switch, so confirmSwitchBook asks first.
                // With none, the old data is cleared and the new book's sections load, and the
                // label is refreshed in onLoadSuccess from the service's cached book.
                if (!homeworkService.areSelectedSectionsEmpty()) {
                    confirmSwitchBook(book);
                } else {
                    homeworkService.clearPackages();
                    homeworkService.clearSectionBasket();
                    saveBookSelection(book);
                }
            }
			// The popup closes on every pick, even a repeat of the current book or while a
			// confirmation is pending; its dismiss listener resets the arrow icon.
			gradeBookPopup.dismiss();
		}
	};

	/**
	 * 加载课时事件回调
	 */
	protected OnLoadSectionsListener loadSectionsListener = new OnLoadSectionsListener() {
		@Override
		public void onLoadStart() {
			UmengUtils.onEvent(UmengUtils.homeworkAssignChapterList);
			getLoadingView().showLoading("正在加载中...");
		}

		@Override
		public void onLoadSuccess(List<OnlineSectionInfo.SectionInfo> sections) {
			// A null list keeps the previous sections, but the book label and content are still
			// refreshed. The count comes from the service, so selections it kept are reflected in
			// the bottom bar.
			if (sections != null) {
				setSectionList(sections);
				updateSelectionState(homeworkService.getSelectedSections().size());
			}
			showSelectedBook(homeworkService.getSelectedBook(subjectType, semester));
			showContent();
		}

		@Override
		public void onLoadFailed(String msg) {
			// On failure the old list stays and the message from the loader is shown as a toast.
			showContent();
			ToastUtil.showToast(getActivity(), msg);
		}
	};

	/**
	 * Row height of the selected-sections panel; with 3 sections the list is 3 × dip2px(49) pixels
	 * tall.
	 */
	private static final float ITEM_HEIGHT_DP = 49.0F;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// The activity must provide this service name through getSystemService, or the cast gets
		// nothing to work with.
		homeworkService = (HomeworkService) getActivity().getSystemService(
				"com.knownbox.wb.teacher_assign_task_service");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		// Without arguments the strings stay null and homeworkType stays 0, which selects the
		// default title and routing branches.
		if (getArguments() != null) {
			subjectType = getArguments().getString("subject_type");
			groupId = getArguments().getString("group_id");
			groupName = getArguments().getString("group_name");
            homeworkType = getArguments().getInt("homework_type");
		}
		return View.inflate(getActivity(),
				R.layout.fragment_select_section_homework_en, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		TextView title = (TextView) view
				.findViewById(R.id.tv_title_bar_title);
		// Subject "1" wins over any homework type, then types 11 and 12 are checked. For example,
		// subject "2" with type 12 gets the intensive-training title, and subject "2" with any
		// other type gets the section-selection title.
		if (TextUtils.equals("1", subjectType)) {
			title.setText("阅读练习");
		}else if(11 == homeworkType){
            title.setText("课前预习");
        }else if (12 == homeworkType){
            title.setText("强化训练");
        } else {
			if(TextUtils.equals("2",subjectType)){
				title.setText("选择课时");
			}else{
				title.setText("日常练习");
			}
		}
		view.findViewById(R.id.iv_title_bar_back).setOnClickListener(this);
		bookSelectView = view.findViewById(R.id.rl_book_select);
		bookSelectView.setOnClickListener(bookSelectClickListener);
		arrowIcon = (ImageView) view
				.findViewById(R.id.iv_arrow);
		arrowIcon.setImageResource(R.drawable.down);
		selectedBookText = (TextView) view
				.findViewById(R.id.tv_selected_book);
		selectedGradeText = (TextView) view
				.findViewById(R.id.tv_selected_grad);
		sectionCountText = (TextView) view
				.findViewById(R.id.tv_selected_section);
		sectionCountText.setOnClickListener(this);
		bottomBar = (RelativeLayout) view.findViewById(R.id.rl_bottom);
		// A selector drawable, so the setEnabled calls in updateSelectionState change how the bar
		// looks.
		ViewCompat.setBackground(bottomBar, getResources().getDrawable(
				R.drawable.selector_section_select));
		selectText = (TextView) view.findViewById(R.id.tv_select);
		nextButton = (TextView) view
				.findViewById(R.id.tv_btn_next);
		nextButton.setOnClickListener(this);
		dividerView = view.findViewById(R.id.divider);
		leftIcon = (ImageView) view
				.findViewById(R.id.iv_icon_left);
		selectedSectionArrow = (ImageView) view
				.findViewById(R.id.iv_selected_section_arrow);
		// 课时列表控件
		sectionsList = (ExpandableListView) view
				.findViewById(R.id.sections_list);

		// 设置列表空数据提示View
		BoxEmptyView emptyView = new BoxEmptyView(getActivity());
		// The empty view is added to the list's parent so the ExpandableListView can show it
		// whenever the adapter has no groups.
		emptyView.showEmpty(R.drawable.icon_empty_default,
				"题库建设中...",
				"很快将与您见面", null, null);
		((ViewGroup) sectionsList.getParent()).addView(emptyView);
		sectionsList.setEmptyView(emptyView);

		// 课时列表数据适配器
		sectionsAdapter = new SectionsListAdapter(getContext());
		sectionsAdapter.setSubject(subjectType);
		sectionsAdapter
				.setOnSectionSelectedListener(new SectionsListAdapter.OnSectionSelectedListener(){
					@Override
					public void onSelectedChanged(boolean selected) {

						logAssignEvent(selected ? "769" : "770");
					}
				});
		sectionsList.setAdapter(sectionsAdapter);
		sectionList = new ArrayList<OnlineSectionInfo.SectionInfo>();
        // The adapter receives the same list object that setSectionList later fills, plus the
        // click listener used for preview navigation.
        sectionsAdapter.setSectionData(sectionList,homeworkType,sectionInfoListener);


		sectionsList
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
						// Set during the collapse loop in setSectionList, so programmatic
						// collapses are not logged as user actions.
						if (!ignoreCollapse) {
							logAssignEvent("768");
						}
					}
				});

		sectionsList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				logAssignEvent("767");
			}
		});

        // The semester must be set before the cached-book lookup below, because that lookup is
        // keyed by subject and semester.
        this.semester = 1;
        if (homeworkType == 11){
            bottomBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility((View) bottomBar, View.GONE);
            // Casts to LinearLayout params, so the list must sit in a LinearLayout; its margins
            // are zeroed because the bottom bar is hidden.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sectionsList.getLayoutParams();
            params.setMargins(0,0,0,0);
            sectionsList.setLayoutParams(params);
            title.setText("课前预习");
            this.semester = 2;
        }else {
            this.semester = 1;
        }
		// The listeners are registered before saveBookSelection below, so the callbacks of the
		// load it starts reach this fragment.
		homeworkService.setPrimarySectionsListener(loadSectionsListener);
		homeworkService.setOnSelectedSectionChangeListener(this);
		homeworkService.setEditMode(false);

        // This local hides the field of the same name; the field is set inside showSelectedBook.
        BookItem selectedBook = homeworkService.getSelectedBook(subjectType, semester);
		if (selectedBook != null) {
			// An empty term defaults to "上", and the change is written into the cached object
			// itself.
			if (TextUtils.isEmpty(selectedBook.term)) {
				selectedBook.term = "上";
			}
			showSelectedBook(selectedBook);
			// Reloads sections for the cached book. With no cached book the list stays empty until
			// the user picks one from the popup.
			saveBookSelection(selectedBook);
		}
		// Starts with nothing selected; onLoadSuccess later applies the real count from the
		// service.
		updateSelectionState(0);

		// 展开之后的遮罩，点击之后关闭课时展开面板
		shadowView = view.findViewById(R.id.bg_shadow);
		shadowView.setOnClickListener(this);
		// 关闭按钮
		view.findViewById(R.id.iv_close).setOnClickListener(this);
		// 课时展开面板
		selectedSectionsPanel = view
				.findViewById(R.id.ll_selected_sections_panel);
		selectedSectionsList = (ListView) view
				.findViewById(R.id.lv_selected_sections);
		selectedSectionsAdapter = new SelectedSectionsAdapter(getContext());
		selectedSectionsAdapter
				.setOnSelectedRemoveListener(new SelectedSectionsAdapter.OnSelectedRemoveListener() {

					@Override
					public void onRemove() {
						logAssignEvent("775");
						// Count after the removal has been applied.
						int count = selectedSectionsAdapter.getCount();

						// The panel shows at most 5 rows, so it only shrinks once fewer than 5
						// remain. Going from 5 to 4 sets the height to 4 rows and moves the panel
						// down one row height; going from 6 to 5 changes nothing.
						if (count < 5) {
							// 减少数量之后高度调整
							ViewGroup.LayoutParams params = selectedSectionsList
									.getLayoutParams();
							params.height = UIUtils.dip2px(ITEM_HEIGHT_DP)
									* count;
							selectedSectionsList.setLayoutParams(params);

							expandedY += UIUtils.dip2px(ITEM_HEIGHT_DP);
							ViewHelper.setTranslationY(selectedSectionsPanel, expandedY);
						}
						// When the last section is removed the panel closes.
						if (count == 0){
							collapseSectionPanel();
						}
					}
				});
		selectedSectionsList.setAdapter(selectedSectionsAdapter);

		final View contentView = getContentView();
		// Posted so it runs after layout, when getHeight returns the real content height instead
		// of 0.
		contentView.post(new Runnable() {

			@Override
			public void run() {
				contentHeight = contentView.getHeight();
			}
		});
		// 180° matches the collapsed state; expandSectionPanel rotates the arrow to 0 and
		// collapseSectionPanel rotates it back.
		ViewHelper.setRotation(selectedSectionArrow, 180f);
	}

	/**
	 * Only starts a load: subject "0" uses sync sections with a false flag, "2" uses topic
	 * sections, and anything else uses online sections. The results come back through
	 * loadSectionsListener.
	 */
	private void saveBookSelection(BookItem book) {
		if(TextUtils.equals("0",subjectType)){
			homeworkService.loadSyncSections(book, false);
		}else if(TextUtils.equals("2",subjectType)){
			homeworkService.loadTopicSections(book);
		}else{
			homeworkService.loadOnlineSections(book);
		}
	}

	public void expandSectionPanel() {
		logAssignEvent("771");
		ViewCompat.animate(selectedSectionArrow).rotation(0f);
		// Must run before the animations: it computes expandedY, places the panel at collapsedY
		// and sets the shadow alpha to 0, so the panel then slides up from the collapsed position.
		prepareSectionPanel();
		ViewCompat.animate(shadowView).alpha(1f);
		ViewCompat.animate(selectedSectionsPanel).translationY(expandedY);
		sectionPanelExpanded = true;
	}

	public void collapseSectionPanel() {
		// Refreshes the main list so sections removed in the panel appear unchecked there.
		sectionsAdapter.notifyDataSetChanged();
		ViewCompat.animate(selectedSectionArrow).rotation(180f);
		ViewCompat.animate(shadowView).alpha(0f);
		ViewCompat.animate(selectedSectionsPanel).translationY(collapsedY);
		sectionPanelExpanded = false;
		// The shadow is set to GONE at once, so it stops catching taps even while its alpha
		// animation is still running.
		shadowView.setVisibility(View.GONE);
		VdsAgent.onSetViewVisibility((View) shadowView, View.GONE);
	}

	protected void prepareSectionPanel() {
		List<OnlineSectionInfo.SectionInfo> sections = homeworkService
				.getSelectedSections();
		// Capped at 5 rows; more sections scroll inside the list.
		int visibleCount = sections.size() > 5 ? 5 : sections.size();
		// 调整选择区域大小
		ViewGroup.LayoutParams params = selectedSectionsList.getLayoutParams();
		int listHeight = UIUtils.dip2px(ITEM_HEIGHT_DP) * visibleCount;
		params.height = listHeight;
		selectedSectionsList.setLayoutParams(params);

		// 更新列表数据
		selectedSectionsAdapter.setItems(sections);

		// For example, with content 1000px, bottom panel 50px, 3 rows of 147px and a 40px head:
		// collapsedY = 950 and expandedY = 950 − 441 − 40 = 469.
		float yOff = contentHeight
				- getResources().getDimensionPixelSize(
						R.dimen.bottom_panel_height);
		collapsedY = 0 + yOff;
		expandedY = collapsedY
				- listHeight
				- getResources().getDimension(
						R.dimen.selected_section_dialog_head);
		ViewHelper.setTranslationY(selectedSectionsPanel, collapsedY);
		ViewHelper.setAlpha(shadowView, 0f);
		selectedSectionsPanel.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) selectedSectionsPanel, View.VISIBLE);
		shadowView.setVisibility(View.VISIBLE);
		VdsAgent.onSetViewVisibility((View) shadowView, View.VISIBLE);
	}

	@Override
	public void onSelectedSectionChanged(int size) {
		updateSelectionState(size);
	}

	/**
	 * Every control tied to the selection is enabled only when size > 0, and the arrow becomes
	 * invisible at 0. Subject "1" always shows the count and its own button text; other subjects
	 * show a different text when nothing is selected.
	 */
	protected void updateSelectionState(int size) {
		bottomBar.setEnabled(size > 0);
		nextButton.setEnabled(size > 0);
		sectionCountText.setEnabled(size > 0);
		if (TextUtils.equals("1", subjectType)) {
			sectionCountText.setText("已选 " + size + " 课时");
			selectText.setText("选择课文");
		} else {

			sectionCountText.setText(size > 0 ? "已选课时 "
							+ size : "未选课时");
		}
		leftIcon.setEnabled(size > 0);
		selectedSectionArrow.setVisibility(size > 0 ? View.VISIBLE
				: View.INVISIBLE);
	}

	// 切换教材需要清空习题，则需要用户确认
	private void confirmSwitchBook(final BookItem book) {
		// A new dialog is built on each call, capturing the book that was picked.
		CommonDialog dialog = DialogUtils.showMessageDialog(SelectEnHomeworkSectionFragment.this
				.getActivity(), "提示","确定", "取消",
				"您有选择的习题，现在切换教材习题将清空，确认退出吗？",
				new DialogUtils.OnDialogListener() {

					@Override
					public void onDialogResult(FrameDialog dialog, int which) {
						// Only when which is 0 are packages and basket cleared, the new book
						// loaded and its label shown; any other result keeps the current book.
						if (which == 0) {
							homeworkService.clearPackages();
							homeworkService.clearSectionBasket();
							saveBookSelection(book);
							showSelectedBook(book);

						}
						dialog.dismiss();
					}
				});
		// Shown only if selections still exist and this dialog is not already visible.
		if (!homeworkService.areSelectedSectionsEmpty() && dialog != null
				&& !dialog.isShown()) {
			dialog.show(this);
		}
	}

	/**
	 * The book must be non-null, since its grade name, term and edition name are read directly.
	 */
	protected void showSelectedBook(BookItem book) {
		selectedBook = book;
		selectedGradeText.setText(book.gradeName + " "
				+ book.term);
		selectedBookText.setText("(" + book.editionName + ")");
	}

	/**
	 * A new popup is built on every tap and replaces the field, so the isShowing check applies to
	 * that fresh instance.
	 */
	private void showBookPopup() {
		// 弹出年级选择菜单
		gradeBookPopup = DialogUtils.showSelectGradeAndBookPopup(getActivity(),
				subjectType, new GradeProvider(), gradeSelectedListener,
				bookSelectedListener, null);
		gradeBookPopup
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						arrowIcon.setImageResource(R.drawable.down);
						logAssignEvent("763");
					}
				});
		if (!gradeBookPopup.isShowing()) {
			DialogUtils.showPopupAsDropDown(getActivity(), gradeBookPopup, dividerView);
			arrowIcon.setImageResource(R.drawable.up);
			logAssignEvent("762");
		}
	}

	/**
	 * Supplies book lists to the grade-and-book popup, mixing data from the service with the local
	 * BookTable.
	 */
	class GradeProvider implements SelectGradeBookLayout.DataProvider {

		private BookTable bookTable;

		public GradeProvider() {
			bookTable = DataBaseManager.getInstance().getTable(
					BookTable.class);
		}

		@Override
		public List<BookItem> getBooksBySubject(String subject) {
			List<BookItem> books = homeworkService
					.getBooksByGrade(subject);
            List<BookItem> newBooks = new ArrayList<BookItem>();
            if (books != null && !books.isEmpty()) {
                for (BookItem book : books) {
                    newBooks.add(new BookItem("上", book));
                    newBooks.add(new BookItem("下", book));
                }
            }
			return newBooks;
		}

		@Override
		public List<BookItem> getBooksByGrade(String subject, String grade,String term) {
			// Queries the local BookTable rows that match subject and grade.
			return bookTable
					.query("subject = ? AND grade = ?",
							new String[] { subject,
									grade }, null);
		}

		@Override
		public BookItem getSelectedBook(String subject) {
			// Uses the fragment's current semester, so type 11 screens see the semester-2 book.
			return homeworkService
					.getSelectedBook(subject, semester);
		}
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		// The VdsAgent click hook runs before any handling.
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.iv_title_bar_back:
			finish();
			break;
		case R.id.tv_selected_section:
			// Toggles the panel: the break inside the if stops the expand call when the panel was
			// open.
			if (sectionPanelExpanded) {
				logAssignEvent("772");
				collapseSectionPanel();
				break;
			}
			expandSectionPanel();
			break;
		case R.id.tv_btn_next:
			// 下一步
			logAssignEvent("776");
			// The panel is closed before navigating, so it is not left open when the user returns.
			if (sectionPanelExpanded) {
				collapseSectionPanel();
			}
			goToNextStep();
			break;
		case R.id.iv_close:
			// 面板关闭
			logAssignEvent("773");
			collapseSectionPanel();
			break;
		case R.id.bg_shadow:
			// 遮罩区域点击，关闭面板
			logAssignEvent("774");
			collapseSectionPanel();
			break;
		}
	}

	/**
	 * 处理选择课时或课文
	 */
	protected void goToNextStep() {
		HashMap<String,String> data = new HashMap<String,String>();
		data.put("subject",subjectType);
		data.put("type", homeworkType + "");
		int multiChoice;
		// multiSelect is "2" for a null list or 0–1 sections and "1" otherwise; with 3 sections it
		// logs "1".
		if (homeworkService.getSelectedSections() == null || homeworkService.getSelectedSections().size() <= 1){
			multiChoice = 2;
		}else{
			multiChoice = 1;
		}
		data.put("multiSelect",multiChoice + "");
		UmengUtils.logEvent("b_daily_select_edition",data);
		BoxLogUtils.logEventWithParams("1135",data,false);
		// Subject "0" and "1" each open their own next screen with the group data. Subject "2"
		// also passes the selected sections and routes by homeworkType. Any other subject only
		// logs.
		if(TextUtils.equals("0",subjectType)){
            Bundle bundle = new Bundle();
            bundle.putString("subject_type",subjectType);
            bundle.putString("group_id",groupId);
            bundle.putString("group_name",groupName);

            SelectHomeworkNumFragment selectHomeworkNumFragment = newFragment(getActivity(), SelectHomeworkNumFragment.class);
            selectHomeworkNumFragment.setArguments(bundle);
            showFragment(selectHomeworkNumFragment);
		}else if(TextUtils.equals("1",subjectType)){
			Bundle bundle = new Bundle();
            bundle.putString("subject_type",subjectType);
            bundle.putString("group_id",groupId);
            bundle.putString("group_name",groupName);
			bundle.putSerializable("select_book", selectedBook);
			SelectHomeworkReadingFragment readingFragment = newFragment(getActivity(),SelectHomeworkReadingFragment.class);
			readingFragment.setArguments(bundle);
			showFragment(readingFragment);
		}else if(TextUtils.equals("2",subjectType)){

			Bundle bundle = new Bundle();
            bundle.putString("subject_type",subjectType);
            bundle.putString("group_id",groupId);
            bundle.putString("group_name",groupName);
			bundle.putSerializable("select_book", selectedBook);
			// Cast to ArrayList so the list can be put into the Bundle as Serializable; the
			// service must return an ArrayList here.
			ArrayList<OnlineSectionInfo.SectionInfo> selectedSections = (ArrayList<OnlineSectionInfo.SectionInfo>) homeworkService.getSelectedSections();
			JSONArray jsonArray = new JSONArray();
			// Each section becomes {"courseSectionId": id}, so two sections give a two-element
			// array. On a JSONException the trace is printed and the entries built so far are
			// still passed on.
			try {
				for (OnlineSectionInfo.SectionInfo courseSection : selectedSections) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("courseSectionId",courseSection.courseSectionId);
					jsonArray.put(jsonObject);
				}
			}catch (JSONException e){
				e.printStackTrace();
			}
			bundle.putString("course_section_ids", jsonArray.toString());
			bundle.putSerializable("selected_section",selectedSections);
            bundle.putInt("homework_assign_type",homeworkType);
            bundle.putInt("homework_type",homeworkType);
            if (12 == homeworkType){// 强化训练
                SelectEnHomeworkIntensiveFragment enHomeworkIntensiveFragment = newFragment(getActivity(),SelectEnHomeworkIntensiveFragment.class);
                enHomeworkIntensiveFragment.setArguments(bundle);
                showFragment(enHomeworkIntensiveFragment);
            }else if (14 == homeworkType){
				SelectArticlesFragment selectArticlesFragment = newFragment(getActivity(), SelectArticlesFragment.class);
				selectArticlesFragment.setArguments(bundle);
				showFragment(selectArticlesFragment);
			}else {
				EnSelectTypeFragment enSelectTypeFragment = newFragment(getActivity(),EnSelectTypeFragment.class);
				enSelectTypeFragment.setArguments(bundle);
				showFragment(enSelectTypeFragment);
			}
		}
	}

	/**
	 * Fills the list the adapter already holds, then collapses every group with ignoreCollapse set
	 * so the collapse listener skips logging; the flag is reset right after.
	 */
	protected void setSectionList(List<OnlineSectionInfo.SectionInfo> sectionInfoList) {
        sectionList.clear();
        sectionList.addAll(sectionInfoList);
		sectionsAdapter.notifyDataSetChanged();
		ignoreCollapse = true;

		for (int i = 0; i < sectionsAdapter.getGroupCount(); i++) {
			sectionsList.collapseGroup(i);
		}
		ignoreCollapse = false;
	}

	private void logAssignEvent(String eventId) {
		// Every event is tagged with the current subjectType.
		BoxLogUtils.AssignHomeworkLog.log(subjectType, eventId);
	}

	@Override
	public void finish() {
		String message = "您有选择的习题，现在退出习题将清空，确认退出吗？";
		if (14 == homeworkType){
			message = "您有选择的课文，现在退出将清空课文，确认退出吗？";
		}
		// Built before the check below, so a dialog exists even when it is not shown.
		exitDialog = DialogUtils.showMessageDialog(getActivity(), "提示", "确定", "取消", message,
				new DialogUtils.OnDialogListener() {

					@Override
					public void onDialogResult(FrameDialog dialog, int which) {

						if (which == 0) {
							// 确定退出
							logAssignEvent("778");
							FreeQuestionHelper.getInstance().reset();
							RolesReadingHelper.getInstance().clear();
							// super.finish is called because this override would build and show
							// the dialog again.
							SelectEnHomeworkSectionFragment.super.finish();
                            dialog.dismiss();
						} else {
							logAssignEvent("779");
							dialog.dismiss();
						}
					}
				});
		// Confirmation is needed when the service holds questions, a non-zero reading count or
		// selected items. Otherwise the fragment leaves at once and resets both helper singletons,
		// the same resets the confirm path does.
		if ((homeworkService.hasSelectedQuestions()
                || homeworkService.getReadingCount() != 0
                || homeworkService.getSelectedCount() > 0)
				&& exitDialog != null
				&& !exitDialog.isShown()) {
			exitDialog.show(this);

		} else {
			super.finish();
			FreeQuestionHelper.getInstance().reset();
			RolesReadingHelper.getInstance().clear();
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Clears the service's book cache, basket and packages, reloads reading infos, and unbinds
		// both listeners so the service no longer calls back into views that are gone.
		homeworkService.clearBookCache();
		if (gradeBookPopup != null){

			gradeBookPopup.dismiss();
		}
		homeworkService.clearSectionBasket();
		homeworkService.clearPackages();
		homeworkService.loadReadingInfos();
		homeworkService.setPrimarySectionsListener((OnLoadSectionsListener) null);
		homeworkService.setOnSelectedSectionChangeListener((HomeworkService.OnSelectedSectionChangeListener) null);
		logAssignEvent("777");
	}

}

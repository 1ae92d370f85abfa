/*
 * Lets a teacher look up existing classes from the text in the search box and ask to join one of
 * them. The query button starts the search action through loadData. Each row's join button starts
 * the join action the same way and passes its SearchClass as the first extra argument. onProcess
 * builds and sends the request for each action type, and onGet and onFail handle the outcome for
 * that type. onGet either fills the list adapter or changes the empty hint, and after a join it
 * marks the row as applied and opens a confirmation dialog. The source argument read at creation
 * is passed on to SchoolClassFragment and is logged when that dialog is confirmed.
 */
package com.cyvorio.rc.teacher.modules.classgroup.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSearchClassInfo;
import com.cyvorio.rc.teacher.modules.beans.OnlineSearchClassInfo.SearchClass;
import com.cyvorio.rc.teacher.modules.dialog.TeacherApplyJoinOtherClassSuccessDialog;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ActionUtils;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.EventConsts;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.modules.utils.Utils;
import com.cyvorio.rc.teacher.widgets.ClearableEditText;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 已有班级搜索Fragment
 */
public class SearchClassFragment extends BaseUIFragment<UIFragmentHelper> {
	
	/**
	 * Action ids passed to loadData and matched in onProcess, onGet and onFail. The two values
	 * must differ so that each hook can tell a search from a join.
	 */
	private static final int ONLINE_SEARCH_CLASS_ACTION = 10;
	
	private static final int ONLINE_JOIN_CLASS_ACTION = 11;
	
	/**
	 * Empty string when the arguments lack the key, and null when the fragment has no arguments at
	 * all. Both cases are checked differently below: a null test before forwarding, an isEmpty
	 * test before logging.
	 */
	private String source;
	
	private ClearableEditText classSearchEdit;
	
	private View queryButton;
	
	private ListView classListView;
	
	private BoxEmptyView emptyView;
	
	/**
	 * Holds the current search results. Every successful search replaces its items, and a
	 * successful join sets one item's checked flag.
	 */
	private ClassListAdapter classListAdapter;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		if (getArguments() != null) {
			source = getArguments().getString("source", "");
		}
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getBoxTitleBar().setTitle("加入班级");
		// Pans the window instead of resizing it when the keyboard opens, and keeps the keyboard
		// hidden when the screen first shows.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View view = View.inflate(getActivity(), R.layout.fragment_search_class, null);
		
		queryButton = view.findViewById(R.id.query_btn);
		queryButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> umengData = new HashMap<String, String>();
				umengData.put("subject", Utils.getCurrentUserName());
				UmengUtils.logEvent(EventConsts.searchExistingClass, umengData);
				// No query text is passed here: onProcess reads the edit box itself, so the search
				// uses whatever text is in the box when the request is built.
				loadData(ONLINE_SEARCH_CLASS_ACTION, 2);
			}
		});
		
		classSearchEdit = (ClearableEditText)view.findViewById(R.id.invite_teachers_phone_edit);
		classSearchEdit.setHint("请输入6或7位班级号或手机号");
		classSearchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Keeps the button disabled while the box is empty, so the button never starts a
				// search with blank text.
				queryButton.setEnabled(!TextUtils.isEmpty(classSearchEdit.getText()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
		classListView = (ListView)view.findViewById(R.id.grade_class_list);
		classListView.setAdapter(classListAdapter = new ClassListAdapter(getActivity()));
		emptyView = new BoxEmptyView(getActivity());
		emptyView.setBaseUIFragment(this);
		// Initial prompt. onGet later replaces it with a not-found hint, and onFail replaces it
		// with the server's error hint.
		emptyView.showEmpty("请输入班级号或手机号查找班级");
		((ViewGroup)classListView.getParent()).addView(emptyView);
		// The empty view is added to the list's parent first so that the list can switch between
		// it and the rows. The list shows it whenever the adapter holds no items.
		classListView.setEmptyView(emptyView);
		
		(view.findViewById(R.id.already_exist_class_btn)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UmengUtils.onEvent(EventConsts.searchOtherClass);
				Bundle args = new Bundle();
				// Forwards source only when it is non-null; an empty string is still forwarded.
				if (source != null) {
					args.putString("source", source);
				}
				showFragment(SchoolClassFragment.class, args);
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Starts disabled because the text watcher only runs on edits and the box opens empty.
		queryButton.setEnabled(false);
		emptyView.setVisibility(View.VISIBLE);
		
		HashMap<String, String> umengData = new HashMap<String, String>();
		umengData.put("subject", Utils.getCurrentUserName());
		UmengUtils.logEvent(EventConsts.jsonExistingClassClicked, umengData);
		BoxLogUtils.logEventWithParams(BoxLogUtils.EnglishHWLog.SEARCH_CLASS_PAGE_SHOW, umengData, false);
	}
	
	@Override
	public void onPreAction(int actionType, int loadType) {
		super.onPreAction(actionType, loadType);
		// Hides the keyboard before both search and join requests, so results, errors or the
		// dialog are not covered by it.
		UIUtils.hideInputMethod(getActivity());
	}
	
	@Override
	public BaseObject onProcess(int actionType, int loadType, Object... args) {
		if (actionType == ONLINE_SEARCH_CLASS_ACTION) {
			// Builds the URL from the box's text at the moment the request runs, not from a value
			// saved at click time.
			String url = OnlineServices.getSearchClassUrl(classSearchEdit.getText());
			DataAcquirer<OnlineSearchClassInfo> dataAcquirer = new DataAcquirer<OnlineSearchClassInfo>();
			return dataAcquirer.get(url, new OnlineSearchClassInfo());
		} else if (actionType == ONLINE_JOIN_CLASS_ACTION) {
			// The join action needs the tapped row's SearchClass as its first extra argument,
			// which the row's join button supplies.
			SearchClass searchClass = (SearchClass)args[0];
			String url = OnlineServices.getJoinClassUrl();
			ArrayList<KeyValuePair> keyValuePairs = OnlineServices.buildClassIdParams2(searchClass.classId);
			DataAcquirer<BaseObject> dataAcquirer = new DataAcquirer<BaseObject>();
			// Posts the class id as form parameters. A plain BaseObject is used because onGet
			// reads nothing from the join response.
			return dataAcquirer.post(url, null, keyValuePairs, new BaseObject());
		}
		return super.onProcess(actionType, loadType, args);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onGet(final int actionType, int loadType, BaseObject bObject, Object... args) {
		super.onGet(actionType, loadType, bObject, args);
		// A successful response with a null or empty list clears the old items from the adapter and
		// changes the empty hint. The hint shows only once the adapter has no items.
		if (actionType == ONLINE_SEARCH_CLASS_ACTION) {
			OnlineSearchClassInfo onlineSearchClassInfo = (OnlineSearchClassInfo)bObject;
			if (onlineSearchClassInfo != null && onlineSearchClassInfo.classes != null
					&& onlineSearchClassInfo.classes.size() > 0) {
				// A non-empty list replaces the adapter items directly, and the empty view hides
				// because the adapter now has rows.
				classListAdapter.setItems(onlineSearchClassInfo.classes);
			} else {
				classListAdapter.setItems(new ArrayList<SearchClass>());
				emptyView.showEmpty("没有找到相关班级");
			}
		}
		
		if (actionType == ONLINE_JOIN_CLASS_ACTION) {
			
			ActionUtils.sendClassInfoChange();
			// the create-or-join-class prompt from registration is no longer needed
			PreferencesController.putBoolean("create_or_join_class_on_register" + Utils.getCurrentUserId(), false);
			
			// This is the same SearchClass object the adapter holds, so changing it changes the
			// row in place.
			final SearchClass searchClass = (SearchClass)args[0];
			searchClass.checked = true;
			// With checked set, the redraw makes getView show the applied label and drop the click
			// listener, so the same class cannot be applied for again from this list.
			classListAdapter.notifyDataSetChanged();
			
			// The message names the class and the teacher whose approval the request now waits
			// for.
			String strContent = "您加入" + searchClass.className + "的请求已提交，"
					+ "需要等待" + searchClass.teacherUserName + "的审核通过。";
			
			Bundle bundle = new Bundle();
			bundle.putString("dialog_info", strContent);
			TeacherApplyJoinOtherClassSuccessDialog successDialog = FrameDialog.createCenterDialog(getActivity(),
					TeacherApplyJoinOtherClassSuccessDialog.class, 0, bundle);
			successDialog.setConfirmListener(new TeacherApplyJoinOtherClassSuccessDialog.TeacherApplyConfirmLister() {
				@Override
				public void onConfirm() {
					// Logs the confirmation only when the screen was opened with a non-empty
					// source, and tags it with the class id and source.
					if (!TextUtils.isEmpty(source)) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("classId", searchClass.classId);
						params.put("source", source);
						BoxLogUtils.logEventWithParams("zc1s", params, false);
					}
				};
			});
			successDialog.show(SearchClassFragment.this);
		}
	}
	
	@Override
	public void onFail(int actionType, int loadType, BaseObject bObject, Object... args) {
		// Switches back to the content view, then builds one error hint from the raw response and
		// its error description for either action.
		showContent();
		String errorInfo = ErrorManager.getInstance().getErrorHint(bObject.getRawResult(), bObject.getErrorDescription());
		if (actionType == ONLINE_SEARCH_CLASS_ACTION) {
			// Search errors go into the list's empty view; join errors show as a toast below.
			emptyView.showEmpty(errorInfo);
		}
		if (actionType == ONLINE_JOIN_CLASS_ACTION) {
			ToastUtil.showToast(getActivity(), errorInfo);
		}
	}
	
	/**
	 * Search result rows: class photo, class name, teacher name, a certification badge, an
	 * optional description and a join button whose state follows SearchClass.checked.
	 */
	class ClassListAdapter extends SingleTypeAdapter<SearchClass> {

		public ClassListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(context, R.layout.layout_search_class_item, null);
			Holder holder = new Holder(view);
			view.setTag(holder);
			// The item at this position is the SearchClass from the latest setItems call.
			final SearchClass searchClass = (SearchClass)getItem(position);
			ImageUtil.displayImage(searchClass.classHeadPhoto, holder.headPhotoImg, R.drawable.default_headphoto_img);
			// A null name leaves the text view as the layout inflated it.
			if (searchClass.className != null) {
				holder.classNameText.setText(searchClass.className);
			}
			if (searchClass.teacherUserName != null) {
				holder.adminNameText.setText(searchClass.teacherUserName);
			}
			holder.certificationImg.setVisibility(
					searchClass.certificateStatus == 2 ? View.VISIBLE : View.GONE);
			if (searchClass.checked) {
				holder.joinClassButton.setText("已申请");
				// In the applied state the button has no listener, so tapping it does nothing.
				holder.joinClassButton.setOnClickListener(null);
			} else {
				holder.joinClassButton.setText("申请加入");
				holder.joinClassButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						BoxLogUtils.logEvent("jbsq01");
						UmengUtils.onEvent(EventConsts.searchOtherClassJoin);
						
						// Passes the row's SearchClass so that onProcess can read its classId and
						// onGet can mark it applied.
						loadData(ONLINE_JOIN_CLASS_ACTION, 2, searchClass);
					}
				});
			}
			// A null or empty desc hides the line completely instead of leaving a blank row.
			if (TextUtils.isEmpty(searchClass.desc)) {
				holder.studentNamesText.setVisibility(View.GONE);
			} else {
				holder.studentNamesText.setVisibility(View.VISIBLE);
				holder.studentNamesText.setText(searchClass.desc);
			}
			return view;
		}
		
		/**
		 * Finds a row's child views once when the row is inflated and is kept as the view's tag.
		 */
		class Holder {
			
			public ImageView headPhotoImg;
			public TextView classNameText;
			public TextView adminNameText;
			public View certificationImg;
			public TextView studentNamesText;
			public TextView joinClassButton;
			
			public Holder(View view) {
				headPhotoImg = (ImageView)view.findViewById(R.id.head_photo_img);
				classNameText = (TextView)view.findViewById(R.id.class_name_text);
				adminNameText = (TextView)view.findViewById(R.id.admin_name_text);
				certificationImg = view.findViewById(R.id.certification_img);
				studentNamesText = (TextView)view.findViewById(R.id.student_names_text);
				joinClassButton = (TextView)view.findViewById(R.id.join_class_btn);
			}
		}
	}
}

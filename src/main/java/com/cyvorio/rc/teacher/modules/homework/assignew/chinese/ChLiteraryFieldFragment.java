/*
 * Loads in two stages and shows literary items in a two-column grid with load-more paging. Action
 * 1 fetches the grade levels, selects the first level and its first module, shows them on the
 * right button and then requests that module's items. Later requests post the module value and
 * lastItemId as a paging cursor. The cursor is reset to "0" for a first page and otherwise set to
 * the last loaded item's courseSectionId. A popup lets the user pick another module, which reloads
 * from the first page, and tapping an item opens a preview fragment for it.
 */
package com.cyvorio.rc.teacher.modules.homework.assignew.chinese;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryFieldInfo;
import com.cyvorio.rc.teacher.modules.beans.ChLiteraryGradeInfo;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.LoadMoreRecyclerView;
import com.cyvorio.rc.teacher.widgets.stickyrecycler.OnRecyclerLoadMoreListener;

import java.util.ArrayList;

public class ChLiteraryFieldFragment extends BaseChAssignHomeworkFragment {

    private ChLiteraryGradeInfo gradeInfo;
    private ChLiteraryGradeInfo.LiteraryLevel selectedLevel;

    /**
     * Starts true so the first load-more is allowed; onGet sets it to false when a page comes back
     * null or without items, and back to true when a first page loads.
     */
    private boolean hasMore = true;

    private PopupWindow popupWindow;

    private LoadMoreRecyclerView recyclerView;
    private ChLiteraryFieldAdapter adapter;
    private ChLiteraryGradeInfo.ModuleInfo selectedModule;
    private ChLiteraryFieldInfo fieldInfo;
    /**
     * Paging cursor sent with each item request; it holds "0" for a first page and otherwise the
     * courseSectionId of the last item shown.
     */
    private String lastItemId;
    private ChLiteraryFieldInfo.LiteraryItem selectedItem;

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        recyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.gv);

        // The empty state is prepared up front and added to the base class's empty container.
        BoxEmptyView emptyView = new BoxEmptyView(getActivity());
        emptyView.setBaseUIFragment(this);
        emptyView.showEmpty(R.drawable.icon_empty_default, "题库建设中...", "很快将与您见面", null, null);
        getEmptyView().addView(emptyView);

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Load-more asks for a following page of the module held in selectedModule, and only while
        // hasMore is still true.
        recyclerView.setOnRecyclerLoadMoreListener(new OnRecyclerLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    loadDefaultData(2, selectedModule.moduleValue);
                }
            }
        });

        RelativeLayout bottomLayout = getBottomLayout();
        bottomLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility((View) bottomLayout, View.GONE);

        // Action 1 fetches the grade and module list; the first item request is sent from onGet
        // once that list arrives.
        loadData(1, 1);
    }

    @Override
    public View createExtraView() {
        View topView = View.inflate(getContext(), R.layout.layout_literary_item_section, null);
        return topView;
    }

    @Override
    public BaseObject onProcess(int action, int resultType, Object... params) {
        // Action 1 is a GET for the level list, and any other action posts for a page of items,
        // with the module value expected in params[0].
        if (action == 1) {
            String url = OnlineServices.getRangeTypeListUrl();
            return new DataAcquirer<ChLiteraryGradeInfo>().get(url, new ChLiteraryGradeInfo());
        } else {
            if (resultType == 1) {
                // A first page restarts paging from "0", so switching modules does not carry over
                // the old cursor.
                lastItemId = "0";
            }
            String url = OnlineServices.getSpecialSubjectListUrl();
            ArrayList<KeyValuePair> pairs = OnlineServices.buildCourseSectionParams2((String) params[0], lastItemId);
            return new DataAcquirer<ChLiteraryFieldInfo>().post(url, pairs, new ChLiteraryFieldInfo());
        }
    }

    @Override
    public void onGet(int action, int resultType, BaseObject baseObject, Object... pageInfos) {
        super.onGet(action, resultType, baseObject, pageInfos);

        if (action == 1) {
            gradeInfo = (ChLiteraryGradeInfo) baseObject;
            // Defaults to the first level and its first module, which assumes the response has at
            // least one of each.
            selectedLevel = gradeInfo.levels.get(0);
            selectedModule = selectedLevel.modules.get(0);
            updateTitle();
            loadDefaultData(1, selectedModule.moduleValue);
        } else {
            // A null result or one with no items stops further load-more requests until a first
            // page with items sets hasMore back to true; an empty first page empties the list.
            if (baseObject == null || ((ChLiteraryFieldInfo) baseObject).items == null) {
                hasMore = false;
                if (resultType == 1 && fieldInfo != null) {
                    fieldInfo.items.clear();
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            // the first page replaces the list, later pages are appended
            if (resultType == 1) {
                hasMore = true;
                fieldInfo = (ChLiteraryFieldInfo) baseObject;
                // Each first page gets a new adapter that wraps that page's own list, and later
                // pages are added to the same list so the adapter sees them.
                adapter = new ChLiteraryFieldAdapter(getContext(), fieldInfo.items);
                recyclerView.setAdapter(adapter);
                adapter.setSelectChangeListener(new ChLiteraryFieldAdapter.onSelectChangeListener() {
                    @Override
                    public void onItemSelected(int position) {
                        openPreview(position);
                    }
                });
            } else {
                fieldInfo.items.addAll(((ChLiteraryFieldInfo) baseObject).items);
            }
            // Moves the cursor to the last item now in the list. For example, if the last item's
            // courseSectionId is "57", the next load-more sends "57".
            lastItemId = fieldInfo.items.get(fieldInfo.items.size() - 1).courseSectionId;
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTitle() {
        // The button shows the level and module as, for example, level "Grade 3" and module
        // "Poems" giving "Grade 3(Poems)".
        rightButton.setText(selectedLevel.levelName + "(" + selectedModule.moduleName + ")");
        TextView button = rightButton;
        button.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility((View) button, View.VISIBLE);
    }

    @Override
    protected void showGradePopup() {
        // Picking a level only changes selectedLevel, with no reload and no title update; only
        // picking a module reloads the list, updates the title and closes the popup.
        popupWindow = DialogUtils.showLiteraryLevelPopup(getActivity(), gradeInfo, new SelectLiteraryLevelLayout.OnGradeSelectedListener() {
            @Override
            public void onGradeSelected(ChLiteraryGradeInfo.LiteraryLevel level) {
                selectedLevel = level;
            }
        }, new SelectLiteraryLevelLayout.OnBookSelectListener() {
            @Override
            public void onBookSelected(ChLiteraryGradeInfo.ModuleInfo moduleInfo) {
                // The request receives the module value directly, while selectedModule is updated
                // afterwards for later load-more calls and the title.
                loadDefaultData(1, moduleInfo.moduleValue);
                selectedModule = moduleInfo;
                updateTitle();
                popupWindow.dismiss();
            }
        }, null);
        // The dismiss listener turns the arrow back down however the popup closes, including after
        // a module is picked.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_down, 0);
            }
        });
        // The arrow points up only when the popup is actually being shown.
        if (!popupWindow.isShowing()) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_blue_up, 0);
            DialogUtils.showPopupAsDropDown(getActivity(), popupWindow, rightButton);
        }
    }

    protected void openPreview(int position) {
        // The position comes from the adapter, which wraps this same fieldInfo.items list, so the
        // index matches the item tapped.
        selectedItem = fieldInfo.items.get(position);
        ChLiteraryPreviewHomeworkFragment fragment = newFragment(
                getActivity(), ChLiteraryPreviewHomeworkFragment.class);
        Bundle args = new Bundle();
        args.putInt("homework_assign_type", 1000);
        args.putString("subject_type", "1");
        args.putString("homework_name", selectedItem.name);
        args.putSerializable("intent_ch_literary_item", selectedItem);
        // The selected class ids are passed as the string form of whatever getSelectedClassIds
        // returns.
        args.putString("bundle_args_class_id", homeworkService.getSelectedClassIds().toString());
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public int getDividerColor() {
        return R.color.white;
    }
}

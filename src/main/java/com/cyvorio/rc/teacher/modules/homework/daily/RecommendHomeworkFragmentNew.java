/*
 * Shows a paged list of recommended homework for one class and lets the teacher switch class or
 * section, or open an item's detail. The arguments read in onCreateImpl pick the class, the
 * section, the book id and the mode held in fromType. The mode decides whether the class strip and
 * section picker are shown and which requestType is sent. Every load goes through requestData,
 * which sets loading and queues action type 3. onProcess builds the URL from currentClass, the
 * book or jiaocai id, sectionId and pageIndex, and onGet or onFail then update the rows, footer
 * and page state. The scroll paths check loading and hasMore before asking for another page, and a
 * class or section change sends pageIndex back to 1 so the next result replaces the rows.
 */
package com.cyvorio.rc.teacher.modules.homework.daily;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.fragment.AnimType;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineSectionInfo;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkItem;
import com.cyvorio.rc.teacher.modules.beans.RecommendHomeworkResult;
import com.cyvorio.rc.teacher.modules.database.bean.BookItem;
import com.cyvorio.rc.teacher.modules.database.bean.ClassItem;
import com.cyvorio.rc.teacher.modules.database.tables.ClassTable;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkAdapterNew;
import com.cyvorio.rc.teacher.modules.homework.adapter.RecommendHomeworkClassListAdapterNew;
import com.cyvorio.rc.teacher.modules.homework.assignew.common.HomeworkService;
import com.cyvorio.rc.teacher.modules.homework.rvadapter.BaseQuickAdapter;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.PreferencesController;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.CustomFooterViewCallBack;
import com.cyvorio.rc.teacher.widgets.xrecyclerview.XRecyclerView;

import java.util.HashMap;
import java.util.List;

public class RecommendHomeworkFragmentNew extends BaseUIFragment<UIFragmentHelper> {

    private ImageView backButton;
    private TextView titleText;
    private TextView subTitleText;
    private RecyclerView classListView;
    private RelativeLayout sectionLayout;
    private TextView sectionText;
    private XRecyclerView homeworkListView;

    private RecommendHomeworkClassListAdapterNew classListAdapter;
    private RecommendHomeworkAdapterNew homeworkAdapter;

    /**
     * Inflated on its own and handed to XRecyclerView as the load-more footer; footerText inside
     * it is rewritten by the footer callbacks.
     */
    private View footerView;
    private TextView footerText;

    private ClassTable classTable;
    /**
     * The selected class, whose classId goes into every request and into the service's selection;
     * it must be set before requestData, because onProcess, openDetail and clearRecommendCache
     * read it without a null check.
     */
    private ClassItem currentClass;
    private HomeworkService homeworkService;
    /**
     * Filled in onProcess from the service only after a section has been picked; while it is null,
     * refreshClassSelection skips the saved-class and grade lookups.
     */
    private BookItem assignedBook;
    private View emptyView;

    private String classId;
    private String className;
    /**
     * Stays "0" until a section is picked; resetQueryState puts it back to "0" on a class change
     * outside mode 3.
     */
    private String sectionId = "0";
    private String source;
    private String sourceTag;

    /**
     * Taken from RECOMMEND_FROM. 3 turns on customization mode (adapter flag, hidden class strip,
     * requestType 3, jiaocaiId as query id), 4 logs extra events, and any other value uses the
     * default tag. It stays 2 only when there are no arguments at all.
     */
    private int fromType = 2;
    /**
     * 1 for the normal class view, 2 after a section is picked, 3 in mode 3; sent as the last URL
     * parameter.
     */
    private int requestType = 1;
    /**
     * One-based page number. The load-more paths raise it before requesting, and onFail lowers it
     * again when a later page fails.
     */
    private int pageIndex = 1;
    private boolean hasMore;
    /**
     * Makes onProcess look up the book. It is set by the section picker and cleared by
     * resetQueryState on a class change outside mode 3.
     */
    private boolean sectionChanged;

    private boolean loading;
    private String jiaocaiId;
    /**
     * Kept at "0" and 1 here and passed as they are to getSelectedBook.
     */
    private String queryBookId = "0";
    private int queryBookPage = 1;

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(false);
        if (getArguments() != null) {
            classId = getArguments().getString("class_id");
            // getInt returns 0 when the key is missing, so a bundle without RECOMMEND_FROM ends up
            // on the default tag and the non-customization layout.
            fromType = getArguments().getInt("RECOMMEND_FROM");
            className = getArguments().getString("class_name");
            source = getArguments().getString("source", "");
            sectionId = getArguments().getString("section_id", "0");
            jiaocaiId = getArguments().getString("jiaocai_id", "");
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // The service is looked up by name through the activity, which is why lint's WrongConstant
        // check is suppressed; it supplies the selected book and keeps the set of selected
        // classes.
        homeworkService = (HomeworkService) getActivity().getSystemService("com.knownbox.wb.teacher_assign_task_service");
        return View.inflate(getActivity(), R.layout.fragment_recommend_homework_new, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton = (ImageView) view.findViewById(R.id.iv_recommend_homework_back);
        titleText = (TextView) view.findViewById(R.id.tv_recommend_title);
        subTitleText = (TextView) view.findViewById(R.id.tv_recommend_sub_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        classTable = (ClassTable) DataBaseManager.getInstance().getTable(ClassTable.class);
        classListView = (RecyclerView) view.findViewById(R.id.rv_recommend_class_list);
        sectionLayout = (RelativeLayout) view.findViewById(R.id.rl_change_section);
        sectionText = (TextView) view.findViewById(R.id.tv_change_section);
        homeworkListView = (XRecyclerView) view.findViewById(R.id.rv_recommend_homework_list);

        footerView = View.inflate(getActivity(), R.layout.layout_recommend_loadmore_footer, null);
        footerText = (TextView) footerView.findViewById(R.id.tv_footer);

        emptyView = view.findViewById(R.id.layout_has_no_content);

        // Starts with no data; refreshClassSelection fills it through setNewData in every mode
        // except 3.
        classListAdapter = new RecommendHomeworkClassListAdapterNew(null);
        classListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clears every selected flag before marking the tapped class, so exactly one chip
                // is highlighted; the whole strip is then redrawn.
                List<ClassItem> items = adapter.getData();
                for (ClassItem item : items) {
                    item.selected = false;
                }
                ((ClassItem) adapter.getItem(position)).selected = true;
                adapter.notifyDataSetChanged();
                currentClass = (ClassItem) adapter.getItem(position);

                classId = currentClass.classId;

                // Runs after currentClass is updated, so the newly tapped class is the one added
                // back to the service's selection.
                clearRecommendCache();

                // Page 1 makes onGet replace the rows; resetQueryState also drops the picked
                // section outside mode 3, so the new class starts from the default query.
                pageIndex = 1;
                resetQueryState();
                requestData();
            }
        });
        classListView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        classListView.setAdapter(classListAdapter);
        homeworkAdapter = new RecommendHomeworkAdapterNew(getContext());
        if (fromType == 3) {
            homeworkAdapter.setCustomizationMode(true);
        } else {
            homeworkAdapter.setCustomizationMode(false);
        }
        // While a page loads the footer shows a loading text. When it finishes, the text depends
        // on hasMore, which onGet sets before it calls loadMoreComplete.
        homeworkListView.setFootView(footerView, new CustomFooterViewCallBack() {
            @Override
            public void onLoadingMore(View footer) {
                if (footerText != null) {
                    footerText.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(footerText, View.VISIBLE);
                    footerText.setText("\u6b63\u5728\u4e3a\u60a8\u63a8\u8350\u66f4\u591a......");
                }
            }

            @Override
            public void onLoadMoreComplete(View footer) {
                if (footerText != null) {
                    if (hasMore) {
                        footerText.setText("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");
                    } else {
                        footerText.setText("\u5df2\u7ecf\u5230\u5e95\u4e86");
                    }
                }
            }

            @Override
            public void onSetNoMore(View footer, boolean visible) {
                if (footerText != null) {
                    if (visible) {
                        footerText.setText("\u5df2\u7ecf\u5230\u5e95\u4e86");
                    } else {
                        footerText.setText("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a");
                    }
                }
            }
        });

        // Both taps open the same detail and log the same event; only the action value ("board"
        // for the row, "button" for the assign button) differs, and the position is sent as a
        // string.
        homeworkAdapter.setItemClickListener(new RecommendHomeworkAdapterNew.OnItemClickListener() {
            @Override
            public void onItemClick(RecommendHomeworkItem item, int position) {
                openDetail(item);
                HashMap<String, String> stat = new HashMap<>();
                stat.put("source", sourceTag);
                stat.put("action", "board");
                stat.put("packId", item.packId);
                stat.put("position", position + "");
                BoxLogUtils.logEventWithParams("mtj001", stat, false);
            }

            @Override
            public void onAssignClick(RecommendHomeworkItem item, int position) {
                openDetail(item);
                HashMap<String, String> stat = new HashMap<>();
                stat.put("source", sourceTag);
                stat.put("action", "button");
                stat.put("packId", item.packId);
                stat.put("position", position + "");
                BoxLogUtils.logEventWithParams("mtj001", stat, false);
            }
        });

        homeworkListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        homeworkListView.setAdapter(homeworkAdapter);
        homeworkListView.setLoadingMoreEnabled(true);
        homeworkListView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // Without more pages, or while a request is running, it only completes the load so
                // the footer stops. Otherwise it moves to the next page before requesting, and
                // onFail moves it back if that page fails.
                if (hasMore && !loading) {
                    pageIndex++;
                    requestData();
                } else {
                    homeworkListView.loadMoreComplete();
                }
            }
        });
        homeworkListView.setLoadingMoreEnabled(true);
        // Pull-to-refresh is off, which is why onRefresh above does nothing.
        homeworkListView.setPullRefreshEnabled(false);

        sectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                Bundle bundle = new Bundle();
                // Hands the current sectionId to the picker fragment.
                bundle.putString("section_id", sectionId);

                RecommendHomeworkChangeSectionFragment fragment =
                        newFragment(getActivity(),
                                RecommendHomeworkChangeSectionFragment.class);
                fragment.setOnSectionSelectCompletedListener(
                        new RecommendHomeworkChangeSectionFragment.OnSectionSelectCompletedListener() {
                            @Override
                            public void onSectionSelected(OnlineSectionInfo.SectionInfo chapterInfo,
                                                          OnlineSectionInfo.SectionInfo sectionInfo) {
                                // A picked section switches to requestType 2 from page 1, and
                                // sectionChanged makes onProcess fetch the book before building
                                // the URL.
                                sectionId = sectionInfo.sectionId;
                                requestType = 2;
                                pageIndex = 1;
                                sectionChanged = true;
                                requestData();
                            }
                        });
                fragment.setArguments(bundle);
                fragment.setAnimationType(AnimType.BOTTOM_TO_TOP);
                showFragment(fragment);

                if (fromType == 4) {
                    BoxLogUtils.logEvent("hzxx123");
                }

                if (TextUtils.equals(source, "source_recommend")) {
                    BoxLogUtils.logEvent("hzxx284");
                }
                BoxLogUtils.logEventWithParams("mtj002",null,false);
            }
        });

        // sourceTag goes into each analytics map and into the detail bundle as RECOMMEND_SOURCE;
        // modes other than 3 and 4 share "tuijian".
        switch (fromType) {
            case 2:
                sourceTag = "tuijian";
                break;
            case 3:
                sourceTag = "dingzhi";
                break;
            case 4:
                sourceTag = "xueqing";
                break;
            default:
                sourceTag = "tuijian";
                break;
        }

        // Called last, so the views, adapters and sourceTag it relies on are already set.
        refreshClassSelection();
    }

    private void openDetail(RecommendHomeworkItem item) {
        if (fromType == 4) {
            BoxLogUtils.logEvent("hzxx124");
        } else if (fromType == 3) {
            BoxLogUtils.logEvent("hzxx445");
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("RECOMMEND_HOMEWORK_ITEM", item);
        bundle.putBoolean("SHOULD_SELECT_FIRST_TAB", true);
        // Uses the selected class rather than anything on the item, so the detail opens for the
        // class chosen in the strip.
        bundle.putString("class_id", currentClass.classId);
        bundle.putString("RECOMMEND_SOURCE", sourceTag);
        bundle.putString("source", source);

        if (TextUtils.equals(source, "source_recommend")) {
            BoxLogUtils.logEvent("hzxx285");
        }

        RecommendDetailFragmentNew fragment =
                newFragment(getActivity(),
                        RecommendDetailFragmentNew.class);
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    // Selects the class given by argument, the last assigned class or one matching the book's grade,
    // falling back to the first class, then loads the first page.
    private void refreshClassSelection() {
        // Order of preference: the classId argument, then the class saved under
        // "RECOMMEND_ASSIGN_CLASS_ID" plus the book's grade, then the first class whose grade
        // matches gradeToCode. A saved id is matched ignoring case, while the argument must match
        // exactly.
        List<ClassItem> classItems = classTable.getAllClasses();
        String lastClassId = "";
        if (assignedBook != null) {
            lastClassId = PreferencesController.getString(
                    "RECOMMEND_ASSIGN_CLASS_ID" + assignedBook.grade);
        }
        if (!TextUtils.isEmpty(classId)) {
            int count = classItems.size();
            for (int i = 0; i < count; i++) {
                ClassItem item = classItems.get(i);
                if (TextUtils.equals(classId, item.classId)) {
                    item.selected = true;
                    currentClass = item;
                    break;
                }
            }
        } else if (!TextUtils.isEmpty(lastClassId)) {
            int count = classItems.size();
            for (int i = 0; i < count; i++) {
                ClassItem item = classItems.get(i);
                if (lastClassId.equalsIgnoreCase(item.classId)) {
                    item.selected = true;
                    currentClass = item;
                    break;
                }
            }
        } else {
            if (assignedBook != null) {
                int count = classItems.size();
                for (int i = 0; i < count; i++) {
                    ClassItem item = classItems.get(i);
                    if (gradeToCode(assignedBook).equalsIgnoreCase(item.grade)) {
                        item.selected = true;
                        currentClass = item;
                        break;
                    }
                }
            }
        }

        // The list must hold at least one class here, since the first class is the fallback when
        // no rule matched.
        if (currentClass == null) {
            currentClass = classItems.get(0);
            classItems.get(0).selected = true;
        }

        // Outside mode 3 the class strip and section picker are shown and requestType 1 is used.
        // Mode 3 hides both, shows className as the subtitle when it is given, and uses
        // requestType 3.
        if (fromType != 3) {
            classListView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(classListView, View.VISIBLE);
            sectionLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(sectionLayout, View.VISIBLE);

            titleText.setText("\u667a\u80fd\u63a8\u8350");
            subTitleText.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(subTitleText, View.GONE);
            classListAdapter.setNewData(classItems);
            requestType = 1;
        } else {
            classListView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(classListView, View.GONE);
            sectionLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(sectionLayout, View.GONE);

            titleText.setText("\u5b9a\u5236\u7684\u7ec3\u4e60");
            if (!TextUtils.isEmpty(className)) {
                subTitleText.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(subTitleText, View.VISIBLE);
                subTitleText.setText(className);
            } else {
                subTitleText.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(subTitleText, View.GONE);
            }
            requestType = 3;
        }

        // Runs once currentClass is final, so the service's selection holds the chosen class
        // before the first page is requested.
        clearRecommendCache();
        pageIndex = 1;
        requestData();
    }

    @Override
    public void onPreAction(int type, int showLoadingType) {
        super.onPreAction(type, showLoadingType);
        showContent();
    }

    @Override
    public BaseObject onProcess(int type, int showLoadingType, Object... args) {
        // Action type 3 is the only one this fragment handles itself; every other type goes to the
        // base class.
        if (type == 3) {
            // Set when the request is queued and again here, cleared in onGet or onFail, so both
            // scroll paths skip a new page while a request is running.
            loading = true;
            // The book is only looked up once a section has been picked
            String bookId = "";
            if (sectionChanged) {
                assignedBook = homeworkService.getSelectedBook(queryBookId, queryBookPage);
                if (assignedBook != null) {
                    bookId = assignedBook.bookId;
                }
            }
            // Mode 3 always queries by the jiaocaiId argument. Other modes use the book id, which
            // stays "" until a section has been picked, so a first load in mode 2 sends an empty
            // id.
            String queryId = fromType == 3 ? jiaocaiId : bookId;
            String targetUrl = OnlineServices.getRecommendHomeworkListUrl(
                    currentClass.classId,
                    queryId,
                    sectionId,
                    pageIndex,
                    requestType);
            // The response is parsed into a fresh RecommendHomeworkResult, which onGet or onFail
            // then receive.
            return new DataAcquirer<RecommendHomeworkResult>().get(targetUrl,
                    new RecommendHomeworkResult());
        } else {
            return super.onProcess(type, showLoadingType, args);
        }
    }

    @Override
    public void onGet(int type, int showLoadingType, BaseObject result, Object... args) {
        super.onGet(type, showLoadingType, result, args);
        // Only results of action type 3 of the expected class touch the list; other results stop
        // after the base class handling.
        if (type == 3 && result instanceof RecommendHomeworkResult) {
            loading = false;
            RecommendHomeworkResult homeworkResult = (RecommendHomeworkResult) result;

            // 第1页换掉旧的各行 (换班、换章节), 只有往后的页看已有的行
            if (pageIndex > 1 && homeworkAdapter != null && homeworkAdapter.getItems().size() > 0) {
                // A later page that comes back empty still leaves the empty view hidden, because
                // rows are already shown.
                emptyView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(emptyView, View.GONE);
            } else {
                if (homeworkResult.homeworkList != null && homeworkResult.homeworkList.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(emptyView, View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(emptyView, View.VISIBLE);
                }
            }

            // Only isEnd equal to 1 ends paging; any other value keeps hasMore true.
            if (homeworkResult.isEnd == 1) {
                hasMore = false;
            } else {
                hasMore = true;
            }

            clearFooterTag();

            // Page 1, whether first load, class change or section change, replaces the rows, and
            // later pages are appended.
            if (pageIndex == 1) {
                homeworkAdapter.setItems(homeworkResult.homeworkList);
            } else {
                homeworkAdapter.addItems(homeworkResult.homeworkList);
            }
            // Called after hasMore is updated so onLoadMoreComplete shows the right footer text.
            homeworkListView.loadMoreComplete();

            // A page that does not fill the screen cannot be scrolled, so 300 ms later the last
            // visible row is checked and the next page is requested if needed.
            UiThreadHandler.postDelayed(new Runnable() {
                public void run() {
                    loadMoreIfVisible();
                }
            }, 300);

            // Logs every packId shown so far joined by commas, with the row count as position;
            // three rows with packIds a, b and c give "a,b,c" and "3".
            if (homeworkAdapter != null && homeworkAdapter.getItemCount() > 0) {
                HashMap<String, String> stat = new HashMap<>();
                stat.put("source", sourceTag);
                StringBuffer packId = new StringBuffer();
                for (int i = 0; i < homeworkAdapter.getItems().size(); i++) {
                    packId.append(((RecommendHomeworkItem) homeworkAdapter.getItems().get(i)).packId);
                    if (i != homeworkAdapter.getItemCount() - 1) {
                        packId.append(",");
                    }
                }
                stat.put("packId", packId.toString());
                stat.put("position", homeworkAdapter.getItemCount() + "");
                BoxLogUtils.logEventWithParams("mtj010", stat, false);
            }
        }
    }

    // Loads the next page when the last item is already visible.
    private void loadMoreIfVisible() {
        // Skips the check while a request is running, so a slow page is not requested twice.
        if (loading) {
            return;
        }

        RecyclerView.LayoutManager manager = homeworkListView.getLayoutManager();

        // Stays 0 when the layout manager is not linear, and then only a list with at most one
        // item passes the check below.
        int lastViewId = 0;

        if (manager instanceof LinearLayoutManager) {
            lastViewId = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
        }
        // With 10 items the last index is 9, so the next page is requested once row 9 is visible
        // and the server has more.
        if (hasMore && lastViewId >= manager.getItemCount() - 1) {
            pageIndex++;
            requestData();
        }
    }

    /**
     * Mode 3 keeps requestType 3 and its section, because it has no class strip or section picker
     * to change them.
     */
    private void resetQueryState() {
        if (fromType != 3) {
            requestType = 1;
            sectionId = "0";
            sectionChanged = false;
        }
    }

    @Override
    public void onFail(int type, int showLoadingType, BaseObject result, Object... args) {
        super.onFail(type, showLoadingType, result, args);
        // Cleared here too so a failed page does not block later loads; a failed later page is
        // rolled back so it is requested again.
        loading = false;
        // A failed page 3 drops pageIndex back to 2, so the next load-more asks for page 3 again;
        // a failed page 1 stays at 1.
        if (type == 3 && pageIndex > 1) {
            pageIndex--;
        }
        showContent();
        homeworkListView.loadMoreComplete();
        // The toast text comes from ErrorManager, built from the raw result and its error
        // description.
        String msg = ErrorManager.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), msg);
    }

    /**
     * Removes every class shown in the strip from the service's selection and then adds
     * currentClass, so it is the only one of them left. In mode 3 the strip has no data, so only
     * the add runs.
     */
    private void clearRecommendCache() {
        if (classListAdapter != null) {
            List<ClassItem> list = classListAdapter.getData();
            if (list != null && list.size() > 0) {
                for (ClassItem item : list) {
                    homeworkService.removeSelectedClass(item.classId);
                }
            }
        }
        homeworkService.addSelectedClass(currentClass.classId);
    }

    /**
     * Maps six fixed grade names to the codes "1" to "6" in the order listed; any other grade
     * gives "0", which matches a class only if its grade is also "0".
     */
    private String gradeToCode(BookItem item) {
        switch (item.grade) {
            case "\u4e00\u5e74\u7ea7":
                return "1";
            case "\u4e8c\u5e74\u7ea7":
                return "2";
            case "\u4e09\u5e74\u7ea7":
                return "3";
            case "\u56db\u5e74\u7ea7":
                return "4";
            case "\u4e94\u5e74\u7ea7":
                return "5";
            case "\u516d\u5e74\u7ea7":
                return "6";
        }
        return "0";
    }

    /**
     * loading is set before queueing, so scroll callbacks that arrive before onProcess runs
     * already skip a second request; 3 is the action type onProcess and onGet look for.
     */
    private void requestData() {
        loading = true;
        loadData(3, 1);
    }

    private void clearFooterTag() {
        // The list view may hold a HashMap under R.id.id_attached; when it does, it is emptied on
        // every page result, and a missing tag is skipped.
        HashMap footer =
                (HashMap) homeworkListView.getTag(R.id.id_attached);
        if (footer != null) {
            footer.clear();
        }
    }
}

/*
 * Wraps a subclass's content view in a root layout under a title bar, with an empty view and a
 * loading view stacked over the content, all built by the ViewBuilder from the page's helper.
 * onCreate registers a local receiver for the page's own scene action and for each page
 * superclass's action, plus a connectivity receiver, and onDestroy unregisters both. The helper is
 * resolved lazily from the class's generic type argument and the "ui_helper_svs" service. loadData
 * runs onPreAction on the UI thread and onProcess on a shared pool, then onGet or onFail back on
 * the UI thread. notifyFriendsDataChange sends local broadcasts named by this prefix plus a scene
 * name.
 */
package com.solsabex.framework.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.app.widget.BaseUIRootLayout;
import com.solsabex.framework.app.widget.EmptyView;
import com.solsabex.framework.app.widget.LoadingView;
import com.solsabex.framework.app.widget.TitleBar;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.error.ErrorManager;
import com.solsabex.framework.service.navigate.UIHelperService;
import com.solsabex.framework.utils.MsgCenter;
import com.solsabex.framework.utils.NetworkHelpers;
import com.solsabex.framework.utils.ResourceUtils;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UiThreadHandler;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 带标题栏、空白页、加载层的页面基类:
 * <pre>
 * 视图: onCreateViewImpl的内容放在标题栏下方, 创建后按@AttachViewId/@AttachViewStrId注入本类及父类页面的字段
 * 数据: loadData在后台线程调onProcess, 结果回到UI线程, 成功onGet, 失败onFail;
 *      type为1时用加载层与空白页提示, 为2时只在失败时Toast
 * 友元: notifyFriendsDataChange按场景名发本地广播, 收到的页面回调onFriendsDataChange
 * </pre>
 */
public class BaseUIFragment<T extends BaseUIFragmentHelper> extends BaseSubFragment {

    /**
     * Full broadcast action is this prefix followed by a scene name. sendFriendMessage and the
     * filter in onCreate must build the name the same way, or messages never match.
     */
    public static final String MSG_ACTION_PREFIX = "com.solsabex.framework.app.msg_";

    /**
     * A single cached pool is shared by every page in the process. It reuses idle threads and
     * creates new ones on demand, so concurrent loads from different pages do not queue behind
     * each other.
     */
    private static final ExecutorService sLoadExecutor = Executors.newCachedThreadPool();

    /**
     * Created on the first getUIFragmentHelper call and then reused for the life of the page.
     */
    private T mUIFragmentHelper;
    private BaseUIRootLayout mRootView;
    private View mContentView;
    private TitleBar mTitleBar;
    private EmptyView mEmptyView;
    private LoadingView mLoadingView;
    /**
     * Only stored and returned here; the ViewBuilder or title bar gives the number its meaning.
     */
    private int mTitleStyle;

    /**
     * Every local broadcast matching the filter built in onCreate is forwarded unchanged, so the
     * intent's extras are the Bundle the sender passed.
     */
    private final BroadcastReceiver mFriendsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onFriendsDataChange(intent);
        }
    };

    /**
     * Registered on the activity for CONNECTIVITY_ACTION in onCreate and unregistered in
     * onDestroy.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 注册时收到的粘性广播只是当前状态, 不是变化
            if (!isInitialStickyBroadcast()) {
                onNetworkChange();
            }
        }
    };

    /**
     * 页面辅助类: 由"ui_helper_svs"服务创建; 服务给出的不是本页面声明的类型时, 按声明的类型创建
     */
    @SuppressWarnings("unchecked")
    public T getUIFragmentHelper() {
        // The lookup and any reflection run only once per page, because the result is cached in
        // mUIFragmentHelper.
        if (mUIFragmentHelper == null) {
            Class<?> helperClass = resolveHelperClass();
            UIHelperService helperService = (UIHelperService) getSystemService("ui_helper_svs");
            BaseUIFragmentHelper helper = helperService == null ? null
                    : helperService.<BaseUIFragmentHelper>getUIFragmentHelper(this);
            // The service may return null or a helper of another class. For a page declared with
            // <MyHelper> that receives a plain BaseUIFragmentHelper, the code falls back to
            // reflection. getConstructor needs a public constructor taking BaseUIFragment; without
            // one, the failure surfaces as IllegalStateException wrapping the cause.
            if (helper == null || !helperClass.isInstance(helper)) {
                try {
                    helper = (BaseUIFragmentHelper) helperClass.getConstructor(BaseUIFragment.class).newInstance(this);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + helperClass.getName(), e);
                }
            }
            mUIFragmentHelper = (T) helper;
        }
        return mUIFragmentHelper;
    }

    /**
     * 页面类声明的辅助类类型(泛型参数), 未声明时为BaseUIFragmentHelper
     */
    private Class<?> resolveHelperClass() {
        // Climbs from the concrete class up to, but not including, BaseUIFragment, and returns the
        // first Class type argument that extends BaseUIFragmentHelper. For A extends
        // BaseWebFragment<HelperX>, A's generic superclass is BaseWebFragment<HelperX>, so HelperX
        // is returned. Type variables are not Class instances and are skipped, so a page that only
        // passes T through falls back to the base helper.
        for (Class<?> clazz = getClass(); clazz != null && clazz != BaseUIFragment.class; clazz = clazz.getSuperclass()) {
            Type type = clazz.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                for (Type arg : ((ParameterizedType) type).getActualTypeArguments()) {
                    if (arg instanceof Class && BaseUIFragmentHelper.class.isAssignableFrom((Class<?>) arg)) {
                        return (Class<?>) arg;
                    }
                }
            }
        }
        return BaseUIFragmentHelper.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The loop adds one action per ancestor below BaseUIFragment, using the ancestor's @Scene
        // value or class name. A message sent to an ancestor's scene via getFriendsTags therefore
        // also reaches this subclass page.
        IntentFilter friends = new IntentFilter(MSG_ACTION_PREFIX + getSceneName());
        // 发给父类页面的友元消息, 子类的页面也收到 (如课件扫码页是讲题扫码页的子类)
        for (Class<?> type = getClass().getSuperclass(); type != null && type != BaseUIFragment.class; type = type.getSuperclass()) {
            Scene scene = type.getAnnotation(Scene.class);
            friends.addAction(MSG_ACTION_PREFIX + (scene != null ? scene.value() : type.getName()));
        }
        MsgCenter.registerLocalReceiver(mFriendsReceiver, friends);
        // Needs an attached activity here; onDestroy unregisters on the activity returned then.
        getActivity().registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View buildContentView(Bundle savedInstanceState) {
        Context context = getActivity();
        mRootView = new BaseUIRootLayout(context);
        // 页面不透明: 页面栈里下面的页面仍显示着(右滑关闭时露出来)
        mRootView.setBackgroundColor(Color.WHITE);
        // If the helper was not requested earlier it is created at this point. A null builder from
        // an overriding helper falls back to the default.
        ViewBuilder viewBuilder = getUIFragmentHelper().createViewBuilder();
        if (viewBuilder == null) {
            viewBuilder = BaseUIFragmentHelper.DEFAULT_VIEW_BUILDER;
        }
        mTitleBar = viewBuilder.buildTitleBar(this);
        mEmptyView = viewBuilder.buildEmptyView(this);
        mLoadingView = viewBuilder.buildLoadingView(this);

        // 标题栏默认隐藏, 设置标题后显示
        mTitleBar.setId(View.generateViewId());
        mTitleBar.setVisibility(View.GONE);
        // The title bar always spans the full width. Its height comes from any layout params the
        // builder gave it, otherwise it wraps its content.
        ViewGroup.LayoutParams titleParams = mTitleBar.getLayoutParams();
        mRootView.addView(mTitleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                titleParams != null ? titleParams.height : RelativeLayout.LayoutParams.WRAP_CONTENT));

        // Content, empty view and loading view are added in that order with the same BELOW rule.
        // Later children draw on top, so the loading view covers the empty view, which covers the
        // content.
        mContentView = onCreateViewImpl(savedInstanceState);
        if (mContentView != null) {
            mRootView.addView(mContentView, belowTitleBar());
        }
        mEmptyView.setVisibility(View.GONE);
        mRootView.addView(mEmptyView, belowTitleBar());
        mLoadingView.setVisibility(View.GONE);
        mRootView.addView(mLoadingView, belowTitleBar());
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reports only real size changes, not every layout pass, and passes height before
                // width. Example: a keyboard shrinking the root from 1920 to 1100 px tall gives
                // onContentVisibleSizeChange(1100, width).
                if (bottom - top != oldBottom - oldTop || right - left != oldRight - oldLeft) {
                    onContentVisibleSizeChange(bottom - top, right - left);
                }
            }
        });
        return mRootView;
    }

    /**
     * 内容区可见大小变化(如软键盘弹出收起)时回调, 参数为新的可见高度与宽度
     */
    protected void onContentVisibleSizeChange(int visibleHeight, int visibleWidth) {
    }

    private RelativeLayout.LayoutParams belowTitleBar() {
        // Each child gets its own params instance, since one LayoutParams object is not shared
        // between views.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, mTitleBar.getId());
        return params;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Injection runs before super.onViewCreated, so subclass code reached from there already
        // sees the injected fields.
        injectViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 按@AttachViewId/@AttachViewStrId把布局中的view注入本类及父类页面声明的字段
     */
    private void injectViews(View root) {
        // Only fields declared in classes below BaseUIFragment are scanned; this class's own
        // fields and those of its supertypes are skipped.
        for (Class<?> clazz = getClass(); clazz != null && clazz != BaseUIFragment.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                int id = 0;
                AttachViewId attachViewId = field.getAnnotation(AttachViewId.class);
                if (attachViewId != null) {
                    id = attachViewId.value();
                }
                // When both annotations are present, a non-empty string name overrides the numeric
                // id. An id of 0 (no annotation, or a name that did not resolve) leaves the field
                // untouched.
                AttachViewStrId attachViewStrId = field.getAnnotation(AttachViewStrId.class);
                if (attachViewStrId != null && !TextUtils.isEmpty(attachViewStrId.value())) {
                    id = ResourceUtils.getIdByName(getActivity(), attachViewStrId.value());
                }
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // findViewById returns null when no view has that id, and the null is
                    // assigned. A type mismatch or access error is printed, and that field is
                    // skipped.
                    field.set(this, root.findViewById(id));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the helper reapply page-level window state, such as the status bar colour, every
        // time the page resumes.
        getUIFragmentHelper().onResume();
    }

    @Override
    public void onDestroy() {
        MsgCenter.unregisterLocalReceiver(mFriendsReceiver);
        getActivity().unregisterReceiver(mNetworkReceiver);
        super.onDestroy();
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        if (visible) {
            // Fires on every call with visible true, including repeated ones, so onLazyLoad may
            // run more than once.
            onLazyLoad();
        }
    }

    /**
     * 网络连接变化时调用, 子类覆盖
     */
    public void onNetworkChange() {
    }

    /**
     * 页面重新对用户可见时调用(可能在视图创建之前), 子类在此刷新数据
     */
    protected void onLazyLoad() {
    }

    /**
     * 视图已创建且未销毁
     */
    public boolean isInited() {
        // Both conditions must hold: the page is added to an activity and its view has not been
        // destroyed.
        return isAdded() && getView() != null;
    }

    /**
     * 隐藏加载层和空白页, 显示内容; 后台线程(如onProcess)里调用时投递到UI线程
     */
    public void showContent() {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null checks cover calls made before buildContentView has created these
                // views.
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 标题栏样式, 由页面的ViewBuilder解释
     */
    public void setTitleStyle(int titleStyle) {
        mTitleStyle = titleStyle;
    }

    public int getTitleStyle() {
        return mTitleStyle;
    }

    public BaseUIRootLayout getRootView() {
        return mRootView;
    }

    public View getContentView() {
        return mContentView;
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public EmptyView getEmptyView() {
        return mEmptyView;
    }

    public LoadingView getLoadingView() {
        return mLoadingView;
    }

    /**
     * 场景名: @Scene的值, 未标注时为类的全名
     */
    public String getSceneName() {
        Scene scene = getClass().getAnnotation(Scene.class);
        // Gives the same string that notifyFriendsDataChange derives from a class, so a page's
        // receiver matches messages aimed at its class.
        return scene != null ? scene.value() : getClass().getName();
    }

    //********************************数据加载********************************//

    /**
     * 加载数据所用的线程池
     */
    public ExecutorService getExecutor() {
        // Returns the process-wide static pool, not a per-page executor.
        return sLoadExecutor;
    }

    public void loadDefaultData(int type, Object... params) {
        // Action 0 marks the default load.
        loadData(0, type, params);
    }

    /**
     * onPreAction在UI线程, onProcess在后台线程, onGet/onFail回到UI线程(页面已移除时不回调)
     */
    public void loadData(final int action, final int type, final Object... params) {
        UiThreadHandler.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPreAction(action, type);
            }
        });
        // onProcess is submitted right away and does not wait for the posted onPreAction to run.
        sLoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BaseObject result = null;
                try {
                    // An exception from onProcess goes to onError on the worker thread and leaves
                    // result null, which then leads to onFail.
                    result = onProcess(action, type, params);
                } catch (Exception e) {
                    onError(e);
                }
                final BaseObject finalResult = result;
                UiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the page was removed before the result arrived, the result is
                        // dropped: neither onGet nor onFail runs, so a detached page's views are
                        // not touched.
                        if (!isAdded()) {
                            return;
                        }
                        // A null result, from the default onProcess or an exception, goes to
                        // onFail, as does one whose isAvailable is false. The same result object,
                        // possibly null, is passed on.
                        if (finalResult != null && finalResult.isAvailable()) {
                            onGet(action, type, finalResult, params);
                        } else {
                            onFail(action, type, finalResult, params);
                        }
                    }
                });
            }
        });
    }

    /**
     * onProcess抛出异常时在后台线程调用, 之后照常回调onFail
     */
    public void onError(Throwable throwable) {
        // Runs on the worker thread, so overrides must not touch views here.
        throwable.printStackTrace();
    }

    public void onPreAction(int action, int type) {
        // Type 1 is the only type that shows the loading view up front; type 2 shows nothing until
        // a failure.
        if (type == 1 && getLoadingView() != null) {
            getLoadingView().showLoading();
        }
    }

    /**
     * Runs on a pool thread. Returning null counts as failure, so loadData with this default
     * always ends in onFail.
     */
    public BaseObject onProcess(int action, int type, Object... params) {
        return null;
    }

    /**
     * 可缓存的请求: 返回请求地址与结果对象, 默认无
     */
    public UrlModelPair getRequestUrlModelPair(int action, int type, Object... params) {
        return null;
    }

    /**
     * 缓存结果的回调
     */
    public void onGetCache(int action, int type, BaseObject result) {
    }

    public void onGet(int action, int type, BaseObject result, Object... params) {
        // Subclasses may override either overload. Overriding the four-argument one without
        // calling super skips the type 1 view handling below.
        onGet(action, type, result);
    }

    public void onGet(int action, int type, BaseObject result) {
        if (type == 1) {
            if (getLoadingView() != null) {
                getLoadingView().setVisibility(View.GONE);
            }
            if (getEmptyView() != null) {
                getEmptyView().setVisibility(View.GONE);
            }
        }
    }

    public void onFail(int action, int type, BaseObject result, Object... params) {
        onFail(action, type, result);
    }

    public void onFail(int action, int type, BaseObject result) {
        // The raw result serves as the error code. With a null result both the code and the
        // description are null when the hint is requested.
        String errorCode = result == null ? null : result.getRawResult();
        String hint = ErrorManager.getInstance().getErrorHint(errorCode,
                result == null ? null : result.getErrorDescription());
        // Type 1 hides the loading view, then shows the no-network page if the network is down, or
        // the error page otherwise. Type 2 only toasts the hint. Any other type shows nothing; for
        // example, type 2 with a null result toasts the hint for (null, null).
        if (type == 1) {
            if (getLoadingView() != null) {
                getLoadingView().setVisibility(View.GONE);
            }
            if (getEmptyView() != null) {
                if (!NetworkHelpers.isNetworkAvailable(getActivity())) {
                    getEmptyView().showNoNetwork();
                } else {
                    getEmptyView().showError(errorCode, hint);
                }
            }
        } else if (type == 2) {
            ToastUtils.showShortToast(getActivity(), hint);
        }
    }

    //********************************友元页面通知********************************//

    public void notifyFriendsDataChange() {
        notifyFriendsDataChange(null);
    }

    /**
     * 通知getFriendIds与getFriendsTags给出的页面数据已改变
     */
    public void notifyFriendsDataChange(Bundle args) {
        // Ids are sent before tags, one broadcast per entry, each with the same extras. A
        // duplicate entry sends a duplicate broadcast, and a null array is skipped.
        String[] ids = getFriendIds(args);
        if (ids != null) {
            for (String id : ids) {
                sendFriendMessage(id, args);
            }
        }
        Class<? extends BaseUIFragment<?>>[] tags = getFriendsTags(args);
        if (tags != null) {
            for (Class<? extends BaseUIFragment<?>> tag : tags) {
                Scene scene = tag.getAnnotation(Scene.class);
                // Derives the scene name the same way as getSceneName. Pages that subclass the tag
                // class also receive the message, because onCreate registers their ancestors'
                // names.
                sendFriendMessage(scene != null ? scene.value() : tag.getName(), args);
            }
        }
    }

    private void sendFriendMessage(String sceneName, Bundle args) {
        Intent intent = new Intent(MSG_ACTION_PREFIX + sceneName);
        // With null args the intent carries only the action.
        if (args != null) {
            intent.putExtras(args);
        }
        MsgCenter.sendLocalBroadcast(intent);
    }

    public String[] getFriendIds(Bundle args) {
        return null;
    }

    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle args) {
        return null;
    }

    public void onFriendsDataChange(Intent intent) {
    }
}

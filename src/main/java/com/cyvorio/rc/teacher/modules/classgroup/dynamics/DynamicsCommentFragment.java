/*
 * Shows the paged replies to one dynamic, identified by the "dynamic_id" argument, and lets the
 * user post a comment, reply to someone else's reply, or delete their own. Work goes through the
 * list framework's action codes: loadData or loadDefaultData leads to onProcess with an action
 * number and a mode, and the result comes back in onGet or onFail. Tapping a list item sets
 * replyTargetId, which the later publish request reads, so these two calls share state across the
 * click and the send. After a publish or delete succeeds, the fragment tells DynamicsFragment to
 * refresh and reloads its own list.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlineDynamicsReplyList;
import com.cyvorio.rc.teacher.modules.classgroup.classmember.EmojiInputFilter;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.main.base.BoxEmptyView;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;
import com.cyvorio.rc.teacher.modules.utils.UmengUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Item clicks and the publish button are both handled on this fragment. The input box, the counter
 * and the reply target are fields because the text watcher, the click handlers and onProcess all
 * read them.
 */
public class DynamicsCommentFragment extends ListFragment<UIFragmentHelper,ReplyItem> implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View rootView;
    private BoxEmptyView emptyView;
    private EditText commentEdit;
    private InputMethodManager inputMethodManager;

    private String dynamicId;
    private TextView publishView;
    private ReplyItem replyItem;
    /**
     * A value of 0 sends a top-level comment. Tapping another user's reply sets it to that reply's
     * row id, and tapping one of your own replies sets it back to 0.
     */
    private int replyTargetId=0;
    private TextView wordNumView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getArguments() must not be null here, or this line throws. "dynamic_reply" is only
        // checked for null later, to decide whether to focus the input on open.
        dynamicId = getArguments().getString("dynamic_id");
        replyItem =(ReplyItem)getArguments().getSerializable("dynamic_reply");
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_dynamics_comment, null);
        // rootView is set before the super call because newSwipeRefreshLayout and
        // newLoadMoreListView look up their views in it and would throw if it were still null.
        super.onCreateViewImpl(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        getUIFragmentHelper().getBoxTitleBar().setTitle("评论");
        emptyView = getUIFragmentHelper().getBoxEmptyView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)emptyView.getLayoutParams();
        // Adds a bottom margin of 45 dp to the shared empty view's layout params.
        layoutParams.bottomMargin   = UIUtils.dip2px(45.0f);
        publishView = (TextView)view.findViewById(R.id.publish);
        publishView.setOnClickListener(this);
        wordNumView = (TextView) view.findViewById(R.id.tv_word_num);
        listView.setOnItemClickListener(this);

        commentEdit = (EditText) view.findViewById(R.id.comment);
        commentEdit.setFilters(new InputFilter[]{new EmojiInputFilter()});
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box hides the overflow counter, and the method returns before the
                // length check.
                if (TextUtils.isEmpty(s)) {
                    wordNumView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) wordNumView, View.GONE);
                    return;
                }
                // show how many characters exceed the 140 limit
                if (s.length() > 140) {
                    wordNumView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) wordNumView, View.VISIBLE);
                    // Shows how far past the limit the raw text is; for example, 145 characters
                    // shows "-5". Leading and trailing spaces count here, but the publish check
                    // trims them, so the two numbers can differ.
                    wordNumView.setText("-" + (s.length() - 140));
                } else {
                    wordNumView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) wordNumView, View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the keyboard right away only when no reply was passed in the arguments.
        if (replyItem == null){
            commentEdit.requestFocus();
            UIUtils.showInputMethod(getActivity());
        }
        loadDefaultData(1);
    }

    @Override
    protected SingleTypeAdapter<ReplyItem> buildListAdapter() {
        return new DynamicsCommentAdapter(getActivity());
    }

    @Override
    public List<ReplyItem> parseItems(BaseObject baseObject) {
        // Any other result type gives a null item list.
        if(baseObject instanceof OnlineDynamicsReplyList){
            return ((OnlineDynamicsReplyList)baseObject).replyList;
        }
        return null;
    }

    @Override
    protected SwipeRefreshLayout newSwipeRefreshLayout() {
        return (SwipeRefreshLayout)rootView.findViewById(R.id.replies_refresh);
    }

    @Override
    protected LoadMoreListView newLoadMoreListView() {
        return (LoadMoreListView)rootView.findViewById(R.id.replies_list);
    }

    // action 0: load replies, 1: publish comment, 2: delete comment
    @Override
    public BaseObject onProcess(int i, int i1, Object... params) {
        if(i==0){
            long replyId = 0;
            // Mode 2 pages forward from the row id of the last reply shown. Every other mode, or
            // an empty adapter, asks from row id 0, which reloads from the start.
            if(i1==2 && listAdapter.getItems()!=null && !listAdapter.getItems().isEmpty()){
                List<ReplyItem> data = listAdapter.getItems();
                replyId = data.get(data.size()-1).getRowId();
            }
            String url = OnlineServices.getDynamicsReplyListUrl(dynamicId,replyId);
            OnlineDynamicsReplyList data = new DataAcquirer<OnlineDynamicsReplyList>().acquire(url,new OnlineDynamicsReplyList(),-1L);
            // The server response decides whether the list may request another page.
            setHasMore(data.loadMoreState);
            return data;
        }else if(i==1){
            // Sends the trimmed text with the current replyTargetId. The text is read here, in
            // onProcess, so it is whatever the box holds when the request runs.
            return new DataAcquirer<BaseObject>().post(OnlineServices.createCommentUrl(),OnlineServices.buildCreateCommentParams(dynamicId,replyTargetId,commentEdit.getText().toString().trim()),new BaseObject());
        } else if(i==2){
            // params[0] must be a Long; the delete dialog passes the boxed row id of the tapped
            // reply. Any other type throws ClassCastException here.
            return new DataAcquirer<BaseObject>().post(OnlineServices.delCommentUrl(),OnlineServices.buildReplyIdParams(""+(Long)params[0]),new BaseObject());
        }
        return super.onProcess(i, i1, params);
    }

    @Override
    public void onGet(int i, int i1, BaseObject baseObject, Object... params) {
        if(i==0){
            super.onGet(i, i1, baseObject, params);
        }else if(i==1 || i==2){
            Bundle args = new Bundle();
            args.putString("friend_action","refresh_dynamics");
            // The bundle reaches the classes returned by getFriendsTags.
            notifyFriendsDataChange(args);
            loadDefaultData(1);
            this.showContent();
            commentEdit.setText("");
        }
    }

    @Override
    public void onFail(int i, int i1, BaseObject baseObject, Object... params) {
        // Failures of every action are left to the base class; the input text is kept.
        super.onFail(i, i1, baseObject, params);
    }

    @Override
    public Class<? extends BaseUIFragment<?>>[] getFriendsTags(Bundle bundle) {
        // DynamicsFragment is the only fragment told about changes made here.
        return new Class[]{DynamicsFragment.class};
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.publish:
                // Both checks use the trimmed text, the same value that onProcess sends. A box
                // holding only spaces counts as empty.
                if (TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    ToastUtil.showToast(getActivity(), "请填写评论内容");
                    return;
                }
                if (commentEdit.getText().toString().trim().length() > 140) {
                    ToastUtil.showToast(getActivity(), "不得超过140字");
                    return;
                }
                UmengUtils.onEvent(UmengUtils.storyFeedCommentSend);
                // The loading view shown here is hidden again in onGet through showContent.
                getUIFragmentHelper().getBoxLoadingView().showLoading();
                // Starts action 1, the publish request, in mode 1.
                loadData(1,1);
                break;
        }
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        final ReplyItem item = listAdapter.getItem(position);
        // The user's own replies open a delete prompt instead of a reply. The reply target is
        // reset first, so a later post is a top-level comment.
        if(item.isAuthor){
            replyTargetId = 0;
            DialogUtils.showMessageDialog(getActivity(), "确认删除评论吗","确定", "取消", "", new DialogUtils.OnDialogListener() {
                @Override
                public void onDialogResult(FrameDialog dialog, int resultType) {
                    // resultType 0 is the confirm button. The dialog is dismissed whatever the
                    // result.
                    if(resultType==0){
                        getUIFragmentHelper().getBoxLoadingView().showLoading();
                        loadData(2,1,item.getRowId());
                    }
                    dialog.dismiss();
                }
            }).show(this);
        }else{
            // The long row id is narrowed to int to match replyTargetId.
            replyTargetId = (int)item.getRowId();
            commentEdit.setHint("回复:" + item.fromUserName);
            commentEdit.setFocusable(true);
            commentEdit.setFocusableInTouchMode(true);
            commentEdit.requestFocus();
            // SHOW_FORCED opens the keyboard even though the focus change did not come from a
            // touch.
            inputMethodManager.showSoftInput(commentEdit, InputMethodManager.SHOW_FORCED);
        }

    }

    private class DynamicsCommentAdapter extends SingleTypeAdapter<ReplyItem>{
        private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

        public DynamicsCommentAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Standard holder pattern: child views are looked up only when a new row is inflated;
            // recycled rows reuse the holder stored in the tag.
            if(view==null){
                view = View.inflate(context,R.layout.layout_dynamics_comment_item,null);
                holder = new ViewHolder();
                holder.headIcon = (ImageView)view.findViewById(R.id.head_icon);
                holder.nameView = (TextView)view.findViewById(R.id.name);
                holder.timeView = (TextView)view.findViewById(R.id.time);
                holder.commentView = (TextView)view.findViewById(R.id.comment);
                view.setTag(holder);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            ReplyItem item = getItem(i);
            ImageUtil.displayImage(item.headPhoto,holder.headIcon,R.drawable.default_headphoto_img);
            holder.nameView.setText(item.fromUserName);
            // addTime is compared with the current time in seconds, so it must be a Unix time in
            // seconds.
            holder.timeView.setText(DateUtils.formatRelativeTime(item.addTime,(System.currentTimeMillis()/1000)));
            // A reply with no target user shows its plain content. Otherwise both names and
            // content go through a formatted HTML string.
            if(TextUtils.isEmpty(item.toUserName)){
                holder.commentView.setText(item.content);
            }else{
                // Both user-supplied values are HTML-encoded before Html.fromHtml, so any markup
                // in a name or comment is shown as text and not rendered.
                holder.commentView.setText(Html.fromHtml(getString(R.string.dynamics_comment_message_has_reply,
                        TextUtils.htmlEncode(item.toUserName),TextUtils.htmlEncode(item.content))));
            }
            return view;
        }

        /**
         * Caches the four child views of a row so getView does not look them up again on each
         * bind.
         */
        private class ViewHolder{
            public ImageView headIcon;
            public TextView nameView;
            public TextView timeView;
            public TextView commentView;
        }
    }
}

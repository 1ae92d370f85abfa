/*
 * Lets the user choose class groups and share a web link into them. The group list comes from
 * homeworkService; all groups start selected, and tapping a row toggles it and refreshes the share
 * button. Sharing parses shareJson into a web item, tags its URL with sharePlatform=im, and opens
 * a confirmation dialog. On confirmation, a web message and an optional text message are sent to
 * each selected group. The registered IM listener finishes the fragment on the first sent message.
 * On destroy, an unshared session is reported to messageListener as a failure.
 */
package com.cyvorio.rc.teacher.modules.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.collection.GrowingIO;
import com.solsabex.framework.annotation.AttachViewId;
import com.solsabex.framework.annotation.SystemService;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.cyvorio.im.IMMessageListener;
import com.cyvorio.im.IMService;
import com.cyvorio.im.immessage.IMMessage;
import com.cyvorio.im.immessage.IMWebMessage;
import com.cyvorio.im.utils.IMsendMessageHelper;
import com.cyvorio.im.widgets.DingDefaultImageView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.im.beans.GroupInfoBean;
import com.cyvorio.rc.teacher.modules.im.services.IMHomeworkService;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareIMGroupFragment extends BaseUIFragment<UIFragmentHelper> {
    private GroupAdapter groupAdapter;
    /**
     * Set by the caller before sharing; the keys read are text, title, url, imageUrl, activityName
     * and iconUrl.
     */
    public String shareJson;
    @AttachViewId(R.id.listview)
    private ListView listView;
    @AttachViewId(R.id.tv_share)
    private TextView shareButton;

    @SystemService(value = "service_im")
    private IMService imService;

    @SystemService(value = "service_im_teacher")
    private IMHomeworkService homeworkService;

    /**
     * Holds the same GroupInfoBean objects as the adapter; contains and remove go through
     * GroupInfoBean.equals.
     */
    private List<GroupInfoBean> selectedGroups = new ArrayList<GroupInfoBean>();
    /**
     * Set by the caller; it receives the forwarded onMessageSent, or onMessageFailed(null, null)
     * on destroy if nothing was sent.
     */
    public IMMessageListener messageListener;
    /**
     * Becomes true on the first sent message, so onDestroyImpl skips the failure report.
     */
    private boolean shared;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(1);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_share_im_group_list, null);
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        List<GroupInfoBean> list = homeworkService.getGroupList();
        // Every group is preselected, so the share button starts enabled. With an empty list, no
        // adapter is set and only the empty view shows.
        if (list.size() > 0) {
            selectedGroups.addAll(list);
            groupAdapter = new GroupAdapter(getActivity());
            groupAdapter.setItems(list);
            listView.setAdapter(groupAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    GroupInfoBean groupInfoBean = groupAdapter.getItem(position);
                    // The tap toggles membership; notifyDataSetChanged re-runs getView so the
                    // check mark follows the new selection.
                    if (selectedGroups.contains(groupInfoBean)) {
                        selectedGroups.remove(groupInfoBean);
                    } else {
                        selectedGroups.add(groupInfoBean);
                    }
                    updateShareButton();
                    groupAdapter.notifyDataSetChanged();
                }
            });
            updateShareButton();
        } else {
            getUIFragmentHelper().getBoxEmptyView().showEmpty("暂无班级群");
        }
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GrowingIO.getInstance().track("shareToClass");
                shareToGroups();
            }
        });
        // This registration happens whether or not groups exist, and onDestroyImpl removes it.
        imService.getMessageObserver().addListener(imListener);
    }

    private void updateShareButton() {
        // The button is enabled only with at least one group selected, yet shareToGroups still
        // guards the empty case with a toast.
        shareButton.setEnabled(selectedGroups.size() > 0);
    }

    class GroupAdapter extends SingleTypeAdapter<GroupInfoBean> {

        public GroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A new row is inflated and its views cached in the tag; a reused row takes its holder
            // back from the tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.layout_share_web_group_item, null);
                viewHolder = new ViewHolder();
                viewHolder.imageHeader = (DingDefaultImageView) convertView.findViewById(R.id.image_header);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            GroupInfoBean groupInfoBean = getItem(position);
            viewHolder.imageHeader.setImageMode(false);
            viewHolder.imageHeader.setDefaultText(groupInfoBean.classNumberTxt);
            viewHolder.nameView.setText(groupInfoBean.groupName);
            // The check mark reflects membership in selectedGroups, not a field on the bean.
            viewHolder.selectedView.setSelected(selectedGroups.contains(groupInfoBean));
            return convertView;
        }
    }

    class ViewHolder {
        DingDefaultImageView imageHeader;
        TextView nameView;
        ImageView selectedView;
    }

    private void shareToGroups() {
        if (selectedGroups.size() == 0) {
            ToastUtils.showShortToast(getActivity(), "请先选择班群");
        } else {
            // The item is still sent if parsing fails; fields assigned before the exception keep
            // their values and the rest stay at their defaults.
            IMWebMessage.IMWebItem webItem = new IMWebMessage.IMWebItem();
            try {
                JSONObject jsonObject = new JSONObject(shareJson);
                webItem.subtitle = jsonObject.optString("text");
                webItem.title = jsonObject.optString("title");
                webItem.url = jsonObject.optString("url");
                webItem.thumbnail = jsonObject.optString("imageUrl");
                webItem.activityName = jsonObject.optString("activityName");
                webItem.iconUrl = jsonObject.optString("iconUrl");
                // For example, "/page" has no "?" or "=", so it becomes "/page?sharePlatform=im".
                // "/page?x=1" has both, so "&" is added, giving "/page?x=1&sharePlatform=im". A
                // URL already mentioning sharePlatform is left unchanged.
                if (!webItem.url.contains("sharePlatform")) {
                    webItem.url += webItem.url.contains("?") ? "" : "?";
                    webItem.url += webItem.url.contains("=") ? "&" : "";
                    webItem.url += "sharePlatform=im";
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            ShareIMGroupSendFragment fragment = FrameDialog.createCenterDialog(getActivity(),
                    ShareIMGroupSendFragment.class, 0, null);
            // The dialog gets the same list object, not a copy, so it sees this fragment's current
            // selection.
            fragment.groupList = selectedGroups;
            fragment.shareItem = webItem;
            fragment.setListener(new ShareIMGroupSendFragment.OnShareIMGroupListener() {
                @Override
                public void onConfirm(String item) {
                    // Each group gets the web message first, then the text returned by the dialog
                    // if it is non-empty.
                    for (int i = 0; i < selectedGroups.size(); i++) {
                        GroupInfoBean groupInfoBean = selectedGroups.get(i);
                        IMsendMessageHelper.getInstance().sendWebMessage(groupInfoBean.groupId, webItem);
                        if (!TextUtils.isEmpty(item)){
                            IMsendMessageHelper.getInstance().sendTextMessageWithFlag(groupInfoBean.groupId, item, true);
                        }
                    }
                }
            });
            // The confirmation dialog is shown with this fragment as its host.
            fragment.show(this);
        }
    }

    /**
     * The first onMessageSent it receives forwards the message and closes the screen; failures
     * only show a toast and leave the screen open.
     */
    IMMessageListener imListener = new IMMessageListener() {

        @Override
        public void onMessageSent(IMMessage message) {
            super.onMessageSent(message);
            if (messageListener != null) {
                messageListener.onMessageSent(message);
            }
            // This is set before finish so that the destroy callback doesn't report a failure.
            shared = true;
            finish();
        }

        @Override
        public void onMessageFailed(IMMessage message, String reason) {
            super.onMessageFailed(message, reason);
            ToastUtils.showShortToast(getActivity(), "发送失败");
        }
    };

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // The listener is unregistered before the check. If nothing was sent, the caller is told
        // of the failure with a null message and reason, and the reference is dropped.
        imService.getMessageObserver().removeListener(imListener);
        if (!shared && messageListener != null) {
            messageListener.onMessageFailed(null, null);
            messageListener = null;
        }
    }

}

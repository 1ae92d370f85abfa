/*
 * Shows a paged list of the users who liked one dynamic item, identified by the "dynamic_id"
 * argument. Loading starts only when that argument is present. Each request builds a URL from the
 * item id and a user-id cursor, and the response supplies both the rows (through parseItems) and
 * whether more pages exist (through onGet). An inner adapter draws each row with an avatar, a name
 * and a divider.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.fragment.ListFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.OnlineServices;
import com.cyvorio.rc.teacher.modules.beans.OnlinePraiseUserInfo;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

import java.util.List;

/**
 * 点赞用户列表
 */
public class PraiseUserFragment extends ListFragment<UIFragmentHelper, OnlinePraiseUserInfo.PraiseUserItem> {

    /**
     * Set only when the "dynamic_id" argument exists; without it no load is started and the list
     * stays empty.
     */
    private long dynamicId;
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getBoxTitleBar().setTitle("点赞用户");
        getUIFragmentHelper().getBoxTitleBar().setBackBtnVisible(true);
        Bundle bundle = getArguments();
        if(bundle != null && bundle.containsKey("dynamic_id")) {
            dynamicId = bundle.getLong("dynamic_id");
            loadDefaultData(1);
        }
    }

    @Override
    protected SingleTypeAdapter<OnlinePraiseUserInfo.PraiseUserItem> createAdapter() {
        return new PraiseListAdapter(getActivity());
    }

    /**
     * Builds the like-list URL with a cursor. Page 2 (load more) continues after the last loaded
     * row, so a list ending with userId "57" requests likeListUrl(dynamicId, "57"). Any other
     * page, or an empty list, uses "0".
     */
    @Override
    public BaseObject onProcess(int id, int page, Object... args) {
        String userId = "0";
        // when loading more, continue after the last loaded item
        if(page == 2) {
            List<OnlinePraiseUserInfo.PraiseUserItem> items = listAdapter.getItems();
            if(items != null && !items.isEmpty()) {
                userId = items.get(items.size() - 1).userId;
            }
        }
        String url = OnlineServices.likeListUrl(dynamicId, userId);

        return new DataAcquirer<OnlinePraiseUserInfo>().get(url, new OnlinePraiseUserInfo());
    }

    @Override
    public void onGet(int id, int page, BaseObject result, Object... args) {
        // hasMore is updated only when the result is an OnlinePraiseUserInfo, so a result of
        // another type leaves the previous paging state as it was.
        super.onGet(id, page, result, args);
        if(result != null && result instanceof OnlinePraiseUserInfo) {
            OnlinePraiseUserInfo info = (OnlinePraiseUserInfo)result;
            setHasMore(info.hasMore);
        }
    }

    /**
     * Returns the praiseList of the response, or null when the result is of another type.
     */
    @Override
    public List<OnlinePraiseUserInfo.PraiseUserItem> parseItems(BaseObject result) {
        if(result instanceof OnlinePraiseUserInfo) {
            return ((OnlinePraiseUserInfo)result).praiseList;
        }
        return null;
    }

    @Override
    public void onFail(int id, int page, BaseObject result, Object... args) {
        super.onFail(id, page, result, args);
    }

    class PraiseListAdapter extends SingleTypeAdapter<OnlinePraiseUserInfo.PraiseUserItem> {

        public PraiseListAdapter(Context context) {
            super(context);
        }

        class Holder {

            ImageView headPhoto;
            TextView nameText;
            View dividerLine;

            public Holder(View view) {
                headPhoto = (ImageView) view.findViewById(R.id.head_photo_img);
                nameText = (TextView) view.findViewById(R.id.name_text);
                dividerLine = view.findViewById(R.id.divider_line);
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;

            if(convertView == null) {
                convertView = View.inflate(context, R.layout.layout_praise_user_item, null);
                holder = new Holder(convertView);
                // The holder is stored under the layout id as tag key, and recycled rows read it
                // back from there.
                convertView.setTag(R.layout.layout_praise_user_item, holder);
            } else {
                holder = (Holder) convertView.getTag(R.layout.layout_praise_user_item);
            }

            OnlinePraiseUserInfo.PraiseUserItem object = (OnlinePraiseUserInfo.PraiseUserItem) getItem(position);
            ImageUtil.displayRoundImage(object.headPhoto, holder.headPhoto, R.drawable.default_headphoto_img);
            // A null userName falls back to a fixed placeholder label.
            holder.nameText.setText(object.userName != null ? object.userName : "未知名称");
            // Hides the divider on the last row only: with 5 items, position 4 gives 4 + 1 == 5,
            // so its divider is GONE.
            int visibility = position + 1 == getCount() ? View.GONE : View.VISIBLE;
            holder.dividerLine.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(holder.dividerLine, visibility);
            return convertView;
        }
    }
}

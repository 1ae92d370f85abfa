/*
 * Renders ReplyItem rows: the replier's round head photo, name and relative time, a preview of the
 * post replied to, and either the fav icon or the reply text. Row views are recycled through a
 * Holder stored on the view, so getView sets every field that can differ between rows on each
 * call. The preview shows a video thumbnail with a play icon, else an image, else the post's text,
 * checked in that order.
 */
package com.cyvorio.rc.teacher.modules.classgroup.dynamics;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.SingleTypeAdapter;
import com.solsabex.framework.app.coretext.Html;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.database.bean.ReplyItem;
import com.cyvorio.rc.teacher.modules.utils.DateUtils;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;

class ReplayAdapter extends SingleTypeAdapter<ReplyItem> {

    public ReplayAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The Holder is stored under the layout resource id as tag key, so a recycled view gives
        // its Holder back without repeating findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_new_reply_item, null);
            holder = new Holder(convertView);
            convertView.setTag(R.layout.layout_new_reply_item, holder);
        } else {
            holder = (Holder) convertView.getTag(R.layout.layout_new_reply_item);
        }
        ReplyItem item = getItem(position);
        ImageUtil.displayRoundImage(item.headPhotoUrl, holder.headPhoto, R.drawable.default_headphoto_img);
        // A video thumbnail takes priority over imageUrl; both use the default head photo as a
        // placeholder.
        if(!TextUtils.isEmpty(item.videoThumbnailUrl)){
            holder.playImage.setVisibility(View.VISIBLE);
            holder.previewImage.setVisibility(View.VISIBLE);
            holder.previewText.setVisibility(View.GONE);
            ImageUtil.displayImage(item.videoThumbnailUrl, holder.previewImage, R.drawable.default_headphoto_img);
        } else if(!TextUtils.isEmpty(item.imageUrl)){
            holder.playImage.setVisibility(View.GONE);
            holder.previewImage.setVisibility(View.VISIBLE);
            holder.previewText.setVisibility(View.GONE);
            ImageUtil.displayImage(item.imageUrl, holder.previewImage, R.drawable.default_headphoto_img);
        } else {
            holder.playImage.setVisibility(View.GONE);
            holder.previewImage.setVisibility(View.GONE);
            holder.previewText.setVisibility(View.VISIBLE);
            // A null dynamicContent clears the text from a recycled row.
            if(item.dynamicContent != null){
                holder.previewText.setText(item.dynamicContent);
            } else {
                holder.previewText.setText("");
            }
        }
        holder.nameText.setText(item.userName);
        holder.dateText.setText(buildDateText(item));

        // replyType 1 shows only the fav icon with no reply text; any other value shows the text
        // built by buildReplyContent.
        if (item.replyType == 1) {
            holder.favImage.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
        } else {
            holder.favImage.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);

            // The content is parsed as HTML so the reply-to name shows in bold.
            holder.contentText.setText(Html.fromHtml(buildReplyContent(item)));
        }

        return convertView;
    }

    /**
     * Example: replyToName "X" and content "a<b" with deleteState 0 give
     * "回复了<strong>X</strong>:a&lt;b". Any nonzero deleteState replaces the content with "该动态已删除"
     * (this post has been deleted), but only when content is non-empty; with both fields empty the
     * result is "".
     */
    private String buildReplyContent(ReplyItem item) {
        StringBuffer content = new StringBuffer();

        if (!TextUtils.isEmpty(item.replyToName)) {
            // The reply-to name is escaped, so markup in the name is shown as text.
            content.append("回复了<strong>" + TextUtils.htmlEncode(item.replyToName) + "</strong>:");
        }

        if (!TextUtils.isEmpty(item.content)) {
            content.append(item.deleteState == 0?TextUtils.htmlEncode(item.content):"该动态已删除");
        }

        return content.toString();
    }

    /**
     * Formats the time relative to now and styles the whole string at 13 dp (the true flag makes
     * the size device-independent) in gray rgb(144,150,158).
     */
    private SpannableString buildDateText(ReplyItem item) {
        // addTime is compared with the current time in seconds, so it is expected in seconds.
        String date = DateUtils.formatRelativeTime(item.addTime, System.currentTimeMillis()/1000);
        SpannableString spannableString = new SpannableString(date);
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.rgb(0x90, 0x96, 0x9e)), 0, date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Caches the row's child views; it is built once per inflated row.
     */
    class Holder {
        ImageView headPhoto;
        ImageView previewImage;
        TextView previewText;
        ImageView playImage;
        TextView nameText;
        TextView dateText;
        TextView contentText;
        ImageView favImage;

        public Holder(View convertView) {
            headPhoto = (ImageView) convertView.findViewById(R.id.head_photo_img);
            previewImage = (ImageView) convertView.findViewById(R.id.preview_img);
            previewText = (TextView)convertView.findViewById(R.id.preview_text);
            nameText = (TextView) convertView.findViewById(R.id.tv_new_name);
            dateText = (TextView) convertView.findViewById(R.id.tv_new_date);
            contentText = (TextView) convertView.findViewById(R.id.tv_new_content);
            favImage = (ImageView) convertView.findViewById(R.id.iv_new_fav);
            playImage = (ImageView)convertView.findViewById(R.id.preview_play);
        }
    }
}

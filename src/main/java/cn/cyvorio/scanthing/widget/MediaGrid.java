/*
 * Grid cell showing one photo's thumbnail with a check view over it; taps on either are passed to
 * a listener along with the photo and the row's view holder. setPreBindInfo must be called before
 * bindMedia and before any tap, because bindMedia reads the countable flag from it and onClick
 * reads its view holder. bindMedia stores the photo, sets the check view's counting mode and
 * requests the thumbnail from the photo's local path.
 */
package cn.cyvorio.scanthing.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.cyvorio.scanthing.R;
import cn.cyvorio.scanthing.newalbum.beans.PhotoInfos;
import cn.cyvorio.scanthing.utils.ImageUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 用于显示一个图片
 */
public class MediaGrid extends SquareFrameLayout implements View.OnClickListener{

    private ImageView thumbnail;
    private CheckView checkView;
    private View shadowView;

    private PhotoInfos media;
    private PreBindInfo preBindInfo;
    private OnMediaGridClickListener clickListener;

    public MediaGrid(Context context) {
        super(context);
        initViews(context);
    }

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching to this layout is what makes the findViewById calls below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.media_grid_content_new, this, true);
        thumbnail = (ImageView) findViewById(R.id.media_thumbnail);
        checkView = (CheckView) findViewById(R.id.check_view);
        shadowView = findViewById(R.id.shadow);
        thumbnail.setOnClickListener(this);
        checkView.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // With no listener set, taps on the cell are ignored.
        if (clickListener != null) {
            if (v == thumbnail) {
                // A thumbnail tap passes the image view, while a check tap below passes this whole
                // cell.
                clickListener.onThumbnailClick(thumbnail, media, preBindInfo.viewHolder);
            } else if (v == checkView) {
                clickListener.onCheckClick(this, media, preBindInfo.viewHolder);
            }
        }
    }

    public void setPreBindInfo(PreBindInfo preBindInfo) {
        this.preBindInfo = preBindInfo;
    }

    public void bindMedia(PhotoInfos media) {
        this.media = media;
        updateCheckable();
        loadThumbnail();
    }

    public PhotoInfos getMedia() {
        return media;
    }

    private void updateCheckable() {
        checkView.setCountable(preBindInfo.countable);
    }

    public void setCheckEnabled(boolean enabled) {
        // Enabled hides the shadow and disabled shows it, so the shadow marks a cell that cannot
        // be checked.
        int visibility = enabled ? INVISIBLE : VISIBLE;
        shadowView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(shadowView, visibility);
        checkView.setEnabled(enabled);
    }

    public void setCheckedNum(int checkedNum) {
        checkView.setCheckedNum(checkedNum);
    }

    public void setChecked(boolean checked) {
        checkView.setChecked(checked);
    }

    private void loadThumbnail() {
        // Shows the placeholder before requesting the photo, so any image left from an earlier
        // bind is replaced.
        thumbnail.setImageResource(R.drawable.photo_no);
        ImageUtils.displayLocalImage(media.path, thumbnail);
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        clickListener = listener;
    }

    public interface OnMediaGridClickListener {
        void onThumbnailClick(ImageView thumbnail, PhotoInfos media, RecyclerView.ViewHolder holder);

        void onCheckClick(MediaGrid mediaGrid,PhotoInfos media, RecyclerView.ViewHolder holder);
    }

    /**
     * Per-row data the adapter hands over before binding; countable and viewHolder are read by the
     * cell.
     */
    public static class PreBindInfo {
        boolean countable;
        RecyclerView.ViewHolder viewHolder;
        int position;

        public PreBindInfo(int position, boolean countable, RecyclerView.ViewHolder viewHolder) {
            this.position = position;
            this.countable = countable;
            this.viewHolder = viewHolder;
        }
    }
}

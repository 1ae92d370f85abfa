/*
 * Builds the header block shown above a dubbing video: it inflates a fixed layout, then fills in
 * the title, a star rating, a source line, up to two keyword chips and a no-commit notice through
 * setHeaderData. Every constructor runs initViews before doing anything else, so the setters can
 * use the child view fields without null checks. setRankTitle only ever reveals the rank title
 * row, and nothing in the class hides it again.
 */
package com.cyvorio.enmodule.playnative.homework.dubbing.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cyvorio.base.utils.UIUtils;
import com.cyvorio.enmodule.R;

import java.util.List;

public class EnDubbingVideoHeaderView extends LinearLayout {
    private TextView videoName;
    private StarView starView;
    private TextView sourceText;
    private LinearLayout keywordContainer;
    private View noCommitView;
    private View rankTitleLayout;
    private TextView rankTitleText;

    public EnDubbingVideoHeaderView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public EnDubbingVideoHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    /**
     * The flag works the same way as in setHeaderData: true sets the no-commit view to GONE, and
     * false makes it VISIBLE.
     */
    public EnDubbingVideoHeaderView(@NonNull Context context, boolean showNoCommit) {
        super(context);
        initViews();
        if (showNoCommit) {
            noCommitView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(noCommitView, GONE);
        } else {
            noCommitView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(noCommitView, VISIBLE);
        }
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_en_dubbing_video_introduce, this);
        videoName = findViewById(R.id.tv_video_name);
        starView = findViewById(R.id.starView);
        sourceText = findViewById(R.id.tv_video_from);
        keywordContainer = findViewById(R.id.ll_keyword_container);
        noCommitView = findViewById(R.id.tv_no_commit);
        rankTitleLayout = findViewById(R.id.ll_rank_title);
        rankTitleText = findViewById(R.id.tv_rank_title);
    }

    /**
     * The stars value goes to StarView, which caps it at four, and setKeyWord shows at most the
     * first two keywords.
     */
    public void setHeaderData(String content, int stars, String source, List<String> keywords, boolean showNoCommit) {
        videoName.setText(content);
        starView.setStar(stars);
        setKeyWord(keywords);
        // A null or empty source uses INVISIBLE rather than GONE, so the source line keeps its
        // space in the layout while showing nothing.
        if (!TextUtils.isEmpty(source)) {
            sourceText.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(sourceText, VISIBLE);
            sourceText.setText(getContext().getString(R.string.en_dubbing_source, source));
        } else {
            sourceText.setVisibility(INVISIBLE);
            VdsAgent.onSetViewVisibility(sourceText, INVISIBLE);
        }
        if (showNoCommit) {
            noCommitView.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(noCommitView, GONE);
        } else {
            noCommitView.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(noCommitView, VISIBLE);
        }
    }

    public void setRankTitle(String title) {
        rankTitleLayout.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(rankTitleLayout, VISIBLE);
        rankTitleText.setText(title);
    }

    private void setKeyWord(List<String> keywords) {
        // Clearing the container first means repeated calls replace the chips instead of adding to
        // them, and a null list leaves the container empty.
        keywordContainer.removeAllViews();
        if (keywords == null) {
            return;
        }
        // The count is capped at two: five keywords give two chips, one keyword gives one chip,
        // and an empty list gives none.
        int size = keywords.size() > 2 ? 2 : keywords.size();
        String value;
        TextView textView ;
        LayoutParams params;
        for (int i = 0; i < size; i++) {
            value = keywords.get(i);
            textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.bg_circle_25_stroke_1_color_8d969f);
            textView.setPadding(UIUtils.dip2px(11f), 0, UIUtils.dip2px(11f), 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(getContext().getResources().getColor(R.color.color_8d969f));
            // Each chip has a fixed height of 27dp and a width that wraps its text, which already
            // includes the 11dp padding on each side.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, UIUtils.dip2px(27f));
            // Only the last chip gets no right margin. With two chips, the first gets 11dp and the
            // second gets 0, and a single chip gets 0.
            params.rightMargin = UIUtils.dip2px(i == size -1 ? 0f : 11f);
            textView.setLayoutParams(params);
            textView.setText(value);
            keywordContainer.addView(textView);
        }
    }
}

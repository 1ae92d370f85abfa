/*
 * Shows a list of reading articles in a RecyclerView, each row with a cover, name, level, an
 * assigned marker and a checkbox, and keeps its own list of selected articles capped at three. The
 * selection changes through the row checkboxes or through addSelectedArticle and
 * removeSelectedArticle, which match articles by mainQuestionId, and each path ends by calling the
 * selection listener if one is set. Membership tests use ArticleInfo.equals, so two entries with
 * the same non-empty mainQuestionId count as the same article. Row taps go to the question
 * listener instead.
 */
package com.cyvorio.rc.teacher.modules.homework.satifiedread.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.clientlog.LogUtil;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.homework.satifiedread.bean.StratifyReadArticleList;
import com.cyvorio.rc.teacher.modules.utils.ImageUtil;
import com.cyvorio.rc.teacher.modules.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StratifyReadArticleAdapter extends RecyclerView.Adapter<StratifyReadArticleAdapter.ViewHolder> {

    /**
     * Once the constructor runs, this holds the caller's list itself, so the rows and
     * addSelectedArticle see whatever that list contains.
     */
    private List<StratifyReadArticleList.ArticleInfo> articles = new ArrayList<>();
    /**
     * The adapter's own copy of the selection; getSelectedArticles hands out this same list, not a
     * copy.
     */
    private List<StratifyReadArticleList.ArticleInfo> selectedArticles = new ArrayList<>();

    private OnSelecteChangedListener selectedChangedListener;
    private OnQuestionClickListener questionClickListener;

    private Context context;

    public StratifyReadArticleAdapter(Context context, List<StratifyReadArticleList.ArticleInfo> articles, List<StratifyReadArticleList.ArticleInfo> selectedArticles) {
        this.context = context;
        this.articles = articles;
        // Copying means later changes to the selection do not alter the list passed in.
        this.selectedArticles.addAll(selectedArticles);
    }

    @NonNull
    @Override
    public StratifyReadArticleAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout params are not resolved against the
        // RecyclerView.
        View view = View.inflate(context, R.layout.stratify_read_article_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StratifyReadArticleList.ArticleInfo info = articles.get(position);
        // The new listener is attached before setChecked so that a recycled checkbox does not fire
        // the previous row's listener for this row's state. If the state flips, setChecked then
        // runs this row's listener. That listener adds or removes nothing, because the list
        // already matches, but it still notifies the selection listener.
        holder.selectorView.setOnCheckedChangeListener(new OnSelectorClick(info));
        holder.selectorView.setChecked(selectedArticles.contains(info));
        holder.nameView.setText(info.articleName);
        // A level of "650" shows as "650L".
        holder.levelView.setText(info.scoreL + "L");
        holder.assignedView.setVisibility(info.hasAssigned ? View.VISIBLE : View.GONE);
        ImageUtil.displayRoundedImage(info.coverImg,10,holder.imageView,R.drawable.bg_default_reading_card);
        holder.itemView.setOnClickListener(new OnItemClick(info));
        LogUtil.d("onBindViewHolder","position" + position);
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView imageView;

        TextView nameView;
        TextView levelView;
        CheckBox selectorView;
        TextView assignedView;

        public ViewHolder(View view){
            super(view);
            imageView = view.findViewById(R.id.stratify_read_article_item_img);
            nameView = view.findViewById(R.id.stratify_read_article_item_name);
            levelView = view.findViewById(R.id.stratify_read_article_item_level);
            selectorView = view.findViewById(R.id.stratify_read_article_item_selector);
            assignedView = view.findViewById(R.id.stratify_read_article_item_assigned);
        }
    }

    /**
     * Keeps the selection list in step with one row's checkbox.
     */
    class OnSelectorClick implements CompoundButton.OnCheckedChangeListener{

        private StratifyReadArticleList.ArticleInfo articleInfo;

        public OnSelectorClick(StratifyReadArticleList.ArticleInfo articleInfo){
            this.articleInfo = articleInfo;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking an article already in the list adds nothing, so a rebind cannot duplicate
            // it.
            if(isChecked){
                if(!selectedArticles.contains(articleInfo)) {
                    // With three already selected, a fourth check is undone. setChecked(false)
                    // re-enters this method with isChecked false, whose remove finds nothing and
                    // which notifies the listener; this call then returns without notifying again.
                    if(selectedArticles.size() >= 3){
                        ToastUtil.showToast(context,"每次最多选择3篇文章");
                        buttonView.setChecked(false);
                        return;
                    }
                    selectedArticles.add(articleInfo);
                }
            }else{
                    selectedArticles.remove(articleInfo);
            }
            if(selectedChangedListener != null){
                selectedChangedListener.onSelectedChanged();
            }
        }
    }

    /**
     * Callers that change this list change the adapter's selection too.
     */
    public List<StratifyReadArticleList.ArticleInfo> getSelectedArticles() {
        return selectedArticles;
    }

    public void setOnSelectedChangedListener(OnSelecteChangedListener selectedChangedListener) {
        this.selectedChangedListener = selectedChangedListener;
    }

    public void setOnQuestionClickListener(OnQuestionClickListener questionClickListener) {
        this.questionClickListener = questionClickListener;
    }

    /**
     * Removes only the first selected article whose mainQuestionId equals questionId, and notifies
     * the listener even when nothing matched. questionId must not be null, since equals is called
     * on it.
     */
    public void removeSelectedArticle(String questionId) {
        for (int i = 0; i < selectedArticles.size(); i++) {
            if (questionId.equals(selectedArticles.get(i).mainQuestionId)) {
                selectedArticles.remove(i);
                break;
            }
        }
        if(selectedChangedListener != null){
            selectedChangedListener.onSelectedChanged();
        }
    }

    /**
     * Refuses with a toast once three are selected; otherwise it adds the first article in the
     * full list with this mainQuestionId. Neither this nor removeSelectedArticle refreshes the
     * rows, so checkbox states on screen change only when rows are rebound.
     */
    public void addSelectedArticle(String questionId) {
        if(selectedArticles.size() >= 3){
            ToastUtil.showToast(context,"每次最多选择3篇文章");
            return;
        }else {
            for (StratifyReadArticleList.ArticleInfo articleInfo : articles) {
                if (questionId.equals(articleInfo.mainQuestionId)) {
                    selectedArticles.add(articleInfo);
                    break;
                }
            }
        }
        if(selectedChangedListener != null){
            selectedChangedListener.onSelectedChanged();
        }
    }

    /**
     * The row position is used as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sends the tapped row's article to the question listener, and does nothing when none is set.
     */
    class OnItemClick implements View.OnClickListener{

        private StratifyReadArticleList.ArticleInfo articleInfo;
        public OnItemClick(StratifyReadArticleList.ArticleInfo articleInfo){
            this.articleInfo = articleInfo;
        }

        @Override
        public void onClick(View v) {
            if(questionClickListener != null){
                questionClickListener.onQuestionClick(articleInfo);
            }
        }
    }

    public interface OnQuestionClickListener {
        void onQuestionClick(StratifyReadArticleList.ArticleInfo info);
    }

    public interface OnSelecteChangedListener{
        void onSelectedChanged();
    }
}

/*
 * Displays a reading article before its questions: a label image picked by article type, a header
 * line, a cover image and the article body. bindInfo fills the view from a
 * ReadingArticleBrowseInfo and tells the listener right away that there is nothing to answer. The
 * answer methods of the interface return fixed values, so the view only displays. setIsRevise must
 * be called before bindInfo, because the header text is chosen when binding.
 */
package com.cyvorio.rc.commons.player.question;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.coretext.CYSinglePageView;
import com.solsabex.framework.utils.ImageFetcher;
import com.solsabex.framework.utils.UIUtils;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.widgets.RoundedStrokeDisplayer;

public class ReadingArticleBrowseView extends RelativeLayout implements IQuestionView {

    /**
     * Only setIsInit and isInitialized touch this flag; the view never sets it itself.
     */
    private boolean initialized;
    private QuestionTextView articleContent;
    private ImageView bgImage;
    private ImageView labelImage;
    private TextView numberView;
    private TextView descView;
    private boolean isRevise = false;

    private IndexChangeListener indexChangeListener;
    private ReadingArticleBrowseInfo info;

    public ReadingArticleBrowseView(Context context) {
        super(context);
        initViews(context);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setIsInit(boolean isInit) {
        this.initialized = isInit;
    }

    /**
     * 设置是否是订正题
     */
    public void setIsRevise(boolean isRevise) {
        this.isRevise = isRevise;
    }

    /**
     * 绑定文章信息并返回视图
     */
    public View bindInfo(ReadingArticleBrowseInfo articleInfo) {
        // Reports index -1 with flag true as soon as the article is bound. In revise mode the
        // header shows how many questions need correcting and the title; otherwise it shows the
        // title and a 1-based ordinal, e.g. index 0 gives "第 1 篇".
        this.info = articleInfo;
        if (indexChangeListener != null) {
            indexChangeListener.onIndexChanged(-1, 0, true);
        }
        setLabelImage(this.info.type, labelImage);
        if (isRevise) {
            descView.setText("需要订正" + this.info.questionCount + "题");
            numberView.setText("《" + this.info.title + " 》");
        } else {
            descView.setText("阅读短文《" + this.info.title + " 》, 并回答问题");
            numberView.setText("第 " + (this.info.index + 1) + " 篇");
        }
        // The cover is loaded through a displayer given 6 dp, the stroke colour and 0.5 dp.
        ImageFetcher.getInstance().loadImage(this.info.imageUrl,
                new RoundedStrokeDisplayer(bgImage, UIUtils.dip2px(6),
                        Integer.valueOf(Color.parseColor("#a4bbd1")), UIUtils.dip2px(.5f)), 0);
        articleContent.getPageBuilder(this.info.content).build();
        return this;
    }


    @Override
    public View getView(Object o) {
        return bindInfo((ReadingArticleBrowseInfo) o);
    }

    /**
     * 获取试题内容构建器
     */
    @Override
    public CYSinglePageView.Builder getBuilder() {
        // No builder is exposed, unlike the question view, which returns its passage builder.
        return null;
    }

    /**
     * 设置题目索引变化监听
     */
    @Override
    public void setIndexChangeListener(IndexChangeListener listener) {
        this.indexChangeListener = listener;
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_reading_browse_article, this);
        articleContent = (QuestionTextView) findViewById(R.id.article_content);
        bgImage = (ImageView) findViewById(R.id.img_bg);
        labelImage = (ImageView) findViewById(R.id.img_label);
        numberView = (TextView) findViewById(R.id.article_number);
        descView = (TextView) findViewById(R.id.article_desc);
    }

    /**
     * Types 1 to 4 each select a label drawable; any other value leaves the image as it is.
     */
    private void setLabelImage(int type, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        switch (type) {
            case 1:  //同步阅读
                imageView.setImageResource(R.drawable.label_reading_article_sync);
                break;
            case 2: //课外拓展
                imageView.setImageResource(R.drawable.label_reading_article_outside_class);
                break;
            case 3: //精选美文
                imageView.setImageResource(R.drawable.label_reading_article_carful_selected);
                break;
             case 4: //古诗绘本
                imageView.setImageResource(R.drawable.label_reading_article_poety);
                break;
        }
    }

    /**
     * 返回作答正确率
     */
    @Override
    public int getCorrectScore() {
        return 0;
    }

    /**
     * 返回题目作答结果
     */
    @Override
    public String getAnswer() {
        return "";
    }

    /**
     * 设置当前作答结果
     */
    @Override
    public void setAnswer(String answer) {

    }

    /**
     * 切换题目
     */
    @Override
    public boolean next() {
        // Returns false because there are no inner steps to move to, and isRight always reports
        // true.
        return false;
    }

    /**
     * 返回是否作答正确
     */
    @Override
    public boolean isRight() {
        return true;
    }

    @Override
    public void onKeyDown(String value, boolean b) {

    }

    /**
     * 释放
     */
    @Override
    public void release() {

    }

    @Override
    public void setNextClickListener(NextClickListener nextClickListener) {

    }

    @Override
    public boolean isInnerKeyBoard() {
        return false;
    }

    @Override
    public void addKeyBoard(View rootView) {

    }

    /**
     * Data for bindInfo; subtitle is not read by this view.
     */
    public static class ReadingArticleBrowseInfo {
        public String title;
        public String subtitle;
        public int type;
        public String content;
        public int questionCount;
        public int index;
        public String imageUrl;
    }
}

/*
 * Shows one OCR-checked question in a view-pager page: a crop of the scanned page, the recognized
 * answer text, any error reason, and a button for changing a wrong judgment. Arguments read in
 * onCreateImpl decide what is shown. onViewCreatedImpl builds the views, starts an AsyncTask that
 * crops the cached bitmap to the point's bounds, and registers layout listeners. Those listeners
 * measure the content once it has a height and report to the pager whether it overflows the
 * available height. The pager then drives expand and collapse through onPageReset and
 * onPageClosed, which toggle the "more" button, the mask and the "take up" button.
 */
package com.cyvorio.rc.teacher.modules.homeworkCheck;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.cyvorio.scanthing.Point;
import cn.cyvorio.scanthing.newalbum.beans.OcrCheckResultPointInfo;
import cn.cyvorio.scanthing.utils.BitmapCacheUtils;

import com.solsabex.coretext.TextEnv;
import com.solsabex.coretext.blocks.CYBlock;
import com.solsabex.coretext.blocks.CYPlaceHolderBlock;
import com.solsabex.coretext.blocks.CYTextBlock;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.utils.ToastUtils;
import com.solsabex.framework.utils.UIUtils;
import com.hyphenate.util.DensityUtil;
import com.cyvorio.base.coretext.BlankBlock;
import com.cyvorio.base.coretext.QuestionTextView;
import com.cyvorio.rc.teacher.R;
import com.cyvorio.rc.teacher.modules.IOcrCheckViewPagerListener;
import com.cyvorio.rc.teacher.modules.main.base.UIFragmentHelper;
import com.cyvorio.rc.teacher.modules.utils.BoxLogUtils;
import com.cyvorio.rc.teacher.modules.utils.ColorTextBlock;
import com.cyvorio.rc.teacher.modules.utils.CoreTextBlockBuilder;
import com.cyvorio.rc.teacher.modules.utils.DialogUtils;
import com.cyvorio.rc.teacher.widgets.dialog.FrameDialog;

/**
 * The fragment is itself an IOcrCheckViewPagerListener so the pager can call it back, and it also
 * holds a separate listener (viewPagerListener) to report its own measurements upward.
 */
public class OcrQuestionCheckResultFragment extends BaseUIFragment<UIFragmentHelper> implements IOcrCheckViewPagerListener {
    private ImageView recognizedPic, closeButton;
    private ScrollView scrollView;
    private TextView changeResult, hasChanged, errorReasonTitle, errorName, hasMore, takeUp;
    private QuestionTextView resultText, errorReason;
    private RelativeLayout maskLayout;
    private LinearLayout contentLayout, errorLayout;
    /**
     * contentHeight keeps the last measured height of the content layout so onPageClosed can
     * decide again without re-measuring; maxContentHeight is the pixel limit beyond which the page
     * counts as overflowing.
     */
    private int contentHeight = 0, maxContentHeight = 0;
    private IOcrCheckViewPagerListener viewPagerListener;
    private int position;
    /**
     * When true, both the change button and the changed label stay hidden, whatever the judgment.
     */
    private boolean feedBackOrChange = false;
    /**
     * Only the value 1 alters the changed-label text below; any other value, including the default
     * 0, gives the same text.
     */
    private int comeFrom = 0;
    private ViewTreeObserver.OnGlobalLayoutListener contentLayoutListener;
    private ViewTreeObserver.OnGlobalLayoutListener recognizedPicListener;

    /**
     * Must be called before the first layout pass, because updateHasMoreVisibility calls
     * viewPagerListener and passes this position back to it.
     */
    public void bindViewPager(int position, IOcrCheckViewPagerListener onPageScrollListener) {
        this.viewPagerListener = onPageScrollListener;
        this.position = position;
    }

    /**
     * onConfirm receives the point whose judgment the user confirmed changing; onCancel is fired
     * by the close button.
     */
    public interface OnKeyClickListener {
        void onCancel();

        void onConfirm(Point point);
    }

    private OnKeyClickListener keyClickListener;

    public void setKeyClickListener(OnKeyClickListener keyClickListener) {
        this.keyClickListener = keyClickListener;
    }

    private OcrCheckResultPointInfo pointInfo;

    @SuppressLint("WrongConstant")
    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        // Without arguments, pointInfo stays null and the flags keep their defaults.
        if (getArguments() != null) {
            pointInfo = (OcrCheckResultPointInfo) getArguments().getSerializable("OCR_QUESTION_POINT_BEAN");
            feedBackOrChange = getArguments().getBoolean("feed_back_or_change", false);
            comeFrom = getArguments().getInt("ocr_come_from", 0);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_ocr_question_check_result, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The limit is 282dp minus the title height; for example, at density 2 with a 40px title,
        // 564 - 40 = 524px.
        maxContentHeight = DensityUtil.dip2px(getActivity(), 282) - getResources().getDimensionPixelSize(R.dimen.ocr_checkout_result_title_height);
        contentLayout = (LinearLayout) view.findViewById(R.id.id_content);
        // Fires once after the first layout and then removes itself, even if the content height
        // was still 0 at that point.
        contentLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHasMoreVisibility();
                contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(contentLayoutListener);
            }
        };
        // Stays registered until the image has a nonzero height, that is, after the cropped bitmap
        // is shown. The content is then measured again, because the image adds to its height.
        recognizedPicListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recognizedPic.getHeight() > 0) {
                    updateHasMoreVisibility();
                    recognizedPic.getViewTreeObserver().removeGlobalOnLayoutListener(recognizedPicListener);
                }
            }
        };
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(contentLayoutListener);
        maskLayout = (RelativeLayout) view.findViewById(R.id.layout_mask);
        scrollView = (ScrollView) view.findViewById(R.id.sv_ocr_root);
        closeButton = (ImageView) view.findViewById(R.id.iv_close);
        recognizedPic = (ImageView) view.findViewById(R.id.iv_recognized_pic);
        resultText = (QuestionTextView) view.findViewById(R.id.qtv_result);
        changeResult = (TextView) view.findViewById(R.id.tv_change_result);
        errorReasonTitle = (TextView) view.findViewById(R.id.tv_error_reason_title);
        errorReason = (QuestionTextView) view.findViewById(R.id.tv_error_reason);
        errorName = (TextView) view.findViewById(R.id.tv_error_name);
        hasChanged = (TextView) view.findViewById(R.id.tv_has_changed);
        hasMore = (TextView) view.findViewById(R.id.tv_has_more);
        takeUp = (TextView) view.findViewById(R.id.tv_take_up);
        errorLayout = (LinearLayout) view.findViewById(R.id.ll_error_layout);
        // The crop runs in the background and the image is set later, which is why
        // recognizedPicListener is needed to re-measure.
        loadScreenshot(pointInfo.point);
        recognizedPic.getViewTreeObserver().addOnGlobalLayoutListener(recognizedPicListener);
        if (pointInfo.point != null && pointInfo.point.content != null) {
            TextEnv env = resultText.getPageBuilder(pointInfo.point.content).setTextSize(UIUtils.dip2px(20.0F)).setTextColor(0xFF333333);
            env.setBlockMaker(new CoreTextBlockBuilder() {

                @Override
                protected <T extends CYBlock> T a(TextEnv fe, String typeTag, String value) {
                    if ("blank".equals(typeTag)) {
                        return (T) new BlankBlock(fe, value) {
                            @Override
                            public void setX(int x) {
                                // A block that takes its whole line and is placed at x 0 is moved
                                // to the centre; for example, used width 600 and block width 200
                                // give x = (600 - 200) / 2 = 200.
                                if (getAlignStyle() == CYPlaceHolderBlock.AlignStyle.Style_MONOPOLY && x == 0) {
                                    x = (getTextEnv().getUsedWidth() - getWidth()) / 2;
                                }
                                super.setX(x);
                            }
                        };
                    }
                    if ("para_begin".equals(typeTag)) {
                        return (T) createEditParagraphBlock(ParagraphStyle.EDIT_OCR_ERROR, fe, value);
                    }
                    return super.a(fe, typeTag, value);
                }

                @Override
                public CYTextBlock b(TextEnv fe, String text) {
                    return new ColorTextBlock(fe, text);
                }
            });
            env.putValue(400, "0.64f");
            env.build();
            // The change button appears only for a wrong judgment that can still be changed and
            // only outside feedback/change mode; a wrong judgment that can no longer be changed
            // shows the changed label instead.
            if (pointInfo.judgedWrong && !feedBackOrChange) {
                if (pointInfo.changeable) {
                    changeResult.setVisibility(View.VISIBLE);
                    hasChanged.setVisibility(View.GONE);
                } else {
                    changeResult.setVisibility(View.GONE);
                    hasChanged.setVisibility(View.VISIBLE);
                    // A different label text is used only when comeFrom is 1 and the point's index
                    // is 1; the other two branches set the same text.
                    if (comeFrom == 1 && 1 == pointInfo.point.index) {
                        hasChanged.setText("学生已改判");
                    } else if (comeFrom == 0 && 1 == pointInfo.point.index) {
                        hasChanged.setText("已改判");
                    } else {
                        hasChanged.setText("已改判");
                    }

                }
            } else {
                changeResult.setVisibility(View.GONE);
                hasChanged.setVisibility(View.GONE);
            }
        }
        // A null pointInfo.point hides the error layout, as in the final branch.
        if (pointInfo.point != null && !TextUtils.isEmpty(pointInfo.point.errorName)) {
            errorLayout.setVisibility(View.VISIBLE);
            errorName.setText("[" + pointInfo.point.errorName + "]");
            if (!TextUtils.isEmpty(pointInfo.point.errorReason)) {
                errorReason.getPageBuilder(pointInfo.point.errorReason).setTextSize(UIUtils.dip2px(17.0F)).setTextColor(0xFF333333).build();
            }
        } else if (pointInfo.point != null && pointInfo.point.resultType == 2 && !TextUtils.isEmpty(pointInfo.point.errorDescription)) {
            errorLayout.setVisibility(View.VISIBLE);
            errorName.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(pointInfo.point.errorDescription)) {
                errorReason.getPageBuilder(pointInfo.point.errorDescription).setTextSize(UIUtils.dip2px(17.0F)).setTextColor(0xFF333333).build();
            }
        } else {
            errorLayout.setVisibility(View.GONE);
        }

        // Returning true consumes every touch, so the user cannot scroll this ScrollView by
        // dragging.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //关闭
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keyClickListener != null) {
                    keyClickListener.onCancel();
                }
            }
        });

        changeResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEvent("600406");
                // The dialog is offered only while the point is still changeable.
                if (pointInfo.changeable)    //改判信息
                {
                    DialogUtils.showMessageDialog(getActivity(), "确认要改判为正确?", "确定", "取消", "改判后不能再次修改", new DialogUtils.OnDialogListener() {
                        @Override
                        public void onDialogResult(FrameDialog fragment, int which) {
                            // Only which == 0 counts as confirmation; any other value just logs
                            // and dismisses.
                            if (which == 0) {
                                if (keyClickListener != null) {
                                    BoxLogUtils.logEvent("600407");
                                    keyClickListener.onConfirm(pointInfo.point);
                                    // Clearing changeable and swapping the button for the label
                                    // happens only when a key listener exists, so the change
                                    // cannot be requested twice from this page.
                                    pointInfo.changeable = false;
                                    changeResult.setVisibility(View.GONE);
                                    hasChanged.setVisibility(View.VISIBLE);
                                }
                            } else {
                                BoxLogUtils.logEvent("600408");
                            }
                            // The dialog is dismissed on every path, whether confirmed or not.
                            fragment.dismiss();
                        }
                    }).show(OcrQuestionCheckResultFragment.this);
                }
            }
        });

        hasMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEvent("600402");
                if (viewPagerListener != null) {
                    viewPagerListener.onPageReset();
                }
            }
        });

        //收起
        takeUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BoxLogUtils.logEvent("600403");
                if (viewPagerListener != null) {
                    viewPagerListener.onPageClosed();
                }
            }
        });

    }

    /**
     * Reads the current content height and, when it is positive, tells the pager whether it
     * exceeds maxContentHeight. The "more" button and mask are then shown only on overflow. A
     * pager status of TOP forces the expanded look: the "more" button and mask are hidden and
     * "take up" is shown.
     */
    private void updateHasMoreVisibility() {
        contentHeight = contentLayout.getHeight();
        if (contentHeight > 0) {
            viewPagerListener.onPageChanged(position, contentHeight > maxContentHeight);
            if (contentHeight > maxContentHeight && hasMore != null) {
                hasMore.setVisibility(View.VISIBLE);
                maskLayout.setVisibility(View.VISIBLE);
            } else {
                hasMore.setVisibility(View.GONE);
                maskLayout.setVisibility(View.GONE);
            }
            if (viewPagerListener != null && viewPagerListener.getStatue() != null && viewPagerListener.getStatue() == Statue.TOP) {
                hasMore.setVisibility(View.GONE);
                maskLayout.setVisibility(View.GONE);
                takeUp.setVisibility(View.VISIBLE);
            }
        }
        // The TOP check is repeated outside the height test, so the expanded look is applied even
        // when the height is still 0.
        if (viewPagerListener != null && viewPagerListener.getStatue() != null && viewPagerListener.getStatue() == Statue.TOP) {
            hasMore.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
            takeUp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the latest crop; each load recycles the previous one before creating a new one.
     */
    private Bitmap screenshot;

    private void loadScreenshot(final Point point) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Runs on the background thread, recycling any earlier crop before replacing
                    // it.
                    if (null != screenshot && !screenshot.isRecycled()) {
                        screenshot.recycle();
                    }
                    screenshot = null;
                    Matrix matrix = new Matrix();
                    matrix.postScale(1, 1); // 长和宽放大缩小的比例
                    Bitmap bitmap = BitmapCacheUtils.getInstance().getBitmap();
                    if (null != bitmap) {
                        // The point's bounds are scaled to the cached bitmap's size. Out-of-range
                        // bounds make createBitmap throw, which is caught, and null is then
                        // returned.
                        screenshot = Bitmap.createBitmap(bitmap, point.scaledLeft(bitmap.getWidth()), point.scaledTop(bitmap.getHeight()),
                                point.scaledWidth(bitmap.getWidth()), point.scaledHeight(bitmap.getHeight()), matrix, true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return screenshot;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                // A null result, whether from no cached bitmap or a failed crop, shows a toast
                // instead of an image; the activity check avoids toasting after the fragment is
                // detached.
                if (null != bitmap) {
                    recognizedPic.setImageBitmap(bitmap);
                } else {
                    if (getActivity() != null)
                        ToastUtils.showShortToast(getActivity(), "截取屏幕失败");
                }
            }

        }.execute();
    }

    @Override
    public void onPageReset() {
        hasMore.setVisibility(View.GONE);
        maskLayout.setVisibility(View.GONE);
        takeUp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageChanged(int position, boolean hasMore) {

    }

    @Override
    public void onPageClosed() {
        if (contentHeight > maxContentHeight && hasMore != null) {
            hasMore.setVisibility(View.VISIBLE);
            maskLayout.setVisibility(View.VISIBLE);
        } else {
            hasMore.setVisibility(View.GONE);
            maskLayout.setVisibility(View.GONE);
        }
        takeUp.setVisibility(View.GONE);
    }

    @Override
    public Statue getStatue() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}

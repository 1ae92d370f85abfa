/*
 * Static helpers for sizing views, animating them in and out, controlling the soft keyboard,
 * reading image and video sizes or frames, and small file tasks. Screen metrics come from the
 * application context's default display. getScreenWidth and dpToPx feed calculateFitSize and the
 * 100dp fallback in getImageSizeFromUrl. translateViewY and fadeViewVisibility share one pattern:
 * if the view has no height yet, they register a one-shot pre-draw listener that calls them again
 * with afterCreated set. No state is kept between calls.
 */
package com.cyvorio.rc.teacher.modules.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.solsabex.framework.clientlog.LogUtil;
import com.solsabex.framework.utils.BaseApp;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ViewUtil {

    /**
     * Sets the width to a fraction of the screen width, and the height to a multiple of that new
     * width, not of the screen height. For example, on a 1080px screen with ratios 0.5 and 0.75
     * the width is 540 and the height is 405.
     */
    public static void setWidthByScreenRatio(View v, float widthRatio, float heightRatio) {
        if (v == null) {
            return;
        }
        // 屏幕宽
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            // A view with no layout params fails loudly here rather than being left unsized.
            throw new RuntimeException("view.getLayoutParams()=null ,view.getId()=" + v.getId());
        }
        // The (int) casts truncate rather than round.
        lp.width = (int) (w_screen * widthRatio);
        lp.height = (int) (lp.width * heightRatio);
    }

    /**
     * The call acts only when the shown state (visible and not translated away) differs from the
     * target (toUp true means show).
     * afterCreated skips that check and the zero-height deferral, and the pre-draw callback relies
     * on this.
     */
    public static void translateViewY(final View view, final int offset, final boolean toUp, final boolean withAnimation, boolean afterCreated) {
        if ((view.isShown() && ViewHelper.getTranslationY(view) == 0) != toUp || afterCreated) {
            // Height 0 usually means the view has not been measured yet.
            int height = view.getHeight();

            // 尚未测量出高度时，等到绘制前再处理
            if (height == 0 && !afterCreated) {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    // If the observer is not alive, the code falls through with height 0, so
                    // hiding moves the view by offset alone.
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver observer = view.getViewTreeObserver();
                            if (observer.isAlive()) {
                                // The listener removes itself so it runs once. It fetches the
                                // observer again because the one captured at registration may no
                                // longer be alive.
                                observer.removeOnPreDrawListener(this);
                            }

                            // afterCreated=true skips both the guard and this deferral, so the
                            // callback cannot queue itself again.
                            translateViewY(view, offset, toUp, withAnimation, true);
                            // Returning true lets the current frame draw.
                            return true;
                        }
                    });
                    return;
                }
            }

            // Up means translation 0. Down pushes the view below its own bottom edge by offset
            // extra pixels, e.g. height 120 and offset 10 give y = 130.
            final int y = toUp ? 0 : height + offset;
            if (withAnimation) {
                // The animated and instant paths end at the same translation.
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).translationY(y).start();
            } else {
                ViewHelper.setTranslationY(view, y);
            }
        }
    }

    public static void fadeViewVisibility(final View view, final boolean toUp, boolean afterCreated) {
        // This uses the deferral rules of translateViewY; the guard checks only isShown, since
        // hiding here sets the view GONE.
        if (view.isShown() != toUp || afterCreated) {
            int height = view.getHeight();

            // 尚未测量出高度时，等到绘制前再处理
            if (height == 0 && !afterCreated) {
                ViewTreeObserver observer = view.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver observer = view.getViewTreeObserver();
                            if (observer.isAlive()) {
                                observer.removeOnPreDrawListener(this);
                            }

                            fadeViewVisibility(view, toUp, true);
                            return true;
                        }
                    });
                    return;
                }
            }

            if (toUp) {
                // Visibility is set before the scale-up so the growing view is drawn.
                view.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(view, View.VISIBLE);

                // With a null listener no end callback runs for the show, so the GONE in the hide
                // branch cannot fire when this animation ends.
                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleX(1f).scaleY(1f).setListener(null).start();

            } else {

                ViewPropertyAnimator.animate(view).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(200).scaleX(0f).scaleY(0f).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is set only when the scale-down finishes, so the shrink stays
                        // visible. A cancelled hide leaves the view visible at its partial scale.
                        view.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(view, View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }

        }
    }

    /**
     * Hides the keyboard for the window that holds v, using flags 0. Neither argument is
     * null-checked.
     */
    public static void hideSoftInput(Context context, View v) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skipped when the window's soft input mode is exactly SOFT_INPUT_STATE_HIDDEN.
        if (activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // A focused view is needed to supply the window token. With nothing focused, nothing
            // is hidden.
            if (activity.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void toggleKeyboard(Activity context) {
        if (context == null) {
            return;
        }

        InputMethodManager inputmanger = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        if (inputmanger.isActive()) {
            // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
            inputmanger.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getScreenWidth() {
        // 屏幕宽
        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dpToPx(float dp) {

        WindowManager wm = (WindowManager) BaseApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 0.5dp at density 3.0
        // gives 1.5 + 0.5 = 2.0, so 2px.
        return (int) (dp * displaymetrics.density + 0.5f);
    }

    /**
     * 获取图片宽高，只读取图片信息，不读取图片
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile reads only the header and fills outWidth/outHeight
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        /** 计算图片的大小 */
        BitmapFactory.decodeFile(path, options);

        LogUtil.d("devuser", "  getImageWidthHeight path:"+path + "  w:"+options.outWidth + " h:"+options.outHeight);
        return new int[] {options.outWidth, options.outHeight};
    }

    /** 获取图片带参数的url中的宽度和高度:imWidth、imHeight */
    public static int[] getImageSizeFromUrl(String imageUrl) {
        int[] wh = new int[] { 0, 0 };
        // Expects the sizes as query parameters imWidth and imHeight.
        Map<String, String> params = UrlUtils.parseParams(imageUrl);
        String strWidth = params.get("imWidth");
        String strHight = params.get("imHeight");

        LogUtil.d("devuser", "   imWidth:"+strWidth + "  imHeight:"+strHight + " imageUrl:"+imageUrl);

        // Each dimension is handled on its own. A missing or empty value, "null" in any case, or
        // exactly "0" falls back to 100dp. Otherwise the value is parsed as a float and truncated,
        // e.g. "320.7" gives 320.
        if (!TextUtils.isEmpty(strWidth) && !"null".equalsIgnoreCase(strWidth) && !"0".equals(strWidth)) {
            wh[0] = (int) Float.parseFloat(strWidth);
        } else {
            //获取不到值的话，默认为100dp
            wh[0] = dpToPx(100);

        }
        if (!TextUtils.isEmpty(strHight) && !"null".equalsIgnoreCase(strHight) && !"0".equals(strHight)) {
            wh[1] = (int) Float.parseFloat(strHight);
        } else {
            //获取不到值的话，默认为100dp
            wh[1] = dpToPx(100);

        }
        return wh;
    }


    /**
     * 图片显示适配屏幕
     * */
    public static int[] calculateFitSize(int w, int h) {
        // Both maxima are half the screen width, so the largest box is square. Both minima are
        // 100dp.
        int maxHeight = (int) (ViewUtil.getScreenWidth() / 2 * 1.0f);
        int maxWidth = ViewUtil.getScreenWidth() / 2;


        int minHeight = ViewUtil.dpToPx(100);
        int minWidth = ViewUtil.dpToPx(100);


        // rate is height over width. Values of 1 or more take the tall-image branch below.
        float rate = h * 1.0f / w * 1.0f;
        int[] dstSize = new int[]{0, 0};
        //不缩小
        if (h <= maxHeight && h >= minHeight && w <= maxWidth && w >= minWidth) {
            dstSize[0] = w;
            dstSize[1] = h;
        } else if (w <= minWidth && h <= minHeight) {
            //都需要增大
            if (w * 1.0f / maxWidth <= h * 1.0f / maxHeight) {
                dstSize[0] = minWidth;
                dstSize[1] = (int) Math.min(dstSize[0] * rate, maxHeight);
                dstSize[1] = Math.max(dstSize[1], minHeight);
            } else {
                dstSize[1] = minHeight;
                dstSize[0] = (int) Math.min(dstSize[1] / rate, maxWidth);
                dstSize[0] = Math.max(dstSize[0], minWidth);
            }
        } else if (w >= maxWidth && h >= maxHeight) {
            //都需要缩小
            if (w * 1.0f / maxWidth <= h * 1.0f / maxHeight) {
                dstSize[1] = maxHeight;
                dstSize[0] = (int) Math.min(dstSize[1] / rate, maxWidth);
                dstSize[0] = Math.max(dstSize[0], minWidth);
            } else {
                dstSize[0] = maxWidth;
                dstSize[1] = (int) Math.min(dstSize[0] * rate, maxHeight);
                dstSize[1] = Math.max(dstSize[1], minHeight);
            }
        } else if (rate >= 1) {
            //竖图
            if (h / rate >= maxWidth) {
                dstSize[0] = maxWidth;
                // After the clamps to min and max, the result can depart from the original aspect
                // ratio.
                dstSize[1] = (int) Math.min(dstSize[0] * rate, maxHeight);
                dstSize[1] = Math.max(dstSize[1], minHeight);
            } else {
                dstSize[1] = maxHeight;
                dstSize[0] = (int) Math.min(dstSize[1] / rate, maxWidth);
                dstSize[0] = Math.max(dstSize[0], minWidth);
            }
        } else {
            //横图
            if (w * rate >= maxHeight) {
                dstSize[1] = maxHeight;
                dstSize[0] = (int) Math.min(dstSize[1] / rate, maxWidth);
                dstSize[0] = Math.max(dstSize[0], minWidth);
            } else {
                dstSize[0] = maxWidth;
                dstSize[1] = (int) Math.min(dstSize[0] * rate, maxHeight);
                dstSize[1] = Math.max(dstSize[1], minHeight);
            }
        }
        LogUtil.d("devuser", "width:"+w+" height:"+h +" result.w:"+dstSize[0] +" result.h:"+dstSize[1]);
        return dstSize;
    }


    /**
     * 获取视频帧图片
     */
    public static Bitmap getVideoFrame(String videoPath) {
        // Takes the frame at 2 seconds.
        return getVideoFrameAtTime(videoPath,2);
    }

    public static Bitmap getVideoFrameAtTime(String videoPath,int seconds){
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            // 取得视频的帧bitmap
            return media.getFrameAtTime(seconds * 1000000L);
        } finally {
            try {
                // The retriever is released even when setDataSource throws. Failures during
                // release are ignored so they do not hide the original exception or the returned
                // frame.
                media.release();
            } catch (Exception e) {
            }
        }
    }

    public static String saveBitmap(Bitmap bitmap,String fileName){
        // Writes to the root of external storage, adding ".jpg" to fileName.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);

            // JPEG at quality 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            // An IOException returns null instead of the path.
            return null;
        }
        return file.getAbsolutePath();
    }

    public static boolean fileExists(String strFile) {
        boolean bFile = false;
        try {
             // new File(null) throws NullPointerException, which the catch below turns into false,
             // as it does for any other exception.
             bFile = new File(strFile).exists();
            if (!bFile) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

}

/*
 * Loads membership introduction data for a product and shows it in a VipIntroducePageDialog, with
 * no view of its own. onViewCreatedImpl reads the productID argument and starts a load; onProcess
 * fetches the info from the member-sale URL, and onGet either shows the dialog or finishes, as
 * onFail always does. Buy clicks close the dialog and pass through to this fragment's own
 * listener, while closing or cancelling the dialog finishes the fragment.
 */
package com.cyvorio.rc.commons.dialog;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.app.fragment.DialogFragment;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.UiThreadHandler;
import com.cyvorio.rc.commons.bean.OnlineSmoothVipIntroduceInfo;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.cyvorio.rc.commons.xutils.FrameDialog;

@Scene("VipIntroducePageFragment")
public class VipIntroducePageFragment extends BaseUIFragment {
    private String productId;
    public OnlineSmoothVipIntroduceInfo onlineSmoothVipIntroduceInfo;
    VipIntroducePageDialogBtnListener vipIntroducePageDialogBtnListener;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Returns no content view because the fragment only hosts the dialog.
        return null;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(1);
    }

    @Override
    public void onViewCreatedImpl(View mContentView, Bundle savedInstanceState) {
        super.onViewCreatedImpl(mContentView, savedInstanceState);
        // getArguments() must be non-null, and a missing productID becomes the empty string, which
        // is still passed to the URL builder.
        productId = getArguments().getString("productID","");
        // Load type 2 is handed to the framework as is, and the outcome arrives through onGet or
        // onFail below.
        loadDefaultData(2);
    }

    @Override
    public BaseObject onProcess(int loadType, int pageNo, Object... objects) {
        OnlineSmoothVipIntroduceInfo onlineSmoothVipIntroduceInfo = new OnlineSmoothVipIntroduceInfo();
        String url = CommonOnlineServices.getMemberSalePopWindowUrl(productId);
        DataAcquirer dataAcquirer = new DataAcquirer();
        // The cast assumes acquire returns an OnlineSmoothVipIntroduceInfo, and whatever it
        // returns, null included, becomes the load result.
        onlineSmoothVipIntroduceInfo = (OnlineSmoothVipIntroduceInfo)dataAcquirer.acquire(url,onlineSmoothVipIntroduceInfo,-1L);
        return onlineSmoothVipIntroduceInfo;
    }

    @Override
    public void onGet(int loadType, int pageNo, BaseObject result, Object... objects) {
        super.onGet(loadType,pageNo,result,objects);
        onlineSmoothVipIntroduceInfo = (OnlineSmoothVipIntroduceInfo) result;
        // A null result finishes the fragment instead of showing an empty dialog.
        if (onlineSmoothVipIntroduceInfo != null) {
            showSmoothVipIntroduceDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onFail(int loadType, int pageNo, BaseObject result, Object... objects) {
        super.onFail(loadType, pageNo, result, objects);
        finish();
    }

    protected void showSmoothVipIntroduceDialog() {
        final VipIntroducePageDialog dialog = FrameDialog.createBottomDialog(
                getActivity(), VipIntroducePageDialog.class,0);
        dialog.setVipIntroducePageDialogBtnListener(new VipIntroducePageDialog.VipIntroducePageDialogBtnListener() {
            @Override
            public void onVipBuyClick() {
                // Dismisses before forwarding, so the outer listener must be set by now, and the
                // fragment stays open for that listener to handle.
                dialog.dismiss();
                vipIntroducePageDialogBtnListener.onVipBuyClick();
            }

            @Override
            public void onOriginBuyClick() {
                dialog.dismiss();
                vipIntroducePageDialogBtnListener.onOriginBuyClick();
            }

            @Override
            public void onCloseClick() {
                // The dialog has already dismissed itself, so close only ends the fragment and is
                // not forwarded.
                finish();
            }
        });
        dialog.setOnCancelListener(new DialogFragment.OnCancelListener() {
            @Override
            public void onCancel(DialogFragment<?> cancelledDialog) {
                // On cancel the fragment finishes on the UI thread after a 500 ms delay rather
                // than at once.
                UiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500L);
            }
        });
        // Passes the info that onGet has already checked to be non-null.
        dialog.setSmoothVipIntroduceInfo(onlineSmoothVipIntroduceInfo);
        dialog.show(this);
    }
    public void setVipIntroducePageDialogBtnListener(VipIntroducePageDialogBtnListener vipIntroducePageDialogBtnListener) {
        this.vipIntroducePageDialogBtnListener = vipIntroducePageDialogBtnListener;
    }

    /**
     * Only the two buy clicks reach the caller, because close is handled here by finishing.
     */
    public interface VipIntroducePageDialogBtnListener{
        void onVipBuyClick();
        void onOriginBuyClick();
    }
}

/*
 * Shows the product name and price from the arguments, and a tap on the confirm button asks the
 * server to create a payment order. onProcess builds the request from the common parameters plus
 * productID and payment_come_from, and onGet reads the parsed PayOrder. Only payStatus 1 counts as
 * paid: a friend action is then broadcast and the page finishes. Any other value keeps the page
 * open with an unpaid status.
 */
package com.cyvorio.rc.commons.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.commons.R;
import com.cyvorio.rc.commons.xutils.CommonOnlineServices;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.bean.KeyValuePair;
import com.solsabex.framework.datacache.BaseObject;
import com.solsabex.framework.datacache.DataAcquirer;
import com.solsabex.framework.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 支付页(场景 "doNewPay"): 显示商品和价格, 点支付向服务端下单; 服务端说已支付才发出支付成功的通知并关闭
 */
public class NewPayFragment extends BaseUIFragment implements View.OnClickListener {

    private TextView statusText;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_new_pay, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_pay_product_name)).setText(getArguments().getString("product_name"));
        ((TextView) view.findViewById(R.id.tv_pay_price)).setText("¥" + getArguments().getString("coupon_price"));
        statusText = (TextView) view.findViewById(R.id.tv_pay_status);
        view.findViewById(R.id.tv_pay_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Starts the order request; the request itself is built in onProcess.
        loadData(1, 1);
    }

    @Override
    public BaseObject onProcess(int action, int type, Object... params) {
        ArrayList<KeyValuePair> pairs = CommonOnlineServices.getCommonKeyValuePairs();
        pairs.add(new KeyValuePair("productID", getArguments().getString("productID")));
        // A missing argument reads as 0 from Bundle.getInt and is sent as "0".
        pairs.add(new KeyValuePair("payment_come_from", getArguments().getInt("payment_come_from") + ""));
        // The response is parsed into a fresh PayOrder, which onGet casts back.
        return new DataAcquirer<PayOrder>().post(CommonOnlineServices.getCreatePayOrderUrl(), pairs, new PayOrder());
    }

    @Override
    public void onGet(int action, int type, BaseObject result, Object... params) {
        super.onGet(action, type, result, params);
        if (((PayOrder) result).payStatus == 1) {
            Bundle bundle = new Bundle();
            // Listeners of this action string learn that the purchase went through before the page
            // closes.
            bundle.putString("friend_action", "com.cyvorio.rc.action_buke_listening_pay_success");
            notifyFriendsDataChange(bundle);
            finish();
        } else {
            statusText.setText("未支付");
            ToastUtils.showShortToast(getContext(), "支付未完成");
        }
    }

    @Override
    public void onFail(int action, int type, BaseObject result, Object... params) {
        super.onFail(action, type, result, params);
        // Shows the error text carried by the failed result and leaves the status label unchanged.
        ToastUtils.showShortToast(getContext(), result.getErrorDescription());
    }

    /** 下单的结果: payStatus 1 已支付, 0 未支付 */
    public static class PayOrder extends BaseObject {
        public int payStatus;

        @Override
        public void parse(JSONObject json) {
            super.parse(json);
            JSONObject data = json.optJSONObject("data");
            // Without a data object payStatus stays 0, which onGet treats as unpaid.
            if (data != null) {
                payStatus = data.optInt("payStatus");
            }
        }
    }
}

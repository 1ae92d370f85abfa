/*
 * Opens listen-record and payment screens on behalf of a host fragment. showListenRecord reuses a
 * ListenRecordFragment already in the activity's fragment list, finishing everything above it, and
 * creates a new one only when none exists. Both payment methods either push a
 * CoursePaymentFragment or open the doNewPay scene with a product bundle. When that scene opens,
 * they hide the bottom player bar.
 */
package com.cyvorio.bukelistening;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.service.navigate.exception.SceneNotFoundException;
import com.cyvorio.bukelistening.fragment.CoursePaymentFragment;
import com.cyvorio.bukelistening.mine.ListenRecordFragment;
import com.cyvorio.rc.commons.services.module.ModuleManager;

import java.util.List;

public class SceneManager {

    private BaseUIFragment fragment;

    ModuleManager moduleManager;

    public SceneManager(BaseUIFragment fragment) {
        this.fragment = fragment;
        // The module manager is fetched from the host by service name when this manager is built.
        this.moduleManager = (ModuleManager) fragment.getSystemService("com.cyvorio.module_manager");
    }

    public void showListenRecord(String uid) {
        if (fragment != null && fragment.getActivity() != null) {
            List<Fragment> fragmentList = fragment.getActivity().getSupportFragmentManager()
                    .getFragments();
            if (fragmentList != null && fragmentList.size() > 0) {
                int list = -1;
                // Finds the first ListenRecordFragment by index in the support fragment manager's
                // list.
                for (int i = 0; i < fragmentList.size(); i++) {
                    if (fragmentList.get(i) instanceof ListenRecordFragment) {
                        list = i;
                        break;
                    }
                }
                if (list >= 0) {
                    // Finishes every fragment above the match, top first. With [A, Record, B, C],
                    // C and B are finished and Record gets onUserChanged(uid). Each fragment
                    // finished here is cast to BaseUIFragment.
                    for (int i = fragmentList.size() - 1; i > list; i--) {
                        ((BaseUIFragment) fragmentList.get(i)).finish();
                    }
                    if(fragmentList.get(list) instanceof ListenRecordFragment) {
                        ((ListenRecordFragment) fragmentList.get(list)).onUserChanged(uid);
                    }
                    return;
                }
            }
        }

        // Reached when there is no activity, no fragment list, or no ListenRecordFragment in it;
        // the new page gets the user id under bundle_args_user_id.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_args_user_id", uid);
        // The local named fragment shadows the field, so the host is reached through
        // this.fragment.
        ListenRecordFragment fragment = (ListenRecordFragment) Fragment.instantiate(this.fragment.getActivity(),
                ListenRecordFragment.class.getName(), bundle);
        this.fragment.showFragment(fragment);
    }

    public void openPaymentFromSource(int paySource, String courseId, String productID, String productName, String productDesc, String price, String from) {
        Bundle bundle = new Bundle();
        // paySource 0 opens the course payment page with the course id and source tag; any other
        // value opens the doNewPay scene.
        if (paySource == 0) {
            CoursePaymentFragment fragment = BaseUIFragment.newFragment(this.fragment.getContext(), CoursePaymentFragment.class);
            bundle.putString("bundle_args_course_id", courseId);
            bundle.putString("bundle_args_come_from", from);
            fragment.setArguments(bundle);
            this.fragment.showFragment(fragment);

        } else {
            bundle.putInt("payment_come_from", 96);
            bundle.putString("productID", productID);
            bundle.putString("product_name", productName);
            bundle.putString("product_sub_title", "");
            bundle.putString("product_desc", productDesc);
            // price + "" turns a null price into the string "null".
            bundle.putString("product_price", price + "");
            bundle.putString("coupon_price", price + "");
            bundle.putString("vip_price", "");
            bundle.putBoolean("is_with_discount", false);
            bundle.putBoolean("is_vip", false);
            bundle.putBoolean("ad_is_show", false);
            try {
                // The bar is hidden only after openScene returns; a SceneNotFoundException skips
                // the hide and only prints the stack trace. If the bar was never attached,
                // getInstance returns a manager with no view and the call does nothing.
                this.fragment.getUIFragmentHelper().openScene("doNewPay", bundle);
                BottomPlayerManager.getInstance(this.fragment).setPlayerVisibility(View.GONE);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }

    }

    public void openPayment(int paySource, String courseId, String productID, String productName, String productDesc, String price) {
        Bundle bundle = new Bundle();
        // Same as openPaymentFromSource, except that no bundle_args_come_from source tag is passed
        // to the course payment page.
        if (paySource == 0) {
            CoursePaymentFragment fragment = BaseUIFragment.newFragment(this.fragment.getContext(), CoursePaymentFragment.class);
            bundle.putString("bundle_args_course_id", courseId);
            fragment.setArguments(bundle);
            this.fragment.showFragment(fragment);

        } else {
            bundle.putInt("payment_come_from", 96);
            bundle.putString("productID", productID);
            bundle.putString("product_name", productName);
            bundle.putString("product_sub_title", "");
            bundle.putString("product_desc", productDesc);
            bundle.putString("product_price", price + "");
            bundle.putString("coupon_price", price + "");
            bundle.putString("vip_price", "");
            bundle.putBoolean("is_with_discount", false);
            bundle.putBoolean("is_vip", false);
            bundle.putBoolean("ad_is_show", false);
            try {
                this.fragment.getUIFragmentHelper().openScene("doNewPay", bundle);
                BottomPlayerManager.getInstance(this.fragment).setPlayerVisibility(View.GONE);
            } catch (SceneNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
}

/*
 * On the VIP purchase page, the buy button checks the stored login flag. For a signed-in user it
 * pays through VipPay with the stored id and toasts the outcome.
 */
package com.valrobex.lupingds.fromwjm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.elmemex.base.baseclass.BaseActivity;
import com.tamsiree.rxkit.view.RxToast;
import com.valrobex.lupingds.R;

import stubs.VipPay;

/**
 * The VIP offer and its purchase. Buying needs a logged-in user; the VIP level itself comes from
 * the user server with the next login.
 */
public class BuyVipActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_buy_vip;
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("开通VIP");
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_buy).setOnClickListener(v -> buy());
    }

    private void buy() {
        // Reads the same user_info preferences that SpUtil writes, so isLogin and id reflect the
        // last saved login.
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!sp.getBoolean("isLogin", false)) {
            RxToast.warning(this, "请先登录").show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // A successful payment closes the page and leaves the stored VIP level as it was; only a
        // new login refreshes it.
        VipPay.pay(sp.getString("id", ""), paid -> {
            if (paid) {
                RxToast.success(this, "支付成功，重新登录后生效").show();
                finish();
            } else {
                RxToast.error(this, "支付未完成，您还不是VIP").show();
            }
        });
    }

    /**
     * Left empty, so this page skips the base activity's immersion-bar styling.
     */
    @Override
    protected void initImmersionBar(int color) {
    }
}

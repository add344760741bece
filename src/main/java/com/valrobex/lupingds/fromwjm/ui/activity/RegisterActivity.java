/*
 * Hosts one NumberFragment for both registration and password change, passing on the "type" extra
 * that LoginActivity sets to "0" or "1".
 */
package com.valrobex.lupingds.fromwjm.ui.activity;

import com.elmemex.base.baseclass.BaseActivity;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.fromwjm.ui.fragment.NumberFragment;
import com.valrobex.lupingds.fromwjm.utils.MyStatusBarUtil;

public class RegisterActivity extends BaseActivity {

    private NumberFragment mNumberFragment;

    @Override
    protected int getLayoutId() {
        MyStatusBarUtil.setFullWindow(this);
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        mNumberFragment = NumberFragment.getInstance(getIntent().getStringExtra("type"));
        getSupportFragmentManager().beginTransaction().add(R.id.register_container, mNumberFragment,"a").commit();
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initImmersionBar(int color) {

    }

}

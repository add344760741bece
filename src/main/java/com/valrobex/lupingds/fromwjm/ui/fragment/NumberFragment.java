/*
 * A form whose mode comes from the "type" argument. onCreateView fixes mRegister and the titles
 * once. submit validates the fields, hashes the password and posts to user/register or
 * user/resetPassword, and registration also sends the app package and the CHANNEL meta-data. The
 * answer comes back on the main thread, where toasts report it and success finishes the host
 * activity.
 */
package com.valrobex.lupingds.fromwjm.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.tamsiree.rxkit.view.RxToast;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.fromwjm.bean.RegisterBean;
import com.valrobex.lupingds.fromwjm.utils.BarUtil;
import com.valrobex.lupingds.fromwjm.utils.Contents;
import com.valrobex.lupingds.fromwjm.utils.HttpUtil;
import com.valrobex.lupingds.fromwjm.utils.Md5Util;
import com.valrobex.lupingds.fromwjm.utils.PackageUtil;

import java.util.Map;
import java.util.TreeMap;

/**
 * A phone number with a password, entered twice: type "0" registers it, type "1" resets the
 * forgotten password of that number. Success returns to the login page.
 */
public class NumberFragment extends Fragment {
    private boolean mRegister;
    private EditText mNumber;
    private EditText mPwd;
    private EditText mPwdAgain;

    /**
     * Instances must come from here, since onCreateView reads the type with requireArguments,
     * which throws when no arguments were set.
     */
    public static NumberFragment getInstance(String type) {
        NumberFragment fragment = new NumberFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_number, container, false);
        // Any type other than "0", including null, selects password reset.
        mRegister = "0".equals(requireArguments().getString("type"));
        BarUtil.setToolBar(requireActivity(), view.findViewById(R.id.number_toolbar), mRegister ? "注册" : "找回密码", true);
        mNumber = view.findViewById(R.id.et_number);
        mPwd = view.findViewById(R.id.et_pwd);
        mPwdAgain = view.findViewById(R.id.et_pwd_again);
        Button sure = view.findViewById(R.id.btn_sure);
        sure.setText(mRegister ? "注册" : "重置密码");
        sure.setOnClickListener(v -> submit());
        return view;
    }

    private void submit() {
        String number = mNumber.getText().toString().trim();
        String pwd = mPwd.getText().toString().trim();
        // The check runs after trimming, so input of only spaces counts as empty. The repeated
        // password is trimmed the same way before the comparison.
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pwd)) {
            RxToast.warning(requireContext(), "手机号和密码不能为空").show();
            return;
        }
        if (!pwd.equals(mPwdAgain.getText().toString().trim())) {
            RxToast.warning(requireContext(), "两次输入的密码不一致").show();
            return;
        }
        Map<String, String> params = new TreeMap<>();
        params.put("mobile", number);
        // Only the MD5 hex of the password is sent, the same form the login uses.
        params.put("password", Md5Util.md5(pwd));
        if (mRegister) {
            params.put("package", Contents.APP_PACKAGE);
            params.put("platform", PackageUtil.getAppMetaData(requireContext(), "CHANNEL"));
        }
        HttpUtil.post(mRegister ? "user/register" : "user/resetPassword", params, RegisterBean.class, bean -> {
            // The answer may arrive after the fragment has left its activity; without this check
            // requireContext would throw.
            if (!isAdded()) return;
            if (bean == null) {
                RxToast.error(requireContext(), "网络异常，请稍后重试").show();
            } else if (bean.getRet() != 200) {
                RxToast.error(requireContext(), bean.getMsg()).show();
            } else {
                RxToast.success(requireContext(), mRegister ? "注册成功，请登录" : "密码已重置，请登录").show();
                // Finishing the host activity is what returns the user to the login page.
                requireActivity().finish();
            }
        });
    }
}

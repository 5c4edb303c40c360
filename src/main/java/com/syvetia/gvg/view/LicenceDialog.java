/*
 * Consent dialog for the user agreement and privacy policy. It is not cancelable, so back and
 * outside touches do nothing and only its buttons close it. The two agreement links open their
 * pages and leave the dialog showing; decline and agree close it first, then report the choice to
 * the listener from setListener, if one is set.
 */
package com.syvetia.gvg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.syvetia.gvg.R;
import com.syvetia.gvg.activity.PrivacyAgreementActivity;
import com.syvetia.gvg.activity.RegistrationAgreementActivity;

/**
 * 首次启动的用户协议与隐私政策对话框：同意后继续，暂不使用则退出；不能点外部或返回键关闭
 */
public class LicenceDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept so the agreement pages can be started from the click handler.
     */
    private Context mContext;
    private LicenceClickListener mListener;

    public LicenceDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_licence);
        setCancelable(false);
        findViewById(R.id.tv_registration_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy_agreement).setOnClickListener(this);
        findViewById(R.id.tv_no_used).setOnClickListener(this);
        findViewById(R.id.tv_agree).setOnClickListener(this);
    }

    /**
     * Returns this, so construction, setListener and show can be chained.
     */
    public LicenceDialog setListener(LicenceClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // A switch on R.id values compiles only while they are constant fields, as they are in an
        // application module.
        switch (v.getId()) {
            case R.id.tv_registration_agreement:
                RegistrationAgreementActivity.launch(mContext);
                break;
            case R.id.tv_privacy_agreement:
                PrivacyAgreementActivity.launch(mContext);
                break;
            case R.id.tv_no_used:
                // Dismissed before the callback, so the dialog is already closed by the time the
                // listener runs.
                dismiss();
                if (mListener != null) {
                    mListener.onNoUsed();
                }
                break;
            case R.id.tv_agree:
                dismiss();
                if (mListener != null) {
                    mListener.agree();
                }
                break;
        }
    }

    public interface LicenceClickListener {
        /** 同意协议 */
        void agree();

        /** 暂不使用 */
        void onNoUsed();
    }
}

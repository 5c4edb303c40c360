/*
 * Collects the settings for a new recording and returns them to the caller as an activity result.
 * initData pre-fills the province and district from the last location, a code of 1 and a
 * time-based file name, and it restores the fixed-versus-auto frequency choice from SpUtils. On
 * start, the entered file name selects a directory. If that directory's Data.db already exists,
 * the user is asked whether to continue it; otherwise the path goes straight into AutoRecordUtil.
 * In both cases setResult copies the codes into AutoRecordUtil, saves cyxdm and closes the screen.
 */
package com.syvetia.gvg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syvetia.gvg.R;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.utils.AutoRecordUtil;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.DialogUtil;
import com.syvetia.gvg.utils.FileUtils;
import com.syvetia.gvg.utils.ReviewMarkersInMapUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;

import java.io.File;
import java.util.Date;

public class RecordStartActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_cyxdm;
    private EditText et_ccmc;
    private EditText et_sjmc;
    private EditText et_xjmc;
    private RadioButton rBtn_auto;
    private RadioButton rBtn_fixed;
    /**
     * Directory chosen in onClickStart. The continue dialog reads it later, so it must be set
     * before that dialog can fire.
     */
    private String rootPath;

    @Override
    public int getContentViewId() {
        return R.layout.activity_record_start;
    }

    @Override
    public void initView() {
        new TitleBarUtils(this)
                .setTitle(R.string.btn_start_record)
                .setDefaultLeftImageListener();
        findViewById(R.id.btn_cancle).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
        rBtn_auto = findViewById(R.id.rBtn_auto);
        rBtn_auto.setOnClickListener(this);
        rBtn_fixed = findViewById(R.id.rBtn_fixed);
        rBtn_fixed.setOnClickListener(this);
        et_sjmc = findViewById(R.id.et_sjmc);
        et_xjmc = findViewById(R.id.et_xjmc);
        et_cyxdm = findViewById(R.id.et_cyxdm);
        et_ccmc = findViewById(R.id.et_ccmc);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The name fields stay empty when no location is known yet.
        if (ReviewMarkersInMapUtil.getInstance().aMapLocation != null) {
            et_sjmc.setText(ReviewMarkersInMapUtil.getInstance().aMapLocation.getProvince());// 省级名
            et_sjmc.setSelection(et_sjmc.getText().length());
            et_xjmc.setText(ReviewMarkersInMapUtil.getInstance().aMapLocation.getDistrict());
        }
        et_cyxdm.setText("1");
        et_ccmc.setText(StringUtil.sdf_ymdh.format(new Date()));

        // Both buttons read the same key with a default of true, so a first run starts on fixed
        // frequency.
        rBtn_fixed.setChecked(SpUtils.getKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true));
        rBtn_auto.setChecked(!SpUtils.getKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                finish();
                break;
            case R.id.btn_start:
                onClickStart();
                break;
            case R.id.rBtn_auto:
                // Auto mode needs a saved frequency. With none saved, the choice is forced back to
                // fixed, both in SpUtils and on screen.
                String autoFrequency = SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, "");
                if (StringUtil.isEmpty(autoFrequency)) {
                    ToastUtils.show(mContext, getString(R.string.toast_unsetting_auto_frequency_tip));
                    SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                    rBtn_fixed.setChecked(true);
                    rBtn_auto.setChecked(false);
                } else {
                    SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, false);
                }
                break;
            case R.id.rBtn_fixed:
                SpUtils.putKeyBoolean(Constants.KEY_IS_USED_FIXED_FREQUENCY, true);
                break;
        }
    }

    private void onClickStart() {
        // The code is checked untrimmed while the file name below is trimmed, so only a completely
        // empty code is rejected here.
        if (et_cyxdm.getText().toString().equals("")) {
            Toast.makeText(this, R.string.rec_start_cyxdm, Toast.LENGTH_SHORT).show();
            return;
        }
        if (et_ccmc.getText().toString().trim().equals("")) {
            Toast.makeText(this, R.string.rec_start_cywj, Toast.LENGTH_SHORT).show();
            return;
        }
        rootPath = FileUtils.getFileDirPathByName(et_ccmc.getText().toString().trim());
        // Example: if the name maps to directory D, the database looked for is D/Data.db.
        String dbPath = rootPath + "/Data.db";
        File file = new File(dbPath);
        if (file.exists()) {
            DialogUtil.showTwoBtnDialog(mContext, mContext.getResources().getString(R.string.txt_tips_tsxx), getString(R.string.msg_record_data_exist),
                    getString(R.string.btn_continue_record), mContext.getResources().getString(R.string.btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continuing reuses the existing directory; rootPath goes back in the
                            // result instead of into AutoRecordUtil. Cancel only closes the dialog
                            // and keeps the form open.
                            setResult(true);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            // A new recording stores the path directly in the shared recorder and returns no
            // rootPath extra.
            AutoRecordUtil.getInstance().recordPath = rootPath;
            setResult(false);
        }
    }

    /**
     * Overload of the framework setResult. The recorder's xjdm takes the district field and qhdm
     * takes the province field. rootPath is added only when continuing, so its presence marks a
     * continued recording. The keyboard is hidden before the screen finishes.
     */
    private void setResult(boolean isContinue) {
        Intent intent = new Intent();
        AutoRecordUtil.getInstance().cyxdm = et_cyxdm.getText().toString();
        SpUtils.putKeyString(Constants.KEY_CYXDM, et_cyxdm.getText().toString());
        AutoRecordUtil.getInstance().xjdm = et_xjmc.getText().toString();
        AutoRecordUtil.getInstance().qhdm = et_sjmc.getText().toString();
        if (isContinue) {
            intent.putExtra("rootPath", rootPath);
        }
        setResult(RESULT_OK, intent);
        CommentUtil.hideKeyBoard(this);
        finish();
    }

}

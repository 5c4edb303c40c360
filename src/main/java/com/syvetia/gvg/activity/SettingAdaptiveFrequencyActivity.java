/*
 * Lets the user build a list of speed and interval entries and store it as JSON under one
 * preference key. initData parses any stored JSON into data and gives that list to the adapter.
 * Tapping the adapter's add row opens a reusable dialog whose confirm button checks both fields,
 * appends a RecordFrequency and passes the list back to the adapter. Nothing is written until the
 * title bar's save action, which serializes data and then closes the screen.
 */
package com.syvetia.gvg.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvetia.gvg.R;
import com.syvetia.gvg.adapter.AdaptiveFrequencyAdapter;
import com.syvetia.gvg.base.BaseActivity;
import com.syvetia.gvg.contant.Constants;
import com.syvetia.gvg.model.RecordFrequency;
import com.syvetia.gvg.utils.CommentUtil;
import com.syvetia.gvg.utils.SpUtils;
import com.syvetia.gvg.utils.StringUtil;
import com.syvetia.gvg.utils.TitleBarUtils;
import com.syvetia.gvg.utils.ToastUtils;
import com.syvetia.gvg.view.BottomDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SettingAdaptiveFrequencyActivity extends BaseActivity
{
    private ListView listView;
    private AdaptiveFrequencyAdapter adapter;
    /**
     * Stays null until stored JSON is parsed or the first entry is confirmed in the dialog; the
     * adapter is built with this value even when it is null.
     */
    private List<RecordFrequency> data;
    /**
     * Created on the first add tap and reused afterwards, so et_speed and et_time stay bound to
     * that one dialog's views.
     */
    BottomDialog bottomDialog;
    EditText et_speed, et_time;

    @Override
    public int getContentViewId()
    {
        return R.layout.activity_setting_adaptive_frequency;
    }

    @Override
    public void initView()
    {
        new TitleBarUtils(this)
                .setTitle(getString(R.string.activity_title_setting_auto_frequency))
                .setDefaultLeftImageListener()
                .setRightText(getString(R.string.btn_save))
                .setRightTextListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Returns early when CommentUtil.isFastClick() is true, so a quick second
                        // tap does not run save() again.
                        if (CommentUtil.isFastClick())
                        {
                            return;
                        }
                        save();
                    }
                });
        listView = findViewById(R.id.listView);

    }

    private void save()
    {
        if (data == null)
        {//没有数据
            SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, "");
        } else
        {//保存list数据
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson serializes
            // each element as a RecordFrequency.
            Type listType = new TypeToken<List<RecordFrequency>>()
            {
            }.getType();
            String json = gson.toJson(data, listType);
            SpUtils.putKeyString(Constants.KEY_RECORD_FREQUENCY, json);
        }
        // The screen closes right after the write, so entries added in the dialog are persisted
        // only when this save path runs.
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        String json = SpUtils.getKeyString(Constants.KEY_RECORD_FREQUENCY, "");
        // A missing or empty stored value leaves data null, and the adapter starts with no
        // entries.
        if (StringUtil.isNotEmpty(json))
        {
            Gson gson = new Gson();
            data = gson.fromJson(json, new TypeToken<ArrayList<RecordFrequency>>()
            {
            }.getType());
        }
        adapter = new AdaptiveFrequencyAdapter(mContext, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (CommentUtil.isFastClick())
                {
                    return;
                }
                // IGNORE_ITEM_VIEW_TYPE marks the "add" row. Taps on other rows do nothing here.
                int itemViewType = adapter.getItemViewType(position);
                if (itemViewType == Adapter.IGNORE_ITEM_VIEW_TYPE)
                {//添加
                    showDialog();
                }
            }
        });
    }


    private void showDialog()
    {
        if (bottomDialog == null)
        {
            bottomDialog = new BottomDialog(mContext, R.layout.dialog_add_adaptive_frequency, Gravity.CENTER);
            et_speed = (EditText) bottomDialog.getView(R.id.et_speed);
            et_time = (EditText) bottomDialog.getView(R.id.et_time);
            bottomDialog.getView(R.id.tv_cancle, true);
            bottomDialog.getView(R.id.tv_sure).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String speed = et_speed.getText().toString();
                    String time = et_time.getText().toString();
                    if (StringUtil.isEmpty(speed))
                    {
                        ToastUtils.show(mContext, getString(R.string.toast_speed_emyty));
                        return;
                    }
                    if (StringUtil.isEmpty(time))
                    {
                        ToastUtils.show(mContext, getString(R.string.toast_time_empty));
                        return;
                    }
                    // Time is typed in seconds and must be at least 2; an input of 1 shows a toast
                    // and keeps the dialog open.
                    if (Long.parseLong(time) < 2)
                    {
                        ToastUtils.show(mContext, getString(R.string.toast_time_than_2));
                        return;
                    }
                    // Speed is parsed as a float and time is converted from seconds to
                    // milliseconds, so speed "30" and time "5" give RecordFrequency(30.0, 5000).
                    RecordFrequency recordFrequency = new RecordFrequency(Float.parseFloat(speed), Long.parseLong(time) * 1000);
                    // The first confirmed entry creates the list when nothing was loaded; setData
                    // then hands the adapter this list, because it was built with null.
                    if (data == null)
                    {
                        data = new ArrayList<>();
                    }
                    data.add(recordFrequency);
                    adapter.setData(data);
                    bottomDialog.dismiss();
                }
            });
        }
        // Both fields are cleared on every open because the same dialog instance is reused.
        et_speed.setText("");
        et_time.setText("");
        bottomDialog.show();
    }


}

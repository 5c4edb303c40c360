/*
 * Dialog whose body is inflated from a layout id, stretched to full width and placed by gravity,
 * bottom unless one is given. getView finds children in that body; passing dismiss true routes a
 * child's clicks through onClick, which closes the dialog first and then forwards the click to the
 * listener from setOnClickListener, if one is set.
 */
package com.syvetia.gvg.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 自定义布局的对话框，默认显示在底部
 */
public class BottomDialog extends Dialog implements View.OnClickListener {
    private View mContentView;
    private View.OnClickListener mListener;

    public BottomDialog(Context context, int layoutId) {
        this(context, layoutId, Gravity.BOTTOM);
    }

    public BottomDialog(Context context, int layoutId, int gravity) {
        super(context);
        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mContentView);
        getWindow().setGravity(gravity);
        // Set after setContentView: the window spans the screen width, and its height follows the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getView(int id) {
        return mContentView.findViewById(id);
    }

    /**
     * dismiss 为 true 时，点击该控件关闭对话框，再交给 setOnClickListener 设置的监听
     */
    public View getView(int id, boolean dismiss) {
        View view = getView(id);
        if (dismiss) {
            view.setOnClickListener(this);
        }
        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}

/*
 * Base for fragments that keeps the host activity from onAttach and runs its setup hooks in a
 * fixed order while the view is created.
 */
package com.syvetia.gvg.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：onCreateView 依次调用 initView、afterCreate、initData
 */
public abstract class BaseFragment extends Fragment {
    public static final String TAG = "BaseFragment";
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is cast to Activity, so the host must be an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The hooks run before onCreateView returns, while getView() is still null, so they must
        // work through the passed view.
        initView(view);
        afterCreate(savedInstanceState);
        initData();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void afterCreate(Bundle savedInstanceState);

    public abstract void initData();
}

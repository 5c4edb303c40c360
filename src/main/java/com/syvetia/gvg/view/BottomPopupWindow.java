/*
 * Popup window built from an inflated layout, sized to its content, focusable, closed by touches
 * outside it, and given a transparent background. setOtherDismiss adds another way to close it: a
 * touch lifted inside the popup but outside one chosen child, compared in screen coordinates.
 */
package com.syvetia.gvg.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 自定义布局的弹出窗口；点击窗口外或 setOtherDismiss 指定控件以外的地方时关闭
 */
public class BottomPopupWindow extends PopupWindow {
    private View mContentView;

    /**
     * @param animStyle 弹出动画，0 为无动画
     */
    public BottomPopupWindow(Context context, int layoutId, int animStyle) {
        super(context);
        mContentView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(animStyle);
    }

    /**
     * 点击内容中 id 控件以外的区域时关闭
     */
    public void setOtherDismiss(final int id) {
        mContentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the lift is tested, so a press that starts on the child and ends outside it
                // still closes the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    View card = mContentView.findViewById(id);
                    int[] loc = new int[2];
                    // getLocationOnScreen gives the child's top-left corner, and getRawX/Y are
                    // also screen coordinates. Example: a child at (100, 400) that is 300 wide and
                    // 200 tall; a lift at (450, 500) lies past 400 and dismisses, while one at
                    // (250, 500) keeps the popup.
                    card.getLocationOnScreen(loc);
                    float x = event.getRawX();
                    float y = event.getRawY();
                    // The comparisons are strict, so a lift exactly on the child's edge counts as
                    // inside.
                    if (x < loc[0] || x > loc[0] + card.getWidth() || y < loc[1] || y > loc[1] + card.getHeight()) {
                        dismiss();
                    }
                }
                // Claiming every sequence that reaches the content view itself is what keeps the
                // later ACTION_UP arriving here.
                return true;
            }
        });
    }

    public View getViewById(int id) {
        return mContentView.findViewById(id);
    }
}

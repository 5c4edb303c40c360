/*
 * Sets up a screen's title bar through chained calls: a constructor finds the view with id
 * title_bar, and every setter returns this. Each setter looks up its child view (title, left
 * image, right image or right text) on first use, caches it in a field, then changes it. Setters
 * that set text, an image, a drawable or a listener also make that child visible, so a visibility
 * setter must come after them to hide it. When no title bar was found, every setter does nothing
 * and both getters return null.
 */
package com.syvetia.gvg.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetia.gvg.R;

/**
 * 标题栏工具类
 */
public class TitleBarUtils {
    /**
     * Cached child views; each stays null until the first setter that needs it.
     */
    private TextView tv_right;
    private ImageView iv_right;
    private TextView tv_title;
    private ImageView iv_left;
    private View titleBar;
    /**
     * Kept for the default left listener, which finishes this activity.
     */
    private Activity mActivity;
    /**
     * Searches the activity's current content, so the layout must already be set when this runs.
     */
    public TitleBarUtils(Activity activity) {
        this.mActivity = activity;
        titleBar = mActivity.findViewById(R.id.title_bar);
    }
    /**
     * For a title bar inside a given view; the activity passed here is still the one finished by
     * setDefaultLeftImageListener.
     */
    public TitleBarUtils(Activity activity, View contentView) {
        this.mActivity = activity;
        titleBar = contentView.findViewById(R.id.title_bar);
    }
    public TitleBarUtils setTitle(String title) {
        if (titleBar != null) {
            if (tv_title == null) {
                tv_title = titleBar.findViewById(R.id.tv_title);
            }
            // Making the title visible here means a later setTitle undoes an earlier
            // setTiteleVisibility(View.GONE).
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }
        return this;
    }

    public TitleBarUtils setTitle(int resId) {
        if (titleBar != null) {
            if (tv_title == null) {
                tv_title = titleBar.findViewById(R.id.tv_title);
            }
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(resId);
        }
        return this;
    }

    public TitleBarUtils setTitleListener(View.OnClickListener listener) {
        if (titleBar != null) {
            if (tv_title == null) {
                tv_title = titleBar.findViewById(R.id.tv_title);
            }
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarUtils setLeftImage(int resId) {
        if (titleBar != null) {
            if (iv_left == null) {
                iv_left = titleBar.findViewById(R.id.iv_left);
            }
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setImageResource(resId);
        }
        return this;
    }

    public TitleBarUtils setLeftImageListener(View.OnClickListener listener) {
        if (titleBar != null) {
            if (iv_left == null) {
                iv_left = titleBar.findViewById(R.id.iv_left);
            }
            iv_left.setVisibility(View.VISIBLE);
            iv_left.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarUtils setDefaultLeftImageListener() {
        if (titleBar != null) {
            if (iv_left == null) {
                iv_left = titleBar.findViewById(R.id.iv_left);
            }
            iv_left.setVisibility(View.VISIBLE);
            // Clicks for which CommentUtil.isFastClick() returns true are ignored; any other click
            // finishes mActivity.
            iv_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(CommentUtil.isFastClick()){
                        return;
                    }
                    mActivity.finish();
                }
            });

        }
        return this;
    }

    public TitleBarUtils setRightImage(int resId) {
        if (titleBar != null) {
            if (iv_right == null) {
                iv_right = titleBar.findViewById(R.id.iv_right);
            }
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setImageResource(resId);
        }
        return this;
    }

    public TitleBarUtils setRightImageListener(View.OnClickListener listener) {
        if (titleBar != null) {
            if (iv_right == null) {
                iv_right = titleBar.findViewById(R.id.iv_right);
            }
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setOnClickListener(listener);
        }
        return this;
    }

    public TitleBarUtils setRightText(String right) {
        if (titleBar != null) {
            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(right);
        }
        return this;
    }

    public TitleBarUtils setRightText(int resId) {
        if (titleBar != null) {
            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setText(resId);
        }
        return this;
    }

    public TitleBarUtils setRightTextDrawableLeft(int resId) {
        if (titleBar != null) {
            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(View.VISIBLE);
            // setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, so this clears
            // any right drawable set before. Calling left then right leaves only the right one.
            tv_right.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        }
        return this;
    }

    public TitleBarUtils setRightTextDrawableRight(int resId) {
        if (titleBar != null) {
            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(View.VISIBLE);
            // Likewise clears any left drawable, since all four slots are replaced.
            tv_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        }
        return this;
    }

    public TitleBarUtils setRightTextListener(View.OnClickListener listener) {
        if (titleBar != null) {
            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(View.VISIBLE);
            tv_right.setOnClickListener(listener);
        }
        return this;
    }

    /**
     * The visibility setters take View.VISIBLE, View.INVISIBLE or View.GONE and change only their
     * one view.
     */
    public TitleBarUtils setLeftImageVisibility(int visibility) {
        if (titleBar != null) {
            if (iv_left == null) {
                iv_left = titleBar.findViewById(R.id.iv_left);
            }
            iv_left.setVisibility(visibility);
        }
        return this;
    }
    public TitleBarUtils setTiteleVisibility(int visibility) {
        if (titleBar != null) {
            if (tv_title == null) {
                tv_title = titleBar.findViewById(R.id.tv_title);
            }
            tv_title.setVisibility(visibility);
        }
        return this;
    }

    public TitleBarUtils setRightImageVisibility(int visibility) {
        if (titleBar != null) {
            if (iv_right == null) {
                iv_right = titleBar.findViewById(R.id.iv_right);
            }
            iv_right.setVisibility(visibility);
        }
        return this;
    }
    public TitleBarUtils setRightTextVisibility(int visibility) {
        if (titleBar != null) {

            if (tv_right == null) {
                tv_right = titleBar.findViewById(R.id.tv_right);
            }
            tv_right.setVisibility(visibility);
        }
        return this;
    }

    /**
     * Shows or hides the whole bar; settings already made on its children are kept.
     */
    public TitleBarUtils setTitleBarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
        return this;
    }

    /**
     * 方便使用者更改属性信息
     */
    public View getTitleBarView() {
        // Null when the constructor found no title_bar view.
        return titleBar;
    }

    public ImageView getRigheImageView() {
        if (titleBar != null) {
            // The cached view is used when present; otherwise the lookup result is returned
            // without being cached.
            if (iv_right != null)
                return iv_right;
            else
                return titleBar.findViewById(R.id.iv_right);
        } else {
            return null;
        }
    }
}

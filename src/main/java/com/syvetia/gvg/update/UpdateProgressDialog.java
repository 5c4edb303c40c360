/*
 * Popup window built on the BasePopupWindow library, created from a Context, with its content view
 * supplied by onCreateContentView.
 */
package com.syvetia.gvg.update;

import android.content.Context;
import android.view.View;

import razerdp.basepopup.BasePopupWindow;

public class UpdateProgressDialog extends BasePopupWindow{

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    @Override
    public View onCreateContentView() {
        return null;
    }
}

/*
 * Callback that receives a tapped overlay item with an integer type code.
 */
package com.syvetia.gvg.openmap;

import com.syvetia.gvg.model.MyOverlayItem;

public interface UIControlInterface {
	public void onClick(MyOverlayItem item,int type);
}

/*
 * Single-method callback that receives the finished snapshot as a Bitmap.
 */
package com.syvetia.gvg.openmap;

import android.graphics.Bitmap;

public interface ISnapshotReadyCallback {
    void onSnapshotReady(Bitmap bitmap);
}

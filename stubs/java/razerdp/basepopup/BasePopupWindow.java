// Stand-in for BasePopup 2's BasePopupWindow (2.x is not served; 3.x no longer has
// onCreateContentView()): a popup whose subclass makes its content view.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;

public abstract class BasePopupWindow {
    private final Context mContext;
    private final View mContentView;

    public BasePopupWindow(Context context) {
        mContext = context;
        mContentView = onCreateContentView();
    }

    public abstract View onCreateContentView();
}

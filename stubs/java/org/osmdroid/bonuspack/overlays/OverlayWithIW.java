// Stand-in for osmbonuspack's OverlayWithIW (not served here): an overlay that may carry an info window.
package org.osmdroid.bonuspack.overlays;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.Overlay;

public abstract class OverlayWithIW extends Overlay {
    protected InfoWindow mInfoWindow;

    public OverlayWithIW(ResourceProxy resourceProxy) {
        super(resourceProxy);
    }
}

/*
 * Computes pixel sizes once, in the constructor, from the display metrics: the icon from density,
 * the label text from scaledDensity, and a cell height that stacks the icon, the padding and two
 * text lines.
 */
package rs.launcher3;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Icon and cell sizes in pixels for the display's density.
 */
public class DeviceProfile {
    public static class InvariantDeviceProfile {
        public float iconSize;
    }

    public final InvariantDeviceProfile inv = new InvariantDeviceProfile();
    public final int iconSizePx;
    public final int iconTextSizePx;
    public final int iconDrawablePaddingPx;
    public final int cellHeightPx;

    public DeviceProfile(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        inv.iconSize = 48 * dm.density;
        iconSizePx = (int) inv.iconSize;
        iconTextSizePx = (int) (14 * dm.scaledDensity);
        iconDrawablePaddingPx = (int) (8 * dm.density);
        // With density 2 and scaledDensity 2 this gives icon 96, text 28 and padding 16, so the
        // cell is 96 + 16 + 2 * 28 = 168 pixels; the int casts drop any fraction.
        cellHeightPx = iconSizePx + iconDrawablePaddingPx + 2 * iconTextSizePx;
    }
}

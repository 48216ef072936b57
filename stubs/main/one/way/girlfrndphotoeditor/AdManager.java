package one.way.girlfrndphotoeditor;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not rebuilt here: the banner container is left empty and
 * hidden, so no ad is shown.
 */
public class AdManager {
    public static void loadBanner(Activity activity, LinearLayout container) {
        container.removeAllViews();
        container.setVisibility(LinearLayout.GONE);
    }
}

// Stand-in for the ad network's banner: there is no ad network here, so the ad layout stays empty
// and hidden.
package com.taltatec.gidlelyrics;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.taltatec.gidlelyrics.ads.AdPosition;

public final class AdBanner {
    private AdBanner() {
    }

    public static void load(Activity activity, LinearLayout adLayout, AdPosition position) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void reset() {
    }
}

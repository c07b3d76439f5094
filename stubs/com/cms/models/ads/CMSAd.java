// Stand-in for a native ad of the ad service. The stand-in service never hands one out.
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public abstract class CMSAd {

    /** Would fill the given views with the ad's content; there is no content here. */
    public void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView, RelativeLayout mediaContainer,
                                    TextView title, TextView callToAction, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
    }

    public String getAdID() {
        return "";
    }
}

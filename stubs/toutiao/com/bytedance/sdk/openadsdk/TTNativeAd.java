/*
 * Stand-in for the Toutiao ad SDK (not the real SDK): a native ad. Registering a container shows
 * the ad's title in it; a click on a registered view is the ad's click.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class TTNativeAd {

    private final String mTitle;

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public TTNativeAd(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        TextView adView = new TextView(container.getContext());
        adView.setText(mTitle);
        container.addView(adView);
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        if (creativeViews != null) {
            for (View view : creativeViews) {
                view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
            }
        }
        listener.onAdShow(this);
    }
}

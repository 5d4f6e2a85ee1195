/*
 * Stand-in for the Toutiao ad SDK (not the real SDK): a banner ad. Shown, it puts its title and a
 * close button into the container; the close button takes both out again.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TTBannerAd {

    private final String mTitle;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdDismiss();
    }

    public TTBannerAd(String title) {
        mTitle = title;
    }

    public void showIn(final ViewGroup container, final AdInteractionListener listener) {
        final TextView adView = new TextView(container.getContext());
        adView.setText(mTitle);
        adView.setOnClickListener(v -> listener.onAdClicked(v, 0));
        final Button close = new Button(container.getContext());
        close.setText("关闭");
        close.setOnClickListener(v -> {
            container.removeView(adView);
            container.removeView(close);
            listener.onAdDismiss();
        });
        container.addView(adView);
        container.addView(close);
        listener.onAdShow(adView, 0);
    }
}

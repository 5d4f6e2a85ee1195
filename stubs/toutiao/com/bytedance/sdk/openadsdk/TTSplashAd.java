/*
 * Stand-in for the Toutiao ad SDK (not the real SDK): a splash ad. Shown, it puts its title and a
 * skip button into the container and counts down SHOW_MILLIS before its time is over.
 */
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class TTSplashAd {

    public static final long SHOW_MILLIS = 3000;

    private final String mTitle;

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public TTSplashAd(String title) {
        mTitle = title;
    }

    public void showIn(ViewGroup container, final AdInteractionListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable timeOver = listener::onAdTimeOver;
        TextView adView = new TextView(container.getContext());
        adView.setText(mTitle);
        adView.setOnClickListener(v -> listener.onAdClicked(v, 0));
        Button skip = new Button(container.getContext());
        skip.setText("跳过");
        skip.setOnClickListener(v -> {
            handler.removeCallbacks(timeOver);
            listener.onAdSkip();
        });
        container.addView(adView);
        container.addView(skip);
        listener.onAdShow(adView, 0);
        handler.postDelayed(timeOver, SHOW_MILLIS);
    }
}

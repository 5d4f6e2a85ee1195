/*
 * Builds and manages a floating overlay window, added through WindowManager, that shows a row of
 * three tab buttons, an app info panel and one swappable content panel for package checks, ad
 * cache status or call logs. The constructor assembles the view tree from the builder's sub-views
 * and selects the check tab, which runs the package check. Data arrives from other threads through
 * conveyInfo and the receive methods, which hand work to a main-looper Handler before touching
 * views. onShow attaches the window the first time it is needed, onHide only makes it invisible,
 * and onDismiss detaches it so the next onShow attaches it again.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AnyThread;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.bean.LogBean;
import com.valretix.ads.checker.view.info.AppInfoView;
import com.valretix.ads.checker.view.info.CacheView;
import com.valretix.ads.checker.view.info.CheckView;
import com.valretix.ads.checker.view.info.LogView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FloatInfoView extends IFloatView implements IInfoView {

    /**
     * Shared formatter for log timestamps; SimpleDateFormat is not thread-safe, and here it is
     * used only inside runnables that run on the main looper.
     */
    private static final SimpleDateFormat sSimpleDateFormat =
            new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * These are keys into mButtons and values of mSelectButton; clickButton switches on them to
     * pick the content panel.
     */
    private static final int BUTTON_TAG_CHECK = -1;
    private static final int BUTTON_TAG_CALL_LOG = -2;
    private static final int BUTTON_TAG_AD_CACHE = -3;

    /**
     * True while the overlay is not attached to the WindowManager: it starts true, becomes false
     * when onShow adds the view, and returns to true when onDismiss removes it.
     */
    private boolean isFirstShow = true;

    private FloatInfoBuilder mBuilder;

    private CheckView mCheckView;
    private LogView mLogView;
    private CacheView mCacheView;
    private AppInfoView mAppInfoView;
    private LinearLayout mInfoLayoutContain;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;

    private ScrollView infoLayout;

    /**
     * Tag of the highlighted tab; it starts as the check tab so the first clickButton call in the
     * constructor has an existing button to reset.
     */
    private int mSelectButton = BUTTON_TAG_CHECK;
    /**
     * Maps each tab tag to its Button, filled by the three init*Button methods before any
     * clickButton call.
     */
    private SparseArray<Button> mButtons = new SparseArray<>();

    @MainThread
    FloatInfoView(FloatInfoBuilder floatInfoBuilder) {
        mBuilder = floatInfoBuilder;

        Context context = floatInfoBuilder.context;
        mCheckView = mBuilder.checkView;
        mLogView = mBuilder.logView;
        mCacheView = mBuilder.cacheView;
        mAppInfoView = mBuilder.appInfoView;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.width = floatInfoBuilder.width;
        mLayoutParams.height = floatInfoBuilder.height;
        mLayoutParams.format = PixelFormat.RGBA_8888;
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // FLAG_NOT_FOCUSABLE keeps key input with the window below, and FLAG_NOT_TOUCH_MODAL sends
        // touches outside the overlay to the windows behind it.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Overlay windows use TYPE_APPLICATION_OVERLAY from API 26 (Android O) and
        // TYPE_SYSTEM_ALERT on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // The ScrollView is the root handed to WindowManager, and mInfoLayoutContain is its only
        // child, since a ScrollView holds just one direct child.
        infoLayout = new ScrollView(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            infoLayout.setScrollBarSize(3);
        }
        infoLayout.setBackgroundColor(floatInfoBuilder.backgroundColor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            infoLayout.setElevation(3);
        }
        infoLayout.setPadding(4, 4, 4, 4);

        FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mInfoLayoutContain = new LinearLayout(context);
        mInfoLayoutContain.setOrientation(LinearLayout.VERTICAL);
        mInfoLayoutContain.setPadding(8, 8, 8, 8);
        mInfoLayoutContain.setLayoutParams(mainParams);
        infoLayout.addView(mInfoLayoutContain);

        // initLayout must run before clickButton, because clickButton reads buttons from mButtons
        // and would get null otherwise.
        initLayout(mInfoLayoutContain, context);

        /* 默认选中按钮 */
        clickButton(BUTTON_TAG_CHECK);
    }

    /**
     * Fills the vertical container in order: the tab button row at index 0, then the app info view
     * at index 1; updateUI later appends the selected panel after them.
     */
    private void initLayout(@NonNull ViewGroup viewRoot, @NonNull Context context) {
        initButtons(viewRoot, context);

        ViewGroup.LayoutParams defParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        viewRoot.addView(mAppInfoView.setLayoutParams(defParams).getView());
    }

    private void initButtons(@NonNull ViewGroup viewRoot, @NonNull Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams vgpBtnContain = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(vgpBtnContain);

        // The call order fixes the tabs from left to right: check, ad cache, call log.
        initPackageCheckButton(linearLayout, context);
        initAdCacheButton(linearLayout, context);
        initLoggerCallButton(linearLayout, context);

        viewRoot.addView(linearLayout);
    }


    /**
     * Besides creating the check tab, this gives mCheckView margins of 8 pixels on each side,
     * which apply when updateUI adds it to the container.
     */
    private void initPackageCheckButton(@NonNull LinearLayout linearLayout, @NonNull Context context) {
        LinearLayout.LayoutParams checkLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkLayoutParams.leftMargin = 8;
        checkLayoutParams.rightMargin = 8;
        mCheckView.setLayoutParams(checkLayoutParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every tab uses MATCH_PARENT width with weight 1, so a row of width W splits evenly: the
        // excess W - 3W = -2W is shared equally, leaving each button W/3.
        layoutParams.weight = 1;

        Button button = new Button(context);
        button.setText("接入验证");
        button.setTextColor(mBuilder.textColor);
        button.setBackgroundColor(mBuilder.backgroundColor);
        button.setTextSize(mBuilder.textSize);
        button.setLayoutParams(layoutParams);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(BUTTON_TAG_CHECK);
            }
        });
        mButtons.put(BUTTON_TAG_CHECK, button);
        linearLayout.addView(button);
    }

    private void initAdCacheButton(@NonNull LinearLayout linearLayout, @NonNull Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        Button btAdCache = new Button(context);
        btAdCache.setText("缓存检测");
        btAdCache.setTextColor(mBuilder.textColor);
        btAdCache.setBackgroundColor(mBuilder.backgroundColor);
        btAdCache.setTextSize(mBuilder.textSize);
        btAdCache.setLayoutParams(layoutParams);
        btAdCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(BUTTON_TAG_AD_CACHE);
            }
        });
        mButtons.put(BUTTON_TAG_AD_CACHE, btAdCache);
        linearLayout.addView(btAdCache);
    }

    private void initLoggerCallButton(@NonNull LinearLayout linearLayout, @NonNull Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;

        Button btCallLog = new Button(context);
        btCallLog.setText("调用详情");
        btCallLog.setTextColor(mBuilder.textColor);
        btCallLog.setBackgroundColor(mBuilder.backgroundColor);
        btCallLog.setTextSize(mBuilder.textSize);
        btCallLog.setLayoutParams(layoutParams);
        btCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickButton(BUTTON_TAG_CALL_LOG);
            }
        });
        mButtons.put(BUTTON_TAG_CALL_LOG, btCallLog);
        linearLayout.addView(btCallLog);
    }

    /**
     * Handler on the main looper, so everything it runs or receives executes on the UI thread
     * whatever thread posted it.
     */
    private Handler mConveyInfoHandler = new Handler(Looper.getMainLooper());

    @Override
    @AnyThread
    public void conveyInfo(final int status, final String info) {
        // Only enqueues a Message with status as what and info as obj, so it may be called from
        // any thread.
        Message.obtain(mConveyInfoHandler, status, info).sendToTarget();
    }

    @Override
    public void receiveCacheStatus(final CacheBean cacheBean) {
        // Posted rather than run directly because callers may be on a background thread and views
        // must be changed on the main thread.
        mConveyInfoHandler.post(new Runnable() {
            @Override
            public void run() {
                mCacheView.refreshPlatformStatus(cacheBean);
            }
        });
    }

    @Override
    public void receiveConfigId(final String configId) {
        mConveyInfoHandler.post(new Runnable() {
            @Override
            public void run() {
                mAppInfoView.setConfigId(configId);
            }
        });
    }

    @Override
    public void receiveLog(final LogBean logBean) {
        mConveyInfoHandler.post(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when the runnable runs on the main thread, not when
                // receiveLog was called, so a busy main thread shifts the recorded time.
                logBean.setTime(sSimpleDateFormat.format(System.currentTimeMillis()));
                mLogView.addLog(logBean);
            }
        });
    }

    /**
     * The panel currently shown below the app info view, or null before the first updateUI.
     */
    private View currentView;

    /**
     * Resets the previously selected tab to a white background with black text, highlights the new
     * one, then shows its panel; selecting the check tab again reruns the package check each time.
     */
    private void clickButton(int tag) {
        mButtons.get(mSelectButton).setBackgroundColor(Color.WHITE);
        mButtons.get(mSelectButton).setTextColor(Color.BLACK);
        mSelectButton = tag;
        mButtons.get(mSelectButton).setBackgroundColor(Color.parseColor("#2095F2"));
        mButtons.get(mSelectButton).setTextColor(Color.WHITE);

        switch (tag) {
            case BUTTON_TAG_CHECK:
                clickCheckButton();
                break;
            case BUTTON_TAG_CALL_LOG:
                updateUI(mLogView.getView());
                break;
            case BUTTON_TAG_AD_CACHE:
                updateUI(mCacheView.getView());
                break;
            default:
                break;
        }
    }

    private void clickCheckButton() {
        // Check data comes from the builder: jsonObject takes priority over jsonObjectString, and
        // if both are null no check runs but the check view is still shown.
        Context context = mButtons.get(mSelectButton).getContext();
        if (mBuilder.jsonObject != null) {
            mCheckView.checkPackage(context, mBuilder.jsonObject);
        } else if (mBuilder.jsonObjectString != null) {
            mCheckView.checkPackage(context, mBuilder.jsonObjectString);
        }
        updateUI(mCheckView.getView());
    }

    /**
     * Swaps the content panel by removing the previous one first, so the container holds the
     * button row, the app info view and at most one panel; the removal also lets the same view be
     * added again, as addView rejects a view that already has a parent.
     */
    private void updateUI(View view) {
        if (currentView != null) {
            mInfoLayoutContain.removeView(currentView);
        }
        currentView = view;
        mInfoLayoutContain.addView(view);
    }

    @Override
    public void onShow() {
        super.onShow();
        // The view is added to the WindowManager only while detached; later calls just make it
        // visible again.
        if (isFirstShow) {
            mWindowManager.addView(infoLayout, mLayoutParams);
            isFirstShow = false;
        }
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHide() {
        super.onHide();
        // INVISIBLE keeps the window attached and its space reserved, so isShowing turns false
        // while onShow can restore it without adding it again.
        infoLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Removing only when attached avoids calling removeView on a view the WindowManager does
        // not hold; resetting the flag makes the next onShow add it again.
        if (!isFirstShow) {
            isFirstShow = true;
            mWindowManager.removeView(infoLayout);
        }
    }

    @Override
    public boolean isShowing() {
        // Showing means both attached (isFirstShow false) and visible; a hidden but attached
        // overlay counts as not showing.
        return !isFirstShow && infoLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isControlLifeBySelf() {
        return true;
    }
}

/*
 * Holds a set of receivers and fans out lifecycle events of ad platforms to them. Codes 0x0A to
 * 0x0C are load events and go to receiveLoadStatus, codes 0x0D to 0x10 are show events and go to
 * receiveShowStatus, and any other code is dropped. Each receiver gets its own new StatusBean per
 * event.
 */
package com.valretix.bannertemp;

import java.util.HashSet;
import java.util.Set;

/**
 * 此类用于监听各个广告平台的LOAD、SHOW生命周期，并将事件分发出去
 */
public class PlatformStatusListener {

    public static final int LOAD_START = 0X0A;
    public static final int LOAD_SUCCESSFUL = 0X0B;
    public static final int LOAD_FAILED = 0X0C;

    public static final int DISPLAY_SUCCESSFUL = 0X0D;
    public static final int DISPLAY_FAILED = 0X0E;
    public static final int CLICK = 0X0F;
    public static final int DISMISS = 0X10;

    /**
     * HashSet ignores repeated subscriptions and calls receivers in no fixed order; it is not
     * synchronized, and changing it from inside a receiver callback during a loop would make the
     * iterator throw ConcurrentModificationException.
     */
    private Set<IReceiver> mObservers;

    public interface IReceiver {
        void receiveLoadStatus(StatusBean bean);

        void receiveShowStatus(StatusBean bean);
    }

    /**
     * Returns the shared instance; the constructor is public, so other instances with their own
     * receiver sets can also exist.
     */
    public static PlatformStatusListener get() {
        return SingleTon.INSTANCE;
    }

    private static class SingleTon {
        private static PlatformStatusListener INSTANCE = new PlatformStatusListener();
    }

    public PlatformStatusListener() {
        this.mObservers = new HashSet<>();
    }

    public void subscribe(IReceiver receiver) {
        // Null receivers are ignored so the notify loops never call through null.
        if (receiver != null) {
            mObservers.add(receiver);
        }
    }

    public void unSubscribe(IReceiver receiver) {
        mObservers.remove(receiver);
    }

    public void notifyStatus(String ourBlockId, String platformId, int code, String msg) {
        switch (code) {
            case LOAD_START:
            case LOAD_SUCCESSFUL:
            case LOAD_FAILED:
                notifyLoad(ourBlockId, platformId, code, msg);
                break;
            case DISPLAY_SUCCESSFUL:
            case DISPLAY_FAILED:
            case CLICK:
            case DISMISS:
                notifyShow(ourBlockId, platformId, code, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Uses the constant's name as the message, so CLICK (0x0F) sends "CLICK"; an unknown code gets
     * an empty message and is then dropped by the four-argument method.
     */
    public void notifyStatus(String ourBlockId, String platformId, int code) {
        String msg = "";
        switch (code) {
            case LOAD_START:
                msg = "LOAD_START";
                break;
            case LOAD_SUCCESSFUL:
                msg = "LOAD_SUCCESSFUL";
                break;
            case LOAD_FAILED:
                msg = "LOAD_FAILED";
                break;
            case DISPLAY_SUCCESSFUL:
                msg = "DISPLAY_SUCCESSFUL";
                break;
            case DISPLAY_FAILED:
                msg = "DISPLAY_FAILED";
                break;
            case CLICK:
                msg = "CLICK";
                break;
            case DISMISS:
                msg = "DISMISS";
                break;
            default:
                break;
        }

        notifyStatus(ourBlockId, platformId, code, msg);
    }

    private void notifyLoad(String ourBlockId, String platformId, int code, String msg) {
        // Load events never carry a null message, while show events pass msg through as given.
        msg = msg == null ? "" : msg;
        for (IReceiver receiver : mObservers) {
            receiver.receiveLoadStatus(new StatusBean(ourBlockId, platformId, code, msg));
        }
    }

    private void notifyShow(String ourBlockId, String platformId, int code, String msg) {
        for (IReceiver receiver : mObservers) {
            receiver.receiveShowStatus(new StatusBean(ourBlockId, platformId, code, msg));
        }
    }

    /**
     * This is an inner, non-static class, so each bean is created from a listener instance; its
     * fields are set once in the constructor and only read afterwards.
     */
    public class StatusBean {
        private String ourBlockId;
        private String platformId;
        private int lifeCode;
        private String msg;

        StatusBean(String bid, String platform, int code, String msg) {
            ourBlockId = bid;
            platformId = platform;
            lifeCode = code;
            this.msg = msg;
        }

        public String getOurBlockId() {
            return ourBlockId;
        }

        public String getPlatformId() {
            return platformId;
        }

        public int getLifeCode() {
            return lifeCode;
        }

        public String getMsg() {
            return msg;
        }
    }
}

package com.valretix.ads.checker.bean;

/**
 * One line of the call log; its time is set when the checker window takes it.
 */
public class LogBean {

    private String text;
    private String time;

    public LogBean(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}

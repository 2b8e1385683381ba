/*
 * Countdown message; the tools page shows its text only when second is above 0.
 */
package com.renrafen.blurayfilterlib.event;

/**
 * 安装暂停的倒计时，second 为剩余秒数，-1 表示倒计时结束
 */
public class BlurayPauseTimeEvent {

    public int second;

    public BlurayPauseTimeEvent(int second) {
        this.second = second;
    }
}

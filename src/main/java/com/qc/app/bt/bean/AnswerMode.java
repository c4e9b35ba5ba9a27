/*
 * Immutable holder of an answer mode int, returned unchanged by isAnswerModePhone.
 */
package com.qc.app.bt.bean;

/**
 * 接听模式（设备的声音输出：0/1/2）。
 */
public class AnswerMode {

    private final int answerMode;

    public AnswerMode(int answerMode) {
        this.answerMode = answerMode;
    }

    public int isAnswerModePhone() {
        return answerMode;
    }
}

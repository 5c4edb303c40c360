package com.syvetia.gvg.model;

/**
 * BaseModel 的消息头：code、msg、desc
 */
public class ResultMsg {
    private int code;
    private String msg;
    private String desc;

    @Override
    public String toString() {
        return "ResultMsg{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", desc='" + desc + '\'' +
                '}';
    }
}

/*
 * Holds the reply header that server responses share, and LoginModle extends it with a body. The
 * fields have only getters, no setters.
 */
package com.syvetia.gvg.base;

/**
 * 服务器返回的基础结构：{"header":{"code","msg","desc"}}，code 为 200 表示成功
 */
public class BaseResult {
    private Header header;

    public Header getHeader() {
        return header;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "header=" + header +
                '}';
    }

    /**
     * An unset code stays 0, which does not count as the success code 200.
     */
    public static class Header {
        private int code;
        private String msg;
        private String desc;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }

        public String getDesc() {
            return desc;
        }

        @Override
        public String toString() {
            return "Header{" +
                    "code=" + code +
                    ", msg='" + msg + '\'' +
                    ", desc='" + desc + '\'' +
                    '}';
        }
    }
}

/*
 * Carries only the server's integer version code, read through its getter.
 */
package com.syvetia.gvg.model;

/**
 * 服务器上的版本信息
 */
public class CheckVersionModel {
    private int version_code;

    public int getVersion_code() {
        return version_code;
    }
}

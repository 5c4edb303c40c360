/*
 * Selectable item with a name, an optional code and a custom flag. Two items are equal when their
 * names match.
 */
package com.syvetia.gvg.model;

public class SubData {
    private String name;

    /**
     * 编号
     */
    private String code;

    private boolean isCustom = false;

    public SubData(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public SubData(String name, String code, boolean isCustom) {
        this.name = name;
        this.code = code;
        this.isCustom = isCustom;
    }

    /**
     * Leaves code null, unlike the other two constructors, which both set it.
     */
    public SubData(String name, boolean isCustom) {
        this.name = name;
        this.isCustom = isCustom;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares names only, so contains or indexOf on a list matches an item with the same name
        // whatever its code or custom flag.
        return obj instanceof SubData && this.name.equals(((SubData) obj).name);
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }
}

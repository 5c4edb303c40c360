/*
 * Generic response wrapper pairing a ResultMsg header with a body of type T. Both are read-only
 * here, with no setters.
 */
package com.syvetia.gvg.model;

public class BaseModel<T> {
    private ResultMsg header;
    private T body;

    public ResultMsg getHeader() {
        return header;
    }


    public T getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "BaseModel{" +
                "header=" + header +
                ", body=" + body +
                '}';
    }
}

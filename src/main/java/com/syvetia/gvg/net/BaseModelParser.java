/*
 * Parses a response into a BaseModel of T by building the generic type BaseModel<T> at runtime and
 * passing it to the inherited converter.
 */
package com.syvetia.gvg.net;

import com.syvetia.gvg.model.BaseModel;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;

import rxhttp.wrapper.entity.ParameterizedTypeImpl;
import rxhttp.wrapper.parse.AbstractParser;

public class BaseModelParser<T> extends AbstractParser<BaseModel<T>> {
    @Override
    public BaseModel<T> onParse(Response response) throws IOException {
        // mType is the type held by the inherited parser; wrapping it in BaseModel gives the
        // converter the full generic type to build, not just T.
        final Type type = ParameterizedTypeImpl.get(BaseModel.class, mType);
        return convert(response, type);
    }
}

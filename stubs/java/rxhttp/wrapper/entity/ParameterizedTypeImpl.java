// Stand-in for RxHttp's ParameterizedTypeImpl (the library is not served here).
package rxhttp.wrapper.entity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

public class ParameterizedTypeImpl implements ParameterizedType {
    private final Type mRawType;
    private final Type[] mArguments;

    private ParameterizedTypeImpl(Type rawType, Type[] arguments) {
        mRawType = rawType;
        mArguments = arguments;
    }

    /** rawType&lt;actualTypeArguments...&gt; */
    public static ParameterizedTypeImpl get(Type rawType, Type... actualTypeArguments) {
        return new ParameterizedTypeImpl(rawType, actualTypeArguments);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return mArguments.clone();
    }

    @Override
    public Type getRawType() {
        return mRawType;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public String toString() {
        return mRawType.getTypeName() + Arrays.toString(mArguments);
    }
}

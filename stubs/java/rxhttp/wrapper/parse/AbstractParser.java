// Stand-in for RxHttp's AbstractParser (the library is not served here): mType is the type argument
// the subclass gives, and convert() reads the body as JSON of a given type.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class AbstractParser<T> implements Parser<T> {
    protected Type mType;

    public AbstractParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected <R> R convert(Response response, Type type) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        R result = new Gson().fromJson(response.body().string(), type);
        if (result == null) {
            throw new IOException("empty body " + response.request().url());
        }
        return result;
    }
}

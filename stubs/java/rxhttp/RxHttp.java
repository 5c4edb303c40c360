// Stand-in for RxHttp's generated request class (the library is not served here): RxHttp as its
// generator would write it for this app, with HttpWrapper.baseUrl as the default domain, on OkHttp.
package rxhttp;

import com.google.gson.Gson;
import com.syvetia.gvg.net.HttpWrapper;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.wrapper.entity.Progress;
import rxhttp.wrapper.parse.Parser;

public class RxHttp {
    /**
     * The generated RxHttp can be given the app's own OkHttpClient at startup through its init
     * call; this stub always uses one plain OkHttpClient with OkHttp's default timeouts and no
     * interceptors.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final HttpUrl.Builder mUrl;
    private long mRangeOffset = -1;

    private RxHttp(String url) {
        mUrl = HttpUrl.get(url.startsWith("http") ? url : HttpWrapper.baseUrl + url).newBuilder();
    }

    /** GET; the url may hold String.format placeholders for formatArgs. */
    public static RxHttp get(String url, Object... formatArgs) {
        return new RxHttp(formatArgs.length == 0 ? url : String.format(url, formatArgs));
    }

    public RxHttp add(String key, Object value) {
        mUrl.addQueryParameter(key, String.valueOf(value));
        return this;
    }

    /** Resume a download from offset: the file is appended to when the server answers 206. */
    public RxHttp setRangeHeader(long offset) {
        mRangeOffset = offset;
        return this;
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    public Observable<String> asString() {
        return asParser(response -> body(response).string());
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(response -> new Gson().fromJson(body(response).string(), type));
    }

    public Observable<String> asDownload(String destPath) {
        return asParser(response -> save(response, destPath, null));
    }

    /** Download with progress (0-100) reported on the given scheduler. */
    public Observable<String> asDownload(String destPath, Scheduler scheduler, Consumer<Progress> progress) {
        return asParser(response -> save(response, destPath, p -> scheduler.scheduleDirect(() -> {
            try {
                progress.accept(p);
            } catch (Exception ignored) {
            }
        })));
    }

    private Response execute() throws IOException {
        Request.Builder request = new Request.Builder().url(mUrl.build());
        if (mRangeOffset >= 0) {
            request.header("RANGE", "bytes=" + mRangeOffset + "-");
        }
        return CLIENT.newCall(request.build()).execute();
    }

    private static ResponseBody body(Response response) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        return response.body();
    }

    private String save(Response response, String destPath, java.util.function.Consumer<Progress> listener) throws IOException {
        ResponseBody body = body(response);
        boolean append = mRangeOffset > 0 && response.code() == 206;
        long done = append ? mRangeOffset : 0;
        long total = body.contentLength() < 0 ? -1 : done + body.contentLength();
        File file = new File(destPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (listener != null && percent != lastPercent) {
                    lastPercent = percent;
                    listener.accept(new Progress(percent));
                }
            }
        }
        return destPath;
    }
}

// Stand-in for RxHttp's download Progress (the library is not served here).
package rxhttp.wrapper.entity;

public class Progress {
    private final int mProgress;

    public Progress(int progress) {
        mProgress = progress;
    }

    /** 0-100 */
    public int getProgress() {
        return mProgress;
    }
}

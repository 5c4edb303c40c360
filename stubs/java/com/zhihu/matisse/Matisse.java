// Stand-in for Matisse (the image picker library is not served here): the picker is Android's own.
// With capture on, the camera is asked to write a new JPEG shared through the FileProvider; without
// it, the system get-content picker opens. obtainResult reads the picked URIs back from the result,
// or, for a capture (whose result carries none), returns the URI the camera wrote to.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    /** URI the camera was asked to write to, kept until the result comes back */
    static Uri sCaptureUri;

    private final Activity mActivity;

    private Matisse(Activity activity) {
        mActivity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(mActivity, mimeTypes);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (sCaptureUri != null) {
            uris.add(sCaptureUri);
        }
        return uris;
    }
}

/*
 * Opens a file with whatever app handles its MIME type, passing it as a FileProvider content URI
 * under the given authority with read access granted.
 */
package com.syvetia.gvg.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 用系统中能打开该类型的应用打开文件（经 FileProvider 授权读取）
 */
public class FileOpenUtils {

    public static void openFile(Context context, String authority, File file) {
        Uri uri = FileProvider.getUriForFile(context, authority, file);
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

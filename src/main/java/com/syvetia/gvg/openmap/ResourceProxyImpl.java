/*
 * Serves osmdroid's string, bitmap and drawable lookups from the app's own resources when one of
 * the same name exists, and from osmdroid's defaults otherwise. Each override uses reflection on
 * the generated R.string or R.drawable class to find a field named after the enum constant. It
 * reads that field's static int id and loads the resource through the stored Context. Any
 * exception, such as a missing field, sends the call to the superclass.
 */
package com.syvetia.gvg.openmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.syvetia.gvg.R;

import java.lang.reflect.Field;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;

public class ResourceProxyImpl extends DefaultResourceProxyImpl {

    private final Context mContext;

    public ResourceProxyImpl(Context pContext) {

        super(pContext);
        this.mContext = pContext;
    }

    @Override
    public String getString(final ResourceProxy.string pResId) {

        try {
            // The lookup uses the enum constant's exact name, so an app resource takes precedence
            // only when its name matches exactly.
            final Field field = R.string.class.getDeclaredField(pResId.name());
            final int id = field.getInt(null);
            return mContext.getString(id);
        } catch (final Exception e) {
            return super.getString(pResId);
        }
    }

    @Override
    public String getString(final ResourceProxy.string pResId, final Object... aFormatArgs) {

        try {
            final Field field = R.string.class.getDeclaredField(pResId.name());
            final int id = field.getInt(null);
            // The format arguments are applied to the app's string; if that lookup throws, the
            // same arguments go to the default text instead.
            return mContext.getString(id, aFormatArgs);
        } catch (final Exception e) {
            return super.getString(pResId, aFormatArgs);
        }
    }

    @Override
    public Bitmap getBitmap(final ResourceProxy.bitmap pResId) {

        try {
            final Field field = R.drawable.class.getDeclaredField(pResId.name());
            final int id = field.getInt(null);
            return BitmapFactory.decodeResource(mContext.getResources(), id);
        } catch (final Exception e) {
            return super.getBitmap(pResId);
        }
    }

    @Override
    public Drawable getDrawable(final ResourceProxy.bitmap pResId) {

        try {
            final Field field = R.drawable.class.getDeclaredField(pResId.name());
            final int id = field.getInt(null);
            return mContext.getResources().getDrawable(id);
        } catch (final Exception e) {
            return super.getDrawable(pResId);
        }
    }
}

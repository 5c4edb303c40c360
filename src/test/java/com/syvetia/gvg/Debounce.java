package com.syvetia.gvg;

import com.syvetia.gvg.utils.CommentUtil;

import java.lang.reflect.Field;

/** CommentUtil's click debounce outlives a test, while Robolectric's clock starts again: forget the last tap. */
public final class Debounce {
    public static void reset() throws ReflectiveOperationException {
        Field last = CommentUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }
}

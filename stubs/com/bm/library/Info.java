/* Stand-in for the PhotoView library's Info (not served): a small working replacement. */
package com.bm.library;

import android.graphics.RectF;

/** Where a PhotoView's picture was on screen: the view's and the picture's rectangles. */
public class Info {

    final RectF rect;
    final RectF imageRect;

    Info(RectF rect, RectF imageRect) {
        this.rect = rect;
        this.imageRect = imageRect;
    }
}

/* Stand-in for the PhotoView library (not served): a small working replacement. */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that, once enable() is called, zooms with two fingers (up to the max scale) or a
 * double tap, and pans while zoomed. Taps and long presses still reach the click listeners.
 */
public class PhotoView extends ImageView {

    private boolean zoomEnabled;
    private float maxScale = 2.5f;
    private float scale = 1f;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private ScaleType scaleTypeBeforeZoom;
    private float lastX;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetZoom();
                } else {
                    zoomBy(maxScale, e.getX(), e.getY());
                }
                return true;
            }

            // Panning follows the finger only while it moves; nothing takes over after a fling, so
            // the picture stops when the finger lifts, unlike PhotoView, which lets a flung
            // picture keep sliding.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale <= 1f) {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scale <= 1.01f) {
                    resetZoom();
                }
            }
        });
    }

    /** Turns on the zoom and pan gestures. */
    public void enable() {
        zoomEnabled = true;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /** The view's and the picture's rectangles on screen now. */
    public Info getInfo() {
        int[] location = new int[2];
        getLocationInWindow(location);
        RectF rect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
        RectF imageRect = imageRect();
        imageRect.offset(location[0], location[1]);
        return new Info(rect, imageRect);
    }

    /** Animates the picture from where the Info saw it to where it is now. */
    public void animaFrom(Info info) {
        Info now = getInfo();
        if (info == null || info.imageRect.isEmpty() || now.imageRect.isEmpty()) {
            return;
        }
        RectF from = info.imageRect;
        RectF to = now.imageRect;
        setPivotX(to.centerX() - now.rect.left);
        setPivotY(to.centerY() - now.rect.top);
        setScaleX(from.width() / to.width());
        setScaleY(from.height() / to.height());
        setTranslationX(from.centerX() - to.centerX());
        setTranslationY(from.centerY() - to.centerY());
        animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).setDuration(300).start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        ViewParent parent = getParent();
        if (parent != null) {
            // While zoomed, the picture pans instead of the parent (a pager) scrolling, until its
            // edge is reached in the direction of the drag.
            boolean keep = scale > 1f;
            if (keep && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                RectF image = imageRect();
                float dx = event.getX() - lastX;
                if ((dx > 0 && image.left >= -1) || (dx < 0 && image.right <= getWidth() + 1)) {
                    keep = false;
                }
            }
            parent.requestDisallowInterceptTouchEvent(keep);
        }
        lastX = event.getX();
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private RectF imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return new RectF();
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    private void zoomBy(float newScale, float focusX, float focusY) {
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        newScale = Math.max(1f, Math.min(maxScale, newScale));
        if (scaleTypeBeforeZoom == null) {
            scaleTypeBeforeZoom = getScaleType();
            baseMatrix.set(getImageMatrix());
            zoomMatrix.reset();
            super.setScaleType(ScaleType.MATRIX);
        }
        float factor = newScale / scale;
        scale = newScale;
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** Applies base then zoom, keeping the picture over the view (centred when smaller). */
    private void applyMatrix() {
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(zoomMatrix);
        setImageMatrix(matrix);
        RectF image = imageRect();
        float dx = 0;
        float dy = 0;
        if (image.width() <= getWidth()) {
            dx = (getWidth() - image.width()) / 2 - image.left;
        } else if (image.left > 0) {
            dx = -image.left;
        } else if (image.right < getWidth()) {
            dx = getWidth() - image.right;
        }
        if (image.height() <= getHeight()) {
            dy = (getHeight() - image.height()) / 2 - image.top;
        } else if (image.top > 0) {
            dy = -image.top;
        } else if (image.bottom < getHeight()) {
            dy = getHeight() - image.bottom;
        }
        if (dx != 0 || dy != 0) {
            zoomMatrix.postTranslate(dx, dy);
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }
    }

    private void resetZoom() {
        scale = 1f;
        if (scaleTypeBeforeZoom != null) {
            ScaleType type = scaleTypeBeforeZoom;
            scaleTypeBeforeZoom = null;
            zoomMatrix.reset();
            setScaleType(type);
        }
    }
}

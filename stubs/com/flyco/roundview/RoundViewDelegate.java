/* Stand-in for the FlycoRoundView library (not served): a small working replacement. */
package com.flyco.roundview;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Keeps a view's rounded background: a solid colour, a stroke and corner radii (in dp), drawn
 * with a GradientDrawable. A colour background set in the layout becomes the starting solid
 * colour; any other layout background stays until a setter is called.
 */
public class RoundViewDelegate {

    private final View view;
    private final float density;
    private int backgroundColor;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadius = 4;
    private int cornerRadiusTL = -1;
    private int cornerRadiusBL = -1;

    public RoundViewDelegate(View view) {
        this.view = view;
        this.density = view.getResources().getDisplayMetrics().density;
        Drawable background = view.getBackground();
        if (background == null || background instanceof ColorDrawable) {
            if (background != null) {
                backgroundColor = ((ColorDrawable) background).getColor();
            }
            update();
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        update();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        update();
    }

    /** Stroke width in dp. */
    public void setStrokeWidth(int width) {
        strokeWidth = width;
        update();
    }

    /** Top-left corner radius in dp. */
    public void setCornerRadius_TL(int radius) {
        cornerRadiusTL = radius;
        update();
    }

    /** Bottom-left corner radius in dp. */
    public void setCornerRadius_BL(int radius) {
        cornerRadiusBL = radius;
        update();
    }

    private float px(int dp) {
        return dp * density + 0.5f;
    }

    private float corner(int own) {
        return px(own >= 0 ? own : cornerRadius);
    }

    private void update() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        float tl = corner(cornerRadiusTL);
        float tr = corner(-1);
        float br = corner(-1);
        float bl = corner(cornerRadiusBL);
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        // A stroke colour with no width set still shows, as a 1dp line.
        int width = strokeWidth > 0 ? strokeWidth : (strokeColor != 0 ? 1 : 0);
        if (width > 0) {
            drawable.setStroke((int) px(width), strokeColor);
        }
        view.setBackground(drawable);
    }
}

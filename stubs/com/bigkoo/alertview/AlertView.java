/* Stand-in for the AlertView library (not served): a small working replacement. */
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An action sheet laid over the activity's content: title, message, the destructive and other
 * buttons, then cancel, at the bottom of a dimmed screen. A tap on a button reports its position
 * (destructive buttons first, then the others, from 0; cancel is -1) and closes the sheet; with
 * setCancelable(true) a tap outside closes it without a report.
 */
public class AlertView {

    /**
     * Only ActionSheet exists here, so every AlertView is a bottom sheet. The AlertView library
     * also has an Alert style, shown as a centred dialog.
     */
    public enum Style {
        ActionSheet
    }

    private final Context context;
    private final OnItemClickListener listener;
    private final FrameLayout root;
    private final LinearLayout sheet;
    private boolean cancelable;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.listener = onItemClickListener;

        root = new FrameLayout(context);
        root.setBackgroundColor(0x60000000);
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });

        sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setClickable(true);
        int margin = dp(10);
        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        sheetParams.setMargins(margin, margin, margin, margin);
        root.addView(sheet, sheetParams);

        LinearLayout group = newGroup();
        if (title != null) {
            group.addView(newText(title, 13, 0xFF888888, dp(12)));
        }
        if (msg != null) {
            group.addView(newText(msg, 13, 0xFF888888, dp(8)));
        }
        List<String> items = new ArrayList<>();
        int destructiveCount = 0;
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
            destructiveCount = destructive.length;
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        for (int i = 0; i < items.size(); i++) {
            int color = i < destructiveCount ? Color.RED : 0xFF007AFF;
            group.addView(newButton(items.get(i), color, i));
        }
        if (group.getChildCount() > 0) {
            sheet.addView(group);
        }
        if (cancel != null) {
            LinearLayout cancelGroup = newGroup();
            cancelGroup.addView(newButton(cancel, 0xFF007AFF, -1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            sheet.addView(cancelGroup, params);
        }
    }

    private int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout newGroup() {
        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        group.setBackground(background);
        return group;
    }

    private TextView newText(String text, int sizeSp, int color, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private TextView newButton(String text, int color, final int position) {
        TextView button = newText(text, 18, color, dp(14));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
                dismiss();
            }
        });
        return button;
    }

    private ViewGroup contentParent() {
        return (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /**
     * The sheet appears at once, and dismiss removes it at once. The AlertView library slides the
     * action sheet in and out with animations.
     */
    public void show() {
        if (root.getParent() == null) {
            contentParent().addView(root, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return root.getParent() != null;
    }

    public void dismiss() {
        ViewGroup parent = (ViewGroup) root.getParent();
        if (parent != null) {
            parent.removeView(root);
        }
    }

    public AlertView setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}

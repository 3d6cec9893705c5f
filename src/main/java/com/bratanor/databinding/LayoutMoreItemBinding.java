// Binding for the layout layout_more_item (written by hand in the form view binding generates).
package com.bratanor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.R;

/**
 * Holds the views of one layout_more_item cell: the image plus the num and type text views, each
 * looked up by id in bind and null when missing.
 */
public final class LayoutMoreItemBinding {
    private final FrameLayout rootView;
    public final ImageView imageView;
    public final TextView num;
    public final TextView type;

    private LayoutMoreItemBinding(FrameLayout rootView, ImageView imageView, TextView num, TextView type) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.num = num;
        this.type = type;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflation never attaches. With attachToParent true, the root is added to parent afterwards,
     * which fails on a null parent.
     */
    public static LayoutMoreItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layout_more_item, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static LayoutMoreItemBinding bind(View root) {
        // Casts the root to FrameLayout, so binding any other root type throws ClassCastException.
        return new LayoutMoreItemBinding((FrameLayout) root, root.findViewById(R.id.imageView),
                root.findViewById(R.id.num), root.findViewById(R.id.type));
    }
}

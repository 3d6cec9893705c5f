// Binding for the layout item_image (written by hand in the form view binding generates).
package com.bratanor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratanor.R;

/**
 * Holds the views of one item_image cell. Both view fields come from findViewById, so they are
 * null when the inflated layout lacks that id.
 */
public final class ItemImageBinding {
    private final FrameLayout rootView;
    public final ImageView imageView;
    public final TextView type;

    private ItemImageBinding(FrameLayout rootView, ImageView imageView, TextView type) {
        this.rootView = rootView;
        this.imageView = imageView;
        this.type = type;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Never lets the inflater attach; a non-null parent still supplies layout params, and the root
     * is added afterwards only when asked, which needs a non-null parent.
     */
    public static ItemImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_image, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemImageBinding bind(View root) {
        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new ItemImageBinding((FrameLayout) root, root.findViewById(R.id.imageView),
                root.findViewById(R.id.type));
    }
}

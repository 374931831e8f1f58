/*
 * Fills an empty-state layout with a title, a description and an image resource.
 */
package pl.norletro.mobile.utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.norletro.mobile.R;

public class EmptyViewConfig {

    /**
     * emptyView must contain all three ids; a missing one makes findViewById return null and the
     * following call throw.
     */
    public static void configureView(View emptyView, String title, String description, int drawable) {
        ((TextView) emptyView.findViewById(R.id.empty_view__title)).setText(title);
        ((TextView) emptyView.findViewById(R.id.empty_view__content)).setText(description);
        ((ImageView) emptyView.findViewById(R.id.empty_view__image)).setImageResource(drawable);
    }
}

// Stand-in for the com.tooltip library: a popup text bubble shown below or above an anchor view.
package com.tooltip;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    private final View anchor;
    private final int gravity;
    private final PopupWindow popupWindow;

    private Tooltip(Builder builder) {
        anchor = builder.anchor;
        gravity = builder.gravity;
        // The style gives the bubble's background, text colour, size and padding.
        TextView textView = new TextView(anchor.getContext(), null, 0, builder.styleRes);
        textView.setText(builder.textRes);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancelable: a touch outside the bubble closes it.
        popupWindow.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Unlike the library, which centres the bubble on the anchor, draws an arrow and can also
     * place it at START or END, this stub aligns the bubble with the anchor's left edge, draws no
     * arrow and shows every gravity but TOP below.
     */
    public void show() {
        int yOffset = 0;
        if (gravity == Gravity.TOP) {
            View content = popupWindow.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            yOffset = -(anchor.getHeight() + content.getMeasuredHeight());
        }
        popupWindow.showAsDropDown(anchor, 0, yOffset);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public static class Builder {

        private final View anchor;
        private final int styleRes;
        private int textRes;
        private boolean dismissOnClick;
        private boolean cancelable;
        private int gravity = Gravity.BOTTOM;

        public Builder(View anchor, int styleRes) {
            this.anchor = anchor;
            this.styleRes = styleRes;
        }

        public Builder setText(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            tooltip.show();
            return tooltip;
        }
    }
}

// Stand-in for the ad SDK (no registry serves it); only what the app calls.
package com.ssd.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Locale;

/**
 * A RelativeLayout that fills its parent and aligns children by a horizontal and vertical position.
 */
public class Substrate extends RelativeLayout {
    public enum HPosition {
        LEFT, CENTER, RIGHT;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static HPosition detectPosition(String position) {
            return valueOf(position.toUpperCase(Locale.ROOT));
        }
    }

    public enum VPosition {
        TOP, CENTER, BOTTOM;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static VPosition detectPosition(String position) {
            return valueOf(position.toUpperCase(Locale.ROOT));
        }
    }

    public Substrate(Context context) {
        super(context);
        setLayoutParams(generateDefaultLayoutParams());
    }

    @Override
    public RelativeLayout.LayoutParams generateDefaultLayoutParams() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds the view with its own width, height and margins, aligned by the two positions.
     */
    public void addView(View view, HPosition hPosition, VPosition vPosition) {
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams((ViewGroup.MarginLayoutParams) view.getLayoutParams());
        switch (hPosition) {
            case LEFT:
                params.addRule(ALIGN_PARENT_LEFT);
                break;
            case CENTER:
                params.addRule(CENTER_HORIZONTAL);
                break;
            case RIGHT:
                params.addRule(ALIGN_PARENT_RIGHT);
                break;
        }
        switch (vPosition) {
            case TOP:
                params.addRule(ALIGN_PARENT_TOP);
                break;
            case CENTER:
                params.addRule(CENTER_VERTICAL);
                break;
            case BOTTOM:
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
        }
        addView(view, params);
    }
}

/*
 * Moves a primary and a secondary view into and out of one container given at construction. The
 * setters only store a view. attach adds the stored view to the container unless it is already a
 * child, first taking it out of any other parent, and detach removes it. Each call does nothing
 * when a reference it needs is null, and the two views are handled independently.
 */
package com.zalrerex.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class PrimaryViewOverlay {

    private Context context;

    private View primaryView;

    private ViewGroup container;

    private View secondaryView;

    public PrimaryViewOverlay(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
    }

    public final void attachPrimaryView() {
        if (context == null) {
            return;
        }

        if (container == null) {
            return;
        }

        if (primaryView == null) {
            return;
        }

        // indexOfChild returns -1 when the view is not a child; the view is pulled from its old
        // parent first because ViewGroup.addView throws for a view that already has one.
        if (container.indexOfChild(primaryView) == -1)  {
            if (primaryView.getParent() != null) {
                ((ViewGroup)primaryView.getParent()).removeView(primaryView);
            }
            // Added at the end of the child list, so it comes after any view already in the
            // container.
            container.addView(primaryView);
        }
    }

    public final void setPrimaryView(View primaryView) {
        this.primaryView = primaryView;
    }

    public final void detachPrimaryView() {
        if (primaryView == null) {
            return;
        }

        if (container == null) {
            return;
        }

        // Removing a view the container does not hold leaves the container unchanged.
        container.removeView(primaryView);
    }

    public final void setSecondaryView(View secondaryView) {
        this.secondaryView = secondaryView;
    }

    public final void attachSecondaryView() {
        if (context == null) {
            return;
        }

        if (container == null) {
            return;
        }

        if (secondaryView == null) {
            return;
        }

        if (container.indexOfChild(secondaryView) == -1)  {
            if (secondaryView.getParent() != null) {
                ((ViewGroup) secondaryView.getParent()).removeView(secondaryView);
            }
            container.addView(secondaryView);
        }
    }

    public final void detachSecondaryView() {
        if (secondaryView == null) {
            return;
        }

        if (container == null) {
            return;
        }

        container.removeView(secondaryView);
    }
}

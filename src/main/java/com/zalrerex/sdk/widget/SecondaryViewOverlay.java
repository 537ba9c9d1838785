/*
 * Holds the same attach and detach logic as PrimaryViewOverlay for a primary and a secondary view
 * in one container. The setters store a view, attach adds it unless it is already a child (first
 * removing it from any other parent), and detach removes it. Every call returns early when a
 * reference it needs is null. detach checks the container before the view, with the same outcome.
 */
package com.zalrerex.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class SecondaryViewOverlay {

    private Context context;

    private View primaryView;

    private ViewGroup container;

    private View secondaryView;

    public SecondaryViewOverlay(Context context, ViewGroup container) {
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

        // A view still held by another parent is removed from it first, since ViewGroup.addView
        // throws for a view with a parent; a view already in this container is left in place.
        if (container.indexOfChild(primaryView) == -1)  {
            if (primaryView.getParent() != null) {
                ((ViewGroup) primaryView.getParent()).removeView(primaryView);
            }
            container.addView(primaryView);
        }
    }

    public final void setPrimaryView(View primaryView) {
        this.primaryView = primaryView;
    }

    public final void detachPrimaryView() {
        if (container == null) {
            return;
        }

        if (primaryView == null) {
            return;
        }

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
        if (container == null) {
            return;
        }

        if (secondaryView == null) {
            return;
        }

        // Calling detach when the view was never attached leaves the container unchanged.
        container.removeView(secondaryView);
    }
}

/*
 * Keeps a container and two views, a primary and a secondary, and adds or removes them on request,
 * with no load callbacks. Each view must be set before its show or hide call has any effect. Any
 * null view or container turns a call into a no-op, and show also requires a non-null context.
 */
package com.zalrerex.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
	* 管理主屏与副屏view在容器中的显示与隐藏
	*/
public final class ViewToggler {

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 主屏显示的viewGroup容器
	 */
	private ViewGroup container;

	/**
	 * 主屏显示的view
	 */
	private View primaryView;

	/**
	 * 副屏显示的view
	 */
	private View secondaryView;

	/**
	 * 双屏显示管理对象
	 * @param context 上下文
	 * @param container 主屏显示的view的容器
	 */
	public ViewToggler(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
	}

	/**
	 * 显示主屏内容
	 */
	public final void showPrimary() {
		if (context == null || container == null || primaryView == null) {
			return;
		}

		// A view already in this container is left untouched, so calling show twice adds nothing.
		if (container.indexOfChild(primaryView) == -1) {
			// The view is detached from its old parent first because a view may have only one
			// parent; the cast expects that parent to be a ViewGroup.
			if (primaryView.getParent() != null) {
				((ViewGroup) primaryView.getParent()).removeView(primaryView);
			}
			// With no index given, the view becomes the last child.
			container.addView(primaryView);
		}
	}

	/**
	 * 设置主屏显示的view
	 */
	public final void setPrimaryView(View primaryView) {
		// A replaced view stays attached until it is removed separately.
		this.primaryView = primaryView;
	}

	/**
	 * 从容器中移除主屏显示的view
	 */
	public final void hidePrimary() {
		// The context is not checked here, so hiding works even when showing would not.
		if (primaryView == null || container == null) {
			return;
		}
		container.removeView(primaryView);
	}



	/**
	 * 设置副屏显示的view
	 *
	 * @param secondaryView 需要显示的view
	 */
	public final void setSecondaryView(View secondaryView) {
		this.secondaryView = secondaryView;
	}

	/**
	 * 显示副屏内容
	 */
	public final void showSecondary() {
		if (context == null || container == null || secondaryView == null) {
			return;
		}

		// This follows the same rule as showPrimary: add the view only if it is absent, and detach
		// it from any other parent first.
		if (container.indexOfChild(secondaryView) == -1) {
			if (secondaryView.getParent() != null) {
				((ViewGroup) secondaryView.getParent()).removeView(secondaryView);
			}
			container.addView(secondaryView);
		}
	}

	/**
	 * 从容器中移除副屏显示的view
	 */
	public final void hideSecondary() {
		if (secondaryView == null || container == null) {
			return;
		}
		container.removeView(secondaryView);
	}
}

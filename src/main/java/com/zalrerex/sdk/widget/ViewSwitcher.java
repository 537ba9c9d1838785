/*
 * Keeps a container and two views, a primary and a secondary, and attaches them to or detaches
 * them from that container. Callers set each view first; the show and hide methods quietly do
 * nothing while a view or the container is null. Show moves a view out of any other parent before
 * adding it. The load callbacks map success onto hiding the primary view and failure onto showing
 * the secondary one.
 */
package com.zalrerex.sdk.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
	* 管理主屏与副屏view在容器中的显示与隐藏
	*/
public final class ViewSwitcher {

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
	public ViewSwitcher(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
	}

	/**
	 * 显示主屏内容
	 * 如果primaryView不在container中，先从原父view中移除，再添加到container容器中
	 */
	public final void showPrimary() {
		// Show also needs the context to be non-null, though the context is only checked here and
		// never used.
		if (context == null || container == null || primaryView == null) {
			return;
		}

		// indexOfChild gives -1 only when the view is not a direct child, so repeated calls add it
		// once.
		if (container.indexOfChild(primaryView) == -1) {
			// Android rejects adding a view that still has a parent, so it is detached first; the
			// cast assumes that parent is a ViewGroup.
			if (primaryView.getParent() != null) {
				((ViewGroup) primaryView.getParent()).removeView(primaryView);
			}
			container.addView(primaryView);
		}
	}

	/**
	 * 设置主屏显示的内容
	 *
	 * @param primaryView 需要显示的view
	 */
	public final void setPrimaryView(View primaryView) {
		// Setting a new view leaves any earlier one in the container; later hide calls remove only
		// the new one.
		this.primaryView = primaryView;
	}

	/**
	 * 从容器中移除主屏显示的view
	 */
	public final void hidePrimary() {
		if (container == null || primaryView == null) {
			return;
		}
		container.removeView(primaryView);
	}



	/**
	 * 设置副屏显示的内容
	 *
	 * @param secondaryView 需要显示的view
	 */
	public final void setSecondaryView(View secondaryView) {
		this.secondaryView = secondaryView;
	}

	/**
	 * 显示副屏
	 */
	public final void showSecondary() {
		if (context == null || container == null || secondaryView == null) {
			return;
		}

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
		if (container == null || secondaryView == null) {
			return;
		}
		container.removeView(secondaryView);
	}

	/**
	 * 加载成功：移除等待中的主屏view
	 */
	public final void onLoadSuccess() {
		// The secondary view is left as it is.
		hidePrimary();
	}

	/**
	 * 加载失败：显示副屏view
	 */
	public final void onLoadFail() {
		// The primary view is not removed here, so both views can end up in the container
		// together.
		showSecondary();
	}
}

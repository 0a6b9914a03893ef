/*
 * Stand-in for the SlidingMenu library, which no package registry serves. A plain view that holds
 * the content and a "behind" menu view, shows the menu by sliding the content aside, calls the
 * open, opened and closed listeners, and keeps the values the app sets. Only the members the app
 * calls, plus setMenu, setContent and isMenuShowing for view.MainActivities.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int LEFT = 0;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private View menu;
	private View content;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	int shadowWidth;
	int shadowDrawable;
	int secondaryShadowDrawable;
	int touchmodeMarginThreshold;
	int behindOffset;
	float behindScrollScale;
	float fadeDegree;
	int touchModeAbove;
	int mode;

	public SlidingMenu(Context context) {
		super(context);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMenu(View view) {
		if (menu != null)
			removeView(menu);
		menu = view;
		addView(menu, 0);
		menu.setVisibility(menuShowing ? VISIBLE : GONE);
	}

	public void setContent(View view) {
		if (content != null)
			removeView(content);
		content = view;
		addView(content);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		if (menuShowing)
			return;
		if (openListener != null)
			openListener.onOpen();
		menuShowing = true;
		((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
		menu.setVisibility(VISIBLE);
		menu.requestLayout();
		if (content != null)
			content.setTranslationX(getWidth() - behindOffset);
		if (openedListener != null)
			openedListener.onOpened();
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * The animate argument is ignored: the menu hides and the content moves back at once, whereas
	 * the library slides the content back when animate is true.
	 */
	public void showContent(boolean animate) {
		if (!menuShowing)
			return;
		menuShowing = false;
		menu.setVisibility(GONE);
		if (content != null)
			content.setTranslationX(0);
		if (closedListener != null)
			closedListener.onClosed();
	}

	public void toggle() {
		if (menuShowing)
			showContent();
		else
			showMenu();
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	/**
	 * Only the resource id is kept; no shadow is drawn, and the same holds for the secondary
	 * shadow, the fade degree and the scroll scale, which the library uses while drawing and
	 * sliding.
	 */
	public void setShadowDrawable(int resId) {
		shadowDrawable = resId;
	}

	public void setSecondaryShadowDrawable(int resId) {
		secondaryShadowDrawable = resId;
	}

	public void setTouchmodeMarginThreshold(int pixels) {
		touchmodeMarginThreshold = pixels;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}

package com.tallara.adtalos;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * KeyboardResizer shrinks the activity's content view while the soft keyboard is
 * shown and restores its full height when the keyboard is hidden.
 */
final class KeyboardResizer
{
	private android.view.View contentView;
	private FrameLayout.LayoutParams contentParams;
	private int lastVisibleHeight;

	/**
	 * Expects the content FrameLayout to have a child with FrameLayout.LayoutParams. The layout
	 * listener keeps this instance alive after attach returns.
	 */
	private KeyboardResizer(Activity activity)
	{
		FrameLayout content = activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);

		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					adjustForKeyboard();
				}
			});

		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	private void adjustForKeyboard()
	{
		int visibleHeight = getVisibleHeight();

		// Runs only when the visible height changes, so the layout it requests does not adjust the
		// view again.
		if (visibleHeight != lastVisibleHeight)
		{
			int maxHeight = contentView.getRootView().getHeight();
			// For example, a root of 2000 px with 1200 px visible gives 800 px, which is over 500,
			// so the content height is set to 1200.
			int keyboardHeight = maxHeight - visibleHeight;

			// a difference of more than a quarter of the root height is taken as the keyboard
			if (keyboardHeight > maxHeight/4)
			{
				// received size is for keyboard
				contentParams.height = maxHeight - keyboardHeight;
			}
			else
			{
				// keyboard hidden: use the full height
				contentParams.height = maxHeight;
			}

			contentView.requestLayout();
			lastVisibleHeight = visibleHeight;
		}
	}

	static void attach(Activity activity)
	{
		new KeyboardResizer(activity);
	}

	private int getVisibleHeight()
	{
		Rect r = new Rect();

		contentView.getWindowVisibleDisplayFrame(r);

		return (r.bottom - r.top);
	}
}

package com.tallara.adtalos;

/**
 * AdSize represents the size of an ad.
 */
public final class AdSize
{

	/**
	 * An AdSize that sizes according to a banner size which is 320x50 density-independent
	 * pixels.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	/**
	 * An AdSize that gets the width of the screen.
	 */
	public static final AdSize FLUID = new AdSize(-1, -2);

	/**
	 * An AdSize that sizes according to a banner size which is 600x300 density-independent
	 * pixels.
	 */
	public static final AdSize LARGE_BANNER = new AdSize(600, 300);

	/**
	 * An AdSize that sizes according to a banner size which is 300x200 density-independent
	 * pixels.
	 */
	public static final AdSize SMALL_RECTANGLE = new AdSize(300, 200);

	/**
	 * An AdSize of 640x360.
	 */
	public static final AdSize VIDEO_SIZE = new AdSize(640, 360);

	/**
	 * An AdSize of 640x480.
	 */
	public static final AdSize FULLSCREEN_4_3 = new AdSize(640, 480);

	/**
	 * An AdSize of 300x300.
	 */
	public static final AdSize SQUARE = new AdSize(300, 300);

	/**
	 * An AdSize of 660x240.
	 */
	public static final AdSize WIDE = new AdSize(660, 240);

	private final int width;
	private final int height;
	private final float aspectRatio;

	/**
	 * Width and height are in density-independent pixels. The pair (-1, -2) marks FLUID through a
	 * NaN aspect ratio; (0, 0) also gives NaN and behaves like FLUID.
	 */
	public AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;

		if ((width == -1) && (height == -2))
		{
			aspectRatio = Float.NaN;
		}
		else
		{
			aspectRatio = (float) width / (float) height;
		}
	}

	/**
	 * Converts dp to pixels, e.g. 320 dp at density 2.0 gives 640; FLUID returns the screen width
	 * instead.
	 */
	public int getWidth()
	{
		if (Float.isNaN(aspectRatio))
		{
			return ScreenSize.getWidth();
		}
		else
		{
			return (int)(width * AdSdk.getAppContext().getResources().getDisplayMetrics().density);
		}
	}

	public int getHeight()
	{
		// FLUID reports a height of 1.
		if (Float.isNaN(aspectRatio))
		{
			return 1;
		}
		else
		{
			return (int)(height * AdSdk.getAppContext().getResources().getDisplayMetrics().density);
		}
	}

	public float getAspectRatio()
	{
		return aspectRatio;
	}
}

package com.fenvilix.framework.hub.types;

import android.content.Context;

import com.fenvilix.framework.player.utils.DimensionUtils;

/** Space around a card, in pixels. */
public class Inset
{
	private static final int DEFAULT_DP = 8;

	private int left;
	private int top;
	private int right;
	private int bottom;

	public Inset(int left, int top, int right, int bottom)
	{
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/** A new inset of 8dp on each side, so cards never share one object. */
	public static Inset getDefault(Context context)
	{
		int px = DimensionUtils.toPx(context, DEFAULT_DP);
		return new Inset(px, px, px, px);
	}

	public int getLeft()
	{
		return left;
	}

	public void setLeft(int left)
	{
		this.left = left;
	}

	public int getTop()
	{
		return top;
	}

	public void setTop(int top)
	{
		this.top = top;
	}

	public int getRight()
	{
		return right;
	}

	public void setRight(int right)
	{
		this.right = right;
	}

	public int getBottom()
	{
		return bottom;
	}

	public void setBottom(int bottom)
	{
		this.bottom = bottom;
	}
}

package com.LorneLia;

import android.graphics.Point;

/**
 * Stick geometry for Lw_Rudder: scales a knob's offset from its centre to a control value and keeps
 * the knob on its circle.
 */
public class Util
{
	/**
	 * Distance of pos from centre scaled to 0..max over length; at the edge of the travel (or past
	 * it) this is max.
	 */
	public int GetUpDown(int pos, int length, int centre, int max)
	{
		return Math.min(max, Math.abs(pos - centre) * max / length);
	}

	/**
	 * Same scaling for the left/right axis.
	 */
	public int GetLR(int pos, int length, int centre, int max)
	{
		return GetUpDown(pos, length, centre, max);
	}

	public double Length(int x1, int y1, int x2, int y2)
	{
		return Math.hypot(x1 - x2, y1 - y2);
	}

	/**
	 * The point at distance len from (cx, cy) in the direction of (x, y).
	 */
	public Point UpdatePoint(int x, int y, int cx, int cy, int len)
	{
		double d = Length(x, y, cx, cy);
		return new Point(cx + (int) Math.round((x - cx) * len / d),
				cy + (int) Math.round((y - cy) * len / d));
	}
}

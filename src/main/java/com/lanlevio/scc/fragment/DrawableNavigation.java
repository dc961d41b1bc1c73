/*
 * Holds one navigation item's normal and checked drawables, which ImageService.getImage fills from
 * the two blob columns of a dbImage row.
 */
package com.lanlevio.scc.fragment;

import android.graphics.drawable.Drawable;

public class DrawableNavigation
{
	public Drawable drawable;
	public Drawable drawableChecked;
	public void setDrawable(Drawable drawable)
	{
		this.drawable = drawable;
	}
	public void setDrawableChecked(Drawable drawableChecked)
	{
		this.drawableChecked = drawableChecked;
	}
	
	public Drawable getDrawable()
	{
		return drawable;
	}
	public Drawable getDrawableChecked()
	{
		return drawableChecked;
	}
	
}

package com.daltenia.AppLock;

import android.graphics.drawable.Drawable;

/**
 * One row of the app lock list: either a section title or a lockable entry (an app, Wi-Fi or
 * Bluetooth).
 */
public class AppListElement
{
	public String title;
	public Drawable icon;
	public String packageName;
	public boolean locked;
	/**
	 * Only the four-argument constructor sets this. Section rows keep it false, with packageName
	 * and icon null.
	 */
	private boolean isApp;

	/**
	 * A section row, which only shows its title.
	 */
	public AppListElement(String title)
	{
		this.title = title;
	}

	public AppListElement(String title, String packageName, Drawable icon, boolean locked)
	{
		this.title = title;
		this.packageName = packageName;
		this.icon = icon;
		this.locked = locked;
		this.isApp = true;
	}

	public boolean isApp()
	{
		return isApp;
	}
}

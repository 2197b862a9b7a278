/*
 * Holds the menu's item URLs and hands them out by one-based position.
 */
package com.renvirex.xmobile.platform1;

public class NavigationMenu
{
	String[] urls;

	public NavigationMenu(String... itemUrls)
	{
		urls = itemUrls;
	}

	public int getSize()
	{
		return urls.length;
	}

	public Item getItemAtIndex(int index)
	{
		// The index is one-based: index 1 reads urls[0], and index 0 throws
		// ArrayIndexOutOfBoundsException.
		return new Item(urls[index - 1]);
	}

	public static class Item
	{
		String url;

		Item(String itemUrl)
		{
			url = itemUrl;
		}

		public String getUrl()
		{
			return url;
		}
	}
}

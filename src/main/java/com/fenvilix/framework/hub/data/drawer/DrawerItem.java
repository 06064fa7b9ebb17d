/*
 * Holds one navigation drawer entry: a title, either an icon-font glyph or a numeric image
 * resource, optional child entries and an optional command, exposed through the IDrawerItem
 * getters. The nested Builder gathers entries in insertion order, skipping nulls but keeping
 * duplicates, and hands back its own list.
 */
package com.fenvilix.framework.hub.data.drawer;

import com.fenvilix.framework.hub.interfaces.ICommand;
import com.fenvilix.framework.hub.interfaces.IDrawerItem;
import com.mikepenz.iconics.typeface.IIcon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DrawerItem implements IDrawerItem, Serializable
{
	private String title;

	IIcon drawerIcon;

	/**
	 * Stays 0 unless the int constructor is used.
	 */
	int drawerPng;

	List<IDrawerItem> children;

	private ICommand run;

	public DrawerItem(String title)
	{
		this.title = title;
	}

	public DrawerItem(String title, IIcon icon)
	{
		this.title = title;
		this.drawerIcon = icon;
	}

	public DrawerItem(String title, int drawerPng)
	{
		this.title = title;
		this.drawerPng = drawerPng;
	}

	public DrawerItem run(ICommand run)
	{
		this.run = run;
		return this;
	}

	@Override
	public String getTitle()
	{
		return title;
	}

	@Override
	public ICommand getRun()
	{
		return run;
	}

	@Override
	public IIcon getDrawerIcon()
	{
		return drawerIcon;
	}

	@Override
	public int getDrawerPng()
	{
		return drawerPng;
	}

	@Override
	public List<IDrawerItem> getChildren()
	{
		return children;
	}

	/**
	 * Copies into a new list, which also converts the DrawerItem list to the interface type; a
	 * null argument throws NullPointerException from the ArrayList constructor.
	 */
	public void setChildren(List<DrawerItem> children)
	{
		this.children = new ArrayList<>(children);
	}

	public static class Builder
	{
		List<DrawerItem> items;

		public Builder()
		{
			items = new ArrayList<DrawerItem>();
		}

		public static DrawerItem drawerItem(String title)
		{
			return new DrawerItem(title);
		}
		
		public static DrawerItem drawerItem(String title, IIcon icon)
		{
			return new DrawerItem(title, icon);
		}
		
		public static DrawerItem drawerItem(String title, int drawerPng)
		{
			return new DrawerItem(title, drawerPng);
		}

		public Builder add(DrawerItem item)
		{
			if (item != null)
			{
				items.add(item);
			}
			return this;
		}

		public Builder add(List<DrawerItem> items)
		{
			if (items != null)
			{
				for (DrawerItem item : items)
					add(item);
			}
			return this;
		}

		public List<DrawerItem> build()
		{
			// Returns the live list, so later adds on this builder show up in it.
			return items;
		}
	}
}

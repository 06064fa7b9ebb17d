package com.fenvilix.framework.hub.interfaces;

import com.mikepenz.iconics.typeface.IIcon;

import java.util.List;

public interface IDrawerItem
{
	String getTitle();

	ICommand getRun();

	IIcon getDrawerIcon();

	int getDrawerPng();

	List<IDrawerItem> getChildren();
}

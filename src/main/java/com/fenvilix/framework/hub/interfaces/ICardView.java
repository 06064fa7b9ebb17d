package com.fenvilix.framework.hub.interfaces;

import android.view.View;
import android.view.ViewGroup;

import com.fenvilix.framework.hub.types.Inset;

public interface ICardView
{
	View getView(ViewGroup parent);

	boolean getSingleRow();

	Aspect getAspect();

	Inset getInset();

	enum Aspect
	{
		None,
		Square
	}
}

package com.fenvilix.framework.hub.interfaces;

import android.content.Context;

import java.io.Serializable;

public interface ICommand extends Serializable
{
	void execute(Context context);
}

package com.fenvilix.framework.hub;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's plain (non-player) activities: an AppCompatActivity with its action bar.
 */
public class BaseActivity extends AppCompatActivity
{
}

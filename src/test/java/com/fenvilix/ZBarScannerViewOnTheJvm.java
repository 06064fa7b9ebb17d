package com.fenvilix;

import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The QR readers' ZBar view loads Android-only native code (iconv, zbarjni); on the JVM that loading and
 * the native scanner set-up do nothing, and the view's camera part runs as it is. Registered for every
 * run in robolectric.properties.
 */
@Implements(className = "me.dm7.barcodescanner.zbar.ZBarScannerView", isInAndroidSdk = false)
public class ZBarScannerViewOnTheJvm extends ShadowViewGroup
{
	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation
	protected void setupScanner()
	{
	}
}

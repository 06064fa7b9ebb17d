/*
 * Player extension whose only working hook is onRequestPermissionsResult. That hook turns each
 * cloud content category on or off by whether its permission was granted, then redraws the visible
 * page's card list so the switches show the new settings. All other hooks and the add, remove and
 * bind calls do nothing, except that onBackPressed returns true and onOptionsItemSelected returns
 * false.
 */
package com.fenvilix.core.datatransfer.ui.cloud.main.panel.plugins;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.state.CtxSettingsAdapter;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerPagerAdapter;
import com.fenvilix.framework.player.extensions.IExtension;

public class PermissionPlugin implements IExtension
{
	@Override
	public IHooks getHooks()
	{
		return new IHooks()
		{
			@Override public void onStart(PlayerActivity activity) {}
			@Override public void onStop(PlayerActivity activity) {}
			@Override public void onPause(PlayerActivity activity) {}
			@Override public void onResume(PlayerActivity activity) {}
			@Override public boolean onBackPressed(PlayerActivity activity) { return true; }
			@Override public void onSaveInstanceState(PlayerActivity activity, Bundle outState) {}
			@Override public void onCreateOptionsMenu(PlayerActivity activity, Menu menu) {}
			@Override public boolean onOptionsItemSelected(final PlayerActivity activity, MenuItem item) { return false; }

			@Override
			public void onRequestPermissionsResult(final PlayerActivity activity, int requestCode, String[] permissions, int[] grantResults)
			{
				CtxSettingsAdapter ctxSettings = new CtxSettingsAdapter(activity);
				ContentCollection contents = Ioc.getInstance().get(ContentCollection.class);

                // Request code 0 is handled for all content types at once: every type in the
                // collection is matched against the returned permissions. Any other code is read
                // as a content type id, as PanelContentCard sends, so only that one type is
                // updated.
                if (requestCode == 0)
                {
                    for (IContent content : contents.getContents().values())
                    {
                        ContentType contentType = content.getContentType();
                        UserPermission userPermission = contentType.getPermission();

                        for (int i = 0; i < permissions.length; i++)
                        {
                            if (permissions[i].equals(userPermission.getManifestPermission()))
                            {
                            	// permissions and grantResults are read as parallel arrays. For
                            	// example, permissions {A, B} with results {granted, denied}
                            	// enables the type needing A and disables the one needing B. Types
                            	// whose permission is not in the array stay unchanged.
                            	ctxSettings.setCloudCategoryEnabled(contentType, grantResults[i] == PackageManager.PERMISSION_GRANTED);
                            }
                        }
                    }
                }
                else
				{
					// if requestCode is contentType id then only need to enable/disable that content type
					ContentType contentType = ContentType.lookup(requestCode);
					// A type that needs no permission has nothing to match, so the handler returns
					// before the view refresh below.
					if (contentType.getPermission() == null)
					{
						return;
					}

					for (int i = 0; i < permissions.length; i++)
					{
						if (permissions[i].equals(contentType.getPermission().getManifestPermission()))
						{
							ctxSettings.setCloudCategoryEnabled(contentType, grantResults[i] == PackageManager.PERMISSION_GRANTED);
						}
					}
				}

				// force refresh pager adapter's view to update switch toggles for permissions
				ViewPager viewPager = (ViewPager) activity.findViewById(R.id.pager);
				if (viewPager != null)
				{
					PlayerPagerAdapter adapter = (PlayerPagerAdapter) viewPager.getAdapter();
					View view = adapter.getFragment(viewPager.getCurrentItem()).getView();
					if (view != null)
					{
						RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
						recyclerView.getAdapter().notifyDataSetChanged();
					}
				}
			}

			@Override public void onActivityResult(PlayerActivity activity, int requestCode, int resultCode, Intent data) {}
		};
	}
	
	@Override public void add(PlayerActivity activity, Instance instance) {}
	@Override public void remove(PlayerActivity activity) {}
	@Override public void bind(PlayerActivity activity, Instance instance) {}
}

/*
 * Builds square thumbnail cards for image and video items in the cloud viewer. The init callback
 * reads a ViewData from the "data" param and looks up a matching CloudData record by tag code and
 * MD5. If that record has a positive local key and the content type's permission is granted, the
 * thumbnail is loaded from the phone's MediaStore; otherwise it comes from a cloud thumbnail URL.
 * A failed local load clears the stored key and falls back to the cloud URL, so later binds skip
 * the local path. The recycled callback cancels the view's Glide request and clears the image so a
 * reused view shows no stale thumbnail.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenvilix.common.themes.enums.Theme;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.retrofit.ThumbnailUrlBuilder;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudDataDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudData;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.ViewerBaseProvider;
import com.fenvilix.framework.cardbuilder.Card;
import com.fenvilix.framework.cardbuilder.ICallback;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;

public class ThumbnailCard {
    public ThumbnailCard() {
    }

    public Card getCard(final Context context) {
        return new Card<>(context, R.layout.card_cloud_view_item_thumbnail)
                .aspect(ICardView.Aspect.Square)
                .theme(Theme.THEME_NONE)
                .inset(2, 2, 2, 2)
                .addInit(ViewerBaseProvider.getCommonCardInit())
                .addInit(new ICallback() {
                    @Override
                    public void callback(final View view, final Card card) {
                        final ViewData _viewData = (ViewData) card.getParam("data");
                        final ImageView _imageView = view.findViewById(R.id.image);
                        if (_imageView != null) {

                            // Only Images gets the image placeholder; every other type, videos
                            // included, gets the video placeholder.
                            final int _placeholderId = (_viewData.type == ContentType.Images)
                                    ? R.drawable.cloud_image_placeholder
                                    : R.drawable.cloud_video_placeholder;

                            //first hide download icon
                            ViewerBaseProvider.showLocalIndicator(view, false);
                            // A local copy counts only when a record matches both the tag code and
                            // the MD5 of this item.
                            final CloudData _cloudData = CloudDataDao.getInstance(card.getContext()).findByMD5(_viewData.tagCode, _viewData.md5);
                            //load media from phone
                            if (_cloudData != null && PermissionHelper.hasPermission(card.getContext(), _viewData.type.getPermission()) &&
                                    _cloudData.key != null && _cloudData.key > 0) {
                                // The stored key is used as the MediaStore row id, e.g. key 42 for
                                // an image becomes the external images content URI with "/42"
                                // appended.
                                Uri _uri = (_viewData.type == ContentType.Images)
                                        ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(_cloudData.key))
                                        : Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(_cloudData.key));
                                // The listener uses this context to reach CloudDataDao when the
                                // local load fails.
                                final Context _context = context;

                                //show download icon if download completed
                                ViewerBaseProvider.showLocalIndicator(view, (_viewData.status == ViewData.Status.Completed));

                                // Loading at 220 by 220 with center crop fills the square card;
                                // the placeholder stays until the image arrives.
                                Glide.with(card.getPlayer().getActivity())
                                        .loadFromMediaStore(_uri)
                                        .override(220, 220)
                                        .centerCrop()
                                        .placeholder(_placeholderId)
                                        .listener(new RequestListener<Uri, GlideDrawable>() {

                                            @Override
                                            public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                // Setting the key to null and persisting it means
                                                // the next bind fails the key check and goes
                                                // straight to the cloud branch.
                                                _cloudData.key = null;
                                                CloudDataDao.getInstance(_context).updateLocalKey(_cloudData);
                                                // The item is no longer known to be on the phone, so
                                                // the local indicator is hidden again.
                                                ViewerBaseProvider.showLocalIndicator(view, false);

                                                // Fallback request into the same ImageView with the
                                                // same size, crop and placeholder as the plain cloud
                                                // branch.
                                                Glide.with(card.getPlayer().getActivity())
                                                        .load(ThumbnailUrlBuilder.buildThumbnailUrl(context, _viewData.tagCode, _viewData.md5))
                                                        .override(220, 220)
                                                        .centerCrop()
                                                        .placeholder(_placeholderId)
                                                        .into(_imageView);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                // Returning false lets Glide put the loaded drawable
                                                // into the ImageView itself.
                                                return false;
                                            }
                                        }).into(_imageView);
                            } else {
                                //load standard way, from the cloud
                                ViewerBaseProvider.showLocalIndicator(view, false);

                                // Reached when there is no matching record, the permission is
                                // missing, or the key is null or not positive.
                                Glide.with(card.getPlayer().getActivity())
                                        .load(ThumbnailUrlBuilder.buildThumbnailUrl(context, _viewData.tagCode, _viewData.md5))
                                        .override(220, 220)
                                        .centerCrop()
                                        .placeholder(_placeholderId)
                                        .into(_imageView);
                            }
                        }
                    }
                })
                .recycled(new ICallback() {
                    @Override
                    public void callback(View view, Card card) {
                        ImageView _imageView = view.findViewById(R.id.image);
                        if (_imageView != null) {
                            // Cancels whatever request is tied to this view, including a fallback
                            // started from onException, so it cannot land on the view after reuse.
                            Glide.clear(_imageView);
                            _imageView.setImageDrawable(null);
                        }
                    }
                });
    }


}

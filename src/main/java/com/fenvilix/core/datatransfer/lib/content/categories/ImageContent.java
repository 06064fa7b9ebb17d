/*
 * Supplies images from external shared storage as file content; querying, metadata, sizing and
 * checksums all come from FileContentBase, and only the category type and the MediaStore images
 * URI are set here.
 */
package com.fenvilix.core.datatransfer.lib.content.categories;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvilix.core.datatransfer.lib.content.categories.base.FileContentBase;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;

public class ImageContent extends FileContentBase {

    public ImageContent(Context context) {
        super(context);

        contentType = ContentType.Images;
    }

    @Override
    protected Uri getUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }
}

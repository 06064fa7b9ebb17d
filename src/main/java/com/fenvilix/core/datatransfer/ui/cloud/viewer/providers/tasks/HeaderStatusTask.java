/*
 * Builds the header status for one content type's cloud backup. compute loads the stored
 * CloudState for the type and, when the type's permission is granted, counts local items through
 * the content's cursor. refresh then shows a status icon and a backed-up text from the resulting
 * StatusDTO. A missing stored state is replaced by a fresh CloudState for the type, so compute
 * never hands refresh a null state.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.tasks;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilix.common.ioc.Ioc;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.ContentCollection;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.content.interfaces.IContent;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.ui.cloud.status.StatusDTO;
import com.fenvilix.core.datatransfer.ui.cloud.status.StatusImage;
import com.fenvilix.framework.cardbuilder.ICardTask;
import com.fenvilix.framework.permissions.PermissionHelper;

public class HeaderStatusTask implements ICardTask<StatusDTO> {

    final private ContentType contentType;

    public HeaderStatusTask(final ContentType contentType) {
        this.contentType = contentType;
    }

    @Override
    public StatusDTO compute(Context context) {

        CloudStateDao dao = new CloudStateDao(context);
        CloudState cloudState = dao.getState(contentType);
        int count = 0;
        // Without the permission, count stays 0 and no cursor is opened.
        if (PermissionHelper.hasPermission(context, contentType.getPermission())) {
            ContentCollection collection = Ioc.getInstance().get(ContentCollection.class);
            // The content provider for this type comes from the shared ContentCollection map, and
            // its cursor is closed as soon as it has been counted.
            IContent content = (IContent) collection.getContents().get(contentType);

            Cursor cursor = content.open();
            // A null cursor also leaves count at 0.
            if (cursor != null) {
                count = content.getStats(cursor).getCount();
                cursor.close();
            }
        }

        // Defaulting here lets refresh read getState() fields without null checks.
        if(cloudState == null) {
            cloudState = new CloudState(contentType);
        }
        return new StatusDTO(cloudState, count);
    }

    @Override
    public void refresh(Context context, View view, StatusDTO statusDto) {
        // Status image
        ImageView statusImage = (ImageView) view.findViewById(R.id.status_image);
        if (statusImage != null) {
            // A disabled backup hides the icon with INVISIBLE rather than GONE, so the icon keeps
            // its space in the layout.
            if (statusDto.getState().enabled) {
                StatusImage status = new StatusImage(context, statusDto.getState());
                status.apply(statusImage, false);
                // When StatusImage reports a tint other than -1, the icon is recoloured with the
                // theme text colour, not with that tint value.
                if (status.getTint() != -1) {
                    statusImage.setColorFilter(
                            ResourcesCompat.getColor(context.getResources(), R.color.default_theme_text_color, context.getTheme())
                    );
                }
                statusImage.setVisibility(View.VISIBLE);
            } else {
                statusImage.setVisibility(View.INVISIBLE);
            }
        }

        // Status text
        TextView cardStatus = (TextView) view.findViewById(R.id.card_status);
        if (cardStatus != null) {
            // The text always shows the state's sent value formatted into the backed-up string,
            // even when backup is disabled; the local count carried in the DTO is not shown here.
            cardStatus.setText(String.format(context.getString(R.string.ctx__backed_up), statusDto.getState().sent));
        }
    }
}

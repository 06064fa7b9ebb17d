/*
 * Holds the scratch-pad keys and accessors for a cloud viewer player's state: the selected ids,
 * total count, content type, tag code and select-mode flag. Each getter returns a default (empty
 * set, 0, Unknown, null) when its key is absent. setSelectMode changes the flag, then triggers a
 * fetch and a player refresh.
 */
package com.fenvilix.core.datatransfer.ui.cloud.viewer;

import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.events.ViewerEvents;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.HashSet;

public class ViewerUtils {
    public static final String SELECTION_DATA_KEY = "CLOUD_SELECTION_DATA";
    public static final String TOTAL_DATA_KEY = "TOTAL_DATA";
    public static final String CONTENT_TYPE = "CONTENT_TYPE";
    public static final String TAG_CODE = "TAG_CODE";

    public static final String SELECT_KEY = "CLOUD_SELECT";

    /**
     * Returns the stored set itself when present, so changes to it reach the scratch pad. An
     * absent key or a null player yields a new empty set that is not stored. Only this getter
     * accepts a null player.
     */
    public static synchronized HashSet<Long> getSelectedItems(IPlayer player) {
        HashSet<Long> selected = new HashSet<>();

        if (player != null && player.getScratchPad().containsKey(SELECTION_DATA_KEY)) {
            selected = (HashSet<Long>) player.getScratchPad().get(SELECTION_DATA_KEY);
        }

        return selected;
    }

    public static int getTotalItems(IPlayer player) {
        int size = 0;
        if (player.getScratchPad().containsKey(TOTAL_DATA_KEY)) {
            size = (Integer) player.getScratchPad().get(TOTAL_DATA_KEY);
        }

        return size;
    }

    public static ContentType getContentType(IPlayer player) {
        // Unknown is the default when no type was stored.
        ContentType contentType = ContentType.Unknown;
        if (player.getScratchPad().containsKey(CONTENT_TYPE)) {
            contentType = (ContentType) player.getScratchPad().get(CONTENT_TYPE);
        }

        return contentType;
    }

    public static String getTagCode(IPlayer player) {
        String tagCode = null;
        if (player.getScratchPad().containsKey(TAG_CODE)) {
            tagCode = (String) player.getScratchPad().get(TAG_CODE);
        }

        return tagCode;
    }

    public static boolean isSelectMode(IPlayer player) {
        // The key's presence, not its value, marks select mode.
        return player.getScratchPad().containsKey(ViewerUtils.SELECT_KEY);
    }

    public static void setSelectMode(IPlayer player, boolean mode) {
        ContentType contentType = ViewerUtils.getContentType(player);

        // Leaving select mode also drops the selection set, so a later getSelectedItems starts
        // empty.
        if (mode) {
            player.getScratchPad().put(ViewerUtils.SELECT_KEY, true);
            // The action-bar back button is hidden while selecting and restored on exit.
            player.getPart().actionBarBack(false);
        } else {
            player.getScratchPad()
                    .removeItem(ViewerUtils.SELECT_KEY)
                    .removeItem(ViewerUtils.SELECTION_DATA_KEY);
            player.getPart().actionBarBack(true);
        }

        // The content type is read before the flag changes. Both branches then raise a fetch event
        // for it and refresh the player.
        ViewerEvents.getInstance(player.getApplicationContext()).raisefetchEvent(contentType);
        player.refresh();
    }
}

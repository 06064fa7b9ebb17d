/*
 * Typed settings for the transfer and cloud backup features, built on the inherited settings,
 * editor, resources and context of SettingsAdapter. Most members read or write one preference key
 * and commit straight away, returning this so calls can be chained. Cloud category state is kept
 * in two places: the CloudStateDao row and a per-category preference flag. setCloudCategoryEnabled
 * is the path that updates both and then starts a sync or stops uploads. The rest covers provider
 * choice, storage-threshold text and notification timestamps.
 */
package com.fenvilix.core.datatransfer.lib.state;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ContentTransferProvider;
import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.cloudapi.CloudAuth;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.dao.CloudStateDao;
import com.fenvilix.core.datatransfer.lib.database.model.CloudState;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudSyncService;
import com.fenvilix.core.datatransfer.lib.transfer.cloud.sync.CloudUploadService;

public class CtxSettingsAdapter extends SettingsAdapter {

    public CtxSettingsAdapter(Context context) {
        super(context);
    }

    public boolean isStandalone() {
        // Comes from a compiled boolean resource, so it is fixed per build and cannot be changed
        // at runtime.
        return resources.getBoolean(R.bool.isStandlone);
    }

    public String getCtxIdentifier() {
        // Standalone builds identify by auth code; other builds use the tag code.
        return isStandalone()
                ? getAuthCode()
                : getTagCode();
    }

    public boolean isVoiceEnabled() {
        // When the user has not set a value, the resource default applies.
        return settings.getBoolean("voiceSetting", context.getResources().getBoolean(R.bool.voiceOnTransfer));
    }

    public void setVoiceEnabled(boolean enabled) {
        editor.putBoolean("voiceSetting", enabled).commit();
    }

    public boolean isFirstBackup() {
        CloudStateDao dao = new CloudStateDao(context);

        // Returns false at the first type whose row shows sent > 0; no rows at all, or rows with
        // nothing sent, give true.
        for (ContentType contentType : ContentType.values()) {
            CloudState state = dao.getState(contentType);

            if (state != null && state.sent > 0) return false;
        }

        return true;
    }

    public boolean isBackupOn() {
        // Reads only the preference flags, not the DAO rows.
        return isImagesBackupOn() || isVideosBackupOn() || isContactsBackupOn() || isSmsBackupOn();
    }

    public void setContactsBackupOn(boolean enabled) {
        editor.putBoolean("contactsBackupOn", enabled).commit();
    }

    public boolean isContactsBackupOn() {
        return settings.getBoolean("contactsBackupOn", false);
    }

    public void setSmsBackupOn(boolean enabled) {
        editor.putBoolean("smsBackupOn", enabled).commit();
    }

    public boolean isSmsBackupOn() {
        return settings.getBoolean("smsBackupOn", false);
    }

    public void setVideosBackupOn(boolean enabled) {
        editor.putBoolean("videosBackupOn", enabled).commit();
    }

    public boolean isVideosBackupOn() {
        return settings.getBoolean("videosBackupOn", false);
    }

    public void setImagesBackupOn(boolean enabled) {
        editor.putBoolean("imagesBackupOn", enabled).commit();
    }

    public boolean isImagesBackupOn() {
        return settings.getBoolean("imagesBackupOn", false);
    }

    public void clearBackupCategories() {
        // Only the last remove commits, but the editor is shared, so all four removals are
        // committed together.
        editor.remove("contactsBackupOn");
        editor.remove("smsBackupOn");
        editor.remove("videosBackupOn");
        editor.remove("imagesBackupOn").commit();
    }

    public boolean hasBackupCategories() {
        return isContactsBackupOn() || isSmsBackupOn() || isImagesBackupOn() || isVideosBackupOn();
    }

    public boolean isCloudIntro() {
        // Defaults to true, so the intro counts as pending until it is set to false.
        return settings.getBoolean("cloudIntro", true);
    }

    public CtxSettingsAdapter setCloudIntro(Boolean value) {
        editor.putBoolean("cloudIntro", value).commit();

        return this;
    }

    public boolean isDataTransferIntro() {
        return settings.getBoolean("dataTransferIntro", true);
    }

    public CtxSettingsAdapter setDataTransferIntro(Boolean value) {
        editor.putBoolean("dataTransferIntro", value).commit();

        return this;
    }

    public CtxSettingsAdapter setCloudRemoteSynced(boolean value) {
        editor.putBoolean("cloudRemoteSynced_1", value).commit();

        return this;
    }

    public boolean isCloudRemoteSynced() {
        return settings.getBoolean("cloudRemoteSynced_1", false);
    }
    
    public String getCloudServerAuthCode() {
        // An empty string means no code has been stored.
        return settings.getString("CloudServerAuthCode", "");
    }

    public CtxSettingsAdapter setCloudServerAuthCode(String value) {
        editor.putString("CloudServerAuthCode", value).commit();

        return this;
    }

    public boolean isCloudAuthCodeSent() {
        return settings.getBoolean("CloudAuthCodeSent", false);
    }

    public CtxSettingsAdapter setCloudAuthCodeSent(boolean value) {
        editor.putBoolean("CloudAuthCodeSent", value).commit();

        return this;
    }

    public boolean isConfigured() {
        // getCloudApiServer defaults to null; both null and empty count as not configured.
        return !TextUtils.isEmpty(getCloudApiServer());
    }

    public ContentTransferProvider getDefaultContentTransferProvider() {
        // Google Drive wins when enabled; otherwise the first enabled entry in providers is used.
        if (getContentTransferProviderEnabled(ContentTransferProvider.GOOGLE_DRIVE)) {
            return ContentTransferProvider.GOOGLE_DRIVE;
        }

        for (ContentTransferProvider provider : ContentTransferProvider.providers) {
            if (getContentTransferProviderEnabled(provider)) return provider;
        }

        // Falls back to Google Drive even when no provider is enabled.
        return ContentTransferProvider.GOOGLE_DRIVE;
    }

    public CtxSettingsAdapter setContentTransferProviderEnabled(ContentTransferProvider provider, boolean enabled) {
        // The key uses the provider's string form, for example "<provider>.enabled".
        editor.putBoolean(provider + ".enabled", enabled).commit();

        return this;
    }

    public boolean getContentTransferProviderEnabled(ContentTransferProvider provider) {
        return settings.getBoolean(provider + ".enabled", false);
    }

    public CtxSettingsAdapter setCloudApiServer(String value) {
        editor.putString("cloudApiServer", value).commit();

        return this;
    }

    public String getCloudApiServer() {
        return settings.getString("cloudApiServer", null);
    }

    public boolean isCloudCategoryEnabled(ContentType type) {
        // Only these four types have flags; any other type reports disabled.
        switch (type) {
            case Contacts: return isContactsBackupOn();
            case Images: return isImagesBackupOn();
            case Videos: return isVideosBackupOn();
            case Sms: return isSmsBackupOn();
            default: return false;
        }
    }

    public void setCloudCategoryEnabled(ContentType type, boolean enabled) {
        CloudStateDao dao = new CloudStateDao(context);

        // Inserts a row the first time a type is set; afterwards only its enabled column is
        // updated.
        if (dao.getState(type) == null) {
            CloudState state = new CloudState();
            state.type = type;
            state.enabled = enabled;
            dao.insert(state);
        } else {
            dao.updateEnabled(type, enabled);
        }

        // The preference flag is written after the DAO, so both stores agree once this returns.
        switch (type) {
            case Contacts: setContactsBackupOn(enabled); break;
            case Images: setImagesBackupOn(enabled); break;
            case Videos: setVideosBackupOn(enabled); break;
            case Sms: setSmsBackupOn(enabled); break;
            default: break;
        }

        // Other types also reach this point, so they still start a sync or stop uploads even
        // though they have no flag.
        if (enabled) {
            CloudSyncService.startSync(context, type);
        } else {
            CloudUploadService.stopUpload(context, type);
        }
    }

    public CtxSettingsAdapter disableAllCloudCategories() {
        // Each call also stops that type's uploads, because every call passes false.
        setCloudCategoryEnabled(ContentType.Images, false);
        setCloudCategoryEnabled(ContentType.Videos, false);
        setCloudCategoryEnabled(ContentType.Contacts, false);
        setCloudCategoryEnabled(ContentType.Sms, false);

        return this;
    }

    public int getCloudStorageThresholdPercentage() {
        // Defaults to 5 percent when no value has been set.
        return settings.getInt("storage_threshold_perecentage", 5);
    }

    public CtxSettingsAdapter setCloudStorageThresholdPercentage(int value) {
        editor.putInt("storage_threshold_perecentage", value).commit();

        return this;
    }

    public long getNotificationLastTime(int notificationId) {
        // 0 means never shown, or reset by resetNotificationLastTime.
        return settings.getLong("NOTIFICATION_" + notificationId, 0);
    }

    public CtxSettingsAdapter setNotificationLastTime(int notificationId) {
        editor.putLong("NOTIFICATION_" + notificationId, System.currentTimeMillis()).commit();

        return this;
    }

    public CtxSettingsAdapter resetNotificationLastTime(int notificationId) {
        // Writes 0 instead of removing the key, so the getter returns the same value either way.
        editor.putLong("NOTIFICATION_" + notificationId, 0).commit();

        return this;
    }

    public boolean isCloudStorageFull() {
        return settings.getBoolean("CLOUD_STORAGE_FULL", false);
    }

    public CtxSettingsAdapter setCloudStorageFull(boolean value) {
        editor.putBoolean("CLOUD_STORAGE_FULL", value).commit();

        return this;
    }

    public boolean isCloudSelectionAvailable(){
        // Selection is available only when CloudAuth reports that no auth code is needed.
        return !CloudAuth.needsAuthCode(context);
    }

    public String getCloudSpaceString (){
        // The threshold is passed as text, "5" by default. Any "%%" left in the result is
        // collapsed to a single "%".
        return String.format(context.getString(R.string.ctx__cloud_insufficient_space_in_cloud), getCloudStorageThresholdPercentage()+"").replace("%%", "%");
    }
    
    public String getCloudCardSpaceString (){
    	// Formats the card message the same way, with the same threshold.
    	return String.format(context.getString(R.string.ctx__cloud_insufficient_space_card), getCloudStorageThresholdPercentage()+"").replace("%%", "%");
    }
}

package com.fenvilix.common.help;

import android.content.Context;
import android.net.Uri;

import com.fenvilix.framework.hub.Hub;

import java.util.Locale;

/**
 * Base of the help and about contents: string resources, and links to pages of the app's server in
 * the device language.
 */
public abstract class ContentBase
{
    protected Context context;

    public ContentBase(final Context context)
    {
        this.context = context;
    }

    public String res(final int id)
    {
        return context.getString(id);
    }

    /**
     * The page at the path resource on the server URL from the settings.
     */
    public String getTranslation(final int pathId)
    {
        return getTranslation(Hub.getSettings(context).getServerUrl(), res(pathId));
    }

    /**
     * The path appended to the base, with its {language_code} set to the device language (e.g. "en").
     */
    public String getTranslation(final String base, final String path)
    {
        return (base + path).replace("{language_code}", Locale.getDefault().getLanguage());
    }

    public String getTranslationWithTagcode(final int pathId)
    {
        return Uri.parse(getTranslation(pathId)).buildUpon()
                .appendQueryParameter("tagcode", Hub.getSettings(context).getTagCode())
                .build().toString();
    }
}

/*
 * Turns font names into Typefaces loaded from the app's assets, and lists the names that exist
 * there. getTypeface caches each loaded Typeface by name in a map, so repeated calls for one name
 * share one object.
 */
package zbr.smcont.videoinvitationcardmakerweddingandbirthday.editcard.utils;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typefaces by name from the fonts shipped in assets/fonts, each one loaded once.
 * A name such as "Arial" stands for assets/fonts/Arial.ttf.
 */
public class SMCNTRSUNDMNCTS_FontProvider
{
    private static final String FONTS_DIR = "fonts";
    private static final String FONT_EXTENSION = ".ttf";
    private static final String DEFAULT_FONT_NAME = "Arial";

    private final Map<String, Typeface> typefaces = new HashMap<>();
    private final Resources resources;

    public SMCNTRSUNDMNCTS_FontProvider(Resources resources)
    {
        this.resources = resources;
    }

    /**
     * The system's default typeface when no name is given.
     */
    public Typeface getTypeface(String typefaceName)
    {
        if (TextUtils.isEmpty(typefaceName))
        {
            return Typeface.DEFAULT;
        }
        Typeface typeface = typefaces.get(typefaceName);
        if (typeface == null)
        {
            // The name is used exactly as given, so "arial" and "Arial" become two cache entries
            // and two asset paths; "Arial" becomes "fonts/Arial.ttf".
            typeface = Typeface.createFromAsset(resources.getAssets(), FONTS_DIR + "/" + typefaceName + FONT_EXTENSION);
            typefaces.put(typefaceName, typeface);
        }
        return typeface;
    }

    public List<String> getFontNames()
    {
        List<String> names = new ArrayList<>();
        try
        {
            // Names come in the order the asset manager lists them, and files without the .ttf
            // ending are skipped. "Arial.ttf" yields "Arial", the form getTypeface expects. An
            // IOException leaves the names gathered so far.
            for (String file : resources.getAssets().list(FONTS_DIR))
            {
                if (file.endsWith(FONT_EXTENSION))
                {
                    names.add(file.substring(0, file.length() - FONT_EXTENSION.length()));
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return names;
    }

    public String getDefaultFontName()
    {
        return DEFAULT_FONT_NAME;
    }
}

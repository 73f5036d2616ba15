/*
 * Maps a FontStyle to an asset font file, copies that asset to a temporary file and creates a
 * Typeface from it, caching one Typeface per style. Every lookup and load runs while holding the
 * fontCache lock, so callers wait for each other even across different styles. On failure the
 * result is Typeface.DEFAULT and nothing is cached, so the next call tries again.
 */
package com.zomato.ui.android.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class FontLoader
{
    public enum FontStyle
    {
        Bold,
        Semibold,
        Regular,
        Thin,
        IconFont,
        Test
    }

    public static final Hashtable<FontStyle, Typeface> fontCache = new Hashtable<>();

    /**
     * Semibold, and any style without its own branch, falls back to the regular file.
     */
    public static String getFontFileName(FontStyle fontStyle)
    {
        if(fontStyle==FontStyle.Bold){
            return "Roboto-Medium.ttf";
        }else if(fontStyle==FontStyle.Regular){
            return "Roboto-Regular.ttf";
        }else if(fontStyle==FontStyle.Thin){
            return "Roboto-Thin.ttf";
        }else if (fontStyle == FontStyle.Test){
            return "NotoSansSymbols-Regular-Subsetted.ttf";
        }else if (fontStyle == FontStyle.IconFont){
            return "zombats-android.ttf";
        }
        return "Roboto-Regular.ttf";
    }

    public static Typeface loadTypeface(Context context, FontStyle fontStyle)
    {
        Typeface typeface;
        // Checking and loading under one lock means each style is copied and created at most once
        // successfully.
        synchronized (fontCache)
        {
            if (!fontCache.containsKey(fontStyle))
            {
                try
                {
                    String fontFileName = getFontFileName(fontStyle);

                    if (StringUtils.isBlank((CharSequence) fontFileName))
                        return Typeface.DEFAULT;

                    // Fonts are copied from assets to a temp file and loaded from there
                    AssetManager assetManager = context.getAssets();
                    InputStream inStream = assetManager.open(fontFileName);
                    File tempFontFile = copyToTempFile(inStream);
                    if (tempFontFile == null)
                    {
                        return Typeface.DEFAULT;
                    }
                    typeface = Typeface.createFromFile(tempFontFile);
                    fontCache.put(fontStyle, typeface);
                }
                catch (Throwable e)
                {
                    CrashReporter.logException(e);
                    return Typeface.DEFAULT;
                }
            }

            // Read back from the cache so the value returned is the one stored for this style.
            typeface = fontCache.get(fontStyle);
        }
        return typeface;
    }

    /**
     * Returns null when creating or writing the file fails. A null suffix makes
     * File.createTempFile use ".tmp". The stream is copied in 1024-byte chunks until read returns
     * a non-positive count.
     */
    private static File copyToTempFile(InputStream inputStream)
    {
        File file = null;
        try
        {
            file = File.createTempFile("font", null);
            OutputStream out = new FileOutputStream(file);
            byte buf[] = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.close();
            inputStream.close();
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
            file = null;
        }
        return file;
    }
}

/*
 * Loads font files from the app's assets and keeps one Typeface per asset path in a process-wide
 * cache, so later requests for the same font get the object loaded first.
 */
package com.seltemex.yugiohrulingnew.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {

    public enum FontFile {
        FONT_AWESOME("fonts/FontAwesome.otf"),
        SOSA("fonts/sosa.ttf");

        private String path;
        FontFile(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    };

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, FontFile font) {
        // The check, load and store all happen under the cache lock, so two threads asking for the
        // same font cannot both load it.
        synchronized(cache) {
            if (!cache.containsKey(font.getPath())) {
                try {
                    Typeface t = Typeface.createFromAsset(c.getAssets(), font.getPath());
                    cache.put(font.getPath(), t);
                } catch (Exception e) {
                    Log.e("Typefaces", "Could not get typeface '" + font.getPath()
                            + "' because " + e.getMessage());
                    // A failed load caches nothing, so the next call tries again.
                    return null;
                }
            }
            return cache.get(font.getPath());
        }
    }
}

/*
 * A HashMap from asset path to Typeface that loads each font once from the AssetManager, which
 * setAssetManager must supply first. If a load fails, it logs the error and returns
 * Typeface.DEFAULT without caching it, so the next request tries again.
 */
package com.telrobex.graphics;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.telrobex.JniApp;

import java.util.HashMap;

class FontCache extends HashMap<String, Typeface> {
    private AssetManager assets;

    public void setAssetManager(final AssetManager _assets) {
        assets = _assets;
    }

    public Typeface getOrCreate(final String fontFilePath) {
        Typeface font = Typeface.DEFAULT;
        try {
            font = this.get(fontFilePath);
            if (font == null) {
                // createFromAsset throws for a missing or unreadable asset, which moves control to
                // the catch before put runs.
                font = Typeface.createFromAsset(assets, fontFilePath);
                this.put(fontFilePath, font);
            }
        } catch (final Exception e) {
            JniApp.log(String.format("Error in call to `Typeface.createFromAsset(...)`, using default font. Exception='%s'", e));
            font = Typeface.DEFAULT;
        }
        return font;
    }
}

/*
 * Checks that FontCache loads a typeface from the application's assets once and returns that same
 * instance on the next lookup. A path with no asset gives Typeface.DEFAULT.
 */
package com.telrobex.graphics;

import static org.junit.Assert.*;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontCacheTest {
  @Test
  public void cachesTheAssetTypefaceAndFallsBackToDefault() {
    FontCache cache = new FontCache();
    cache.setAssetManager(RuntimeEnvironment.getApplication().getAssets());
    String path = "fonts/NotoSansLydian-Regular.ttf";
    Typeface font = cache.getOrCreate(path);
    assertNotSame(Typeface.DEFAULT, font);
    assertSame(font, cache.getOrCreate(path));
    assertSame(Typeface.DEFAULT, cache.getOrCreate("fonts/none.ttf"));
  }
}

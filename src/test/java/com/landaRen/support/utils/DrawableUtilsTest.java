/*
 * Loads images from the app's assets through DrawableUtils and checks the drawn pixels, which
 * needs Robolectric's native graphics mode. The .9.png asset comes back as a nine-patch drawable
 * and the plain one as a bitmap scaled to the requested size. A path with no asset gives null from
 * both loaders.
 */
package com.landaRen.support.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ninePatchAssetTakesItsBorderMarkers() {
        // 12 x 8 inside a 1-px border; content marks span x 2..10 and y 2..6
        Drawable drawable = DrawableUtils.getDrawable(context, "sdk/image/common/btn.9.png");
        assertTrue(drawable instanceof NinePatchDrawable);
        Rect padding = new Rect();
        drawable.getPadding(padding);
        // Content marks spanning 2 to 10 of 12 px wide and 2 to 6 of 8 px high leave 2 px on each
        // side: left 2, right 12 − 10 = 2, top 2, bottom 8 − 6 = 2.
        assertEquals(new Rect(2, 2, 2, 2), padding);

        Bitmap canvas = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 30);
        drawable.draw(new Canvas(canvas));
        // the border is gone and the fill stretches to every edge
        assertEquals(0xFF2D8CF0, canvas.getPixel(0, 0));
        assertEquals(0xFF2D8CF0, canvas.getPixel(39, 29));
        assertEquals(0xFF2D8CF0, canvas.getPixel(20, 15));
    }

    @Test
    public void plainAssetIsScaledAndMissingOneIsNull() {
        // 20 and 10 are the width and height the bitmap is scaled to.
        Drawable drawable = DrawableUtils.getDrawable(context, "sdk/image/common/close.png", 20, 10);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(20, bitmap.getWidth());
        assertEquals(10, bitmap.getHeight());
        assertEquals(0xFF888888, bitmap.getPixel(5, 5));
        assertNull(DrawableUtils.getDrawable(context, "sdk/image/common/none.png"));
        // Missing assets give null from both loaders instead of an exception.
        assertNull(DrawableUtils.getNineDrawable(context, "sdk/image/common/none.9.png"));
    }
}

package com.landaRen.support.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Images from the assets. Null when the asset is missing or no image.
 */
public class DrawableUtils {

    /**
     * A ".9.png" path gives a nine-patch, any other the image at its own size.
     */
    public static Drawable getDrawable(Context context, String path) {
        return path != null && path.endsWith(".9.png") ? getNineDrawable(context, path) : getDrawable(context, path, 0, 0);
    }

    public static Drawable getDrawable(Context context, String path, int size) {
        return getDrawable(context, path, size, size);
    }

    public static Drawable getDrawable(Context context, String path, float width, float height) {
        return getDrawable(context, path, (int) width, (int) height);
    }

    public static Drawable getDrawable(Context context, String path, int width, float height) {
        return getDrawable(context, path, width, (int) height);
    }

    /**
     * The image scaled to width x height pixels; 0 keeps its own size.
     */
    public static Drawable getDrawable(Context context, String path, int width, int height) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A nine-patch from an asset that still has its 1-px border: black pixels on the top and left
     * edges mark the stretchable parts, on the right and bottom edges the content area.
     */
    public static Drawable getNineDrawable(Context context, String path) {
        Bitmap bitmap = decode(context, path);
        if (bitmap == null || bitmap.getWidth() < 3 || bitmap.getHeight() < 3) {
            return null;
        }
        int w = bitmap.getWidth() - 2;
        int h = bitmap.getHeight() - 2;
        List<Integer> xDivs = marks(bitmap, 1, 0, 1, 0, w);
        List<Integer> yDivs = marks(bitmap, 0, 1, 0, 1, h);
        // without content marks the stretchable parts are the content area
        List<Integer> xPad = marks(bitmap, 1, h + 1, 1, 0, w);
        List<Integer> yPad = marks(bitmap, w + 1, 1, 0, 1, h);
        xPad = xPad.isEmpty() ? xDivs : xPad;
        yPad = yPad.isEmpty() ? yDivs : yPad;
        Rect padding = new Rect(xPad.isEmpty() ? 0 : xPad.get(0), yPad.isEmpty() ? 0 : yPad.get(0),
                xPad.isEmpty() ? 0 : w - xPad.get(xPad.size() - 1), yPad.isEmpty() ? 0 : h - yPad.get(yPad.size() - 1));
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w, h);
        return new NinePatchDrawable(context.getResources(), content, chunk(xDivs, yDivs, padding), padding, null);
    }

    /**
     * Start and end offsets of the black runs along one border line of length n.
     */
    private static List<Integer> marks(Bitmap bitmap, int x, int y, int dx, int dy, int n) {
        List<Integer> divs = new ArrayList<>();
        boolean inside = false;
        for (int i = 0; i <= n; i++) {
            boolean black = i < n && bitmap.getPixel(x + i * dx, y + i * dy) == 0xFF000000;
            if (black != inside) {
                divs.add(i);
                inside = black;
            }
        }
        return divs;
    }

    /**
     * The serialized form of the platform's Res_png_9patch: a 32-byte header, the x and y divs and
     * one "no colour" hint per patch.
     */
    private static byte[] chunk(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors)).order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) colors);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int div : xDivs) {
            buffer.putInt(div);
        }
        for (int div : yDivs) {
            buffer.putInt(div);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(1);
        }
        return buffer.array();
    }

    private static Bitmap decode(Context context, String path) {
        try (InputStream is = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException | RuntimeException e) {
            LogUtils.d("no image at " + path);
            return null;
        }
    }

    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        return states(android.R.attr.state_pressed, normal, pressed);
    }

    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed) {
        return newSelector(normal, pressed);
    }

    /**
     * unclicked shows while the view is selected, which marks it as unavailable.
     */
    public static Drawable newClickedDrawable(Drawable normal, Drawable pressed, Drawable unclicked) {
        return newSelectedDrawable(newSelector(normal, pressed), unclicked);
    }

    public static Drawable newSelectedDrawable(Drawable unselected, Drawable selected) {
        return states(android.R.attr.state_selected, unselected, selected);
    }

    private static Drawable states(int state, Drawable normal, Drawable other) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{state}, other);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }
}

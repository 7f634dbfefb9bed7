package app.telvarix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers for recolouring marker icons.
 */
public class CommonMethods {

    public static Bitmap convertDrawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A copy of the bitmap in which every pixel of colour fromColor (any opacity) takes toColor,
     * keeping the pixel's opacity; other pixels are unchanged.
     */
    public static Bitmap replaceColor(Bitmap source, int fromColor, int toColor) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int fromRgb = fromColor & 0x00FFFFFF;
        int toRgb = toColor & 0x00FFFFFF;
        int toAlpha = Color.alpha(toColor);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            if ((pixel & 0x00FFFFFF) == fromRgb) {
                int alpha = Color.alpha(pixel) * toAlpha / 255;
                pixels[i] = (alpha << 24) | toRgb;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}

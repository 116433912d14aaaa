/*
 * Decodes an image file to a bitmap whose longer side is at most a given size, corrects it for
 * EXIF rotation and converts it to the requested config. It first decodes only the bounds to
 * choose a sample size. It then decodes subsampled and, when the result is still too large or
 * needs rotating, redraws it through rotateBitmap.
 */
package com.obrara.kiwicam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageLoader {
    public static Bitmap loadScaledBitmap(final String path, final int scaledMaxSize, Bitmap.Config inPreferredConfig) throws IOException {
        final File imageFile = new File(path);
        // The explicit check makes a missing file throw FileNotFoundException rather than decoding
        // to null.
        if (imageFile.exists() == false) {
            throw new FileNotFoundException();
        }
        final int orientation;
        {
            final ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // A 270-degree turn is expressed as -90, which sends rotateBitmap to its last
                    // branch; mirrored or transposed EXIF values fall through to 0.
                    orientation = -90;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    orientation = 0;
                    break;
            }
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, which
        // calculateInSampleSize needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, scaledMaxSize);
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        options.inPreferredConfig = inPreferredConfig;
        options.inPreferQualityOverSpeed = true;
        Bitmap result = BitmapFactory.decodeFile(path, options);
        // The decode returns null when it fails, and null is then returned as is.
        if (result != null) {
            // Example with a max of 1600: 4000x3000 samples at 2 to 2000x1500, then scale 0.8
            // gives 1600x1200. When only rotation forces this branch, the scale can exceed 1, so
            // an 800x600 image is drawn at 1600x1200.
            if (result.getWidth() > scaledMaxSize || result.getHeight() > scaledMaxSize || orientation != 0) {
                final float scale;
                if (result.getWidth() > result.getHeight()) {
                    scale = (float) scaledMaxSize / result.getWidth();
                } else {
                    scale = (float) scaledMaxSize / result.getHeight();
                }
                final Bitmap rotated = rotateBitmap(result, orientation, (int) (result.getWidth() * scale), (int) (result.getHeight() * scale));
                // rotateBitmap returns a new bitmap, so the decoded source is recycled once it has
                // been drawn.
                result.recycle();
                result = rotated;
            }
            // rotateBitmap always produces ARGB_8888, and the decoder treats inPreferredConfig
            // only as a hint, so a copy enforces the requested config.
            if (result.getConfig() != inPreferredConfig) {
                final Bitmap tmp = result.copy(inPreferredConfig, true);
                result.recycle();
                result = tmp;
            }
        }
        return result;
    }

    public static Bitmap rotateBitmap(final Bitmap bitmap, final int rotation, final int scaledWidth, final int scaledHeight) {
        Bitmap bitmapRotated;
        // Quarter turns swap the width and height; the 90 and -90 branches build identical
        // dimensions.
        if (rotation == 0 || rotation == 180) {
            bitmapRotated = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        } else if (rotation == 90) {
            bitmapRotated = Bitmap.createBitmap(scaledHeight, scaledWidth, Bitmap.Config.ARGB_8888);
        } else {
            bitmapRotated = Bitmap.createBitmap(scaledHeight, scaledWidth, Bitmap.Config.ARGB_8888);
        }
        final Canvas canvas = new Canvas(bitmapRotated);
        // Rotation is about the canvas centre, with the destination rect centred at the unrotated
        // size. For 1600x1200 at 90, the canvas is 1200x1600 and the rect is (-200,200,1400,1400),
        // which fills the canvas once rotated.
        canvas.rotate(rotation, bitmapRotated.getWidth() / 2, bitmapRotated.getHeight() / 2);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect((bitmapRotated.getWidth() - scaledWidth) / 2, (bitmapRotated.getHeight() - scaledHeight) / 2, (bitmapRotated.getWidth() + scaledWidth) / 2, (bitmapRotated.getHeight() + scaledHeight) / 2),
                paint);
        return bitmapRotated;
    }

    private static int calculateInSampleSize(final BitmapFactory.Options options, final int maxSize) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > maxSize || width > maxSize) {
            final int heightRatio = Math.round((float) height / maxSize);
            final int widthRatio = Math.round((float) width / maxSize);
            // Rounded ratios are not limited to powers of two, and the smaller one is chosen;
            // 2400/1600 = 1.5 rounds to 2 and decodes 1200, which is below the max.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }
}

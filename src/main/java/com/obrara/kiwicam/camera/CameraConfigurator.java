/*
 * Sets up a Camera's parameters: flash mode, JPEG picture format, preview frame rate, and preview
 * and picture sizes chosen to fit the display's aspect ratio and size. Each setter reads the
 * current parameters, changes them and writes them back, logging instead of throwing if the camera
 * rejects them. The size routine also records the chosen sizes in AppSettings, and
 * isPreviewSizeMatched later compares that stored value with the camera's actual preview size.
 * Size lists are sorted largest area first by SizeAreaComparator before any choice is made. The
 * rotation helpers turn an orientation angle into a quarter-turn index.
 */
package com.obrara.kiwicam.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.obrara.kiwicam.AppSettings;
import com.obrara.kiwicam.base.AppLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class CameraConfigurator {

    private static String className = CameraConfigurator.class.getSimpleName();
    private static final double ASPECT_16_9 = 16.0 / 9.0;
    private static final double ASPECT_4_3 = 4.0 / 3.0;
    /**
     * Ratios within this of each other count as the same aspect; e.g. 1280x720 gives 1.7778 and
     * matches 16:9, while 1280x768 gives 1.6667 and does not.
     */
    private static final double ASPECT_TOLERANCE = 0.001;

    @SuppressWarnings("deprecation")
    private static void setFlashMode(Camera camera,  boolean flash_auto) {

        Camera.Parameters parameters = camera.getParameters();


        if (flash_auto) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            AppLog.error(className, "setFlashMode", e);
        }
    }

    private static void setPictureFormat(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(PixelFormat.JPEG);

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            AppLog.error(className, "setPictureFormat", e);
        }
    }

    @TargetApi(9)
    @SuppressWarnings("deprecation")
    private static void setPreviewFpsRange(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();

        List<int[]> fpsRanges = CameraCompat.getSupportedPreviewFpsRange(parameters);

        if (fpsRanges != null) {
            // Uses the last range in the list the camera reports.
            int[] fpsRange = fpsRanges.get(fpsRanges.size() - 1);

            parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                    fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        } else {
            // Without the range API, a fixed rate of 10 frames per second is requested instead.
            parameters.setPreviewFrameRate(10);
        }

        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            AppLog.error(className, "setPreviewFpsRange", e);
        }
    }

    /**
     * Reads the parameters once, sets the preview format, preview size and picture size on that
     * copy, and writes it back in a single call at the end.
     */
    @SuppressWarnings("deprecation")
    public static void configurePreviewAndPictureSize(Activity activity, Camera camera, int cameraIndex, double displayRatio) {

        double optimalAspectRatio = ASPECT_16_9;
        // Picks whichever of 16:9 and 4:3 is closer to the display ratio, and a tie goes to 4:3;
        // e.g. a ratio of 1.5 is 0.278 from 16:9 and 0.167 from 4:3, so 4:3 is used.
        if (!(Math.abs(displayRatio - ASPECT_16_9) < Math.abs(displayRatio - ASPECT_4_3))) {
            optimalAspectRatio = ASPECT_4_3;
        }


        Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewFormat(ImageFormat.NV21);
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        // When the camera lists no preview sizes, only the NV21 format is changed and AppSettings
        // is left as it was.
        if (supportedPreviewSizes != null) {
            Camera.Size optimalSize = null;

            SizeAreaComparator sizeAreaComparator = new SizeAreaComparator();
            // The TreeSet orders sizes largest area first and keeps one size per area, because the
            // comparator treats equal areas as duplicates.
            TreeSet<Camera.Size> sizes = new TreeSet<Camera.Size>(sizeAreaComparator);
            sizes.addAll(supportedPreviewSizes);

            List<Camera.Size> finalSizes = new ArrayList<Camera.Size>(sizes);
            optimalSize = findOptimalSize(activity, finalSizes, optimalAspectRatio);

            // If the choice is over 800 pixels on its longer side, the search is repeated on the
            // tail of the largest-first list, starting halfway between the chosen index and the
            // middle; e.g. with 10 sizes and the choice at index 2, the tail starts at (2 + 5) / 2
            // = 3.
            if (Math.max(optimalSize.width, optimalSize.height) > 800) {
                int optimalIndex = (finalSizes.indexOf(optimalSize) + finalSizes.size() / 2) / 2;
                List<Camera.Size> temp = finalSizes.subList(optimalIndex, finalSizes.size());
                optimalSize = findOptimalSize(activity, temp, optimalAspectRatio);
            }
            AppLog.debug(className, "Optimal preview size : " + optimalSize.width + " " + optimalSize.height);
            parameters.setPreviewSize(optimalSize.width, optimalSize.height);

            double previewRatio = (double) optimalSize.width / optimalSize.height;

            List<Camera.Size> filteredPictureSizes = filterSizesByAspect(parameters, previewRatio);

            if (filteredPictureSizes.size() > 0) {
                // Index size/2 of the largest-first list; with 4 matches that is index 2, the
                // smaller of the two middle sizes.
                Camera.Size finalSize = filteredPictureSizes.get(filteredPictureSizes.size() / 2);//中间值
                AppLog.debug(className, "Optimal picture size : " + finalSize.width + " " + finalSize.height);

                AppSettings.getInstance(activity).setPictureSizeRestricted(false);

                // A picture size over 1920 on its longer side is replaced by the preview size for
                // every slot, and the restricted flag in AppSettings records this.
                if (Math.max(finalSize.width, finalSize.height) > 1920) {
                    parameters.setPictureSize(optimalSize.width, optimalSize.height);

                    AppSettings.getInstance(activity).updateEditResolution(optimalSize);
                    AppSettings.getInstance(activity).setCameraResolution(1, cameraIndex, optimalSize);
                    AppSettings.getInstance(activity).setCameraResolution(0, cameraIndex, optimalSize);

                    AppSettings.getInstance(activity).setPictureSizeRestricted(true);
                } else {
                    parameters.setPictureSize(finalSize.width, finalSize.height);

                    // The larger of the picture and preview sizes by area becomes the edit
                    // resolution and slot 1, and the other becomes slot 0.
                    if (finalSize.height * finalSize.width >= optimalSize.height * optimalSize.width) {
                        AppSettings.getInstance(activity).updateEditResolution(finalSize);
                        AppSettings.getInstance(activity).setCameraResolution(1, cameraIndex, finalSize);
                        AppSettings.getInstance(activity).setCameraResolution(0, cameraIndex, optimalSize);
                    } else {
                        AppSettings.getInstance(activity).updateEditResolution(optimalSize);
                        AppSettings.getInstance(activity).setCameraResolution(1, cameraIndex, optimalSize);
                        AppSettings.getInstance(activity).setCameraResolution(0, cameraIndex, finalSize);
                    }
                }

            } else {
                // if the picture size does not have a similar aspect ratio, set both as optimal preview size instead
                parameters.setPictureSize(optimalSize.width, optimalSize.height);

                AppSettings.getInstance(activity).updateEditResolution(optimalSize);
                AppSettings.getInstance(activity).setCameraResolution(1, cameraIndex, optimalSize);
                AppSettings.getInstance(activity).setCameraResolution(0, cameraIndex, optimalSize);
            }

        }

        // All size changes above take effect in this one call; if the camera rejects them, the
        // error is only logged.
        try {
            camera.setParameters(parameters);
        } catch (Exception e) {
            AppLog.error(className, "setPreviewSize", e);
        }
    }

    /**
     * True only when the longer side of the camera's current preview size equals the value
     * AppSettings returns for this camera index; e.g. a 1280x720 preview matches a stored 1280.
     */
    @SuppressWarnings("deprecation")
    public static boolean isPreviewSizeMatched(Activity activity, Camera camera, int cameraIndex) {
        boolean isFit = false;
        Camera.Size size = camera.getParameters().getPreviewSize();

        int currentSetting = AppSettings.getInstance(activity).getCameraResolutionByIndex(cameraIndex);
        int actualSetting = Math.max(size.width, size.height);

        if (currentSetting == actualSetting) {
            isFit = true;
        }

        AppLog.info(className, "isTakePreview : " + isFit);
        return isFit;
    }

    /**
     * Returns the supported picture sizes, largest area first and one per distinct area, keeping
     * only those whose width/height ratio is within ASPECT_TOLERANCE of desiredAspect.
     */
    public static List<Camera.Size> filterSizesByAspect(Camera.Parameters parameters, double desiredAspect) {
        List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();

        SizeAreaComparator sizeAreaComparator = new SizeAreaComparator();
        TreeSet<Camera.Size> sizes = new TreeSet<Camera.Size>(sizeAreaComparator);
        sizes.addAll(supportedPictureSizes);

        ArrayList<Camera.Size> filteredSizes = new ArrayList<Camera.Size>(sizes);

        // The index moves on only when nothing was removed, because a removal shifts the next
        // element into position i.
        for (int i = 0; i < filteredSizes.size();) {
            double ratio = (double) filteredSizes.get(i).width / filteredSizes.get(i).height;
            if (Math.abs(ratio - desiredAspect) > ASPECT_TOLERANCE) {
                filteredSizes.remove(filteredSizes.get(i));
            } else {
                i++;
            }
        }

        return filteredSizes;
    }

    /**
     * Among sizes matching targetRatio, picks the one whose height is closest to the display's
     * shorter side, and the first of equally close sizes wins. If none match, falls back to the
     * size with the closest ratio. Returns null for a null or empty list. E.g. on a 1080x1920
     * display with a 16:9 target, 1920x1080 (difference 0) beats 1280x720 (difference 360).
     */
    public static Camera.Size findOptimalSize(Activity activity, List<Camera.Size> sizes, double targetRatio) {
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        if (sizes == null) return optimalSize;

        Point size = getDisplaySize(activity, new Point());
        // Taking the shorter side makes the target the same in either display orientation.
        int targetHeight = Math.min(size.x, size.y);

        for (Camera.Size size1 : sizes) {
            double ratio = (double) size1.width / size1.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) { continue; }
            if (Math.abs(size1.height - targetHeight) < minDiff) {
                optimalSize = size1;
                minDiff = Math.abs(size1.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size1 : sizes) {
                double ratio = (double) size1.width / size1.height;
                if (Math.abs(ratio - targetRatio) < minDiff) {
                    optimalSize = size1;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }

        return optimalSize;
    }

    private static Point getDisplaySize(final Activity activity, final Point outSize) {
        activity.getWindowManager().getDefaultDisplay().getSize(outSize);
        return outSize;
    }

    /**
     * Applies flash mode, JPEG format and frame rate in that order, each with its own read, change
     * and write of the parameters.
     */
    public static void applyParameters(Context context, DisplayMetrics metrics, Camera camera, boolean flash_auto, boolean flash_on) {
        setFlashMode(camera, flash_auto);
        setPictureFormat(camera);
        setPreviewFpsRange(camera);
    }

    /**
     * Returns 0 without a context, 2 when the display is rotated by 90 or 270 degrees, otherwise 1.
     */
    public static int getDisplayRotationType(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int displayRotaion = manager.getDefaultDisplay().getRotation();

        int displayRotationType = 1;

        if (displayRotaion == Surface.ROTATION_90 || displayRotaion == Surface.ROTATION_270) {
            displayRotationType = 2;
        }

        return displayRotationType;
    }

    /**
     * Maps an orientation in degrees to a quarter-turn index from 0 to 3, each covering 90 degrees
     * centred on 0, 90, 180 and 270. When the display is rotated by 90 or 270, 90 is subtracted
     * first; e.g. 100 becomes 10 and yields 0. ORIENTATION_UNKNOWN yields 0 on an unrotated
     * display, but on a rotated one it is shifted to 269 and yields 3.
     */
    public static int getRotationIndex(final Context context, int orientation) {
        int rotationIndex = 0;
        int displayRotation = getDisplayRotationType(context);

        if (displayRotation == 2) {
            orientation -= 90;

            if (orientation < 0) {
                orientation += 360;
            }
        }

        if ((orientation >= 0 && orientation <= 45) || (orientation > 315 && orientation <= 360) || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            rotationIndex = 0;
        } else if (orientation > 45 && orientation <= 135) {
            rotationIndex = 1;
        } else if (orientation > 135 && orientation <= 225) {
            rotationIndex = 2;
        } else if (orientation > 225 && orientation <= 315) {
            rotationIndex = 3;
        }

        return rotationIndex;
    }

    /**
     * Orders sizes by area, largest first; e.g. 1920x1080 sorts before 1280x720. Sizes of equal
     * area compare as 0, so a TreeSet keeps only one of them.
     */
    public static class SizeAreaComparator implements Comparator {

        @Override
        public int compare(Object src, Object dst) {
            return compareSizeArea((Camera.Size) src, (Camera.Size) dst);
        }

        public int compareSizeArea(Camera.Size src, Camera.Size dst) {
            int result = (src.width * src.height < dst.width * dst.height) ? 1 : (src.width * src.height > dst.width * dst.height) ? -1 : 0;

            return result;
        }
    }
}

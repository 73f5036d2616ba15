/*
 * Shows a camera preview on a SurfaceView and picks the picture and preview sizes for it. The
 * camera comes in through the constructor or initializeSurface, which attaches it to the surface
 * holder and sets the display orientation. surfaceChanged then stops the preview, reapplies the
 * orientation, chooses a picture size and a preview size of matching ratio, and restarts the
 * preview. initializeSurface repeats that size setup only when release was called before it, which
 * it learns from the needsPreviewSetup flag.
 */
package com.application.zomato.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.application.zomato.app.AppUtils;
import com.zomato.logging.CrashReporter;

import java.io.IOException;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    /**
     * Height last reported by surfaceChanged. It stays 0 until then, and the picture-size filter
     * derives its squareness margin from it.
     */
    private int surfaceHeight = 0;
    public Activity activity;
    SurfaceHolder holder;
    /**
     * Set only by release. It makes the next initializeSurface call redo the size setup and start
     * the preview, and is cleared there.
     */
    private boolean needsPreviewSetup = false;
    public Camera camera;

    public CameraSurfaceView(Context context, Camera camera1)
    {
        super(context);
        AppUtils.logDebug("CameraSurfaceView", "constructor");
        camera = camera1;
        holder = getHolder();
        holder.addCallback(this);
        // 3 is the value of SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS.
        holder.setType(3);
    }

    public CameraSurfaceView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(3);
    }

    /**
     * Drops the camera reference without stopping or releasing the camera, and flags that the next
     * initializeSurface must reconfigure sizes and restart the preview.
     */
    public void release()
    {
        AppUtils.logDebug("CameraSurfaceView", "released");
        camera = null;
        needsPreviewSetup = true;
    }

    /**
     * Only logs when camera1 is null. If setPreviewDisplay throws IOException, nothing after it
     * runs, including storing the activity that surfaceChanged later uses for orientation.
     */
    public void initializeSurface(Activity activity1, Camera camera1)
    {
        AppUtils.logDebug("CameraSurfaceView", "initializeSurface");
        if (camera1 != null)
        {
            camera = camera1;
            try
            {
                camera1.setPreviewDisplay(holder);
                activity = activity1;
                // Orientation comes from the info of camera id 0, and the same degrees go to the
                // display and to captured pictures.
                int rotation = getCameraDisplayOrientation(activity1, 0);
                try
                {
                    camera1.setDisplayOrientation(rotation);
                }
                catch (Exception exception)
                {
                    CrashReporter.logException(exception);
                }

                if (needsPreviewSetup)
                {
                    needsPreviewSetup = false;
                    Camera.Parameters parameters = camera1.getParameters();
                    parameters.setRotation(rotation);
                    int minArea = Integer.MAX_VALUE;
                    Camera.Size pictureSize = parameters.getPictureSize();
                    List<Camera.Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
                    try
                    {
                        // Smallest size above the minimum dimensions that is not close to square
                        for (Camera.Size size : supportedPictureSizes)
                        {
                            // Height must exceed AppUtils.connectTimeoutMs and width must exceed
                            // AppUtils.readTimeoutMs. For example, with surfaceHeight 1000 the
                            // margin is 1000 * 3 / 20 = 150, so 1600x1200 (difference 400) can
                            // qualify but 1200x1200 cannot. If no size qualifies, the camera's
                            // current picture size is kept.
                            if (size.height > AppUtils.connectTimeoutMs
                                    && size.width > AppUtils.readTimeoutMs
                                    && size.height * size.width < minArea
                                    && Math.abs(size.width - size.height) > surfaceHeight * 3 / 20)
                            {
                                minArea = size.width * size.height;
                                pictureSize = size;
                            }
                        }
                    }
                    catch (Exception exception1)
                    {
                        CrashReporter.logException(exception1);
                    }
                    AppUtils.logDebug("Camera set Optimal picture size", pictureSize.width + " , " + pictureSize.height);
                    parameters.setPictureSize(pictureSize.width, pictureSize.height);
                    // The ratio is the chosen picture's width over height, so 1600x1200 gives
                    // 1.333.
                    Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                            (double) pictureSize.width / pictureSize.height);
                    // getOptimalPreviewSize returns null for a null or empty list, and in that
                    // case the existing preview size stays in the parameters.
                    if (previewSize != null)
                    {
                        parameters.setPreviewSize(previewSize.width, previewSize.height);
                    }
                    AppUtils.logDebug("Camera set Optimal preview size", previewSize.width + " , " + previewSize.height);
                    camera1.setParameters(parameters);
                    try
                    {
                        camera1.startPreview();
                    }
                    catch (Exception exception2)
                    {
                        CrashReporter.logException(exception2);
                    }
                }
            }
            catch (IOException ioException)
            {
                CrashReporter.logException(ioException);
                ioException.printStackTrace(System.out);
            }
            catch (Exception exception)
            {
                CrashReporter.logException(exception);
            }
        }
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
    }

    /**
     * The arguments are format, width and height. The height is stored before the null-surface
     * check so that the next size selection uses it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k)
    {
        surfaceHeight = k;
        if (surfaceholder.getSurface() == null)
        {
            return;
        }
        AppUtils.logDebug("CameraSurfaceView", "surfaceChaged");
        // Without a camera this only logs. initializeSurface must supply a camera, and a later
        // surface change then configures it.
        if (camera != null)
        {
            try
            {
                // The preview is stopped before the parameters change and restarted at the end. An
                // exception from stopping is ignored.
                camera.stopPreview();
            }
            catch (Exception ignored)
            {
            }
            int rotation = getCameraDisplayOrientation(activity, 0);
            try
            {
                camera.setDisplayOrientation(rotation);
            }
            catch (Exception exception)
            {
                CrashReporter.logException(exception);
            }

            try
            {
                // Same selection as in initializeSurface, but surfaceHeight was just updated, so
                // the squareness margin follows the current surface height.
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(rotation);
                int minArea = Integer.MAX_VALUE;
                Camera.Size pictureSize = parameters.getPictureSize();
                // Smallest size above the minimum dimensions that is not close to square
                for (Camera.Size size : parameters.getSupportedPictureSizes())
                {
                    if (size.height > AppUtils.connectTimeoutMs
                            && size.width > AppUtils.readTimeoutMs
                            && size.height * size.width < minArea
                            && Math.abs(size.width - size.height) > surfaceHeight * 3 / 20)
                    {
                        minArea = size.height * size.width;
                        pictureSize = size;
                    }
                }

                AppUtils.logDebug("set Optimal picture size", pictureSize.width + " , " + pictureSize.height);
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
                Camera.Size previewSize = getOptimalPreviewSize(parameters.getSupportedPreviewSizes(),
                        (double) pictureSize.width / pictureSize.height);
                if (previewSize != null)
                {
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                }

                AppUtils.logDebug("set Optimal preview size", previewSize.width + " , " + previewSize.height);
                camera.setParameters(parameters);
                try
                {
                    camera.startPreview();
                }
                catch (Exception exception)
                {
                    CrashReporter.logException(exception);
                }
            }
            catch (Throwable throwable)
            {
                // Any failure during size setup, including setParameters rejecting the sizes, is
                // only logged, and the preview then stays stopped.
                CrashReporter.logException(throwable);
            }
        }
        else
            AppUtils.logDebug("CameraSurfaceView", "surfaceChaged Null Case");
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        AppUtils.logDebug("CameraSurfaceView", "surfaceCreated");
        // Only logs; the camera is attached to the holder in initializeSurface.
        if (camera == null)
        {
            AppUtils.logDebug("CameraSurfaceView", "surfaceCreated Null Case");
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // Only forgets the reference, so the next surfaceChanged skips setup until
        // initializeSurface supplies a camera.
        if (camera != null)
        {
            camera = null;
        }
    }

    /**
     * Maps the display rotation values 0 to 3 to 0, 90, 180 or 270 degrees and combines that with
     * the sensor orientation of camera i. A facing value of 1 is a front camera, whose result is
     * mirrored. For example, a back camera at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0,
     * and a front camera at 270 with rotation 0 gives (360 - 270) % 360 = 90.
     */
    public static int getCameraDisplayOrientation(Activity activity1, int i)
    {
        int j = 0;
        Camera.CameraInfo camerainfo = new Camera.CameraInfo();
        Camera.getCameraInfo(i, camerainfo);
        switch (activity1.getWindowManager().getDefaultDisplay().getRotation())
        {
        default:
            break;
        case 0:
            j = 0;
            break;

        case 1:
            j = 90;
            break;

        case 2:
            j = 180;
            break;

        case 3:
            j = 270;
            break;
        }
        if (camerainfo.facing == 1)
            j = (360 - (camerainfo.orientation + j) % 360) % 360;
        else
            j = (camerainfo.orientation - j + 360) % 360;
        return j;
    }

    /**
     * The first pass keeps sizes whose width/height is within 0.05 of d and picks the one whose
     * height is nearest the target. With d = 1.333, 640x480 passes and 1280x720 (1.778) does not.
     * Ties keep the earlier size because the comparison is strict.
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> list, double d)
    {
        if (list == null)
            return null;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        // The target height is the smaller of AppUtils.reviewCounter and AppUtils.photoCounter.
        int targetHeight = Math.min(AppUtils.reviewCounter, AppUtils.photoCounter);
        // Prefer sizes within the aspect-ratio tolerance; otherwise fall back to the closest height
        for (Camera.Size size : list)
        {
            if (!(Math.abs((double) size.width / size.height - d) > 0.05))
            {
                if (Math.abs(size.height - targetHeight) < minDiff)
                {
                    minDiff = Math.abs(size.height - targetHeight);
                    optimalSize = size;
                }
            }
        }
        // When no size matched the ratio, it falls back to the height nearest the target and
        // ignores the ratio.
        if (optimalSize == null)
        {
            double minHeightDiff = Double.MAX_VALUE;
            for (Camera.Size size : list)
            {
                if (Math.abs(size.height - targetHeight) < minHeightDiff)
                {
                    minHeightDiff = Math.abs(size.height - targetHeight);
                    optimalSize = size;
                }
            }
        }
        return optimalSize;
    }
}

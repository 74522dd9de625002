/*
 * Connects a TextureView to a camera2 device to show a live preview and take JPEG stills, and
 * hands each picture to a PicListener. Opening is driven by the view: when its surface becomes
 * available, openCamera creates a JPEG ImageReader sized to the largest output, checks permission
 * and opens camera "0". stateCallback then stores the device and takePreview builds one session
 * holding both the preview surface and the reader surface. takePicture pauses the repeating
 * preview and sends a still request to the reader; imageAvailableListener decodes the JPEG for the
 * listener, and captureCallback restarts the preview. The hasTake flag is shared across these
 * callbacks, and stopCamera releases the device and reader when the surface is destroyed.
 */
package com.teldeza.carcollect.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraDevice.StateCallback;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.ImageReader.OnImageAvailableListener;
import android.os.Environment;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.teldeza.carcollect.util.LogUtils;
import com.teldeza.carcollect.util.SoundPoolUtils;
import com.hjq.toast.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Camera, session and image callbacks are all registered with a null handler, so each runs on the
 * looper of the thread that registered it.
 */
public class CameraHelper {
    /**
     * Maps a display rotation constant to the JPEG_ORIENTATION value, in degrees, used by
     * takePicture; for example, a display at ROTATION_90 gives 0 and one at ROTATION_0 gives 90.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Holds the last surface size reported by onSurfaceTextureAvailable.
     */
    private int height = 0, width = 0;
    /**
     * The same id is used for both getCameraCharacteristics and openCamera.
     */
    private String mCameraId;
    private Size previewSize;
    private CameraDevice cameraDevice;
    TextureView tvCamera;
    private FragmentActivity context;
    /**
     * Builder for still requests, replaced by a fresh one on each takePicture call.
     */
    private CaptureRequest.Builder captureRequestBuilder;
    private ImageReader imageReader;
    private PicListener listener;

    /**
     * The built preview request, kept so that both capture outcomes can restart the same repeating
     * preview.
     */
    private CaptureRequest mCaptureRequest;
    /**
     * Assigned only in onConfigured; until then, the stopRepeating call in takePicture throws and
     * falls into its catch, which reports a null picture.
     */
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest.Builder mCaptureRequestBuilder;


    /**
     * True from a takePicture call until an image arrives or the capture fails, so onCaptureFailed
     * reports only failures of a still that was asked for.
     */
    private boolean hasTake = false;



    /**
     * getPicture receives either the decoded still or null, null being what every failure path in
     * this class passes; cameraError is raised when characteristics can't be read or the device
     * reports an error.
     */
    public interface PicListener {
        void getPicture(Bitmap bitmap);

        void cameraError();
    }

    /**
     * The id is set before init, because the surface listener that init installs later calls
     * openCamera, which needs it.
     */
    public CameraHelper(TextureView textureView, FragmentActivity activity, PicListener listener) {
        mCameraId = "0";
        init(textureView, activity);
        this.listener = listener;
    }

    /**
     * Only the listener is attached here; the camera is opened from onSurfaceTextureAvailable, not
     * by this call.
     */
    public void init(TextureView textureView, FragmentActivity activity) {
        tvCamera = textureView;
        context = activity;
        tvCamera.setSurfaceTextureListener(surfaceTextureListener);
    }

    /**
     * 获取屏幕上的图片
     */
    public Bitmap getPic() {
        // If the view has no frame yet, the method shows a toast and returns null instead of
        // scaling.
        if (tvCamera.getBitmap() == null) {
            ToastUtils.show("摄像头异常");
            return null;
        }
        // Copies the current view frame as a mutable ARGB_8888 bitmap, then stretches it to
        // exactly 1280x1024 whatever its aspect ratio.
        Bitmap bitmap = tvCamera.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        return imageScale(bitmap, 1280, 1024);
    }

    /**
     * Scales each axis on its own to reach the target size; for example, a 640x480 source gets
     * factors 2.0 and about 2.133, giving 1280x1024.
     */
    public Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) {
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        Matrix m = new Matrix();
        m.postScale((float) dst_w / src_w, (float) dst_h / src_h);   //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, m, true);
    }

    /**
     * 拍照
     */
    public void takePicture() {
        try {
            // With no open device, the listener gets null at once and no request is built.
            if (cameraDevice == null) {
                listener.getPicture(null);
                ToastUtils.show("摄像头异常");
                return;
            }
            // Set before any call that might fail, so that onCaptureFailed knows a still was asked
            // for.
            hasTake = true;
            LogUtils.e("takepic------------------>", System.currentTimeMillis() + "");
            captureRequestBuilder = cameraDevice
                    .createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Only the reader surface is a target, so the still goes to imageAvailableListener and
            // not to the preview.
            captureRequestBuilder.addTarget(imageReader.getSurface());
            int rotation = context.getWindowManager().getDefaultDisplay().getRotation();
            // All four rotation constants are present in the table, so this lookup never falls
            // back to SparseIntArray's default of 0.
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, ORIENTATIONS.get(rotation));
            // Preview is stopped so the still request doesn't share the session with repeating
            // preview frames. onCaptureCompleted or onCaptureFailed restarts it with mCaptureRequest.
            mPreviewSession.stopRepeating();
            mPreviewSession.capture(captureRequestBuilder.build(), captureCallback, null);
        } catch (Exception e) {
            e.printStackTrace();
            listener.getPicture(null);
            ToastUtils.show("摄像头状态异常");
        }
    }

    /**
     * 关闭摄像头
     */
    private void stopCamera() {
        // Called only when the TextureView's surface is destroyed; the device is closed first,
        // then the reader that fed it.
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        // The JPEG reader goes with the camera; the next openCamera makes a new one.
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    /**
     * Request code passed to requestPermissions; the permission result comes back to the activity
     * with this code.
     */
    private static final int RESULT_CODE_CAMERA = 1;

    /**
     * 打开摄像头
     */
    private void openCamera() {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        // Runs before the permission check, so the reader and previewSize are set up even when
        // permission still has to be asked for.
        setCameraCharacteristics(manager);
        try {
            // 检查权限
            if (ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // On this path the camera isn't opened; openCamera has to run again once the
                // permission is granted before onOpened can follow.
                ActivityCompat.requestPermissions(context, perms, RESULT_CODE_CAMERA);//获取相机权限，动态注册需要
            } else {
                // 当前已经获得许可，开始打开相机
                manager.openCamera(mCameraId, stateCallback, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 预览
     */
    public void takePreview() {
        // Expects cameraDevice to be open and the view's surface to exist; onOpened is the only
        // caller in this class.
        SurfaceTexture surfaceTexture = tvCamera.getSurfaceTexture();
        // The preview buffer is fixed at 640x480, not taken from previewSize.
        surfaceTexture.setDefaultBufferSize(640, 480);
        Surface previewSurface = new Surface(surfaceTexture);

        try {
            //创建请求，TEMPLATE_PREVIEW表示预览请求
            mCaptureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);

            mCaptureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            //设置preview输出的Surface
            mCaptureRequestBuilder.addTarget(previewSurface);
            // Returning here leaves the preview request built but creates no session, so no
            // preview is shown and takePicture can't run.
            if (imageReader == null) {
                LogUtils.e("imageReader------------>", "");
                return;
            }
            if (imageReader.getSurface() == null) {
                LogUtils.e("imageReader.getSurface()------------>", "");
                return;
            }
            // Both outputs have to be declared when the session is created; otherwise the later
            // still request, which targets the reader surface, could not be sent on this session.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    try {
                        mCaptureRequest = mCaptureRequestBuilder.build();
                        mPreviewSession = session;
                        //设置反复捕获数据的请求，这样预览界面就会一直有数据显示
                        mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);

                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    // A failed configuration only shows a toast with the session's text; the
                    // listener is not told.
                    ToastUtils.show(session.toString());
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCameraCharacteristics(CameraManager manager) {
        CameraCharacteristics cameraCharacteristics;

        try {
            // Any failure here is printed and told to the listener, leaving imageReader and
            // previewSize unset.
            cameraCharacteristics = manager.getCameraCharacteristics(mCameraId);
            manager.getCameraIdList();
            StreamConfigurationMap map = cameraCharacteristics
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Picks the JPEG size with the largest area; for example, between 4000x3000
            // (12,000,000) and 1920x1080 (2,073,600), it picks 4000x3000.
            Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());//拍照的大小

            // At most two images can be held from the reader at once, so each one acquired in the
            // listener has to be closed.
            imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, /*maxImages*/2);//表示格式
            imageReader.setOnImageAvailableListener(imageAvailableListener, null);
            // The largest JPEG size serves as the aspect ratio for the preview candidates.
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), tvCamera.getWidth(), tvCamera.getHeight(), largest);//选择预览界面大小
        } catch (Exception e) {
            e.printStackTrace();
            listener.cameraError();
        }
    }

    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // Multiplying as long keeps large areas from overflowing int, and signum turns the
            // difference into -1, 0 or 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            CameraHelper.this.width = width;
            CameraHelper.this.height = height;
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            stopCamera();
            // Returning true lets the TextureView release the SurfaceTexture itself after the
            // camera is stopped.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    };

    /**
     * Keeps sizes whose height equals width*h/w, computed in integer division, and that cover the
     * requested width and height, then returns the smallest of these by area; if none qualify, it
     * returns the first size offered. For example, with a 4000x3000 ratio, 1440x1080 passes
     * (1440*3000/4000 = 1080) and 1920x1080 fails (it gives 1440).
     */
    private static Size chooseOptimalSize(Size[] sizes, int width, int height, Size aspectRatio) {

        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : sizes) {
            if (option.getHeight() == option.getWidth() * h / w && option.getWidth() >= width
                    && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else {
            return sizes[0];
        }
    }

    private CaptureCallback captureCallback = new CaptureCallback() {
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            // Clearing the flag here means a second failure callback for the same still won't
            // report again.
            if (hasTake) {
                ToastUtils.show("拍照失败");
                listener.getPicture(null);
                hasTake = false;
                SoundPoolUtils.getInstance().playSound(9);
            }
            // takePicture stopped the preview; it starts again as after a completed capture.
            try {
                mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }

        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            try {
                // hasTake is left alone here, because imageAvailableListener clears it once the
                // image has been handled.
                mPreviewSession.setRepeatingRequest(mCaptureRequest, null, null);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
    };

    private StateCallback stateCallback = new StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // Stores the device given by the framework, which takePicture and takePreview then
            // use.
            CameraHelper.this.cameraDevice = cameraDevice;
            takePreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // This closes the callback's parameter; the stored field may be null here.
            cameraDevice.close();
            CameraHelper.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            // The listener is told about every error code, but only codes 1 to 5 also show a
            // toast.
            cameraDevice.close();
            listener.cameraError();
            switch (error) {
                case 1:
                    ToastUtils.show("已打开相机数量到上限了，无法再打开新的相机了");
                    break;
                case 2:
                    ToastUtils.show("当前相机设备已经在一个更高优先级的地方打开了");
                    break;
                case 3:
                    ToastUtils.show("由于相关设备策略该相机设备无法打开");
                    break;
                case 4:
                    ToastUtils.show("相机设备发生了一个致命错误");
                    break;
                case 5:
                    ToastUtils.show("相机服务发生了一个致命错误");
                    break;
                default:
                    break;
            }
        }
    };

    private OnImageAvailableListener imageAvailableListener = new OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader imageReader) {
            // When external storage isn't mounted, the frame is dropped and the listener gets null
            // instead of a bitmap.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                ToastUtils.show("你的sd卡不可用");
                // The image is still taken and closed so the reader's queue does not fill.
                imageReader.acquireNextImage().close();
                listener.getPicture(null);
                hasTake = false;
                return;
            }
            Image image = imageReader.acquireNextImage();

            LogUtils.e("takepic------------------1>", System.currentTimeMillis() + "");
            // A JPEG image has one plane, which holds the whole compressed file, so its remaining
            // bytes can be decoded as they stand.
            ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            LogUtils.e("---------------->", bitmap.toString());
            listener.getPicture(bitmap);
            // Cleared before the image is released, so a later failure callback isn't reported
            // against a still that already succeeded.
            hasTake = false;
            // Closing returns the buffer to the reader, which can hold at most two images.
            image.close();
        }
    };

    /**
     * Copies the Y plane, then the V plane, then the U plane into one buffer read as NV21,
     * compresses it to JPEG at quality 50 and decodes that back to a bitmap. The buffer is
     * width*height*2 bytes; for example, a 640x480 image gets 614,400 bytes, of which the Y plane
     * uses 307,200. The image needs at least three planes.
     */
    public Bitmap imageToBitmap(Image image, float rotation) {
        ByteBuffer out_buffer = ByteBuffer.allocate(image.getHeight() * image.getWidth() * 2);


        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        out_buffer.put(yBuffer);
        out_buffer.put(vBuffer);

        out_buffer.put(uBuffer);

        YuvImage yuvImage = new YuvImage(
                out_buffer.array(),
                ImageFormat.NV21,
                image.getWidth(),
                image.getHeight(),
                null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 50, stream);
        byte[] byteArray = stream.toByteArray();
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

        // 旋转 bitmap
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotation);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(imageBitmap, imageBitmap.getWidth(), imageBitmap.getHeight(), true);

            return Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    m, true);
        }
        return imageBitmap;
    }
}

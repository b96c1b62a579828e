// Stands in for the camera module's camera.view.CameraContainer (com.geekwfcamera), which no
// registry serves: our own code on android.hardware.Camera, written from how the shoot screen and
// PopupWindowManager call it.
package com.geekwfcamera.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.geekwfcamera.FileOperateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The camera preview with its controls: open and release, pictures and videos saved where the
 * album reads them (see FileOperateUtil), front/back switch, picture sizes and the parameters of
 * the parameter panel. Setters return false when the phone lacks the value.
 */
public class CameraContainer extends FrameLayout implements SurfaceHolder.Callback {

    private static final String SAVE_ROOT = Environment.DIRECTORY_DCIM + "/WF";
    /** White balance slider steps 0..4. */
    private static final String[] WHITE_BALANCES = {Camera.Parameters.WHITE_BALANCE_AUTO,
            Camera.Parameters.WHITE_BALANCE_INCANDESCENT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT,
            Camera.Parameters.WHITE_BALANCE_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT};
    /** ISO slider steps 0..6; the middle one, the panel's default, leaves ISO to the camera. */
    private static final String[] ISO_VALUES = {"100", "200", "400", "auto", "800", "1600", "3200"};

    /** Called once a picture is saved, with its path, or with null when it could not be saved. */
    public interface TakePictureListener {
        void onTakePictureEnd(String path);
    }

    private final CameraView mCameraView;
    private Camera mCamera;
    private int mCameraId;
    private boolean mSurfaceReady;
    private boolean mTakingPicture;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private Camera.PreviewCallback mPreviewCallback;
    private CameraView.ZoomChangeListener mZoomChangeListener;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        mCameraView.getHolder().addCallback(this);
        addView(mCameraView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mCameraId = Math.max(0, findCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
    }

    /** Opens the current camera (the back one at first) and starts its preview. */
    public boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            return false;
        }
        mCamera.setDisplayOrientation(rotation(true));
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setRotation(rotation(false));
        apply(parameters);
        mCamera.setPreviewCallback(mPreviewCallback);
        // Without a surface yet, the preview starts and the surface joins it once created.
        if (mSurfaceReady) {
            surfaceCreated(mCameraView.getHolder());
        } else {
            mCamera.startPreview();
        }
        if (mZoomChangeListener != null) {
            mZoomChangeListener.changeSeek(getZoom());
        }
        return true;
    }

    /** Stops a running recording (keeping it) and frees the camera. */
    public void releaseCamera() {
        if (mRecorder != null) {
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mTakingPicture = false;
    }

    /** Reopens on the camera facing the other way; false while recording or with one camera. */
    public boolean switchCamera() {
        int other = findCamera(isFrontCamera()
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (other < 0 || mRecorder != null) {
            return false;
        }
        releaseCamera();
        mCameraId = other;
        return openCamera();
    }

    public boolean isFrontCamera() {
        return cameraInfo().facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** The preview's rotation on the screen in degrees, for mapping preview frames to the view. */
    public int getDisplayOrientation() {
        return rotation(true);
    }

    /** The open camera, or null (for its preview size or preview frames). */
    public Camera getCamera() {
        return mCamera;
    }

    /** Receives every preview frame; kept across camera switches. */
    public void setPreviewCallback(Camera.PreviewCallback callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(callback);
        }
    }

    /**
     * Takes a picture and saves it as DCIM/WF/IMG_yyyyMMddHHmmss.jpg (with "_1", "_2"... after the
     * time when that second already has one). False when no camera is open, a picture is still
     * being taken or a video is recording.
     */
    public boolean takePicture(final TakePictureListener listener) {
        if (mCamera == null || mTakingPicture || mRecorder != null) {
            return false;
        }
        mTakingPicture = true;
        try {
            mCamera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    mTakingPicture = false;
                    String path = null;
                    try {
                        File file = newFile(FileOperateUtil.TYPE_IMAGE, "IMG_", ".jpg");
                        try (OutputStream out = new FileOutputStream(file)) {
                            out.write(data);
                        }
                        path = file.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (mCamera != null) {
                        mCamera.startPreview();
                    }
                    if (listener != null) {
                        listener.onTakePictureEnd(path);
                    }
                }
            });
        } catch (RuntimeException e) {
            mTakingPicture = false;
            return false;
        }
        return true;
    }

    /** Starts recording DCIM/WF/WFVideo/VID_yyyyMMddHHmmss.mp4; false if it cannot start. */
    public boolean startRecord() {
        if (mCamera == null || mRecorder != null || mTakingPicture) {
            return false;
        }
        try {
            mVideoFile = newFile(FileOperateUtil.TYPE_VIDEO, "VID_", ".mp4");
        } catch (IOException e) {
            return false;
        }
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mCamera.unlock();
        mRecorder = new MediaRecorder();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_HIGH)) {
            mRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
        } else {
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setVideoSize(size.width, size.height);
        }
        mRecorder.setOrientationHint(rotation(false));
        mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
        if (mSurfaceReady) {
            mRecorder.setPreviewDisplay(mCameraView.getHolder().getSurface());
        }
        try {
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            stopRecorder();
            mVideoFile.delete();
            mVideoFile = null;
            return false;
        }
    }

    public boolean isRecording() {
        return mRecorder != null;
    }

    /**
     * Stops recording and saves the video's thumbnail as DCIM/WF/cached/VID_....jpg, the name the
     * album maps back to the video. Returns the thumbnail's path, or null when nothing was
     * recorded (the empty video is then removed).
     */
    public String stopRecord() {
        if (mRecorder == null) {
            return null;
        }
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // Stopped before any frame was written.
            recorded = false;
        }
        stopRecorder();
        File video = mVideoFile;
        mVideoFile = null;
        if (!recorded) {
            video.delete();
            return null;
        }
        File thumbnail = new File(FileOperateUtil.getFolderPath(getContext(), FileOperateUtil.TYPE_THUMBNAIL, SAVE_ROOT),
                video.getName().replace(".mp4", ".jpg"));
        thumbnail.getParentFile().mkdirs();
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            // No frame could be read back: a black one keeps the video in the album.
            bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        }
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return thumbnail.getAbsolutePath();
    }

    public List<Camera.Size> getSupportedPictureSizes() {
        Camera.Parameters parameters = parameters();
        return parameters == null ? null : parameters.getSupportedPictureSizes();
    }

    public Camera.Size getPictureSize() {
        Camera.Parameters parameters = parameters();
        return parameters == null ? null : parameters.getPictureSize();
    }

    public boolean setPictureSize(Camera.Size size) {
        Camera.Parameters parameters = parameters();
        if (parameters == null) {
            return false;
        }
        parameters.setPictureSize(size.width, size.height);
        return apply(parameters);
    }

    public List<String> getSupportedColorEffects() {
        Camera.Parameters parameters = parameters();
        return parameters == null ? null : parameters.getSupportedColorEffects();
    }

    public boolean setColorEffect(String effect) {
        Camera.Parameters parameters = parameters();
        if (parameters == null) {
            return false;
        }
        parameters.setColorEffect(effect);
        return apply(parameters);
    }

    /** Slider steps 0..12, 6 being no compensation, spread over the camera's range each side. */
    public boolean setExposureValue(int progress) {
        Camera.Parameters parameters = parameters();
        if (parameters == null || parameters.getMinExposureCompensation() == parameters.getMaxExposureCompensation()) {
            return false;
        }
        int step = progress - 6;
        int limit = step < 0 ? -parameters.getMinExposureCompensation() : parameters.getMaxExposureCompensation();
        parameters.setExposureCompensation(Math.round(step * limit / 6f));
        return apply(parameters);
    }

    /** Slider steps 0..4: auto, incandescent, fluorescent, daylight, cloudy. */
    public boolean setWhiteBalance(int index, boolean apply) {
        Camera.Parameters parameters = parameters();
        List<String> supported = parameters == null ? null : parameters.getSupportedWhiteBalance();
        if (supported == null || !supported.contains(WHITE_BALANCES[index])) {
            return false;
        }
        parameters.setWhiteBalance(WHITE_BALANCES[index]);
        return apply(parameters);
    }

    /** Slider steps 0..6 (see ISO_VALUES), through the "iso" parameter the camera lists in "iso-values". */
    public boolean setIsoValue(int index, boolean apply) {
        Camera.Parameters parameters = parameters();
        String values = parameters == null ? null : parameters.get("iso-values");
        if (values == null) {
            return false;
        }
        List<String> supported = Arrays.asList(values.split(","));
        String iso = ISO_VALUES[index];
        if (!supported.contains(iso)) {
            return false;
        }
        parameters.set("iso", iso);
        return apply(parameters);
    }

    public int getMaxZoom() {
        Camera.Parameters parameters = parameters();
        return parameters != null && parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public int getZoom() {
        Camera.Parameters parameters = parameters();
        return parameters == null ? 0 : parameters.getZoom();
    }

    public void setZoom(int zoom) {
        Camera.Parameters parameters = parameters();
        if (parameters == null || !parameters.isZoomSupported()) {
            return;
        }
        parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
        if (apply(parameters) && mZoomChangeListener != null) {
            mZoomChangeListener.changeSeek(parameters.getZoom());
        }
    }

    /** Told the zoom step on every change, including the reset when a camera opens. */
    public void setZoomChangeListener(CameraView.ZoomChangeListener listener) {
        mZoomChangeListener = listener;
    }

    /** A scene mode, "hdr" or "auto" from the panel. */
    public boolean setHDRmode(String sceneMode) {
        Camera.Parameters parameters = parameters();
        List<String> supported = parameters == null ? null : parameters.getSupportedSceneModes();
        if (supported == null || !supported.contains(sceneMode)) {
            return false;
        }
        parameters.setSceneMode(sceneMode);
        return apply(parameters);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        if (mCamera != null && mRecorder == null) {
            mCamera.stopPreview();
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }

    private Camera.Parameters parameters() {
        return mCamera == null ? null : mCamera.getParameters();
    }

    /** Sets the parameters; false when the camera refuses them. */
    private boolean apply(Camera.Parameters parameters) {
        try {
            mCamera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void stopRecorder() {
        mRecorder.reset();
        mRecorder.release();
        mRecorder = null;
        mCamera.lock();
        mCamera.setPreviewCallback(mPreviewCallback);
    }

    /** A new empty file in the album folder of the type, named from the time (created, so the name stays its own). */
    private File newFile(int type, String prefix, String suffix) throws IOException {
        File folder = new File(FileOperateUtil.getFolderPath(getContext(), type, SAVE_ROOT));
        folder.mkdirs();
        String name = prefix + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File file = new File(folder, name + suffix);
        for (int i = 1; !file.createNewFile(); i++) {
            file = new File(folder, name + "_" + i + suffix);
        }
        return file;
    }

    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return -1;
    }

    private Camera.CameraInfo cameraInfo() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        if (mCameraId < Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(mCameraId, info);
        }
        return info;
    }

    /** The rotation of the preview (forDisplay) or of the saved picture and video for the screen's rotation. */
    private int rotation(boolean forDisplay) {
        Camera.CameraInfo info = cameraInfo();
        int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int rotation = (info.orientation + degrees) % 360;
            return forDisplay ? (360 - rotation) % 360 : rotation;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}

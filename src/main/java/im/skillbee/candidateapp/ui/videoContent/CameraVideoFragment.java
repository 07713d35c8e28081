/*
 * Shows a live preview from the legacy android.hardware.Camera on the subclass's TextureView and
 * records it with MediaRecorder into a fresh file. The subclass gives the view id through
 * getTextureResource, gets the onViewReady and onPreviewViewBound hooks once that view is bound,
 * and calls startRecordingVideo, stopRecordingVideo and switchCamera from its buttons. The camera
 * opens in onResume and closes in onPause, and any recording is stopped before it closes. The
 * preview starts only when both the camera and the surface texture exist, whichever of them
 * arrives last. Subclasses read mIsRecordingVideo and mCurrentFile.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview in the subclass's texture view and MP4 recording (camera and microphone) into a
 * new file, mCurrentFile. Subclasses inflate their own view and drive recording from their buttons.
 */
public abstract class CameraVideoFragment extends Fragment implements TextureView.SurfaceTextureListener {
    /**
     * Set true only after the recorder has started, and cleared first thing in stopRecordingVideo;
     * onPause uses it to decide whether to stop.
     */
    protected boolean mIsRecordingVideo;
    protected File mCurrentFile;
    private TextureView textureView;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    /**
     * The lens that openCamera looks for; switchCamera flips it between back and front.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public abstract int getTextureResource();

    public void onViewReady(View view) {
    }

    public void onPreviewViewBound(View view) {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be bound and its listener set before onResume opens the camera, because
        // startPreview reads textureView.
        textureView = view.findViewById(getTextureResource());
        textureView.setSurfaceTextureListener(this);
        onViewReady(view);
        onPreviewViewBound(textureView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening here, rather than in onViewCreated, means the camera comes back after every
        // pause.
        openCamera();
    }

    @Override
    public void onPause() {
        // The recorder holds the unlocked camera, so it is stopped and the camera relocked before
        // closeCamera releases it.
        if (mIsRecordingVideo) {
            stopRecordingVideo();
        }
        closeCamera();
        super.onPause();
    }

    /**
     * Takes the first camera whose facing matches. If none does, camera stays null, no preview
     * runs and startRecordingVideo returns false.
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                camera = Camera.open(id);
                startPreview();
                return;
            }
        }
    }

    private void startPreview() {
        // Called both after the camera opens and when the surface becomes available, so the second
        // of the two calls is the one that starts the preview.
        if (camera == null || textureView.getSurfaceTexture() == null) {
            return;
        }
        try {
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            camera.startPreview();
        } catch (IOException e) {
            // If the preview cannot attach to the surface, the camera is released and left null.
            closeCamera();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Starts recording into a new file; runs off the main thread. */
    public Boolean startRecordingVideo() throws IOException {
        // No open camera means nothing can be recorded, so the method returns false and
        // mCurrentFile is left unchanged.
        if (camera == null) {
            return false;
        }
        mCurrentFile = getOutputMediaFile();
        // MediaRecorder may take the camera only after the app unlocks it; stopRecordingVideo
        // locks it again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // The order follows MediaRecorder's states: sources, then output format, then bit rate,
        // frame rate, size, encoders and file, then prepare and start. Moving a setter across
        // those steps makes the recorder throw.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncodingBitRate(2_000_000);
        mediaRecorder.setVideoFrameRate(30);
        mediaRecorder.setVideoSize(1280, 720);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // The output is tagged as rotated 270 degrees for the front lens and 90 degrees for the
        // back one.
        mediaRecorder.setOrientationHint(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
        mediaRecorder.setOutputFile(mCurrentFile.getAbsolutePath());
        mediaRecorder.prepare();
        mediaRecorder.start();
        mIsRecordingVideo = true;
        return true;
    }

    /** Stops recording; mCurrentFile then holds the video. */
    public Boolean stopRecordingVideo() {
        // Cleared before the null check, so a stop call with no recorder still leaves the fragment
        // marked as not recording.
        mIsRecordingVideo = false;
        if (mediaRecorder == null) {
            return false;
        }
        try {
            // If stop throws, the finally block still frees the recorder and relocks the camera
            // before the exception goes on.
            mediaRecorder.stop();
        } finally {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
        return true;
    }

    /** Front to back camera and back again. */
    public void switchCamera() {
        // A recording in progress is not stopped here; the camera is simply closed and the other
        // lens opened.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
    }

    public File getOutputMediaFile() {
        // Prefers the app's external Movies directory and falls back to the internal files
        // directory when external storage is unavailable.
        File dir = requireContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = requireContext().getFilesDir();
        }
        dir.mkdirs();
        // The name comes from System.nanoTime, giving something like VID_81234567890.mp4, so each
        // take gets its own file.
        return new File(dir, "VID_" + System.nanoTime() + ".mp4");
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        startPreview();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}

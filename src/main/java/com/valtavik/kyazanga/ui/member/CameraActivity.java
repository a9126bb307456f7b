/*
 * Shows a live back-camera preview and saves a JPEG into MediaStore when the capture button is
 * tapped. onCreate requests the CameraX provider asynchronously; once it is ready, startCamera and
 * bindCamera bind the preview, image capture and video capture to this activity's lifecycle.
 * capturePhoto uses the imageCapture set during binding. On success it opens XMemberProfile with
 * the Uri of the saved image, and on failure it shows a toast.
 */
package com.valtavik.kyazanga.ui.member;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.valtavik.kyazanga.R;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener{
    Button captureButton;
    PreviewView previewView;
    private ImageCapture imageCapture;
    private com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private File photoFile;

    /**
     * Output goes to MediaStore's external images collection through the content resolver,
     * described by contentValues, rather than to a file path.
     */
    private void capturePhoto() {
        long timestamp = System.currentTimeMillis();
        ContentValues contentValues = new ContentValues();
        // The display name is the current millisecond clock value, so photos taken at different
        // moments get different names.
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, timestamp);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        String timeString= timestamp+".jpg";
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        String absolutePath = "/sdcard/Pictures/";
        absolutePath=absolutePath+ timeString;
        // photoFile is never handed to takePicture; XMemberProfile is given the Uri MediaStore
        // saved the image under.
        photoFile = new File(absolutePath);

        ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues).build();
        // imageCapture is set in bindCamera; until the camera is bound a tap does nothing. Callbacks
        // run on the main executor, so the Toast and startActivity are on the UI thread.
        if (imageCapture == null) return;
        imageCapture.takePicture(outputFileOptions, getExecutor(), new ImageCapture.OnImageSavedCallback() {
            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                Toast.makeText(CameraActivity.this, "Image saved", Toast.LENGTH_SHORT).show();
                if(photoFile!=null) {
                    Intent intent = new Intent(CameraActivity.this, XMemberProfile.class);
                    intent.putExtra("imageUri", outputFileResults.getSavedUri());
                    startActivity(intent);
                }
            }

            @Override
            public void onError(ImageCaptureException exception) {
                Toast.makeText(CameraActivity.this, "Error: "+exception.getMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The main-thread executor is used both for the provider listener and for capture callbacks,
     * so all of this code runs on the UI thread.
     */
    private Executor getExecutor(){
        return ContextCompat.getMainExecutor(this);
    }


    /**
     * Called from the future's own listener, so get() returns at once. An ExecutionException or
     * InterruptedException is only printed, which leaves the camera unbound and imageCapture null.
     */
    private void startCamera(){
        try {
            bindCamera(cameraProviderFuture.get());
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    //Bind in Camera object

    @SuppressLint("RestrictedApi")
    private void bindCamera(ProcessCameraProvider cameraProvider){
        // Unbinding first clears use cases from any earlier bind, so this can run again without a
        // conflict.
        cameraProvider.unbindAll();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // CAPTURE_MODE_MINIMIZE_LATENCY favors a fast shutter over image quality.
        imageCapture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();

        Recorder recorder = new Recorder.Builder()
                .setQualitySelector(QualitySelector.from(Quality.HD))
                .build();

        VideoCapture videoCapture = VideoCapture.withOutput(recorder);
        // Binding to this activity's lifecycle starts and stops the camera along with the
        // activity, so no manual release is needed.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, videoCapture);
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onClick(View v) {
        // Only the capture button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.bCapture:
                capturePhoto();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        captureButton=findViewById(R.id.bCapture);
        previewView=findViewById(R.id.previewView);
        captureButton.setOnClickListener(this);
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // getInstance returns a future; the listener binds the camera on the main thread once the
        // provider is available.
        cameraProviderFuture.addListener(() -> {startCamera();}, getExecutor());
    }


}

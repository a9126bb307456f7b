// Stands in for CameraX (androidx.camera:camera-core), which no registry here serves: the camera that
// ProcessCameraProvider.bindToLifecycle returns.
package androidx.camera.core;

public interface Camera {
}

// Stands in for CameraX (androidx.camera:camera-core), which no registry here serves: the base of the
// use cases that ProcessCameraProvider binds.
package androidx.camera.core;

public abstract class UseCase {
}

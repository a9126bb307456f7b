// Stands in for CameraX (androidx.camera:camera-video), which no registry here serves: only the members
// the app calls.
package androidx.camera.video;

public final class Quality {
    public static final Quality HD = new Quality();

    private Quality() {
    }
}

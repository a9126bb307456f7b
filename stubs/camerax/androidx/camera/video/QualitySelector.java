// Stands in for CameraX (androidx.camera:camera-video), which no registry here serves: only the members
// the app calls.
package androidx.camera.video;

public final class QualitySelector {
    private final Quality quality;

    private QualitySelector(Quality quality) {
        this.quality = quality;
    }

    public static QualitySelector from(Quality quality) {
        return new QualitySelector(quality);
    }
}

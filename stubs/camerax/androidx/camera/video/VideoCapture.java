// Stands in for CameraX (androidx.camera:camera-video), which no registry here serves: only the members
// the app calls.
package androidx.camera.video;

import androidx.camera.core.UseCase;

public final class VideoCapture extends UseCase {
    private final Recorder output;

    private VideoCapture(Recorder output) {
        this.output = output;
    }

    public static VideoCapture withOutput(Recorder output) {
        return new VideoCapture(output);
    }
}

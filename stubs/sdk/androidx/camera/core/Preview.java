// Stand-in for CameraX (androidx.camera, not served by any registry here): a preview use case that
// knows where it would show; no frames flow.
package androidx.camera.core;

/** The camera's preview stream, shown on a surface provider (a PreviewView). */
public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** A place the preview is shown on. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}

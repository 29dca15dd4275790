// Stand-in for CameraX (androidx.camera, not served by any registry here): picks a camera by the
// way its lens faces.
package androidx.camera.core;

/** Which camera to bind: the lens facing the user (front, 0) or away (back, 1), as in CameraX. */
public final class CameraSelector {
    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public static final class Builder {
        private int lensFacing = 1; // back

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}

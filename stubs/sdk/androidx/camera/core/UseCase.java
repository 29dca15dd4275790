// Stand-in for CameraX (androidx.camera, not served by any registry here): the phone's camera is a
// device, so no frames flow; ProcessCameraProvider keeps which use cases are bound to which lens.
package androidx.camera.core;

/** What a camera is bound for (here only the preview). */
public abstract class UseCase {
}

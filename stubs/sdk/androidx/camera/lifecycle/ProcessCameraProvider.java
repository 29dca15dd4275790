// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle, not served by any
// registry here). The phone's camera is a device: no frames flow, but what is bound stays real
// state: which use cases, for which lifecycle, from which lens; a destroyed lifecycle's use cases
// are unbound, as CameraX does.
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.List;

/** The process's cameras, bound to lifecycles. */
public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    /** A use case bound to a lifecycle and the lens it streams from. */
    private record Binding(LifecycleOwner owner, int lensFacing, UseCase useCase) {
    }

    private final List<Binding> bound = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    /** The provider, ready at once (CameraX initialises it in the background). */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized void bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) bound.add(new Binding(owner, selector.getLensFacing(), useCase));
        owner.getLifecycle().addObserver((androidx.lifecycle.LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                synchronized (this) {
                    bound.removeIf(binding -> binding.owner() == source);
                }
            }
        });
    }

    public synchronized void unbindAll() {
        bound.clear();
    }

    /** The stand-in's state: the lens of the last bound use case, or null when nothing is bound. */
    public synchronized Integer getBoundLensFacing() {
        return bound.isEmpty() ? null : bound.get(bound.size() - 1).lensFacing();
    }
}

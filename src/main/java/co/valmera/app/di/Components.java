package co.valmera.app.di;

import android.app.Application;

/**
 * Builds the Dagger component; Java, since Dagger writes DaggerActivityComponent after the Kotlin
 * sources are compiled.
 */
public final class Components {

    private Components() {
    }

    public static ActivityComponent create(Application application) {
        return DaggerActivityComponent.builder().appModule(new AppModule(application)).build();
    }
}

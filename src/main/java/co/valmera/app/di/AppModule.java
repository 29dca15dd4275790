package co.valmera.app.di;

import android.app.Application;
import android.content.Context;

import co.valmera.app.R;
import co.valmera.app.data.network.ApiService;
import co.valmera.app.data.network.retrofit.RxErrorHandlingCallAdapterFactory;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import data.AppDataManager;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import schedulers.AppSchedulerProvider;
import schedulers.SchedulerProvider;

/**
 * The app-wide objects: the data layer, its backend client and the schedulers.
 */
@Module
public class AppModule {

    /** A run sets this property to point the app at its own backend; otherwise the base_url setting holds. */
    public static final String BASE_URL_PROPERTY = "valmera.baseUrl";

    private final Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    /** The backend's address: the run's property, else the base_url setting. */
    public static String baseUrl(Context context) {
        return System.getProperty(BASE_URL_PROPERTY, context.getString(R.string.base_url));
    }

    @Provides
    Context provideContext() {
        return application;
    }

    @Provides
    @Singleton
    ApiService provideApiService(Context context) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl(context))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @Provides
    @Singleton
    DataManager provideDataManager(AppDataManager dataManager) {
        return dataManager;
    }

    @Provides
    @Singleton
    SchedulerProvider provideSchedulerProvider() {
        return new AppSchedulerProvider();
    }

    @Provides
    CompositeDisposable provideCompositeDisposable() {
        return new CompositeDisposable();
    }
}

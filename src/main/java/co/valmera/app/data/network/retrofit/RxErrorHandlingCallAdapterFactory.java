/*
 * Wraps Retrofit's stock RxJava2 call adapter so failures arrive as RetrofitException. The
 * factory's get asks the stock factory for an adapter and, when there is one, returns a delegate
 * that keeps the same response type and adds error mapping to the adapted result.
 */
package co.valmera.app.data.network.retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Wraps RxJava2's call adapter so that every failed call reaches its subscriber as a
 * {@link RetrofitException}.
 */
public final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

    private final RxJava2CallAdapterFactory original = RxJava2CallAdapterFactory.create();

    public static CallAdapter.Factory create() {
        return new RxErrorHandlingCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        @SuppressWarnings("unchecked")
        CallAdapter<Object, Object> wrapped = (CallAdapter<Object, Object>) original.get(returnType, annotations, retrofit);
        // A null from the stock factory means it does not handle this return type, and returning
        // null lets Retrofit try the next factory.
        if (wrapped == null) return null;
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return wrapped.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = wrapped.adapt(call);
                // Only an Observable gets the mapping. Any other adapted type is returned as the
                // stock adapter built it.
                if (adapted instanceof Observable) {
                    // RetrofitException.from returns an existing RetrofitException unchanged, so
                    // an error is never wrapped twice. A 401 HttpException becomes Kind.HTTP with
                    // status code 401, so canRetry is true.
                    return ((Observable<?>) adapted).onErrorResumeNext(
                            (Throwable t) -> Observable.error(RetrofitException.from(t)));
                }
                return adapted;
            }
        };
    }
}

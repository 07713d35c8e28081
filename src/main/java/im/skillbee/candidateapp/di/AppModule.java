/*
 * Process-wide providers: one SharedPreferences file, and one Retrofit ApiService whose OkHttp
 * client stamps every request with the stored access token. Both are Singleton, so every screen
 * shares the same instances.
 */
package im.skillbee.candidateapp.di;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import im.skillbee.candidateapp.BaseApplication;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.network.ApiService;
import im.skillbee.candidateapp.utils.Constants;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class AppModule {
    /**
     * Preference key under which the refresh token is read; its text matches the Named qualifier
     * below.
     */
    static final String REFRESH_TOKEN = "refreshToken";

    @Provides
    @Singleton
    static SharedPreferences providePreferences(BaseApplication application) {
        return application.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Unscoped, so each injection reads the value stored at that moment, falling back to an empty
     * string.
     */
    @Provides
    @Named("refreshToken")
    static String provideRefreshToken(SharedPreferences preferences) {
        return preferences.getString(REFRESH_TOKEN, "");
    }

    /** Every call carries the stored access token. */
    @Provides
    @Singleton
    static ApiService provideApi(BaseApplication application, SharedPreferences preferences) {
        // The interceptor reads the token from preferences on every request rather than once, so a
        // token saved later takes effect without rebuilding the client. header replaces any
        // Authorization value the call already set.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", preferences.getString(Constants.ACCESS_TOKEN, "")).build()))
                .build();
        // Gson converts the bodies and the RxJava 2 adapter lets ApiService methods return Rx
        // types. Retrofit rejects a base URL whose path does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(application.getString(R.string.base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}

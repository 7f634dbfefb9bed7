/*
 * Builds Retrofit service proxies for three backends (the tracking API, the app server and the
 * scheduler), each using its own new OkHttpClient with 30-second connect and read timeouts. The
 * public factory methods differ only in base URL and in whether Basic credentials are attached.
 * Every base URL, and the socket URL for callers that use resolveUrl, can be moved to another host
 * through the "telvarix.server" system property.
 */
package app.telvarix.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitGenerator {

    private static final String TRACKING_BASE_URL = "https://api.tracking.example/api/";
    private static final String APP_BASE_URL = "https://api.example/api/v1/index.php/";
    private static final String SCHEDULER_BASE_URL = "https://api.tracking.example:8300/";
    public static final String SOCKET_URL = "wss://api.tracking.example/api/socket";

    /**
     * Returns the literal URL, or, when the system property "telvarix.server" is set, the same
     * path on that property's scheme, host and port.
     */
    public static String resolveUrl(String literal) {
        // An unset or empty property leaves the literal untouched, which is the normal app path.
        String server = System.getProperty("telvarix.server");
        if (server == null || server.isEmpty())
            return literal;
        // HttpUrl.get throws IllegalArgumentException when the property is not a valid http or
        // https URL.
        HttpUrl target = HttpUrl.get(server);
        // Strips the scheme and authority and keeps the path: for the socket URL this leaves
        // "/api/socket", and the scheduler URL loses its 8300 port together with its host.
        String path = literal.replaceFirst("^[a-zA-Z]+://[^/]*", "");
        // Socket literals map http to ws and https to wss, so a property using http on port 8080
        // turns the socket URL into ws on port 8080 with the same path.
        String scheme = literal.startsWith("ws") ? target.scheme().replace("http", "ws") : target.scheme();
        // The port is always written out, because HttpUrl.port() returns the scheme's default when
        // none was given; the literal paths end in "/", as Retrofit's baseUrl requires.
        return scheme + "://" + target.host() + ":" + target.port() + (path.isEmpty() ? "/" : path);
    }

    public static <S> S createWithAuthentication(Class<S> serviceClass, String username, String password) {
        return create(serviceClass, TRACKING_BASE_URL, username, password);
    }

    public static <S> S createWithoutAuthentication(Class<S> serviceClass) {
        return create(serviceClass, APP_BASE_URL, null, null);
    }

    public static <S> S createWithAuthenticationForTrack(Class<S> serviceClass, String username, String password) {
        return create(serviceClass, APP_BASE_URL, username, password);
    }

    public static <S> S createForScheduler(Class<S> serviceClass) {
        return create(serviceClass, SCHEDULER_BASE_URL, null, null);
    }

    /**
     * Credentials are attached only when both username and password are non-null; if either is
     * null, requests carry no Authorization header.
     */
    private static <S> S create(Class<S> serviceClass, String baseUrl, String username, String password) {
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        if (username != null && password != null) {
            final String credentials = Credentials.basic(username, password);
            // header() replaces any Authorization header a service method set itself, so every
            // request made through this client sends these Basic credentials.
            client.addInterceptor(chain -> {
                Request request = chain.request().newBuilder()
                        .header("Authorization", credentials)
                        .build();
                return chain.proceed(request);
            });
        }
        // Passes the base URL through resolveUrl, so the system property applies to all four
        // factories.
        return new Retrofit.Builder()
                .baseUrl(resolveUrl(baseUrl))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}

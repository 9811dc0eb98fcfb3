package unnamed

import android.content.Context
import com.google.gson.JsonArray
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * Makes the app's Retrofit services: JSON through Gson, calls as RxJava 2 Observables or suspend
 * functions, HTTPS limited to TLS 1.2 (TlsSocketFactory).
 */
object ApiClient {

    /** The report upload (ReportManager). */
    interface ReportService {
        @POST("api/report")
        suspend fun callReport(@Body logs: JsonArray): ReportReply
    }

    /** The upload's answer; code 200 means the logs were kept. */
    class ReportReply(val code: Int)

    /** The HTTP client of the REST and socket connections. */
    @JvmStatic
    fun httpClient(): OkHttpClient {
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trust.init(null as KeyStore?)
        return OkHttpClient.Builder()
                .sslSocketFactory(TlsSocketFactory(), trust.trustManagers[0] as X509TrustManager)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
    }

    /** A service of the dispatch server (AppSettings.getServerLocation()). */
    @JvmStatic
    fun <T> createApi(context: Context, service: Class<T>): T =
            createApi(AppSettings.getInstance(context).serverLocation, service)

    /** A service at a base URL. */
    @JvmStatic
    fun <T> createApi(url: String, service: Class<T>): T = Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(httpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)
}

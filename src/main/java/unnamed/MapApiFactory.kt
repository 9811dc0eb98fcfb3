package unnamed

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Makes the MapService for a base URL. Every request carries the fleet id, map token and channel
 * as the "fleetId", "token" and "channel" headers, which the proxy routes check. The Google host is
 * replaced by the system property "maps.googleapis.host" when it is set, which runs and tests point
 * at the stand-in.
 */
object MapApiFactory {
    const val GOOGLE_HOST = "https://maps.googleapis.com"
    const val GOOGLE_HOST_PROPERTY = "maps.googleapis.host"

    fun createService(useProxy: Boolean, baseUrl: String, fleetId: String?, token: String?, channel: String?): MapService {
        var url = baseUrl
        val googleHost = System.getProperty(GOOGLE_HOST_PROPERTY)
        if (googleHost != null && url.startsWith(GOOGLE_HOST)) url = googleHost + url.substring(GOOGLE_HOST.length)
        if (!url.endsWith("/")) url += "/"
        val client = ApiClient.httpClient().newBuilder()
                .addInterceptor { chain ->
                    val request = chain.request().newBuilder()
                    fleetId?.let { request.header("fleetId", it) }
                    token?.let { request.header("token", it) }
                    channel?.let { request.header("channel", it) }
                    chain.proceed(request.build())
                }
                .build()
        return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(MapService::class.java)
    }
}

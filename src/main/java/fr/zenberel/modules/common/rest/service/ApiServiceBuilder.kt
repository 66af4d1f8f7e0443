/*
 * Builds Retrofit services for Config.apiBaseUrl as it stands at build time, converting bodies
 * with Jackson.
 */
package fr.zenberel.modules.common.rest.service

import android.os.Handler
import android.os.Looper
import fr.zenberel.modules.common.config.Config
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory

class ApiServiceBuilder {

    /**
     * Callbacks run on the main thread.
     */
    fun <S> build(serviceClass: Class<S>): S {
        // Callbacks posted here run on the main looper, so callers may touch views, and tests must
        // idle that looper.
        val mainHandler = Handler(Looper.getMainLooper())
        return Retrofit.Builder()
                .baseUrl(Config.apiBaseUrl)
                .addConverterFactory(JacksonConverterFactory.create())
                .callbackExecutor { mainHandler.post(it) }
                .build()
                .create(serviceClass)
    }
}

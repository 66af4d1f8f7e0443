/*
 * Gives each repository a Retrofit service of type S, built once in its constructor, and makeCall,
 * which runs a call asynchronously and reports the outcome through an ApiCache.Callback.
 */
package fr.zenberel.modules.common.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import org.joda.time.DateTime
import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

abstract class BaseRepository<S>(serviceClass: Class<S>, builder: ApiServiceBuilder) {

    protected val service: S = builder.build(serviceClass)

    /**
     * Runs the call and reports the body, or onDataNotRetrieved on an HTTP error or a failure.
     */
    protected fun <T> makeCall(call: Call<T>, maxCache: Int, callback: ApiCache.Callback<T>) {
        call.enqueue(object : retrofit2.Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                // A successful response with an empty body still counts as a failure.
                if (response.isSuccessful && body != null) {
                    // Expiry is now plus maxCache seconds, so NO_CACHE (0) expires at once;
                    // wasInCache is false because makeCall only reports network data.
                    callback.onDataRetrieved(body, DateTime.now().plusSeconds(maxCache), false, null)
                } else {
                    callback.onDataNotRetrieved(HttpException(response))
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                callback.onDataNotRetrieved(t as? Exception ?: Exception(t))
            }
        })
    }
}

/*
 * Declares the Retrofit endpoint that posts a Follower as the request body for one newsletter
 * source.
 */
package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.newsletter.core.model.Follower
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Newsletter service
 */
interface NewsletterService {

    /**
     * sourceId fills the path placeholder, so 42 gives newsletter/42/register.
     */
    @POST("newsletter/{sourceId}/register")
    fun registerFollower(@Path("sourceId") sourceId: Long, @Body follower: Follower): Call<ResponseBody>
}

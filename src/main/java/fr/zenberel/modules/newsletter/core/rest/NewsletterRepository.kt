/*
 * Sends follower registrations through the inherited makeCall, pairing the Retrofit request with a
 * cache limit and an ApiCache callback typed to the raw response body.
 */
package fr.zenberel.modules.newsletter.core.rest

import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.rest.BaseRepository
import fr.zenberel.modules.common.rest.service.ApiServiceBuilder
import fr.zenberel.modules.newsletter.core.model.Follower
import okhttp3.ResponseBody

class NewsletterRepository : BaseRepository<NewsletterService>(NewsletterService::class.java, ApiServiceBuilder()) {

    fun registerFollower(sourceId: Long, follower: Follower, maxCache: Int, callback: ApiCache.Callback<ResponseBody>) {
        // The Retrofit call object is only built here; makeCall, not this class, decides how it
        // runs.
        makeCall(service.registerFollower(sourceId, follower), maxCache, callback)
    }
}

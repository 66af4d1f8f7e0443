/*
 * Keeps per-source subscription-prompt state in Hawk and registers followers through the
 * repository. Each key is a prefix followed by sourceId, so the source id must be set before any
 * call. increaseStartCount and askAgainLater feed shouldAsk, and a successful registration sets
 * the never-ask flag.
 */
package fr.zenberel.modules.newsletter.core

import com.orhanobut.hawk.Hawk
import fr.zenberel.modules.common.AbstractManager
import fr.zenberel.modules.common.cache.ApiCache
import fr.zenberel.modules.common.cache.CacheStrategy
import fr.zenberel.modules.newsletter.core.model.Follower
import fr.zenberel.modules.newsletter.core.rest.NewsletterRepository
import okhttp3.ResponseBody
import org.joda.time.DateTime
import org.joda.time.LocalDate

open class NewslettersManager : AbstractManager() {

    companion object {

        private const val START_COUNT_BEFORE_ASK = 2
        private const val ASK_LATER_DELAY = 3

        private const val KEY_START_COUNT = "KEY_START_COUNT_"
        private const val KEY_NEVER_ASK_FLAG = "KEY_NEVER_ASK_FLAG_"
        private const val KEY_ASK_AGAIN_DAY = "KEY_ASK_AGAIN_DAY_"

    }

    private val repository: NewsletterRepository = NewsletterRepository()

    fun registerFollower(
        follower: Follower,
        callback: ApiCache.Callback<Boolean>
    ) {
        repository.registerFollower(sourceId, follower, CacheStrategy.NO_CACHE, object : ApiCache.Callback<ResponseBody> {
            override fun onDataRetrieved(data: ResponseBody, expirationDate: DateTime, wasInCache: Boolean, e: Exception?) {
                // On success the popup is turned off for this source before the caller hears back,
                // and the response body is reduced to true.
                neverAskAgain()
                callback.onDataRetrieved(true, expirationDate, wasInCache, e)
            }

            override fun onDataNotRetrieved(e: Exception?) {
                callback.onDataNotRetrieved(e)
            }
        })
    }

    fun shouldAsk(): Boolean {
        if (shouldNeverAskAgain()) return false
        if (startCount < START_COUNT_BEFORE_ASK) return false
        // When no day is stored, the getter defaults to today, which is not after today, so this
        // check passes. After askAgainLater on day D, the popup stays hidden through D+2 and may
        // show again from D+3.
        if (dayToAskAgain.isAfter(LocalDate.now())) return false
        return true
    }

    fun increaseStartCount() {
        // A missing count reads as 0, so the first call stores 1.
        Hawk.put(KEY_START_COUNT + sourceId, startCount + 1)
    }

    fun askAgainLater() {
        Hawk.put(KEY_ASK_AGAIN_DAY + sourceId, LocalDate.now().plusDays(ASK_LATER_DELAY))
    }

    fun neverAskAgain() {
        Hawk.put(KEY_NEVER_ASK_FLAG + sourceId, true)
    }

    private val startCount: Int
        get() = Hawk.get(KEY_START_COUNT + sourceId, 0)

    private val dayToAskAgain: LocalDate
        get() = Hawk.get(KEY_ASK_AGAIN_DAY + sourceId, LocalDate.now())

    private fun shouldNeverAskAgain(): Boolean {
        return Hawk.get(KEY_NEVER_ASK_FLAG + sourceId, false)
    }

}

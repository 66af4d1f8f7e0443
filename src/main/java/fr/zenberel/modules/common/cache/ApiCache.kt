/*
 * Holds the callback that reports fetched data with its expiry, or a failure.
 */
package fr.zenberel.modules.common.cache

import org.joda.time.DateTime

class ApiCache {

    interface Callback<T> {

        fun onDataRetrieved(data: T, expirationDate: DateTime, wasInCache: Boolean, e: Exception?)

        fun onDataNotRetrieved(e: Exception?)
    }
}

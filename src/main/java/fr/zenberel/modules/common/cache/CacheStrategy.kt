package fr.zenberel.modules.common.cache

object CacheStrategy {

    /**
     * Seconds a response may be kept: none.
     */
    const val NO_CACHE = 0
}

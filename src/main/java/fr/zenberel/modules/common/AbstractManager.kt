/*
 * Stores a source id for subclasses, set through setSourceId.
 */
package fr.zenberel.modules.common

abstract class AbstractManager {

    @JvmField
    protected var sourceId: Long = 0

    fun setSourceId(sourceId: Long) {
        this.sourceId = sourceId
    }
}

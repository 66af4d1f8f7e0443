/*
 * Lists the module kinds; a factory reports its kind through getType.
 */
package fr.zenberel.modules.common.modules

enum class ModuleType {
    NEWSLETTER
}

/*
 * Declares one method returning a nullable HashMap from strings to strings.
 */
package com.landaren.combo.base

interface IComboModuleFactory {
    fun loadSupportModules(): HashMap<String, String>?
}

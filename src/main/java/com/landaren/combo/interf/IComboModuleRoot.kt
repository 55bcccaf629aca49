package com.landaren.combo.interf

/**
 * What every typed module of MHYCombo has.
 */
interface IComboModuleRoot {
    fun init()

    fun setEnv()
}

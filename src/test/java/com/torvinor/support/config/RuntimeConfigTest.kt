/*
 * Checks that RuntimeConfig's load reads top-level keys and extensionValue reads keys of the
 * nested "ext" object, with an empty string or an absent key giving null.
 */
package com.torvinor.support.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RuntimeConfigTest {

    @Test
    fun emptyMissingAndAbsentValuesGiveNull() {
        val config = RuntimeConfig("""{"game":"","client_type":"2","ext":{"channel_id":"","jar_name":"x"}}""")
        assertNull(config.load("game"))
        assertNull(config.load("absent"))
        assertNull(config.extensionValue("channel_id"))
        assertNull(config.extensionValue("absent"))
        assertEquals("x", config.extensionValue("jar_name"))
        assertEquals("2", config.load("client_type"))
        // Even with no "ext" object at all, an extension lookup gives null.
        assertNull(RuntimeConfig("""{"game":"g"}""").extensionValue("jar_name"))
    }
}

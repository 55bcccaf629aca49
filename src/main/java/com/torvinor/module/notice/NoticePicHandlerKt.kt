/*
 * Returns a LinkedHashMap's oldest key; throws NoSuchElementException when empty.
 */
package com.torvinor.module.notice

fun <K, V> LinkedHashMap<K, V>.getHead() : K {
    return entries.iterator().next().key
}

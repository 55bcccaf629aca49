/*
 * Static helpers that each forward to one platform call: they build a comparator-ordered priority
 * queue, cast to and read from a MediaParser InputReader, and create a class loader that searches
 * its own path before its parent; no state is shared.
 */
package com.google.firebase

import android.media.MediaParser.InputReader
import dalvik.system.DelegateLastClassLoader
import java.util.Comparator
import java.util.PriorityQueue

class TimestampExternalSyntheticApiModelOutline0 {
    companion object {
        @JvmStatic
        fun <T> createPriorityQueue(comparator: Comparator<in T>): PriorityQueue<T> {
            val priorityQueue = PriorityQueue<T>(comparator)
            return priorityQueue
        }

        @JvmStatic
        fun noOp() {
            // no operation
        }

        @JvmStatic
        fun noOpSecond() {
            // second no operation
        }

        @JvmStatic
        fun asInputReader(objectReference: Any): InputReader {
            // Throws ClassCastException when the object is not an InputReader.
            return objectReference as InputReader
        }

        @JvmStatic
        fun createClassLoader(pathList: String, parent: ClassLoader): DelegateLastClassLoader {
            return DelegateLastClassLoader(pathList, parent)
        }

        @JvmStatic
        fun lengthOf(reader: InputReader): Long {
            // The length is -1 when it is unknown.
            return reader.length
        }

        @JvmStatic
        fun readInto(reader: InputReader, buffer: ByteArray, offset: Int, length: Int): Int {
            // Returns the number of bytes read, or -1 once the input has ended.
            return reader.read(buffer, offset, length)
        }
    }
}

// Stand-in for the uni-app runtime's UTS language support (io.dcloud.uts), which no registry serves:
// the types and Number helpers that the plugin's Kotlin is written on, with only the members it calls.
package io.dcloud.uts

open class UTSObject

open class UTSJSONObject

annotation class JsonNotNull

/** An array of the script side: a list whose length is a Number. */
open class UTSArray<E> : ArrayList<E>() {
	val length: Number get() = size

	fun push(vararg items: E): Number {
		addAll(items)
		return size
	}
}

fun <E> _uA(vararg items: E): UTSArray<E> = UTSArray<E>().apply { addAll(items) }

/** A map built from an array of [key, value] arrays. */
open class Map<K, V>(entries: UTSArray<UTSArray<Any?>>) {
	private val values = LinkedHashMap<K, V>()

	init {
		@Suppress("UNCHECKED_CAST")
		for (entry in entries) values[entry[0] as K] = entry[1] as V
	}

	operator fun get(key: K): V? = values[key]
}

open class Date {
	companion object {
		/** Milliseconds since the epoch. */
		fun now(): Number = System.currentTimeMillis()
	}
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun numberEquals(a: Number, b: Number): Boolean = a.toDouble() == b.toDouble()

/** A whole number prints without a fraction, in the given radix. */
fun Number.toString(radix: Number): String {
	val value = toDouble()
	// A fraction ignores the radix and prints in decimal, unlike JavaScript's Number toString,
	// which writes the fraction in the given radix.
	return if (value % 1.0 == 0.0) java.lang.Long.toString(value.toLong(), radix.toInt()) else value.toString()
}

/** A callback that the runtime hands in from page script; it is invoked with the result. */
fun interface UTSCallback {
	fun invoke(res: Any?)
}

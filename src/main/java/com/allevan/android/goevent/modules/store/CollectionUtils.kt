/*
 * Copy-on-write helpers: each copies the receiver into a new mutable collection, applies the
 * transform to that copy and returns it, so the receiver is left unchanged.
 */
package com.allevan.android.goevent.modules.store

fun <E> Set<E>.copying(transform: (MutableSet<E>).() -> Unit) : Set<E>{
    val copy = toMutableSet()
    copy.transform()
    return copy
}

fun <E> List<E>.copying(transform: (MutableList<E>).() -> Unit) : List<E>{
    val copy = toMutableList()
    copy.transform()
    return copy
}

fun <K : Any, V : Any> Map<K, V>.copying(transform: (MutableMap<K, V>).() -> Unit) : Map<K, V> {
    val map = this.toMutableMap()
    map.transform()
    return map
}

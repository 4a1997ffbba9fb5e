package unnamed

import java.util.Collections

/**
 * Sorts the list in place; elements the comparator ranks equal keep their order.
 */
fun <T> MutableList<T>.sortWith(comparator: Comparator<in T>) {
    if (size > 1) Collections.sort(this, comparator)
}

@JvmName("sortListWith")
fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) {
    list.sortWith(comparator)
}

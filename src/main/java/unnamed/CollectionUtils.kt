package unnamed

/**
 * In-place list edits that do nothing on an empty list.
 */
object CollectionUtils {

    fun <T> removeAll(list: MutableList<T>, predicate: (T) -> Boolean): Boolean {
        return list.removeAll(predicate)
    }

    fun <T> removeFirst(list: MutableList<T>): T? {
        return if (list.isEmpty()) null else list.removeAt(0)
    }

    fun <T> removeLast(list: MutableList<T>): T? {
        return if (list.isEmpty()) null else list.removeAt(list.size - 1)
    }
}

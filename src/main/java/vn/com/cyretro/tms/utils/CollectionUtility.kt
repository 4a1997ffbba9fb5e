/*
 * Holds a nullable ArrayList and offers chained checks on it: doIfEmpty and doIfPresent each
 * return the same instance so calls can be strung together, and get or size read the result
 * afterwards. Instances come only from the companion's with methods, as both constructors are
 * private.
 */
package vn.com.cyretro.tms.utils

class CollectionUtility<T> private constructor(private val collections: ArrayList<T>?) {

    private constructor(vararg collection: T) : this(arrayListOf(*collection))

    companion object {
        // True only when called with no arguments; a single null argument still counts as an
        // element.
        fun <T> isNullOrEmpty(vararg collection: T): Boolean {
            return collection.isEmpty()
        }

        fun <T> isNullOrEmpty(collection: ArrayList<T>? = null): Boolean {
            return collection.isNullOrEmpty()
        }

        // Wraps the whole array as a single element
        fun <T> with(vararg collection: T): CollectionUtility<Array<out T>> {
            return CollectionUtility<Array<out T>>(collection)
        }

        fun <T> with(collection: ArrayList<T>?): CollectionUtility<T> {
            return CollectionUtility(collection)
        }
    }

    fun doIfEmpty(consumer: () -> Unit): CollectionUtility<T> {
        if (this.collections.isNullOrEmpty()) {
            consumer()
        }
        return this
    }

    /**
     * The consumer receives the held list itself, so changes it makes are seen by later get calls.
     */
    fun doIfPresent(consumer: (ArrayList<T>) -> Unit): CollectionUtility<T> {
        if (!this.collections.isNullOrEmpty()) {
            consumer(this.collections ?: return this)
        }
        return this
    }

    fun get(): ArrayList<T>? {
        return this.collections
    }

    fun get(defaultCollections: ArrayList<T>?): ArrayList<T>? {
        return if (!this.collections.isNullOrEmpty()) this.collections else defaultCollections
    }

    fun size(): Int {
        return if (this.collections.isNullOrEmpty()) 0 else this.collections?.size ?: 0
    }


}

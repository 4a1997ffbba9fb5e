package unnamed

object StringEqualityUtil {

    /**
     * Two texts are equal when both are null or they match, optionally ignoring case.
     */
    fun equals(first: String?, second: String?, ignoreCase: Boolean): Boolean {
        return first.equals(second, ignoreCase)
    }
}

/*
 * Gives null-safe text helpers for initials, accent removal and capitalization, plus a fluent
 * wrapper whose doIfEmpty and doIfPresent return the same instance for chaining. Every helper
 * counts a whitespace-only string as empty via isNullOrEmpty.
 */
package vn.com.cyretro.tms.utils

import java.text.Normalizer
import java.util.regex.Pattern

class StringUtility private constructor(private val value: String?) {

    companion object {

        private const val TAG = "StringUtility"

        fun isNullOrEmpty(value: String?): Boolean {
            return value.isNullOrEmpty() || value.isBlank()
        }

        fun with(value: String?): StringUtility {
            return StringUtility(value)
        }

        /**
         * Takes the first space-separated word and returns its first character uppercased and
         * stripped of accents: "ánh dương" gives "A".
         */
        fun getFirstCharacter(value: String?): String? {
            if (isNullOrEmpty(value)) return null
            return stripAccents(
                value?.trim()?.split(" ")?.firstOrNull()?.trim()?.substring(0, 1)?.toUpperCase()
            )
        }

        fun getLastCharacter(value: String?): String? {
            if (isNullOrEmpty(value)) return null
            return stripAccents(
                value?.trim()?.split(" ")?.lastOrNull()?.substring(0, 1)?.toUpperCase()
            )
        }


        fun stripAccents(value: String?): String? {
            if (isNullOrEmpty(value)) return null
            // NFD splits letters like "ắ" into a base letter plus combining marks, which the
            // pattern then deletes.
            val temp = Normalizer.normalize(value, Normalizer.Form.NFD)
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            return pattern.matcher(temp).replaceAll("")
        }

        fun removeAllUnicode(value: String?): String {
            if (isNullOrEmpty(value)) return ""
            // Lowercasing comes before replacing the stroked d so an uppercase one is caught too;
            // NFD leaves that letter whole, hence the explicit mapping: "Đà Nẵng" becomes
            // "danang".
            val temp = value?.trim()?.toLowerCase()
                ?.replace(" ", "")
                ?.replace("\u0111", "d")
                ?: return ""

            val normalized = Normalizer.normalize(temp, Normalizer.Form.NFD)
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            return pattern.matcher(normalized).replaceAll("")

        }


    }

    fun doIfEmpty(consumer: () -> Unit): StringUtility {
        if (isNullOrEmpty(this.value)) {
            consumer()
        }
        return this
    }

    fun doIfPresent(consumer: (String) -> Unit): StringUtility {
        if (!isNullOrEmpty(this.value)) {
            consumer(this.value ?: return this)
        }
        return this
    }

    /**
     * Uppercases the first letter after each run of whitespace, leaving other letters as they are;
     * non-letters before it keep the flag set, so "(hi there" becomes "(Hi There".
     */
    fun capitalize(): String? {
        if (isNullOrEmpty(value)) return ""
        val result = StringBuilder()
        var convertNext = true

        value?.toCharArray()?.forEach {
            if (convertNext && Character.isLetter(it)) {
                result.append(Character.toUpperCase(it))
                convertNext = false
                return@forEach
            }
            if (Character.isWhitespace(it)) {
                convertNext = true
            }
            result.append(it)
        }

        return result.toString()
    }
}

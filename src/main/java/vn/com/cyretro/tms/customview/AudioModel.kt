/*
 * Declares a mutable, nullable download link and stopped flag for audio items.
 */
package vn.com.cyretro.tms.customview

interface AudioModel {
    var linkDownload: String?
    var isAudioStopped: Boolean?
}

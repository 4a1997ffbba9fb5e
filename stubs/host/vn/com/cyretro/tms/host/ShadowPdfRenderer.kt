/*
 * Robolectric shadows of PdfRenderer and its Page: page sizes are read once from the file's text,
 * and each opened Page takes its size from that list by index.
 */
package vn.com.cyretro.tms.host

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The device's PDF renderer on the host, which has none: it reads the document's pages and their
 * sizes (MediaBox, in points as on a device) from the file; a page renders as a blank sheet.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer

    /** Width and height of each page, in document order. */
    var pages: List<Pair<Int, Int>> = emptyList()
        private set

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) = read(input)

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor, params: LoadParams?) = read(input)

    private fun read(input: ParcelFileDescriptor) {
        // The descriptor stays open: the caller closes it.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF")) throw IOException("not a PDF document")
        pages = Regex("""obj\s*<<(.*?)>>\s*(?:stream|endobj)""", RegexOption.DOT_MATCHES_ALL).findAll(text)
            .map { it.groupValues[1] }
            .filter { Regex("""/Type\s*/Page\b(?!s)""").containsMatchIn(it) }
            .map { page ->
                Regex("""/MediaBox\s*\[\s*([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s+([-\d.]+)\s*]""").find(page)?.destructured
                    ?.let { (x0, y0, x1, y1) -> (x1.toDouble() - x0.toDouble()).toInt() to (y1.toDouble() - y0.toDouble()).toInt() }
                    ?: (612 to 792)
            }.toList()
    }

    @Implementation
    fun getPageCount(): Int = pages.size

    @Implementation
    fun shouldScaleForPrinting(): Boolean = false

    @Implementation
    fun openPage(index: Int): PdfRenderer.Page {
        if (index !in pages.indices) throw IllegalArgumentException("Invalid page index")
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, real),
            ClassParameter.from(Int::class.javaPrimitiveType, index)
        )
    }

    @Implementation
    fun close() {
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private var index = 0
    private var size = 0 to 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.index = index
        size = Shadow.extract<ShadowPdfRenderer>(renderer).pages[index]
    }

    @Implementation
    fun getIndex(): Int = index

    @Implementation
    fun getWidth(): Int = size.first

    @Implementation
    fun getHeight(): Int = size.second

    @Implementation
    fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // Unlike Android, which draws the page's content into the bitmap, this stub only fills it
        // with white.
        destination.eraseColor(Color.WHITE)
    }

    @Implementation
    fun close() {
    }
}

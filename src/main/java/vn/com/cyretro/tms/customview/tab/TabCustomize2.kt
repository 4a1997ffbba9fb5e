/*
 * Draws a row of equal-width text tabs with a sliding selector and keeps it in step with a
 * ViewPager. setUpTab waits for the first global layout so the view's width is known. It then
 * creates one TextView per title, sizes the selector to the width divided by the number of titles
 * and colours the texts. A tab click or a page change updates _currentIndex, slides the selector
 * to the index times its width and recolours the tabs; a click also moves the pager. Child views
 * are looked up through getters, and colours and backgrounds come from styled attributes read at
 * construction.
 */
package vn.com.cyretro.tms.customview.tab

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.common.MISACommon

class TabCustomize2 : FrameLayout {

	/**
	 * Null until setUpWithViewpager is called; until then, tab clicks only move the selector and
	 * change the colours.
	 */
	private var _viewPager: ViewPager? = null
	/**
	 * Index of the selected tab, shared by click handling, page-change handling and
	 * setTextSelected. It starts at 0 and is replaced by the pager's current item when a pager is
	 * attached.
	 */
	private var _currentIndex = 0
	private var tabCount = 0
	/**
	 * Set in initView from styled attributes, falling back to textGray and textBlack.
	 */
	private var tabTextColorDefault: Int? = null
	private var tabTextColorSelected: Int? = null

	/**
	 * Each of these getters runs findViewById on every access rather than caching the view.
	 */
	private val vSelector: RelativeLayout
		get() = findViewById(R.id.vSelector)
	private val lnTabs: LinearLayout
		get() = findViewById(R.id.lnTabs)
	private val flTab: FrameLayout
		get() = findViewById(R.id.flTab)
	private val vChildSelect: View
		get() = findViewById(R.id.vChildSelect)

	constructor(context: Context) : super(context) {
		initView(context, null)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initView(context, attrs)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
		context,
		attrs,
		defStyleAttr
	) {
		initView(context, attrs)
	}

	/**
	 * create tab view
	 */
	internal fun createTabView(index: Int, title: String): TextView? {
		var tab: TextView? = null
		try {
			tab = TextView(context)
			TextViewCompat.setTextAppearance(tab, R.style.TextNormal)
			// A zero width with weight 1 makes all tabs share the row equally. The index is stored
			// in the tag, which the click handler reads back.
			val textViewParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
			tab.layoutParams = textViewParams
			tab.text = title
			tab.gravity = Gravity.CENTER
			tab.setTextColor(tabTextColorDefault ?: ContextCompat.getColor(context, R.color.textGray))
			tab.tag = index
			tab.setOnClickListener {
				try {
					// Clicking the tab that is already selected does nothing. Example: with a
					// selector 120 px wide, a click on tab 2 moves the pager and slides the
					// selector to 240 px over 100 ms.
					if (_currentIndex != it.tag as Int) {
						// set current tab
						_currentIndex = it.tag as Int
						// set current viewpager
						_viewPager?.setCurrentItem(_currentIndex, true)
						// set thumbs tab moving to index
						vSelector.animate().translationX(vSelector.width * _currentIndex.toFloat())
							.setDuration(100)
						// set color index default
						setTextSelected()
					}
				} catch (ignored: Exception) {

				}
			}
		} catch (ignored: Exception) {
			// Any failure while building a tab yields null, and setUpTab then skips that title.
			tab = null
		}
		return tab
	}

	/**
	 * init view first, attrs extend
	 */
	private fun initView(context: Context, attrs: AttributeSet?) {
		inflate(context, R.layout.view_tab_customize, this)
		val a = context.obtainStyledAttributes(attrs, R.styleable.TabCustomize)
		// styleable indexes: 0 tab background, 2 selector background, 3 default text color, 4 selected text color
		tabTextColorDefault = a.getColor(
			3,
			ContextCompat.getColor(context, R.color.textGray)
		)
		tabTextColorSelected = a.getColor(
			4,
			ContextCompat.getColor(context, R.color.textBlack)
		)
		val bgID = a.getResourceId(
			0,
			R.drawable.background_tab_customize2
		)
		flTab.setBackgroundResource(bgID)
		val bgSelectID =
			a.getResourceId(2, R.drawable.background_tab_selected)
		vChildSelect.setBackgroundResource(bgSelectID)
		a.recycle()
	}

	/**
	 * set text selected
	 */
	internal fun setTextSelected() {
		try {
			// Children that are not TextViews are skipped. A tab gets the selected colour only
			// when its child position equals _currentIndex, which relies on tabs being added in
			// index order.
			val size = lnTabs.childCount
			for (i in 0 until size) {
				// get text view tab
				val tab = lnTabs.getChildAt(i) as? TextView
				if (tab != null) {
					// get text color selected
					val color =
						if (i == _currentIndex) {
							tabTextColorSelected ?: ContextCompat.getColor(
								context,
								R.color.textBlack
							)
						} else {
							tabTextColorDefault ?: ContextCompat.getColor(
								context,
								R.color.textGray
							)
						}
					tab.setTextColor(color)
				}
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * build the tabs once the view has been laid out
	 */
	fun setUpTab(items: List<String>) {
		try {
			// With no titles, the selector is hidden and no layout listener is registered, which
			// also avoids the division by zero below.
			if (items.isEmpty()) {
				vSelector.visibility = View.GONE
				return
			}
			var viewTreeObserver = this.viewTreeObserver
			// The width is zero before layout, so tab creation is deferred to the first global
			// layout pass.
			if (viewTreeObserver.isAlive) {
				viewTreeObserver.addOnGlobalLayoutListener(object :
					ViewTreeObserver.OnGlobalLayoutListener {
					override fun onGlobalLayout() {
						// The observer captured earlier may have died by now, and removing a
						// listener from a dead observer throws. So the current observer is
						// fetched, and the listener removes itself to run only once.
						if (!viewTreeObserver.isAlive) {
							viewTreeObserver = this@TabCustomize2.viewTreeObserver
						}
						viewTreeObserver.removeOnGlobalLayoutListener(this)

						// add tab items
						for (i in items.indices) {
							val item = items[i]
							// create view for lnTabs
							val tabTitle = createTabView(i, item)
							if (tabTitle != null) {
								lnTabs.addView(tabTitle)
							}
						}

						vSelector.visibility = View.VISIBLE
						// Integer division: a view 1000 px wide with 3 titles gives a selector 333
						// px wide, and each tab index shifts it by that amount.
						val w = width / items.size
						(vSelector.layoutParams).width = w

						setTextSelected()
					}
				})
			}
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

	/**
	 * set tab setup with viewpager
	 * @param viewPager : viewpager
	 */
	fun setUpWithViewpager(viewPager: ViewPager) {
		try {
			_viewPager = viewPager
			// Starts from the pager's current page, so the selector position and later comparisons
			// match it.
			_currentIndex = (_viewPager?.currentItem ?: 0)
			// Uses vSelector's width as it is 100 ms later without animation; if layout has not
			// sized it by then, the width is 0 and the selector stays at the left edge.
			Handler(Looper.getMainLooper()).postDelayed({
				vSelector.animate().translationX(vSelector.width * _currentIndex.toFloat())
					.setDuration(0)
			}, 100)
			_viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
				override fun onPageScrollStateChanged(p0: Int) {
				}


				override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
				}

				/**
				 * call at page selected
				 */
				override fun onPageSelected(position: Int) {
					try {
						// A tab click sets _currentIndex before moving the pager, so the page
						// selection it causes returns here without animating again.
						if (_currentIndex == position) return
						_currentIndex = position
						vSelector.animate()
							.translationX(vSelector.width * _currentIndex.toFloat())
							.setDuration(100)
						setTextSelected()
					} catch (e: Exception) {
						MISACommon.handleException(e)
					}
				}
			})
		} catch (e: Exception) {
			MISACommon.handleException(e)
		}
	}

}

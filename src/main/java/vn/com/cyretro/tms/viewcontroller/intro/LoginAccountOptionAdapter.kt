/*
 * Draws the saved accounts as rows on top of BaseListAdapter, reading them from mData. Each holder
 * finds its views once, then draws a row from the user's login fields and selected flag. A tap
 * passes the tapped user, its position and a list of the non-null users to OnItemClick, then
 * redraws every row. The adapter never sets selected itself, so the check mark moves only if the
 * listener changes the flags.
 */
package vn.com.cyretro.tms.viewcontroller.intro

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.adapter.BaseListAdapter
import vn.com.cyretro.tms.base.adapter.BaseViewHolder
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.entity.login.User

/**
 * Lists the accounts saved by other apps of the device. The selection lives in each user's
 * selected flag; the click listener decides which one is set.
 */
class LoginAccountOptionAdapter(context: Context, private val onItemClick: OnItemClick) :
    BaseListAdapter<User, LoginAccountOptionAdapter.AccountViewHolder>(context) {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): AccountViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_login_account_option, viewGroup, false)
        return AccountViewHolder(view)
    }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        try {
            // A null entry binds nothing. An exception thrown while binding goes to
            // MISACommon.handleException and does not escape onBindViewHolder.
            mData[position]?.let { holder.binData(it, position) }
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }

    /**
     * With no Filter the full list is always shown.
     */
    override fun getFilter(): Filter? {
        return null
    }

    inner class AccountViewHolder(itemView: View) : BaseViewHolder<User>(itemView),
        View.OnClickListener {

        // lateinit: the base holder may look the views up before this class's initializers run.
        private lateinit var lnAccount: LinearLayout
        private lateinit var tvAccountName: TextView
        private lateinit var tvAccountLogin: TextView
        private lateinit var ivAccountCheck: ImageView

        init {
            // The whole row takes the tap, not only the check mark.
            itemView.setOnClickListener(this)
        }

        override fun findViewByID(itemView: View) {
            lnAccount = itemView.findViewById(R.id.lnAccount)
            tvAccountName = itemView.findViewById(R.id.tvAccountName)
            tvAccountLogin = itemView.findViewById(R.id.tvAccountLogin)
            ivAccountCheck = itemView.findViewById(R.id.ivAccountCheck)
        }

        override fun binData(entity: User, position: Int) {
            // The login line prefers email, then mobile, then loginName; empty strings count as
            // missing. For example, an empty email and a mobile of "0900000000" show the mobile.
            // The name line falls back to this login when fullName is null or empty.
            val login = when {
                !entity.email.isNullOrEmpty() -> entity.email
                !entity.mobile.isNullOrEmpty() -> entity.mobile
                else -> entity.loginName
            }
            tvAccountName.text = if (entity.fullName.isNullOrEmpty()) login else entity.fullName
            tvAccountLogin.text = login
            // A null selected counts as not selected. INVISIBLE rather than GONE keeps the check
            // mark's space, so the row has the same layout in both states.
            val selected = entity.selected == true
            ivAccountCheck.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            lnAccount.setBackgroundColor(
                ContextCompat.getColor(context, if (selected) R.color.background_v2 else R.color.white)
            )
            tvAccountName.setTextColor(
                ContextCompat.getColor(context, if (selected) R.color.colorPrimary else R.color.textBlack)
            )
        }

        override fun onClick(view: View) {
            try {
                // adapterPosition is -1 while the list is being changed. In that case getOrNull
                // returns null, so the tap, like a tap on a null entry, does nothing.
                val position = adapterPosition
                val item = mData.getOrNull(position) ?: return
                // The list handed over is new and has the nulls dropped, so its indices can differ
                // from position when mData holds nulls. It holds the same User objects as mData,
                // so flags the listener changes show once notifyDataSetChanged redraws every row.
                onItemClick.onItemClick(item, position, mData.filterNotNull().toMutableList())
                notifyDataSetChanged()
            } catch (e: Exception) {
                MISACommon.handleException(e)
            }
        }
    }

    interface OnItemClick {
        fun onItemClick(item: User, position: Int, listUserLoginItem: MutableList<User>)
    }
}

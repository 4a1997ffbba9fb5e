/*
 * Shows a member list with a selection mode that can be switched on and off. A long press reported
 * by the adapter turns the mode on: the toolbar's right text becomes cancel, the left icon hides,
 * the decentralization bar appears, the add button hides, and the pressed entity is marked
 * selected. cancelAction undoes each of these steps and clears all isSelect flags. It runs from
 * the toolbar's right text while isChoose is true, or from tvCancel. isChoose records which mode
 * is active and must stay in step with the views.
 */
package vn.com.cyretro.tms.viewcontroller.department.addmember

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import butterknife.OnClick

import kotlinx.android.synthetic.main.fragment_add_member.*

import vn.com.cyretro.tms.R
import vn.com.cyretro.tms.base.fragment.BaseFragment
import vn.com.cyretro.tms.common.MISACommon
import vn.com.cyretro.tms.customview.CustomToolbar
import vn.com.cyretro.tms.viewcontroller.department.adapter.AddRoleMemberAdapter

class AddMemberFragment : BaseFragment<AddMemberPresenter>(),IAddMenberContact.IAddMemberView {

    companion object{
        fun newInstance() : AddMemberFragment{
            return AddMemberFragment()
        }
    }
    lateinit var adapter : AddRoleMemberAdapter
    /**
     * True only between a long press and cancelAction; it decides whether the toolbar's right text
     * cancels.
     */
    var isChoose : Boolean = false
    /**
     * The presenter is built with this view and the base fragment's compositeDisposable.
     */
    override fun getPresenter(): AddMemberPresenter  = AddMemberPresenter(this, compositeDisposable)


    override fun getLayoutId(): Int = R.layout.fragment_add_member

    override fun initView(view: View) {
        try {
            initRecyclerView()
            toolbar.setOnClickListener(object : CustomToolbar.OnClickListener{
                override fun actionClickCircle() {
                    super.actionClickCircle()
                }

                override fun actionClickLeft() {
                    super.actionClickLeft()
                    // The left toolbar action closes the hosting activity rather than leaving
                    // selection mode.
                    activity!!.finish()
                }

                override fun actionClickLeftSecond() {
                    super.actionClickLeftSecond()
                }

                override fun actionClickRight() {
                    super.actionClickRight()
                }

                override fun actionClickRightSecond() {
                    super.actionClickRightSecond()
                }

                override fun actionClickTextRight() {
                    super.actionClickTextRight()
                    // Outside selection mode this tap does nothing here.
                    if (isChoose){
                        cancelAction()
                    }
                }

                override fun actionClickChooseOption() {
                    super.actionClickChooseOption()
                }
            })

        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }
    }

    /**
     * ButterKnife binds three views to this method, and clicks are routed by view id.
     */
    @OnClick(R.id.tvDecentralize, R.id.tvCancel, R.id.tvAddMember)
    fun onClickView(view: View) {
        when(view.id){
            R.id.tvCancel ->{
                cancelAction()
            }
        }
    }

    private fun initRecyclerView() {
        try {
            rcvMember.layoutManager = LinearLayoutManager(context)
            rcvMember.setHasFixedSize(true)
            // The adapter's list comes from the presenter's DataDummyEntity(), and cancelAction
            // later reads the same items back through getData().
            adapter = AddRoleMemberAdapter(requireContext(), mPresenter.DataDummyEntity())
            adapter.setOnLongClickHover(object : AddRoleMemberAdapter.OnLongClickHover{
                override fun onLongClickHover(entity: AddMemberEntity,mData: ArrayList<AddMemberEntity>, position : Int) {
                    toolbar.setTextRight(getString(R.string.cancel))
                    toolbar.setVisibilityIvLeft(View.INVISIBLE)
                    lnDecentralization.visibility = View.VISIBLE
                    tvAddMember.visibility = View.GONE
                    isChoose = true
                    entity.isSelect = true
                    adapter.setLongClick(false)
                    // A full redraw makes the new isSelect flag and the adapter change visible on
                    // every row.
                    adapter.notifyDataSetChanged()
                }
            })
            rcvMember.adapter = adapter
        }catch (ex : Exception){
            MISACommon.handleException(ex)
        }
    }
    private fun cancelAction() {
        try {
            lnDecentralization.visibility = View.GONE
            tvAddMember.visibility = View.VISIBLE
            // This restores the right text that was replaced by cancel when selection mode
            // started.
            toolbar.setTextRight(getString(R.string.choose))
            toolbar.setVisibilityIvLeft(View.VISIBLE)
            isChoose = false
            // Every item is cleared, not just the long-pressed one, so no row stays marked after
            // the mode ends.
            for (i in adapter.getData()) {
                i.isSelect = false
            }
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            MISACommon.handleException(e)
        }
    }
}

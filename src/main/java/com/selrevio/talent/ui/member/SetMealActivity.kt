/*
 * Lists the purchasable packages from MemberViewModel in a two-column grid and lets the user pick
 * one to buy. initData asks for both the user's current package and the package list. When the
 * list arrives, fillUI rebuilds the grid and binds each cell. The index in `selected` is shared
 * state: tapping a cell changes it and calls refreshUI again, which sets the highlight, the detail
 * panel, the arrow and the confirm button. Confirm sends the selected package and the current
 * package name to MemberPayActivity.
 */
package com.selrevio.talent.ui.member

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.selrevio.common.base.ViewModelActivity
import com.selrevio.common.extension.loadCenterImage
import com.selrevio.common.extension.singleTop
import com.selrevio.talent.R
import com.selrevio.talent.entity.mine.SetMeal
import com.selrevio.talent.entity.mine.SetMealInfo
import com.selrevio.talent.vm.MemberViewModel

//套餐列表
class SetMealActivity : ViewModelActivity<MemberViewModel>(R.layout.activity_member_set_meal) {

    /**
     * Index into setMealListLiveData's list. It starts at 0, so the first package is preselected.
     */
    private var selected = 0
    /**
     * Filled by the memberLiveData observer. Its name is sent to the pay screen, or an empty
     * string if it has not arrived yet.
     */
    private var myMeal: SetMeal? = null

    override val viewModel: MemberViewModel by viewModels()

    override fun initUI(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            viewModel.setMealListLiveData.value?.let {
                // Reads the list with the same index that refreshUI highlights, so the package
                // paid for is the one shown as selected.
                MemberPayActivity.startActivity(this, it[selected], myMeal?.setmeal_name ?: "")
            }
        }

    }

    private fun initModelView(view: View, item: SetMealInfo, i: Int) {
        view.visibility = View.VISIBLE
        val tvName: TextView = view.findViewById(R.id.tvName)
        tvName.text = item.setmeal_name
        val tvTime: TextView = view.findViewById(R.id.tvTime)
        tvTime.text = item.long
        val tvPrice: TextView = view.findViewById(R.id.tvPrice)
        tvPrice.text = getString(R.string.price_format, item.expense.toString())

        val tvOriginalPrice: TextView = view.findViewById(R.id.tvOriginalPrice)
        // Assigning replaces any existing paint flags with anti-aliasing plus strike-through,
        // which crosses out the original price.
        tvOriginalPrice.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
        tvOriginalPrice.text = "原价${getString(R.string.price_format,item.expense_original.toString())}"
        view.setOnClickListener {
            selected = i
            refreshUI()
        }
    }


    /**
     * Item i lives in row i/2, with even items in frameFirst and odd items in frameSecond. For
     * example, i = 3 gives row 1, right-hand cell.
     */
    private fun getChildView(i: Int): View {
        val frameSetMeal: LinearLayout = findViewById(R.id.frameSetMeal)
        val itemSetMeal: View = frameSetMeal.getChildAt(i / 2)
        //左右id不同
        val view: View = if (i % 2 == 1) {
            itemSetMeal.findViewById(R.id.frameSecond)
        } else {
            itemSetMeal.findViewById(R.id.frameFirst)
        }
        return view
    }

    /**
     * Each row has one number panel and one arrow panel, which its two cells share.
     */
    private fun getChildNumber(i: Int): View {
        val frameSetMeal: LinearLayout = findViewById(R.id.frameSetMeal)
        val itemSetMeal: View = frameSetMeal.getChildAt(i / 2)
        return itemSetMeal.findViewById(R.id.frameNumber)
    }

    private fun getChildArrow(i: Int): View {
        val frameSetMeal: LinearLayout = findViewById(R.id.frameSetMeal)
        val itemSetMeal: View = frameSetMeal.getChildAt(i / 2)
        return itemSetMeal.findViewById(R.id.frameArrow1)
    }

    private fun setChildArrow(i: Int) {
        val frameSetMeal: LinearLayout = findViewById(R.id.frameSetMeal)
        val arrow: View = frameSetMeal.getChildAt(i / 2).findViewById(R.id.frameArrow1)
        val ivArrow1: ImageView = arrow.findViewById(R.id.ivArrow1)
        // The arrow image depends on the parity of `selected`, not of i: ivArrow1 shows for a
        // left-column selection and ivArrow2 for a right-column one.
        ivArrow1.visibility = if (selected % 2 == 0) View.VISIBLE else View.GONE
        val ivArrow2: ImageView = arrow.findViewById(R.id.ivArrow2)
        ivArrow2.visibility = if (selected % 2 == 1) View.VISIBLE else View.GONE
    }

    private fun setConfirmView(item: SetMealInfo) {
        val tvConfirm: TextView = findViewById(R.id.tvConfirm)
        // Codes in can_buy: "2" shows the renew label, "0" disables the button and dims it to half
        // alpha, and any other value shows open_now and stays enabled.
        tvConfirm.text =
            getString(if (item.can_buy == "2") R.string.open_renew else R.string.open_now)
        tvConfirm.isEnabled = item.can_buy != "0"
        tvConfirm.alpha = if (item.can_buy == "0") 0.5F else 1F
    }

    private fun fillUI(list: List<SetMealInfo>) {
        // Clearing the grid first means each new list emission rebuilds it instead of appending
        // more rows.
        findViewById<LinearLayout>(R.id.frameSetMeal).removeAllViews()
        // Rounds up so an odd item gets its own row. For example, 5 items gives 2 + 1 = 3 rows.
        val len = list.size / 2 + list.size % 2
        for (i in 1..len) {
            findViewById<LinearLayout>(R.id.frameSetMeal).addView(createSetMeal())
        }
        //集合索引，套餐列表信息
        for (model in list.withIndex()) {
            initModelView(getChildView(model.index), model.value, model.index)
        }
        refreshUI()
    }


    private fun createSetMeal(): View {
        // With a null parent, the root layout's layout_* attributes are ignored; addView then
        // applies the LinearLayout's default params.
        return layoutInflater.inflate(R.layout.layout_set_meal, null)
    }


    private fun refreshUI() {
        // Two items share one row's number and arrow panels, so the later item in a row writes
        // last. For odd i, the test passes when `selected` is i or i - 1, which shows the panels
        // for either cell of that row. For example, with selected = 2, item 3 keeps row 1 visible
        // and hides every other row.
        viewModel.setMealListLiveData.value?.let { array ->
            for (i in array.withIndex()) {
                //判断当前view是否选中该条套餐
                getChildView(i.index).isSelected = selected == i.index
                //显示第一第二位的人才数
                getChildNumber(i.index).visibility =
                    if (selected == i.index || selected == i.index - i.index % 2) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                //显示箭头
                getChildArrow(i.index).visibility =
                    if (selected == i.index || selected == i.index - i.index % 2) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                setChildArrow(i.index)
                // Fills in the numbers only for the selected item, because the shared panel can
                // show just one package at a time.
                refreshNumberView(i.value, i.index)
                if (selected == i.index) {
                    setConfirmView(i.value)
                }
            }
        }
    }

    //更新人才数
    private fun refreshNumberView(item: SetMealInfo, index: Int) {
        if (selected != index) {
            return
        }
        val itemNumber: View = getChildNumber(index)
        val tvPost: TextView = itemNumber.findViewById(R.id.tvPost)
        tvPost.text = item.jobs_meanwhile
        val tvDown: TextView = itemNumber.findViewById(R.id.tvDown)
        tvDown.text = item.download_resume
        val tvCommunication: TextView = itemNumber.findViewById(R.id.tvCommunication)
        // Appends the per-day suffix to the communication count.
        tvCommunication.text = item.active_communication+"/日"
        val tvPoints: TextView = itemNumber.findViewById(R.id.tvPoints)
        tvPoints.text = item.set_points
        val tvMessage: TextView = itemNumber.findViewById(R.id.tvMessage)
        tvMessage.text = item.set_sms
    }

    override fun initData() {
        // The two requests feed separate observers. The result of mySetMeal is needed only for the
        // header and for the name passed at confirm.
        viewModel.mySetMeal()
        viewModel.getSetMealList()
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.setMealListLiveData.observe(this) {
            fillUI(it)
        }
        viewModel.memberLiveData.observe(this) {
            myMeal = it.my_meal
            findViewById<TextView>(R.id.tvName).text = "您是${myMeal?.setmeal_name}"
            myMeal?.run {
                // The image is loaded only when the current package has one; otherwise the
                // layout's default image stays in place.
                if (setmeal_img != null) {
                    findViewById<ImageView>(R.id.ivMember).loadCenterImage(setmeal_img, null, R.mipmap.member_common)
                }
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, SetMealActivity::class.java)
            context.startActivity(intent.singleTop())
        }
    }
}

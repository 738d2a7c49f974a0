/*
 * Lets the user edit the start and end date held in a ChoseTimeBean received under the "bean"
 * extra, then returns the bean to the caller. One shared year-month-day picker serves both fields,
 * and each tap presets it to that field's current date. Submit copies both field texts into the
 * bean and finishes with result code 400. Dates are written and parsed with the same DateUtils
 * short format.
 */
package com.qualanex.fishrun.ui.user.order

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.qualanex.fishrun.R
import com.qualanex.fishrun.bean.ChoseTimeBean
import com.solrebex.toolslibrary.base.BaseActivity
import com.solrebex.toolslibrary.utils.DateUtils
import com.solrebex.toolslibrary.utils.extension.string
import com.solrebex.toolslibrary.widget.ClearEditText
import kotlinx.android.synthetic.main.activity_order_chose_time.*
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class OrderChoseTimeActivity :BaseActivity() {
  private  var timePickerView: TimePickerView? = null
    /**
     * Assigned from the intent in processLogic and read only by the submit click, which cannot
     * fire before that assignment.
     */
    private lateinit var choseTimeBean:ChoseTimeBean
    override fun getLayoutId(): Int {
           return R.layout.activity_order_chose_time
    }

    override fun initViewClickListeners() {

    }

    override fun processLogic(savedInstanceState: Bundle?) {
        // The block runs from the title's right-hand action and empties both fields; the bean
        // changes only on submit.
        setTopTitle("选择时间","重置"){
            startTimeView.setText("")
            endTimeView.setText("")
        }
      submitTv.setOnClickListener {
          choseTimeBean.startTime=startTimeView.text.string()
          choseTimeBean.endTime = endTimeView.text.string()
          val returnIntent = Intent()
          returnIntent.putExtra("bean",choseTimeBean)
          // The caller gets result code 400 with the updated bean under the same "bean" key it
          // sent.
          setResult(400, returnIntent)
          finish()
      }
        initTimePicker()
        // Non-null assertion: opening this screen without a "bean" extra throws here.
        choseTimeBean= intent.getParcelableExtra<ChoseTimeBean>("bean")!!
        startTimeView.setText(choseTimeBean.startTime)
        endTimeView.setText(choseTimeBean.endTime)
        startTimeView.setOnClickListener {
            openPickerForInput(startTimeView.text.string(),startTimeView)
        }
        endTimeView.setOnClickListener {
            openPickerForInput(endTimeView.text.string(),endTimeView)
        }
    }
    override fun liveDataListener() {
    }
    /**
     * Only the year, month and day columns are shown, and the range ends at the moment this runs,
     * so later days cannot be picked.
     */
    private fun initTimePicker() {
        val initialDate: Calendar = Calendar.getInstance()
        val rangeStart: Calendar = Calendar.getInstance()
        rangeStart.set(2020, 3, 2) //可选范围的起始日期
        val rangeEnd =  GregorianCalendar()
          rangeEnd.time = Date(System.currentTimeMillis())
        timePickerView = TimePickerBuilder(this, TimeSelectListener)
            .setType(booleanArrayOf(true, true, true, false, false, false))
            .setCancelText("取消")
            .setSubmitText("确认")
            .setContentTextSize(18)
            .setTitleSize(20)
            .setTitleText("")
            .setOutSideCancelable(true)
            .isCyclic(false)
            .setDate(initialDate)
            .setRangDate(rangeStart, rangeEnd)
            .setLabel("年", "月", "日", "时", "分", "秒")
            .isDialog(false)
            .build()
    }

    /**
     * Shows the picker, preset to the given date when it is not empty.
     */
    private fun openPickerForInput(dateString: String,textView: ClearEditText) {
        // An empty field leaves the picker at the date it last held, which is today on the first
        // open.
        if (!TextUtils.isEmpty(dateString)) {
            val calendar: Calendar = toCalendar(dateString)
            timePickerView?.setDate(calendar) //把之前的日期设置进去，从该日期开始选起
        }
        timePickerView?.show(textView)
    }

    private object TimeSelectListener : OnTimeSelectListener {
        override fun onTimeSelect(date: Date?, v: View?) {
            // v is the field passed to show, so the formatted date lands in whichever field was
            // tapped.
            val time = DateUtils.date2String(date, DateUtils.getShortFormat())
            (v as ClearEditText).setText(time)
        }
    }
    /**
     * Parses with the short format the listener writes, so a picked value reads back as the same
     * day.
     */
    fun toCalendar(date: String): Calendar {
        val time: Date =  DateUtils.string2Date(date, DateUtils.getShortFormat())
        val calendar: Calendar = Calendar.getInstance()
        calendar.time = time
        return calendar
    }
}

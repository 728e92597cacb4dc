/*
 * A form screen for adding a source record. The user picks one of two categories from a popup and
 * fills in contact fields. Save checks that the phone field is filled, then posts all fields to
 * the server. On success it shows the server's message, posts an EventBus event with code 2 to
 * refresh the source list, and closes itself one second later.
 */
package cn.elnedex.app.activity.source

import android.os.Bundle
import android.os.Handler
import android.view.View

import cn.elnedex.app.R
import cn.elnedex.app.base.BaseActivity
import cn.elnedex.app.callback.DialogCallback
import cn.elnedex.app.event.EventBusData
import cn.elnedex.app.model.CommonResponse
import cn.elnedex.app.model.SourceModel
import cn.elnedex.app.view.CustomCenterListPopup

import com.lxj.xpopup.XPopup
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_add_source.*

import org.greenrobot.eventbus.EventBus

class AddSourceActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_add_source

    override fun initView(savedInstanceState: Bundle?, contentView: View?) {
        tv_title.text = getString(R.string.title_add_source)
        ll_back.visibility = View.VISIBLE

        applyDebouncingClickListener(ll_back, rl_source_category, btn_save)

    }

    override fun onDebouncingClick(view: View?) {
        when (view?.id) {
            R.id.ll_back -> {
                finish()
            }
            R.id.rl_source_category -> {
                showCategoryPopup()
            }
            R.id.btn_save -> {
                save()
            }
        }
    }

    private var mCategoryPopup: CustomCenterListPopup? = null
    /**
     * Category code sent to the server, either 1 or 2, starting at 1. The popup's checked row is
     * mCategory - 1, so code 2 selects row 1.
     */
    var mCategory = 1
    private fun showCategoryPopup() {
        // The popup is built once and then reused. Its initial checked position is therefore taken
        // only from mCategory's value at first display.
        if (mCategoryPopup == null) {
            val categoryNames = arrayOf(getString(R.string.source_category1), getString(R.string.source_category2))
            val arrCategoryCode = intArrayOf(1, 2)
            mCategoryPopup = XPopup.Builder(this)
                    .asCustom(
                            CustomCenterListPopup(this)
                                    .setStringData("请选择" + getString(R.string.source_category), categoryNames)
                                    .setCheckedPosition(mCategory - 1)
                                    .setOnSelectListener(object : CustomCenterListPopup.OnSelectListener {
                                        override fun onSelect(position: Int, text: String?) {
                                            // Maps the chosen row to its category code through
                                            // arrCategoryCode. For example, row 1 gives code 2,
                                            // which later becomes the "category" parameter. The
                                            // label shows the matching name.
                                            mCategory = arrCategoryCode[position]
                                            tv_source_category.text = categoryNames[position]
                                        }
                                    })
                    ) as CustomCenterListPopup
        }
        mCategoryPopup!!.show()
    }

    private fun save() {
        // Only the contact phone field is validated, so name, company and remark may be sent as
        // empty strings.
        if (checkFields()) {
            OkGo.post<CommonResponse<SourceModel>>("https://www.sample-host.example/api/source/add")
                    .params("contact_tel", edit_contact_tel.text.toString())
                    .params("contact_name", edit_contact_name.text.toString())
                    .params("contact_company", edit_contact_company.text.toString())
                    .params("category", mCategory)
                    .params("remark", edit_source_remark.text.toString())
                    .execute(object : DialogCallback<CommonResponse<SourceModel>>(this) {
                        override fun onSuccess(response: Response<CommonResponse<SourceModel>>) {
                            super.onSuccess(response)
                            Toasty.success(this@AddSourceActivity, response.body().msg).show()
                            // 2: refresh the source list
                            EventBus.getDefault().post(EventBusData(2))
                            // After a successful save the screen stays open for 1000 ms and then
                            // finishes. The refresh event has already been posted by this point.
                            Handler().postDelayed({ finish() }, 1000)
                        }
                    })
        }

    }

    /**
     * Returns false and shows a warning toast when the contact phone field is empty. Otherwise it
     * returns true.
     */
    private fun checkFields(): Boolean {
        var passed = true
        if (edit_contact_tel.text.isEmpty()) {
            Toasty.warning(this@AddSourceActivity, getString(R.string.hint_source_contact_tel)).show()
            passed = false
        }
        return passed
    }

}

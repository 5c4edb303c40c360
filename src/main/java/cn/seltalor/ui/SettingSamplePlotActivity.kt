/*
 * Lets the user create or edit a sample plot: its name, shape, centre and vertex coordinates,
 * type, measurement, slope, aspect and remark. If samplePlot is injected before the view is built,
 * initData copies it into the form and into the activity's coordinate fields; otherwise the form
 * starts empty and saveData builds a new plot. Each coordinate row opens a map screen with its own
 * request code, 100 to 103, and onActivityResult writes the picked point into the matching fields
 * and labels. saveData checks the input, copies form and fields into the plot, and adds or updates
 * it through the DAO on an IO thread.
 */
package cn.seltalor.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioButton

import cn.seltalor.database.SamplePlotDatabase
import cn.seltalor.model.SamplePlot

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.model.LatLng
import com.rxjava.rxlife.life
import com.syvetia.gvg.R
import com.syvetia.gvg.base.BaseActivity
import com.syvetia.gvg.utils.ResUtil
import com.syvetia.gvg.utils.StringUtil
import com.syvetia.gvg.utils.TitleBarUtils
import com.syvetia.gvg.utils.ToastUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_setting_sample_plot.*

import java.util.Date

class SettingSamplePlotActivity : BaseActivity() {

    @JvmField
    var samplePlot: SamplePlot? = null

    /**
     * Working copies of the coordinates, 0.0 until loaded or picked; saveData reads a centre of
     * exactly 0.0, 0.0 as not chosen yet.
     */
    var centreCoordinateLat = 0.0
    var centreCoordinateLng = 0.0
    var vertexCoordinateLat1 = 0.0
    var vertexCoordinateLng1 = 0.0
    var vertexCoordinateLat2 = 0.0
    var vertexCoordinateLng2 = 0.0
    var vertexCoordinateLat3 = 0.0
    var vertexCoordinateLng3 = 0.0

    override fun getContentViewId(): Int {
        return R.layout.activity_setting_sample_plot
    }

    override fun initView() {
        TitleBarUtils(this)
            .setTitle(if (samplePlot == null) getString(R.string.create_new_sample_plot_title) else getString(R.string.update_sample_plot_title))
            .setDefaultLeftImageListener()

        // Round hides all vertex rows, square shows the first and rectangle the first two. Any
        // other checked id, such as the other-shape button, leaves visibility as it was.
        shape_rg.setOnCheckedChangeListener { radioGroup, checkedId ->
            when (checkedId) {
                shape_round_rb.id -> {
                    vertex_ll_1.visibility = View.GONE
                    vertex_ll_2.visibility = View.GONE
                    vertex_ll_3.visibility = View.GONE
                }
                shape_square_rb.id -> {
                    vertex_ll_1.visibility = View.VISIBLE
                    vertex_ll_2.visibility = View.GONE
                    vertex_ll_3.visibility = View.GONE
                }
                shape_rectangle_rb.id -> {
                    vertex_ll_1.visibility = View.VISIBLE
                    vertex_ll_2.visibility = View.VISIBLE
                    vertex_ll_3.visibility = View.GONE
                }
            }
        }

        measurement_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val measurement = measurement_et.text.toString()
                // Empty or partial input is not a number yet
                val value = measurement.trim().toDoubleOrNull() ?: return
                // For example "31" clears the field and "30" is kept. The setText("") call fires
                // this watcher again, and the empty text then returns at the parse check.
                if (value > 30) {
                    measurement_et.setText("")
                    ToastUtils.show(mContext, getString(R.string.measurement_30_tips))
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Both centre rows use code 100, and the vertex rows use 101 to 103; onActivityResult
        // matches on these same numbers.
        centre_address_ll.setOnClickListener {
            jumpToMap(100)
        }

        centre_ll.setOnClickListener {
            jumpToMap(100)
        }

        vertex_ll_1.setOnClickListener {
            jumpToMap(101)
        }
        vertex_ll_2.setOnClickListener {
            jumpToMap(102)
        }
        vertex_ll_3.setOnClickListener {
            jumpToMap(103)
        }

        confirm_button.setOnClickListener {
            saveData()
        }
    }

    private fun jumpToMap(requestCode: Int) {
        // Passing the activity and request code opens the map route for a result, so the picked
        // point comes back through onActivityResult.
        ARouter.getInstance().build("/main/remark_map")
            .navigation(this, requestCode)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Inside run the coordinate names resolve to the plot's own properties, not the activity
        // fields; these take the stored coordinates, which saveData writes back.
        samplePlot?.run {
            sample_plot_name_et.setText(name)
            // The shape is stored as a radio button's label text, and getShapeCheckId maps it back
            // to a button id.
            shape_rg.check(getShapeCheckId(shape))

            this@SettingSamplePlotActivity.centreCoordinateLat = centreCoordinateLat
            this@SettingSamplePlotActivity.centreCoordinateLng = centreCoordinateLng
            this@SettingSamplePlotActivity.vertexCoordinateLat1 = vertexCoordinateLat1
            this@SettingSamplePlotActivity.vertexCoordinateLng1 = vertexCoordinateLng1
            this@SettingSamplePlotActivity.vertexCoordinateLat2 = vertexCoordinateLat2
            this@SettingSamplePlotActivity.vertexCoordinateLng2 = vertexCoordinateLng2
            this@SettingSamplePlotActivity.vertexCoordinateLat3 = vertexCoordinateLat3
            this@SettingSamplePlotActivity.vertexCoordinateLng3 = vertexCoordinateLng3

            // The labels show "lat , lng", for example "30.5 , 120.1".
            centre_tv.setText("${centreCoordinateLat} , ${centreCoordinateLng}")
            centre_address_tv.setText(centreCoordinateAddress)

            vertex_tv_1.setText("${vertexCoordinateLat1} , ${vertexCoordinateLng1}")
            vertex_tv_2.setText("${vertexCoordinateLat2} , ${vertexCoordinateLng2}")
            vertex_tv_3.setText("${vertexCoordinateLat3} , ${vertexCoordinateLng3}")

            type_rg.check(getSimplePlotTypeCheckId(type))

            measurement_et.setText(measurement)
            slope_et.setText(slope)
            aspect_et.setText(aspect)
            remark_et.setText(remark)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here and keeps the previous coordinates and labels.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            100 -> {
                if (data == null)
                    return
                val latLng: LatLng = data.getParcelableExtra("latLng")
                // Both parts pass through StringUtil.nround with 6 before they are stored and
                // shown, so the label matches the value saveData writes.
                centreCoordinateLat = StringUtil.nround(latLng.latitude, 6)
                centreCoordinateLng = StringUtil.nround(latLng.longitude, 6)
                centre_tv.text = "${centreCoordinateLat} , ${centreCoordinateLng}"
                centre_address_tv.text = data.getStringExtra("address")
            }
            101, 102, 103 -> {
                // The three vertex codes share one extraction. Null data or a missing "latLng"
                // extra returns with nothing changed, and the inner when picks the field pair and
                // label by code.
                val latLng: LatLng = data?.getParcelableExtra("latLng") ?: return
                val lat = StringUtil.nround(latLng.latitude, 6)
                val lng = StringUtil.nround(latLng.longitude, 6)
                when (requestCode) {
                    101 -> { vertexCoordinateLat1 = lat; vertexCoordinateLng1 = lng; vertex_tv_1.text = "${lat} , ${lng}" }
                    102 -> { vertexCoordinateLat2 = lat; vertexCoordinateLng2 = lng; vertex_tv_2.text = "${lat} , ${lng}" }
                    else -> { vertexCoordinateLat3 = lat; vertexCoordinateLng3 = lng; vertex_tv_3.text = "${lat} , ${lng}" }
                }
            }
        }
    }

    /**
     * Compares the stored text with the current label resources. A null or unmatched value falls
     * back to the round button.
     */
    private fun getShapeCheckId(shape: String?): Int {
        return when (shape) {
            ResUtil.getString(R.string.round_label) -> shape_round_rb.id
            ResUtil.getString(R.string.square_label) -> shape_square_rb.id
            ResUtil.getString(R.string.rectangle_label) -> shape_rectangle_rb.id
            ResUtil.getString(R.string.other_label) -> shape_other_rb.id
            else -> shape_round_rb.id
        }
    }

    /**
     * Same matching for the plot type; a null or unmatched value checks the tree button.
     */
    private fun getSimplePlotTypeCheckId(type: String?): Int {
        return when (type) {
            ResUtil.getString(R.string.tree_label) -> type_tree_rb.id
            ResUtil.getString(R.string.square_label) -> type_tree_rb.id
            ResUtil.getString(R.string.grassland_label) -> type_grassland_rb.id
            ResUtil.getString(R.string.farmland_label) -> type_farmland_rb.id
            else -> type_tree_rb.id
        }
    }

    @SuppressLint("CheckResult")
    private fun saveData() {
        // Only both being exactly 0.0 counts as unset, so a point such as 0.0, 120.0 passes.
        if (centreCoordinateLat == 0.0 && centreCoordinateLng == 0.0) {
            ToastUtils.show(mContext, R.string.choice_centre_cool_hint)
            return
        }
        val measurement = measurement_et.text.toString()
        if (measurement.trim().isEmpty()) {
            ToastUtils.show(mContext, R.string.measure_edit_hint)
            return
        }

        // Records create mode before samplePlot is assigned, since after that it is no longer
        // null. The flag then picks the DAO call and the toast text.
        var isNewAdd = false
        if (samplePlot == null) {
            samplePlot = SamplePlot()
            isNewAdd = true
        }
        samplePlot?.run {
            // A blank or whitespace-only name is replaced by the default name resource.
            var name = sample_plot_name_et.text.toString().trim()
            if (name.isEmpty()) {
                name = ResUtil.getString(R.string.simple_plot_name_default)
            }
            this.name = name

            // Saves the checked button's text, which getShapeCheckId matches on reload.
            this.shape =
                findViewById<RadioButton>(shape_rg.checkedRadioButtonId).text.toString()

            // The this@ qualifier is needed: inside run the bare names resolve to the plot's own
            // properties, so the plot would get its own values back.
            this.centreCoordinateLat = this@SettingSamplePlotActivity.centreCoordinateLat
            this.centreCoordinateLng = this@SettingSamplePlotActivity.centreCoordinateLng
            this.centreCoordinateAddress = centre_address_tv.text.toString()

            this.vertexCoordinateLat1 = this@SettingSamplePlotActivity.vertexCoordinateLat1
            this.vertexCoordinateLng1 = this@SettingSamplePlotActivity.vertexCoordinateLng1

            this.vertexCoordinateLat2 = this@SettingSamplePlotActivity.vertexCoordinateLat2
            this.vertexCoordinateLng2 = this@SettingSamplePlotActivity.vertexCoordinateLng2

            this.vertexCoordinateLat3 = this@SettingSamplePlotActivity.vertexCoordinateLat3
            this.vertexCoordinateLng3 = this@SettingSamplePlotActivity.vertexCoordinateLng3

            this.type =
                findViewById<RadioButton>(type_rg.checkedRadioButtonId).text.toString()

            // Stored as typed; the trim above is only used for the emptiness check.
            this.measurement = measurement_et.text.toString()
            this.slope = slope_et.text.toString()
            this.aspect = aspect_et.text.toString()

            this.remark = remark_et.text.toString()
            // Set on every save, so an update replaces the earlier time with the current one.
            this.createTime = StringUtil.sdf_full.format(Date())

            val completable = if (isNewAdd) {
                SamplePlotDatabase.getInstance(mContext).samplePlotDao().addNewSamplePlot(this)
            } else {
                SamplePlotDatabase.getInstance(mContext).samplePlotDao().updateSamplePlot(this)
            }
            // The DAO call runs on the IO scheduler and the toast on the main thread. life ties
            // the subscription to this activity's lifecycle. The toast is shown only from the
            // completion callback.
            completable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .life(this@SettingSamplePlotActivity)
                .subscribe {
                    ToastUtils.show(
                        mContext,
                        if (isNewAdd) getString(R.string.sample_plot_setting_success)
                        else getString(R.string.sample_plot_update_success)
                    )
                }
        }
    }
}

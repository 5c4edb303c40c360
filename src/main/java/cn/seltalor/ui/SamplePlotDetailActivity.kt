/*
 * Screen for one sample plot that is injected into an Autowired field. initView sets up the title
 * bar and the three button handlers. initData copies the plot's coverage, volume and density
 * states, address, shape parameters, aspect, slope and remark into text views. samplePlot must be
 * injected before initData runs.
 */
package cn.seltalor.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import cn.seltalor.ForestMeasureActivity
import cn.seltalor.model.SamplePlot
import cn.seltalor.utils.StateUtils

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.syvetia.gvg.R
import com.syvetia.gvg.base.BaseActivity
import com.syvetia.gvg.utils.TitleBarUtils

class SamplePlotDetailActivity: BaseActivity() {

    /**
     * Filled from the extra named "simple_plot"; because it is lateinit, reading it before
     * injection throws UninitializedPropertyAccessException.
     */
    @Autowired(name = "simple_plot")
    lateinit var samplePlot:SamplePlot

    override fun getContentViewId(): Int {
        return R.layout.activity_sample_plot_detail
    }

    override fun initView() {
        TitleBarUtils(this).setTitle(getString(R.string.sample_plot_detail_title)).setDefaultLeftImageListener()
        val coverageBtn: TextView = findViewById(R.id.coverage_btn)
        coverageBtn.setOnClickListener { }

        val volumeBtn:TextView = findViewById(R.id.volume_btn)
        // Starts ForestMeasureActivity with a bare Intent, so no plot data goes with it.
        volumeBtn.setOnClickListener { startActivity(Intent(this, ForestMeasureActivity::class.java)) }

        val densityBtn:TextView = findViewById(R.id.density_btn)
        densityBtn.setOnClickListener { }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val coverageStateTv: TextView = findViewById(R.id.coverage_state_tv)
        coverageStateTv.text = StateUtils.getStateDes(samplePlot.coverageState)

        val volumeStateTv: TextView = findViewById(R.id.volume_state_tv)
        volumeStateTv.text = StateUtils.getStateDes(samplePlot.volumeState)

        val densityStateTv: TextView = findViewById(R.id.density_state_tv)
        densityStateTv.text = StateUtils.getStateDes(samplePlot.densityState)

        // Only the coverage button's label follows its state; the volume and density buttons keep
        // their layout text.
        findViewById<TextView>(R.id.coverage_btn).text = StateUtils.getStateBtn(samplePlot.coverageState)

        val samplePlotAddressTv:AppCompatTextView = findViewById(R.id.sample_plot_address_tv)
        samplePlotAddressTv.text = samplePlot.centreCoordinateAddress
        val parameterTv:AppCompatTextView = findViewById(R.id.parameter_tv)
        parameterTv.text = getParameter(samplePlot)
        val aspectTv:AppCompatTextView = findViewById(R.id.aspect_tv)
        // Appends the degree sign 度 to the stored aspect string.
        aspectTv.text = samplePlot.aspect+"度"
        val slopeTv:AppCompatTextView = findViewById(R.id.slope_tv)
        slopeTv.text = samplePlot.slope
        val remarkTv:AppCompatTextView = findViewById(R.id.remark_tv)
        remarkTv.text = samplePlot.remark
    }

    /**
     * Joins shape, measurement and type as shape(measurement m)、type; for example shape "square",
     * measurement 20 and type "x" give "square(20m)、x".
     */
    private fun getParameter(samplePlot: SamplePlot):String{
        val sb = StringBuilder()
        sb.append(samplePlot.shape)
                .append("(").append(samplePlot.measurement).append("m)")
                .append("、").append(samplePlot.type)
        return sb.toString()

    }
}

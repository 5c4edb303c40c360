/*
 * Lists the sample plots stored in the local database and routes to screens for adding one or
 * viewing its details. initView sets up the title bar and the empty-state button, and initData
 * binds the RecyclerView rows before starting the database query. The query runs on an IO thread
 * and delivers its results on the main thread, where they fill either the list or the empty view.
 * The progress indicator is shown before loading and hidden on both success and error.
 */
package cn.seltalor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.recyclerview.widget.RecyclerView

import cn.seltalor.database.SamplePlotDatabase
import cn.seltalor.model.SamplePlot
import cn.seltalor.utils.StateUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.rxjava.rxlife.life
import com.syvetia.gvg.R
import com.syvetia.gvg.base.BaseActivity
import com.syvetia.gvg.base.adapter.addItem
import com.syvetia.gvg.base.adapter.itemClicked
import com.syvetia.gvg.base.adapter.setText
import com.syvetia.gvg.base.adapter.setup
import com.syvetia.gvg.base.adapter.submitList
import com.syvetia.gvg.base.adapter.visibility
import com.syvetia.gvg.utils.TitleBarUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SamplePlotListActivity : BaseActivity() {

    override fun initView() {
        TitleBarUtils(this)
                .setTitle(getString(R.string.title_my_sample_plot))
                .setRightText(getString(R.string.add_new_label))
                .setDefaultLeftImageListener()
                .setRightTextListener {
                    // The title bar's right text and the empty-state button open the same route,
                    // so a plot can be added from either place.
                    ARouter.getInstance().build("/ar/setting_sample_plot").navigation()
                }

        findViewById<Button>(R.id.empty_btn).setOnClickListener {
            ARouter.getInstance().build("/ar/setting_sample_plot").navigation()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        showProgress(true)
        findViewById<RecyclerView>(R.id.recyclerview).setup<SamplePlot> {
            adapter {
                addItem(R.layout.item_sample_plot) {
                    // This is the only row type: every SamplePlot uses item_sample_plot.
                    isForViewType { item, _ ->
                        item is SamplePlot
                    }

                    bindViewHolder { simplePlot, _, _ ->
                        if (simplePlot !== null) {
                            setText(R.id.sample_name_tv, simplePlot.name)
                            setText(R.id.distance_tv,
                                    getString(R.string.position_label) + ":" + simplePlot.centreCoordinateAddress)
                            setText(R.id.equipment_tv, getParameter(simplePlot))
                            setText(R.id.coverage_tv, getString(R.string.coverage_label) + ":" + simplePlot.coverage)
                            // The coverage row is hidden when coverage is an empty string, for
                            // example "" gives GONE, even though its text was still set above.
                            visibility(R.id.coverage_ll, if (simplePlot.coverage.isNotEmpty()) View.VISIBLE else View.GONE)
                            setText(R.id.date_tv, simplePlot.createTime)
                            setText(R.id.measure_status, StateUtils.getStateDes(simplePlot.state))
                            // The click handler is set again on each bind, so it captures the plot
                            // currently bound to this row and sends it as a Parcelable under
                            // "simple_plot".
                            itemClicked {
                                ARouter.getInstance().build("/ar/sample_plot_detail")
                                        .withParcelable("simple_plot", simplePlot)
                                        .navigation()
                            }
                        }
                    }
                }
            }
        }

        // life(this) ties the subscription to this activity's lifecycle, so results are not
        // delivered to a finished screen.
        SamplePlotDatabase.getInstance(this).samplePlotDao().getSamplePlots()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .life(this)
                .subscribe({ samplePlots ->
                    findViewById<LinearLayout>(R.id.empty_view).visibility = if (samplePlots.isEmpty()) View.VISIBLE else View.GONE
                    // Passes a new mutable copy of the query result to the adapter.
                    findViewById<RecyclerView>(R.id.recyclerview).submitList(samplePlots.toMutableList())
                    showProgress(false)
                },{ _ ->
                    showProgress(false)
                })
    }

    override fun getContentViewId(): Int = R.layout.activity_sample_plot_list

    private fun getParameter(samplePlot: SamplePlot): String {
        // Builds the equipment line. For example, shape "Square", measurement 10 and type "Tree"
        // give the label, then ":Square(10m)、Tree".
        return getString(R.string.parameter_label) + ":" + samplePlot.shape + "(" + samplePlot.measurement + "m)、" + samplePlot.type
    }

    // Fades the progress bar in or out and disables the list while loading
    private fun showProgress(show: Boolean) {
        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)

        // Visibility is set at once, and the alpha fade runs over the platform's short animation
        // time.
        findViewById<ProgressBar>(R.id.progress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ProgressBar>(R.id.progress).animate()
                .setDuration(shortAnimTime.toLong())
                .alpha((if (show) 1 else 0).toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Once the fade ends, the same visibility is applied again for the
                        // captured show value.
                        findViewById<ProgressBar>(R.id.progress).visibility = if (show) View.VISIBLE else View.GONE
                    }
                })

        // The list is disabled while show is true and enabled again when it is false.
        findViewById<RecyclerView>(R.id.recyclerview).isEnabled = !show
    }
}

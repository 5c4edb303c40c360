/*
 * Fills a SamplePlotDetailActivity's samplePlot field, when ARouter injects it, with the
 * Parcelable extra stored under "simple_plot" in the intent that started the activity.
 */
package cn.seltalor.ui

import cn.seltalor.model.SamplePlot

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SamplePlotDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(`object`: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Passing an object that is not a SamplePlotDetailActivity makes this cast throw
    // ClassCastException.
    val target = `object` as SamplePlotDetailActivity
    // The key is the one the list puts; without it samplePlot stays uninitialised.
    target.samplePlot = target.intent.getParcelableExtra<SamplePlot>("simple_plot")
  }
}

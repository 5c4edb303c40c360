/*
 * Maps an integer state code to two localized strings read through ResUtil from string resources:
 * a status label and the text for the matching action button.
 */
package cn.seltalor.utils

import com.syvetia.gvg.R
import com.syvetia.gvg.utils.ResUtil

object StateUtils {
    fun getStateDes(state: Int): String {
        return when (state) {
            -1 -> {
                ResUtil.getString(R.string.state_cancel)
            }
            0 -> {
                ResUtil.getString(R.string.state_un_start)
            }

            1 -> {
                ResUtil.getString(R.string.state_in_progress)
            }
            2 -> {
                ResUtil.getString(R.string.state_end)
            }

            else -> {
                // Any code outside -1..2 gets the same label as 0, "not started".
                ResUtil.getString(R.string.state_un_start)
            }

        }
    }

    /**
     * Button text is the action open from each state: start at 0, cancel during 1, and restart
     * after -1 or 2.
     */
    fun getStateBtn(state: Int): String {
        return when (state) {
            -1 -> {
                ResUtil.getString(R.string.btn_measure_restart)
            }
            0 -> {
                ResUtil.getString(R.string.btn_measure_start)
            }

            1 -> {
                ResUtil.getString(R.string.btn_measure_cancel)
            }
            2 -> {
                ResUtil.getString(R.string.btn_measure_restart)
            }
            else -> {
                ResUtil.getString(R.string.btn_measure_start)
            }
        }
    }
}

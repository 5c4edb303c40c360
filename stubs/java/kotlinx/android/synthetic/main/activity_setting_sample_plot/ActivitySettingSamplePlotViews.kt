// Stand-in for the view properties that kotlin-android-extensions (a Gradle-only compiler plugin)
// generates for layout activity_setting_sample_plot: one Activity property per view id, each
// looking the view up with findViewById.
package kotlinx.android.synthetic.main.activity_setting_sample_plot

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.syvetia.gvg.R

/**
 * The plugin caches each view per Activity and types these properties so that a missing id yields
 * null; here every access calls findViewById again, and !! throws NullPointerException when the
 * current layout has no such view.
 */
inline val Activity.sample_plot_name_et: EditText get() = findViewById<EditText>(R.id.sample_plot_name_et)!!

inline val Activity.shape_rg: RadioGroup get() = findViewById<RadioGroup>(R.id.shape_rg)!!
inline val Activity.shape_round_rb: RadioButton get() = findViewById<RadioButton>(R.id.shape_round_rb)!!
inline val Activity.shape_square_rb: RadioButton get() = findViewById<RadioButton>(R.id.shape_square_rb)!!
inline val Activity.shape_rectangle_rb: RadioButton get() = findViewById<RadioButton>(R.id.shape_rectangle_rb)!!
inline val Activity.shape_other_rb: RadioButton get() = findViewById<RadioButton>(R.id.shape_other_rb)!!

inline val Activity.centre_ll: LinearLayout get() = findViewById<LinearLayout>(R.id.centre_ll)!!
inline val Activity.centre_tv: TextView get() = findViewById<TextView>(R.id.centre_tv)!!
inline val Activity.centre_address_ll: LinearLayout get() = findViewById<LinearLayout>(R.id.centre_address_ll)!!
inline val Activity.centre_address_tv: TextView get() = findViewById<TextView>(R.id.centre_address_tv)!!

inline val Activity.vertex_ll_1: LinearLayout get() = findViewById<LinearLayout>(R.id.vertex_ll_1)!!
inline val Activity.vertex_tv_1: TextView get() = findViewById<TextView>(R.id.vertex_tv_1)!!
inline val Activity.vertex_ll_2: LinearLayout get() = findViewById<LinearLayout>(R.id.vertex_ll_2)!!
inline val Activity.vertex_tv_2: TextView get() = findViewById<TextView>(R.id.vertex_tv_2)!!
inline val Activity.vertex_ll_3: LinearLayout get() = findViewById<LinearLayout>(R.id.vertex_ll_3)!!
inline val Activity.vertex_tv_3: TextView get() = findViewById<TextView>(R.id.vertex_tv_3)!!

inline val Activity.type_rg: RadioGroup get() = findViewById<RadioGroup>(R.id.type_rg)!!
inline val Activity.type_tree_rb: RadioButton get() = findViewById<RadioButton>(R.id.type_tree_rb)!!
inline val Activity.type_grassland_rb: RadioButton get() = findViewById<RadioButton>(R.id.type_grassland_rb)!!
inline val Activity.type_farmland_rb: RadioButton get() = findViewById<RadioButton>(R.id.type_farmland_rb)!!

inline val Activity.measurement_et: EditText get() = findViewById<EditText>(R.id.measurement_et)!!
inline val Activity.slope_et: EditText get() = findViewById<EditText>(R.id.slope_et)!!
inline val Activity.aspect_et: EditText get() = findViewById<EditText>(R.id.aspect_et)!!
inline val Activity.remark_et: EditText get() = findViewById<EditText>(R.id.remark_et)!!

inline val Activity.confirm_button: Button get() = findViewById<Button>(R.id.confirm_button)!!

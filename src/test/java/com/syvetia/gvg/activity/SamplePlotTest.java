/*
 * Runs sample-plot creation and editing end to end under Robolectric. A plot is made from the main
 * screen through its list and form, with the location picker's answers handed back by hand, saved,
 * and then opened from the list into the detail screen. A plot stored through the DAO is then
 * opened on the ARouter setting route and saved without new picks. next builds whichever activity
 * was started last and checks its class, and pick answers the picker for one form row. Database
 * calls run on the io scheduler and block until they finish.
 */
package com.syvetia.gvg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.seltalor.database.SamplePlotDao;
import cn.seltalor.database.SamplePlotDatabase;
import cn.seltalor.model.SamplePlot;
import cn.seltalor.ui.SamplePlotDetailActivity;
import cn.seltalor.ui.SamplePlotListActivity;
import cn.seltalor.ui.SettingSamplePlotActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.syvetia.gvg.R;
import com.syvetia.gvg.ServerRule;

import io.reactivex.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SamplePlotTest {

    /** ARouter starts activities from the Application it was first initialised with, the first of this JVM: this test's one, as on a device. */
    @Before
    public void pointARouterAtThisApplication() throws ReflectiveOperationException {
        // The field is static, so it is set with a null target. It is set before every test
        // because Robolectric gives each test a new Application.
        Field context = Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T next(Class<T> type) {
        // This reads from the Application's shadow, so it sees activities started by any screen or
        // by ARouter.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the row, and hands the picker's answer back as RemarkMapActivity does. */
    private static void pick(Activity form, int row, int requestCode, LatLng latLng, String address) {
        // The tap must start RemarkMapActivity for a result with the given request code; the
        // answer is then returned without building the picker.
        form.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(RemarkMapActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("latLng", latLng).putExtra("address", address));
    }

    @Test
    public void plotCreatedWithCentreAndVertexIsListedAndShown() throws Exception {
        MainActivity main = MainActivityTest.startMain();
        main.findViewById(R.id.measure_tree_tv).performClick();
        SamplePlotListActivity list = next(SamplePlotListActivity.class);
        list.findViewById(R.id.tv_right).performClick();
        SettingSamplePlotActivity form = next(SettingSamplePlotActivity.class);

        ((EditText) form.findViewById(R.id.sample_plot_name_et)).setText("东坡样地");
        // Choosing a square is what the detail screen later shows as 正方形.
        form.findViewById(R.id.shape_square_rb).performClick();
        pick(form, R.id.centre_ll, 100, new LatLng(30.5447, 114.3027), "武昌区蛇山黄鹤楼");
        // Vertex 1 uses code 101 and an empty address; the row shows the coordinate as "lat ,
        // lng".
        pick(form, R.id.vertex_ll_1, 101, new LatLng(30.5449, 114.3029), "");
        assertEquals("30.5449 , 114.3029", ((TextView) form.findViewById(R.id.vertex_tv_1)).getText().toString());
        // Without a measurement the form shows the edit hint and does not save.
        form.findViewById(R.id.confirm_button).performClick();
        assertEquals(form.getString(R.string.measure_edit_hint), ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.measurement_et)).setText("20");
        form.findViewById(R.id.confirm_button).performClick();
        // Saving finishes asynchronously, so the test waits for the success toast.
        assertTrue(ServerRule.waitFor(() -> form.getString(R.string.sample_plot_setting_success).equals(ShadowToast.getTextOfLatestToast())));

        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // The list refreshes asynchronously, so the test waits until the new plot's row appears.
        assertTrue(ServerRule.waitFor(() -> MainActivityTest.viewWithText(rows, "东坡样地") != null));
        rows.findContainingItemView(MainActivityTest.viewWithText(rows, "东坡样地")).performClick();
        // Peeking leaves the intent in place so that next can still consume it and build the
        // detail screen.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        SamplePlot plot = shown.getParcelableExtra("simple_plot");
        assertEquals(30.5449, plot.getVertexCoordinateLat1(), 1e-9);
        assertEquals(114.3029, plot.getVertexCoordinateLng1(), 1e-9);
        SamplePlotDetailActivity detail = next(SamplePlotDetailActivity.class);
        assertEquals("武昌区蛇山黄鹤楼", ((TextView) detail.findViewById(R.id.sample_plot_address_tv)).getText().toString());
        // The text is shape (measurement m)、type. No type was picked, yet 乔木林 appears, the same
        // type the edit test expects by default.
        assertEquals("正方形(20m)、乔木林", ((TextView) detail.findViewById(R.id.parameter_tv)).getText().toString());
    }

    /** A stored plot of no known type, opened on the setting route with it and saved without new picks. */
    @Test
    public void plotEditedWithoutNewPicksKeepsItsCoordinatesAndTakesTheFirstType() throws Exception {
        SamplePlotDao dao = SamplePlotDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).samplePlotDao();
        // No type is set, and only vertex 1's latitude is, so the form has to cope with a partly
        // filled record.
        SamplePlot plot = new SamplePlot();
        plot.setName("西坡样地");
        plot.setCentreCoordinateLat(30.5447);
        plot.setCentreCoordinateLng(114.3027);
        plot.setVertexCoordinateLat1(30.5449);
        plot.setMeasurement("20");
        dao.addNewSamplePlot(plot).subscribeOn(Schedulers.io()).blockingAwait();
        // The plot is read back so the form receives the record as it is stored, not the unsaved
        // object.
        plot = stored(dao, "西坡样地");
        ARouter.getInstance().build("/ar/setting_sample_plot").withParcelable("simple_plot", plot).navigation();
        SettingSamplePlotActivity form = next(SettingSamplePlotActivity.class);

        // Confirming with no new picks must keep the stored coordinates rather than clear them.
        form.findViewById(R.id.confirm_button).performClick();
        assertTrue(ServerRule.waitFor(() -> form.getString(R.string.sample_plot_update_success).equals(ShadowToast.getTextOfLatestToast())));
        SamplePlot saved = stored(dao, "西坡样地");
        assertEquals(30.5447, saved.getCentreCoordinateLat(), 1e-9);
        assertEquals(30.5449, saved.getVertexCoordinateLat1(), 1e-9);
        assertEquals("乔木林", saved.getType());
    }

    private static SamplePlot stored(SamplePlotDao dao, String name) {
        // blockingFirst takes the first emitted list; with no match the method returns null, and
        // the caller's assertions then fail on it.
        for (SamplePlot plot : dao.getSamplePlots().subscribeOn(Schedulers.io()).blockingFirst()) {
            if (name.equals(plot.getName())) {
                return plot;
            }
        }
        return null;
    }
}

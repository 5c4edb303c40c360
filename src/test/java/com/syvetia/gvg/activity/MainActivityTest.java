package com.syvetia.gvg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvetia.gvg.Debounce;
import com.syvetia.gvg.R;
import com.syvetia.gvg.fragment.GoogleMapFragment;
import com.syvetia.gvg.service.AutoRecordService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The first view under root whose text is text. */
    static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** MainActivity with AutoRecordService's binder handed to it as Android would on bindService. */
    public static MainActivity startMain() {
        Intent service = new Intent(RuntimeEnvironment.getApplication(), AutoRecordService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(service.getComponent(),
                Robolectric.buildService(AutoRecordService.class, service).create().get().onBind(service));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void switchMapShowsThePageOfTheRowTapped() throws Exception {
        MainActivity main = startMain();
        viewWithText(main.getWindow().getDecorView(), main.getString(R.string.main_choice_map)).performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChangeMapActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity changeMap = Robolectric.buildActivity(ChangeMapActivity.class, started.intent).setup().get();
        Debounce.reset();
        changeMap.findViewById(R.id.ll_google).performClick();
        assertTrue(changeMap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(changeMap).getResultCode());
        Intent result = shadowOf(changeMap).getResultIntent();
        assertEquals(1, result.getIntExtra("map_page", -1));

        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment instanceof GoogleMapFragment, !fragment.isHidden());
        }
    }
}

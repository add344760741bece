/*
 * Gives recording tests the capture path a device provides. consent builds the result a consent
 * screen returns, and allowCapture creates MediaProjectionService and hands that result to the
 * activity that asked. A @Before step resets static recording state that would otherwise carry
 * over between tests in the same JVM. Small helpers read private fields, press dialog buttons,
 * find the record tab and step through the recording countdown.
 */
package com.valrobex.lupingds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.fragment.Fragment1;
import com.valrobex.lupingds.service.MediaProjectionService;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.MediaProjectionHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** Screen capture as a device hands it to the app, and the recorder state, fresh for each test. */
abstract class RecordTestSupport extends TestSupport {

    @Before
    public void freshCapture() throws Exception {
        // These statics outlive a test, so each test starts with recording off, no capture service
        // in the helper and SmartViewService's running flag false. The null owner in setBoolean
        // writes the static field.
        BaseApplication.isRecording = false;
        MediaProjectionHelper.getInstance().setService(null);
        Field running = SmartViewService.class.getDeclaredField("running");
        running.setAccessible(true);
        running.setBoolean(null, false);
    }

    /** The consent screen's answer, with the projection token that a device hands the app. */
    static Intent consent() {
        Binder token = new Binder();
        // A dynamic proxy implements the hidden IMediaProjection interface: asBinder returns the
        // token, boolean methods return true, int methods 0, and every other method null.
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) ->
                        method.getName().equals("asBinder") ? token
                                : method.getReturnType() == boolean.class ? Boolean.TRUE
                                : method.getReturnType() == int.class ? (Object) 0 : null);
        // attachInterface makes the token's queryLocalInterface return the proxy for this
        // descriptor, so code in the same process gets the proxy back without a remote call.
        token.attachInterface(projection, "android.media.projection.IMediaProjection");
        return new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
    }

    /** The user allows capture: the device starts the capture service and the consent screen answers. */
    static MediaProjectionService allowCapture(Activity main) {
        // The consent request is the latest activity the main screen started for a result.
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        // The service is created before the result is delivered, so it already exists when the app
        // handles the consent.
        MediaProjectionService service = Robolectric.buildService(MediaProjectionService.class).create().get();
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, consent());
        return service;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * which is an AlertDialog button constant such as DialogInterface.BUTTON_POSITIVE; advance(0)
     * runs what the click posted.
     */
    static void button(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        advance(0);
    }

    static Fragment1 recordTab(MainActivity main) {
        // Returns the first Fragment1 among the activity's fragments and fails the test if there
        // is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment1) return (Fragment1) fragment;
        }
        throw new AssertionError("no record tab");
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers the countdown (3, 2, 1, 0) and returns the recorder it starts. */
    static ShadowMediaRecorder countDown(MainActivity main, MediaProjectionService service) throws Exception {
        // advance(0) shows 3, and each further 1000 ms steps it down to 0, four seconds in all.
        // Afterwards recording must be on and a HOME-category intent started.
        advance(0);
        TextView count = (TextView) field(recordTab(main), "tv_coutDown");
        for (String second : new String[]{"3", "2", "1", "0"}) {
            assertEquals(second, count.getText().toString());
            advance(1000);
        }
        assertTrue(BaseApplication.isRecording);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(main).getNextStartedActivity().getCategories().iterator().next());
        // The recorder is the service's private field, returned as its shadow so callers can check
        // its state.
        return shadowOf((MediaRecorder) field(service, "recorder"));
    }

}

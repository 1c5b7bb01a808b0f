/*
 * Runs the services the app queued at start the way a host would, but without real threading. Each
 * intent taken from Robolectric's started-service queue is built as an IntentService and run
 * synchronously through create, handleIntent and destroy. Services started during one run join the
 * same queue, so the loop runs them next.
 */
package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, as the host would do it: Robolectric creates GoeventApplication from the manifest,
 * and this runs each service that the app started, and those they start, until none is left.
 * README.md gives the command; plain mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class GoeventStart {

    @Test
    public void start() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("app: " + application.getClass().getName());
        for (String service : runStartedServices()) {
            System.out.println("ran " + service);
        }
        // Printed once every queued service has run, so it shows how the update ended.
        System.out.println("OTA update: " + GOUpdateManager.from(application).getState());
    }

    /**
     * Runs the services that the app started, in order, and gives their names.
     */
    public static List<String> runStartedServices() throws ClassNotFoundException {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        List<String> ran = new ArrayList<>();
        Intent intent;
        // getNextStartedService removes the intent it returns, so the loop ends once no running
        // service has started another.
        while ((intent = application.getNextStartedService()) != null) {
            // asSubclass throws ClassCastException for a service that is not an IntentService.
            Class<? extends IntentService> service =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            ran.add(service.getSimpleName());
        }
        return ran;
    }
}

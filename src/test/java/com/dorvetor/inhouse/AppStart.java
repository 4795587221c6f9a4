package com.dorvetor.inhouse;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import queueserver.QueueServer;

/**
 * The app's start here (README): brings the queue server stand-in up, points the app at it, and
 * under Robolectric, the host, launches the manifest's launcher activity and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        QueueServer server = AppTestSupport.startServer();
        System.out.println("Queue server stand-in at " + server.url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ") ==");
        System.out.print(AppTestSupport.text(activity.getWindow().getDecorView()));
        server.stop();
    }
}

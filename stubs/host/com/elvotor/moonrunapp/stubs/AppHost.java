package com.elvotor.moonrunapp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elvotor.moonrunapp.stubs.sensor.StandInSensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Host runner: starts the app under Robolectric the way Android starts it (the Application class,
 * then the manifest's launcher activity), with the stand-in server and the stand-in sensor in reach,
 * keeps the first screen up for a while (-Dmoonrun.host.seconds, default 5), writes a PNG of it to
 * target/app-start.png and prints which screen shows. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        StubServer.start();
        StandInSensor.runningSensor("C0:11:22:33:44:55", "MoonRun 1").advertise(false);
        try {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            ComponentName launcher = launch.getComponent();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.getClassName());
            Activity activity = Robolectric.buildActivity(type, launch).setup().get();
            long seconds = Long.getLong("moonrun.host.seconds", 5);
            for (long i = 0; i < seconds * 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen showing: " + activity.getClass().getSimpleName() + " (" + activity.getTitle()
                    + "), picture: " + png.getAbsolutePath());
        } finally {
            StubServer.stop();
        }
    }
}

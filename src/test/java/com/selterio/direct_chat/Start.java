package com.selterio.direct_chat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as Android would and saves a picture of its window to target/start.png.
 *  -DtokenUrl points DeviceInfo.tokenUrl at the token server; -Dtoken hands a push token to the messaging service first. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The device's ANDROID_ID, which Robolectric's device leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2e7a91c3d04b68");
        // Keeps the current tokenUrl when the property is unset.
        DeviceInfo.tokenUrl = System.getProperty("tokenUrl", DeviceInfo.tokenUrl);
        if (System.getProperty("token") != null) {
            // The token must be stored before the activity starts, since it is sent during
            // startup.
            Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(System.getProperty("token"));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the token registration and its posted results finish before the picture is taken.
        finishBackgroundWork();

        View window = activity.getWindow().getDecorView();
        // setup() has laid the window out, so it has a size, and NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // target/ must exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Waits for the AsyncTasks started so far (PostTask), then runs what they posted to the main looper. */
    static void finishBackgroundWork() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // earlier tasks finish.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // After 10 seconds await returns false and the method carries on without failing.
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

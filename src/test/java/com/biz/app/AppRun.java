package com.biz.app;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.biz.app.ui.login.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command: starts the backend stand-in, then the app as a phone's launcher does
 * (BizApplication, then the MAIN/LAUNCHER activity), and saves the screen that shows as
 * target/screenshots/launch.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

    @Test
    public void run() throws Exception {
        TestSupport.startBackend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.biz.app").setClassName("com.biz.app", LaunchActivity.class.getName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // Glide loads the launch image off the main thread and then sets it on the main looper.
        ImageView image = (ImageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TestSupport.waitFor(() -> image.getDrawable() != null);
        System.out.println("Saved " + TestSupport.screenshot(activity.getWindow().getDecorView(), "launch").getAbsolutePath());
        TestSupport.stopBackend();
    }
}

package com.rentavik.clinical;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rentavik.clinical.ui.activity.OnBoardingActivity;
import com.rentavik.clinical.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: `mvn -B test -Dtest=AppStart [-Dclinical.seed=FILE]`. It runs stubs/server with the
 * seed, starts SplashActivity from the launcher intent, follows the app until it settles, prints
 * the screen reached with its texts and writes target/start.png. A new user's start ends on
 * onboarding.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Override
    protected String seed() {
        return System.getProperty("clinical.seed");
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity activity = launch(SplashActivity.class, launcher);
        settle(1000);
        while (shadowOf(app).peekNextStartedActivity() != null) {
            activity = next();
            settle(1000);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Reached " + activity.getClass().getSimpleName() + "\n" + texts(screen));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (app.getAccount().id == null)
            assertEquals(OnBoardingActivity.class, activity.getClass());
    }
}

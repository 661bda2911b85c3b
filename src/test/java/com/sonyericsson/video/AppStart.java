package com.sonyericsson.video;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.video.browser.BrowserActivityTest;
import com.sonyericsson.video.browser.ShadowDrmManagerClient;
import com.sonyericsson.video.browser.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The app's start under Robolectric, its host here (see README): puts the videos of the folder
 * given as -Dvideos=DIR into the MediaStore, launches the manifest's MAIN/LAUNCHER activity, runs
 * the services it starts, answers the first-start welcome screen ("not now", else "continue"), lets
 * the loaders run, prints the texts on screen and, in native graphics mode
 * (-Drobolectric.graphicsMode=NATIVE, x86-64 Linux and macOS), writes target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowDrmManagerClient.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMediaStore.register();
        String dir = System.getProperty("videos");
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                if (f.isFile() && name.matches(".*\\.(mp4|m4v|3gp|mkv|webm|avi|mov)")) {
                    TestMediaStore.addVideo(app, f.getAbsolutePath(),
                            f.getName().replaceFirst("\\.[^.]*$", ""));
                }
            }
        }
        // As on a device, the app's providers are created on the main thread when it starts.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        View root = activity.getWindow().getDecorView();
        BrowserActivityTest.runMetadataSync(app);
        // The welcome screen: "not now" where it is offered, else "continue".
        for (int id : new int[] {R.id.deny_button_selector, R.id.agree_button_selector}) {
            View button = root.findViewById(id);
            if (button != null && button.isShown()) {
                button.performClick();
                break;
            }
        }
        settle();
        // The first start opens the navigation drawer; close it as a person would, to see the grid.
        View drawer = root.findViewById(R.id.drawer_layout);
        if (drawer instanceof DrawerLayout) {
            ((DrawerLayout) drawer).closeDrawers();
            settle();
        }
        printTexts(root);
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", "app-start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + png.getAbsolutePath());
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}

package com.sonyericsson.video.vuplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;

import com.sonyericsson.video.vuplugin.coreservice.VUCoreService;
import com.sonyericsson.video.vuplugin.drm.DrmInfoRetriever;
import com.sonyericsson.video.vuplugin.drm.DuidGetter;
import com.sonyericsson.video.vuplugin.testserver.ContentServer;
import com.sonyericsson.video.vuplugin.testserver.LicenseServer;
import com.sonyericsson.video.vuplugin.testserver.StandInServer;
import com.sonyericsson.video.vuplugin.testserver.StoreServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Test set-up: the in-app VUService as the app binds it, and the store's servers behind the
 * device proxy setting.
 */
public final class InAppStore {

    /**
     * Public so tests can seed products, categories, ratings and files before they query.
     */
    public final StoreServer mStore = new StoreServer();
    public final ContentServer mContent = new ContentServer();
    public final StandInServer mServer;
    public final IBinder mBinder;

    public InAppStore() throws Exception {
        mServer = new StandInServer(mStore, new LicenseServer(), mContent);
        mServer.useAsProxy();
        Application app = RuntimeEnvironment.getApplication();
        // The device answers (DRM properties, device id) and the store session are made again for
        // this test, not taken from what an earlier test cached.
        clearStatic(DrmInfoRetriever.class, "sMarlinInstance");
        clearStatic(DuidGetter.class, "sDuidGetterInstance");
        clearStatic(VUCoreService.class, "sInstance");
        // The map is static and outlives a test, so it is cleared here and each test starts signed
        // out until signIn is called.
        AccountAppFake.ACCOUNT.clear();
        // One provider class serves both authorities, and its query picks the answer by the URI's
        // authority.
        for (String authority : new String[] {AccountAppFake.DUID_AUTHORITY,
                AccountAppFake.ACCOUNT_AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            info.name = AccountAppFake.class.getName();
            info.packageName = app.getPackageName();
            // create attaches the instance to the resolver under info.authority, and
            // addOrUpdateProvider makes the package manager list it too.
            Robolectric.buildContentProvider(AccountAppFake.class).create(info);
            shadowOf(app.getPackageManager()).addOrUpdateProvider(info);
        }
        Intent intent = new Intent(app, VUService.class)
                .setAction("com.sonyericsson.video.vuplugin.action.VU_SERVICE");
        // onBind is called directly, and the shadow then hands this same binder to any bindService
        // with this intent, so the app and the tests share one service.
        mBinder = Robolectric.setupService(VUService.class).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, VUService.class), mBinder);
    }

    /**
     * Sets a private static field to null by reflection; a renamed field throws
     * NoSuchFieldException and fails the set-up.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Signs an account in, at the store and in the store client app's cache.
     */
    public void signIn(String user, String password, String accountId) {
        mStore.signIn(user, password);
        AccountAppFake.ACCOUNT.put("signin_id", user);
        AccountAppFake.ACCOUNT.put("signin_passwd", password);
        AccountAppFake.ACCOUNT.put("account_id", accountId);
        AccountAppFake.ACCOUNT.put("user_account_cached", "true");
    }

    public void stop() throws Exception {
        mServer.stop();
    }

    /**
     * Runs the main looper until the condition holds (at most 30 s).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 30000 ms from the call. A condition that already holds returns at once.
        // Otherwise each round runs pending main-looper work, then sleeps 20 ms so background
        // threads can make progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

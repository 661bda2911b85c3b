/*
 * Checks that once a download of a card's URI has started and then failed, the card's context menu
 * lists only the card's own entries. The updater receives a started status and then an error
 * status for that URI. The card's menu info is written to a Parcel and stored as bytes in a
 * one-row cursor. A CardContextMenuInfo built by reflection wraps the card item, and a proxy
 * ContextMenu records the title of every four-argument add call, so the result is compared as a
 * list of titles.
 */
package com.sonyericsson.video.browser.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Parcel;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.sonyericsson.video.browser.BrowserTransitionManager;
import com.sonyericsson.video.browser.provider.BrowserContextMenuInfo;
import com.sonyericsson.video.common.ConnectedManagerWrapper;
import com.sonyericsson.video.download.DownloadStatus;
import com.velnenor.cardview.item.CardContextMenuInfo;
import com.velnenor.cardview.item.CardItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserCardItemContextMenuHandlerTest {

    @Test
    public void showsTheCardsOwnMenuOnceADownloadMenuIsCleared() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String uri = "content://test/video/1";
        BrowserCardItemUpdater updater = new BrowserCardItemUpdater(activity, false);
        // The error follows a started status for the same URI, so the updater has seen both steps
        // for this card.
        updater.onStarted(DownloadStatus.createStartedStatus(uri, 0, new Intent()));
        updater.onError(DownloadStatus.createErrorStatus(uri, "Failed"));

        BrowserContextMenuInfo own = new BrowserContextMenuInfo();
        own.addContextMenuItem(BrowserContextMenuInfo.MenuId.INFORMATION, "Info", true,
                new Intent(Intent.ACTION_VIEW));
        Parcel parcel = Parcel.obtain();
        // Serializes the menu info so that the context_menu_info column holds raw bytes.
        own.writeToParcel(parcel, 0);
        MatrixCursor cursor = new MatrixCursor(
                new String[] {"content_uri", "title1", "context_menu_info"});
        cursor.addRow(new Object[] {uri, "Movie", parcel.marshall()});
        // marshall has already returned its own byte array, so the parcel can be recycled before
        // the cursor is used.
        parcel.recycle();
        // setAccessible lets the declared constructor be called whatever its access modifier.
        Constructor<CardContextMenuInfo> info =
                CardContextMenuInfo.class.getDeclaredConstructor(CardItem.class);
        info.setAccessible(true);

        final List<CharSequence> titles = new ArrayList<CharSequence>();
        final MenuItem item = (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MenuItem.class}, (proxy, method, args) -> null);
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    // Only add(int, int, int, CharSequence) is recorded, with its fourth argument
                    // as the title; other add overloads and all other calls return null.
                    if (method.getName().equals("add") && args.length == 4) {
                        titles.add((CharSequence) args[3]);
                        return item;
                    }
                    return null;
                });
        // The transition manager is built from zeros and a null last argument; only the menu
        // creation is exercised.
        new BrowserCardItemContextMenuHandler(new BrowserTransitionManager(0, 0,
                new ConnectedManagerWrapper(activity), null), updater).onCreateContextMenu(menu,
                null, info.newInstance(new BrowserCardItem(cursor, null, 0)));

        // Exactly one entry, the card's own Info item, is expected.
        assertEquals("[Info]", titles.toString());
    }
}

package com.sonyericsson.video.vuplugin;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.sonyericsson.video.ReadOnlyProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Test double of the outside store client app's providers: the device id, and the account it has
 * cached (none unless a test signs one in).
 */
public class AccountAppFake extends ReadOnlyProvider {

    static final String DUID_AUTHORITY = "com.draratro.snei.np.android.account.provider";
    static final String ACCOUNT_AUTHORITY =
            "com.draratro.snei.vu.common.settingmanager.SolsSettingsAccountProvider";

    static final Map<String, String> ACCOUNT = new HashMap<String, String>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        if (DUID_AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor c = new MatrixCursor(new String[] {"data"});
            c.addRow(new Object[] {"0123456789abcdef"});
            return c;
        }
        MatrixCursor c = new MatrixCursor(new String[] {"setting_index", "setting_value"});
        String value = ACCOUNT.get(uri.getLastPathSegment());
        if (value != null) {
            c.addRow(new Object[] {0, value});
        }
        return c;
    }
}

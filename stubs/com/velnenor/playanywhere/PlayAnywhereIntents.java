// Stand-in for the vendor remote-output (play-anywhere) intent contract.
package com.velnenor.playanywhere;

import android.content.Intent;

public final class PlayAnywhereIntents {

    private PlayAnywhereIntents() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static Intent getIntent(String action) {
            return new Intent(action);
        }
    }
}

package com.sonyericsson.video.player;

import com.sonyericsson.video.common.Logger;

public interface OptionMenuInfoHolderAccessable {

    /**
     * Get OptionMenuInfoHolder.
     *
     * @return OptionMenuInfoHolder implementation
     */
    OptionMenuInfoHolder getOptionMenuInfoHolder();

    /**
     * Passing activity for OptionMenuInfoHolder.
     */
    class Accessor {

        /**
         * Get OptionMenuInfoHolder.
         *
         * @param obj the activity manage this object.
         * @return {@link OptionMenuInfoHolder} implementation
         */
        public static OptionMenuInfoHolder get(final Object obj) {
            // A null object gives null without logging.
            OptionMenuInfoHolder result = null;
            if (obj != null) {
                try {
                    // An object not implementing this interface gives null with a logged error
                    // instead of a thrown ClassCastException.
                    OptionMenuInfoHolderAccessable ins = (OptionMenuInfoHolderAccessable)obj;
                    result = ins.getOptionMenuInfoHolder();
                } catch (ClassCastException err) {
                    Logger.e("Activity does not implement OptionMenuInfoHolderAccesable");
                }
            }
            return result;
        }
    }
}

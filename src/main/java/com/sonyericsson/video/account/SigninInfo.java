package com.sonyericsson.video.account;

/**
 * Sign-in state codes shared by the account accessors and their callers.
 */
public final class SigninInfo {

    private SigninInfo() {
    }

    /**
     * Sign-in type. The codes are the account manager's type codes.
     */
    public enum Type {
        UNDEFINED(-1),
        NOT_SIGNIN(0),
        USER(1),
        GUEST(2),
        AUTO_GUEST(3),
        FORCE_GUEST(4);

        private final int mCode;

        Type(int code) {
            mCode = code;
        }

        public int toCode() {
            return mCode;
        }

        public static Type fromCode(int code) {
            for (Type type : values()) {
                if (type.mCode == code) {
                    return type;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Result of an account request.
     */
    public enum Error {
        SUCCESS(0),
        ERROR_UNKNOWN(1);

        private final int mCode;

        Error(int code) {
            mCode = code;
        }

        public int toCode() {
            return mCode;
        }

        public static Error fromCode(int code) {
            return code == SUCCESS.mCode ? SUCCESS : ERROR_UNKNOWN;
        }
    }
}

package com.sonyericsson.video.vu.contentsmonitor.database;

/**
 * Time range definition and operations def for contents monitor.
 */
public enum ContentsMonitorExpireTimeRange {
    /**
     * More than one day before expiration.
     */
    FAR_EXPIRE(-1L, ContentsMonitorConstants.ONEDAY_MS,
            ContentsMonitorConstants.STATUS_VALUE_DOWNLOADED, ExpireOperation.NOTHING),
    /**
     * Between one day and four hours before expiration.
     */
    NEAR_EXPIRE(ContentsMonitorConstants.ONEDAY_MS, ContentsMonitorConstants.ONEHOUR_MS * 4,
            ContentsMonitorConstants.STATUS_VALUE_EXPIRATION_EARLY_NOTIFICATION,
            ExpireOperation.NOTIFY),
    /**
     * Less than four hours before expiration.
     */
    SOON_EXPIRE(ContentsMonitorConstants.ONEHOUR_MS * 4, 0L,
            ContentsMonitorConstants.STATUS_VALUE_EXPIRATION_LATE_NOTIFICATION,
            ExpireOperation.NOTIFY),
    /**
     * Already expired.
     */
    ALREADY_EXPIRED(0L, -1L,
            ContentsMonitorConstants.STATUS_VALUE_EXPIRATION_EXPIRED, ExpireOperation.DELETE);

    /**
     * Time Value Not Effect.
     */
    protected static final long TIME_RANGE_DONT_CARE = -1;

    /**
     * Ranges Count. Need to assign later.
     */
    private static int rangesCount = -1;

    /**
     * Time Range start. Ms value before expire time.
     * E.g.: 72Hrs(3days) before Expire time :
     * (1000L * 60 * 60 * 24 * 3).
     * TIME_RANGE_DONT_CARE : not effect.
     */
    private long mTimeRangeStart;

    /**
     * Time Range end. Ms value before expire time.
     * E.g.: 72Hrs(3days) before Expire time :
     * (1000L * 60 * 60 * 24 * 3).
     * TIME_RANGE_DONT_CARE : not effect.
     */
    private long mTimeRangeEnd;

    /**
     * Values range applied method.
     */
    protected enum ExpireOperation {
        /**
         * NOTHING method. Nothing to do.
         */
        NOTHING,
        /**
         * NOTIFY method. If notify icon is not displayed,
         * icon will be displayed.
         */
        NOTIFY,
        /**
         * DELETE method. content will be deleted.
         */
        DELETE;
    }

    /**
     * operation. NOTHING, NOTIFY, DELETE.
     */
    private ExpireOperation mOperation;
    /**
     * DB Status Value.
     */
    private int mDBStatus;

    /**
     * Constructor.
     * @param range start ms before expire-time.
     * @param end range end ms before expire-time. (Original value : TIME_RANGE_DONT_CARE)
     * @param dbStatus DB status value.
     * @param op Operation method (NOTHING, NOTIFY, DELETE)
     */
    ContentsMonitorExpireTimeRange(long range, long end,
            int dbStatus, ExpireOperation op) {
        mTimeRangeStart = range;
        mTimeRangeEnd = end;
        mOperation = op;
        mDBStatus = dbStatus;
    }

    /**
     * Get Ranges Count.
     * @return ranges count.
     */
    protected static int getRangesCount() {
        // The count is cached on first use. Concurrent first calls at worst compute the same value
        // twice.
        if (rangesCount == -1) {
            rangesCount = ContentsMonitorExpireTimeRange.values().length;
        }

        return rangesCount;
    }

    /**
     * Get status (Time Range) of the expiration time. Defaults to "FAR_EXPIRE".
     * @param expireTime expiration time. (from UTC base time 1970)
     * @return status (Time Range).
     */
    protected static ContentsMonitorExpireTimeRange getRange(long expireTime) {
        // FAR_EXPIRE is returned when no range matches.
        ContentsMonitorExpireTimeRange ret = ContentsMonitorExpireTimeRange.FAR_EXPIRE;

        ContentsMonitorExpireTimeRange[] range = ContentsMonitorExpireTimeRange.values();

        //(expriretimes-range) < (now) < (expriretimes-rangeEnd)
        long now = System.currentTimeMillis();

        for (ContentsMonitorExpireTimeRange ctm : range) {

            // Bounds are ms before expireTime, and -1 drops that bound. The first match in
            // declaration order wins. With expire = now + 10h: FAR fails (now - 14h > now is
            // false), NEAR matches (now - 14h <= now and now + 6h > now), so the status is 2. With
            // expire == now, SOON fails its end bound and ALREADY_EXPIRED matches.
            if (((ctm.getStart() == TIME_RANGE_DONT_CARE) ? true : ((expireTime
                    - ctm.getStart()) <= now))
                    && ((ctm.getEnd() == TIME_RANGE_DONT_CARE) ? true : ((expireTime
                            - ctm.getEnd()) > now))
                    ) {
                 ret = ctm;
                break;
            }

        }

        return ret;
    }

    /**
     * Get Range Start (ms before expire-Time).
     * @return Range Start (ms before expire-Time).
     */
    protected long getStart() {
        return mTimeRangeStart;
    }

    /**
     * Get Range End (ms before expire-Time).
     * @return Range End (ms before expire-Time).
     */
    protected long getEnd() {
        return mTimeRangeEnd;
    }

    /**
     * Get Operation method (NOTHING, NOTIFY, DELETE).
     * @return method.
     */
    protected ExpireOperation getOperation() {
        return mOperation;
    }

    /**
     * Get SQL query string.
     * @return SQL query string (Status + TimeRange + ContentsExists)
     */
    protected String getRangeSQLQueryString() {
        // This selects rows whose stored status belongs to an earlier range and whose expire time
        // now falls inside this one. Returns null for FAR_EXPIRE, which has no earlier range. For
        // SOON_EXPIRE: ( ( notification_status = 1 ) OR ( notification_status = 2 ) ) AND ( (
        // expire_time < now+4h ) AND ( expire_time > now+0 ) ) AND ( expire_time <> 0 ).
        String ret = null;

        String statusStr = getStatusConditionString();
        if (statusStr != null) {
            String timeStr = getTimeConditionString();
            if (timeStr != null) {
                String cntStr = getContentsConditionString();
                StringBuilder sb = new StringBuilder();
                sb.append(statusStr).append(" AND ").append(timeStr).append(" AND ")
                  .append(cntStr);
                ret = sb.toString();
            }
        }

        return ret;
    }


    /**
     * Get contents condition SQL string.
     * @return SQL string.
     */
    private String getContentsConditionString() {
        String ret = null;

        StringBuilder sb = new StringBuilder();
        // check is incremented unconditionally, so this method never returns null.
        int check = 0;

        sb.append("( ");
        sb.append(ContentsMonitorColumns.EXPIRE_TIME);
        sb.append(" <> " );
        sb.append(ContentsMonitorConstants.COLUMNS_VALUE_EXPIRE_TIME_NULL);

        sb.append(" )");

        check++;

        if (check > 0) {
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Get time condition SQL string.
     * @return SQL string.
     */
    private String getTimeConditionString() {
        // Clock values are fixed into the SQL text when it is built, so the string goes stale if
        // reused later. It returns null only if both bounds are -1. For ALREADY_EXPIRED it is ( (
        // expire_time < now+0 ) ).
        String ret = null;

        StringBuilder sb = new StringBuilder();
        int check = 0;

        sb.append("( ");
        //(expriretimes-range) < (now) < (expriretimes-rangeEnd)
        if (mTimeRangeStart != TIME_RANGE_DONT_CARE) {
            check++;
            //Range > 0, E.g.: 1day before expiration.
            sb.append("( ");
            sb.append(ContentsMonitorColumns.EXPIRE_TIME);
            sb.append(" < " );
            sb.append(Long.toString(mTimeRangeStart + System.currentTimeMillis()) );
            sb.append(" ) ");
        }

        if (mTimeRangeEnd != TIME_RANGE_DONT_CARE) {
            if (check != 0) {
                sb.append("AND ");
            }
            check++;
            //Range End > 0, E.g.: 0 hr 30 min before expiration.
            sb.append("( ");
            sb.append(ContentsMonitorColumns.EXPIRE_TIME);
            sb.append(" > " );
            sb.append(Long.toString(mTimeRangeEnd + System.currentTimeMillis()) );
            sb.append(" ) ");
        }

        sb.append(") ");

        if (check > 0) {
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Get status condition SQL string.
     * @return SQL string, or null if no earlier range exists.
     */
    private String getStatusConditionString() {
        String ret = null;

        ContentsMonitorExpireTimeRange[] range = ContentsMonitorExpireTimeRange.values();

        StringBuilder sb = new StringBuilder();
        int check = 0;

        sb.append("( ");
        for (ContentsMonitorExpireTimeRange ctm : range) {
            // compareTo follows declaration order, so earlier ranges come first. For
            // ALREADY_EXPIRED this ORs statuses 1, 2 and 3.
            if (ctm.compareTo(this) < 0) {
                if (check > 0) sb.append("OR ");
                check++;
                //SatusValue < current status means already displayed.
                sb.append("( ");
                sb.append(ContentsMonitorColumns.NOTIFICATION_STATUS);

                sb.append(" = ");
                sb.append(ctm.getStatus());
                sb.append(" ) ");
            }
        }

        sb.append(") ");

        if (check > 0) {
            ret = sb.toString();
        }

        return ret;
    }

    /**
     * Get Database status value.
     * @return DB Status value.
     */
    protected int getStatus() {
        // The values are 1 for FAR, 2 for NEAR, 3 for SOON and 4 for ALREADY_EXPIRED.
        return mDBStatus;
    }

}

/*
 * Keeps running counters for SMS, notifications and USSD, plus the startup text, last run time,
 * messaging id, access key, expiry text and a single-holder lock for pending-SMS processing. Every
 * increase and setter except setExpiryDate is synchronized on the instance, while the getters read
 * without locking. The lock works as a token: a caller acquires it with a uuid and releases it
 * with the same uuid, and while one holder has it, other acquisitions fail.
 */
package name.galvidex.mpay;

import timber.log.Timber;

public class smsStatistics {
    private long smsReceived = 0;
    private long smsProcessed = 0;
    private long smsSuccess = 0;
    private long smsFailures = 0;
    private long smsPending = 0;

    private long notifReceived = 0;
    private long notifSent = 0;

    private long ussdReceived = 0;
    private long ussdExecuted = 0;

    /**
     * Counters and lastRunTimestamp start at 0; startupDate shows - until setStartupDate is
     * called.
     */
    private long lastRunTimestamp = 0;
    private String startupDate = "-";
    private String FcmId;

    private String accessKey;

    /**
     * null means the lock is free; otherwise it holds the uuid of the current holder.
     */
    private String pendingSmsProcessingLock = null;

    private String expiryDate = null;

    /**
     * Package-private, so instances are made only inside this package; the assignments repeat the
     * field initializers.
     */
    smsStatistics() {
        this.smsReceived = 0;
        this.smsProcessed = 0;
        this.smsSuccess = 0;
        this.smsFailures = 0;
        this.smsPending = 0;

        this.notifReceived = 0;
        this.notifSent = 0;

        this.ussdReceived = 0;
        this.ussdExecuted = 0;

        this.lastRunTimestamp = 0;
        this.startupDate = "-";

        this.pendingSmsProcessingLock = null;
        this.expiryDate = null;
    }

    public long getSmsReceived() {
        return smsReceived;
    }


    public long getSmsProcessed() {
        return smsProcessed;
    }


    public long getSmsSuccess() {
        return smsSuccess;
    }


    public long getSmsFailures() {
        return smsFailures;
    }


    public long getSmsPending() {
        return smsPending;
    }


    public long getNotifReceived() {
        return notifReceived;
    }


    public long getNotifSent() {
        return notifSent;
    }


    public long getUssdReceived() {
        return ussdReceived;
    }


    public long getUssdExecuted() {
        return ussdExecuted;
    }


    public long getLastRunTimestamp() {
        return lastRunTimestamp;
    }


    public String getStartupDate() { return startupDate; }


    public String getFcmId() {
        return FcmId;
    }

    public synchronized void setFcmId(String newFcmId) {
        FcmId = newFcmId;
    }


    public String getAccessKey() {
        return accessKey;
    }

    public synchronized void setAccessKey(String newAccessKey) {
        accessKey = newAccessKey;
    }

    /**
     * increaseBy may be negative, which lowers the counter; no bounds are checked.
     */
    public synchronized void increaseSmsReceived(long increaseBy) {
        smsReceived += increaseBy;
    }

    public synchronized void increaseSmsProcessed(long increaseBy) {
        smsProcessed += increaseBy;
    }

    public synchronized void increaseSmsSuccess(long increaseBy) {
        smsSuccess += increaseBy;
    }

    public synchronized void increaseSmsFailures(long increaseBy) {
        smsFailures += increaseBy;
    }

    public synchronized void setSmsPending(long newValue) {smsPending = newValue; }

    public synchronized void increaseSmsPending(long increaseBy) {
        smsPending += increaseBy;
    }

    public synchronized void increaseNotifReceived(long increaseBy) {
        notifReceived += increaseBy;
    }

    public synchronized void increaseNotifSent(long increaseBy) {
        notifSent += increaseBy;
    }

    public synchronized void increaseUssdReceived(long increaseBy) {
        ussdReceived += increaseBy;
    }

    public synchronized void increaseUssdExecuted(long increaseBy) {
        ussdExecuted += increaseBy;
    }

    public synchronized void setLastRunTimestamp(long newValue) {
        lastRunTimestamp = newValue;
    }

    public synchronized void setStartupDate(String newValue) { startupDate = newValue; }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Not reentrant: a holder calling again with its own uuid gets false. Example: acquire(a)
     * returns true, then acquire(b) returns false and the field still holds a.
     */
    synchronized boolean acquirePendingSmsProcessingLock(String uuid) {
        Timber.d("in acquirePendingSmsProcessingLock: pendingSmsProcessingLock = %s, uuid = %s", pendingSmsProcessingLock, uuid);
        if(pendingSmsProcessingLock == null) {
            // le lock n'est pas tenu; l'utilisateur est libre de le (ac)quérir
            Timber.d("Locking.");
            pendingSmsProcessingLock = uuid;
            return true;
        }
        Timber.d("not locking!");
        // le lock est déjà tenu par quelqu'un d'autre...
        return false;
    }

    synchronized boolean releasePendingSmsProcessingLock(String uuid) {
        Timber.d("in releasePendingSmsProcessingLock: pendingSmsProcessingLock = %s, uuid = %s", pendingSmsProcessingLock, uuid);
        // While SmsMonitorService.isStopping is true, this returns true without clearing the
        // field, so the recorded holder stays in place. A free lock also reports success.
        if(pendingSmsProcessingLock == null || SmsMonitorService.isStopping) {
            // le lock n'est pas tenu; tout utilisateur est libre de le relâcher
            Timber.d("pendingSmsProcessingLock is null or isStopping is true; quitting");
            return true;
        }
        // Example: with a holding the lock, release(b) returns false and leaves it held;
        // release(a) returns true and frees it for the next acquire.
        if(pendingSmsProcessingLock.equals(uuid)) {
            // l'utilisateur est le titulaire du lock
            Timber.d("Releasing lock.");
            pendingSmsProcessingLock = null;
            return true;
        }
        Timber.d("Not releasing lock!");
        // le lock est déjà tenu par quelqu'un d'autre; ce n'est pas à nous de le relâcher
        return false;
    }
}

package com.android.installreferrer.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

/**
 * Stand-in for the Play Store's install referrer service, which can't be had here. No referrer
 * exists until one is recorded with recordReferrer (as the store does at install); until then the
 * feature answers as not supported.
 */
public class InstallReferrerClient {

    public static final class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }

    private static String referrer;
    private static long recordedAtSeconds;

    private final Context context;

    private InstallReferrerClient(Context context) {
        this.context = context;
    }

    /** Records the referrer that the store hands over at install. */
    public static synchronized void recordReferrer(String installReferrer) {
        referrer = installReferrer;
        recordedAtSeconds = System.currentTimeMillis() / 1000;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public InstallReferrerClient build() {
            return new InstallReferrerClient(context);
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        boolean recorded;
        synchronized (InstallReferrerClient.class) {
            recorded = referrer != null;
        }
        listener.onInstallReferrerSetupFinished(recorded
                ? InstallReferrerResponse.OK : InstallReferrerResponse.FEATURE_NOT_SUPPORTED);
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        try {
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            synchronized (InstallReferrerClient.class) {
                return new ReferrerDetails(referrer, recordedAtSeconds, installTime / 1000);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public void endConnection() {
    }

}

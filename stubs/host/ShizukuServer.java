// Stand-in for the Shizuku server, the privileged program that runs the app's shell commands on a
// phone. It runs them on this machine with stubs/device's tools first on PATH, so the phone's
// commands reach those tools and never this machine's own.
package com.mitero.priority;

import android.os.Bundle;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.File;
import java.io.FileNotFoundException;

import moe.shizuku.server.IRemoteProcess;
import moe.shizuku.server.IShizukuApplication;
import moe.shizuku.server.IShizukuService;
import moe.shizuku.server.IShizukuServiceConnection;
import rikka.shizuku.Shizuku;
import rikka.shizuku.ShizukuApiConstants;

public class ShizukuServer extends IShizukuService.Stub {

    /** What the user answers when asked for access, and whether the question was put yet. */
    private final boolean granted;
    private boolean asked;
    private IShizukuApplication application;

    public ShizukuServer(boolean granted, boolean asked) {
        this.granted = granted;
        this.asked = asked;
    }

    /** Hands this server to the app, as ShizukuProvider does on a phone. */
    public ShizukuServer attach() {
        Shizuku.onBinderReceived(this, "com.mitero.priority");
        return this;
    }

    @Override
    public void attachApplication(IShizukuApplication application, Bundle args) throws RemoteException {
        this.application = application;
        Bundle reply = new Bundle();
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_UID, 2000);
        reply.putInt(ShizukuApiConstants.BIND_APPLICATION_SERVER_VERSION, 13);
        reply.putBoolean(ShizukuApiConstants.BIND_APPLICATION_PERMISSION_GRANTED, checkSelfPermission());
        reply.putBoolean(ShizukuApiConstants.BIND_APPLICATION_SHOULD_SHOW_REQUEST_PERMISSION_RATIONALE,
                shouldShowRequestPermissionRationale());
        application.bindApplication(reply);
    }

    @Override
    public boolean checkSelfPermission() {
        return asked && granted;
    }

    @Override
    public boolean shouldShowRequestPermissionRationale() {
        return asked && !granted;
    }

    @Override
    public void requestPermission(int requestCode) throws RemoteException {
        asked = true;
        Bundle reply = new Bundle();
        reply.putBoolean(ShizukuApiConstants.REQUEST_PERMISSION_REPLY_ALLOWED, granted);
        application.dispatchRequestPermissionResult(requestCode, reply);
    }

    /** Runs the command to its end; its output and errors are then read from files. */
    @Override
    public IRemoteProcess newProcess(String[] cmd, String[] env, String dir) {
        try {
            File out = File.createTempFile("shizuku", ".out");
            File err = File.createTempFile("shizuku", ".err");
            out.deleteOnExit();
            err.deleteOnExit();
            ProcessBuilder builder = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err);
            if (dir != null) builder.directory(new File(dir));
            builder.environment().put("PATH",
                    new File("stubs/device").getAbsolutePath() + ":" + System.getenv("PATH"));
            // Blocks until the command exits, unlike the real Shizuku server, which returns a live
            // process with piped streams, so the app can neither feed the command nor read its
            // output while it runs.
            return new FinishedProcess(out, err, builder.start().waitFor());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class FinishedProcess extends IRemoteProcess.Stub {
        private final File out;
        private final File err;
        private final int exitValue;

        FinishedProcess(File out, File err, int exitValue) {
            this.out = out;
            this.err = err;
            this.exitValue = exitValue;
        }

        /**
         * Gives null, where the real server returns a pipe to the process's standard input.
         */
        @Override public ParcelFileDescriptor getOutputStream() { return null; }
        @Override public ParcelFileDescriptor getInputStream() { return open(out); }
        @Override public ParcelFileDescriptor getErrorStream() { return open(err); }
        @Override public int waitFor() { return exitValue; }
        @Override public int exitValue() { return exitValue; }
        @Override public void destroy() {}
        @Override public boolean alive() { return false; }
        @Override public boolean waitForTimeout(long timeout, String unit) { return true; }

        private static ParcelFileDescriptor open(File file) {
            try {
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Override public int getVersion() { return 13; }
    @Override public int getUid() { return 2000; }
    /**
     * Reports every permission as granted (0 is PackageManager.PERMISSION_GRANTED), while the real
     * server checks each one.
     */
    @Override public int checkPermission(String permission) { return 0; }
    @Override public String getSELinuxContext() { return null; }
    /**
     * Ignores the name and returns the default, where the real server reads the device's system
     * property.
     */
    @Override public String getSystemProperty(String name, String defaultValue) { return defaultValue; }
    @Override public void setSystemProperty(String name, String value) {}
    @Override public int addUserService(IShizukuServiceConnection conn, Bundle options) { return 0; }
    @Override public int removeUserService(IShizukuServiceConnection conn, Bundle options) { return 0; }
    @Override public void exit() {}
    @Override public void attachUserService(IBinder binder, Bundle options) {}
    @Override public void dispatchPackageChanged(android.content.Intent intent) {}
    @Override public boolean isHidden(int uid) { return false; }
    @Override public void dispatchPermissionConfirmationResult(int requestUid, int requestPid, int requestCode, Bundle data) {}
    @Override public int getFlagsForUid(int uid, int mask) { return 0; }
    @Override public void updateFlagsForUid(int uid, int mask, int value) {}
}

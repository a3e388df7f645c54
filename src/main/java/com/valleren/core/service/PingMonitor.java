/*
 * Checks network reachability in the background and reports it by broadcast. getInstance builds a
 * single shared instance, and its constructor first runs stop() to kill leftover ping processes
 * and cancel any schedule. It then pings once immediately and every 60 seconds on a one-thread
 * scheduled executor, and each result becomes a status code broadcast to the app. stop() kills
 * ping processes, shuts down the executor and clears the shared instance, so the next getInstance
 * starts afresh. runCommand and readStream run shell commands and collect their output as
 * "##"-joined lines.
 */
package com.valleren.core.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.valleren.core.log.LogToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PingMonitor {
    /**
     * Set only by getInstance and cleared by stop(), so null here means no monitor is running.
     */
    private static PingMonitor instance = null;
    /**
     * Context from the call that built the instance; it is used for the connectivity service and
     * for sending broadcasts. Later getInstance calls ignore their context while an instance
     * exists.
     */
    private Context context;

    /**
     * The executor and task are recreated by each schedulePing and torn down by cancelPing.
     */
    private ScheduledExecutorService executor = null;
    private ScheduledFuture<?> pingTask = null;
    /**
     * Status codes sent in the "network.connectivity" extra of the "com.valleren.zq.connectivity"
     * broadcast.
     */
    public final static int CONNECTED = 1;
    public final static int DISCONNECT = 2;
    public final static int KILLED = 3;
    public final static int UNKNOWN = 4;

    /**
     * Building the monitor also starts it. The stop() inside start() sets instance to null, which
     * is harmless here because getInstance assigns the new object only after this constructor
     * returns.
     */
    private PingMonitor(Context context) {
        this.context = context;
        start();
    }

    /**
     * Returns the running monitor, or builds and starts one when none exists; the context argument
     * is used only when building.
     */
    public static PingMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PingMonitor(context);
        }
        return instance;
    }

    // Reads all lines except the "USER" header, joined with "##"; null if nothing was read.
    private String readStream(InputStream inputStream) {
        String contentStr;
        if (inputStream != null) {
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            StringBuffer retStr = new StringBuffer();
            String sCurrentLine = "";
            try {
                inputStreamReader = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(inputStreamReader);

                // Reading ends at end of stream or on an IOException; in the latter case the lines
                // gathered so far are still returned.
                while ((sCurrentLine = bufferedReader.readLine()) != null) {
                    if (sCurrentLine.indexOf("USER") >= 0) continue;
                    retStr.append(sCurrentLine + "##");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inputStreamReader != null) {
                        inputStreamReader.close();
                    }
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // An empty buffer, from an empty stream or one holding only header lines, yields null
            // rather than an empty string.
            if (TextUtils.isEmpty(retStr.toString())) {
                contentStr = null;
            } else {
                contentStr = retStr.toString();
            }
        } else {
            contentStr = null;
        }
        return contentStr;
    }

    /**
     * Runs the command through Runtime.exec and returns its stdout as "##"-joined lines, or null
     * when exec throws or the output is empty. stderr is closed but never read.
     */
    private String runCommand(String command) {
        InputStream errorInputStream = null;
        InputStream inputStream = null;
        String sStdoutStr = null;
        long t = System.currentTimeMillis();
        try {
            Process process = Runtime.getRuntime().exec(command);
            errorInputStream = process.getErrorStream();
            inputStream = process.getInputStream();
            sStdoutStr = readStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (errorInputStream != null) {
                    errorInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TextUtils.isEmpty(sStdoutStr) ? null : sStdoutStr;
    }

    /**
     * Sends the status as the int extra that RemoteCoreService's receiver reads for this action.
     */
    private void sendStatus(int status) {
        Intent i = new Intent();
        i.setAction("com.valleren.zq.connectivity");
        i.putExtra("network.connectivity", status);
        context.sendBroadcast(i);
    }

    private void start() {
        stop();
        schedulePing();
    }

    /**
     * An initial delay of 0 runs the first ping at once. With a fixed rate, runs start one minute
     * apart, and the single thread keeps a slow ping from overlapping the next.
     */
    private void schedulePing() {
        int period = 60000;
        executor = Executors.newScheduledThreadPool(1);
        pingTask = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                pingHost();
            }
        }, 0, period, TimeUnit.MILLISECONDS);
    }

    /**
     * cancel(true) interrupts a ping in progress, so its waitFor throws InterruptedException and
     * nothing is broadcast. shutdownNow then discards the executor, which is why schedulePing must
     * create a new one.
     */
    private void cancelPing() {
        if (pingTask != null) {
            pingTask.cancel(true);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void pingHost() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // UNKNOWN is sent only when a network is present and it is neither Wi-Fi nor mobile. With
        // no active network at all the ping still runs, and its exit code decides the status.
        if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI && info.getType() != ConnectivityManager.TYPE_MOBILE) {
            sendStatus(UNKNOWN);
            LogToast.logDebug("ping", "ping--->not connect wifi.");
            return;
        }
        long t = System.currentTimeMillis();
        try {
            Runtime runtime = Runtime.getRuntime();
            Process process = runtime.exec("ping -c 1 www.baidu.com");

            // Both output streams are drained before waitFor. Their text is never used; only the
            // exit code matters.
            InputStream stderrStream = process.getErrorStream();
            String stderrText = readStream(stderrStream);
            InputStream stdoutStream = process.getInputStream();
            String stdoutText = readStream(stdoutStream);

            int exitVal = process.waitFor();
            // Exit code 0 from a one-packet ping reports CONNECTED, and any other code reports
            // DISCONNECT. Exceptions send nothing, so receivers keep the last status they got.
            if (exitVal == 0) {
                sendStatus(CONNECTED);
            } else {
                sendStatus(DISCONNECT);
            }
        } catch (UnknownHostException e) {
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
    }

    /**
     * Finds ping processes in the ps listing and kills each one with kill -9, broadcasting KILLED
     * after every kill.
     */
    private void killPing() {
        String command = "ps | grep ping";
        String commandResult = runCommand(command);
        if (!TextUtils.isEmpty(commandResult)) {
            String[] pids = commandResult.split("##");
            int length = pids.length;
            for (int i = 0; i < length; i++) {
                String pidsStr = pids[i];
                String[] pidspids = pidsStr.split(" ");
                // Tokens are tried left to right, and non-numeric ones fail parseInt and are
                // logged. The first numeric token is taken as the pid, and break then moves on to
                // the next line; for "u0_a12 1234 ...", "u0_a12" fails and 1234 is killed.
                for (String pidStr : pidspids) {
                    if (!TextUtils.isEmpty(pidStr)) {
                        try {
                            int pid = Integer.parseInt(pidStr);
                            runCommand("kill -9 " + pid);
                            sendStatus(KILLED);
                            break;
                        } catch (Exception e) {
                            LogToast.logError("ping", "killPing--->exeCommand occur exception: " + e.getMessage());
                        }
                    }
                }
            }
        } else {
            LogToast.logDebug("ping", "killPing command--->" + command + "<---doesn't have result...");
        }
    }

    /**
     * The steps run in this order: kill the ping processes, cancel the task and executor, then
     * clear the shared instance so a later getInstance builds a new monitor.
     */
    public void stop() {
        killPing();
        cancelPing();
        instance = null;
    }

    /**
     * stop() on the running monitor, if any. Unlike getInstance(context).stop(), it does not build
     * and start a new monitor just to stop it when none is running.
     */
    static void stopIfRunning() {
        if (instance != null) {
            instance.stop();
        }
    }

}

/*
 * Requests Android runtime permissions and reports the outcome to a fragment or activity that
 * implements PermissionResultListener. requestPermissions checks each permission and asks only for
 * the missing ones. It uses a code that ORs each missing permission's bit into the caller's code,
 * and parks a PendingRequest under that code. handlePermissionResult must be fed the platform
 * callback so it can take that request back and answer with the caller's own code and full list.
 * For denied permissions it may first show a settings dialog, skipping any whose bits are in a
 * stored mask of ones the user chose not to be asked about again.
 */
package com.valleren.core.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.util.AndroidSysUtil;

import java.util.ArrayList;

public class PermissionHelper implements IPermissionEnum {
    /**
     * Requests waiting for their platform result, matched by combined code; touched only under a
     * lock on this list.
     */
    private static ArrayList<PendingRequest> pendingRequests = new ArrayList<PermissionHelper.PendingRequest>();

    /**
     * Bitmask of permissions the user asked not to be prompted for; 0 when nothing is stored yet.
     */
    private static int getSavedPermissions(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("link5_permission_manager_sp",
                Context.MODE_PRIVATE);
        return sharedPreferences.getInt("permissions", 0);
    }

    /**
     * Takes out the first request with this code, or returns null; a second request with the same
     * code stays queued.
     */
    private static PendingRequest removePendingRequest(int combinedRequestCode) {
        synchronized (pendingRequests) {
            for (int i = 0; i < pendingRequests.size(); i++) {
                if (pendingRequests.get(i).combinedRequestCode == combinedRequestCode) {
                    return pendingRequests.remove(i);
                }
            }

            return null;
        }
    }

    public static void requestPermissions(final Activity activity, final Fragment fragment, int requestCode,
            final PERMISSION... permissions) {
        // Starts all false; filled in only on the runtime-permission path below.
        boolean[] statusArray = new boolean[permissions.length];
        String[] menifestArray = new String[permissions.length];

        for (int i = 0; i < permissions.length; i++) {
            menifestArray[i] = permissions[i].getMenifestStr();
        }

        // Below API 23 the request goes straight through with the caller's code and no pending
        // entry.
        if (!isRuntimePermissionSupported()) {
            if (fragment == null) {
                ActivityCompat.requestPermissions(activity, menifestArray, requestCode);
            } else {
                fragment.requestPermissions(menifestArray, requestCode);
            }

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Example: code 1 with missing permissions whose codes are 256 and 512 yields 769,
            // which the platform hands back to handlePermissionResult.
            int combinedRequestCode = requestCode;
            boolean startRequest = false;
            String needsRequestStr = "";
            for (int i = 0; i < permissions.length; i++) {
                int result = activity.checkSelfPermission(permissions[i].menifestStr);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    combinedRequestCode |= permissions[i].requestCode;
                    // Indexes of missing permissions, e.g. "0,2,"; split drops the trailing empty
                    // part, leaving 0 and 2.
                    needsRequestStr += i + ",";
                    startRequest = true;
                }

                statusArray[i] = result == PackageManager.PERMISSION_GRANTED;
            }

            if (startRequest) {
                if (!TextUtils.isEmpty(needsRequestStr)) {
                    String[] indexes = needsRequestStr.split(",");
                    // Only the missing permissions are sent to the platform.
                    menifestArray = new String[indexes.length];
                    for (int i = 0; i < indexes.length; i++) {
                        menifestArray[i] = permissions[Integer.parseInt(indexes[i])].menifestStr;
                    }

                    PendingRequest pr = new PendingRequest();
                    pr.combinedRequestCode = combinedRequestCode;
                    pr.requestCode = requestCode;
                    // The full list is kept so the final answer covers already granted permissions
                    // too.
                    pr.permissions = permissions;
                    addPendingRequest(pr);
                }

                // A fragment request delivers its result to the fragment, an activity request to
                // the activity; either must pass it to handlePermissionResult.
                if (fragment == null) {
                    ActivityCompat.requestPermissions(activity, menifestArray, combinedRequestCode);
                } else {
                    fragment.requestPermissions(menifestArray, combinedRequestCode);
                }

                return;
            }

            // Everything is already granted, so nothing is asked and combinedRequestCode still
            // equals requestCode.
            showRationaleOrRequest(activity, fragment, combinedRequestCode, permissions, statusArray);
        }

    }

    public static void handlePermissionResult(final Activity activity, final Fragment fragment, int combinedRequestCode,
            String[] permissionsArray, int[] resultsArray) {
        // With no results to read, the pending request for this code is taken out and each of its
        // permissions is checked live; with none pending, nothing is reported.
        if (permissionsArray == null || permissionsArray.length == 0) {
            PendingRequest pr = removePendingRequest(combinedRequestCode);
            if (pr != null) {
                boolean[] currentStatus = new boolean[pr.permissions.length];
                for (int i = 0; i < pr.permissions.length; i++) {
                    currentStatus[i] = hasPermission(activity, pr.permissions[i]);
                }
                notifyPermissionResult(activity, fragment, pr.requestCode, pr.permissions, currentStatus);
            }
            return;
        }

        // Nothing is reported if this lookup yields null.
        PERMISSION[] permissions = PERMISSION.findTargetPermissions(permissionsArray);
        if (permissions == null) {
            return;
        }

        boolean[] statusArray = new boolean[permissions.length];
        // resultsArray is read by the same index, so the looked-up permissions must line up with
        // permissionsArray.
        for (int i = 0; i < permissions.length; i++) {
            if (resultsArray[i] == PackageManager.PERMISSION_GRANTED) {
                statusArray[i] = true;
            } else {
                statusArray[i] = false;
            }
        }

        // A parked request answers with the caller's code and full list; otherwise the raw results
        // are used with the code as received.
        boolean pendingRequestExistsForCallback = retryPendingRequest(activity, fragment, combinedRequestCode,
                permissions, statusArray);

        if (!pendingRequestExistsForCallback) {
            showRationaleOrRequest(activity, fragment, combinedRequestCode, permissions, statusArray);
        }
    }

    private static void addPendingRequest(PendingRequest pr) {
        synchronized (pendingRequests) {
            pendingRequests.add(pr);
        }
    }

    public static boolean isRuntimePermissionSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Always true below API 23.
     */
    public static boolean hasPermission(Activity activity, PERMISSION permission) {
        boolean has;
        if (!isRuntimePermissionSupported()) {
            has = true;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int result = activity.checkSelfPermission(permission.menifestStr);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    has = false;
                } else {
                    has = true;
                }
            } else {
                has = true;
            }
        }

        return has;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean allGranted(boolean[] statusArray) {
        boolean allGranted = true;
        for (int i = 0; i < statusArray.length; i++) {
            if (!statusArray[i]) {
                allGranted = false;
                break;
            }
        }

        return allGranted;
    }

    /**
     * ORs in the bit of each permission still denied, keeping bits saved earlier; commit writes
     * synchronously.
     */
    private static void saveGrantedPermissions(Activity activity, PERMISSION[] permissions, boolean[] statusArray) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("link5_permission_manager_sp",
                Context.MODE_PRIVATE);
        int grantedPermissions = sharedPreferences.getInt("permissions", 0);
        for (int i = 0; i < permissions.length; i++) {
            PERMISSION permission = permissions[i];

            if (!statusArray[i]) {
                grantedPermissions |= permission.getRequestCode();
            }
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt("permissions", grantedPermissions);
        edit.commit();
    }

    /**
     * Rebuilds status for every originally requested permission. One found in the results by
     * request code takes that result; one not found was already granted and not asked, so it stays
     * true.
     */
    private static boolean retryPendingRequest(final Activity activity, final Fragment fragment,
            int combinedRequestCode, final PERMISSION[] permissions, final boolean[] statusArray) {
        boolean pendingRequestExistsForCallback = false;

        PendingRequest pr = removePendingRequest(combinedRequestCode);
        if (pr != null) {
            PERMISSION[] requestPermissions = pr.permissions;
            int requestCode = pr.requestCode;

            boolean[] requestStatusArray = new boolean[requestPermissions.length];
            for (int i = 0; i < requestPermissions.length; i++) {
                PERMISSION permission = requestPermissions[i];
                requestStatusArray[i] = true;
                for (int j = 0; j < permissions.length; j++) {
                    PERMISSION resultPermission = permissions[j];
                    if (permission.getRequestCode() == resultPermission.getRequestCode()) {
                        requestStatusArray[i] = statusArray[j];
                        break;
                    }
                }
            }

            // Answers with the caller's original requestCode, not the combined one.
            showRationaleOrRequest(activity, fragment, requestCode, requestPermissions, requestStatusArray);

            pendingRequestExistsForCallback = true;
        }
        return pendingRequestExistsForCallback;
    }

    private static void showRationaleOrRequest(final Activity activity, final Fragment fragment, int requestCode,
            final PERMISSION[] permissions, final boolean[] statusArray) {
        boolean allGranted = true;
        for (int i = 0; i < statusArray.length; i++) {
            if (!statusArray[i]) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            int grantedPermissions = getSavedPermissions(activity);

            boolean noRationaleNeeded = true;
            String denyTips = "";
            for (int i = 0; i < permissions.length; i++) {
                // A denied permission counts only if its bit is not fully in the saved mask. Code
                // 4 with mask 6 gives 4 and is skipped; with mask 2 it gives 0 and is considered.
                if (!statusArray[i]
                        && (permissions[i].getRequestCode() & grantedPermissions) != permissions[i].getRequestCode()) {
                    // After a denial, a false here means the system will not prompt again, so the
                    // user is pointed to settings; tips from each such permission are joined.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i].menifestStr)) {
                        if (!TextUtils.isEmpty(permissions[i].tipsWhenUserDeny)) {
                            denyTips += permissions[i].tipsWhenUserDeny;
                            noRationaleNeeded = false;
                        } else {
                            noRationaleNeeded = false;
                        }
                    }
                }
            }

            // No permission needs the settings route, so the denied status is reported as is.
            if (noRationaleNeeded) {
                notifyPermissionResult(activity, fragment, requestCode, permissions, statusArray);
                return;
            }

            // A generic line is used when no permission has its own tip; the settings instruction
            // is always appended.
            if (TextUtils.isEmpty(denyTips)) {
                denyTips = "相关权限需要开启。";
            }
            denyTips += "请在设置中开启权限。";

            final int fixRequestCode = requestCode;

            DialogBuilder.Builder builder = new DialogBuilder.Builder(activity);
            final String tips = denyTips;
            builder.setPositiveButton("去设置", new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, View view) {
                    // "Go to settings" opens app settings; the listener still gets the status from
                    // before the dialog.
                    AndroidSysUtil.openAppSettings(activity);
                }
            }).setNegativeButton("不再询问", new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, View view) {
                    // "Don't ask again" saves the denied permissions' bits so later dialogs skip
                    // them.
                    saveGrantedPermissions(activity, permissions, statusArray);
                }
            }).setMessage(tips);

            DialogBuilder dialog = builder.create();

            // The listener is told only when the dialog is dismissed, with the status from before
            // the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyPermissionResult(activity, fragment, fixRequestCode, permissions, statusArray);
                }
            });

            dialog.show();
            return;
        }

        notifyPermissionResult(activity, fragment, requestCode, permissions, statusArray);
    }

    /**
     * Both the fragment and the activity are told if both implement the listener.
     */
    private static void notifyPermissionResult(Activity activity, Fragment fragment, int combinedRequestCode,
            PERMISSION[] permissions, boolean[] statusArray) {
        if (fragment != null && fragment instanceof PermissionResultListener) {
            ((PermissionResultListener) fragment).handlePermissionResult(combinedRequestCode, permissions, statusArray);
        }

        if (activity != null && activity instanceof PermissionResultListener) {
            ((PermissionResultListener) activity).handlePermissionResult(combinedRequestCode, permissions, statusArray);
        }
    }

    /**
     * combinedRequestCode keys the lookup; requestCode and permissions are what the caller gets
     * back.
     */
    private static class PendingRequest {
        int combinedRequestCode;
        int requestCode;
        PERMISSION[] permissions;
    }
}

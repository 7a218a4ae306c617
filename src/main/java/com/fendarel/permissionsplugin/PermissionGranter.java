/*
 * Turns a bit mask of PERM_* flags into Android permission names, finds which still need granting,
 * and reports results to Unity through Utils.sendCallback. On API 23 and above, permissions
 * already granted are reported at once. Any others trigger a dialog whose button adds a
 * GrantPermissionsFragment, and that fragment makes the system request and later sends its own
 * callback. Below API 23, every requested permission is reported as granted without asking. The
 * dialog texts are static state shared by every call and changed through the setters.
 */
package com.fendarel.permissionsplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.fendarel.permissionsplugin.Constants.PERMISSION_DENIED;
import static com.fendarel.permissionsplugin.Constants.PERMISSION_GRANTED;
import static com.fendarel.permissionsplugin.Constants.TAG;

/**
 * Permission Granter.
 * Use static methods to get job done.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class PermissionGranter {

    //region -------------------------------- data --------------------------------

    private static String buttonText = "OK";
    private static String descriptionText = "Please, give the game permission to read files on your device to access the game data";
    private static String titleText = "Permission required";

    //endregion

    //region -------------------------------- public --------------------------------

    /**
     * Request permissions.
     *
     * @param currentActivity Current activity.
     * @param permissionsEnum Bit mask of the PERM_* values from {@link Constants}.
     */
    public static void grantPermissions(final Activity currentActivity, int permissionsEnum) {
        log("grantPermissions " + permissionsEnum);

        // A zero mask selects nothing, so a single "0:false" is sent without asking the user.
        if (permissionsEnum == 0) {
            Utils.sendCallback(Utils.prepareGrantResult(null, PERMISSION_DENIED));
        } else {
            try {
                // This throws when no known flag is set, for example with mask 8, and the catch
                // below then sends "0:false".
                String[] permissionsToSend = Utils.getPermissionStringFromEnumInt(permissionsEnum);
                log("descriptions: " + Arrays.toString(permissionsToSend));
                StringBuilder sb = new StringBuilder(permissionsToSend.length * 100);

                // Runtime requests exist only from API 23 onward; older devices get "true" for
                // every requested name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    List<String> permissionsRequired = new ArrayList<>(permissionsToSend.length);
                    // _check appends the already granted entries to sb and collects the rest. The
                    // size of the collected list decides whether the dialog is shown.
                    _check(currentActivity, permissionsToSend, sb, permissionsRequired);
                    if (permissionsRequired.size() > 0) {
                        // The fragment started from the dialog sends a separate callback later, so
                        // a mixed request produces two callbacks. For example, with mask 3, READ
                        // granted and WRITE missing, "2:true" is sent now and "1:true" or
                        // "1:false" follows.
                        _showDescriptionAndSend(currentActivity, permissionsRequired.toArray(new String[0]));
                    }
                } else {
                    log("Build.VERSION.SDK_INT < 23 (" + Build.VERSION.SDK_INT + ")");
                    for (String permission : permissionsToSend) {
                        if (sb.length() > 0) sb.append(',');
                        sb.append(Utils.prepareGrantResult(permission, PERMISSION_GRANTED));
                    }
                }

                // Nothing is sent here when every permission still needs asking, so the fragment's
                // callback is the only one.
                if (sb.length() > 0) Utils.sendCallback(sb.toString());
            } catch (Exception exc) {
                Log.w(TAG, String.format(Locale.getDefault(), "Unable to request permission: %s", exc.getMessage()));
                // Any failure is reported to Unity as a single denied entry, so the caller still
                // gets an answer.
                Utils.sendCallback(Utils.prepareGrantResult(null, PERMISSION_DENIED));
            }
        }
    }

    /**
     * Null or empty values keep the current text; the description and button setters follow the
     * same rule.
     */
    public static void setTitleText(String value) {
        if (value != null && value.length() > 0) titleText = value;
    }

    public static void setDescriptionText(String value) {
        if (value != null && value.length() > 0) descriptionText = value;
    }

    public static void setButtonText(String value) {
        if (value != null && value.length() > 0) buttonText = value;
    }

    //endregion

    //region -------------------------------- internal staff --------------------------------

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean _check(Activity currentActivity, String[] permissionsToSend, StringBuilder sb, List<String> permissionsRequired) {
        // Returns true when at least one permission is not yet granted. Granted ones go straight
        // into sb as comma-separated code:true pairs.
        boolean shouldDescribe = false;
        for (String permission : permissionsToSend) {
            if (currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                log("already granted: " + permission);
                if (sb.length() > 0) sb.append(',');
                sb.append(Utils.prepareGrantResult(permission, PERMISSION_GRANTED));
            } else {
                log("should describe and send " + permission);
                if (!shouldDescribe) shouldDescribe = true;
                permissionsRequired.add(permission);
            }
        }
        return shouldDescribe;
    }

    private static void _send(final Activity currentActivity, String[] permissionsToSend) {
        log("sending fragment with " + Arrays.toString(permissionsToSend));
        FragmentManager fm = currentActivity.getFragmentManager();
        // The same manager goes to init so the fragment can remove itself once the result arrives.
        GrantPermissionsFragment fragment = (new GrantPermissionsFragment()).init(permissionsToSend, fm);
        FragmentTransaction transaction = fm.beginTransaction();
        // Container id 0 adds the fragment without placing it in any view; its onStart then starts
        // the system request.
        transaction.add(0, fragment);
        transaction.commit();
    }

    private static void _showDescriptionAndSend(final Activity currentActivity, final String[] permissionsToSend) {
        AlertDialog.Builder alert = new AlertDialog.Builder(currentActivity);
        alert.setTitle(titleText);
        alert.setMessage(descriptionText);
        alert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                _send(currentActivity, permissionsToSend);
            }
        });
        // Because the dialog cannot be cancelled, the user can only leave it through the button,
        // and that button always leads to the system request.
        alert.setCancelable(false);
        alert.show();
    }

    private static void log(String message) {
        Log.i(TAG, message);
    }

    //endregion

}

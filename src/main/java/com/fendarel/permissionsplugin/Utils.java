/*
 * Maps between the plugin's PERM_* bit flags and Android permission names, formats results as
 * code:result pairs, and delivers them to a Unity game object by name. On the request path, a mask
 * is decoded into names. On the result path, parsePermissionInt maps each name back to its flag
 * inside prepareGrantResult, and callers join the pairs with commas before calling sendCallback.
 */
package com.fendarel.permissionsplugin;

import android.Manifest;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fendarel.permissionsplugin.Constants.PERM_ACCESS_COARSE_LOCATION;
import static com.fendarel.permissionsplugin.Constants.PERM_READ_EXTERNAL_STORAGE;
import static com.fendarel.permissionsplugin.Constants.PERM_WRITE_EXTERNAL_STORAGE;
import static com.fendarel.permissionsplugin.Constants.TAG;
import static com.fendarel.permissionsplugin.Constants.UNITY_CALLBACK_GAMEOBJECT_NAME;
import static com.fendarel.permissionsplugin.Constants.UNITY_CALLBACK_METHOD_NAME;

class Utils {
    /**
     * Tests each known bit in the fixed order write, read, coarse location, so mask 7 yields all
     * three names in that order. Unknown bits are ignored, and a mask with none of the known bits,
     * such as 0 or 8, throws.
     */
    public static String[] getPermissionStringFromEnumInt(int permissionsEnum) throws Exception {
        List<String> result = new ArrayList<>();

        if ((permissionsEnum & PERM_WRITE_EXTERNAL_STORAGE) > 0)
        {
            result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if ((permissionsEnum & PERM_READ_EXTERNAL_STORAGE) > 0)
        {
            result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if ((permissionsEnum & PERM_ACCESS_COARSE_LOCATION) > 0)
        {
            result.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (result.size() == 0)
        {
            Log.e(TAG, "Error. Unknown permissionEnum " + permissionsEnum);
            throw new Exception(String.format(Locale.getDefault(), "Error. Unknown permissionEnum %d", permissionsEnum));
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Matches by substring, so a full name such as android.permission.READ_EXTERNAL_STORAGE gives
     * 2, while null, empty or unmatched names give 0.
     */
    private static int parsePermissionInt(String permission) {
        int permissionInt = 0;
        if (permission != null && permission.length() != 0) {
            if (permission.contains("WRITE_EXTERNAL_STORAGE")) {
                permissionInt = PERM_WRITE_EXTERNAL_STORAGE;
            } else if (permission.contains("READ_EXTERNAL_STORAGE")) {
                permissionInt = PERM_READ_EXTERNAL_STORAGE;
            } else if (permission.contains("ACCESS_COARSE_LOCATION")) {
                permissionInt = PERM_ACCESS_COARSE_LOCATION;
            }
        }
        return permissionInt;
    }

    /**
     * For example, WRITE_EXTERNAL_STORAGE with "true" gives "1:true", and a null permission with
     * "false" gives "0:false".
     */
    static String prepareGrantResult(String permission, String result) {
        return parsePermissionInt(permission) + ":" + result;
    }

    /**
     * Passes the whole string to the Unity object and method named in Constants.
     */
    static void sendCallback(String callbackString) {
        UnityPlayer.UnitySendMessage(UNITY_CALLBACK_GAMEOBJECT_NAME, UNITY_CALLBACK_METHOD_NAME, callbackString);
    }
}

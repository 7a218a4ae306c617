/*
 * Asks the system for a set of permissions and reports each outcome back to Unity.
 * PermissionGranter creates it, calls init, and adds it to the activity. onStart then fires one
 * runtime request. onRequestPermissionsResult turns the answer into a comma-separated list of
 * code:result pairs and sends it. It then removes the fragment through the same manager that init
 * received.
 */
package com.fendarel.permissionsplugin;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;

import static com.fendarel.permissionsplugin.Constants.PERMISSION_DENIED;
import static com.fendarel.permissionsplugin.Constants.PERMISSION_GRANTED;
import static com.fendarel.permissionsplugin.Constants.TAG;

public class GrantPermissionsFragment extends Fragment {

    /**
     * Only results carrying this request code are handled; any other code is ignored and leaves
     * the fragment attached.
     */
    private final int PERMISSIONS_REQUEST_CODE = 1;
    private String[] permissionFromEnumInt = new String[0];
    private FragmentManager fragmentManager = null;

    GrantPermissionsFragment init(String[] permissionFromEnumInt, FragmentManager fragmentManager) {
        this.permissionFromEnumInt = permissionFromEnumInt;
        this.fragmentManager = fragmentManager;
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult requestCode=" + requestCode + " permissions=" + Arrays.toString(permissions) + " results=" + Arrays.toString(grantResults));
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE: {
                String callbackString;
                // An empty results array produces the single entry "0:false", because a null
                // permission maps to code 0.
                if (grantResults.length > 0) {
                    StringBuilder sb = new StringBuilder(permissionFromEnumInt.length * 100);
                    for (int i = 0; i < permissions.length; i++) {
                        // The length check covers having fewer results than permissions, and a
                        // missing result counts as denied. For example, permissions [WRITE, READ]
                        // with results [GRANTED] give "1:true,2:false".
                        if (grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            Log.i(TAG, permissions[i] + "=" + PERMISSION_GRANTED);
                            if (sb.length() > 0) sb.append(',');
                            sb.append(Utils.prepareGrantResult(permissions[i], PERMISSION_GRANTED));
                        } else {
                            Log.i(TAG, permissions[i] + "=" + PERMISSION_DENIED);
                            if (sb.length() > 0) sb.append(',');
                            sb.append(Utils.prepareGrantResult(permissions[i], PERMISSION_DENIED));
                        }
                    }
                    callbackString = sb.toString();
                } else {
                    Log.i(TAG, PERMISSION_DENIED);
                    callbackString =  Utils.prepareGrantResult(null, PERMISSION_DENIED);
                }
                Utils.sendCallback(callbackString);
                // This relies on the manager passed to init, and the fragment removes itself only
                // after the callback has been sent.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(this);
                transaction.commit();
            }
            break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onStart() {
        super.onStart();
        Log.i(TAG, "fragment start");
        Log.i(TAG, "fragment start "+ Arrays.toString(permissionFromEnumInt));
        // Requests exactly the names given to init; before init the array is empty.
        requestPermissions(permissionFromEnumInt, PERMISSIONS_REQUEST_CODE);
    }
}

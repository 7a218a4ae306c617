package com.fendarel.permissionsplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;

import static com.fendarel.permissionsplugin.Constants.PERMISSION_DENIED;
import static com.fendarel.permissionsplugin.Constants.TAG;

public class PermissionGranterActivity extends AppCompatActivity {

    /**
     * Start the plugin activity
     * @param context current activity
     * */
    public static void Call(Activity context) {
        context.startActivity(new Intent(context, PermissionGranterActivity.class));
    }

    /**
     * Request permissions
     * @param requestedPermissions bit mask of the PERM_* values from {@link Constants}
     * @param titleText title text in dialog
     * @param descriptionText description text for user before request permission
     * */
    public static void grantPermissions(int requestedPermissions, String titleText, String descriptionText) {
        Log.d(TAG, "asking for permissions: " + requestedPermissions);
        // The activity is held weakly; once it is gone the request is answered with a denial
        // instead of being made.
        if (_instance != null && _instance.get() != null) {
            PermissionGranterActivity instance = _instance.get();
            PermissionGranter.setTitleText(titleText);
            PermissionGranter.setDescriptionText(descriptionText);
            PermissionGranter.grantPermissions(instance, requestedPermissions);
        } else {
            Log.e(TAG, "instance not set. skipping");
            Utils.sendCallback(Utils.prepareGrantResult(null, PERMISSION_DENIED));
        }
    }

    // region -------------------------------- protected --------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "create");

        // A newer instance replaces any older one, so requests always go to the latest created
        // activity.
        if (_instance != null) _instance.clear();
        _instance = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "destroy");

        // Clearing on destroy makes later requests fail fast rather than use a finished activity;
        // a newer instance stays set.
        if (_instance != null && _instance.get() == this) _instance.clear();
        super.onDestroy();
    }

    // endregion

    // region -------------------------------- privates --------------------------------

    private static WeakReference<PermissionGranterActivity> _instance = null;

    // endregion

}

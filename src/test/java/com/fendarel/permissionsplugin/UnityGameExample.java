/*
 * Drives the plug-in as a game would under Robolectric, and holds helpers that the other tests
 * import. play starts the plug-in, requests the mask read from system properties, confirms any
 * dialog, answers with the allow mask and prints what the game object received. open builds the
 * activity that the game asked Android to start, answer plays the user's reply, and received reads
 * the messages back from the log under tag Unity.
 */
package com.fendarel.permissionsplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity game's part: opens the plug-in, asks for the permissions that -Dmask names, lets
 * the user allow those that -Dallow names and prints what the game object received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionGranterActivity.Call(game);
        Activity plugin = open(game);
        // Integer.getInteger reads the system property mask and falls back to 3 when it is unset;
        // the title and description fall back to fixed texts the same way.
        PermissionGranterActivity.grantPermissions(Integer.getInteger("mask", 3),
                System.getProperty("title", "Permission required"),
                System.getProperty("description", "The game keeps its data on your device"));
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A null dialog means no request needed the user, as with mask 0, and then nothing is
        // answered.
        if (dialog != null) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage()
                    + " / [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // allow falls back to 0, which denies every requested permission.
            answer(plugin, Integer.getInteger("allow", 0));
        }
        for (String message : received()) System.out.println("game object received: " + message);
    }

    /** Starts the activity that Android was asked to start. */
    static PermissionGranterActivity open(Activity game) {
        // getNextStartedActivity removes the intent from the queue, so each call opens the next
        // activity that was started.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(PermissionGranterActivity.class, intent).setup().get();
    }

    /** Answers Android's pending permission request as the user would: the allow mask's are granted. */
    static void answer(Activity plugin, int allow) {
        // Runs pending main-thread work first, so the permission request has been issued before it
        // is looked up.
        shadowOf(getMainLooper()).idle();
        // The pending request shows up as an intent started for result that carries the requested
        // names as an extra.
        ShadowActivity.IntentForResult request = shadowOf(plugin).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            // The string prepareGrantResult returns, stripped of colons, must parse as the
            // permission's bit. For example "1:" gives 1, which is granted when allow has bit 1
            // set and denied otherwise.
            int bit = Integer.parseInt(Utils.prepareGrantResult(names[i], "").replace(":", ""));
            results[i] = (allow & bit) != 0 ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Sends the answer back through the activity-result path, with the names and grant results
        // in the extras that Android uses for permission results.
        shadowOf(plugin).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Runs the work posted by the result handling, so its message is logged before the caller
        // reads it.
        shadowOf(getMainLooper()).idle();
    }

    /** The messages that the game object received, in order. */
    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // Keeps only the text after the first ": ", which drops the "gameObject.methodName"
            // prefix that UnityPlayer writes in front of each message.
            messages.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        return messages;
    }
}

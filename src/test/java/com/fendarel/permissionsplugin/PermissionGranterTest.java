/*
 * Robolectric tests of the permission plug-in, seen from the game's side. Requests go in through
 * PermissionGranterActivity or PermissionGranter with a bit mask. Answers are read back as
 * "bit:granted" messages that UnitySendMessage logs, using the helpers from UnityGameExample.
 * Dialogs are confirmed by clicking their positive button, and Android's reply is played through
 * answer.
 */
package com.fendarel.permissionsplugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.fendarel.permissionsplugin.UnityGameExample.answer;
import static com.fendarel.permissionsplugin.UnityGameExample.open;
import static com.fendarel.permissionsplugin.UnityGameExample.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {

    /**
     * The game's activity, which setup() creates, starts and resumes afresh for each test.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Runs pending main-thread work so the dialog exists, clicks its positive button, then runs
     * the work that the click posted. If no dialog was shown, getLatestAlertDialog returns null
     * and the click throws.
     */
    private AlertDialog clickedDialog() {
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void callStartsThePluginActivityThatTakesRequestsUntilDestroyed() {
        // Call is expected to start PermissionGranterActivity from the game; the started intent is
        // then reused to build two instances.
        PermissionGranterActivity.Call(game);
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals(PermissionGranterActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<PermissionGranterActivity> plugin =
                Robolectric.buildActivity(PermissionGranterActivity.class, started).setup();
        shadowOf(plugin.get()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionGranterActivity.grantPermissions(Constants.PERM_ACCESS_COARSE_LOCATION, null, null);
        ActivityController<PermissionGranterActivity> newer =
                Robolectric.buildActivity(PermissionGranterActivity.class, started).setup();
        // The second request comes after the first instance is destroyed and is still expected to
        // get 4:true, so requests go to the newer instance. Once both are destroyed, the third
        // request is expected to get 0:false.
        plugin.destroy();
        PermissionGranterActivity.grantPermissions(Constants.PERM_ACCESS_COARSE_LOCATION, null, null);
        newer.destroy();
        PermissionGranterActivity.grantPermissions(Constants.PERM_ACCESS_COARSE_LOCATION, null, null);
        assertEquals(Arrays.asList("4:true", "4:true", "0:false"), received());
    }

    @Test
    public void gameAsksThroughTheDialogAndHearsAndroidsAnswer() {
        PermissionGranterActivity.Call(game);
        Activity plugin = open(game);
        // Mask 3 asks for two bits, and the given title and description are expected to appear on
        // the dialog.
        PermissionGranterActivity.grantPermissions(3, "Title", "Description");
        AlertDialog dialog = clickedDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Description", shadowOf(dialog).getMessage());

        // Only PERM_WRITE_EXTERNAL_STORAGE is allowed, so both requested bits come back in one
        // message, 1 granted and 2 denied.
        answer(plugin, Constants.PERM_WRITE_EXTERNAL_STORAGE);
        assertEquals(Arrays.asList("1:true,2:false"), received());
        // After the answer, no GrantPermissionsFragment may stay attached to the plug-in activity.
        for (Fragment fragment : plugin.getFragmentManager().getFragments()) {
            assertFalse(fragment instanceof GrantPermissionsFragment);
        }
    }

    @Test
    public void heldPermissionIsAnsweredAtOnceWithoutDialog() {
        shadowOf(game).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // A permission already held is expected to be reported at once, with no dialog shown.
        PermissionGranter.grantPermissions(game, Constants.PERM_ACCESS_COARSE_LOCATION);
        assertEquals(Arrays.asList("4:true"), received());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void masksWithoutKnownBitsAreDeniedWithoutDialog() {
        // Mask 0 has no bits, and 8 is expected to hold none the plug-in knows, so each request
        // gets 0:false without a dialog.
        PermissionGranter.grantPermissions(game, 0);
        PermissionGranter.grantPermissions(game, 8);
        assertEquals(Arrays.asList("0:false", "0:false"), received());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void heldAndMissingPermissionsGiveTwoAnswers() {
        shadowOf(game).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Mask 5 is the held coarse-location bit 4 plus bit 1. Bit 4 is reported at once, and bit
        // 1 only after the dialog and a denial, so two separate messages arrive in that order.
        PermissionGranter.grantPermissions(game, 5);
        clickedDialog();
        answer(game, 0);
        assertEquals(Arrays.asList("4:true", "1:false"), received());
    }

    @Test
    public void emptyTextsKeepTheOnesBeforeAndButtonTextLabelsTheButton() {
        // A null or empty text is expected to leave the previous value in place, and the kept
        // texts are then expected on the next request's dialog.
        PermissionGranter.setTitleText("Storage");
        PermissionGranter.setTitleText(null);
        PermissionGranter.setDescriptionText("Saves");
        PermissionGranter.setDescriptionText("");
        PermissionGranter.setButtonText("Allow");
        PermissionGranter.setButtonText(null);
        PermissionGranter.grantPermissions(game, Constants.PERM_READ_EXTERNAL_STORAGE);
        AlertDialog dialog = clickedDialog();
        assertEquals("Storage", shadowOf(dialog).getTitle());
        assertEquals("Saves", shadowOf(dialog).getMessage());
        assertEquals("Allow", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
    }

    @Test
    public void fragmentAnswersEmptyAndMissingResultsAndIgnoresOtherCodes() {
        String[] names = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int[] oneGranted = {PackageManager.PERMISSION_GRANTED};
        // Request code 2 is expected to produce no message at all. Empty arrays for code 1 give
        // 0:false, and code 1 with only the first name granted gives 1:true,2:false.
        new GrantPermissionsFragment().init(names, game.getFragmentManager())
                .onRequestPermissionsResult(2, names, oneGranted);
        new GrantPermissionsFragment().init(names, game.getFragmentManager())
                .onRequestPermissionsResult(1, new String[0], new int[0]);
        new GrantPermissionsFragment().init(names, game.getFragmentManager())
                .onRequestPermissionsResult(1, names, oneGranted);
        // Runs posted main-thread work so any message the fragments queued reaches the log before
        // it is read.
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("0:false", "1:true,2:false"), received());
    }
}

/*
 * Drives the launcher entry screen through one Robolectric scenario. The manifest must route the
 * launcher intent to IndexActivity alone, and creating it must ask for both location permissions
 * with request code 10001. Its two image views must start MainActivity and BlueToothActivity, and
 * the back key must finish it only on the second press.
 */
package com.draletro.robotproject.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.draletro.robotproject.MainActivity;
import com.draletro.robotproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

    @Test
    public void launcherStartsIndex_asksLocation_opensBothScreens_andBackTwiceCloses() {
        // setPackage limits the query to this app, so the count of 1 checks this manifest alone
        // and not other launchers on the device.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        assertEquals(IndexActivity.class.getName(), found.get(0).activityInfo.name);

        // setup() runs create, start and resume, so the permission request made during start-up is
        // already recorded by the shadow when it is read below.
        IndexActivity activity = Robolectric.buildActivity(IndexActivity.class, launcher).setup().get();
        assertEquals(10001, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // getNextStartedActivity takes the intent off the shadow's queue, so each click is checked
        // only against the intent it started itself.
        activity.findViewById(R.id.imv_index1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.imv_index2).performClick();
        assertEquals(BlueToothActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same event is passed to onKeyDown twice: the first press must leave the activity
        // open and show the toast checked below, and the second must finish it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}

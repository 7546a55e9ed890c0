/*
 * Launches the app by hand: it points BaseHttpIP and SocketUtils at the app.server and app.control
 * properties and resolves the launcher activity through the package manager. It runs that activity
 * under Robolectric, idles the main looper once and prints the visible view tree with ids and
 * texts.
 */
package com.draletro.robotproject;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.robotproject.nohttp.BaseHttpIP;
import com.draletro.robotproject.utils.SocketUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the app's MAIN/LAUNCHER activity under Robolectric and prints its screen. Not part of the test
 * run; README: mvn -q test -Dtest=StartApp [-Dapp.server=http://127.0.0.1:8080/app/ -Dapp.control=127.0.0.1:8891]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String server = System.getProperty("app.server", "http://127.0.0.1:8080/app/");
        // app.server must end with a slash, since the endpoint paths are appended to it.
        BaseHttpIP.Base_IpXX = server;
        BaseHttpIP.getDevice = server + "common/getDevice";
        BaseHttpIP.RefreshDevice = server + "common/setDevice";
        // The value must be host:port; without a colon, control[1] does not exist and the start
        // throws.
        String[] control = System.getProperty("app.control", "127.0.0.1:8891").split(":");
        SocketUtils.HOST = control[0];
        SocketUtils.PORT = Integer.parseInt(control[1]);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher match; with none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // A single idle runs the work already posted; nothing waits for network replies.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity);
        System.out.println("started " + cls.getName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids are named only for app resources, whose top byte is 0x7f; framework ids and views
        // without an id print no name.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither id nor text prints no line, but its children are still visited one
        // level deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Test helpers shared by the game tests. launch starts an activity through the MAIN/LAUNCHER
 * intent that the manifest declares, so a test fails if a game loses that entry. runUntilFinishing
 * drives the paused main looper with real sleeps until a countdown based on the wall clock
 * finishes the activity.
 */
package com.bridano.smartcokey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the games as the launcher does, and lets their countdown run. */
final class GameTestSupport {

    private GameTestSupport() {
    }

    /** Starts the game through its MAIN/LAUNCHER entry in the manifest. */
    static <T extends Activity> ActivityController<T> launch(Class<T> game) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Robolectric resolves the intent from the manifest; matching on the class name picks this
        // game when several activities are launchers.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(game.getName())) {
                main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                // setup runs create, start, postCreate, resume and visible, so the game's resume
                // work, such as the permission check, has run when this returns.
                return Robolectric.buildActivity(game, main).setup();
            }
        }
        throw new AssertionError(game.getName() + " has no launcher entry");
    }

    /** Runs the main looper in real time until the countdown (about 2.8 s) ends the game. */
    static void runUntilFinishing(Activity game) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s plus idle time. A countdown that never ends
        // makes this return without finishing, and the caller's assertion then fails.
        for (int i = 0; i < 1000 && !game.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

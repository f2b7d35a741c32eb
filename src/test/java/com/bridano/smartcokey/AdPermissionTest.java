/*
 * Robolectric tests of how both games handle the ad permissions. With the permissions granted,
 * each game shows a banner and records the interstitial time in the "show" preferences. When they
 * are refused, the request is made once and the game plays on without ads. The helpers read that
 * preference and the banner container. resumeAgainThenDestroy checks that a resume replaces the
 * banner and that destroy removes it. BannerAD's loadAD adds one TextView reading "AD", which
 * assertBannerShows looks for.
 */
package com.bridano.smartcokey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdPermissionTest {

    /**
     * Must match BasePermissionActivity's list in order, since the refusal test compares the
     * requested array as a list.
     */
    private static final String[] AD_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("show", Context.MODE_PRIVATE);
    }

    static long interstitialTime() {
        // Gives 0 when no time was ever stored, which is how the first test tells that an
        // interstitial was shown.
        return preferences().getLong("time_current", 0L);
    }

    static FrameLayout banner(Activity game) {
        return game.findViewById(R.id.home_banner);
    }

    static void assertBannerShows(Activity game) {
        // Exactly one child: a resume that added a second banner without removing the first would
        // fail here.
        assertEquals(1, banner(game).getChildCount());
        assertEquals("AD", ((TextView) banner(game).getChildAt(0)).getText().toString());
    }

    /** A resume replaces the game's banner, and destroy releases it. */
    static void resumeAgainThenDestroy(ActivityController<? extends Activity> game) {
        game.pause().resume();
        assertBannerShows(game.get());
        game.pause().stop().destroy();
        assertEquals("the banner outlived its screen", 0, banner(game.get()).getChildCount());
    }

    @Test
    public void grantedShowsTheBannerAndOneInterstitialIn8Seconds() {
        // Granted before launch, so checkPermissions finds nothing missing and makes no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AD_PERMISSIONS);
        resumeAgainThenDestroy(GameTestSupport.launch(MineCptPanel.class));
        long shown = interstitialTime();
        assertNotEquals(0L, shown);

        ActivityController<MineThreeTimesPanel> hands = GameTestSupport.launch(MineThreeTimesPanel.class);
        assertBannerShows(hands.get());
        // Both games share the same preference file and "time_current" key, so launching the
        // second game right after the first must leave the stored time unchanged.
        assertEquals("the other game's interstitial counts toward the gap", shown, interstitialTime());
        assertTrue(ShadowLog.getLogsForTag("======").stream().anyMatch(log -> log.msg.equals("onADPresent: ")));

        // The app reads the wall clock: 8 s after the last interstitial, the next resume loads one.
        preferences().edit().putLong("time_current", shown - 8000).commit();
        resumeAgainThenDestroy(hands);
        // A value still at shown - 8000 means no interstitial loaded; >= also passes if the clock
        // has not moved since shown was stored.
        assertTrue(interstitialTime() >= shown);
    }

    @Test
    public void refusedAsksOnceAndPlaysOnWithoutAds() {
        ActivityController<MineCptPanel> controller = GameTestSupport.launch(MineCptPanel.class);
        MineCptPanel sums = controller.get();
        // The launch already made this request during setup, because nothing is granted in a fresh
        // Robolectric application.
        PermissionsRequest asked = shadowOf(sums).getLastRequestedPermission();
        assertEquals(Arrays.asList(AD_PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // Called directly because Robolectric shows no dialog; the two denials make the method
        // return before the callback.
        sums.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A pause and resume run the check again; the asked flag must stop a second request, which
        // assertSame checks by the identity of the last request.
        controller.pause().resume();

        assertSame("a refusal brought the request back", asked, shadowOf(sums).getLastRequestedPermission());
        assertEquals(0, banner(sums).getChildCount());
        // A right answer must not end the game even without ads.
        MineCptPanelTest.press(sums, MineCptPanelTest.solve(MineCptPanelTest.question(sums)));
        assertFalse(sums.isFinishing());
        controller.pause().stop().destroy();

        // Another screen asks again, and loads its ads once the answer grants them.
        MineThreeTimesPanel hands = GameTestSupport.launch(MineThreeTimesPanel.class).get();
        asked = shadowOf(hands).getLastRequestedPermission();
        // Granted in the application first, so a later checkSelfPermission agrees with the grant
        // results passed in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AD_PERMISSIONS);
        hands.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertBannerShows(hands);
    }
}

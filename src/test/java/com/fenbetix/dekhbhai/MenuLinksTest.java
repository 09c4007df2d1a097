/*
 * Drives the main screen's side menu under Robolectric and checks what each entry starts. Each
 * test builds the main activity with Host.main, taps an entry by its label, and reads the intent
 * the shadow activity recorded. Rate first opens a confirmation dialog, so its positive button is
 * clicked and Host.idle(0) runs before the intent is read. The ad test moves the main looper clock
 * by fixed amounts and reads the activity's interstitial and index fields. It follows them across
 * a first screen, a second screen built later, that screen after it is destroyed, and a screen
 * built after Host.device(false).
 */
package com.fenbetix.dekhbhai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

    /**
     * Taps the entry, then pops the next started intent off the shadow's queue. Each call
     * therefore consumes one recorded intent, and it returns null if the tap started nothing.
     */
    private static Intent started(MainActivity main, String entry) {
        Host.tap(main, entry);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void privacyPolicyOpensThePolicy() {
        MainActivity main = Host.main();
        Intent policy = started(main, "Privacy policy");
        // The recorded intent is fed to a new PrivacyActivity, so the test checks the text of the
        // screen that opens, not just the intent.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, policy).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.policy_text)).getText().toString().contains("Share with Dekh Bhai"));
    }

    @Test
    public void linksStartTheirIntents() {
        MainActivity main = Host.main();
        // The menu panel sits two parents above the left menu layout, and its visibility shows
        // whether a tap closed the menu.
        View menuPanel = (View) main.findViewById(R.id.layout_left_menu).getParent().getParent();
        // The store search link is compared verbatim, including its percent-encoded query.
        assertEquals("https://play.google.com/store/search?q=pub%3ASample%20Studio&c=apps", started(main, "More apps").getDataString());
        // Once a link starts, the panel is GONE, so navigating closes the menu.
        assertEquals(View.GONE, menuPanel.getVisibility());

        Intent share = started(main, "Share app");
        // Share starts a chooser, so the message is read from the intent wrapped in EXTRA_INTENT,
        // not from the chooser itself.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.fenbetix.dekhbhai"));
        // Back is pressed once between the share and the next taps, and the remaining entries are
        // tapped after it.
        main.onBackPressed();

        // Support starts a mailto intent with a fixed subject line.
        Intent mail = started(main, "Support");
        assertEquals("mailto:support@app.example", mail.getDataString());
        assertEquals("Dekh-Bhai Android Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent instagram = started(main, "Follow on Instagram");
        assertEquals("https://instagram.com/sample_meme_page/", instagram.getDataString());
        // The follow link must carry FLAG_ACTIVITY_NEW_TASK; the bit test passes whatever other
        // flags are also set.
        assertTrue((instagram.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void rateOpensTheMarketOrTheWebPage() {
        MainActivity main = Host.main();
        Host.tap(main, "Rate");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        // With activity checking off, the shadow accepts any intent, so the market URI is the one
        // that gets started.
        assertEquals("market://details?id=com.fenbetix.dekhbhai", shadowOf(main).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=com.fenbetix.dekhbhai";
        // With checkActivities(true), startActivity fails for intents that nothing resolves. The
        // market URI has no handler, so the web page is expected instead.
        shadowOf(main.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // A browser is registered only for the web details URL, so of the two candidates only that
        // one resolves.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        Host.tap(main, "Rate");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertEquals(web, shadowOf(main).getNextStartedActivity().getDataString());
        // Turns checking back off, restoring the permissive default for the rest of the run.
        shadowOf(main.getApplication()).checkActivities(false);
    }

    @Test
    public void adsShowTheBannerAndTimedInterstitialsAfterTheFirstLaunch() {
        MainActivity first = Host.main();
        // The banner is visible as soon as the first screen is set up.
        assertEquals(View.VISIBLE, first.findViewById(R.id.ad_view).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Even 61 seconds after setup, the first screen has loaded no interstitial.
        assertNull(first.interstitial);

        // A second MainActivity is built in the same test, and its timers run on the same main
        // looper.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity later = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertNull(later.interstitial);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The later screen's interstitial appears between 59 and 60 seconds after setup, and index
        // reads 2 at that point.
        assertNotNull(later.interstitial);
        assertEquals(2, later.index);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // Two more minutes raise index from 2 to 4.
        assertEquals(4, later.index);
        // The field is cleared so the next check only passes if a new load happens. Four minutes
        // later one has loaded, but index stays at 4.
        later.interstitial = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertNotNull(later.interstitial);
        assertEquals(4, later.index);

        // Once the screen is paused, stopped and destroyed, five minutes pass with no new
        // interstitial, so destroying the screen stops the loads.
        screen.pause().stop().destroy();
        later.interstitial = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(later.interstitial);

        // After Host.device(false), a new screen loads an interstitial within one minute. After
        // that field is cleared, none loads in the next five minutes, and index stays at 1.
        Host.device(false);
        MainActivity mobile = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertNotNull(mobile.interstitial);
        mobile.interstitial = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertNull(mobile.interstitial);
        assertEquals(1, mobile.index);
    }
}

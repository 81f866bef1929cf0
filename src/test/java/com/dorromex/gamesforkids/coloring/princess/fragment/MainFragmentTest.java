/*
 * Tests the main menu screen: the privacy dialog, the menu buttons, the rate dialog, the sound
 * panel and the cross promotion dialog fed from a local HTTP server. Each test resets the app,
 * initialises Firebase and starts MainActivity through Robolectric. It then clicks views and
 * drains the main looper with TestSupport.idle so posted work and dialog changes settle before
 * asserting. Dialogs are found by fragment tag and their views by resource name. Started
 * activities are read from the activity's shadow, one per poll.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.activity.BaseActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.MainActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.SelectPictureActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShopActivity;
import com.dorromex.gamesforkids.coloring.princess.apicall.ApiCallManager;
import com.dorromex.gamesforkids.coloring.princess.apicall.CrossMarketingRequest;
import com.dorromex.gamesforkids.coloring.princess.apicall.LocalServer;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    /**
     * Application context shared by the helpers and by the Preferences and SharedPreferences
     * checks.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.initFirebase();
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(mContext, MainActivity.class)).setup().get();
        TestSupport.idle(0);
        return main;
    }

    private MainActivity startAccepted() {
        // Offline, with privacy already accepted, so the privacy dialog does not show.
        TestSupport.setOffline();
        new Preferences(mContext).setPrivacy(true);
        return start();
    }

    private static View click(FragmentActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        TestSupport.idle(0);
        return view;
    }

    private static View view(DialogFragment dialog, String id) {
        return dialog.getDialog().findViewById(dialog.getResources().getIdentifier(id, "id", dialog.requireContext().getPackageName()));
    }

    private static void click(DialogFragment dialog, String id) {
        view(dialog, id).performClick();
        TestSupport.idle(0);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String started(FragmentActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Explicit intents give the target class name; implicit ones give action and data joined
        // by a space, which the store and cross promotion checks compare against.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /**
     * Reads a private field by reflection from the class that declares it.
     */
    private static Object field(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String text(DialogFragment dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    @Test
    public void privacyDialogShowsUntilItsButtonIsPressed() {
        TestSupport.setOffline();
        MainActivity main = start();
        DialogFragment privacy = dialog(main, "PrivacyDialog");
        assertTrue(privacy.getDialog().isShowing());
        Spanned text = (Spanned) ((TextView) view(privacy, "privacy_text")).getText();
        // The privacy text carries its address as a URLSpan.
        assertEquals("http://kids-games.example/privacy.html", text.getSpans(0, text.length(), URLSpan.class)[0].getURL());

        click(privacy, "dialog_privacy_button");
        assertTrue(new Preferences(mContext).isPrivacy());
        assertNull(dialog(main, "PrivacyDialog"));
        // A fresh start after accepting no longer shows the dialog, because the choice was stored
        // in Preferences.
        assertNull(dialog(start(), "PrivacyDialog"));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndRateShowsFromTheSecondLaunch() {
        // The server config turns cross off, which the GONE plus button on the second start
        // reflects.
        FirebaseRemoteConfig.setServerValuesForTest(Collections.singletonMap("cross", "false"));
        MainActivity first = startAccepted();
        // The rate button stays invisible on the first launch and shows from the second.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.main_rate_button).getVisibility());
        click(first, R.id.main_play_button);
        assertEquals(SelectPictureActivity.class.getName(), started(first));
        click(first, R.id.main_shop_button);
        assertEquals(ShopActivity.class.getName(), started(first));

        MainActivity second = start();
        assertEquals(View.GONE, second.findViewById(R.id.main_plus_button).getVisibility());
        assertEquals(View.VISIBLE, click(second, R.id.main_rate_button).getVisibility());
        // Later closes the dialog without starting anything.
        click(dialog(second, "rate_dialog"), "rate_later");
        assertNull(dialog(second, "rate_dialog"));
        assertNull(shadowOf(second).getNextStartedActivity());

        click(second, R.id.main_rate_button);
        click(dialog(second, "rate_dialog"), "rate_rate_now");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=" + mContext.getPackageName(), started(second));
        // Rate now opens the store page for this package and records rated in
        // princess_preferences.
        assertTrue(mContext.getSharedPreferences("princess_preferences", 0).getBoolean("rated", false));
        assertNull(dialog(second, "rate_dialog"));
    }

    @Test
    public void rateNowWithNoStoreAppStillMarksRatedAndCloses() {
        startAccepted();
        MainActivity second = start();
        click(second, R.id.main_rate_button);
        // From here, starting an activity that no intent resolves to throws, as on a device
        // without a store app; the screen must still mark rated and close the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dialog(second, "rate_dialog"), "rate_rate_now");
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(mContext.getSharedPreferences("princess_preferences", 0).getBoolean("rated", false));
        assertNull(dialog(second, "rate_dialog"));
    }

    @Test
    public void soundPanelSlidesAndSwitchesSoundAndMusic() throws Exception {
        // Registers the music resource with a 1000 ms duration and no preparation delay so the
        // shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + mContext.getPackageName() + "/" + R.raw.music),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = startAccepted();
        assertTrue(((MediaPlayer) field(BaseActivity.class, "mBgrMusicPlayer", main)).isPlaying());

        View panel = main.findViewById(R.id.sound_settings_root);
        click(main, R.id.sound_settings_icon);
        // 400 ms lets the slide finish; the panel's left margin becomes 96 when opened and returns
        // to 0 when closed.
        TestSupport.idle(400);
        assertEquals(96, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);
        click(main, R.id.sound_settings_icon);
        TestSupport.idle(400);
        assertEquals(0, ((RelativeLayout.LayoutParams) panel.getLayoutParams()).leftMargin);

        ImageView music = (ImageView) click(main, R.id.sound_music_icon);
        assertFalse(new Preferences(mContext).isMusicSettings());
        assertEquals(R.drawable.main_sound_music_off, shadowOf(music.getDrawable()).getCreatedFromResId());
        // With music off the player field is null; switching music back on gives a playing player
        // again.
        assertNull(field(BaseActivity.class, "mBgrMusicPlayer", main));
        click(main, R.id.sound_music_icon);
        assertTrue(((MediaPlayer) field(BaseActivity.class, "mBgrMusicPlayer", main)).isPlaying());

        SoundPool pool = (SoundPool) field(MySoundManager.class, "mSoundPool", MySoundManager.getInstance(mContext));
        ImageView sound = (ImageView) click(main, R.id.sound_sound_icon);
        assertFalse(new Preferences(mContext).isSoundSettings());
        assertEquals(R.drawable.main_sound_normal_off, shadowOf(sound.getDrawable()).getCreatedFromResId());
        // Clears earlier playbacks so only taps from the next clicks count: with sound off the
        // settings icon plays no tap, and with sound on it does.
        shadowOf(pool).clearPlayed();
        click(main, R.id.sound_settings_icon);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.tap));
        click(main, R.id.sound_sound_icon);
        click(main, R.id.sound_settings_icon);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.tap));
    }

    private static MainActivity startOnline(LocalServer server) throws Exception {
        // Privacy is accepted but the app is not offline, so the fragment starts a
        // CrossMarketingRequest.
        new Preferences(RuntimeEnvironment.getApplication()).setPrivacy(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiCallManager calls = (ApiCallManager) field(MainFragment.class, "mAPICallManager",
                main.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        // Polls up to 250 rounds of 20 ms, about five seconds, draining the main looper each round
        // so the request's result is delivered.
        for (int i = 0; i < 250 && calls.hasRunningTask(CrossMarketingRequest.class); i++) {
            Thread.sleep(20);
            TestSupport.idle(0);
        }
        assertFalse(calls.hasRunningTask(CrossMarketingRequest.class));
        // The server records the path it was asked for.
        assertEquals("/crossfiles/cross_coloring_princess_file.json", server.path);
        return main;
    }

    @Test
    public void fetchedCrossPromotionFillsTheMoreDialog() throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < 12; i++) {
            // For i 0 this adds cross_name_0 Game 0, cross_package_0 test.game0 and a store URL
            // for test.game0, followed by a comma; twelve such triples in all.
            json.append(String.format("\"cross_name_%d\":\"Game %d\",\"cross_package_%d\":\"test.game%d\","
                    + "\"cross_url_%d\":\"market://details?id=test.game%d\",", i, i, i, i, i, i));
        }
        // Replaces the trailing comma with the closing brace.
        json.setCharAt(json.length() - 1, '}');
        PackageInfo installed = new PackageInfo();
        installed.packageName = "test.game1";
        // test.game1 is installed with a launcher activity, so entry 1 counts as installed and can
        // be opened.
        shadowOf(mContext.getPackageManager()).installPackage(installed);
        ComponentName launcher = new ComponentName("test.game1", "test.game1.Main");
        shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        MainActivity main;
        // The server closes after startOnline; the dialog later uses only the fetched data.
        try (LocalServer server = new LocalServer(200, json.toString())) {
            main = startOnline(server);
        }
        assertEquals(View.VISIBLE, click(main, R.id.main_plus_button).getVisibility());
        DialogFragment more = dialog(main, "more_dialog");
        for (int i = 0; i < 12; i++) {
            assertEquals("Game " + i, text(more, "share_text_" + (i + 1)));
        }
        // The first entry, not installed, is labelled FREE and the installed second entry PLAY;
        // the count shows one installed game out of twelve.
        assertEquals("ADS : FREE", text(more, "share_btn_1"));
        assertEquals("ADS : PLAY", text(more, "share_btn_2"));
        assertEquals(" 1 / 12 ", text(more, "share_count"));

        // Tapping the entry that is not installed opens its URL, and tapping the installed one
        // launches its launcher activity; both close the dialog.
        click(more, "share_root_1");
        assertEquals(Intent.ACTION_VIEW + " market://details?id=test.game0", started(main));
        assertNull(dialog(main, "more_dialog"));
        click(main, R.id.main_plus_button);
        click(dialog(main, "more_dialog"), "share_root_2");
        assertEquals(launcher.getClassName(), started(main));
        assertNull(dialog(main, "more_dialog"));
    }

    @Test
    public void anEmptyBodyLeavesTheBuiltInTwelve() throws Exception {
        MainActivity main;
        // An empty 200 body leaves the built-in list: twelve names, none of them installed.
        try (LocalServer server = new LocalServer(200, "")) {
            main = startOnline(server);
        }
        click(main, R.id.main_plus_button);
        DialogFragment more = dialog(main, "more_dialog");
        assertEquals("Best Coloring Book", text(more, "share_text_1"));
        assertEquals("Math Game For Kids", text(more, "share_text_12"));
        assertEquals(" 0 / 12 ", text(more, "share_count"));
    }
}

/*
 * Drives the whole app through AppHarness as a user does, from the home screen to the levels of
 * the settings list, picked by position. The tests check the entries each level lists, sign-in and
 * sign-out with the stored credentials, the account pages in a WebView, Safety Mode as switched
 * and read back from the cloud server, the about screen, and help falling back to the page inside
 * the app. Robolectric's WebView loads nothing, so load and follow fetch each page themselves and
 * call the WebViewClient's callbacks in a real load's order. start makes a new harness for each
 * test, and stop must run after it.
 */
package com.pv.twonkyvideo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pv.twonkyvideo.R;
import com.pv.twonkyvideo.common.CredentialStore;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Account, settings, help, about and Safety Mode, each reached from the home screen's settings
 * button as a user does, on the stand-in cloud server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TwonkyVideoApplication.class)
public class AccountSettingsTest {

    private AppHarness h;
    private String server;

    @Before
    public void start() throws Exception {
        h = new AppHarness();
        // Built from the configured server address, so the URLs the WebView is sent to can be
        // compared against it.
        server = "http://" + h.app.getString(R.string.cfg_mf_default_server_addr);
        h.launch();
        // runUntil advances the main looper 100 ms at a time, for up to 600 steps, so every test
        // begins with TwonkyVideoHome in front.
        h.runUntil(TwonkyVideoHome.class);
    }

    @After
    public void stop() {
        h.stop();
    }

    @Test
    public void settingsLevelsOpenWhatTheyName() {
        // The home screen's ibt_back button opens the top settings level.
        h.click(R.id.ibt_back);
        assertEquals(List.of("Settings", "Help", "About"), entries());
        pick(0);
        assertEquals(List.of("Accounts", "Safety Mode"), entries());
        pick(0);
        assertEquals(List.of("Sign in", "Facebook", "Remove Facebook", "Twitter", "Remove Twitter"), entries());
        // Rows 1 and 2 open the Facebook screen and rows 3 and 4 the Twitter screen (i = 3 expects
        // ShareTwitterActivity). Back is then pressed at most four times, stopping once
        // TwonkyVideoSettings is in front, so the next pick lands on the accounts list.
        for (int i = 1; i < 5; i++) {
            pick(i);
            assertTrue(h.opened.contains(i < 3 ? "ShareFacebookActivity" : "ShareTwitterActivity"));
            for (int n = 0; n < 4 && !(h.current() instanceof TwonkyVideoSettings); n++) {
                h.back();
            }
        }
        // Back climbs one level at a time, then leaves the settings
        h.back();
        assertEquals(List.of("Accounts", "Safety Mode"), entries());
        h.back();
        assertEquals(List.of("Settings", "Help", "About"), entries());
        h.back();
        assertTrue(h.current() instanceof TwonkyVideoHome);
    }

    @Test
    public void signInStoresCredentialsAndSignOutClearsThem() {
        h.click(R.id.ibt_back);
        pick(0);
        pick(0);
        pick(0);
        // Three picks: Settings, Accounts, Sign in.
        h.runUntil(MyTwonkyScreen.class);
        // an empty password is refused before any request
        type(R.id.etx_username, "alice");
        h.clickText("Sign in");
        // Asserted at once with no runUntil, so the error must come up without a server reply.
        assertTrue(h.texts().contains(h.app.getString(R.string.str_dlg_auth_error_incorrect)));
        h.clickText("OK");
        type(R.id.etx_password, "wrong");
        h.clickText("Sign in");
        // A wrong password needs the server's answer, so it waits for the error dialog.
        h.runUntil(() -> h.texts().contains(h.app.getString(R.string.str_dlg_auth_error_incorrect)), "incorrect credentials");
        h.clickText("OK");
        type(R.id.etx_password, "secret");
        h.clickText("Sign in");
        h.runUntil(TwonkyVideoSettings.class);
        assertEquals("Signed in as alice", toast());
        assertEquals("alice", CredentialStore.loadUsername(h.app));
        // The user id comes from the server's answer for alice, not from anything typed.
        assertEquals("11", CredentialStore.loadUserId(h.app));
        assertEquals("secret", CredentialStore.loadPassword(h.app));
        // CredentialStore returns the plain password, but the raw value under "password" in the
        // private preferences differs from it.
        assertNotEquals("secret", h.app.getSharedPreferences("com.pv.twonkyvideo_priv_preferences", 0).getString("password", ""));
        // opened again: signed in with the stored credentials
        pick(0);
        h.runUntil(() -> h.texts().contains("Signed in as alice"), "signed in as");
        h.clickText("Sign out");
        // The concatenation is empty only when all three stored values are empty strings.
        assertEquals("", CredentialStore.loadUsername(h.app) + CredentialStore.loadPassword(h.app) + CredentialStore.loadUserId(h.app));
        // After signing out the sign-in form is visible again.
        assertEquals(View.VISIBLE, h.current().findViewById(R.id.sign_in_layout).getVisibility());
    }

    @Test
    public void createAccountAndForgotPasswordPages() {
        h.click(R.id.ibt_back);
        pick(0);
        pick(0);
        pick(0);
        h.runUntil(MyTwonkyScreen.class);
        h.clickText("Forgot password");
        // runUntil returns the screen already cast, so its WebView can be looked up directly.
        WebView web = h.runUntil(CreateNewUserActivity.class).findViewById(R.id.wv_create_new_user);
        assertTrue(load(web).contains("Forgot your password?"));
        h.back();
        h.clickText("Create account");
        web = h.runUntil(CreateNewUserActivity.class).findViewById(R.id.wv_create_new_user);
        assertEquals(server + "/account/new", shadowOf(web).getLastLoadedUrl());
        assertTrue(load(web).contains("<form"));
        // The object registered under "jsInterface". Calling its methods does what the page's
        // script would do, since no script runs here.
        CreateNewUserActivity.WebJavaScriptInterface js =
                (CreateNewUserActivity.WebJavaScriptInterface) shadowOf(web).getJavascriptInterface("jsInterface");
        // the form's submit handler, then the stand-in's reply page
        js.usernameIntercepted("carol");
        js.passwordIntercepted("pw1");
        // Submitting goes through the client's shouldOverrideUrlLoading first. The reply page
        // calls accountCreated, which the test then calls itself.
        assertTrue(follow(web, server + "/account/new?user=carol&password=pw1").contains("jsInterface.accountCreated()"));
        js.accountCreated();
        js.registrationComplete();
        h.runUntil(MyTwonkyScreen.class);
        assertEquals("pw1", CredentialStore.loadPassword(h.app));
        // The new account's user id is the one the server assigns.
        assertEquals("1000", CredentialStore.loadUserId(h.app));
        h.runUntil(() -> h.texts().contains("Signed in as carol"), "signed in as the new user");
    }

    @Test
    public void safetyModeReadSwitchedAndStored() {
        h.click(R.id.ibt_back);
        pick(0);
        // Row 1 of the second level is Safety Mode.
        pick(1);
        // signed out: the sign-in dialog, whose Sign in opens the sign-in screen
        h.runUntil(ParentalControlHandlerActivity.class);
        h.click(R.id.bt_sign_in);
        h.runUntil(MyTwonkyScreen.class);
        type(R.id.etx_username, "bob");
        type(R.id.etx_password, "hunter2");
        h.clickText("Sign in");
        // bob's value in the catalog is off
        h.runUntil(() -> shows(R.id.parental_control_off), "off");
        h.clickText("Turn on");
        h.runUntil(() -> shows(R.id.parental_control_on), "on");
        h.back();
        // Opening Safety Mode again reads the value afresh, so seeing it on shows the switch was
        // stored.
        pick(1);
        h.runUntil(() -> shows(R.id.parental_control_on), "on, read back");
        h.clickText("Turn off");
        h.runUntil(() -> shows(R.id.parental_control_off), "off");
    }

    @Test
    public void aboutShowsVersionLinksAndTerms() {
        h.click(R.id.ibt_back);
        pick(2);
        AboutTwonkyVideoScreen about = h.runUntil(AboutTwonkyVideoScreen.class);
        assertEquals("1.0-1", ((TextView) about.findViewById(R.id.tv_about_twonky_application_version)).getText().toString());
        TextView credits = about.findViewById(R.id.tv_about_twonky_attributions);
        URLSpan[] links = ((Spanned) credits.getText()).getSpans(0, credits.length(), URLSpan.class);
        // The attributions text holds two links. Clicking the first starts an ACTION_VIEW intent
        // for another app, which the harness records by its action and marks as away until
        // comeBack.
        assertEquals(2, links.length);
        links[0].onClick(credits);
        h.settle();
        assertEquals(Intent.ACTION_VIEW, last());
        h.comeBack();
        h.clickText("Terms and conditions");
        WebView web = h.runUntil(HelpScreen.class).findViewById(R.id.web_help_screen);
        assertTrue(load(web).contains("Terms of use"));
    }

    @Test
    public void helpOnlineThenLocalWhenItFails() {
        h.click(R.id.ibt_back);
        pick(1);
        WebView web = h.runUntil(HelpScreen.class).findViewById(R.id.web_help_screen);
        // Help is first asked of the cloud server's help path.
        assertEquals(server + "/help/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(load(web).contains("<h1>Help</h1>"));
        h.back();
        // the help site does not answer: the error, then the help inside the app
        h.cloud.stop();
        pick(1);
        web = h.runUntil(HelpScreen.class).findViewById(R.id.web_help_screen);
        assertNull(load(web));
        assertEquals(h.app.getString(R.string.str_toast_access_to_web_failed), toast());
        // After the error the app points the WebView at the local help URI, which the second load
        // reads from the assets.
        assertEquals(h.app.getString(R.string.cfg_help_local_uri), shadowOf(web).getLastLoadedUrl());
        assertTrue(load(web).contains("<h1>Help</h1>"));
    }

    // ---- the user's part

    private List<String> entries() {
        ListView list = h.current().findViewById(R.id.lv_settings);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is expected to be a Map with a "title" key; any other item type
            // fails with a ClassCastException.
            out.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
        }
        return out;
    }

    private void pick(int position) {
        ListView list = h.current().findViewById(R.id.lv_settings);
        // trapped counts a System.exit during the click as the app's end, and settle then lets the
        // looper and any started screens run.
        h.trapped(() -> shadowOf(list).performItemClick(position));
        h.settle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) h.current().findViewById(id)).setText(text);
    }

    /** The Safety Mode screen shows this state, read from the cloud (both ids known, no request running). */
    private boolean shows(int id) {
        // Non-null prefId and appId mean both ids have been read, and the switcher shows only once
        // the state is displayed.
        return h.current() instanceof ParentalControlHandlerActivity && ((ParentalControlHandlerActivity) h.current()).prefId != null
                && ((ParentalControlHandlerActivity) h.current()).appId != null && h.current().findViewById(id).getVisibility() == View.VISIBLE
                && h.current().findViewById(R.id.fl_parental_control_switcher).getVisibility() == View.VISIBLE;
    }

    private String last() {
        // The newest entry of opened, either an activity name or an intent's action; it fails when
        // nothing has been opened.
        return h.opened.get(h.opened.size() - 1);
    }

    private static String toast() {
        // Reads the custom view of the latest toast; it fails if no toast has been shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString();
    }

    // ---- the WebView's part (Robolectric's WebView loads nothing)

    /** Fetches the page the WebView was told to load and tells its client; null when it failed. */
    private String load(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        WebViewClient client = shadowOf(web).getWebViewClient();
        String page;
        try (InputStream in = url.startsWith("file:///android_asset/")
                ? h.app.getAssets().open(url.substring(22)) : new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Every IOException is reported as ERROR_CONNECT, whatever its cause.
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            h.settle();
            return null;
        }
        // Started before finished, as a real load would call them.
        client.onPageStarted(web, url, null);
        client.onPageFinished(web, url);
        h.settle();
        return page;
    }

    /** A link or form of the page: loaded in the WebView unless its client takes it elsewhere. */
    private String follow(WebView web, String url) {
        // When the client handles the URL itself, nothing loads and null is returned.
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            return null;
        }
        web.loadUrl(url);
        return load(web);
    }
}

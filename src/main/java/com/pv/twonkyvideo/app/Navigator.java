package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the screens of the app with the extras their onCreate/onStart read. Callers pass an
 * activity or the application context; a launch from a non-activity context gets a new task.
 */
public final class Navigator {

    private static final String EXTRA = "com.pv.twonkyvideo.";

    private Navigator() {
    }

    /**
     * Opens the splash screen (launcher start).
     */
    public static void init(Application app) {
        start(app, new Intent(app, SplashScreen.class));
    }

    /**
     * Quit: sets the launched flag and brings TwonkyVideoMain back, whose onNewIntent stops the
     * media server and ends the process.
     */
    public static void exit(Context ctx) {
        ((TwonkyVideoApplication) ctx.getApplicationContext()).setLaunchedFlag(true);
        Intent intent = new Intent(ctx, TwonkyVideoMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ctx.startActivity(intent);
    }

    /** The home screen, on top of the ones below it. */
    public static void openTwonkyHome(Context ctx) {
        Intent intent = new Intent(ctx, TwonkyVideoHome.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(ctx, intent);
    }

    /**
     * The search box of a source: 1 searches a media server, 2 the phone's videos, any other the
     * web. The extras go along as the search's app data.
     */
    public static void startSearch(Context ctx, int sourceId, Bundle extras) {
        Class<?> target = sourceId == 1 ? DMSSearchActivity.class
                : sourceId == 2 ? LocalSearchActivity.class : WebSearchActivity.class;
        Intent intent = new Intent(ctx, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA + "sourceId", sourceId);
        start(ctx, intent);
    }

    /** The channels grid (title of the channels row). */
    public static void openSearch(Context ctx) {
        start(ctx, new Intent(ctx, MyChannels.class));
    }

    /** A home row's full list: 8 featured, 9 popular. */
    public static void navigate(Context ctx, int sourceId) {
        start(ctx, list(ctx, PopularVideosListScreen.class, sourceId));
    }

    /** The list of a query's results. */
    public static void openResults(Context ctx, int queryId, String videoId, int sourceId) {
        Intent intent = list(ctx, WebSearchListScreen.class, sourceId);
        intent.putExtra(EXTRA + "queryId", queryId);
        intent.putExtra(EXTRA + "videoId", videoId);
        start(ctx, intent);
    }

    /** My Collection: the media servers and the phone's videos. */
    public static void openMyCollection(Context ctx, int sourceId) {
        start(ctx, list(ctx, MyCollectionServersListScreen.class, sourceId));
    }

    /** The phone's videos (source 2). */
    public static void openCollectionTab(Context ctx, int sourceId) {
        start(ctx, list(ctx, LocalSearchListScreen.class, sourceId));
    }

    /** A server or one of its folders; folderName null for the server's top. */
    public static void openFolder(Context ctx, String itemId, String server, String folderName) {
        Intent intent = list(ctx, MyCollectionVideosListScreen.class, 1);
        intent.putExtra(EXTRA + "itemId", itemId);
        intent.putExtra(EXTRA + "server", server);
        intent.putExtra(EXTRA + "folderName", folderName);
        start(ctx, intent);
    }

    /** A server's top: its root (path 0) under the server's bookmark. */
    public static void openServer(Context ctx, String bookmark, String server, String folderName) {
        openFolder(ctx, bookmark + ",0", server, folderName);
    }

    /** The videos related to videoId (list 6). */
    public static void showRelatedVideos(Context ctx, String videoId, String name) {
        Intent intent = list(ctx, RelatedVideoListScreen.class, 6);
        intent.putExtra(EXTRA + "videoId", videoId);
        intent.putExtra(EXTRA + "smartlistName", name);
        start(ctx, intent);
    }

    /**
     * The items of channel smartlistId (list 10): the own channel screen, or the featured one
     * where no session is shown.
     */
    public static Intent createChannelIntent(Context ctx, String smartlistId, Bundle extras,
            boolean own) {
        Intent intent = list(ctx, own ? SmartlistItemsScreen.class
                : FeaturedChannelsListScreen.class, 10);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra(EXTRA + "smartlistId", smartlistId);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** The tags of channel smartlistId, for result (request 0). */
    public static void showTags(Activity act, String smartlistId) {
        Intent intent = new Intent(act, TagCloudScreen.class);
        intent.putExtra(EXTRA + "smartlistId", smartlistId);
        act.startActivityForResult(intent, 0);
    }

    /** The bookmarks in edit mode (list 12), for result 16. */
    public static void navigateToBookmarksEdit(Activity act, String orderBy, String orderDirection) {
        Intent intent = list(act, BookmarksEditScreen.class, 12);
        intent.putExtra(EXTRA + "orderBy", orderBy);
        intent.putExtra(EXTRA + "orderDirection", orderDirection);
        act.startActivityForResult(intent, 16);
    }

    /** After a channel was created: the channels grid. */
    public static void openFollowUpScreen(Context ctx) {
        openSearch(ctx);
    }

    /**
     * Plays videoId of query queryId; for source 3 videoId is the channel. From an activity the
     * screen reports back with result 16.
     */
    public static void playVideo(Context ctx, int queryId, String videoId, int sourceId) {
        Intent intent = new Intent(ctx, PlaybackScreen.class);
        intent.putExtra(EXTRA + "queryId", queryId);
        intent.putExtra(EXTRA + "videoId", videoId);
        intent.putExtra(EXTRA + "sourceId", sourceId);
        if (sourceId == 3) {
            intent.putExtra(EXTRA + "channelId", videoId);
        }
        if (ctx instanceof Activity) {
            ((Activity) ctx).startActivityForResult(intent, 16);
        } else {
            start(ctx, intent);
        }
    }

    /** Back to the remote renderer's running session. */
    public static void openNowBeaming(Activity act) {
        Intent intent = new Intent(act, PlaybackScreen.class);
        intent.putExtra(EXTRA + "beamingInBackground", true);
        act.startActivity(intent);
    }

    /** The details of videoId. */
    public static void openVideoDetails(Context ctx, String videoId, int sourceId,
            Integer queryId, String serverTitle) {
        Intent intent = new Intent(ctx, VideoDetailsScreen.class);
        intent.putExtra(EXTRA + "videoId", videoId);
        intent.putExtra(EXTRA + "sourceId", sourceId);
        intent.putExtra(EXTRA + "queryId", queryId == null ? -1 : queryId.intValue());
        intent.putExtra(EXTRA + "serverTitle", serverTitle);
        start(ctx, intent);
    }

    /** The renderer picker, for result (request 5). */
    public static void showRendererPicker(Activity act, String title, String rendererId) {
        Intent intent = new Intent(act, PickRenderer.class);
        intent.putExtra(EXTRA + "title", title);
        if (rendererId != null) {
            intent.putExtra(EXTRA + "rendererId", rendererId);
        }
        act.startActivityForResult(intent, 5);
    }

    /** The share picker for a video's URL. */
    public static void shareVideo(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, ShareDialogActivity.class);
        intent.putExtra(EXTRA + "url", url);
        intent.putExtra(EXTRA + "title", title);
        intent.putExtra(EXTRA + "shareStatusUpdate", true);
        start(ctx, intent);
    }

    /** Posting, account info or removal on Facebook, as the extras say. */
    public static void shareFacebook(Context ctx, Bundle extras) {
        start(ctx, new Intent(ctx, ShareFacebookActivity.class).putExtras(extras));
    }

    /** Posting, account info or removal on Twitter, as the extras say. */
    public static void shareTwitter(Context ctx, Bundle extras) {
        start(ctx, new Intent(ctx, ShareTwitterActivity.class).putExtras(extras));
    }

    /** The dialog of an error code. */
    public static void showError(Context ctx, int errorCode, String errorDetail) {
        Intent intent = new Intent(ctx, ErrorHandlerActivity.class);
        intent.putExtra(EXTRA + "errorCode", errorCode);
        intent.putExtra(EXTRA + "errorDetail", errorDetail);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    /** A settings level: TwonkyVideoSettings TOPLEVEL_ACTION, SETTINGS_L1_ACTION, ... */
    public static void showSettings(Context ctx, String action) {
        start(ctx, new Intent(action, null, ctx, TwonkyVideoSettings.class));
    }

    /** Online help. */
    public static void showHelp(Context ctx) {
        help(ctx, 0);
    }

    /** The legal terms (help mode 6). */
    public static void showTermsAndConditions(Context ctx) {
        help(ctx, 6);
    }

    public static void openAbout(Context ctx) {
        start(ctx, new Intent(ctx, AboutTwonkyVideoScreen.class));
    }

    public static void openParentalControl(Context ctx) {
        start(ctx, new Intent(ctx, ParentalControlHandlerActivity.class));
    }

    /** Sign in; forceAccountCreation opens the new-account form at once. */
    public static void signIn(Context ctx, boolean forceAccountCreation) {
        Intent intent = new Intent(ctx, MyTwonkyScreen.class);
        intent.putExtra(EXTRA + "forceAccountCreation", forceAccountCreation);
        start(ctx, intent);
    }

    public static void openCreateAccount(Context ctx) {
        newUser(ctx, 1);
    }

    public static void openForgotPassword(Context ctx) {
        newUser(ctx, 2);
    }

    private static void newUser(Context ctx, int mode) {
        Intent intent = new Intent(ctx, CreateNewUserActivity.class);
        intent.putExtra(EXTRA + "newUserScreenMode", mode);
        start(ctx, intent);
    }

    private static void help(Context ctx, int mode) {
        Intent intent = new Intent(ctx, HelpScreen.class);
        intent.putExtra(EXTRA + "helpScreenMode", mode);
        start(ctx, intent);
    }

    private static Intent list(Context ctx, Class<?> screen, int sourceId) {
        return new Intent(ctx, screen).putExtra(EXTRA + "sourceId", sourceId);
    }

    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }
}

/*
 * Builds Android dialogs from an integer id, so a screen can ask for a dialog by number and get
 * back a built Dialog whose buttons report the user's choice as messages to the Handler passed in.
 * createDialog2 switches on the id, fills either a DialogBuilder or a platform AlertDialog.Builder
 * with a title, a message or an inflated layout, attaches one small listener object per button,
 * and returns the result of create(). Optional values such as names, error details and progress
 * arrive in a Bundle under fixed string keys. The listeners given the handler post a fixed what
 * code to it when pressed, so the handler's switch on those codes is the other half of every
 * dialog here. createDialogFragment passes the same kind of Bundle to a server-selection
 * DialogFragment instead.
 */
package com.pv.twonkyvideo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pv.twonkyvideo.R;

/**
 * The Dialog utility offers a number of pre-fabricated or
 * constructible dialogs for TwonkyVideo with reusable 
 * click listeners. Dialog messages to TwonkyVideo are supplied
 * by the handler upon construction.
 */
public final class DialogFactory {
	
	/**
	 * Log tag taken from the platform Dialog class name.
	 */
	private static final String TAG = Dialog.class.getName();
	
	/**
	 * Private so that no instances exist; every entry point is static.
	 */
	private DialogFactory() {
		
	}
	
	/**
	 * Returns the dialog for id, or null when the context is not an Activity or no case matches.
	 * Only ids 5, 19, 33, 36, 37, 38 and 39 read parameters. The handler is passed to the button
	 * listeners, which post their messages to it later.
	 */
	public static Dialog createDialog2(Context context, int id, Bundle parameters, Handler handler) {
		
		Dialog dialog = null;
		// Only an Activity context is accepted; any other Context logs a warning and returns null
		// before any builder is made.
		if (!(context instanceof Activity)) {
			Log.w(TAG, "createDialog() Context used to create dialog is not activity");
			return dialog;
		}
		// Unknown ids yield no dialog
		switch (id) {
		// Quit prompt: Yes uses QuitClickListener, which posts what code 1; No is given no
		// listener, so it posts nothing to the handler.
		case 0:
			{
			final DialogBuilder quitDialogBuilder = new DialogBuilder(context);
			quitDialogBuilder.setTitle(R.string.str_dlg_title_do_you_want_to_quit);
			quitDialogBuilder.setMessage(R.string.str_dlg_body_do_you_want_to_quit);
			quitDialogBuilder.setPositiveButton(R.string.str_dlg_bt_yes, new QuitClickListener(handler));
			quitDialogBuilder.setNegativeButton(R.string.str_dlg_bt_no, null);
			dialog = quitDialogBuilder.create();
			}
			break;
		// Channel-removal confirmation; only the Remove button has a listener, and the No button
		// is given none.
		case 3:
			{
			
			final DialogBuilder removeChannelBuilder = new DialogBuilder(context);
			removeChannelBuilder.setTitle(R.string.str_dlg_title_confirm_remove_channel);
			removeChannelBuilder.setMessage(R.string.str_dlg_body_confirm_remove_channel);
			removeChannelBuilder.setPositiveButton(R.string.str_dlg_bt_remove, new SendMessage10ClickListener(handler));
			removeChannelBuilder.setNegativeButton(R.string.str_dlg_bt_no, null);
			dialog = removeChannelBuilder.create();
			}
			break;
		// Single-OK error dialog; GeneralErrorOkListener posts what code 15, the same code the OK
		// listeners of ids 41, 10, 4, 33 and 16 post.
		case 8:
			{
			
			final DialogBuilder generalErrorBuilder = new DialogBuilder(context);
			generalErrorBuilder.setTitle(R.string.str_dlg_title_general_error);
			generalErrorBuilder.setMessage(R.string.str_dlg_general_error);
			generalErrorBuilder.setPositiveButton(R.string.str_dlg_bt_ok, new GeneralErrorOkListener(handler));
			dialog = generalErrorBuilder.create();
			}
			break;
		// Action-failed notice with one OK button that posts what code 15 through
		// ActionFailedOkListener.
		case 41:
			{
			
			final DialogBuilder actionFailedBuilder = new DialogBuilder(context);
			actionFailedBuilder.setTitle(R.string.str_dlg_title_action_failed);
			actionFailedBuilder.setMessage(R.string.str_dlg_action_failed);
			actionFailedBuilder.setPositiveButton(R.string.str_dlg_bt_ok, new ActionFailedOkListener(handler));
			dialog = actionFailedBuilder.create();
			}
			break;
		// Network-error notice; its OK also posts what code 15, so the handler cannot tell this
		// dialog apart from ids 8 and 41 by the code alone.
		case 10:
			{
			
			final DialogBuilder networkErrorBuilder = new DialogBuilder(context);
			networkErrorBuilder.setTitle(R.string.str_dlg_title_network_error);
			networkErrorBuilder.setMessage(R.string.str_dlg_network_error);
			networkErrorBuilder.setPositiveButton(R.string.str_dlg_bt_ok, new NetworkErrorOkListener(handler));
			dialog = networkErrorBuilder.create();
			}
			break;
		// No-servers notice with one OK button whose listener is given the handler.
		case 34:
			{
			
			final DialogBuilder noServersBuilder = new DialogBuilder(context);
			noServersBuilder.setTitle(R.string.str_dlg_title_no_servers);
			noServersBuilder.setMessage(R.string.str_dlg_no_servers);
			noServersBuilder.setPositiveButton(R.string.str_dlg_bt_ok, new DismissSendClickAltListener(handler));
			dialog = noServersBuilder.create();
			}
			break;
		case 33:
			{
			
			// Chooses the text for the format placeholder: with no Bundle or no key the empty
			// string is used; with the key mapped to null "Server" is used; otherwise the stored
			// string is used. For example, a detail of "Media box" gives the no-videos format with
			// "Media box" in its placeholder.
			String errorDetail = "";
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.errorDetail")) {
				errorDetail = parameters.getString("com.pv.twonkyvideo.errorDetail");
				// Bundle.containsKey is true for a key mapped to null, so this branch handles an
				// explicit null value.
				if(errorDetail == null) {
					errorDetail = "Server";
				}
			}
			// String.format ignores extra arguments, so if the resource has no placeholder the
			// detail is simply left out.
			final String noVideosDetailed = String.format(context.getString(R.string.str_dlg_no_videos), errorDetail);
			final DialogBuilder noVideosOkListener = new DialogBuilder(context);
			noVideosOkListener.setTitle(R.string.str_dlg_title_no_videos);
			noVideosOkListener.setMessage(noVideosDetailed);
			noVideosOkListener.setPositiveButton(R.string.str_dlg_bt_ok, new NoVideosOkListener(handler));
			dialog = noVideosOkListener.create();
			}
			break;
		// Wi-Fi prompt: the positive listener gets the context as well as the handler, and the
		// negative listener posts what code 7.
		case 1:
			{
			
			final DialogBuilder noServersBuilder = new DialogBuilder(context);
			noServersBuilder.setTitle(R.string.str_dlg_title_enable_wifi);
			noServersBuilder.setMessage(R.string.str_dlg_enable_wifi);
			noServersBuilder.setPositiveButton(R.string.str_dlg_bt_activate_wifi, new WifiSettingsClickListener(context, handler));
			noServersBuilder.setNegativeButton(R.string.str_dlg_bt_cancel, new EnableWifiCancelListener(handler));
			dialog = noServersBuilder.create();
			}
			break;
		case 5:
			{
			final DialogBuilder enterChannelName = new DialogBuilder(context);
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
			// Inflated with no parent, so the root element's layout params are not applied; the
			// view is handed to the builder by setView.
			final View layout = layoutInflater.inflate(R.layout.dialog_name_smartlist, null);
			final EditText channelName = (EditText) layout.findViewById(R.id.etx_channel_name);
			enterChannelName.setPositiveButton(R.string.str_dlg_bt_ok, new TextSubmitClickAltListener(channelName, handler));
			
			enterChannelName.setNegativeButton(R.string.str_dlg_bt_cancel, new DismissOnlyGammaClickListener());
			enterChannelName.setView(layout);
			enterChannelName.setTitle(R.string.str_dlg_title_new_channel);
			dialog = enterChannelName.create();
			// Prefills the name only when the key is present; a key mapped to null leaves the
			// field empty, because TextView treats setText(null) as empty text.
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.smartlistName")) {
				channelName.setText(parameters.getString("com.pv.twonkyvideo.smartlistName"));
				// Moves the cursor to the end of the prefilled text; a 7-character name puts the
				// cursor at index 7, an empty one at 0.
				channelName.setSelection(channelName.getText().length());
			}
			
			// Attached only after create(), because this listener takes the created dialog
			// instance.
			channelName.setOnEditorActionListener(new TextSubmitEditorAltListener(channelName, handler, dialog));
			}
			break;
		// Same layout, prefill and cursor steps as id 5, but with the edit title and the non-Alt
		// submit and dismiss listeners; a change to one case's layout handling has to be matched
		// in the other.
		case 19:
			{
			final DialogBuilder enterChannelName = new DialogBuilder(context);
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
			final View layout = layoutInflater.inflate(R.layout.dialog_name_smartlist, null);
			final EditText channelName = (EditText) layout.findViewById(R.id.etx_channel_name);
			enterChannelName.setPositiveButton(R.string.str_dlg_bt_ok, new TextSubmitClickListener(channelName, handler));
			
			enterChannelName.setNegativeButton(R.string.str_dlg_bt_cancel, new DismissOnlyClickListener());
			enterChannelName.setView(layout);
			enterChannelName.setTitle(R.string.str_dlg_title_channel_name_edit);
			dialog = enterChannelName.create();
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.smartlistName")) {
				channelName.setText(parameters.getString("com.pv.twonkyvideo.smartlistName"));
				channelName.setSelection(channelName.getText().length());
			}
			
			channelName.setOnEditorActionListener(new TextSubmitEditorListener(channelName, handler, dialog));
			}
			break;
		case 6:
			{
			// Uses the platform AlertDialog.Builder rather than DialogBuilder.
			final AlertDialog.Builder selectReason = new AlertDialog.Builder(context);
			selectReason.setTitle(R.string.str_dlg_select_reason);
			final String[] reasons = context.getResources().getStringArray(R.array.content_flags);
			// One flag per entry of the content_flags array, all false at first; the platform list
			// writes each check and uncheck into this same array.
			final boolean[] selections = new boolean[reasons.length];
			selectReason.setMultiChoiceItems(R.array.content_flags, selections, new NoOpMultiChoiceListener());
			// ReasonSelectListener is handed the same array object, so on Next the handler
			// receives the choices as they stand at that moment.
			selectReason.setPositiveButton(R.string.str_dlg_bt_next, new ReasonSelectListener(handler, selections));
			selectReason.setNegativeButton(R.string.str_dlg_bt_cancel, new CancelClickListener());
			dialog = selectReason.create();
			}
			break;
		case 7:
			{
			// Single-choice list started at -1, so no item is preselected.
			final AlertDialog.Builder selectContentType = new AlertDialog.Builder(context);
			selectContentType.setTitle(R.string.str_dlg_select_content_type);
			// Each tap posts what code 13 with the item index, while Send posts what code 11 with
			// no index, so the choice reaches the handler only through earlier code-13 messages;
			// Send with no tap sends none of them.
			selectContentType.setSingleChoiceItems(R.array.content_flag_fields, -1, new ContentTypeSelectListener(handler));
			selectContentType.setPositiveButton(R.string.str_dlg_bt_send, new SendContentTypeListener(handler));
			selectContentType.setNegativeButton(R.string.str_dlg_bt_cancel, new DismissClickListener());
			
			dialog = selectContentType.create();
			}
			break;
		case 4:
			{
			// NMC error notice; NmcErrorOkListener posts what code 15 like the other single-OK
			// error dialogs.
			final DialogBuilder nmcError = new DialogBuilder(context);
			nmcError.setTitle(R.string.str_dlg_title_nmc_error);
			nmcError.setMessage(R.string.str_dlg_nmc_error);
			nmcError.setPositiveButton(R.string.str_dlg_bt_ok, new NmcErrorOkListener(handler));
			dialog = nmcError.create();
			}
			break;
		case 28:
			{
			// Save sits on the positive button and Discard on the negative one, each with its own
			// listener given the handler.
			final DialogBuilder confirmDiscardChanges = new DialogBuilder(context);
			confirmDiscardChanges.setTitle(R.string.str_dlg_title_confirm_discard_changes);
			confirmDiscardChanges.setMessage(R.string.str_dlg_confirm_discard_changes);
			confirmDiscardChanges.setPositiveButton(R.string.str_dlg_bt_save, new SendMessage100ClickListener(handler));
			confirmDiscardChanges.setNegativeButton(R.string.str_dlg_bt_discard, new SendMessage5AltClickListener(handler));
			dialog = confirmDiscardChanges.create();
			}
			break;
		case 37:
			{
			
			// Error text for a failed upload: a non-null detail is formatted into the
			// str_err_uploading string; no Bundle, no key, or a key mapped to null gives the
			// default upload error string. For example, a detail of "timeout" shows that format
			// with "timeout" substituted.
			String errorDetail = null;
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.errorDetail")) {
				errorDetail = parameters.getString("com.pv.twonkyvideo.errorDetail");
				if(errorDetail != null) {
					errorDetail = String.format(context.getString(R.string.str_err_uploading), errorDetail);
				}
			}
			final String errorMessage = 
				errorDetail == null ? context.getString(R.string.str_err_uploading_default) : errorDetail;
			final DialogBuilder failedUpload = new DialogBuilder(context);
			failedUpload.setTitle(R.string.str_dlg_title_upload_video_failed);
			failedUpload.setMessage(errorMessage);
			failedUpload.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage15ClickListener(handler));
			dialog = failedUpload.create();
			}
			break;
		case 38:
			{
			
			// Same rule as id 37, using the not-supported format string and its default.
			String errorDetail = null;
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.errorDetail")) {
				errorDetail = parameters.getString("com.pv.twonkyvideo.errorDetail");
				if(errorDetail != null) {
					errorDetail = String.format(context.getString(R.string.str_err_upload_not_supported), errorDetail);
				}
			}
			final String errorMessage = 
				errorDetail == null ? context.getString(R.string.str_err_upload_not_supported_default) : errorDetail;
			final DialogBuilder uploadFormatNotSupported = new DialogBuilder(context);
			uploadFormatNotSupported.setTitle(R.string.str_dlg_title_upload_video_not_supported);
			uploadFormatNotSupported.setMessage(errorMessage);
			uploadFormatNotSupported.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage15AltClickListener(handler));
			dialog = uploadFormatNotSupported.create();
			}
			break;
		case 14:
			{
			
			// A bare EditText created in code, with no layout file; AddTagListener reads its text
			// when Add is pressed and posts it with what code 19.
			final EditText editText = new EditText(context);
			editText.setHint(R.string.str_dlg_hint_add_tag);
			final DialogBuilder builder = new DialogBuilder(context);
			builder.setTitle(R.string.str_dlg_title_add_tag);
			builder.setPositiveButton(R.string.str_dlg_bt_add, new AddTagListener(handler, editText));
			builder.setNegativeButton(R.string.str_dlg_bt_cancel, null);
			builder.setView(editText);
			dialog = builder.create();
			}
			break;
		case 13:
			{
			// Informational only: its single button sits on the negative slot with no listener, so
			// nothing is sent to the handler.
			final DialogBuilder aboutTags = new DialogBuilder(context);
			aboutTags.setTitle(R.string.str_dlg_title_about_tags);
			aboutTags.setMessage(R.string.str_dlg_about_tags);
			aboutTags.setNegativeButton(R.string.str_dlg_bt_ok, null);
			dialog = aboutTags.create();
			}
			break;
		case 31:
			{
			final DialogBuilder tagTips = new DialogBuilder(context);
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
			final View layout = layoutInflater.inflate(R.layout.dialog_tag_tips, null);
			final CheckBox tipsOnOff = (CheckBox) layout.findViewById(R.id.cb_dlg_tag_tips);
			// The checkbox is filled from a boolean in the private preference file; no code in
			// this method writes that preference back.
			final SharedPreferences preferences = context.getSharedPreferences("com.pv.twonkyvideo_priv_preferences", Context.MODE_PRIVATE);
			// Tips stay unchecked while the preference is unset
			final boolean isChecked = preferences.getBoolean("com.pv.twonkyvideo_preferences_show_tag_tips", false);
			tipsOnOff.setChecked(isChecked);
			// The OK listener is handed the CheckBox itself, so it can see the box's state at the
			// moment OK is pressed.
			tagTips.setPositiveButton(R.string.str_dlg_bt_ok, new CheckBoxConfirmClickListener(handler, tipsOnOff));
			tagTips.setView(layout);
			tagTips.setTitle(R.string.str_dlg_title_tag_tips);
			
			dialog = tagTips.create();
			}
			break;
		case 15:
			{
			Log.i(TAG, "No progressive download dialog!");
			// Yes goes through DownloadConfirmListener, which closes this dialog, opens a progress
			// dialog and posts what code 21; No posts what code 22 through
			// ProgressiveDlNoListener.
			final DialogBuilder progressiveDl = new DialogBuilder(context);
			progressiveDl.setTitle(R.string.str_dlg_title_progressive_dl);
			progressiveDl.setMessage(R.string.str_dlg_progressive_dl);
			progressiveDl.setPositiveButton(R.string.str_dlg_bt_yes, new DownloadConfirmListener(context, handler));
			progressiveDl.setNegativeButton(R.string.str_dlg_bt_no, new ProgressiveDlNoListener(handler));
			dialog = progressiveDl.create();
			}
			break;
		case 39:
			{
			
			// The detail is shown as the message with no format string around it; a key mapped to
			// null becomes the empty string.
			String errorDetail = null;
			if(parameters != null && parameters.containsKey("com.pv.twonkyvideo.errorDetail")) {
				errorDetail = parameters.getString("com.pv.twonkyvideo.errorDetail");
				if(errorDetail == null) {
					errorDetail = "";
				}
			}
			final DialogBuilder downloadVideoFailed = new DialogBuilder(context);
			downloadVideoFailed.setTitle(R.string.str_dlg_title_download_video_failed);
			downloadVideoFailed.setMessage(errorDetail);
			downloadVideoFailed.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage15BetaClickListener(handler));
			dialog = downloadVideoFailed.create();
			}
			break;
		case 16:
			{
			
			// No-content-results notice; its OK posts what code 15 through
			// NoContentResultsOkListener.
			final DialogBuilder noSearchResults = new DialogBuilder(context);
			noSearchResults.setTitle(R.string.str_dlg_title_no_content_results);
			noSearchResults.setMessage(R.string.str_dlg_no_content_results);
			noSearchResults.setPositiveButton(R.string.str_dlg_bt_ok, new NoContentResultsOkListener(handler));
			dialog = noSearchResults.create();
			}
			break;
		case 18:
			{
			
			final DialogBuilder noRenderers = new DialogBuilder(context);
			noRenderers.setTitle(R.string.str_dlg_title_no_renderers);
			noRenderers.setMessage(R.string.str_dlg_no_renderers);
			// Cancel sits on the positive slot and Try again on the negative one; TryAgainListener
			// closes the dialog first and then posts what code 31.
			noRenderers.setPositiveButton(R.string.str_dlg_bt_cancel, new DismissSendClickListener(handler));
			noRenderers.setNegativeButton(R.string.str_dlg_bt_try_again, new TryAgainListener(handler));
			dialog = noRenderers.create();
			}
			break;
		case 20:
			{
			
			final DialogBuilder noConnection = new DialogBuilder(context);
			noConnection.setTitle(R.string.str_dlg_title_no_connection);
			noConnection.setMessage(R.string.str_dlg_no_connection);
			noConnection.setPositiveButton(R.string.str_dlg_bt_settings, new WirelessSettingsClickListener(context, handler));
			noConnection.setNegativeButton(R.string.str_dlg_bt_offline, new SendMessage120ClickListener(handler));
			// Marked not cancelable, as are ids 22, 9 and 45, so the choice has to come from one
			// of the buttons.
			noConnection.setCancelable(false);
			dialog = noConnection.create();
			}
			break;
		case 26:
			{
			
			final DialogBuilder removeAccountConfirm = new DialogBuilder(context);
			removeAccountConfirm.setTitle(R.string.str_dlg_title_confirm_remove_share_account);
			removeAccountConfirm.setMessage(R.string.str_dlg_confirm_remove_share_account);
			removeAccountConfirm.setPositiveButton(R.string.str_dlg_bt_remove, new SendMessage92ClickListener(handler));
			removeAccountConfirm.setNegativeButton(R.string.str_dlg_bt_no, new SendMessage5ClickListener(handler));
			// Besides the No button, an OnCancelListener is set, so closing the dialog without
			// pressing a button also reports to the handler.
			removeAccountConfirm.setOnCancelListener(new SendMessage5CancelListener(handler));
			dialog = removeAccountConfirm.create();
			}
			break;
		case 23:
			{
			
			final DialogBuilder tmsStartupFailed = new DialogBuilder(context);
			tmsStartupFailed.setTitle(R.string.str_dlg_title_tms_startup_failed);
			tmsStartupFailed.setMessage(R.string.str_dlg_tms_startup_failed);
			// Startup-failure notice with a single OK button whose listener is given the handler.
			tmsStartupFailed.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage63ClickListener(handler));
			dialog = tmsStartupFailed.create();
			}
			break;
		case 22:
			{
			
			final DialogBuilder noChannelItems = new DialogBuilder(context);
			noChannelItems.setTitle(R.string.str_dlg_title_no_channel_items);
			noChannelItems.setMessage(R.string.str_dlg_no_channel_items);
			// Yes and No each have their own listener given the handler, and the dialog is not
			// cancelable.
			noChannelItems.setPositiveButton(R.string.str_dlg_bt_yes, new SendMessage41ClickListener(handler));
			noChannelItems.setNegativeButton(R.string.str_dlg_bt_no, new SendMessage42ClickListener(handler));
			noChannelItems.setCancelable(false);
			dialog = noChannelItems.create();
			}
			break;
		case 25:
			{
			
			final DialogBuilder serverLostPlaybackScreen = new DialogBuilder(context);
			serverLostPlaybackScreen.setTitle(R.string.str_dlg_title_server_lost_playback_screen);
			serverLostPlaybackScreen.setMessage(R.string.str_dlg_server_lost_playback_screen);
			// Server-lost notice with a single OK button whose listener is given the handler.
			serverLostPlaybackScreen.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage80ClickListener(handler));
			dialog = serverLostPlaybackScreen.create();
			}
			break;
		case 9:
			{
			final DialogBuilder signInNeeded = new DialogBuilder(context);
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
			// The three buttons live in the inflated layout, not on the builder, so they get View
			// click listeners instead of dialog button listeners.
			final View layout = layoutInflater.inflate(R.layout.dialog_sign_in_needed, null);
			signInNeeded.setTitle(R.string.str_dlg_title_auth);
			signInNeeded.setView(layout);
			signInNeeded.setCancelable(false);
			// create() has to run before the button listeners are built, because each one takes
			// the created dialog rDialog.
			SafeDialog rDialog = signInNeeded.create();
			final Button signIn = (Button) layout.findViewById(R.id.bt_sign_in);
			signIn.setOnClickListener(new DisableSettingClickListener(context, rDialog));
			
			final Button createAccount = (Button) layout.findViewById(R.id.bt_create_new_account);
			createAccount.setOnClickListener(new EnableSettingClickListener(context, rDialog));
			
			final Button offline = (Button) layout.findViewById(R.id.bt_dismiss);
			offline.setOnClickListener(new SendMessage14DismissListener(handler, rDialog));
			dialog = rDialog;
			}
			break;
		case 42:
			{
			
			// One of three auth-error variants (ids 42, 43 and 44) that share a title and differ
			// only in message and listener class.
			final DialogBuilder authErrorSuspended = new DialogBuilder(context);
			authErrorSuspended.setTitle(R.string.str_dlg_title_auth_error);
			authErrorSuspended.setMessage(R.string.str_dlg_auth_error_suspended);
			authErrorSuspended.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage14ClickListener(handler));
			dialog = authErrorSuspended.create();
			}
			break;
		case 43:
			{
			
			final DialogBuilder authErrorIncorrect = new DialogBuilder(context);
			authErrorIncorrect.setTitle(R.string.str_dlg_title_auth_error);
			authErrorIncorrect.setMessage(R.string.str_dlg_auth_error_incorrect);
			authErrorIncorrect.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage14AltClickListener(handler));
			dialog = authErrorIncorrect.create();
			}
			break;
		case 44:
			{
			
			final DialogBuilder authErrorGeneral = new DialogBuilder(context);
			authErrorGeneral.setTitle(R.string.str_dlg_title_auth_error);
			authErrorGeneral.setMessage(R.string.str_dlg_auth_error_general);
			authErrorGeneral.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage14BetaClickListener(handler));
			dialog = authErrorGeneral.create();
			}
			break;
		case 29:
			{
			
			final DialogBuilder channelNoTags = new DialogBuilder(context);
			channelNoTags.setTitle(R.string.str_dlg_title_channel_no_tags);
			channelNoTags.setMessage(R.string.str_dlg_channel_no_tags);
			// Remove is the positive button; Cancel is given no listener.
			channelNoTags.setPositiveButton(R.string.str_dlg_bt_remove, new SendMessage10AltClickListener(handler));
			channelNoTags.setNegativeButton(R.string.str_dlg_bt_cancel, null);
			dialog = channelNoTags.create();
			}
			break;
		case 30:
			{
			
			final DialogBuilder goCreatedChannel = new DialogBuilder(context);
			goCreatedChannel.setTitle(R.string.str_dlg_title_go_created_channel);
			goCreatedChannel.setMessage(R.string.str_dlg_go_created_channel);
			// Yes posts through a listener given the handler; No uses a listener that takes no
			// handler.
			goCreatedChannel.setPositiveButton(R.string.str_dlg_bt_yes, new SendMessage111ClickListener(handler));
			goCreatedChannel.setNegativeButton(R.string.str_dlg_bt_no, new DismissOnlyAltClickListener());
			dialog = goCreatedChannel.create();
			}
			break;
		case 21:
			{
			
			final DialogBuilder noSearchResults = new DialogBuilder(context);
			noSearchResults.setTitle(R.string.str_dlg_title_no_search_results);
			noSearchResults.setMessage(R.string.str_dlg_no_search_results);
			// Search again and Home each use their own listener given the handler.
			noSearchResults.setPositiveButton(R.string.str_dlg_bt_search_again, new SendMessage35ClickListener(handler));
			noSearchResults.setNegativeButton(R.string.str_dlg_bt_home, new SendMessage36ClickListener(handler));
			dialog = noSearchResults.create();
			}
			break;
		case 24:
			{
			
			final DialogBuilder noSearchBrowse = new DialogBuilder(context);
			noSearchBrowse.setTitle(R.string.str_dlg_title_no_search_results_browse);
			noSearchBrowse.setMessage(R.string.str_dlg_no_search_results_browse);
			// Same shape as id 21, but the negative button keeps browsing instead of going home.
			noSearchBrowse.setPositiveButton(R.string.str_dlg_bt_search_again, new SendMessage35AltClickListener(handler));
			noSearchBrowse.setNegativeButton(R.string.str_dlg_bt_continue_browsing, new SendMessage38ClickListener(handler));
			dialog = noSearchBrowse.create();
			}
			break;
		case 40:
			{
			
			final DialogBuilder removeBookmarksConfirm = new DialogBuilder(context);
			removeBookmarksConfirm.setTitle(R.string.str_dlg_title_confirm_remove_bookmarks);
			removeBookmarksConfirm.setMessage(R.string.str_dlg_bookmarks_removal_confirmation);
			// Removal confirmation whose negative listener is given no handler.
			removeBookmarksConfirm.setPositiveButton(R.string.str_dlg_bt_bookmarks_removal_ok, new SendMessage152DismissListener(handler));
			removeBookmarksConfirm.setNegativeButton(R.string.str_dlg_bt_bookmarks_removal_cancel, new DismissOnlyBetaClickListener());
			dialog = removeBookmarksConfirm.create();
			}
			break;
		case 36:
			{
			
			// Title and message stay null unless the title key is present; the message is read
			// only in that case.
			String title = null, message = null;
			int progress = 0;
			
			if(parameters.containsKey("com.pv.twonkyvideo.title")) {
				title = parameters.getString("com.pv.twonkyvideo.title");
				message = parameters.getString("com.pv.twonkyvideo.message");
			}
			// Progress defaults to 0 without the size key; a size of 40 is passed as 40 to
			// setProgress.
			progress = parameters.containsKey("com.pv.twonkyvideo.size") ? parameters.getInt("com.pv.twonkyvideo.size") : 0;
			
			final DialogBuilder bookmarksProgress = new DialogBuilder(context);
			bookmarksProgress.setTitle(title);
			bookmarksProgress.setMessage(message);
			// Two ways out, the Cancel button and cancelling the dialog, each have a listener
			// given the handler.
			bookmarksProgress.setNegativeButton(R.string.str_dlg_bt_cancel, new SendMessage153ClickListener(handler));
			bookmarksProgress.setOnCancelListener(new SendMessage153CancelListener(handler));
			bookmarksProgress.setCancelable(true);
			bookmarksProgress.setProgress(progress);
			dialog = bookmarksProgress.create();
			}
			break;
		case 32:
			{
			
			final DialogBuilder noRenderers = new DialogBuilder(context);
			noRenderers.setTitle(R.string.str_dlg_title_nmc_renderer_lost);
			noRenderers.setMessage(R.string.str_dlg_nmc_renderer_lost);
			// Renderer-lost notice with a single OK button whose listener is given the handler.
			noRenderers.setPositiveButton(R.string.str_dlg_bt_ok, new SendMessage141DismissListener(handler));
			dialog = noRenderers.create();
			}
			break;
		case 45:
			{
			
			final DialogBuilder forceUpdateBuilder = new DialogBuilder(context);
			forceUpdateBuilder.setTitle(R.string.str_dlg_title_force_update);
			forceUpdateBuilder.setMessage(R.string.str_dlg_message_force_update);
			// Both buttons have listeners given the handler, and the dialog is not cancelable, so
			// one of them has to be chosen.
			forceUpdateBuilder.setPositiveButton(R.string.str_bt_dlg_force_update_positive, new SendMessage192ClickListener(handler));
			forceUpdateBuilder.setNegativeButton(R.string.str_bt_dlg_force_update_negative, new SendMessage193ClickListener(handler));
			forceUpdateBuilder.setCancelable(false);
			dialog = forceUpdateBuilder.create();
			}
			break;
		default:
			
		}
		
		return dialog;
	}

	/**
	 * Unlike createDialog2, this takes no id and does no Activity check; the Bundle becomes the
	 * fragment's arguments, which must be set before the fragment is attached.
	 */
	public static DialogFragment createDialogFragment(Context context, Bundle parameters) {
		final DialogFragment dialogFragment = new ServerSelectDialogFragment(context);
		dialogFragment.setArguments(parameters);
		return dialogFragment;
	}
	
	
}

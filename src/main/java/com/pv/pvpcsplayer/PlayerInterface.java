/*
 * Defines the contract for a media player: nested constant groups for build version, media
 * formats, player modes and setting keys, numeric error and info codes, one callback interface per
 * playback event, and methods to configure, control and query playback. Every callback passes back
 * the PlayerInterface that raised it, so one listener object can serve several players.
 * PVPCSPlayerFactory hands out instances of this type.
 */
package com.pv.pvpcsplayer;

import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;

public interface PlayerInterface
{
	/**
	 * Both fields are compile-time constants, so Java inlines them into calling classes, and a
	 * changed value reaches those classes only after they are recompiled.
	 */
	public static class VERSION
	{
		static public final int SDK_VERSION = 7;
		static public final String BUILD_VERSION = "pvdev_fsp_integration.2561678.BOM1";
	};
	
	/**
	 * Format_Unknown is 0 and the known formats run from 1 to 5 with no gaps.
	 */
	public static class MediaFormat
	{
		static public final int Format_Unknown = 0;
		static public final int Format_AppleLiveStreaming = 1;
		static public final int Format_SmoothStreaming = 2;
		static public final int Format_Mpeg2PPB = 3;
		static public final int Format_Mpeg2Local = 4;
		static public final int Format_Mpeg4Local = 5;
	};
	
    /**
     * Two mode values, 0x0000 and 0x0001, are all this class defines.
     */
    public static class PlayerMode
    {
            static public final int PlayerMode_PPB =                    0x0000;
            static public final int PlayerMode_PDL =                    0x0001;
    };
    
    /**
     * Every key's text begins with "PlayerSettingKey.", and each field name ends in a type word
     * such as _String, _Int or _Boolean.
     */
    public static class PlayerSettingKey
    {
    		// Media source
			public final static String URI_String = "PlayerSettingKey.URI_String";
			
		    // Media format
			public final static String MediaFormat_Int = "PlayerSettingKey.MediaFormat_Int";
			
		    // Authentication info
			public final static String Auth_Info_String = "PlayerSettingKey.Authenticate_Info_String";
			public final static String UserID_String = "PlayerSettingKey.UserID_String";
			public final static String Password_String = "PlayerSettingKey.Password_String";			
			
			// Start bitrate
			public final static String Bitrate_Int = "PlayerSettingKey.Bitrate_Int";
			public final static String PeakBitrate_Int = "PlayerSettingKey.PeakBitrate_Int";			

			// Auto retry settings
			public final static String AutoRetryWhenFail_Boolean = "PlayerSettingKey.AutoRetryWhenFail_Boolean";
			public final static String AutoRetryWhenVideoFroze_Boolean = "PlayerSettingKey.AutoRetryWhenVideoFroze_Boolean";
			public final static String AutoRetryWhenAudioFroze_Boolean = "PlayerSettingKey.AutoRetryWhenAudioFroze_Boolean";
			public final static String NumAutoRetry_Int = "PlayerSettingKey.NumAutoRetry_Int";
			
			// Auto limit bitrate when fail
			public final static String AutoLimitBitrateWhenStartFailed_Boolean = "PlayerSettingKey.AudiLimitBitrateWhenStartFailed_Boolean";

			// Stream protocol mode
			public final static String IsPDL_Int = "PlayerSettingKey.IsPDL_Int";

			// HTTPS cert path
			public final static String CertPath_String = "PlayerSettingKey.CertPath_String";

			// Engine selection
			public final static String Soft_Renderer_String = "PlayerSettingKey.SwRenderer_String";

			// Download info
			public final static String DownloadFileName_String = "PlayerSettingKey.DownloadFileName_String";
			public final static String DownloadConfigFileName_String = "PlayerSettingKey.DownloadConfigFileName_String";

			// Freeze detection
			public final static String FreezeThreshold_Int = "PlayerSettingKey.FreezeThreshold_Int";
    }

    /**
     * The error codes and the info codes both use 1 for their unknown case, so a code only has
     * meaning together with the callback that delivered it, onError or onInfo.
     */
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_LICENSE_NOT_AVAILABLE = 2;
	
    public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_BSS_Bitrate = 2;
	public static final int MEDIA_INFO_BSS_PeakBitrate = 3;
	public static final int MEDIA_INFO_Overflow = 4;
	public static final int MEDIA_INFO_Poorly_Interleaved_Content = 5;
	public static final int MEDIA_INFO_Seek_Disabled = 6;
	public static final int MEDIA_INFO_Loop_To_Beginning = 7;
	
	
	public interface OnBufferingUpdateListener
	{
		public void onBufferingUpdate(PlayerInterface pObject, int percent);
	};

	public interface OnCompletionListener
	{
		public void onCompletion(PlayerInterface pObject);
	};

	public interface OnErrorListener
	{
		public boolean onError(PlayerInterface pObject,	int error, int extra);
	};
	
	public interface OnInfoListener
	{
		public boolean onInfo(PlayerInterface pObject, int info_code, int value);
	};

	public interface OnPreparedListener
	{
		public void onPrepared(PlayerInterface pObject, boolean bAVSync);
	};
	
	public interface OnSeekCompleteListener
	{
		public void onSeekComplete(PlayerInterface pObject);
	};
	
	public interface OnVideoSizeChangedListener
	{
		/**
		 * Reports the frame size together with sarW and sarH, the same four quantities that
		 * getVideoWidth, getVideoHeight, getVideoSarWidth and getVideoSarHeight return by name.
		 */
		public void onVideoSizeChanged(PlayerInterface pObject, int width, int height, int sarW, int sarH);
	};
	
	public boolean isPlaying();
	public boolean isLooping(); 
	
	public void reset();
	
	public void setLooping(boolean looping);
	
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

	public void setOnCompletionListener(OnCompletionListener listener);
	
	public void setOnErrorListener(OnErrorListener listener);
	
	public void setOnInfoListener(OnInfoListener listener);
	
	public void setOnPreparedListener(OnPreparedListener listener);
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener);
	
	/**
	 * The three setDataSource overloads take String, Uri and Bundle, none a subtype of another, so
	 * a call with a bare null literal is ambiguous and does not compile unless it is cast to one
	 * type.
	 */
	public void setDataSource(String DataSource) throws IllegalArgumentException, IllegalStateException;
	
	public void setDataSource(Uri DataSource) throws IllegalArgumentException, IllegalStateException;

	public void setDataSource(Bundle options) throws IllegalArgumentException, IllegalStateException;
	
	public void setDisplay(SurfaceHolder sh);
	
	/**
	 * IllegalStateException here and on the other control methods is unchecked, so the throws
	 * clauses document it without forcing callers to catch it.
	 */
	public void prepareAsync() throws IllegalStateException;
	
	/**
	 * Only seekto also declares UnsupportedOperationException, beside the argument and state
	 * exceptions.
	 */
	public void seekto(int msec) throws IllegalArgumentException,IllegalStateException,UnsupportedOperationException;
	
	public void pause() throws IllegalStateException;
	
	public void start() throws IllegalStateException;

	public int getVideoWidth();
	
	public int getVideoHeight();
	
	public int getVideoSarWidth();
	
	public int getVideoSarHeight();
	
	public int getCurrentPosition();
	
	public int getDuration();
}

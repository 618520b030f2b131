/*
 * Records audio through RecService, lists the recordings the media store holds in the app's
 * Downloads subfolder, plays them back at a chosen speed, and renames, shares or deletes them. The
 * int field state (idle, recording, playing, paused) gates nearly every button, menu and back-key
 * action, and most transitions between those values happen here. Longer jobs go through
 * BackgroundTask, which is chosen by mChoice and started by taskLoader. Media-scan results and ad
 * events come back through CustomHandler into handleMessage, which reloads the list. When the
 * activity is destroyed while the recording service still runs, the recording state goes into
 * SharedPreferences, and the next onCreate rebuilds the recording view from those keys.
 */
package com.talberen.quickrec;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.RecoverableSecurityException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyAdInfoBuilder;
import com.fsn.cauly.CaulyCloseAd;
import com.fsn.cauly.CaulyCloseAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionUtil;
import com.gun0912.tedpermission.normal.TedPermission;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.mocoplex.adlib.dlg.AdlibDialogAdListener;
import com.talberen.quickrec.SlidingDrawer.OnDrawerCloseListener;
import com.talberen.quickrec.SlidingDrawer.OnDrawerOpenListener;
import com.talberen.quickrec.adapter.ListItem;
import com.talberen.quickrec.adapter.RecordAdapter;
import com.talberen.quickrec.lame.MP3Recorder;
import com.talberen.quickrec.pref.SettingPreference;
import com.talberen.quickrec.service.RecService;
import com.talberen.quickrec.utils.DebugLog;
import com.talberen.quickrec.utils.Utility;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own MediaPlayer prepared, completion and error listener, its own Cauly
 * close-ad listener and the RecordAdapter action listener, so all of those callbacks work on the
 * fields declared below.
 */
public class QuickRecActivity 
	extends Activity
	implements OnCompletionListener, OnPreparedListener, CaulyCloseAdListener,
			   OnErrorListener, RecordAdapter.ActionListener{
	/**
	 * The MSG_ codes serve two purposes: BackgroundTask choices (set in mChoice and passed to
	 * taskLoader) and Message.what values for handleMessage. All of them must stay distinct,
	 * because both switches use them together.
	 */
	private static final int MSG_SCAN = 5;		    // MediaStore
	private static final int MSG_LOAD = 0;
	/**
	 * Negative, so it can't collide with the task codes 0 to 6. handleMessage also receives the
	 * AdLib codes -1, 1 and -2, so new codes must avoid those values as well.
	 */
	private final int MSG_ERROR_PLAY = -20; // ERROR CASE
	/**
	 * Sent with a delay by setStartRecView to stop a restored recording automatically.
	 * stopRecording removes any pending copy, so a manual stop cancels the timer.
	 */
	private final int MSG_STOP_REC_OK = 6;

	// Ad lib
	private AdlibManager adLibManager;
	/**
	 * Counts onWindowFocusChanged calls. Auto-start only fires while the count is still 1, that
	 * is, on the very first focus change after creation.
	 */
	private int cntWindow = 1;
	/**
	 * Holds one of WAIT_STATE, RECORD_STATE, PLAY_STATE or PAUSE_STATE and starts out idle.
	 */
	private int state = 10;

	// 파일경로
	private String path = "";
	/**
	 * mSaveDir is path without its trailing separator and is what deleteFolder receives.
	 * checkExternalStorage sets both. Until then both are empty, so path + fileName would be a
	 * bare file name.
	 */
	private String mSaveDir = "";

	/**
	 * ScanTask sets this to the directory's file count, and each scan completion decrements it.
	 * MSG_SCAN is posted once the count is at most 1, so the list reloads near the last file.
	 */
	private int fileCount = 0;
	private FirebaseAnalytics mFirebaseAnalytics;
	private AdlibAdViewContainer adLibBanner;
	/**
	 * A single Calendar shared by the getFileTime overloads. Each call overwrites its time before
	 * reading the fields.
	 */
	private Calendar fileTm;

	/**
	 * Keys in the default SharedPreferences. saveForceStopState writes them, resetForceStopState
	 * clears them, and onCreate, setStartRecView and stopRecording read them back.
	 */
	private final String FORCE_STOP_KEY = "force_stop";
	private final String STATE_KEY = "state";
	private final String REC_TIME_KEY = "time";
	private final String REC_TIME_PAUSE_KEY = "pause_time";

	/**
	 * A snapshot of MP3Recorder's recording and pausing flags taken at force-stop. setStartRecView
	 * uses the pausing flag to decide whether to restore the view paused or running.
	 */
	private final String MP3_IS_RECORDING = "mp3_is_recording";
	private final String MP3_IS_PAUSING = "mp3_is_pausing";
	private final String REC_FILE_FULL_PATH_KEY = "file_full_path";

	/**
	 * Counts OK presses across the chained delete confirmations. The second press runs the delete,
	 * and a cancel resets the count to 0.
	 */
	private int cntShowAlertDelAll = 0;
	/**
	 * commonStop sets this to true; onPrepared and onResume clear it. While it is true,
	 * onEverySecond pins the seek bar at its maximum.
	 */
	private boolean isStopPlay = false;
	/**
	 * onError sets this before showToast, so the inline notice also pushes the drawer down when
	 * the drawer is closed. The delayed hide in showToast clears it again.
	 */
	private boolean hasErrorPlay = false;

	/**
	 * Must equal RecService's class name, because isServiceRunning compares it with the class
	 * names of the running services.
	 */
	private final String serviceName = "com.talberen.quickrec.service.RecService";
	/**
	 * An odd value means the next select-all checks every row. toggleSelectAll sets it to 2 after
	 * checking all rows and to 1 after clearing them.
	 */
	private int toggle = 1;
	/**
	 * Read by BackgroundTask.onPreExecute to choose the progress message, so callers set it just
	 * before calling taskLoader.
	 */
	private int mChoice = 0;
	/**
	 * The adapter's checked set, taken when delete is chosen. delRecord and deleteAll treat each
	 * value as an adapter position (cast to int) on the BackgroundTask thread.
	 */
	private HashSet<Long> mCheckedItems;

	// ProgressDialog
	private ProgressDialog mProgressDialog = null;
	/**
	 * BackgroundTask owns mProgressDialog, and the showProgressDialog overloads assign
	 * mWaitDialog. dismissProgressDialog closes both.
	 */
	private ProgressDialog mWaitDialog = null;

	// 지연 취소 리스트
	private ArrayList<ListItem> pendingDeleteItems;
	/**
	 * The content URIs that deleteAll collects for a single system delete request.
	 * onActivityResult clears the list once the user approves.
	 */
	private ArrayList<Uri> mUriList;

	/**
	 * The projection for loadFile's query. Column order doesn't matter, because loadFile looks up
	 * each index by name.
	 */
	private final String[] mCursorCols = new String[] {
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.DISPLAY_NAME,
			MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.DATE_MODIFIED,
			MediaStore.Audio.Media.SIZE,
			MediaStore.Audio.Media.DURATION};

	private final String[] mSelectionArgs =
			new String[] {"%" + Utility.PUBLIC_DIR_PATH + "%"};

	// Context, System
	private Vibrator mVibrator;
	/**
	 * The most recently started BackgroundTask. taskLoader replaces it on every call without
	 * waiting for the previous task.
	 */
	private BackgroundTask mTask = null;
	private Dialog adManEndingAlertDialog;
	/**
	 * The ending-ad size in pixels. addManEndingSetting keeps it at a 2:3 width-to-height ratio.
	 */
	private int adManEndingHeight, adManEndingWidth;

	/**
	 * A single Toast is reused. setText replaces the shown message, so rapid calls update one
	 * toast instead of queuing several.
	 */
	private Toast mToast;
	// UI Control
	private ImageButton btnPlay;
	private ImageView   btnRecord;
	private ImageButton btnRecPause;
	/**
	 * The frame animation on the record button's background. It is fetched again after every
	 * setBackgroundResource, because that call installs a new drawable.
	 */
	private AnimationDrawable recAnim;
	/**
	 * howTo is shown while idle and seekBarLayout while a file is prepared. onPrepared and
	 * commonStop swap the two.
	 */
	private LinearLayout howTo, seekBarLayout;
	/**
	 * The drawer that holds the recording list. Its open and close listeners force it back open or
	 * shut depending on state.
	 */
	private SlidingDrawer drawer;
	private TextView textInfoBoard;
	private TextView textInfoNoti;
	private TextView textFileName;
	private TextView textHowToTitle;
	/**
	 * onPrepared sets the maximum to the track length in milliseconds, and progress is the play
	 * position in milliseconds. The bar stays disabled until a file is prepared.
	 */
	private SeekBar			m_TimeBar		= null;
	private TextView		m_txtCurrentPlayTime = null;
	private TextView		m_txtMaxPlayTime = null;
	/**
	 * speedGroup selects the playback speed. playSpeed1 is the 1.0x button, which is checked
	 * whenever the speed is reset.
	 */
	private RadioGroup speedGroup;
	private RadioButton playSpeed1;

	/**
	 * The MP3 pause and stop bar. setStartRecView shows it only when the format setting is "mp3",
	 * and stopRecording hides it.
	 */
	private LinearLayout layRecControl;
	/**
	 * isRunningChronometer records whether start() or stop() was called last, so every start/stop
	 * call below is guarded and stays paired.
	 */
	private Chronometer chronometer;

	/**
	 * Ensures that pausing with auto-stop on sends the cancel_autostop broadcast and its toast
	 * only once per recording. stopRecording resets it when it hides the control bar.
	 */
	private boolean isAutoStopToast = false;
	/**
	 * Fallback house-ad views. They are shown when a network ad fails and hidden again when one
	 * loads.
	 */
	private View houseAdTop, houseAdBottom;

	/**
	 * A bare file name that is combined with path for playback, rename, share and delete. A
	 * recording start, a row click and the context menu each overwrite it.
	 */
	private String fileName = "";
	/**
	 * Obtained from the player in onPrepared. onEverySecond reapplies playSpeed through it on
	 * every tick.
	 */
	public PlaybackParams mPlaybackParams;

	// List
	private ListView list;
	/**
	 * The adapter's backing list. loadFile replaces its contents only on the UI thread, and
	 * delRecord indexes into it when it has to ask for delete approval.
	 */
	private ArrayList<ListItem> rows;
	private RecordAdapter recordAdapter;
	/**
	 * The index of the tapped row, or -1 for none. It is used to highlight and scroll to the row.
	 */
	private int selPosition = -1;

	// 상태 상수
	private final int WAIT_STATE = 10;
	/**
	 * The four values of state: 10 idle, 11 recording, 12 playing, 13 paused playback. Only
	 * WAIT_STATE allows the back-key exit options, the options menu, rename, share and delete.
	 */
	private final int RECORD_STATE = 11;
	private final int PLAY_STATE = 12;
	private final int PAUSE_STATE = 13;

	/**
	 * These are floats, so sizes divide to fractional values. For example, 1,572,864 bytes / MByte
	 * = 1.5, which is printed as "1.50MB".
	 */
	private final float KByte = 1024;
	private final float MByte = 1024*1024;
	// 녹음 시작에 필요한 최소 여유 공간 (100MB)
	private final long mStartMinSpace = 1024 * 1024 * 100;

	/**
	 * The only extensions loadFile lists. startRecording appends one of them according to the
	 * format setting.
	 */
	private final String FILE_EXT_M4A = ".m4a";
	private final String FILE_EXT_WAV = ".wav";
	private final String FILE_EXT_MP3 = ".mp3";
	/**
	 * Codes 0 to 6 must stay unique, because BackgroundTask's switches and handleMessage share
	 * them.
	 */
	private static final int MSG_DEL = 2;
	private static final int MSG_DEL_ALL = 3;
	private static final int MSG_RENAME = 4;
	private static final int MSG_ERROR_LOAD = -10;
	private static final int MSG_SAVE = 1;

	/**
	 * setDefaultValues overwrites the DEFAULT_ fields from preferences on every onResume, and
	 * onCreate calls it before restoring a recording. These initial values only apply before that
	 * first call.
	 */
	private int DEFAULT_RATE_VALUE = 4;
	private int DEFAULT_BITRATE_VALUE = 4;
	private int DEFAULT_TIMER_VALUE = 1;
	private boolean DEFAULT_NOTIFICATION = true;
	private boolean DEFAULT_AUTO_VALUE = false;
	private boolean DEFAULT_SCREEN_ON = true;
	private boolean DEFAULT_AUTO_STOP_VALUE = false;
	private String DEFAULT_FORMAT_VALUE = "mp3";

	/**
	 * Request codes for startIntentSenderForResult. onActivityResult matches them to replay a
	 * delete, a delete-all or a rename after the user approves.
	 */
	private final int REQUEST_PERMISSION_UPDATE = 1011;
	private final int REQUEST_PERMISSION_DEL = 1022;
	private final int REQUEST_PERMISSION_DEL_ALL = 1033;
	/**
	 * When renameRecord needs user approval, it stores the target name and row here.
	 * onActivityResult then passes both to pendingRenameRecord.
	 */
	private String mNewFileName = "";
	private int mPositon;

	/**
	 * The scanFile(String) callback sets this. setLoadFileSuccess and the MSG_SAVE post step reset
	 * it.
	 */
	private boolean isScanFile = false;
	/**
	 * True from setStartRecView until stopRecording. Unlike state, it drives the record animation
	 * checks in onResume, onPause and onWindowFocusChanged.
	 */
	private boolean isRecording = false;
	/**
	 * The Cauly close-ad callbacks set this flag, and onKeyDown checks it first when the user
	 * presses back while idle.
	 */
	private boolean isReceived_Cauly_CloseAd = false;
	private boolean isReceived_AdMixer_320x480 = false;
	private boolean isReceived_AdMixer_300x250 = false;
	// 권한 요청 결과
	private boolean isPermissionGranted = false;
	private boolean isRunningChronometer = false;
	/**
	 * The notice dialog's close button dismisses it only after its link has been opened and this
	 * flag is set.
	 */
	private boolean isViewNotice = false;
	private final boolean isPlayStore = true;

	// 설정
	private SharedPreferences			pref;
	/**
	 * Each write calls pref.edit() again and finishes with apply(), which stores the values
	 * asynchronously.
	 */
	private SharedPreferences.Editor	editor;

	// 스톱워치 지속
	private long timeWhenStopped = 0;

	// 지연 체크
	private long mLastClickTime = 0;
	/**
	 * A 1500 ms throttle window for the drawer warning and the inline notice. It is also how long
	 * the inline notice stays visible.
	 */
	private final long mDelayTime = 1500;

	/**
	 * One of 0.5, 0.7, 1.0, 1.5 or 2.0, set from the radio group. commonStop and MSG_ERROR_PLAY
	 * reset it to 1.0.
	 */
	private float playSpeed = 1.0f;

	// 재생
	public MediaPlayer			player			= null;
				    
	// 권한
	private final PermissionListener mPermissionListener = new PermissionListener() {

		// checkExternalStorage runs first so that path is set before anything loads. The list
		// loads only on the first grant, while isPermissionGranted is still false, and only when
		// auto-record is off. The flag is set afterwards, so a later grant doesn't reload the
		// list.
		@Override
		public void onPermissionGranted() {
			checkExternalStorage();
			if(!DEFAULT_AUTO_VALUE && !isPermissionGranted) {
				mChoice = MSG_LOAD;
				taskLoader(mChoice);
			}
			isPermissionGranted = true;

			// onCreate has already set up the ads when the user agreed on an earlier start.
			if (adLibManager == null) {
				initMobileAd();
			}
			DebugLog.debugLog(QuickRecActivity.this,"onPermissionGranted() > " + isPermissionGranted);
		}

		// A denial only clears the flag. startRecording then asks for the permissions again the
		// next time recording is tried.
		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			isPermissionGranted = false;
			DebugLog.debugLog(QuickRecActivity.this,"onPermissionDenied() > " + isPermissionGranted);
		}
	};

	private final OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

		// Only stores the speed. For example, picking speed_4 sets 1.5f, and the player picks it
		// up on the next onEverySecond tick (5 ms later) or in onPrepared for a new file.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			/* 설정한 그대로 반영 */
			switch (checkedId) {
				case R.id.speed_1:
					playSpeed = 0.5f;
					break;

				case R.id.speed_2:
					playSpeed = 0.7f;
					break;

				case R.id.speed_3:
					playSpeed = 1.0f;
					break;

				case R.id.speed_4:
					playSpeed = 1.5f;
					break;

				case R.id.speed_5:
					playSpeed = 2.0f;
					break;
			}
			DebugLog.debugLog(QuickRecActivity.this,"mOnCheckedChangeListener > playSpeed= "+playSpeed);
			
		}
	};

	/**
	 * Tapping a row selects it, puts its name in fileName and starts playback at once. There is no
	 * state check here, because startPlay resets the player before loading the file.
	 */
	private final OnItemClickListener onItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selPosition = position;
			recordAdapter.setSelectedIndex(selPosition);
			// getItem reads from the adapter at the clicked position. A null name skips playback
			// and shows the not_select toast instead.
			fileName = recordAdapter.getItem(selPosition).getFileName();
			
			if(fileName != null) {
				textFileName.setText(fileName);
				startPlay();
				list.setSelection(selPosition);
			} else {
				showToast(R.string.not_select);
			}
		}
	};

	/**
	 * Returns false so that the long press continues to the context menu that onCreate registered
	 * on the list. Only the position is recorded here.
	 */
	private final OnItemLongClickListener onItemLongClickListener = new OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			selPosition = position;
			DebugLog.debugLog(QuickRecActivity.this,"onItemLongClick() > selPosition: "+ selPosition);
			return false;
		}
	};

	// 시크바
	private final OnSeekBarChangeListener	onTimeBarSkip	= new OnSeekBarChangeListener() {

				// Only drags matter here, so the start and stop tracking callbacks are left empty.
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				// 바를 옮길때마다 호출됨
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

					// onEverySecond's own setProgress calls arrive with fromUser false, so only
					// drags by the user seek the player. A failed seek is logged and reported, and
					// playback continues.
					if (fromUser) {
						try {
							player.seekTo(progress);
						} catch (Exception e){
							DebugLog.debugLog(QuickRecActivity.this,"onProgressChanged():"+e.getMessage());
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}

				}
		};

	/**
	 * 실시간으로 재생 위치 업데이트
	 */
	private final Runnable				onEverySecond	= new Runnable() {
				// The last position read from the player, kept in the runnable between ticks.
				int time = 0;

				// Reschedules itself every 5 ms for as long as player is non-null. pausePlay,
				// commonStop and onPause stop the loop with removeCallbacks on the same seek bar.
				// Each tick reapplies playSpeed, so a radio change takes effect during playback.
				@Override
				public void run() {

					if (player != null) {
						// 현재 재생 위치를 받아 온다
						time = player.getCurrentPosition();

						// If setting the speed fails, MSG_ERROR_PLAY is posted, which pauses
						// playback, resets the speed to 1.0 and hides the speed buttons.
						if (!isStopPlay) {
							/* 설정한 그대로 반영 */
							try {
								player.setPlaybackParams(mPlaybackParams.setSpeed(playSpeed));
							} catch (Exception e) {
								mCustomHandler.sendEmptyMessage(MSG_ERROR_PLAY);
								FirebaseCrashlytics.getInstance().recordException(e);
								DebugLog.debugLog(QuickRecActivity.this, "onEverySecond(Runnable): playSpeed= "+playSpeed);
							}
							m_TimeBar.setProgress(time);
							SetTextTime(m_txtCurrentPlayTime, time);
						} else {
							// After playback stops, the bar and the time text show the full length
							// instead of position 0.
							m_TimeBar.setProgress(m_TimeBar.getMax());
							SetTextTime(m_txtCurrentPlayTime, m_TimeBar.getMax());
						}
						// Posted on the seek bar view, so callers must remove it through m_TimeBar
						// for the loop to end.
						m_TimeBar.postDelayed(onEverySecond, 5);
					}
				}
			};

	/**
	 * While recording, an opened drawer is shut again at once. The warning toast appears at most
	 * once per 1500 ms. For example, opens at 10,000 and 10,800 ms show the toast once and close
	 * the drawer twice.
	 */
	private final OnDrawerOpenListener onDrawerOpenListener = new OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			DebugLog.debugLog(QuickRecActivity.this,"onDrawerOpened() > call~~!!");

			// The close happens before the throttle check, so even a throttled open ends with the
			// drawer shut.
			if (state == RECORD_STATE) {
				// 녹음 중에는 목록을 열 수 없음
				drawer.close();
				// mLastClickTime is shared with showToast's own throttle, so a recent inline
				// notice can also suppress this toast.
				if (SystemClock.elapsedRealtime() - mLastClickTime < mDelayTime) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				showToast(R.string.not_exit);
				textInfoBoard.setText(R.string.record);
				textInfoBoard.setVisibility(View.VISIBLE);
			} else {
				textInfoBoard.setVisibility(View.INVISIBLE);
			}

		}
		
	};

	/**
	 * Closing is refused while rows are checked or while a file is playing or paused. In both
	 * cases the drawer reopens with a toast. Only an unblocked close shows the idle text.
	 */
	private final OnDrawerCloseListener onDrawerCloseListener = new OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			DebugLog.debugLog(QuickRecActivity.this,"onDrawerClosed() > CheckedItems().size()= "+recordAdapter.getCheckedItems().size());
			// Checked rows keep the drawer open, so selection mode can't be left behind a closed
			// list.
			if(recordAdapter.getCheckedItems().size() != 0) {
				drawer.open();
				showToast(R.string.not_exit);
			} else {
				if (state != PAUSE_STATE && state != PLAY_STATE) {
					textInfoBoard.setText(R.string.wait);
					textInfoBoard.setVisibility(View.VISIBLE);
				} else {
					drawer.open();
					showToast(R.string.not_start);
				}
			}
		}
	};

	/**
	 * Rate and bitrate are stored as strings and parsed here, so a non-numeric stored value throws
	 * NumberFormatException. The stop timer is in minutes; setStartRecView multiplies it by
	 * 60,000.
	 */
	private void setDefaultValues() {
		DEFAULT_AUTO_VALUE = pref.getBoolean("auto", false);
		DEFAULT_FORMAT_VALUE = pref.getString("format", "MP3");
		DEFAULT_RATE_VALUE = Integer.parseInt(pref.getString("rate", "4"));
		DEFAULT_BITRATE_VALUE = Integer.parseInt(pref.getString("bitrate", "4"));
		DEFAULT_SCREEN_ON = pref.getBoolean("screen_on", true);
		DEFAULT_AUTO_STOP_VALUE = pref.getBoolean("auto_stop", false);
		DEFAULT_TIMER_VALUE = pref.getInt("stop_timer", 1);
		DEFAULT_NOTIFICATION = pref.getBoolean("notification", true);
	}

	private final BroadcastReceiver mScanReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction() != null && intent.getAction().equals("android.intent.action.MEDIA_SCANNER_STARTED")) {
				DebugLog.debugLog(QuickRecActivity.this,"# MEDIA_SCANNER_STARTED= "+intent.getData().getPath());
			} else if(intent.getAction() != null && intent.getAction().equals("android.intent.action.MEDIA_SCANNER_FINISHED")) {
				DebugLog.debugLog(QuickRecActivity.this,"## MEDIA_SCANNER_FINISHED"+intent.getData().getPath());
				mCustomHandler.sendEmptyMessage(MSG_SCAN);
			} else {
				DebugLog.debugLog(QuickRecActivity.this,"mScanReceiver > else Call~~!!");
			}

		}
	};

	/**
	 * Receives local broadcasts with the ACTION_QUICKREC_ACTIVITY action, and the "extra" string
	 * selects the reaction. clickMP3RecView sends cancel_autostop on this same action, and that
	 * value lands in the final else branch here.
	 */
	public BroadcastReceiver mQuickRecReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.debugLog(QuickRecActivity.this,"mQuickRecReceiver > onReceive(intent): "+intent.getAction());
			// Only this action is registered in onCreate. The check also guards against a null
			// action.
			if (intent.getAction() != null && intent.getAction().equals("com.talberen.quickrec.ACTION_QUICKREC_ACTIVITY")) {
				String value = intent.getStringExtra("extra");
				// pause_play pauses playback when something is playing. During recording it only
				// shows the call_msg toast, because recording is left running.
				if (value != null && value.equals("pause_play") && state == PLAY_STATE) {
					pausePlay();
				}  else if (value != null && value.equals("error_recording")) {
					showToast(R.string.error_del);
					stopRecording();
				} else if (value != null && value.equals("scan_file")) {
					DebugLog.debugLog(QuickRecActivity.this,"mQuickRecReceiver > onReceive(scan_file) Call~~!!");
				} else if (value != null && value.equals("pause_play") && state == RECORD_STATE) {
					// The branch order matters: pause_play while paused or idle falls through to
					// the final else and does nothing.
					showToast(R.string.call_msg);
				} else if (value != null && value.equals("autostop") && isRecording) {
					// autostop is ignored unless a recording is in progress, so a late broadcast
					// after a manual stop has no effect.
					DebugLog.debugLog(QuickRecActivity.this, "mQuickRecReceiver > onReceive(autostop) Call~~!!");
					stopRecording();
				} else {
					DebugLog.debugLog(QuickRecActivity.this, "mQuickRecReceiver > onReceive() else Call~~!!");
				}
			}
		}
	};

	// 버튼 클릭 처리
	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// One handler serves all five buttons and switches on the view id. Each action is allowed
		// only in certain states, and anything else shows a toast.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// Play: idle starts the file named in fileName, playing pauses, and paused
				// resumes. During recording it shows only a toast.
				case R.id.btnPlay:
					if (state == WAIT_STATE && fileName.length() > 0 && fileName != null) {
						DebugLog.debugLog(QuickRecActivity.this, "OnClickListener(0) > fileName= " + fileName);
						startPlay();
					} else if (state == PLAY_STATE) {
						pausePlay();
					} else if (state == PAUSE_STATE) {
						// Resuming restarts the player and the tick loop that pausePlay removed.
						// If the start fails, the player is reset and the state stays unchanged.
						if (isStopPlay)
							stopPlay();
						try {
							btnPlay.setImageResource(R.drawable.pause_btn_selector);
							player.start();
							m_TimeBar.post(onEverySecond);
							state = PLAY_STATE;
						} catch (Exception e) {
							player.reset();
							DebugLog.debugLog(QuickRecActivity.this, "onClick(View v) > Resume Play > Error: " + e.getMessage());
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					} else {
						showToast(R.string.not_delete_play);
					}
					break;

				// The record button toggles recording, and its selected state mirrors whether
				// recording is on.
				case R.id.btnRecord:
					if (state == WAIT_STATE) {
						btnRecord.setSelected(true);
						startRecording();
					} else if (state == RECORD_STATE) {
						btnRecord.setSelected(false);
						stopRecording();
					} else {
						showToast(R.string.not_start);
					}
					break;

				case R.id.btnStop:
					if (state != PLAY_STATE && state != PAUSE_STATE) {
						showToast(R.string.not_stop);
					} else {
						stopPlay();
					}
					break;

				// The recording pause button works only when an MP3Recorder instance exists, which
				// is when the MP3 encoder is in use.
				case R.id.recPause:
					if (MP3Recorder.getInstance() != null) {
						clickMP3RecView();
					}
					break;

				// Stopping from the control bar behaves like pressing the record button again.
				case R.id.recStop:
					if (state == RECORD_STATE) {
						btnRecord.setSelected(false);
						stopRecording();
					} else {
						showToast(R.string.not_exit);
					}
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Weak 핸들러 선언
	 */
	private final CustomHandler mCustomHandler = new CustomHandler(this);
	/**
	 * Holds the activity through a WeakReference, so queued or delayed messages, such as the
	 * auto-stop timer, don't keep a destroyed activity reachable. Each message is forwarded to the
	 * activity's handleMessage. The AdLib manager posts its ad events to this same handler.
	 */
	private static class CustomHandler extends Handler {
		private final WeakReference<QuickRecActivity> mActivity;
		CustomHandler(QuickRecActivity activity) {
			mActivity = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			QuickRecActivity activity = mActivity.get();
			if(activity != null) {
				activity.handleMessage(msg);
			}
		}
	}

	/**
	 * Finds the views, wires the adapter and the player listeners, and reads preferences. It then
	 * branches on consent and permissions: without consent it shows the consent dialog, without
	 * permissions it asks for them, and otherwise it sets up the folder and loads the list. Last,
	 * it restores the recording view if the previous instance died while recording.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme is set before super.onCreate so that it applies when the layout is first
		// inflated.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		DebugLog.debugLog(this,"onCreate() called~~!!");
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Ad lib
		houseAdTop = findViewById(R.id.housead_top);
		houseAdBottom = findViewById(R.id.housead_bottom);
		adLibBanner = findViewById(R.id.ad_top);
		mAdMobView = findViewById(R.id.bottom_admob);
		textInfoBoard = findViewById(R.id.infoBoard);
		textInfoNoti = findViewById(R.id.infoNoti);

		btnRecord = findViewById(R.id.btnRecord);
		chronometer = findViewById(R.id.chronometer);
		btnPlay = findViewById(R.id.btnPlay);
		ImageButton btnStop = findViewById(R.id.btnStop);
		drawer = findViewById(R.id.drawer);
		textHowToTitle = findViewById(R.id.howTo_title);
		textFileName = findViewById(R.id.itemName);
		list = findViewById(R.id.list_view);
		seekBarLayout = findViewById(R.id.seekBarLayout);
		howTo = findViewById(R.id.howToLayout);

		m_TimeBar				= findViewById(R.id.timeline);
		m_txtCurrentPlayTime 	= findViewById(R.id.text_playtime_current);
		m_txtMaxPlayTime = findViewById(R.id.text_playtime_max);

		rows = new ArrayList<>();
		pendingDeleteItems = new ArrayList<>();
		// The adapter receives the saved bundle and can restore from it; onSaveInstanceState
		// writes it through recordAdapter.save.
		recordAdapter = new RecordAdapter(savedInstanceState,this,rows);
		// The player is created up front so the three listeners are attached once. startPlay
		// reuses it through reset().
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		recordAdapter.setAdapterView(list);
		recordAdapter.setListener(this);

		list.setEmptyView(findViewById(R.id.empty_list));
		list.setItemsCanFocus(false);
		recordAdapter.setOnItemClickListener(onItemClickListener);
		list.setOnItemLongClickListener(onItemLongClickListener);

		btnRecord.setBackgroundResource(R.drawable.rec_anim);
		recAnim = (AnimationDrawable) btnRecord.getBackground();

		btnRecord.setOnClickListener(mOnClickListener);
		btnPlay.setOnClickListener(mOnClickListener);
		btnStop.setOnClickListener(mOnClickListener);
		m_TimeBar.setOnSeekBarChangeListener(onTimeBarSkip);
		drawer.setOnDrawerOpenListener(onDrawerOpenListener);
		drawer.setOnDrawerCloseListener(onDrawerCloseListener);
		// Seeking stays off until onPrepared, so there is nothing to drag before a file is loaded.
		m_TimeBar.setEnabled(false);
		fileTm = Calendar.getInstance();

		registerForContextMenu(list); // 꾹 누르면 메뉴 확인

		// readAgain is false, so the XML defaults are written only if they were never applied.
		// Later reads in setDefaultValues then find stored values.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// pref is the shared default preference file that holds the settings, the consent flag and
		// the force-stop keys.
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		
		speedGroup = findViewById(R.id.speedGroup);
		playSpeed1 = findViewById(R.id.speed_3);
		speedGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
		
		layRecControl = findViewById(R.id.recControl);
		btnRecPause = findViewById(R.id.recPause);
		ImageButton btnRecStop = findViewById(R.id.recStop);
		btnRecPause.setOnClickListener(mOnClickListener);
		btnRecStop.setOnClickListener(mOnClickListener);

		// The permission set depends on the API level: 33 and above ask for audio media access and
		// notifications, while older versions ask for storage read and write. checkTedPermission
		// requests the same lists, so the two must stay in sync.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			isPermissionGranted = TedPermissionUtil.isGranted(Manifest.permission.RECORD_AUDIO,
					Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
					Manifest.permission.READ_PHONE_STATE);
		} else {
			isPermissionGranted = TedPermissionUtil.isGranted(Manifest.permission.RECORD_AUDIO,
					Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE);
		}

		MP3Recorder.initialize(this);

		textInfoBoard.setText(R.string.wait);

		// The consent flag "isAgree" is checked first. Permissions are requested only after
		// consent, and the list loads only once both are in place.
		if (!pref.getBoolean("isAgree", false)) {
			checkAgree();
        } else if(!isPermissionGranted){
            checkTedPermission();
        } else {
            checkExternalStorage();
            mChoice = MSG_LOAD;
            taskLoader(mChoice);
        }

        // Registered with LocalBroadcastManager, so only broadcasts sent within the app arrive.
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.talberen.quickrec.ACTION_QUICKREC_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(mQuickRecReceiver, intentFilter);

        // Runs on every creation. initMobileAd loads the network ads only after consent has been
        // stored.
        initMobileAd();

        // Service Crashed
        DebugLog.debugLog(this, "onCreate() > getForceStopState(pref)= "+ pref.getInt(STATE_KEY, WAIT_STATE));
        // Restores only when the previous instance saved the force-stop flag while in
        // RECORD_STATE. setDefaultValues is called here because onResume hasn't run yet, and
        // setStartRecView reads the format and timer settings.
        if(isForceStop() && pref.getInt(STATE_KEY, WAIT_STATE) == RECORD_STATE) {
        	// 강제종료시만 실행
        	setDefaultValues();
			setStartRecView();
		}
	}


	// Call Permission
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled approval leaves pendingDeleteItems, mUriList and
		// the rename fields as they were.
		if(resultCode == RESULT_OK) {
			if(requestCode == REQUEST_PERMISSION_DEL) {
				pendingDeleteRecord();
			} else if(requestCode == REQUEST_PERMISSION_DEL_ALL){
				// Once the user approves a createDeleteRequest, the system deletes the items
				// itself, so only the URI list and the view need refreshing.
				mUriList.clear();
				mChoice = MSG_LOAD;
				taskLoader(mChoice);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(R.string.del_ok);
					}
				});
				DebugLog.debugLog(this,"onActivityResult() > = REQUEST_PERMISSION_DEL_ALL OK~~!");
			} else if(requestCode == REQUEST_PERMISSION_UPDATE) {
				// Replays the rename with the name and position that renameRecord stored before
				// asking for approval.
				DebugLog.debugLog(this,"onActivityResult() > = REQUEST_PERMISSION_UPDATE OK~~!");
				DebugLog.debugLog(this,"onActivityResult() > mNewFileName= "+mNewFileName);
				DebugLog.debugLog(this,"onActivityResult() > mPositon= "+mPositon);
				pendingRenameRecord(mPositon, mNewFileName);
			} else {
				DebugLog.debugLog(this,"onActivityResult() > = REQUEST_PERMISSION FAIL~~!");
			}
		}
	}

	/**
	 * Reads the settings again on every resume, so changes made in SettingPreference take effect
	 * on return. It also finalizes a recording whose service ended while the activity was away,
	 * restarts the animation and the seek loop, and resumes the ads.
	 */
	@Override
	protected void onResume() {
		DebugLog.debugLog(this,"onResume() > Call~~!!");
		super.onResume();
		setDefaultValues();

		// The screen-on setting also lets the window show over the lock screen and turn the screen
		// on. The same flags are cleared together when the setting is off.
		if(DEFAULT_SCREEN_ON) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		isStopPlay = false;

		// The service has ended without the force-stop path, while the activity still believes it
		// is recording, so stopRecording finalizes and scans the file.
		if(!isServiceRunning(serviceName) && isRecording && !isForceStop()) {
			// 서비스 종료후 돌아오는 경우는 실행
			DebugLog.debugLog(this,"onResume() > 서비스 종료후 처음 호출");
			stopRecording();
		}

		// onPause stopped the animation. It is fetched again from a fresh background before
		// restarting.
		if(!recAnim.isRunning() && isRecording) {
			DebugLog.debugLog(this,"onResume() > recAnim.StarT");
			btnRecord.setBackgroundResource(R.drawable.rec_anim);
			recAnim = (AnimationDrawable) btnRecord.getBackground();
			recAnim.start();
		}

		// onPause removed the seek loop, so it is posted again when playback continues.
		if(getState() == PLAY_STATE) {
			DebugLog.debugLog(this,"onResume() > PLAY_STATE");
			m_TimeBar.post(onEverySecond);
		}

		if (this.adLibManager != null) {
			this.adLibManager.onResume(this);
		}

		if (this.caulyCloseAd != null) {
			this.caulyCloseAd.resume(this);
		}
		if (this.mAdMobView != null){
			this.mAdMobView.resume();
		}
	}

	/**
	 * Stops the record animation and the seek loop, mirroring onResume, and pauses the ads before
	 * super.onPause.
	 */
	@Override
	protected void onPause() {
		DebugLog.debugLog(this,"onPause()");
		if (recAnim.isRunning() && isRecording) {
			DebugLog.debugLog(this,"onPause() > recAnim.StoP");
			recAnim.stop();
		}

		if(getState() == PLAY_STATE) {
			DebugLog.debugLog(this,"onPause() > PLAY_STATE");
			m_TimeBar.removeCallbacks(onEverySecond);
		}

		if (this.adLibManager != null) {
			this.adLibManager.onPause(this);
		}
		if (this.mAdMobView != null)
			this.mAdMobView.pause();

		super.onPause();
	}

	/**
	 * The adapter writes its own state into the bundle that onCreate later passes back to the
	 * RecordAdapter constructor.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    DebugLog.debugLog(this,"onSaveInstanceState() Call~~!!");
		super.onSaveInstanceState(outState);
		recordAdapter.save(outState);
	}

	/**
	 * The flag stays true from saveForceStopState until stopRecording calls resetForceStopState.
	 */
	private boolean isForceStop(){
		return pref.getBoolean(FORCE_STOP_KEY, false);
	}

	/**
	 * Saves what is needed to rebuild the recording view: the chronometer base, the pause offset,
	 * the full file path, the MP3 flags and the state. The base is an elapsedRealtime value, which
	 * counts from boot, so it stays valid across process restarts until the device reboots.
	 */
	private void saveForceStopState(){
		DebugLog.debugLog(this,"saveForceStopState() > isRunningChronometer= "+isRunningChronometer);
		// Values are read before the chronometer is stopped, so the saved base is the live one.
		long forceStopTime = chronometer.getBase();
		long forceStopTimer = timeWhenStopped;
		String file_full_path = path+fileName;

		if(isRunningChronometer) {
			chronometer.stop();
			isRunningChronometer = false;
		}

		DebugLog.debugLog(this,"saveForceStopState() > "+"forecStopTimer:timeWhenStopped= "+forceStopTime+":"+timeWhenStopped);

		// MP3Recorder may not exist for other formats, in which case both flags are stored as
		// false.
		editor = pref.edit();
		if(MP3Recorder.getInstance()!=null) {
			DebugLog.debugLog(this,"saveForceStopState() > MP3Recorder.getInstance().isRecording()= "+MP3Recorder.getInstance().isRecording());
			DebugLog.debugLog(this,"saveForceStopState() > MP3Recorder.getInstance().isPausing()= "+MP3Recorder.getInstance().isPausing());
			editor.putBoolean(MP3_IS_RECORDING, MP3Recorder.getInstance().isRecording());
			editor.putBoolean(MP3_IS_PAUSING, MP3Recorder.getInstance().isPausing());
		} else {
			editor.putBoolean(MP3_IS_RECORDING, false);
			editor.putBoolean(MP3_IS_PAUSING, false);
		}
		editor.putBoolean(FORCE_STOP_KEY, true);
		editor.putInt(STATE_KEY, getState());
		editor.putLong(REC_TIME_KEY, forceStopTime);
		editor.putLong(REC_TIME_PAUSE_KEY, forceStopTimer);
		editor.putString(REC_FILE_FULL_PATH_KEY, file_full_path);
		editor.apply();

		// Vibrates only below API 26 and only when notifications are turned off in the settings.
		if(Build.VERSION.SDK_INT  < Build.VERSION_CODES.O && !DEFAULT_NOTIFICATION)
			mVibrator.vibrate(mVibratorPattern, -1);
	}

	/**
	 * Returns every force-stop key to its idle value and clears the in-memory pause offset, so the
	 * next setStartRecView counts from zero.
	 */
	private void resetForceStopState(){
		DebugLog.debugLog(this,"resetForceStopState() Call~~!!");

		timeWhenStopped = 0;
		editor = pref.edit();
		editor.putBoolean(FORCE_STOP_KEY, false);
		editor.putInt(STATE_KEY, WAIT_STATE);
		editor.putBoolean(MP3_IS_RECORDING, false);
		editor.putBoolean(MP3_IS_PAUSING, false);
		editor.putLong(REC_TIME_KEY, 0);
		editor.putLong(REC_TIME_PAUSE_KEY, 0);
		editor.putString(REC_FILE_FULL_PATH_KEY, "");
		editor.apply();
	}

	/**
	 * Releases the player first and unregisters the local receiver; nulling the field stops a
	 * second attempt. If the service is still running, the recording state is saved for the next
	 * onCreate. Pending handler messages are removed, including a pending auto-stop, so none run
	 * afterwards.
	 */
	@Override
	protected void onDestroy() {
		DebugLog.debugLog(this,"onDestroy() Call~~!!");
		if(player != null) {
			player.release();
			player = null;
		}
		if (isRunningChronometer)
			chronometer.stop();

		try {
			if (mQuickRecReceiver != null) {
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mQuickRecReceiver);
				mQuickRecReceiver = null;
			}
		} catch (IllegalArgumentException iAE){
			FirebaseCrashlytics.getInstance().recordException(iAE);
		}

		// Saving happens only while RecService still runs. A finished recording leaves the
		// force-stop keys cleared.
		if(isServiceRunning(serviceName)) {
			DebugLog.debugLog(this,"onDestroy() > isServiceRunning(): 강제종료");
			// 서비스 강제 종료시
			saveForceStopState();
		}
		
		dismissProgressDialog();
		if (this.adLibManager != null) {
			this.adLibManager.onDestroy(this);
		}
		if (this.caulyCloseAd != null) {
			this.caulyCloseAd.cancel();
			this.caulyCloseAd = null;
		}
		if (this.mAdMobView != null){
			this.mAdMobView.destroy();
		}


		mCustomHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	/**
	 * Initializes the mobile ads SDK on each call; its completion listener only logs each
	 * adapter's status. The three network ads are set up only after consent.
	 */
	private void initMobileAd() {
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
				for (String adapterClass : statusMap.keySet()) {
					AdapterStatus status = statusMap.get(adapterClass);
					DebugLog.debugLog(QuickRecActivity.this,String.format(
							"AdMob Adapter name: %s, Description: %s, Latency: %d",
							adapterClass, status.getDescription(), status.getLatency()));
				}
			}
		});

		// The same consent flag that checkAgree stores gates every ad request.
		if(pref.getBoolean("isAgree",false)) {

			initAdLib();
			loadAdMob();
			addCaulyCloseAdSetting();
		}
	}

	private void checkNotice() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (vi != null) {
			view = vi.inflate(R.layout.dialog_notice, null);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.notice_title);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
			}
		});
		Button go_notice = view.findViewById(R.id.notice_view);
        go_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/board/46"));
                if(it.resolveActivity(getPackageManager()) != null) {
                    startActivity(it);
                    editor = pref.edit();
                    editor.putBoolean("isNotice",true);
                    editor.apply();
                    isViewNotice = true;
                }
            }
        });
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isViewNotice) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * The dialog can't be cancelled, so the user must choose. Disagreeing finishes the activity.
	 * Agreeing stores "isAgree" and asks for permissions, and the permission listener then loads
	 * the list and sets up the ads.
	 */
	private void checkAgree() {
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = null;
		if (vi != null) {
			view = vi.inflate(R.layout.dialog_agree, null);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.privacy);
		builder.setIcon(R.mipmap.icon);
		// The privacy button opens a viewer only if some app can resolve the intent, so a device
		// without a browser simply ignores the tap.
		builder.setCancelable(false);
		Button privacy = view.findViewById(R.id.privacy);
		privacy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafe.example/board/11"));
				if(it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
		builder.setNegativeButton(R.string.notagree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
				finish();
			}
		});
		// The flag is written before the permission request, so a later launch skips this dialog
		// even if permission is denied.
		builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				editor = pref.edit();
				editor.putBoolean("isAgree",true);
				editor.apply();
				DebugLog.debugLog(getApplicationContext(),"checkAgree() > agree");
				checkTedPermission();
			}
		});
		builder.show();
	}

	/**
	 * Builds the recording folder under the public Downloads directory and creates it through
	 * Utility.makeDir. If external storage is unavailable, it shows a toast and finishes the
	 * activity.
	 */
	private void checkExternalStorage() {
		if(Utility.IsExternalMemoryAvailable()) {
			File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			DebugLog.debugLog(this,"root= "+root);
			DebugLog.debugLog(this,"root.getAbsolutePath()= "+root.getAbsolutePath());
			DebugLog.debugLog(this,"root.getPath()= "+root.getPath());
			// path keeps a trailing separator so that path + fileName forms a full path. For
			// example, a root of /storage/emulated/0/Download gives
			// /storage/emulated/0/Download/com.talberen.quickrec/.
			path = root + File.separator + "com.talberen.quickrec" + File.separator;
			mSaveDir = root + File.separator + "com.talberen.quickrec";
			DebugLog.debugLog(this,"path= "+path);
			Utility.makeDir(this);
		} else {
			showToast(R.string.sd_check);
			this.finish();
		}
	}

	/**
	 * Sets up TedPermission with the denial texts and the same per-API permission list as
	 * onCreate. The result arrives at mPermissionListener.
	 */
	private void checkTedPermission() {
		TedPermission.Builder builder = new TedPermission.Builder();
		builder.setPermissionListener(mPermissionListener);
		builder.setDeniedTitle(R.string.denied_title);
		builder.setDeniedMessage(R.string.denied_msg);
		builder.setGotoSettingButtonText(R.string.goto_setting_button_text);
		builder.setDeniedCloseButtonText(R.string.denied_close_button_text);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			builder.setPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.POST_NOTIFICATIONS,
				Manifest.permission.READ_PHONE_STATE);
		} else {
			builder.setPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE);
		}
		builder.check();
	}

	private void refreshMediaStore() {
		// Show Progress Dialog
		showProgressDialog(this, getString(R.string.loading_title), getString(R.string.loading_msg));
		IntentFilter intentFilter = new IntentFilter("android.intent.action.MEDIA_SCANNER_STARTED");
		intentFilter.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
		intentFilter.addDataScheme("file");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mScanReceiver, intentFilter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(mScanReceiver, intentFilter);
		}

		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	// Scanning To External Files
	private void scanDir(String dir) {
		try {
			File file = new File(dir);
			if(file.isDirectory()) {
				new ScanTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dir);
			} else {
				scanFile(new File(dir));
			}
		} catch (Exception e) {
			DebugLog.debugLog(this,"scan for device failed, "+ e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	private void scanFile(File file) {
		MediaScannerConnection.scanFile(this, new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						DebugLog.debugLog(QuickRecActivity.this,"ExternalStorage Scanned: "+ path);
						DebugLog.debugLog(QuickRecActivity.this,"ExternalStorage -> uri="+ uri);
						DebugLog.debugLog(QuickRecActivity.this,"fileCount= "+fileCount);
						if(fileCount <= 1 )
							mCustomHandler.sendEmptyMessage(MSG_SCAN);
						fileCount--;
					}
				});
	}

	/**
	 * The scan runs asynchronously. Its callback sets isScanFile and posts MSG_SCAN, and
	 * handleMessage then reloads the list from the media store and dismisses the saving dialog.
	 * The new file therefore appears only after indexing.
	 */
	private boolean scanFile(String path) {
		File file = new File(path);
		MediaScannerConnection.scanFile(getApplicationContext(), new String[] { file.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						isScanFile =  true;
						mCustomHandler.sendEmptyMessage(MSG_SCAN);
					}
				});
		return isScanFile;
	}

	/**
	 * AdLIBr
	 **/
	private void initAdLib() {
		// Creates the AdLib manager and binds two sub-platform view classes. The banner goes to
		// the ad_top container, ad events go to mCustomHandler, and a dialog ad is requested for
		// use on back press.
		adLibManager = new AdlibManager(getString(R.string.adlib_id));
		adLibManager.onCreate(this);
		bindPlatform();

		// handleMessage maps AdLib's codes 1, -1 and -2 to the top house-ad visibility.
		adLibManager.setAdsHandler(mCustomHandler);
		adLibManager.setAdsContainer(R.id.ad_top);
		adLibManager.requestAdDialog(mCustomHandler);

	}

	private void bindPlatform() {
		AdlibConfig.getInstance().bindPlatform("ADFIT", "com.talberen.quickrec.adlibr.SubAdlibAdViewAdam");
		AdlibConfig.getInstance().bindPlatform("MEZZO", "com.talberen.quickrec.adlibr.SubAdlibAdViewMezzo");
	}
	
	/**
	 * The bottom banner view, found in onCreate and loaded by loadAdMob. The lifecycle methods
	 * pause, resume and destroy it.
	 */
	private AdView mAdMobView;
	private AdRequest mAdMobAdRequest;
	private AdRequest.Builder mAdMobAdRequestBuilder;
	/**
	 * Loads the bottom banner with a default request. Its listener only toggles the bottom house
	 * ad and logs.
	 */
	private void loadAdMob() {
		mAdMobAdRequestBuilder = new AdRequest.Builder();

		mAdMobAdRequest = mAdMobAdRequestBuilder.build();
		DebugLog.debugLog(this,"AdMob isTestDevice: "+mAdMobAdRequest.isTestDevice(this));
		mAdMobView.loadAd(mAdMobAdRequest);
		mAdMobView.setAdListener(new AdListener() {
			@Override
			public void onAdClicked() {
				
			}

			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdFailedToLoad(LoadAdError errorCode) {
				// The house ad fills the slot only if the banner isn't on screen, so a failed
				// refresh leaves an ad that is already visible in place.
				if(!mAdMobView.isShown()){
					houseAdBottom.setVisibility(View.VISIBLE);
				}
				DebugLog.debugLog(QuickRecActivity.this, "[AdMob]onFailedAd: " + errorCode.getMessage());
			}

			@Override
			public void onAdImpression() {
				
			}

			@Override
			public void onAdLoaded() {
				// A successful load hides the house ad that a previous failure had shown.
				if(houseAdBottom.getVisibility() == View.VISIBLE){
					houseAdBottom.setVisibility(View.GONE);
				}
				DebugLog.debugLog(QuickRecActivity.this, "[AdMob]onReceiveAd: " + mAdMobView.getResponseInfo().getMediationAdapterClassName());
			}

			@Override
			public void onAdOpened() {
			}
			
		});
	}
	
	/**
	 * Created by addCaulyCloseAdSetting after consent. It stays null otherwise, which onKeyDown
	 * and the lifecycle methods check for.
	 */
	private CaulyCloseAd caulyCloseAd;
	/**
	 * Configures the close ad's button texts and message, disables its back key, and requests it.
	 * The listener callbacks below update isReceived_Cauly_CloseAd, which decides whether back
	 * shows this ad.
	 */
	private void addCaulyCloseAdSetting() {
		/*
		 *  광고정보 설정 
		 */
		CaulyAdInfo caulyAdInfo = new CaulyAdInfoBuilder(getString(R.string.cauly_id)).build();

		caulyCloseAd = new CaulyCloseAd();
		caulyCloseAd.setButtonText(getString(R.string.alert_cancel), getString(R.string.alert_ok)); 	// Close광고를 종료할 때 출력 될 버튼 텍스트 변경
		caulyCloseAd.setDescriptionText(getString(R.string.exit_close)); 				// Close광고를 종료할 때 출력 될 Description 텍스트 변경		
		caulyCloseAd.setAdInfo(caulyAdInfo);
		caulyCloseAd.setCloseAdListener(this);

		// With its back key disabled, the ad can only be left through its two buttons.
		caulyCloseAd.disableBackKey();
		caulyCloseAd.request(this);
	}


	/*
	 *  CaulyCloseAdListener implementation
	 */
	@Override
	public void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargeableAd) {
		// The ad counts as ready only when its module has loaded and it is chargeable. Anything
		// else clears the flag, so back falls through to the next option.
		DebugLog.debugLog(this,"[Cauly]onReceiveCloseAd(Cauly):isChargable= " + isChargeableAd);

		if(ad != null && ad.isModuleLoaded()) {
			 isReceived_Cauly_CloseAd = isChargeableAd;
		} else {
			 isReceived_Cauly_CloseAd = false;
		}

		
	}
	/**
	 * A failed request clears the flag, so onKeyDown tries AdLib, then the ending ad, then the
	 * plain dialog.
	 */
	@Override
	public void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode, String errMsg) {
		DebugLog.debugLog(this,"[Cauly]onFailedToReceiveCloseAd(Cauly) >> errCode:errMsg= " + errCode + ":" + errMsg);
		isReceived_Cauly_CloseAd = false;
	}
	/**
	 * After the ad is shown, the flag follows its chargeable status.
	 */
	@Override
	public void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd) {
		DebugLog.debugLog(this,"[Cauly]onShowedCloseAd(CloseAd) >> isChargable= " + isChargeableAd);
		isReceived_Cauly_CloseAd = isChargeableAd;
	}

	@Override
	public void onLeaveCloseAd(CaulyCloseAd ad) {

	}

	@Override
	public void onLeftClicked(CaulyCloseAd ad) {
		isReceived_Cauly_CloseAd = false;
	}

	/**
	 * The right button exits the app. The left button only clears the flag and leaves the activity
	 * open.
	 */
	@Override
	public void onRightClicked(CaulyCloseAd ad) {
		isReceived_Cauly_CloseAd = false;
		finish();
	}

	/**
	 * Shows the AdLib dialog ad with the same cancel and exit texts. Only the right button
	 * finishes the activity.
	 */
	private void addAdLibCloseAd() {
		DebugLog.debugLog(this,"[AdLIBr]onReceiveCloseAd(AdLIBr): addAdLibCloseAd() Called");
		int[] colors = {Color.WHITE, 0xffa8a8a8, 0xff404040, 0xff404040, 0xffdfdfdf};
		adLibManager.showAdDialog(getString(R.string.alert_cancel), getString(R.string.alert_ok), getString(R.string.exit_close), colors, new AdlibDialogAdListener() {
			@Override
			public void onLeftClicked() {
			}
			@Override
			public void onRightClicked() {
				finish();
			}
		});
	}

    /**
     * Parses three numeric codes from string resources, so a non-numeric value throws
     * NumberFormatException. It then sizes the ending ad at a 2:3 ratio from the screen width, or
     * from the height if the result would be taller than the screen.
     */
    private void addManEndingSetting() {
        int publisherCode = Integer.parseInt(getResources().getString(R.string.manplus_publisher_code_ending));
        int mediaCode = Integer.parseInt(getResources().getString(R.string.manplus_media_code_ending));
        int sectionCode = Integer.parseInt(getResources().getString(R.string.manplus_section_code_ending));
        int adSize = 160;
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
        // The height is 1.5 times the width; for example, a width of 640 gives 960.
        adManEndingWidth = Utility.nearSize(adSize, width);
        adManEndingHeight = (int) (adManEndingWidth * 1.5);
        // When the ad would be taller than the screen, the height is derived first and the width
        // is height / 1.5, truncated by the int cast. For example, a height of 721 gives a width
        // of 480.
        if(adManEndingHeight >  height) {
            adManEndingHeight = Utility.nearSize(adSize + 80, height);
            adManEndingWidth = (int) (adManEndingHeight / 1.5);
        }

        Navimanager.getInstance().requestEnding(this, publisherCode, mediaCode, sectionCode, adManEndingWidth, adManEndingHeight);
    }
	
	/**
	 * The last exit option. OK finishes the activity; cancel has no listener and only closes the
	 * dialog.
	 */
	private void showDefaultClosePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("").setMessage(getString(R.string.exit_close))
		.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				finish();
			}
		}).setNegativeButton(R.string.alert_cancel, null)
		.setCancelable(false).show();
	}

	/**
	 * Back while idle shows the first available exit option: the Cauly close ad if it is loaded
	 * and chargeable, then the AdLib dialog, then the ending ad, then the plain confirmation. Back
	 * in any other state is consumed with a toast, so the activity can't be left while recording
	 * or playing. Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true in both back branches stops the default back action, so the activity
		// never finishes directly from the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && getState() == WAIT_STATE) {
            DebugLog.debugLog(this,"onKeyDown(KEYCODE_BACK): QuickRecActivity > Called~~!!");
			// 상태체크 대기중일 때만 Ad Load
			if(caulyCloseAd != null && caulyCloseAd.isModuleLoaded() && isReceived_Cauly_CloseAd ) {
				DebugLog.debugLog(this,"onKeyDown(KEYCODE_BACK) > #_1(Cauly_CloseAd)");
				caulyCloseAd.show(this);
			} else if(adLibManager != null && adLibManager.isAvailableAdDialog()) {
				DebugLog.debugLog(this,"onKeyDown(KEYCODE_BACK) > #_2(AdLib_AdDialog)");
				addAdLibCloseAd();
			} else if(Navimanager.getInstance() != null && Navimanager.getInstance().isAdManEnding) {
			    DebugLog.debugLog(this, "onKeyDown(KEYCODE_BACK) > #_3(MANPLUS-EndingAd)");
			    addManEndingSetting();
            } else {
				DebugLog.debugLog(this,"onKeyDown(KEYCODE_BACK) > #_4(DefaultClosePopup)");
				showDefaultClosePopup();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && getState() != WAIT_STATE) {
            // The toast explains the refusal; recording or playback keeps running.
            DebugLog.debugLog(this,"onKeyDown(KEYCODE_BACK) > #_5(Toast)");
			showToast(R.string.not_exit);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ProgressDialog 생성
	 */
	private void showProgressDialog(final String msgText) {
		if (!this.isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mWaitDialog = ProgressDialog.show(QuickRecActivity.this, null, msgText, true, false);
				}
			});
		}
	}

	/**
	 * An indeterminate dialog that can't be cancelled. It is skipped while the activity is
	 * finishing, and dismissProgressDialog closes it.
	 */
	private void showProgressDialog(Context context, String title) {
		if (!this.isFinishing()) {
			mWaitDialog = ProgressDialog.show(context, null, title, true, false);
		}
	}

	/**
	 * The same as the overload above, with a title. stopRecording's saving dialog uses this path
	 * through the two-argument call.
	 */
	private void showProgressDialog(Context context, String title, String msgText) {
		if (!this.isFinishing()) {
			mWaitDialog = ProgressDialog.show(context, title, msgText, true, false);
		}
	}

	/**
	 * A field is cleared only after a showing dialog has been dismissed.
	 * BackgroundTask.onPreExecute builds a new mProgressDialog only when that field is null.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		if (mWaitDialog != null) {
			if (mWaitDialog.isShowing()) {
				mWaitDialog.dismiss();
				mWaitDialog = null;
			}
		}
	}

	// MediaStore 관련
	private ArrayList<String> getMediaStoreFolderList() {

		ArrayList<String> folderList = new ArrayList<>();

		String projection = "distinct replace("+ MediaStore.Files.FileColumns.DATA + ", "+ MediaStore.Files.FileColumns.DISPLAY_NAME + ", '')";
		Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[] { projection }, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				folderList.add(cursor.getString(0));
				cursor.moveToNext();
			}
		}
		DebugLog.debugLog(this,"folderList : " + folderList);
		if (cursor != null) { cursor.close(); }

		return folderList;
	}

	// Scanning to Folder
	public void addMediaStroeFile(){
		File[] mediaFileList = new File(path).listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".m4a") || filename.endsWith(".wav");
			}
		});

		for(File mediaFile : mediaFileList) {
			sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mediaFile)));
			DebugLog.debugLog(this,"addMediaStroeFile= "+mediaFile.getPath());
		}
	}

	/**
	 * Queries the external Files table newest first, keeps rows whose parent folder is
	 * com.talberen.quickrec and whose name ends in a known extension, and formats size, date and
	 * length for each row. Any exception returns false, and the MSG_SCAN path then calls
	 * setLoadFileFail.
	 */
	private boolean loadFile() {
		try {
			// Rows are gathered here and handed to the adapter's backing list on the UI thread.
			final ArrayList<ListItem> loaded = new ArrayList<>();

			// LIKE with % on both sides matches any path containing PUBLIC_DIR_PATH. The
			// folder-name check below narrows this to files directly inside com.talberen.quickrec.
			final String where = MediaStore.Audio.Media.DATA + " like ? ";
			final String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " desc";

			// The selection arguments are built here rather than taken from a field, with the same
			// LIKE pattern described above.
			Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"),
                                                 mCursorCols, where, new String[] {"%" + Utility.PUBLIC_DIR_PATH + "%"}, sortOrder);
			if (cursor != null && cursor.getCount() > 0){
	            while (cursor.moveToNext()){
					
					int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
					int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					int displayNameColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
					int dataColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					// The OrThrow lookups raise an exception for a missing column, which the outer
					// catch turns into a false result.
					int dateModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED);
					int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
					int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);

					long id = cursor.getLong(idColumn);
					cursor.getString(titleColumn);
					// A local name, so the shared fileName field keeps the recording's or the
					// selected row's name while a load runs.
					String fileName = cursor.getString(displayNameColumn);
					String filePath = cursor.getString(dataColumn);
					// DATE_MODIFIED is in seconds since the epoch, and getFileTime needs
					// milliseconds, so the value is multiplied by 1000.
					long date = cursor.getLong(dateModifiedColumn) * 1000;
					long size = cursor.getLong(sizeColumn);
					long duration = cursor.getLong(durationColumn);

					// The second-to-last segment is the parent folder; for example,
					// .../com.talberen.quickrec/QR-a.mp3 yields com.talberen.quickrec. A path
					// without a separator splits into one element, so the index becomes -1, and
					// the outer catch returns false.
					String[] pathSplit = filePath.split(File.separator);
					String sDir = Utility.PUBLIC_DIR_PATH;

					if(pathSplit != null && pathSplit.length > 0) {
						// 파일이 들어있는 폴더명
						sDir = pathSplit[pathSplit.length-2];
					}

					// The folder test is an exact name match, so files in subfolders or look-alike
					// folders that the LIKE pattern also matched are dropped here.
					if (fileName != null && sDir.equals("com.talberen.quickrec") && (fileName.endsWith(FILE_EXT_M4A) || fileName.endsWith(FILE_EXT_WAV) || fileName.endsWith(FILE_EXT_MP3))) {
						DebugLog.debugLog(this, "loadFile() > id(_ID)= "+id);
						DebugLog.debugLog(this, "loadFile() > filePath(DATA)= "+filePath);
						DebugLog.debugLog(this, "loadFile() > fileName= "+fileName);
						// A zero duration from the media store is replaced by one read from the
						// file itself. On the BackgroundTask thread this blocks only the loader.
						if(duration == 0) {
							duration = getDuration(filePath);
						}

						loaded.add(new ListItem(id, fileName, getFileSize(size), getFileTime(date), getPlayTime(duration), filePath));
					}

	            }
            }
			// The cursor is closed before the UI update is posted. The posted runnable uses only
			// the finished loaded list.
			if(cursor != null)
				cursor.close();
			
			// loadFile also runs from BackgroundTask, so the rows change and the adapter is notified
			// on the UI thread. rows is the adapter's backing list, so it is filled in place.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					rows.clear();
					rows.addAll(loaded);
					recordAdapter.notifyDataSetChanged();
				}
			});

			return true;
		} catch (Exception e) {
			DebugLog.debugLog(this,"loadFile() > Error: "+ e.getMessage());
			FirebaseCrashlytics.getInstance().recordException(e);
			return false;
		}
	}

	private String getFileSize(File f) {
    	String size = "";
    	if (f.length() > MByte) {
    		size = String.format("%.2f", (f.length() / MByte)) + "MB";
    	} else {
    		size = String.format("%.2f", (f.length() / KByte)) + "KB";
    	}
    	return size;
	}

	/**
	 * Uses MB above one MiB and KB otherwise, with two decimals. For example, 1,572,864 gives
	 * "1.50MB" and 512,000 gives "500.00KB". String.format uses the default locale, so the decimal
	 * separator can be a comma.
	 */
	private String getFileSize(long size) {
    	String convert_size = "";
    	if (size > MByte) {
    		convert_size = String.format("%.2f", (size / MByte)) + "MB";
    	} else {
    		convert_size = String.format("%.2f", (size / KByte)) + "KB";
    	}
    	return convert_size;
	}

	private String getFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	private String getFileTime(File f) {
		String year, month, day;
		String hour, minute, second;
    	fileTm.setTimeInMillis(f.lastModified());
		year = ""+ fileTm.get(Calendar.YEAR);
		month = fileTm.get(Calendar.MONTH)+1 < 10 ? "0"+(fileTm.get(Calendar.MONTH)+1) : ""+(fileTm.get(Calendar.MONTH)+1);
		day = fileTm.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+fileTm.get(Calendar.DAY_OF_MONTH) : ""+fileTm.get(Calendar.DAY_OF_MONTH);
		hour = fileTm.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+fileTm.get(Calendar.HOUR_OF_DAY) : ""+fileTm.get(Calendar.HOUR_OF_DAY);
		minute = fileTm.get(Calendar.MINUTE) < 10 ? "0"+fileTm.get(Calendar.MINUTE) : ""+fileTm.get(Calendar.MINUTE);
		second = fileTm.get(Calendar.SECOND) < 10 ? "0"+fileTm.get(Calendar.SECOND) : ""+fileTm.get(Calendar.SECOND);
    	return String.format("%s.%s.%s\t%s:%s:%s", year, month, day, hour, minute, second);
    }

	/**
	 * Formats the time as year.month.day, a tab, then hour:minute:second in the device's time
	 * zone. Calendar.MONTH is zero-based, hence the +1; every field below 10 gets a leading zero,
	 * so January is "01".
	 */
	private String getFileTime(long date) {
		String year, month, day;
		String hour, minute, second;
		fileTm.setTimeInMillis(date);
		year = ""+ fileTm.get(Calendar.YEAR);
		month = fileTm.get(Calendar.MONTH)+1 < 10 ? "0"+(fileTm.get(Calendar.MONTH)+1) : ""+(fileTm.get(Calendar.MONTH)+1);
		day = fileTm.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+fileTm.get(Calendar.DAY_OF_MONTH) : ""+fileTm.get(Calendar.DAY_OF_MONTH);
		hour = fileTm.get(Calendar.HOUR_OF_DAY) < 10 ? "0"+fileTm.get(Calendar.HOUR_OF_DAY) : ""+fileTm.get(Calendar.HOUR_OF_DAY);
		minute = fileTm.get(Calendar.MINUTE) < 10 ? "0"+fileTm.get(Calendar.MINUTE) : ""+fileTm.get(Calendar.MINUTE);
		second = fileTm.get(Calendar.SECOND) < 10 ? "0"+fileTm.get(Calendar.SECOND) : ""+fileTm.get(Calendar.SECOND);

		return String.format("%s.%s.%s\t%s:%s:%s", year, month, day, hour, minute, second);
	}
	
	/**
	 * Looks up the resource text and goes through the same notification check as the String
	 * overload.
	 */
	private void showToast(int resId) {
		showToast((String) getText(resId));
	}
	
	// 알림이 꺼져 있으면 Toast 대신 상단 텍스트로 표시
	private void showToast(String msg) {
		// When app notifications are off, the message goes into textInfoNoti for 1500 ms instead
		// of a toast. If the drawer is open or a play error just happened, the drawer is pushed
		// down by the text's measured height while the text shows, and the delayed hide moves it
		// back by the same height.
		boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
		// areNotificationsEnabled reflects the app's notification setting, which this method
		// treats as the switch between the inline text and a Toast.
		if(!areNotificationsEnabled) {
			if(textInfoNoti.getVisibility() == View.GONE)
				textInfoNoti.setVisibility(View.VISIBLE);
			textInfoNoti.setText(msg);
			// UNSPECIFIED specs give the height before the next layout pass.
			textInfoNoti.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

			// The offset is only raised when the drawer is covering the text area or a play error
			// is pending.
			if(drawer.isOpened() || hasErrorPlay) {
				final int textHeight = textInfoNoti.getMeasuredHeight();
				// Within 1500 ms of the last throttled event, this returns after updating the text
				// but without moving the drawer or posting another hide. The hide that is already
				// pending removes the text.
				if (SystemClock.elapsedRealtime() - mLastClickTime < mDelayTime) {
					return;
				}
				mLastClickTime = SystemClock.elapsedRealtime();
				DebugLog.debugLog(this, "TopOffset(dp)-Start= "+Utility.pxToDp(drawer.getTopOffset()));
				drawer.setTopOffset(drawer.getTopOffset() + textHeight);
				DebugLog.debugLog(this, "TopOffset(dp)-Change= "+Utility.pxToDp(drawer.getTopOffset()));
			}

			// The hide resets hasErrorPlay, so the next notice doesn't shift the drawer unless a
			// new error occurs.
			textInfoNoti.postDelayed(new Runnable() {
				@Override
				public void run() {
					textInfoNoti.setVisibility(View.GONE);
					if(drawer.isOpened() || hasErrorPlay) {
						drawer.setTopOffset(drawer.getTopOffset() - textInfoNoti.getMeasuredHeight());
						hasErrorPlay = false;
					}
					DebugLog.debugLog(QuickRecActivity.this, "TopOffset(dp)-End= "+Utility.pxToDp(drawer.getTopOffset()));
				}
			}, mDelayTime);

		} else {
			// Switching back to toasts hides any inline notice that is still visible.
			if(textInfoNoti.getVisibility() == View.VISIBLE)
				textInfoNoti.setVisibility(View.GONE);
			// The Toast is created once and reused. show() is skipped while finishing, so no toast
			// appears after exit.
			if (mToast == null) {
				mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(msg);
			}
			if (!this.isFinishing())
				mToast.show();
		}
	}

	/**
	 * Handles the adapter's action-mode menu. Delete is refused during playback. In the idle state
	 * it picks the delete-all dialog when every row is checked and the selected-delete dialog
	 * otherwise, and both require two confirmations. Select-all toggles, and any other item ends
	 * the mode.
	 */
	@Override
	public void actionItemClicked(final ActionMode mode, final MenuItem item, int position) {

		if (recordAdapter == null) return;
		switch (item.getItemId()) {
			case R.id.menu_delete:
				if (state == PLAY_STATE || state == PAUSE_STATE) {
					showToast(R.string.not_start);
				} else if(state == WAIT_STATE && recordAdapter.getCount() == recordAdapter.getCheckedItems().size()) {
					// The checked set is stored in mCheckedItems, where the confirmation dialogs
					// and BackgroundTask read it.
					mCheckedItems = (HashSet<Long>) recordAdapter.getCheckedItems();
					showAlertDeleteAll(mode, mCheckedItems, getString(R.string.alert_msg_del_all));
					DebugLog.debugLog(this,"DeleteAll Click > mCheckedItems= " + mCheckedItems.toString());
					DebugLog.debugLog(this,"DeleteAll Click > " + "getCount():getCheckedItems().size()= " + recordAdapter.getCount() +" : " + recordAdapter.getCheckedItems().size());
				} else if(state == WAIT_STATE && recordAdapter.getCount() != recordAdapter.getCheckedItems().size()) {
					mCheckedItems = (HashSet<Long>) recordAdapter.getCheckedItems();
					showAlert(mode, mCheckedItems, getString(R.string.alert_msg_del_all));
					DebugLog.debugLog(this,"Del Click > " + "getCount():getCheckedItems().size()= " + recordAdapter.getCount() + " : " + recordAdapter.getCheckedItems().size());
				} else {
					showToast(R.string.not_select);
				}
				break;
			case R.id.menu_select_all:
				toggleSelectAll();
				break;
			default:
				mode.finish();
				break;
		}
	}

	/**
	 * Checks or clears every row depending on whether toggle is odd. With an empty list, the loop
	 * never runs and toggle keeps its value.
	 */
	private void toggleSelectAll() {
		// For example, toggle 1 checks all rows and becomes 2, and the next call clears them and
		// returns it to 1.
		if(toggle % 2 != 0) {
			for (int i = 0; i < recordAdapter.getCount(); i++) {
				recordAdapter.setItemChecked(i, true);
				toggle = 2;
			}
		} else {
			for (int i = 0; i < recordAdapter.getCount(); i++) {
				recordAdapter.setItemChecked(i, false);
				toggle = 1;
			}
		}
	}

	/**
	 * Checks three preconditions in order: at least 100 MB free, permissions granted, and a free
	 * microphone; any failure returns early with a toast. It then names the file QR-[date]-time
	 * plus the format's extension, passes the full path and quality settings to RecService, and
	 * starts the service before updating the view.
	 */
	private void startRecording() {
		DebugLog.debugLog(this,"# startRecording() > isPermissionGranted = "+isPermissionGranted);

		// The space check comes first, so a full device shows the space warning even when
		// permissions are missing.
		if(Utility.GetAvailableExternalMemorySize(this) < mStartMinSpace) {
			showToast(R.string.warning_space_msg);
			return;
		}

		if(!isPermissionGranted){
			checkTedPermission();
			showToast(R.string.restart_app);
			return;
		}

		// isMicrophoneAvailable opens the microphone itself, so it runs only after the permission
		// check.
		if (!isMicrophoneAvailable()) {
			mVibrator.vibrate(mVibratorPattern, -1);
			showToast(R.string.cancel_start_recording_msg);
			return;
		}

		// A timestamp from android.text.format.DateFormat, so two recordings started within the
		// same second get the same name.
		CharSequence dateTime = DateFormat.format("[yyyy.MM.dd]-kkmmss", new Date());
		Intent service = new Intent(this, RecService.class);
		// The comparison is case-sensitive: only "m4a", "mp3" and "wav" match, and any other
		// stored value, including upper-case ones, takes the default branch.
		switch (DEFAULT_FORMAT_VALUE){
			case "m4a" :
				fileName = String.format("%s%s%s",
						"QR-",
						dateTime,
						FILE_EXT_M4A);
				service.putExtra("isCompressed", true);
				service.putExtra("path", path+fileName);
				service.putExtra("sampleRate",DEFAULT_RATE_VALUE);
				service.putExtra("bitRate",DEFAULT_BITRATE_VALUE);
				break;

			case "mp3" :
				fileName = String.format("%s%s%s",
						"QR-",
						dateTime,
						FILE_EXT_MP3);
				service.putExtra("isCompressed", false);
				service.putExtra("path", path+fileName);
				service.putExtra("sampleRate",DEFAULT_RATE_VALUE);
				service.putExtra("bitRate",DEFAULT_BITRATE_VALUE);
				break;

			case "wav" :
				fileName = String.format("%s%s%s",
						"QR-",
						dateTime,
						FILE_EXT_WAV);
				service.putExtra("isCompressed", false);
				service.putExtra("path", path+fileName);
				service.putExtra("sampleRate",DEFAULT_RATE_VALUE);
				service.putExtra("bitRate",DEFAULT_BITRATE_VALUE);
				break;

			// The fallback uses the .mp3 extension, marks the file as compressed and sends fixed
			// values of 4 for rate and bitrate instead of the settings.
			default:
				fileName = String.format("%s%s%s",
						"QR-",
						dateTime,
						FILE_EXT_MP3);
				service.putExtra("isCompressed", true);
				service.putExtra("path", path+fileName);
				service.putExtra("sampleRate",4);
				service.putExtra("bitRate",4);
				break;
		}
		// 8.0 이상은 Foreground Service로 시작
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
			startForegroundService(service);
		else
			startService(service);

		// UI 변경
		setStartRecView();
	}

	/**
	 * Used both for a fresh start and for restoring after a force-stop. If the restore finds the
	 * service gone and nothing recording, it calls stopRecording instead. Otherwise it enters
	 * RECORD_STATE, shows the MP3 controls, and chooses the chronometer base according to the
	 * case.
	 */
	private void setStartRecView() {
		DebugLog.debugLog(this,"setStartRecView() Call~~!!");

		// A leftover force-stop flag with no running service means the recording already ended.
		// stopRecording then scans the saved file and clears the flag.
		if (isForceStop() && !isServiceRunning(serviceName) && !isRecording) {
			DebugLog.debugLog(this, "setStartRecView() > RecService-stopSelf() -> 1/2");
			stopRecording();
		} else {
			textInfoBoard.setText(R.string.record);
			state = RECORD_STATE;
			isRecording = true;
			// The pause and stop bar appears only for the "mp3" format; other formats offer stop
			// only through the record button.
			if(DEFAULT_FORMAT_VALUE.equals("mp3") && isRecording &&
					(layRecControl.getVisibility() == View.INVISIBLE || layRecControl.getVisibility() == View.GONE)) {
				layRecControl.setVisibility(View.VISIBLE);
			}

			// The pause offset is restored only for MP3 after a force-stop, and it is 0 otherwise,
			// so a fresh recording starts at 00:00.
			if(isForceStop() && DEFAULT_FORMAT_VALUE.equals("mp3")) {
				timeWhenStopped = pref.getLong(REC_TIME_PAUSE_KEY, 0);
			} else {
				timeWhenStopped = 0;
			}

			boolean isPausing = pref.getBoolean(MP3_IS_PAUSING, false);
			long mAutoStopTimer = DEFAULT_TIMER_VALUE * 60 * 1000L;
			long FinalAutoStopTimer = mAutoStopTimer+1000;
			// service_start_time is read from preferences, with 10 as the default when absent.
			// res_forceStopTimer is the time elapsed since then, which the restore branches
			// subtract from the base.
			long mService_start_time = pref.getLong("service_start_time", 10);
			long res_forceStopTimer = SystemClock.elapsedRealtime() - mService_start_time;
			long forceStopTimer = pref.getLong(REC_TIME_PAUSE_KEY, 0);
			long forceStopTime = pref.getLong(REC_TIME_KEY, 0);

			// Fresh start: base = now + timeWhenStopped, which is now because the offset is 0, so
			// the display counts up from zero.
			if(isRecording && !isForceStop()) {
				// 강제종료가 아니면서 처음 녹음시
				chronometer.setBase(SystemClock.elapsedRealtime()+timeWhenStopped);
				if(!isRunningChronometer) {
					chronometer.start();
					isRunningChronometer = true;
				}
			} else if(isRecording && isForceStop() && DEFAULT_FORMAT_VALUE.equals("mp3")){
				// Restored while paused: the base is set from the saved negative offset and the
				// chronometer stays stopped. For example, an offset of -30,000 shows 00:30 frozen,
				// and the pause button shows play.
				if(isPausing) {
					chronometer.setBase(SystemClock.elapsedRealtime()+forceStopTimer);
					DebugLog.debugLog(this,"setStartRecView() > MP3-Pause: forceStopTime= "+forceStopTimer);

					if(isRunningChronometer) {
						chronometer.stop();
						isRunningChronometer = false;
					}

					btnRecPause.setImageResource(R.drawable.play_btn_selector);
					textInfoBoard.setText(R.string.toast_rec_pause);

				} else {
					if(isServiceRunning(serviceName)) {
						DebugLog.debugLog(this,"setStartRecView() > MP3-Resume: Re-Call~~!!");
						// The expression reduces to the saved base, forceStopTime, so the display
						// continues as if the activity had never been away.
						chronometer.setBase(SystemClock.elapsedRealtime() - (SystemClock.elapsedRealtime() - forceStopTime));
					} else {
						DebugLog.debugLog(this,"setStartRecView() > MP3-Resume: First Call~~!!");
						// With no running service, the base is moved back by the time elapsed
						// since the service started.
						chronometer.setBase(chronometer.getBase() - res_forceStopTimer);
					}
					if(!isRunningChronometer) {
						chronometer.start();
						isRunningChronometer = true;
					}
					btnRecPause.setImageResource(R.drawable.pause_btn_selector);
					textInfoBoard.setText(R.string.toast_rec_resume);
				}
			} else {
				// Non-MP3 restore: the base is moved back by the time since the service started,
				// and auto-stop is scheduled only in this branch.
				chronometer.setBase(chronometer.getBase() - res_forceStopTimer);
				if(!isRunningChronometer) {
					chronometer.start();
					isRunningChronometer = true;
				}
				// The remaining delay is the timer plus one second minus the elapsed time. For
				// example, a 1-minute timer gives 61,000 ms; 20,000 ms after the start,
				// MSG_STOP_REC_OK fires in 41,000 ms.
				if(DEFAULT_AUTO_STOP_VALUE) {
					long reTimer = FinalAutoStopTimer - res_forceStopTimer;
					DebugLog.debugLog(this,"setStartRecView() > SendMessage(AutoStop:FinalAutoStopTimer)= "+ reTimer);
					mCustomHandler.sendEmptyMessageDelayed(MSG_STOP_REC_OK, reTimer);
				}
			}

			// A fresh rec_anim background is installed before starting, because stopRecording
			// switched the button to a static image.
			btnRecord.setBackgroundResource(R.drawable.rec_anim);
			recAnim = (AnimationDrawable) btnRecord.getBackground();
			if (isRecording && !recAnim.isRunning()) {
				recAnim.start();
			}
		}

	}

	/**
	 * Toggles MP3 pause. Pausing stores the negative elapsed time as base - now and stops the
	 * chronometer; resuming sets base = now + that offset. For example, a pause after 30 s stores
	 * -30,000, and resuming shows 00:30 again.
	 */
	private void clickMP3RecView() {
		DebugLog.debugLog(this,"clickMP3RecView() Call~~!!");
		// Resume is taken only when the recorder is both recording and paused. Every other case,
		// including a missing instance, takes the pause branch.
		if (MP3Recorder.getInstance() != null && MP3Recorder.getInstance().isRecording() && MP3Recorder.getInstance().isPausing()) {
			btnRecPause.setImageResource(R.drawable.pause_btn_selector);
			if (MP3Recorder.getInstance() != null)
				MP3Recorder.getInstance().resume();
			chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
			if(!isRunningChronometer) {
				DebugLog.debugLog(this,"clickMP3RecView() > isPausing(if)= "+ MP3Recorder.getInstance().isPausing());
				chronometer.start();
				isRunningChronometer = true;
			}
			textInfoBoard.setText(R.string.record);
			showToast(R.string.toast_rec_resume);
		} else {
			btnRecPause.setImageResource(R.drawable.play_btn_selector);
			if (MP3Recorder.getInstance() != null)
				MP3Recorder.getInstance().pause();
			// The offset is negative (base minus now), which is why resume adds it to
			// elapsedRealtime.
			timeWhenStopped = chronometer.getBase() - SystemClock.elapsedRealtime();
			DebugLog.debugLog(this,"clickMP3RecView() > timeWhenStopped(save)= "+timeWhenStopped);
			if(isRunningChronometer) {
				DebugLog.debugLog(this,"clickMP3RecView() > isPausing(else)= "+ MP3Recorder.getInstance().isPausing());
				DebugLog.debugLog(this,"clickMP3RecView() > timeWhenStopped= "+timeWhenStopped);
				chronometer.stop();
				isRunningChronometer = false;
			}
			textInfoBoard.setText(R.string.toast_rec_pause);
			// The first pause with auto-stop on tells the service to cancel its timer and shows
			// the toast once. Later pauses show the normal pause toast.
			if (DEFAULT_AUTO_STOP_VALUE && !isAutoStopToast) {
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.talberen.quickrec.ACTION_QUICKREC_ACTIVITY").putExtra("extra", "cancel_autostop"));
				showToast(R.string.cancel_autostop_msg);
				isAutoStopToast = true;
			} else {
				showToast(R.string.toast_rec_pause);
			}
		}
	}

	/**
	 * Cancels a pending auto-stop, stops RecService, resets the chronometer, the animation and the
	 * MP3 bar, and shows the saving dialog. It then scans the finished file so it appears in the
	 * list, and returns to WAIT_STATE. The scan callback's MSG_SCAN reloads the list and dismisses
	 * the dialog.
	 */
	private void stopRecording() {
		DebugLog.debugLog(this,"stopRecording() Call~~!!");

		// Removing the delayed message makes a manual stop final; otherwise the timer would later
		// call stopRecording and finish the activity.
		if (mCustomHandler.hasMessages(MSG_STOP_REC_OK)){
			mCustomHandler.removeMessages(MSG_STOP_REC_OK);
			DebugLog.debugLog(this, "stopRecording(): hasMessages= " + mCustomHandler.hasMessages(MSG_STOP_REC_OK));
		}
		if(isServiceRunning(serviceName)) {
			stopService(new Intent(this, RecService.class));
		}

		//chronometer
		chronometer.setBase(SystemClock.elapsedRealtime());
		// The base is set to now before stopping, so the display reads 00:00 for the next
		// recording.
		chronometer.stop();
		timeWhenStopped = 0;
		isRunningChronometer = false;

		if(recAnim != null || recAnim.isRunning()) {
			recAnim.stop();
			btnRecord.setBackgroundResource(R.drawable.rec2);
		}

		// isAutoStopToast is reset only here, together with hiding the bar, so the cancel notice
		// can appear once per recording.
		if(layRecControl.getVisibility() == View.VISIBLE) {
			layRecControl.setVisibility(View.GONE);
			isAutoStopToast = false;
		}

		// This dialog stays up until setLoadFileSuccess or setLoadFileFail runs after the scan.
		showProgressDialog(this, getString(R.string.saving));
		// 강제종료시 처리
		if (isForceStop()) {
			// After a force-stop the file name comes from preferences, because fileName was lost
			// with the previous instance. The force-stop keys are reset right after.
			String forceStopFullPath = pref.getString(REC_FILE_FULL_PATH_KEY, "");
			DebugLog.debugLog(this, "stopRecording(isForceStop()=true) > forceStopFullPath= " + forceStopFullPath);
			scanFile(forceStopFullPath);
			resetForceStopState();
		} else {
			String fullPath = path + fileName;
		    DebugLog.debugLog(this, "stopRecording(isForceStop()=false) > fullPath= " + fullPath);
			scanFile(fullPath);
		}

		// The state returns to idle immediately, before the scan finishes.
		textInfoBoard.setText(R.string.wait);
		state = WAIT_STATE;
		isRecording = false;
	}

	// Audio Play
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Shows the seek controls, sets the bar's maximum to the length in milliseconds, and
		// applies playSpeed before starting. If the speed can't be applied, playback still starts
		// at the default speed, and MSG_ERROR_PLAY hides the speed buttons.
		DebugLog.debugLog(this, "onPrepared(): call~~!!");

		howTo.setVisibility(View.GONE);
		seekBarLayout.setVisibility(View.VISIBLE);
		m_TimeBar.setEnabled(true);
		final int duration = player.getDuration();

		m_TimeBar.setMax(duration);
		m_TimeBar.setProgress(0);
		m_TimeBar.setSecondaryProgress(0);
		SetTextTime(m_txtMaxPlayTime, duration);

		btnPlay.setImageResource(R.drawable.pause_btn_selector);

		speedGroup.setVisibility(View.VISIBLE);
		// getPlaybackParams may fail on some players. MSG_ERROR_PLAY then resets the speed to 1.0
		// and hides the radio group.
		try {
			mPlaybackParams = player.getPlaybackParams();
			player.setPlaybackParams(mPlaybackParams.setSpeed(playSpeed));
		} catch (Exception e) {
			showToast(R.string.error_speed_play);
			mCustomHandler.sendEmptyMessage(MSG_ERROR_PLAY);
			FirebaseCrashlytics.getInstance().recordException(e);
			DebugLog.debugLog(this,"onPrepared(): playSpeed= "+playSpeed);
		}

		// Starts after the speed is applied and posts the seek loop, which keeps the position text
		// and the speed in step.
		player.start();
		m_TimeBar.post(onEverySecond);

		state = PLAY_STATE;
		isStopPlay = false;
	}

	private int getState() { return state; }
	
	/**
	 * Reuses the player through reset(), opens path + fileName and prepares asynchronously;
	 * onPrepared then starts playback. A missing file shows the error toast and leaves the state
	 * unchanged.
	 */
	private void startPlay() {
		DebugLog.debugLog(this,"startPlay(): call~~!!");
        try {
            if(player == null)				// 초기 생성
                player = new MediaPlayer();
            else
                player.reset();					// 초기화
        } catch (Exception e){
            DebugLog.debugLog(this,"startPlay(1) > Error :"+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

		FileInputStream fis = null;
		try {
			// path ends with a separator, so path + fileName is the file path. fileName is
			// whatever the last click, context menu or recording left in the field.
			File sourceFile = new File(path + fileName);
			DebugLog.debugLog(this, "startPlay() > sourceFile= "+sourceFile);
			// The data source is set from a file descriptor over the whole file length, then
			// prepareAsync hands over to onPrepared.
			if(sourceFile.exists()) {
				fis = new FileInputStream(sourceFile);
				FileDescriptor fd = fis.getFD();
				player.setDataSource(fd, 0, sourceFile.length());
				DebugLog.debugLog(this, "startPlay() > sourceFile.length()= "+sourceFile.length());
				fis.close();
				this.player.prepareAsync();
			} else {
				DebugLog.debugLog(this,"startPlay(2) > Error: if-else");
				showToast(R.string.error_play);
			}
		} catch (Exception e) {
			player.reset();
			DebugLog.debugLog(this, "startPlay(3) > Error: " + e.getMessage());
			showToast(R.string.error_play);
			FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					DebugLog.debugLog(this, "startPlay(4) > Error: " + e.getMessage());
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}

	}

	/**
	 * Pauses the player, stops the seek loop and enters PAUSE_STATE. The bar stays enabled, so the
	 * user can seek while paused.
	 */
	private void pausePlay()  {
		DebugLog.debugLog(this,"pausePlay(): call~~!!");
		try {
            if(player != null)
                player.pause();
            else
                player.reset();
            btnPlay.setImageResource(R.drawable.play_btn_selector);
            seekBarLayout.setVisibility(View.VISIBLE);
            m_TimeBar.setEnabled(true);
            m_TimeBar.removeCallbacks(onEverySecond);

            state = PAUSE_STATE;
        } catch (Exception e){
            DebugLog.debugLog(this,"pausePlay() > Error: "+ e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }

	}

	public void onSlidingDrawer(View v) {
	}

	/**
	 * Stops the player and calls commonStop, which returns to idle with the speed reset to 1.0.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		DebugLog.debugLog(this,"onCompletion(): call~~!!");
		try {
            mp.stop();
        }  catch (Exception e){
            DebugLog.debugLog(this,"onCompletion() > Error: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
		commonStop();
	}

	/**
	 * Shared by completion, stop and error. It hides the seek controls, zeroes the times, resets
	 * the speed to 1.0, clears the row highlight, ends the seek loop and returns to WAIT_STATE
	 * with isStopPlay set.
	 */
	private void commonStop() {
		DebugLog.debugLog(this,"commonStop(): call~~!!");
		seekBarLayout.setVisibility(View.GONE);
		howTo.setVisibility(View.VISIBLE);
		m_TimeBar.setEnabled(false);
		m_TimeBar.setProgress(0);
		m_txtCurrentPlayTime.setText("00:00:00");
		m_txtMaxPlayTime.setText("00:00:00");
		btnPlay.setImageResource(R.drawable.play_btn_selector);
		
		// 다음번 플레이 속도 초기화
		playSpeed = 1.0f;
		playSpeed1.setChecked(true);
		m_TimeBar.removeCallbacks(onEverySecond);
		recordAdapter.setSelectedIndex(-1);
		state = WAIT_STATE;
		isStopPlay = true;
	}

	/**
	 * Stop failures are logged but not fatal, so the UI always returns to idle through commonStop.
	 */
	private void stopPlay() {
		DebugLog.debugLog(this,"stopPlay(): call~~!!");
		try	{
            if(player != null){
                player.stop();
            }
        }  catch (Exception e){
            DebugLog.debugLog(this,"stopPlay() > Error: "+e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
		commonStop();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer doesn't also call onCompletion.
	 * hasErrorPlay is set before showToast so the inline notice shifts the drawer.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DebugLog.debugLog(this,"MediaPlayer > onError(): "+what + " : "+extra);
		try {
            player.reset();
            commonStop();
            hasErrorPlay = true;
            showToast(R.string.error_play);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }
		return true;
	}

	// 공유
	private void sharedRecord() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("audio/*");
		Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", new File(path + File.separator + fileName));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		DebugLog.debugLog(this,"sharedRecord(SDK>=24) > PackageName= "+ getApplicationContext().getPackageName());
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
        intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_rec_body));
        intent.putExtra("sms_body", getText(R.string.sms_body));
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getText(R.string.chooser_title)));
        }
	}
	
	/**
	 * Shares a plain-text invitation through a chooser, and only if some app can handle it.
	 */
	private void sharedApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getText(R.string.share_app_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.share_app_body));
		if(intent.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent, getText(R.string.chooser_title)));
		}
	}

	// ContentProvider
	private void pendingDeleteRecord() {
		// Runs after the user approves a delete on API 30+. It retries the media-store delete for
		// each stored item, then clears the list and reloads the view.
		DebugLog.debugLog(this,"pendingDeleteRecord() > pendingDeleteItems(Size)= "+pendingDeleteItems.size());
		ContentValues updateValues = new ContentValues();
		for(int i =0; i <  pendingDeleteItems.size(); i++) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				try {
					// The item id addresses the audio collection row directly. A second security
					// exception is only logged.
					Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (int) pendingDeleteItems.get(i).getId());
					updateValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
					int mRetDel = getContentResolver().delete(mUri, null, null);
					if (mRetDel != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.del_ok);
							}
						});
					}
				} catch (RecoverableSecurityException rse) {
					DebugLog.debugLog(this,"onActivityResult() > RecoverableSecurityException Call~~!!");
				}
			}
		}
		// The reload happens only when something was stored, so an empty list does nothing.
		if(pendingDeleteItems.size() != 0) {
			pendingDeleteItems.clear();
			mChoice = MSG_LOAD;
			taskLoader(mChoice);
			DebugLog.debugLog(this,"pendingDeleteRecord() > taskLoader(MSG_LOAD)_End Call~~!!");
		}
	}

	/**
	 * Runs on the BackgroundTask thread. For each checked position it deletes the media-store row
	 * and the file. On API 30+ a RecoverableSecurityException stores the row and asks the user,
	 * and onActivityResult later calls pendingDeleteRecord. Older versions delete the Files row by
	 * _ID. The list reloads at the end.
	 */
	private boolean delRecord(HashSet<Long> list) {
		Iterator<Long> iterator = list.iterator();
		ContentValues updateValues = new ContentValues();
		boolean isDelete = false;
		try {
			while(iterator.hasNext()) {
				long index = iterator.next();
				// Each set value is used as an adapter position. The adapter isn't reloaded until
				// the loop ends, so the positions stay valid during it.
				String delFilePath = path + recordAdapter.getItem((int)index).getFileName();
				File delFile = new File(delFilePath);
				DebugLog.debugLog(this,"delRecord() > delFilePath= "+delFilePath);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					try {
						Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, recordAdapter.getItem((int)index).getId());
						updateValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
						int mRetDel = getContentResolver().delete(mUri, null, null);
						isDelete = delFile.delete();

						if (mRetDel != 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showToast(R.string.del_ok);
								}
							});
							isDelete = true;
						}

						DebugLog.debugLog(this,"delRecord() > delCount= "+mRetDel);
					} catch (RecoverableSecurityException rse) {
						// The system approval prompt is launched for this item, and the loop
						// continues with the remaining ones.
						DebugLog.debugLog(this,"delRecord() > RecoverableSecurityException Call~~!!");
						IntentSender intentSender =
								rse.getUserAction().getActionIntent().getIntentSender();
						try {
							// 사용자 승인 후 onActivityResult에서 삭제
							pendingDeleteItems.add(rows.get((int)index));
							startIntentSenderForResult(intentSender, REQUEST_PERMISSION_DEL, null, 0, 0, 0, null);
						} catch (Exception e) {
							DebugLog.debugLog(this,"delRecord() > Exception= "+e.getMessage());
						}

					}
				} else {
					// Below API 30 the Files table row is removed by _ID, then the file itself is
					// deleted.
					int count = this.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
							MediaStore.Files.FileColumns._ID + "='" + recordAdapter.getItem((int)index).getId() + "'", null);
					isDelete = delFile.delete();
					DebugLog.debugLog(this,"delRecord() > else: ID="+recordAdapter.getItem((int)index).getId());

					if (count != 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showToast(R.string.del_ok);
							}
						});
						isDelete = true;
					}
				}

			}
		} catch (Exception e) {
			DebugLog.debugLog(this,"delRecord() > Error: "+e.getMessage());
		}

		mChoice = MSG_LOAD;
		taskLoader(mChoice);
		return  isDelete;
	}

	/**
	 * Builds one system delete request for all the URIs, so the user approves the whole batch at
	 * once. The result arrives at onActivityResult as REQUEST_PERMISSION_DEL_ALL.
	 */
	private void pendingDeleteAll(List<Uri> uriList) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
			PendingIntent pi =  MediaStore.createDeleteRequest(getContentResolver(), uriList);
			try {
				startIntentSenderForResult(pi.getIntentSender(), REQUEST_PERMISSION_DEL_ALL, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {

			}
		}
	}

	/**
	 * On API 30+ it only collects one audio URI per checked row and asks for a single approval.
	 * Older versions delete the whole save folder through deleteFolder. It returns true once at
	 * least one URI was collected.
	 */
	private boolean deleteAll(HashSet<Long> list) {
		boolean isDelAll = false;

		Iterator<Long> iterator = list.iterator();
		ContentValues updateValues = new ContentValues();

		mUriList = new ArrayList<>();
		File delFiles;
		try {
			while(iterator.hasNext()) {
				long index = iterator.next();
				ListItem items = recordAdapter.getItem((int)index);
				String sDelAllPath = path + items.getFileName();
				delFiles = new File(sDelAllPath);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					DebugLog.debugLog(this,"deleteAll() > if:ID= "+items.getId());
					// The URIs come from the ids that loadFile stored in each ListItem.
					Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, items.getId());
					updateValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
					mUriList.add(mUri);
					if(mUriList.size() != 0)
						isDelAll = true;
				}
			}

			// Below API 30 the checked set is only iterated; deleteFolder removes everything in
			// mSaveDir regardless of which rows were checked.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				pendingDeleteAll(mUriList);
			} else {
				DebugLog.debugLog(this,"deleteAll() > mSaveDir= "+mSaveDir);
			    deleteFolder(mSaveDir);
            }
		} catch (Exception e) {
			DebugLog.debugLog(this,"deleteAll() > Exception: "+e.getMessage());
		}
		return isDelAll;
	}

	/**
	 * Recursively deletes each entry in the folder and removes its Files row matched by DATA path,
	 * showing a toast for each row removed. Each call, including each recursive one, starts its
	 * own list reload.
	 */
	public boolean deleteFolder(String path) {
		File dir = new File(path);
		File[] childFileList = dir.listFiles();
		DebugLog.debugLog(this,"deleteFolder() > childFileList= "+childFileList.length);
		DebugLog.debugLog(this,"deleteFolder() > dir= "+dir.exists());
		boolean isDeleteAll = false;

		if(dir.exists()) {
			for (File childFile : childFileList) {
				if (childFile.isDirectory()) {
					// Subfolders are cleared first; the subfolder entry's own row is then removed
					// by path like a file's.
					deleteFolder(childFile.getAbsolutePath());
				} else {
					isDeleteAll = childFile.delete();
				}
				DebugLog.debugLog(this, "deleteFolder() > childFile.getAbsolutePath()= " + childFile.getAbsolutePath());
				int count = this.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
						MediaStore.Files.FileColumns.DATA + "=?", new String[] { childFile.getAbsolutePath() });

				if (count != 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showToast(R.string.del_ok);
						}
					});
					isDeleteAll = true;
				}
			}
		}
		DebugLog.debugLog(this,"deleteFolder() > isDeleteAll(After)= "+isDeleteAll);

		// Every call reloads, so nested folders trigger several loads in a row.
		mChoice = MSG_LOAD;
		taskLoader(mChoice);

		return isDeleteAll;
	}

	/**
	 * Replays an approved rename on API 30+. It updates the row's name and path in memory, marks
	 * the media row pending, then clears pending while setting the new display name. The
	 * MSG_RENAME task then reloads and shows the success toast.
	 */
	private void pendingRenameRecord(int position, String newName) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			recordAdapter.getItem(position).setFileName(newName);
			recordAdapter.getItem(position).setFilePath(path + newName);

			ContentResolver resolver = this.getContentResolver();
			ContentValues updateValues = new ContentValues();
			Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					recordAdapter.getItem(position).getId());
			// IS_PENDING is set to 1 before the name change and back to 0 with it, in two separate
			// updates.
			updateValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
			resolver.update(mUri, updateValues, null , null );
			updateValues.clear();

			updateValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
			updateValues.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
			updateValues.put(MediaStore.Audio.Media._ID, recordAdapter.getItem(position).getId());
			resolver.update(mUri, updateValues, null , null );
		}

		DebugLog.debugLog(this,"renameRecord() > ID= "+recordAdapter.getItem(position).getId());
		DebugLog.debugLog(this,"renameRecord() > oldFile_1= "+path+fileName);
		DebugLog.debugLog(this,"renameRecord() > newFile_1= "+path+newName);
        mChoice = MSG_RENAME;
		taskLoader(mChoice);
	}

	/**
	 * Appends ext to the typed name. For example, "memo" with ".mp3" becomes "memo.mp3". On API
	 * 30+ the media row is updated; if approval is needed, the request is started and the name and
	 * position are stored for onActivityResult. Older versions move the file on disk and update
	 * the Files row's name and DATA. Either path reloads through MSG_RENAME.
	 */
	private boolean renameRecord(int position, String newName, String ext) {

		boolean isRenameDB = true;
		newName = newName + ext;

		File oldFile = new File(path+fileName);
		File newFile = new File(path+newName);
		DebugLog.debugLog(this,"renameRecord() > oldFile_2= "+path+fileName);
		DebugLog.debugLog(this,"renameRecord() > newFile_2= "+path+newName);

		ContentValues updateValues = new ContentValues();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			DebugLog.debugLog(this,"renameRecord(position, newName, ext) > ID= "+recordAdapter.getItem(position).getId());
			try {
				recordAdapter.getItem(position).setFileName(newName);
				recordAdapter.getItem(position).setFilePath(path + newName);

				ContentResolver resolver = this.getContentResolver();
				Uri mUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						recordAdapter.getItem(position).getId());
				updateValues.put(MediaStore.Audio.Media.IS_PENDING, 1);
				resolver.update(mUri, updateValues, null , null );
				updateValues.clear();

				updateValues.put(MediaStore.Audio.Media.IS_PENDING, 0);
				updateValues.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
				updateValues.put(MediaStore.Audio.Media._ID, recordAdapter.getItem(position).getId());
				resolver.update(mUri, updateValues, null , null );

                mChoice = MSG_RENAME;
                taskLoader(mChoice);
			}catch (RecoverableSecurityException rse) {
				// The approval intent comes from the exception itself. If it can't be sent, the
				// method returns false.
				IntentSender intentSender = rse
						.getUserAction()
						.getActionIntent()
						.getIntentSender();
				try {
					// 사용자 승인 후 onActivityResult에서 이름 변경
					startIntentSenderForResult(intentSender, REQUEST_PERMISSION_UPDATE, null, 0, 0, 0, null);
					// The stored position is the adapter's item id cast to int, which
					// pendingRenameRecord later uses as a position.
					mPositon = (int)recordAdapter.getItemId(position);
					mNewFileName = newName;
				} catch (IntentSender.SendIntentException sie) {
					isRenameDB = false;
				}
			}
		} else {
			DebugLog.debugLog(this,"renameRecord(position, newName, ext) > else:ID= "+recordAdapter.getItem(position).getId());
			try {
				// From API 26 the file is moved atomically with java.nio; earlier versions use
				// File.renameTo, whose false result marks failure.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					Files.move(Paths.get(path + fileName), Paths.get(path + newName), StandardCopyOption.ATOMIC_MOVE);
					DebugLog.debugLog(this,"renameRecord(position, newName, ext) > else-if:ID= "+recordAdapter.getItem(position).getId());
				} else {
					isRenameDB = oldFile.renameTo(newFile);
					DebugLog.debugLog(this,"renameRecord(position, newName, ext) > else-else:ID= "+recordAdapter.getItem(position).getId());
				}
			} catch (IOException e) {
				isRenameDB = false;
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			recordAdapter.getItem(position).setFileName(newName);
			recordAdapter.getItem(position).setFilePath(path + newName);

	        // The Files row is updated by _ID with the new DATA path, so the next loadFile sees
	        // the renamed file in the same folder.
	        Uri uri = MediaStore.Files.getContentUri("external");
	        updateValues.put(MediaStore.Audio.Media.DISPLAY_NAME, newName);
	        updateValues.put(MediaStore.Audio.Media._ID, recordAdapter.getItem(position).getId());
	        updateValues.put(MediaStore.Audio.Media.DATA, recordAdapter.getItem(position).getFilePath());
	        this.getContentResolver().update(uri, updateValues, MediaStore.Audio.Media._ID + "='"+recordAdapter.getItem(position).getId()+"'", null);
			mChoice = MSG_RENAME;
			taskLoader(mChoice);
		}

		DebugLog.debugLog(this,"renameRecord(position, newName, ext) > result= "+isRenameDB);
		return isRenameDB;
	}

	/**
	 * Copies the drawer's current bounds into its public fields on every focus change. The first
	 * focus change may auto-start recording; later ones stop or restart the record animation with
	 * focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

        drawer.mRight		= drawer.getRight();
        drawer.mLeft		= drawer.getLeft();
        drawer.mBottom		= drawer.getBottom();
        drawer.mTop			= drawer.getTop();

		// Auto-start requires the auto setting, focus, cntWindow still at 1, more than 100 MB free
		// and no recording in progress, so it can happen at most once per activity instance.
		if(DEFAULT_AUTO_VALUE && hasFocus && cntWindow == 1 && !recAnim.isRunning()
				&& Utility.GetAvailableExternalMemorySize(this) > mStartMinSpace && !isRecording) {

			DebugLog.debugLog(this,"onWindowFocusChanged() > (AUTO_START)recAnim.StarT");
			startRecording();

		} else {

			// Losing focus while recording stops the animation, and regaining focus installs a
			// fresh one and starts it.
			if (!hasFocus && recAnim.isRunning() && isRecording) {
				DebugLog.debugLog(this,"onWindowFocusChanged() > recAnim.StoP");
				recAnim.stop();
			} else if (hasFocus && !recAnim.isRunning() && isRecording){
				DebugLog.debugLog(this,"onWindowFocusChanged() > recAnim.StarT");
				btnRecord.setBackgroundResource(R.drawable.rec_anim);
				recAnim = (AnimationDrawable) btnRecord.getBackground();
				recAnim.start();
			}

		}

		// Incremented after each call, so only the first call sees 1.
		cntWindow++;
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Converts milliseconds to HH:MM:SS. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown
	 * as "01:02:05". Hours are zero-padded only below 10, so 100 hours or more prints three
	 * digits.
	 */
	private void SetTextTime (TextView textView, int time) {
		int hour = time/3600000;
		int min = (time%3600000) /60000;
		int sec = (time %60000)/1000;

        String sH, sM, sS;
        sH = hour < 10 ? "0"+hour : Integer.toString(hour);
        sM = min < 10 ? "0"+min : Integer.toString(min);
        sS = sec < 10 ? "0"+sec : Integer.toString(sec);
		textView.setText(sH+":"+sM+":"+sS);
	}

	/**
	 * The long version of SetTextTime for list durations, with the same arithmetic and padding.
	 */
	private String getPlayTime(long time) {
		long hour = time/3600000;
		long min = (time%3600000) /60000;
		long sec = (time %60000)/1000;
    	return String.format("%s:%s:%s", hour < 10 ? "0"+hour : Long.toString(hour), min < 10 ? "0"+min : Long.toString(min), sec < 10 ? "0"+sec : Long.toString(sec));
	}

	/**
	 * Reads the duration from metadata first. If that is absent, it prepares a temporary
	 * MediaPlayer synchronously to ask it. If both fail, it returns 0. The local player shadows
	 * the field, so the activity's playback player is never touched.
	 */
	private long getDuration(String sFilePath) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		long duration = 0;

		try {
			// setDataSource on a path that can't be read throws, which the outer catch logs before
			// returning 0.
			retriever.setDataSource(sFilePath);
			String sdDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            if (sdDuration != null) {
                duration = Long.parseLong(sdDuration);
            } else {
                // 메타데이터가 없으면 MediaPlayer로 길이를 구함
                File file = new File(sFilePath);
                if (file.exists()) {
                    // prepare() blocks until the file is parsed, so this fallback is slow on the
                    // calling thread.
                    MediaPlayer player = new MediaPlayer();
                        try {
                            player.setDataSource(sFilePath);
                            player.prepare();
                            duration = player.getDuration();
                            player.release();
                        } catch (Exception e) {
							player.release();
							DebugLog.debugLog(this, "getDuration MediaPlayer Error: " + e.getMessage());
							FirebaseCrashlytics.getInstance().recordException(e);
                        }
                }
            }
		} catch (Exception e){
            DebugLog.debugLog(this, "getDuration Error: "+ e.getMessage());
            FirebaseCrashlytics.getInstance().recordException(e);
		} finally {
			try {
				// The retriever is released in finally whether or not either lookup succeeded.
				retriever.release();
			} catch (Exception e) {

			}
		}
		return duration;
	}

	// 남은 저장 공간을 타이틀에 표시
	private void setFreeSpaceText() {
        // The title is built as HTML so that the free-space figure can appear in a different
        // color, with two non-breaking spaces before it.
        textHowToTitle.setText(Html.fromHtml("[ "+getString(R.string.howto_title)+ "<font color=#BBD1E8>&nbsp;&nbsp;" + Utility.FormatSize(this, Utility.GetAvailableExternalMemorySize(this)) + "</font> ]"));
	}

	/**
	 * Builds the info dialog with three link buttons and three actions: rate the app in the store,
	 * share the app, and list other apps. The integer argument isn't read. If a store intent
	 * fails, the activity shows a toast and finishes.
	 */
	private void showAlert(int whatAlert) {
		String sVersion = getString(R.string.app_name) + "\t\tv2025.01.b2";

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.dialog_info, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(view);
		dialog.setTitle(sVersion);
		dialog.setIcon(R.mipmap.icon);
		Button termsOfUse = view.findViewById(R.id.terms);
		Button privacyPolicy = view.findViewById(R.id.privacy);
		Button go_notice = view.findViewById(R.id.go_notice);
		termsOfUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafe.example/board/10"));
				if(it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafe.example/board/11"));
				if(it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
		go_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://cafe.example/board"));
				if(it.resolveActivity(getPackageManager()) != null) {
					startActivity(it);
				}
			}
		});
                    // Each store action opens only if an app can resolve the intent, and the
                    // dialog is cancelled afterwards either way.
                    dialog.setPositiveButton(R.string.rating_app, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent rating = new Intent(Intent.ACTION_VIEW);
                                rating.setData(Uri.parse("market://details?id=com.talberen.quickrec"));
								if(rating.resolveActivity(getPackageManager()) != null) {
									startActivity(rating);
								}
                            } catch (Exception e) {
								showToast(R.string.crash_notif_title);
								FirebaseCrashlytics.getInstance().recordException(e);
								finish();
                            }
                            dialog.cancel();
                        }
                    }).setNeutralButton(R.string.share_app, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sharedApp();
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.other_apps, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent moreApps;
                                moreApps = new Intent(Intent.ACTION_VIEW);
                                moreApps.setData(Uri.parse("market://search?q=pub:SampleDeveloper"));
								if(moreApps.resolveActivity(getPackageManager()) != null) {
									startActivity(moreApps);
								}
                            } catch (Exception e) {
                                showToast(R.string.crash_notif_title);
								FirebaseCrashlytics.getInstance().recordException(e);
                                finish();
                            }
                            dialog.cancel();
                        }
                    });
		dialog.show();
    }

	// 선택 항목 삭제 (두 번 확인)
	private void showAlert(final ActionMode mode, final HashSet<Long> list, String whatAlert) {
		// The first OK raises the counter to 1 and opens a fresh dialog with the reconfirm text.
		// The second OK reaches 2 and starts the MSG_DEL task. Cancel at either step resets the
		// counter and clears mCheckedItems.
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.alert_title);
		dialog.setIcon(android.R.drawable.ic_menu_delete);
		dialog.setMessage(whatAlert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The counter is a field, so it persists between the two dialog instances.
				cntShowAlertDelAll++;
				// An empty or null set never deletes; each OK just opens another confirmation.
				if(cntShowAlertDelAll == 2 && list != null && list.size() != 0) {
					cntShowAlertDelAll = 0;
					mChoice = MSG_DEL;
					taskLoader(mChoice);
					mode.finish();
					dialog.dismiss();
				} else {
					showAlert(mode, mCheckedItems, getString(R.string.alert_msg_del_all_reconfirm));
				}
			}
		});
		dialog.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the counter here means the next delete attempt again needs two
				// confirmations.
				cntShowAlertDelAll = 0;
				mCheckedItems.clear();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	/**
	 * The same two-step confirmation as showAlert, except that the second OK starts the
	 * MSG_DEL_ALL task.
	 */
	private void showAlertDeleteAll(final ActionMode mode, final HashSet<Long> list, String whatAlert) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.alert_title_del_all);
		dialog.setIcon(android.R.drawable.ic_menu_delete);
		dialog.setMessage(whatAlert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cntShowAlertDelAll++;
				if(cntShowAlertDelAll == 2 && list != null && list.size() != 0) {
					cntShowAlertDelAll = 0;
					mChoice = MSG_DEL_ALL;
					taskLoader(mChoice);
					mode.finish();
					dialog.dismiss();
				} else {
                    showAlertDeleteAll(mode, mCheckedItems, getString(R.string.alert_msg_del_all_reconfirm));
                }
			}
		});
		dialog.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cntShowAlertDelAll = 0;
				mCheckedItems.clear();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showAlertDelAll(final ActionMode mode, String whatAlert) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.alert_title_del_all);
		dialog.setIcon(android.R.drawable.ic_menu_delete);
		dialog.setMessage(whatAlert);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.alert_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cntShowAlertDelAll++;
				if(cntShowAlertDelAll == 2) {
					cntShowAlertDelAll = 0;
					mode.finish();
					mChoice = MSG_DEL_ALL;
					taskLoader(mChoice);
					dialog.dismiss();
				} else {
					showAlertDelAll(mode, getString(R.string.alert_msg_del_all_reconfirm));
				}
			}
		});
		dialog.setNegativeButton(R.string.alert_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cntShowAlertDelAll = 0;
				dialog.dismiss();
			}
		});
		dialog.show();
    }

    /**
     * Splits the name at its last dot into body and extension, and shows both. The typed body
     * loses all whitespace. Empty or already-taken names show a toast and reopen the dialog;
     * otherwise renameRecord receives the original extension, not the extension field's text.
     */
    private void showRename(final int position, String fileName) {
		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.dialog_rename, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.alert_rename_title);
		dialog.setView(layout);
		dialog.setCancelable(false);

		final EditText nameEdit = layout.findViewById(R.id.name_edit);
		final EditText extEdit = layout.findViewById(R.id.name_ext);
		final String fBody = fileName.substring(0, fileName.lastIndexOf("."));
		final String ext = fileName.substring(fileName.lastIndexOf("."));
		nameEdit.setText(fBody);
		extEdit.setText(ext);

		dialog.setPositiveButton(R.string.alert_rename_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				// \p{Space} removes every whitespace character, so "my memo" becomes "mymemo".
				String newName = nameEdit.getText().toString().replaceAll("\\p{Space}", "");
				if(newName == null || newName.equals("") || newName.length() == 0) {
					showToast(R.string.rename_empty);
					showRename(position, QuickRecActivity.this.fileName);
				} else if(isExitstFile(newName)) {
					// The reopened dialog takes its name from the activity's fileName field, not
					// from the parameter.
					showToast(R.string.rename_exist);
					showRename(position, QuickRecActivity.this.fileName);
				} else {
					// renameRecord reads the old name from the fileName field, which the context
					// menu set for this row.
					renameRecord(position, newName, ext);
					list.setSelection(selPosition);
				}
				di.dismiss();
			}
		});
		dialog.setNegativeButton(R.string.alert_rename_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		dialog.show();
    }
	
	/**
	 * Compares the typed name with the part before the last dot of every file in the folder,
	 * ignoring extensions. For example, "memo" clashes with memo.wav when renaming an mp3. An
	 * exception, such as a missing folder, is recorded and returns false.
	 */
	private boolean isExitstFile(String input_name) {
		DebugLog.debugLog(this,"isExitstFile() > input_name= "+input_name);
		boolean findtrue = false;
		File[] fileList = new File(path).listFiles();
		try {
			if(fileList.length > 0) {
				DebugLog.debugLog(this,"isExitstFile() > fileList.length= "+fileList.length);
		    	for (File files : fileList) {
					if (files.isFile()) {
						// Names without a dot, or starting with one, are skipped, because
						// lastIndexOf must be greater than 0.
						if (files.getName().lastIndexOf(".") > 0
								&& input_name.equals(files.getName().substring(0, files.getName().lastIndexOf(".")))) {
							findtrue = true;
							break;
						} else
							findtrue = false;
					} else
						findtrue = false;
				}
			}
		} catch (Exception e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
		return findtrue;
	}
	
	/**
	 * Inflates the options menu. onOptionsItemSelected permits its actions only while idle.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu, menu);
		return true;
	}
	/**
	 * Menu actions work only in WAIT_STATE; any other state shows a toast and consumes the
	 * selection.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(getState() == WAIT_STATE) { switch (item.getItemId()) {
			case R.id.option_menu_info:
					showAlert(30);
				return true;
			case R.id.option_menu_settings:
                startActivity(new Intent(this, SettingPreference.class));
				return true;
            default:
                return super.onContextItemSelected(item);
			} }
		else { showToast(R.string.not_exit); }
	    return true;
	}
	
	/**
	 * Inflated for long presses on the list, which onCreate registered.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}
	/**
	 * Stores the pressed row's name in the shared fileName field before acting, so rename and
	 * share work on that row. Both are allowed only while idle; playback shows not_start and other
	 * states show not_select.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = 0;

		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		fileName = recordAdapter.getItem(menuInfo.position).getFileName();

		if (fileName != null) {
			// The value passed on is the adapter's item id cast to int, which renameRecord then
			// uses as a position.
			position = (int)recordAdapter.getItemId(menuInfo.position);
			DebugLog.debugLog(this,"onContextItemSelected() > position= "+position);
		}

		switch (item.getItemId()) {
			case R.id.context_menu_rename:
                if(state == WAIT_STATE && !fileName.equals("")) {
                    showRename(position, fileName);
                } else if(state == PLAY_STATE || state == PAUSE_STATE) {
                    showToast(R.string.not_start);
                } else {
                    showToast(R.string.not_select);
                }
				return true;
            case R.id.context_menu_share:
                if(state == WAIT_STATE && !fileName.equals("")){
                    sharedRecord();
                } else if(state == PLAY_STATE || state == PAUSE_STATE) {
                    showToast(R.string.not_start);
                } else {
                    showToast(R.string.not_select);
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
	}

	/**
	 * Updates the free-space title and closes both progress dialogs. It warns below 150 MiB free
	 * and clears isScanFile for the next scan.
	 */
	private void setLoadFileSuccess() {
		setFreeSpaceText();
		dismissProgressDialog();
		// 여유 공간 150MB 미만이면 경고
		if (Utility.GetAvailableExternalMemorySize(this) < 1024L * 1024 * 150)
			showToast(getString(R.string.warning_msg, Utility.FormatSize(this, Utility.GetAvailableExternalMemorySize(this))));
        isScanFile = false;
	}

	/**
	 * A failed load closes the dialogs, shows a toast and finishes the activity.
	 */
	private void setLoadFileFail() {
		DebugLog.debugLog(this,"setLoadFileFail() Call~~!!");
		dismissProgressDialog();
		showToast(R.string.error_del);
		finish();
	}

	/**
	 * Background load
	 */
	private static class BackgroundTask extends AsyncTask <Integer, Void, Integer> {
		/**
		 * A weak reference to the activity. The task receives one choice code: it loads, waits and
		 * loads, deletes, deletes all, or reloads after a rename. onPreExecute takes its message
		 * from the activity's mChoice rather than from the argument, and onPostExecute always ends
		 * in setLoadFileSuccess unless an exception sends it to setLoadFileFail.
		 */
		private final WeakReference<QuickRecActivity> mActivityReference;
		BackgroundTask(QuickRecActivity context) {
			mActivityReference = new WeakReference<>(context);
		}
		/**
		 * Builds a new spinner only when no earlier one is still referenced. Delete and delete-all
		 * share the deleting message, and any other code gets the renaming text.
		 */
		@Override
		protected void onPreExecute() {
			QuickRecActivity activity = mActivityReference.get();
			if (!activity.isFinishing() && activity.mProgressDialog == null) {
                activity.mProgressDialog = new ProgressDialog(activity);
				activity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				activity.mProgressDialog.setCancelable(false);
				switch (activity.mChoice) {
					case MSG_LOAD:
						activity.mProgressDialog.setMessage(activity.getString(R.string.loading));
						break;
					case MSG_SAVE:
						activity.mProgressDialog.setMessage(activity.getString(R.string.saving));
						break;
					case MSG_DEL:
					case MSG_DEL_ALL:
						activity.mProgressDialog.setMessage(activity.getString(R.string.deleting));
						break;
					default:
						activity.mProgressDialog.setMessage(activity.getString(R.string.renaming));
						break;
				}
                activity.mProgressDialog.show();
			}
		}
		/**
		 * integers[0] is the code passed by taskLoader. Each branch returns its own code, so
		 * onPostExecute knows which post step to run.
		 */
		@Override
		protected Integer doInBackground(Integer... integers) {
			QuickRecActivity activity = mActivityReference.get();

			switch (integers[0]) {
                case MSG_LOAD:
                    if(activity != null)
						activity.loadFile();
                    return MSG_LOAD;
                case MSG_SAVE:
                    try {
						// MSG_SAVE waits 1,100 ms before loading. An interruption returns
						// MSG_ERROR_LOAD, which falls to the default post step.
						Thread.sleep(1100);
						if(activity != null)
							activity.loadFile();
					} catch (InterruptedException ie) {
                        return  MSG_ERROR_LOAD;
                    }
                    return MSG_SAVE;
				case MSG_DEL:
					if(activity != null)
						activity.delRecord(activity.mCheckedItems);
					return MSG_DEL;
				case MSG_DEL_ALL:
					if(activity != null)
						activity.deleteAll(activity.mCheckedItems);
					return MSG_DEL_ALL;
				case MSG_RENAME:
					if(activity != null)
					    activity.loadFile();
					return MSG_RENAME;
				default:
					return MSG_ERROR_LOAD;
			}
		}
		/**
		 * Runs only while the activity is still reachable and not finishing. Delete codes reset
		 * the info text, rename shows the success toast, and every path then closes the dialogs
		 * through setLoadFileSuccess.
		 */
		@Override
		protected void onPostExecute(Integer integers) {
			QuickRecActivity activity = mActivityReference.get();
			if (activity != null) {
				try {
					if (!activity.isFinishing()) {
						switch (integers) {
                            case MSG_SAVE:
                                activity.isScanFile = false;
                                break;
							case MSG_DEL:
							case MSG_DEL_ALL:
								activity.textInfoBoard.setText(R.string.wait);
								break;
							case MSG_RENAME:
								activity.showToast(R.string.rename_success);
								break;
							default:
								break;
						}
						activity.setLoadFileSuccess();
					}
				} catch (Exception e) {
					DebugLog.debugLog(activity,"onPostExecute() > Error: "+e.getMessage());
					// Any exception in the post steps finishes the activity through
					// setLoadFileFail.
					activity.setLoadFileFail();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		}
	}

	/**
	 * Every call starts a new task on the thread pool executor, so loads triggered close together
	 * can run in parallel; each one replaces rows when it finishes.
	 */
	private void taskLoader(int choice) {
        mTask = new BackgroundTask(this);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, choice);
    }

	private void cancelTaskLoader() {
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
	}

	private void mediaScanningExternalStorage() {
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}

	// Service Get State Support
	private boolean isServiceRunning(String serviceClassName) {

		// Scans the running services for serviceName. Since API 26 getRunningServices reports only
		// the caller's own services, which is enough to find RecService.
		final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
				DebugLog.debugLog(this,"ServiceName= "+runningServiceInfo.service.getClassName());
				if (runningServiceInfo.foreground)
					DebugLog.debugLog(this,"isForegroundService= true");
				else
					DebugLog.debugLog(this,"isForegroundService= false");
				return true;
			}
		}
		return false;
	}

	private boolean isDefaultProcess() {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid && process.processName.equals(getPackageName()))
				return true;
		}
		return false;
	}

	// Scanning to Folder
	private static class ScanTask extends AsyncTask<String, String, Integer> {

		private final WeakReference<QuickRecActivity> mActivityReference;

		ScanTask(QuickRecActivity context) {
			mActivityReference = new WeakReference<>(context);
		}

		@Override
		protected void onPreExecute() {

			QuickRecActivity activity = mActivityReference.get();
			if (activity != null) {
				activity.showProgressDialog(activity, activity.getString(R.string.loading_title), activity.getString(R.string.loading_msg));
			}
		}

		@Override
		protected Integer doInBackground(String... path) {

			try {
				File[] files = new File(path[0]).listFiles();
				if (mActivityReference.get() != null) {
					mActivityReference.get().fileCount = files.length;
				}
				for (File file : files) {
					if (mActivityReference.get() != null) {
						mActivityReference.get().scanFile(file);
					}
				}
				if (mActivityReference.get() != null) {
					return mActivityReference.get().fileCount;
				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}

			return MSG_SCAN;
		}

		@Override
		protected void onPostExecute(Integer size) {
			QuickRecActivity activity = mActivityReference.get();
			if (activity != null) {
				if (!activity.isFinishing() && activity != null) {
					if(size == MSG_SCAN) {
						activity.mCustomHandler.sendEmptyMessage(MSG_SCAN);
					}
				}
			}
		}
	}

	/**
	 * Runs the handler's work on the thread that built mCustomHandler. MSG_SCAN reloads the list;
	 * the auto-stop code stops recording and finishes the activity; MSG_ERROR_PLAY pauses playback
	 * and hides the speed buttons; codes 1, -1 and -2 are AdLib banner events. Any exception is
	 * logged and swallowed.
	 */
	private void handleMessage(Message msg) {
		try {
			switch (msg.what) {
				case MSG_LOAD:
					setLoadFileSuccess();
					break;
				case MSG_SCAN:
					if(loadFile()) {
						setLoadFileSuccess();
					} else {
						setLoadFileFail();
					}
					break;
				// 자동 종료 타이머
				case MSG_STOP_REC_OK:
					// Auto-stop ends the recording and then closes the activity as well.
					DebugLog.debugLog(this,"CustomHandler > handleMessage(MSG_STOP_REC_OK)");
					stopRecording();
					finish();
					break;
				// Pauses only if playback is running, then resets the speed to 1.0 and hides the
				// radio group so the speed can't be changed again.
				case MSG_ERROR_PLAY:
					if (player != null && player.isPlaying())
						pausePlay();
					if(speedGroup.getVisibility() == View.VISIBLE) {
						playSpeed = 1.0f;
						playSpeed1.setChecked(true);
						speedGroup.setVisibility(View.GONE);
					}
					break;
				case MSG_ERROR_LOAD:
					setLoadFileFail();
					break;

				// AdLIBr 광고 수신 실패
				case -1:
					// A failed AdLib banner shows the top house ad when the bottom house ad is
					// invisible.
					if(msg == null || houseAdBottom.getVisibility() == View.INVISIBLE)
						houseAdTop.setVisibility(View.VISIBLE);
					DebugLog.debugLog(this,"[AdLIBr]onFailedAd: "+msg.obj);
					break;

				// AdLIBr 광고 수신 성공
				case 1:
					// A received AdLib banner hides the top house ad that a failure had shown.
					if(houseAdTop.getVisibility() == View.VISIBLE){
						houseAdTop.setVisibility(View.GONE);
					}
					DebugLog.debugLog(this,"[AdLIBr]onReceiveAd: "+msg.obj);
					break;

				// AdLIBr 전체 광고 수신 실패
				case -2:
					// A failure across all AdLib platforms is handled like a single failure.
					if(msg == null || houseAdBottom.getVisibility() == View.INVISIBLE)
						houseAdTop.setVisibility(View.VISIBLE);
					DebugLog.debugLog(this,"[AdLIBr]onFailedAd(All): "+msg.obj);
					break;
			}
		} catch (Exception e) {
			DebugLog.debugLog(this,"CustomHandler: Error >> "+e.getMessage());
		}
	}

	private boolean hasMicrophone() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	// 다른 앱이 마이크를 사용 중인지 확인
    private boolean isMicrophoneAvailable() {
		// Opens its own AudioRecord at 44,100 Hz mono with a 44,100-byte buffer. The microphone
		// counts as available only if the recorder starts out stopped and reaches the recording
		// state after startRecording. The recorder is released in finally on every path.
		boolean available = true;
		int audioSource = MediaRecorder.AudioSource.MIC;
		int sampleRate = 44100;
		int channelConfig = AudioFormat.CHANNEL_IN_MONO;
		int audioFormat = AudioFormat.ENCODING_DEFAULT;
        int bufferSize = 44100;
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat,bufferSize);
		try {
            // A recorder that isn't stopped right after construction already counts as
            // unavailable, even if the start below succeeds.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
                available = false;
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
                available = false;
            }
            audioRecord.stop();
		} finally {
            // release() in finally frees the microphone before RecService opens it for the real
            // recording.
            audioRecord.release();
        }
		return available;
	}

	// ONLY ShortVibrator
	private final long[] mVibratorPattern = {50, 350, 100, 200};

}

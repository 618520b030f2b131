/*
 * Requests five kinds of ads (video, banner, in-layout interstitial, web-page interstitial and an
 * exit ad) and tears them down again, all through one lazily created shared instance. Each request
 * method fills an AdData, builds an AdManView or AdManPage, stores it in a public field and
 * attaches an AdListener. The listener passes each result to onAdSuccessCode, onAdFailCode,
 * onAdErrorCode or onAdEvent, which build a text Message and hand it synchronously to a Handler
 * whose dispatchMessage override does the follow-up work. On code "200" that work attaches the
 * view to a container, or for the exit ad opens a dialog through showEndingBanner. destroyEnding,
 * destroyMovie and destroyInter release the stored views, and the callbacks cast their context to
 * Activity, so callers must pass one.
 */
package com.talberen.quickrec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManPage;
import com.mmc.man.view.AdManView;
import com.talberen.quickrec.utils.DebugLog;
import com.talberen.quickrec.utils.Utility;

/**
 * Holds at most one live reference per ad kind in its fields; each new request overwrites the
 * matching field without destroying the view it held before.
 */
public class Navimanager {

	/**
	 * Set by getInstance on its first call; there is no locking around the null check, so creation
	 * assumes calls from a single thread.
	 */
	private static Navimanager instance = null;

	/**
	 * Becomes true in the exit ad's success callback and false again on its fail, error, click and
	 * close callbacks and in destroyEnding; in this class it is read only by log lines.
	 */
	public boolean isAdManEnding = false;

	/** MANPLUS 광고 배너*/
	public AdManView bannerView = null;
	/** MANPLUS 광고 레이아웃형 전면 */
	public AdManView inlayoutInter = null;
	/** MANPLUS 광고 앱종료 */
	public AdManView adManEnding = null;
	/** MANPLUS 광고 네이티브비디오 광고 */
	public AdManView movieView = null;
	/** MANPLUS 광고 웹뷰형전면 */
	public AdManPage adManInterActivity = null;

	/**
	 * Released only inside destroyMovie, and only when movieView is also non-null, by
	 * unregistering it from the application context's ContentResolver.
	 */
	public ContentObserver mContentObserver = null;

    /**
     * The exit dialog built by showEndingBanner; destroyEnding dismisses it and sets it back to
     * null.
     */
    public Dialog alertDialog;
    
	/**
	 * The listeners call getInstance() instead of using this, but because there is one instance
	 * both refer to the same object and the same fields.
	 */
	public static Navimanager getInstance() {
		if(instance == null) {
			instance = new Navimanager();
		}
		return instance;
	}
	
	//BANNER 광고 PAGE 즉 앱이 종료되는 시점에 OnDestroy를 호출해 주어야 한다.
	public void onDestoryBanner(Context ctx){
		// Only writes a log line, and only when ctx is non-null; it does not touch bannerView.
		if(ctx != null) {
			DebugLog.debugLog(ctx, "[AdLIBr]onDestroyBanner(MANPLUS-Banner)Called~~!! : "+ctx);
		}
	}
		
	//앱종료 광고와 팝업을 정리한다.
	public void destroyEnding(Context ctx){

		// The view is destroyed only if present, but both fields are nulled unconditionally
		// afterwards, so a repeated call finds nothing left to release.
		if (adManEnding != null) {
			DebugLog.debugLog(ctx, "[AdLIBr]onDestroyEnding(MANPLUS-Ending)Called~~!! : "+ctx);
			isAdManEnding = false;
			adManEnding.onDestroy();
		}
		
		if(alertDialog != null){
			alertDialog.dismiss();
		}

		adManEnding = null;
		alertDialog = null;
	}

	//VIDEO 광고 PAGE 즉 앱이 종료되는 시점에 OnDestroy를 호출해 주어야 한다.
	public void destroyMovie(Context ctx){
		// The observer is unregistered only while movieView is non-null, and ctx must then be
		// non-null because getApplicationContext is called on it.
		if (movieView != null) {
			if(mContentObserver != null) {
				ctx.getApplicationContext().getContentResolver().unregisterContentObserver(mContentObserver);
				mContentObserver = null;
			}
			movieView.onDestroy();
		}
		movieView = null;
	}

	//전면광고 Page 즉 onDestroy를 호출해 주어야 한다.
	public void destroyInter(){
		// Each interstitial kind is checked and released on its own, so one may be null while the
		// other is destroyed and nulled.
		if (inlayoutInter != null){
			inlayoutInter.onDestroy();
			inlayoutInter = null;
		}

		if (adManInterActivity != null){
			adManInterActivity.onDestroy();
			adManInterActivity = null;
		}

	}

	//비디오 광고 샘플입니다.
	public void requestMovie(final Context context, int media, int siteId, int pageId, final RelativeLayout bannerArea, int width, int height, final String ghostColor, final String cellular, final String autoplay, final String duration, final String clicky, final String skippable, final String repeate, final String isCloseShow) {

		// Clearing the container first keeps an earlier ad from staying visible beside the new
		// one.
		bannerArea.removeAllViews();

		AdData ad = new AdData();
		String appName = "appname";
		// If the package lookup throws NameNotFoundException, the label keeps its default; every
		// request method repeats this lookup.
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Unlike the other request methods, the video request passes the caller's width and height
		// through unchanged; the banner uses 320 by 50, the in-layout interstitial 320 by 480, the
		// web interstitial 0 by 0, and the exit ad a converted size.
		ad.major("movie", "4", media, siteId, pageId, "http://www.storeurl.com", context.getPackageName(), appName, width, height);

		ad.movie(ghostColor, cellular,autoplay, duration, clicky, skippable, repeate);
		ad.setIsCloseShow(isCloseShow); //IsCloseShow. close 활성화에 대한 수치.
		ad.setUserAgeLevel(1);
		ad.isPermission("0");

		// Replaces movieView without calling onDestroy on any earlier video view still held.
		movieView = new AdManView(context);
		movieView.setData(ad, new AdListener() {


			@Override
			public void onAdSuccessCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 성공 콜백 ( 200 )

				Navimanager.getInstance().onAdSuccessCode(adKey, code, detail,
						new Handler() {

							// onAdSuccessCode calls dispatchMessage directly, so this override
							// runs at once on the callback's thread; runOnUiThread then moves the
							// view work to the UI thread, and the cast throws ClassCastException
							// unless context is an Activity.
							public void dispatchMessage(Message msg) {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Only code "200" attaches the view; other success codes
										// end after the message is built.
										if("200".equals(code)) {
											// An Android view can have only one parent, so the
											// video view is detached from any earlier container
											// before it is added to bannerArea.
											if(movieView.getParent() != null) {
												((ViewGroup)movieView.getParent()).removeView(movieView);
											}
											movieView.addBannerView(bannerArea);
										}
									}
								});
							}
						});

			}

			// On failure the video view and its observer are released first; the Handler's
			// dispatchMessage is empty, so the formatted message is dropped.
			@Override
			public void onAdFailCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 실패 콜백
				destroyMovie(context);
				Navimanager.getInstance().onAdFailCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});

			}

			@Override
			public void onAdErrorCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 에러 콜백
				destroyMovie(context);
				Navimanager.getInstance().onAdErrorCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onAdEvent(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고 이벤트 콜백
				if ("adclick".equals(adKey)) {
					destroyMovie(context);
					bannerArea.removeAllViews();
				} else if ("close".equals(adKey)) {
					destroyMovie(context);
					bannerArea.removeAllViews();
				} else if ("complete".equals(adKey)) {

				} else if ("imp".equals(adKey)) {
					
				} else if ("skip".equals(adKey)) {
					
				} else if ("start".equals(adKey)) {

				} else if ("firstQ".equals(adKey)) {

				} else if ("midQ".equals(adKey)) {

				} else if ("thirdQ".equals(adKey)) {

				} else if ("objshow".equals(adKey)) {

				} else if ("objhide".equals(adKey)) {

				} else if ("ended".equals(adKey)) {
					destroyMovie(context);
					bannerArea.removeAllViews();
				}

				Navimanager.getInstance().onAdEvent(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onPermissionSetting(Object view, String adSpace) {
				// Every request method sends this permission callback to the same settings dialog.
				showSettingsAlert(context);
			}

		});

		// new Handler() with no arguments binds to the calling thread's Looper and throws if that
		// thread has none, so each request method must be called from a Looper thread such as the
		// main thread.
		movieView.request(new Handler());

	}
	
	// 배너광고 요청
		public void requestBanner(final Context context, int media, int siteId, int pageId, final ViewGroup bannerArea) {

			// removeAllViewsInLayout empties the container without requesting a new layout pass,
			// unlike removeAllViews in the video path.
			bannerArea.removeAllViewsInLayout();

			AdData ad = new AdData();
			String appName = "appname";
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
				appName = (String) pm.getApplicationLabel(ai);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The banner size is fixed at 320 by 50 whatever the container measures.
			ad.major("testbanner", "1", media, siteId, pageId, "http://www.storeurl.com", context.getPackageName(), appName, 320, 50);
			ad.isPermission("0");
			ad.setUserAgeLevel(1);

			bannerView = new AdManView(context);

			bannerView.setData(ad, new AdListener() {

				@Override
				public void onAdEvent(Object view, String adSpace, final String adKey, final String code, final String detail) {

					// ===> 광고 이벤트 콜백
					if ("adclick".equals(adKey)) {
						// Click and close call onDestroy on the banner but leave the bannerView
						// field set.
						bannerView.onDestroy();
					} else if ("close".equals(adKey)) {
						bannerView.onDestroy();
					} else if ("imp".equals(adKey)) {

					}

					Navimanager.getInstance().onAdEvent(adKey, code, detail,
							new Handler() {

								public void dispatchMessage(Message msg) {
								}
							});
				}

				@Override
				public void onAdErrorCode(Object view, String adSpace, final String adKey, final String code, final String detail) {

					// ===> 광고수신 에러 콜백
					bannerView.onDestroy();
					Navimanager.getInstance().onAdErrorCode(adKey, code, detail,
							new Handler() {

								public void dispatchMessage(Message msg) {
								}
							});
				}

				@Override
				public void onAdFailCode(Object view, String adSpace, final String adKey, final String code, final String detail) {

					// ===> 광고수신 실패 콜백
					bannerView.onDestroy();
					Navimanager.getInstance().onAdFailCode(adKey, code, detail,
							new Handler() {

								public void dispatchMessage(Message msg) {
								}
							});
				}

				@Override
				public void onAdSuccessCode(Object view, String adSpace, final String adKey, final String code, final String detail) {

					// ===> 광고수신 성공 콜백 ( 200 )
					Navimanager.getInstance().onAdSuccessCode(adKey, code, detail,
							new Handler() {

								public void dispatchMessage(Message msg) {
									((Activity) context).runOnUiThread(new Runnable() {
										public void run() {
											if ("200".equals(code)) {

												// No detach from a previous parent happens here,
												// unlike the video and in-layout paths.
												bannerView.addBannerView(bannerArea);
											}
										}
									});
								}
							});

				}

				@Override
				public void onPermissionSetting(Object view, String adSpace) {
					showSettingsAlert(context);
				}

			});

			bannerView.request(new Handler());

		}

	//레이아웃형 전면광고 샘플입니다.
	//레이아웃형 전면광고를 사용하려면 AD DATA의 setIsInLayout("1"); 메소드 셋팅이 필요합니다.
	public void requestInlayoutInter(final Context context, int media, int siteId, int pageId, final RelativeLayout bannerArea) {

		bannerArea.removeAllViewsInLayout();

		AdData ad = new AdData();
		String appName = "appname";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uses a fixed 320 by 480 size together with setIsInLayout("1") below, so the ad is placed
		// in bannerArea instead of a separate page.
		ad.major("testInter", "2", media, siteId, pageId, "http://www.storeurl.com", context.getPackageName(), appName, 320, 480);
		ad.isPermission("0");
		ad.setIsInLayout("1");
		ad.setUserAgeLevel(1);

		inlayoutInter = new AdManView(context);
		inlayoutInter.setData(ad, new AdListener() {

			@Override
			public void onAdSuccessCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 성공 콜백 ( 200 )

				Navimanager.getInstance().onAdSuccessCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if("200".equals(code)) {
											// Detached first because a view may have only one
											// parent before addBannerView places it in bannerArea.
											if(inlayoutInter.getParent() != null) {
												((ViewGroup)inlayoutInter.getParent()).removeView(inlayoutInter);
											}
											inlayoutInter.addBannerView(bannerArea);
										}
									}
								});
							}
						});

			}

			// Failure and error only format a message; inlayoutInter stays alive until
			// destroyInter is called.
			@Override
			public void onAdFailCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 실패 콜백

				Navimanager.getInstance().onAdFailCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});

			}

			@Override
			public void onAdErrorCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 에러 콜백

				Navimanager.getInstance().onAdErrorCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onAdEvent(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고 이벤트 콜백
				if ("adclick".equals(adKey)) {
					// onDestroy runs on click or close, but the field stays set until
					// destroyInter, which calls onDestroy on it again.
					inlayoutInter.onDestroy();
				} else if ("close".equals(adKey)) {
					inlayoutInter.onDestroy();
				} else if ("imp".equals(adKey)) {

				}

				Navimanager.getInstance().onAdEvent(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onPermissionSetting(Object view, String adSpace) {
				showSettingsAlert(context);
			}

		});

		inlayoutInter.request(new Handler());

	}

	//웹형 전면광고 샘플입니다. AD DATA의 setIsInLayout("0"); 메소드 셋팅이 필요합니다.
	public void requestInter(final Context context, int media, int siteId, int pageId, final String popup) {

		AdData ad = new AdData();
		String appName = "appname";
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ad.major("testInter", "2", media, siteId, pageId, "http://www.storeurl.com", context.getPackageName(), appName, 0, 0);
		ad.isPermission("0");
		ad.setPopup(popup);
		ad.setIsInLayout("0");
		ad.setUserAgeLevel(1);

		// Replaces any earlier page reference without destroying it.
		adManInterActivity = new AdManPage(context);
		adManInterActivity.setData(ad, new AdListener() {

			@Override
			public void onAdSuccessCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 성공 콜백 ( 200 )
				Navimanager.getInstance().onAdSuccessCode(adKey, code, detail,
						new Handler() {

							// Nothing is attached on success here; the callback only builds the
							// message.
							public void dispatchMessage(Message msg) {
							}
						});

			}

			@Override
			public void onAdFailCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				//===>광고 수신 실패 콜백

				Navimanager.getInstance().onAdFailCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});

			}

			@Override
			public void onAdErrorCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 에러 콜백
				Navimanager.getInstance().onAdErrorCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onAdEvent(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고 이벤트 콜백
				if ("adclick".equals(adKey)) {
					// The page is destroyed on click or close, but adManInterActivity stays set
					// until destroyInter.
					adManInterActivity.onDestroy();
				} else if ("close".equals(adKey)) {
					adManInterActivity.onDestroy();
				} else if ("imp".equals(adKey)) {

				}

				Navimanager.getInstance().onAdEvent(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			@Override
			public void onPermissionSetting(Object view, String adSpace) {
				showSettingsAlert(context);
			}

		});

		adManInterActivity.request(new Handler());

	}

	/**
	 * adWidth and adHeight arrive in pixels. The request is sent with converted values, while
	 * showEndingBanner later sizes the dialog with the raw pixel values.
	 */
	public void requestEnding(final Context ctx, int media, int siteId, int pageId, int adWidth, int adHeight) {

		DebugLog.debugLog(ctx, "[MANPLUS]onReceiveCloseAd(MANPLUS-requestEnding()): Called~~!!");

		AdData ad = new AdData();
		// The fallback label here differs from the "appname" default used by the other request
		// methods.
		String appName = "QuickRec";
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_UNINSTALLED_PACKAGES);
			appName = (String) pm.getApplicationLabel(ai);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The (int) cast truncates the value from Utility.convertPixelsToDp, so for example 319.9
		// becomes 319.
		int adWidthDp = (int) Utility.convertPixelsToDp(ctx, adWidth);
		int adHeightDp = (int) Utility.convertPixelsToDp(ctx, adHeight);
		ad.major("adManEnding", "3", media, siteId, pageId, "http://www.storeurl.com", ctx.getPackageName(), appName, adWidthDp, adHeightDp);
		ad.isPermission("0");
		ad.setUserAgeLevel(1);

		adManEnding = new AdManView(ctx);

		adManEnding.setData(ad, new AdListener() {

			public void onAdSuccessCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 성공 콜백 ( 200 )

				isAdManEnding = true;

				Navimanager.getInstance().onAdSuccessCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
								((Activity) ctx).runOnUiThread(new Runnable() {

									public void run() {

										if("200".equals(code)) {
											// The dialog is built on the UI thread and uses the
											// original pixel sizes captured from requestEnding's
											// parameters.
											showEndingBanner(ctx, adWidth, adHeight);
										}
									}
								});
							}
						});
				
				DebugLog.debugLog(ctx, "[MANPLUS]onReceiveCloseAd(MANPLUS-SuccessCode): " + adSpace + " : " + adKey + " : " + code+ " : " + isAdManEnding);

			}

			public void onAdFailCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 실패 콜백
				
				DebugLog.debugLog(ctx, "[MANPLUS]onFailedToReceiveCloseAd(MANPLUS-FailCode): " + adSpace + " : " + adKey + " : " + code + " : "+ isAdManEnding);
				
				// Failure clears the flag and destroys the view but keeps the field set;
				// destroyEnding calls onDestroy again when it runs.
				isAdManEnding = false;
				adManEnding.onDestroy();

				Navimanager.getInstance().onAdFailCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			public void onAdErrorCode(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고수신 에러 콜백
				
				DebugLog.debugLog(ctx, "[MANPLUS]onFailedToReceiveCloseAd(MANPLUS-ErrorCode): " + adSpace + " : " + adKey + " : " + code + " : "+ isAdManEnding);
				
				// The error path clears the flag but, unlike failure, does not destroy
				// adManEnding.
				isAdManEnding = false;

				Navimanager.getInstance().onAdErrorCode(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			public void onAdEvent(Object view, String adSpace, final String adKey, final String code, final String detail) {
				// ===> 광고 이벤트 콜백
				if ("adclick".equals(adKey)) {
					// Clicking or closing the ad itself releases only the view; the dialog stays
					// open until a button calls destroyEnding.
					isAdManEnding = false;
					adManEnding.onDestroy();
				} else if ("close".equals(adKey)) {
					isAdManEnding = false;
					adManEnding.onDestroy();
				} else if ("imp".equals(adKey)) {

				}

				Navimanager.getInstance().onAdEvent(adKey, code, detail,
						new Handler() {

							public void dispatchMessage(Message msg) {
							}
						});
			}

			public void onPermissionSetting(Object view, String adSpace) {
				showSettingsAlert(ctx);
			}

		});

		adManEnding.request(new Handler());

	}

	/**
	 * The Message is delivered with dispatchMessage rather than sent to a queue, so the caller's
	 * override runs at once on the current thread; adKey "house" gives the free label and any
	 * other key, null included, the paid one.
	 */
	public void onAdSuccessCode(String adKey, String code, String detail, Handler result) {

		Message msg = new Message();

		if("house".equals(adKey)) {
			msg.obj = "onAdSuccessCode [ " + adKey + " ]" + " 광고 성공 : " + "무료";
			result.dispatchMessage(msg);
		}
		else {
			msg.obj = "onAdSuccessCode [ " + adKey + " ]" + " 광고 성공 : " + "유료";
			result.dispatchMessage(msg);
		}

	}
	/**
	 * The string code picks the label, for example "404" gives "onAdFailCode [ 404 ] NOAD"; a code
	 * matching no branch, null included, gets the "etc" label, so the handler is always called
	 * exactly once.
	 */
	public void onAdFailCode(String adKey, String code, String detail, Handler result) {
		Message msg = new Message();
		if("404".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] NOAD";
			result.dispatchMessage(msg);
		}
		else if("408".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] TIMEOUT";
			result.dispatchMessage(msg); 
		}
		else if("415".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] ERROR_PARSING";
			result.dispatchMessage(msg);
		}  
		else if("498".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] DUPLICATIONCALL";
			result.dispatchMessage(msg);
		} 
		else if("499".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] ERROR";
			result.dispatchMessage(msg);
		} 
		else if("501".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] ERROR_NOTSUPPORT_BROWSER";
			result.dispatchMessage(msg);
		} 
		else if("502".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] ERROR_NOTSUPPORT_IOS";
			result.dispatchMessage(msg);
		} 
		else if("503".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] ERROR_NOTSUPPORT_ANDROID";
			result.dispatchMessage(msg);     
		} 
		else if("405".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] NEEDSYNC";
			result.dispatchMessage(msg);
		} 
		else if("1000".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] DEVICE_NETWORK_ERROR";
			result.dispatchMessage(msg);
		}
		else if("408".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] DEVICE_RENDERING_TIMEOUT";
			result.dispatchMessage(msg);
		}
		else if("2000".equals(code)) {
			msg.obj = "onAdFailCode [ " + code + " ] DEVICE_SETTING_ERROR";
			result.dispatchMessage(msg);
		}
		
		else {
			msg.obj = "onAdFailCode [ " + code + " ] etc";
			result.dispatchMessage(msg);
		}
	}

	public void onAdErrorCode(String adKey, String errorcode, String detail, Handler result) {
		Message msg = new Message();
		// errorcode must be a decimal integer string; Integer.parseInt throws NumberFormatException
		// otherwise. Values outside -15 to -1 match no case and dispatch nothing.
		int code = Integer.parseInt(errorcode);
		// A matched code formats its label, for example "-8" gives "onAdErrorCode[ -8 ]
		// ERROR_TIMEOUT"; any exception from the parse propagates out into the listener callback
		// that called this method.
		switch(code){
		case -15:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_TOO_MANY_REQUESTS";
			result.dispatchMessage(msg);
			break;
		case -14:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_FILE_NOT_FOUND";
			result.dispatchMessage(msg);
			break;
		case -13:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_FILE";
			result.dispatchMessage(msg);
			break;
		case -12:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_BAD_URL";
			result.dispatchMessage(msg);
			break;
		case -11:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_FAILED_SSL_HANDSHAKE";
			result.dispatchMessage(msg);
			break;
		case -10:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_UNSUPPORTED_SCHEME";
			result.dispatchMessage(msg);
			break;
		case -9: 
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_REDIRECT_LOOP";
			result.dispatchMessage(msg);
			break;
		case -8:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_TIMEOUT";
			result.dispatchMessage(msg);
			break;
		case -7:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_IO";
			result.dispatchMessage(msg);
			break;
		case -6:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_CONNECT";
			result.dispatchMessage(msg);
			break;
		case -5:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_PROXY_AUTHENTICATION";
			result.dispatchMessage(msg);
			break;
		case -4:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_AUTHENTICATION";
			result.dispatchMessage(msg);
			break;
		case -3:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_UNSUPPORTED_AUTH_SCHEME";
			result.dispatchMessage(msg);
			break;
		case -2:
			msg.obj = "onAdErrorCode " + code + " ] ERROR_HOST_LOOKUP";
			result.dispatchMessage(msg);
			break;
		case -1:
			msg.obj = "onAdErrorCode[ " + code + " ] ERROR_UNKNOWN"; 
			result.dispatchMessage(msg);
			break;   	
		}
	} 
	/**
	 * Only the eleven listed keys dispatch; any other key, such as "ended" from the video ad,
	 * builds a message but never calls the handler.
	 */
	public void onAdEvent(String adKey, String code, String detail, Handler result) { 

		Message msg = new Message();
		 
		if("adclick".equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " CLICK";
			result.dispatchMessage(msg);
		}
		else if("close". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " CLOSE";
			result.dispatchMessage(msg); 
		}
		else if("complete". equals(adKey)) {   
			msg.obj = "onAdEvent[ " + adKey + " ]" + " COMPLETE";
			result.dispatchMessage(msg);
		}
		else if("imp". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " IMP";
			result.dispatchMessage(msg);
		}
		else if("skip". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " SKIP";
			result.dispatchMessage(msg);
		}
		else if("start". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " START";
			result.dispatchMessage(msg);
		}
		else if("firstQ". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " FIRSTQ";
			result.dispatchMessage(msg);
		}
		else if("midQ". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " MIDQ";
			result.dispatchMessage(msg);
		}
		else if("thirdQ". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " THIRDQ";
			result.dispatchMessage(msg);
		}
		else if("objshow". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " OBJSHOW";
			result.dispatchMessage(msg);
		}
		else if("objhide". equals(adKey)) {  
			msg.obj = "onAdEvent[ " + adKey + " ]" + " OBJHIDE"; 
			result.dispatchMessage(msg);
		}
	}

	// 위치정보 안내 Alert
	public void showSettingsAlert(final Context ctx){
		// Clicking "Settings" starts the application settings screen from ctx; starting an
		// activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is not set
		// here.
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

		builder.setTitle("GPS 사용유무셋팅");
		builder.setMessage("GPS 셋팅은 매체에서 구현필요.\n 매체구현단");

		builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog,int which) {
			Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
			ctx.startActivity(intent);
		} });

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
			dialog.cancel(); 
		}});

		builder.show(); 
	}

	/**
	 * Stacks the exit ad, a marquee title and a two-button row in a vertical layout and shows it
	 * in a dialog sized from them. For example, adHeight 500 with a 40-pixel title and a 100-pixel
	 * button row gives a window 640 pixels high and adWidth wide.
	 */
	public void showEndingBanner(final Context ctx, int adWidth, int adHeight){

		// Overwrites alertDialog, so only the newest dialog can be dismissed by destroyEnding.
		alertDialog = new AlertDialog.Builder(ctx).create();

		final Button btnCancel = new Button(ctx);
		btnCancel.setTextColor(Color.parseColor("#FFA500"));
		btnCancel.setBackgroundColor(Color.BLACK);
		btnCancel.setText(ctx.getResources().getText(R.string.alert_rename_cancel));
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons use weight 1 with WRAP_CONTENT width, so they share the row's leftover
		// width equally.
		lp2.weight = 1;
		btnCancel.setLayoutParams(lp2);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the ad and the dialog but leaves the Activity running.
				destroyEnding(ctx);
			}
		});

		final Button btnExit = new Button(ctx);
		btnExit.setText(ctx.getResources().getText(R.string.app_close));
		btnExit.setBackgroundColor(Color.BLACK);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		btnExit.setLayoutParams(lp);
		btnExit.setTextColor(Color.parseColor("#FFA500"));
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Exit releases the ad and dialog first, then finishes the Activity, which
				// requires ctx to be an Activity.
				destroyEnding(ctx);
				((Activity)ctx).finish();
			}
		});

		// UNSPECIFIED specs let the button report its natural height before it is attached. That
		// height fixes the button row's height below.
		btnExit.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		LinearLayout lnrButton = new LinearLayout(ctx);
		LinearLayout.LayoutParams lptemp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				btnExit.getMeasuredHeight());

		lnrButton.setLayoutParams(lptemp);
		// Setting the margin after setLayoutParams still takes effect, because the view holds this
		// same params object and has not been laid out yet.
		lptemp.topMargin = 20;
		lnrButton.setOrientation(LinearLayout.HORIZONTAL);

		lnrButton.addView(btnCancel);
		lnrButton.addView(btnExit);

		TextView txtTitle = new TextView(ctx);
		txtTitle.setSingleLine(true);
		txtTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		txtTitle.setTextColor(Color.parseColor("#FFA500"));
		// -1 repeats the marquee without end, and setSelected(true) is needed because a marquee
		// scrolls only while its view is selected or focused.
		txtTitle.setMarqueeRepeatLimit(-1);
		txtTitle.setSelected(true);
		txtTitle.setClickable(false);

		ViewGroup.LayoutParams txtparam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtTitle.setLayoutParams(txtparam);
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setText(ctx.getResources().getText(R.string.exit_close));

		// Both are measured while detached so that their heights can be added to adHeight in
		// addHeight below.
		txtTitle.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		lnrButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

		LinearLayout popupLayout = new LinearLayout(ctx);

		int addHeight = adHeight + txtTitle.getMeasuredHeight() + lnrButton.getMeasuredHeight();
		LinearLayout.LayoutParams lpLyRoot = new LinearLayout.LayoutParams(adWidth, addHeight);
		popupLayout.setGravity(Gravity.CENTER);
		popupLayout.setLayoutParams(lpLyRoot);
		popupLayout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout bannerArea = new LinearLayout(ctx);
		LinearLayout.LayoutParams lpBannerArea = new LinearLayout.LayoutParams(adWidth, adHeight);
		bannerArea.setLayoutParams(lpBannerArea);

		// adManEnding must have no parent at this point, because addView throws
		// IllegalStateException for a view that is already attached.
		bannerArea.addView(adManEnding);

		popupLayout.addView(bannerArea);

		popupLayout.addView(txtTitle);
		popupLayout.addView(lnrButton);

		// Starts from the dialog's current window attributes, then overrides the dim amount and
		// the size; with FLAG_DIM_BEHIND set below, 0.5 darkens the screen behind the dialog by
		// half.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(alertDialog.getWindow().getAttributes());
		params.dimAmount=0.5f;
		params.width = adWidth;
		params.height = addHeight;

		Window window = alertDialog.getWindow();

		// The size, dim flag and content view are applied after show(), and setContentView
		// replaces the AlertDialog's own layout with popupLayout.
		alertDialog.show();
		window.setAttributes(params);
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		alertDialog.setContentView(popupLayout);

	}


}

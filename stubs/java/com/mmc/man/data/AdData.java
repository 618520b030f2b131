// Stand-in for the MAN SDK's ad request data (com.mmc.man.data.AdData), which no registry here
// serves: it keeps what its setters get and hands it back through the getters MzWebView reads.
// Values that no setter gives are public fields with plain defaults.
package com.mmc.man.data;

public class AdData {
    private String id = "";
    private String apiMode = "";            // "1" banner, "2" interstitial, "3" ending, "4" movie
    private int publisherCode;
    private int mediaCode;
    private int sectionCode;
    private String storeUrl = "";
    private String appId = "";
    private String appName = "";
    private int adAreaWidth;
    private int adAreaHeight;

    private int userAgeLevel;
    private String permission = "0";
    private String apiModule = "0";
    private String apiModuleVersion = "0";
    private String isCloseShow = "-1";      // "-1": the ad type decides
    private String isInLayout = "0";
    private String popup = "";

    // movie(...)
    private String ghostColor = "";
    private String cellular = "";
    private String autoPlay = "1";
    private String durationForScript = "";
    private String clickFullArea = "0";
    private String skipBtnShow = "1";
    private String autoReplay = "0";

    public String sms = "1";
    public String tel = "1";
    public String calendar = "1";
    public String storePicture = "1";
    public String inlineVideo = "1";
    public String requestmode = "real";
    public String serverType = "";
    public String sdkType = "0";
    public String muted = "0";
    public String soundBtnShow = "1";
    public String clickBtnShow = "1";
    public String elementMode = "0";

    public void major(String id, String apiMode, int publisherCode, int mediaCode, int sectionCode, String storeUrl,
                      String appId, String appName, int width, int height) {
        this.id = id;
        this.apiMode = apiMode;
        this.publisherCode = publisherCode;
        this.mediaCode = mediaCode;
        this.sectionCode = sectionCode;
        this.storeUrl = storeUrl;
        this.appId = appId;
        this.appName = appName;
        this.adAreaWidth = width;
        this.adAreaHeight = height;
    }

    public void movie(String ghostColor, String cellular, String autoPlay, String duration, String clickFullArea,
                      String skipBtnShow, String autoReplay) {
        this.ghostColor = ghostColor;
        this.cellular = cellular;
        this.autoPlay = autoPlay;
        this.durationForScript = duration;
        this.clickFullArea = clickFullArea;
        this.skipBtnShow = skipBtnShow;
        this.autoReplay = autoReplay;
    }

    public void setUserAgeLevel(int userAgeLevel) {
        this.userAgeLevel = userAgeLevel;
    }

    public void isPermission(String permission) {
        this.permission = permission;
    }

    public void setApiModule(String apiModule, String apiModuleVersion) {
        this.apiModule = apiModule;
        this.apiModuleVersion = apiModuleVersion;
    }

    public void setIsCloseShow(String isCloseShow) {
        this.isCloseShow = isCloseShow;
    }

    public void setIsInLayout(String isInLayout) {
        this.isInLayout = isInLayout;
    }

    public void setPopup(String popup) {
        this.popup = popup;
    }

    public String getId() { return id; }
    public String getApiMode() { return apiMode; }
    public String getAppId() { return appId; }
    public int getAdAreaWidth() { return adAreaWidth; }
    public int getAdAreaHeight() { return adAreaHeight; }
    public String getApiModule() { return apiModule; }
    public String getIsCloseShow() { return isCloseShow; }
    public String getDurationForScript() { return durationForScript; }
    public String getAutoPlay() { return autoPlay; }
    public String getAutoReplay() { return autoReplay; }
    public String getClickFullArea() { return clickFullArea; }
    public String getSkipBtnShow() { return skipBtnShow; }
    public String getSms() { return sms; }
    public String getTel() { return tel; }
    public String getCalendar() { return calendar; }
    public String getStorePicture() { return storePicture; }
    public String getInlineVideo() { return inlineVideo; }
    public String getRequestmode() { return requestmode; }
    public String getServerType() { return serverType; }
    public String getSdkType() { return sdkType; }
    public String getMuted() { return muted; }
    public String getSoundBtnShow() { return soundBtnShow; }
    public String getClickBtnShow() { return clickBtnShow; }
    public String getElementMode() { return elementMode; }
}

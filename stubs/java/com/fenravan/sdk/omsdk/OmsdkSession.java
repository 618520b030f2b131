// Stand-in for the Open Measurement SDK session that MzWebView reports video events to, which no
// registry here serves: it only logs each event.
package com.fenravan.sdk.omsdk;

import com.mmc.common.MzLog;

public class OmsdkSession {

    public void start(float volume, String duration) {
        MzLog.d("omsdk : start volume " + volume + " duration " + duration);
    }

    public void firstQuartile() {
        MzLog.d("omsdk : firstQuartile");
    }

    public void midpoint() {
        MzLog.d("omsdk : midpoint");
    }

    public void thirdQuartile() {
        MzLog.d("omsdk : thirdQuartile");
    }

    public void complete() {
        MzLog.d("omsdk : complete");
    }

    public void skip() {
        MzLog.d("omsdk : skip");
    }

    public void click() {
        MzLog.d("omsdk : click");
    }

    public void volumeChange(float volume) {
        MzLog.d("omsdk : volumeChange " + volume);
    }

    public void pause() {
        MzLog.d("omsdk : pause");
    }

    public void resume() {
        MzLog.d("omsdk : resume");
    }

    public void finish() {
        MzLog.d("omsdk : finish");
    }
}

package com.talberen.quickrec.lame;

public class LameUtil {
    static {
        // Loads the native library before any native method can run; if it is missing, class
        // initialization fails.
        System.loadLibrary("mp3lame");
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean getDebug() {
        return sDebug;
    }

    /**
     * Off by default; LogUtil writes only when this is true.
     */
    private static boolean sDebug = false;

    /**
     * pcm 编码成 mp3
     *
     * @param bufferLeft  左声道 pcm数据
     * @param bufferRight 右声道 pcm数据
     * @param samples     采样数
     * @param mp3buf      转换之后的mp3字节数组
     */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    /**
     * 释放资源
     */
    public static native void close();

    public static native void closeWithFile(String path);

    /**
     * 初始化
     *
     * @param inSampleRate   录音时的采样频率
     * @param outChannel     输出 mp3 的声道数
     * @param outSampleRate  输出 mp3 的采样频率
     * @param quality        输出 mp3 的质量指数
     * @param bitrate_k      比特率
     */
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int quality, int bitrate_k);

    /**
     * 写入到MP3 文件
     */
    public static native int flush(byte[] mp3buf);

    /**
     * Without a listener, the state is only logged.
     */
    public static void lameWriteCloseCallback(boolean state) {
        LogUtil.LOG_D(LameUtil.class, state + "");
        if (null != mLameWriteCallBack)
            mLameWriteCallBack.lameWriteCallBack(state);
    }

    public static void lameWriteCloseCallback(String state) {
        LogUtil.LOG_D(LameUtil.class, state + "");
        if (null != mLameWriteCallBack)
            mLameWriteCallBack.lameWriteCallBack(state);
    }

    /**
     * One static listener; setting a new one replaces the old, and null stops forwarding.
     */
    private static LameWriteFinishCall mLameWriteCallBack = null;

    public static void setLameCallback(LameWriteFinishCall tLameWriteCallBack) {
        mLameWriteCallBack = tLameWriteCallBack;
    }

    public interface LameWriteFinishCall {
        void lameWriteCallBack(boolean isOpen);

        void lameWriteCallBack(String state);
    }
}

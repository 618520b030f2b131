// JNI glue for com.talberen.quickrec.lame.LameUtil on top of libmp3lame.
#include <jni.h>
#include <stdio.h>
#include <lame/lame.h>

static lame_global_flags *glf = NULL;

JNIEXPORT void JNICALL Java_com_talberen_quickrec_lame_LameUtil_init(JNIEnv *env, jclass cls,
        jint inSampleRate, jint outChannel, jint outSampleRate, jint quality, jint bitrate_k) {
    glf = lame_init();
    lame_set_in_samplerate(glf, inSampleRate);
    lame_set_num_channels(glf, outChannel);
    lame_set_out_samplerate(glf, outSampleRate);
    lame_set_brate(glf, bitrate_k);
    lame_set_quality(glf, quality);
    lame_init_params(glf);
}

JNIEXPORT jint JNICALL Java_com_talberen_quickrec_lame_LameUtil_encode(JNIEnv *env, jclass cls,
        jshortArray bufferLeft, jshortArray bufferRight, jint samples, jbyteArray mp3buf) {
    jshort *left = (*env)->GetShortArrayElements(env, bufferLeft, NULL);
    jshort *right = (*env)->GetShortArrayElements(env, bufferRight, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    jsize outSize = (*env)->GetArrayLength(env, mp3buf);
    // With one channel LAME reads only the left buffer.
    int result = lame_encode_buffer(glf, left, right, samples, (unsigned char *) out, outSize);
    (*env)->ReleaseShortArrayElements(env, bufferLeft, left, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, bufferRight, right, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_talberen_quickrec_lame_LameUtil_flush(JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    jsize outSize = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_flush(glf, (unsigned char *) out, outSize);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT void JNICALL Java_com_talberen_quickrec_lame_LameUtil_close(JNIEnv *env, jclass cls) {
    lame_close(glf);
    glf = NULL;
}

// Writes the LAME/Xing tag into the first frame of the finished file, then reports through
// LameUtil.lameWriteCloseCallback(boolean).
JNIEXPORT void JNICALL Java_com_talberen_quickrec_lame_LameUtil_closeWithFile(JNIEnv *env, jclass cls, jstring path) {
    const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *fp = fopen(cpath, "rb+");
    (*env)->ReleaseStringUTFChars(env, path, cpath);
    jboolean ok = JNI_FALSE;
    if (fp != NULL) {
        lame_mp3_tags_fid(glf, fp);
        ok = fclose(fp) == 0 ? JNI_TRUE : JNI_FALSE;
    }
    jmethodID callback = (*env)->GetStaticMethodID(env, cls, "lameWriteCloseCallback", "(Z)V");
    (*env)->CallStaticVoidMethod(env, cls, callback, ok);
}

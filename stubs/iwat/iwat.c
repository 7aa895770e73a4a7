/*
 * iwat.c - a stand-in for the app's OCR library libIWAT (loaded by NativePro as "IWAT").
 * It does no OCR of its own: it turns the Bitmap into 8-bit grey, rejects blurred
 * pictures, and hands the reading to Tesseract through its public C API (tesseract/capi.h).
 *
 * Results of ImageProcessing: the voucher number (10 to 20 digits), "focus" (picture
 * blurred) or "scan" (nothing found yet, or no engine).
 *
 * Build: gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *            stubs/iwat/iwat.c -ltesseract -o target/native/libIWAT.so
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>

#define VOUCHER_MIN_DIGITS 10
#define VOUCHER_MAX_DIGITS 20

/*
 * Blur test: variance of the 4-neighbour Laplacian of the grey picture. A flat or
 * defocused picture has almost no second-derivative energy (a flat grey frame gives ~0,
 * even after the app's JPEG and RGB_565 steps), while sharp black print on white gives
 * edge responses of hundreds of grey levels and a variance in the thousands even when the
 * digits cover only a small part of the crop. 100 is the usual rule of thumb for 8-bit
 * pictures and sits well between the two.
 */
#define BLUR_THRESHOLD 100.0

/* Whether the last reading was a voucher number; stopCamera acts on it once. */
static int last_was_voucher = 0;

static double laplacian_variance(const unsigned char *g, int w, int h)
{
    double sum = 0.0, sum2 = 0.0;
    long n = 0;
    int x, y;

    if (w < 3 || h < 3)
        return 0.0;
    for (y = 1; y < h - 1; y++) {
        for (x = 1; x < w - 1; x++) {
            const unsigned char *p = g + (long)y * w + x;
            double l = (double)p[-1] + p[1] + p[-w] + p[w] - 4.0 * p[0];
            sum += l;
            sum2 += l * l;
            n++;
        }
    }
    sum /= n;
    return sum2 / n - sum * sum;
}

/*
 * The core: reads a grey picture (one byte a pixel, rows of w bytes) and writes
 * "focus", "scan" or the voucher digits into out (size n > VOUCHER_MAX_DIGITS).
 */
static const char *iwat_read_grey(TessBaseAPI *api, const unsigned char *grey,
                                  int w, int h, char *out, size_t n)
{
    char *text;
    const char *s;
    size_t digits = 0;
    int too_many = 0;

    last_was_voucher = 0;
    strncpy(out, "scan", n);
    if (api == NULL || grey == NULL || w <= 0 || h <= 0)
        return out;

    if (laplacian_variance(grey, w, h) < BLUR_THRESHOLD) {
        strncpy(out, "focus", n);
        return out;
    }

    TessBaseAPISetImage(api, grey, w, h, 1, w);
    TessBaseAPISetSourceResolution(api, 300); /* no dpi in a Bitmap; silences a warning */
    text = TessBaseAPIGetUTF8Text(api);
    if (text != NULL) {
        for (s = text; *s; s++) {
            if (*s >= '0' && *s <= '9') {
                if (digits < VOUCHER_MAX_DIGITS)
                    out[digits] = *s;
                else
                    too_many = 1;
                digits++;
            }
        }
        TessDeleteText(text);
    }
    TessBaseAPIClear(api);

    if (!too_many && digits >= VOUCHER_MIN_DIGITS) {
        out[digits] = '\0';
        last_was_voucher = 1;
    } else {
        strncpy(out, "scan", n);
    }
    return out;
}

JNIEXPORT jlong JNICALL
Java_com_torrero_loadup_NativePro_nativeCreateObject(JNIEnv *env, jclass cls, jstring path)
{
    TessBaseAPI *api;
    const char *cpath = NULL;
    int rc;

    (void)cls;
    last_was_voucher = 0;
    if (path != NULL) {
        cpath = (*env)->GetStringUTFChars(env, path, NULL);
        if (cpath == NULL)
            return 0;
    }
    api = TessBaseAPICreate();
    if (api == NULL) {
        if (cpath != NULL)
            (*env)->ReleaseStringUTFChars(env, path, cpath);
        return 0;
    }
    rc = TessBaseAPIInit3(api, cpath, "heb");
    if (cpath != NULL)
        (*env)->ReleaseStringUTFChars(env, path, cpath);
    if (rc != 0) {
        TessBaseAPIDelete(api);
        return 0;
    }
    TessBaseAPISetVariable(api, "tessedit_char_whitelist", "0123456789");
    TessBaseAPISetPageSegMode(api, PSM_SINGLE_LINE);
    return (jlong)(intptr_t)api;
}

JNIEXPORT jstring JNICALL
Java_com_torrero_loadup_NativePro_ImageProcessing(JNIEnv *env, jclass cls, jlong handle, jobject bmp)
{
    TessBaseAPI *api = (TessBaseAPI *)(intptr_t)handle;
    char out[VOUCHER_MAX_DIGITS + 8];
    jclass bc;
    jmethodID mw, mh, mp;
    jint w, h;
    jintArray arr;
    jint *px;
    unsigned char *grey;
    long i, count;

    (void)cls;
    last_was_voucher = 0;
    if (api == NULL || bmp == NULL)
        return (*env)->NewStringUTF(env, "scan");

    bc = (*env)->GetObjectClass(env, bmp);
    mw = (*env)->GetMethodID(env, bc, "getWidth", "()I");
    mh = mw ? (*env)->GetMethodID(env, bc, "getHeight", "()I") : NULL;
    mp = mh ? (*env)->GetMethodID(env, bc, "getPixels", "([IIIIIII)V") : NULL;
    if (mp == NULL)
        return NULL; /* NoSuchMethodError pending */
    w = (*env)->CallIntMethod(env, bmp, mw);
    h = (*env)->CallIntMethod(env, bmp, mh);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    if (w <= 0 || h <= 0)
        return (*env)->NewStringUTF(env, "scan");

    count = (long)w * h;
    arr = (*env)->NewIntArray(env, (jsize)count);
    if (arr == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, bmp, mp, arr, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env))
        return NULL;

    grey = malloc((size_t)count);
    px = (*env)->GetIntArrayElements(env, arr, NULL);
    if (grey == NULL || px == NULL) {
        free(grey);
        if (px != NULL)
            (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
        return (*env)->NewStringUTF(env, "scan");
    }
    for (i = 0; i < count; i++) {
        unsigned int c = (unsigned int)px[i]; /* ARGB */
        unsigned int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
        grey[i] = (unsigned char)((77 * r + 150 * g + 29 * b + 128) >> 8); /* BT.601 luma */
    }
    (*env)->ReleaseIntArrayElements(env, arr, px, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);

    iwat_read_grey(api, grey, w, h, out, sizeof out);
    free(grey);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT void JNICALL
Java_com_torrero_loadup_NativePro_nativeDestroyObject(JNIEnv *env, jclass cls, jlong handle)
{
    TessBaseAPI *api = (TessBaseAPI *)(intptr_t)handle;

    (void)env;
    (void)cls;
    if (api == NULL)
        return;
    TessBaseAPIEnd(api);
    TessBaseAPIDelete(api);
}

JNIEXPORT void JNICALL
Java_com_torrero_loadup_ui_ScanFragment_stopCamera(JNIEnv *env, jobject thiz)
{
    jclass c;
    jmethodID m;

    if (!last_was_voucher || thiz == NULL)
        return;
    last_was_voucher = 0; /* once per voucher reading */
    c = (*env)->GetObjectClass(env, thiz);
    m = (*env)->GetMethodID(env, c, "stopcamPreview", "()V");
    if (m == NULL)
        return; /* NoSuchMethodError pending */
    (*env)->CallVoidMethod(env, thiz, m);
}

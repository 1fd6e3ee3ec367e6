/*
 * Stand-in written for this project for the vendor's native image refiner library
 * (libYTImageRefiner), which is not available. It implements the JNI methods of
 * com.tencent.youtu.sdk.ocr.imagerefiner.jni.ImageRefinerNative in plain C:
 *   nativeInit        forgets the kept crop;
 *   nativeYUV2RGB     keeps the luma (Y plane) of a crop of an NV21 frame;
 *   nativeBlurDetect  sharpness 0..1 = mean of min(|4-neighbour Laplacian|, 32) over the
 *                     crop's interior pixels, divided by 10, clamped to 1;
 *   nativeDetectFrame bounding box of the bright card (row/column projections of pixels at
 *                     or above the mid-level between the crop's min and max luma).
 * State lives in static variables; one caller thread at a time.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libYTImageRefiner.so image_refiner.c
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define LAPLACE_CAP 32     /* one pixel's |Laplacian| counts at most this much */
#define BLUR_SCALE 10.0    /* capped mean that maps to a score of 1 */
#define MIN_CONTRAST 40    /* max - min luma needed to look for a card */
#define LINE_PERCENT 10    /* a row/column belongs to the card if >= 10% of it is bright */
#define MIN_BOX_PERCENT 1  /* boxes under 1% of the crop area count as no card */

static unsigned char *crop = NULL;  /* luma of the crop, cropW x cropH, row-major */
static int cropW, cropH, cropLeft, cropTop;

static void forget_crop(void) {
    free(crop);
    crop = NULL;
    cropW = cropH = cropLeft = cropTop = 0;
}

JNIEXPORT void JNICALL Java_com_tencent_youtu_sdk_ocr_imagerefiner_jni_ImageRefinerNative_nativeInit(
        JNIEnv *env, jclass cls) {
    forget_crop();
}

JNIEXPORT void JNICALL Java_com_tencent_youtu_sdk_ocr_imagerefiner_jni_ImageRefinerNative_nativeYUV2RGB(
        JNIEnv *env, jclass cls, jbyteArray yuv, jint width, jint height,
        jint left, jint top, jint right, jint bottom) {
    forget_crop();
    if (yuv == NULL || width <= 0 || height <= 0) return;
    if ((long long) (*env)->GetArrayLength(env, yuv) < (long long) width * height) return;
    if (left < 0) left = 0;
    if (top < 0) top = 0;
    if (right > width) right = width;
    if (bottom > height) bottom = height;
    if (right <= left || bottom <= top) return;

    int w = right - left, h = bottom - top;
    unsigned char *buf = malloc((size_t) w * h);
    if (buf == NULL) return;
    for (int y = 0; y < h; y++)  /* copy one row of the Y plane at a time */
        (*env)->GetByteArrayRegion(env, yuv, (jsize) ((long long) (top + y) * width + left), w,
                                   (jbyte *) (buf + (size_t) y * w));
    crop = buf;
    cropW = w;
    cropH = h;
    cropLeft = left;
    cropTop = top;
}

JNIEXPORT jdouble JNICALL Java_com_tencent_youtu_sdk_ocr_imagerefiner_jni_ImageRefinerNative_nativeBlurDetect(
        JNIEnv *env, jclass cls) {
    if (crop == NULL || cropW < 3 || cropH < 3) return 0.0;
    long long sum = 0;
    for (int y = 1; y < cropH - 1; y++) {
        const unsigned char *p = crop + (size_t) y * cropW;
        for (int x = 1; x < cropW - 1; x++) {
            int lap = 4 * p[x] - p[x - 1] - p[x + 1] - p[x - cropW] - p[x + cropW];
            if (lap < 0) lap = -lap;
            sum += lap < LAPLACE_CAP ? lap : LAPLACE_CAP;
        }
    }
    double mean = (double) sum / ((double) (cropW - 2) * (cropH - 2));
    double score = mean / BLUR_SCALE;
    return score > 1.0 ? 1.0 : score;
}

JNIEXPORT void JNICALL Java_com_tencent_youtu_sdk_ocr_imagerefiner_jni_ImageRefinerNative_nativeDetectFrame(
        JNIEnv *env, jclass cls, jintArray corners, jdouble scaleA, jdouble scaleB, jint mode) {
    if (corners == NULL || (*env)->GetArrayLength(env, corners) < 8) return;
    jint out[8] = {0, 0, 0, 0, 0, 0, 0, 0};
    int *rows = NULL, *cols = NULL;
    size_t n = (size_t) cropW * cropH;
    if (crop == NULL) goto done;

    int lo = 255, hi = 0;
    for (size_t i = 0; i < n; i++) {
        if (crop[i] < lo) lo = crop[i];
        if (crop[i] > hi) hi = crop[i];
    }
    if (hi - lo < MIN_CONTRAST) goto done;
    int threshold = (lo + hi + 1) / 2;

    rows = calloc(cropH, sizeof(int));  /* bright pixels per row */
    cols = calloc(cropW, sizeof(int));  /* bright pixels per column */
    if (rows == NULL || cols == NULL) goto done;
    for (int y = 0; y < cropH; y++)
        for (int x = 0; x < cropW; x++)
            if (crop[(size_t) y * cropW + x] >= threshold) { rows[y]++; cols[x]++; }

    int x0 = -1, x1 = -1, y0 = -1, y1 = -1;
    for (int x = 0; x < cropW; x++)
        if (cols[x] * 100 >= cropH * LINE_PERCENT) { if (x0 < 0) x0 = x; x1 = x; }
    for (int y = 0; y < cropH; y++)
        if (rows[y] * 100 >= cropW * LINE_PERCENT) { if (y0 < 0) y0 = y; y1 = y; }
    if (x0 < 0 || y0 < 0) goto done;
    if ((double) (x1 - x0 + 1) * (y1 - y0 + 1) * 100 < (double) n * MIN_BOX_PERCENT) goto done;

    x0 += cropLeft; x1 += cropLeft; y0 += cropTop; y1 += cropTop;
    out[0] = x0; out[1] = y0;  /* top-left */
    out[2] = x1; out[3] = y0;  /* top-right */
    out[4] = x1; out[5] = y1;  /* bottom-right */
    out[6] = x0; out[7] = y1;  /* bottom-left */
done:
    free(rows);
    free(cols);
    (*env)->SetIntArrayRegion(env, corners, 0, 8, out);
}

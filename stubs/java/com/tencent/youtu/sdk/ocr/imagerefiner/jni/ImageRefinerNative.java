/*
 * Stand-in written for this project for the vendor's native image refiner library
 * (libYTImageRefiner), which is not available. It declares the JNI entry points the app
 * calls; the matching small C implementation is stubs/native/image_refiner.c. It keeps the
 * luma of a cropped NV21 preview frame, scores its sharpness (0..1) and finds the bounding
 * box of a bright card in it. The caller loads the "YTImageRefiner" library itself.
 */
package com.tencent.youtu.sdk.ocr.imagerefiner.jni;

public class ImageRefinerNative {

    /** Forgets the crop kept by the previous frame. */
    public static native void nativeInit();

    /** Keeps the luma of the crop (left, top, right, bottom) of an NV21 frame of width x height. */
    public static native void nativeYUV2RGB(byte[] yuv, int width, int height, int left, int top, int right, int bottom);

    /** Sharpness of the kept crop, 0 (blurred or nothing kept) to 1 (sharp). */
    public static native double nativeBlurDetect();

    /** Writes the bright card's corners (x,y clockwise from top-left, frame coordinates) or eight zeros. */
    public static native void nativeDetectFrame(int[] corners, double scaleA, double scaleB, int mode);
}

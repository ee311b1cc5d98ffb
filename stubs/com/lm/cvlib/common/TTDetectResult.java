package com.lm.cvlib.common;

/**
 * Stand-in for the face-landmark SDK's result of one detection (the native SDK is not here).
 * resultCode 0 means the detection ran; the background mask, when there is one, is
 * BgMask_W x BgMsk_H bytes.
 */
public class TTDetectResult {
    public static int BgMask_W;
    public static int BgMsk_H;

    public int resultCode;
    public int faceCount;
    public int faceExtraCount;
    public int handCount;
    public long cvResultHandle;
    public TTFaceInfoBase[] faceInfoBases = new TTFaceInfoBase[0];
    public TTFaceInfoExtra[] faceInfoExtras = new TTFaceInfoExtra[0];
    public TTHand[] hands = new TTHand[0];
    public boolean hasCvBgMask;
    public byte[] cvBagMask;
}

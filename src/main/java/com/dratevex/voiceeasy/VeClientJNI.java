/*
 * Loads the stlport_shared and then the vemedia native libraries when the class is first
 * initialized, and declares the native entry points into them. The media methods set up and tear
 * down audio and video, switch speaker and mic, and drive the camera, while codec settings go down
 * as flat lists of primitives. The SIP methods start the stack with sipInit, which hands native
 * code the VeClientJNICallBack that receives its events, then register accounts and place, answer,
 * reject and hang up calls by integer ids.
 */
package com.dratevex.voiceeasy;

import android.util.Log;

public class VeClientJNI
{
    static
    {
      try 
      {
        Log.d("VeClientJNI", "Loading VeClientJNI...");
        System.loadLibrary("stlport_shared");
        System.loadLibrary("vemedia");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }

    public VeClientJNI()
    {
    }

    public native boolean mediaInit(Object context);
    public native boolean mediaUnInit();
    public native boolean mediaSendVie();
    public native boolean mediaStopVie();
    public native boolean mediaSetSpeaker(boolean enable);
    public native boolean mediaSetMic(boolean enable);
    public native boolean mediaOpenCam(int camId);
    public native boolean mediaCamRot(int rot);
    public native boolean mediaCloseCam();
    public native boolean SipSendDtmf(int callId, int dtmfNum);

    /**
     * Native code reads these fourteen values by position; neighbouring ints such as the four
     * protch values can be swapped with no type error, so callers must keep exactly this order.
     */
    public native boolean SetAudioCodecParam(int audioPt, int clockRate,
        int btRate, int channels, int protch0, int protch1, int protch2,
        int protch3, boolean bDtxDisable, int ptime, int vieEnable,
        int payloadType, boolean bVadDisable, boolean bNomralFilterDisable);

    public native boolean SetVideoCodecParam(int codecType, int maxBitRate,
        int minBitRate, int avgBitRate, int maxFps, int sizeLevel,
        int customWidth, int customHeight, int startQuality,
        int maxIFrameInterval, int nGop, boolean bInVieConfig, boolean bMultiSlice,
        boolean bLossRecoveryIDR, boolean bEnableWxH,
        boolean bGmuVie, boolean bReserved);

    /* sip */
    public native boolean sipInit(Object context, VeClientJNICallBack NativeSipCb, boolean bFront, boolean bVideoEnable);
    public native boolean sipDeInit();
    public native boolean sipAccDel(int accId);
    public native int sipReg(String ip, String userName, String password);
    public native boolean sipUnReg(int accId);
    public native int sipCall(int accId, String number, String phoneNumber, String orderId, String paramTel, String[] keys, String[] values);
    public native boolean sipAnsCall(int curCallId);
    public native boolean sipRejCall(int curCallId);
    public native boolean sipHangCall(int curCallId);
};

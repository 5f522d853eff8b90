// Stand-in for the camera P2P SDK's IAVListener: frame and message callbacks of a CamObj.
package com.example.samplesep2p_appsdk;

import android.graphics.Bitmap;

public interface IAVListener {

    void updateFrameInfo(Object obj, int nWidth, int nHeigh);

    void updateBmpFrame(Object obj, byte[] rawVideoData, Bitmap bmp);

    void updateMsg(Object obj, int nMsgType, byte[] pMsg, int nMsgSize, int pUserData);
}

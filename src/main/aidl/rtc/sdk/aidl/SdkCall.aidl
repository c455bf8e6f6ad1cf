package rtc.sdk.aidl;

import rtc.sdk.aidl.CallNotify;

interface SdkCall {
    void setNotify(CallNotify l);
    void accept(int ctype);
    void hangup();
    void release();
    void sendDTMF(char c);
    String getInfo();
    void muteMic(int bMute);
}

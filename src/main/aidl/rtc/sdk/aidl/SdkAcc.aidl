package rtc.sdk.aidl;

import rtc.sdk.aidl.AccNotify;
import rtc.sdk.aidl.SdkCall;

interface SdkAcc {
    boolean registerFull(String jsonConfig);
    void release();
    void setNotify(AccNotify l);
    SdkCall newCall(String jsonConfig);
    void hangupAll();
    void optGroupVoice(int opt, String jsonString);
}

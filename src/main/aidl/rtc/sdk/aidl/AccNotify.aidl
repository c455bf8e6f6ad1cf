package rtc.sdk.aidl;

import rtc.sdk.aidl.SdkCall;

interface AccNotify {
    void onRegister(int nStatus, String desp, int expiresAt);
    void onNewCall(SdkCall call);
    void onRspGroupCall(int agrType, String res);
    void onGroupCall(SdkCall call);
    void onNtyGroupCall(String res);
}

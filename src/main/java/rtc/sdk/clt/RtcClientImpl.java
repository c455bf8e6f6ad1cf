/*
 * Client entry point that gets the SDK ready for use and fits video settings to the device before
 * passing options to the native layer. initialize fetches the server address on a background
 * thread and, when the JSON code is "0", binds SdkService. isInitialized checks the binder that
 * mConnection stores, so createDevice returns null until that bind completes. setVideoAttr parses
 * width, height and frame rate, times a CPU probe once, and then lowers resolution or frame rate
 * using a device list, core count, maximum CPU frequency and the measured time. Log, codec and
 * video attribute settings all reach the native layer through JniLib.OptVal, while enableSpeaker
 * works on the AudioManager directly.
 */
package rtc.sdk.clt;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import jni.http.HttpManager;
import jni.http.HttpResult;
import jni.sip.JniLib;
import jni.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;
import rtc.sdk.common.UuID;
import rtc.sdk.iface.ClientListener;
import rtc.sdk.iface.DeviceListener;
import rtc.sdk.iface.RtcClient;
import rtc.sdk.impl.SdkService;

public class RtcClientImpl implements RtcClient
{
    private static final String TAG = "RtcClientImpl";
    Context         mCtx = null;
    /**
     * Set by onServiceConnected and cleared on disconnect or release; isInitialized only tests
     * whether this is non-null.
     */
    IBinder         mSvr = null;
    ClientListener  mListener;
    
    /**
     * Total milliseconds summed over all CPU probes in one evaluation. It is compared against
     * RtcConst.CPUThresholdMax and against the 500 and 550 cut-offs in DowngradeVideoFramerate.
     */
    int diff_ms = 0;
    /**
     * Count of finished probes; setVideoAttr waits until it reaches 10 and resets it to 0 at the
     * end.
     */
    int test_num = 0;
    /**
     * Once true, later setVideoAttr calls skip the probe and reuse the diff_ms from the first run.
     */
    boolean cpuEvaluated = false;
    /**
     * Filled by parseVideoAttr from the latest attribute string given to setVideoAttr;
     * DowngradeVideoFramerate rebuilds attributes from width and height.
     */
    int width;
    int height;
    int frameRate;
    
    public RtcClientImpl()
    {
    }

    ServiceConnection mConnection = new ServiceConnection()
    {
        // Stores the binder first, so isInitialized is already true when the listener hears
        // onInit(0).
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mSvr = service;
            if(mListener != null)
                mListener.onInit(0);
        }

        // Reports -1 while mSvr still holds the old binder, then clears it, so createDevice starts
        // returning null.
        public void onServiceDisconnected(ComponentName className)
        {
            if(mListener != null)
                mListener.onInit(-1);
            mSvr = null;
        }
    };

    /**
     * Returns 0 at once; the real outcome arrives through the listener. A successful bind gives
     * onInit(0) from mConnection, and an empty body or a nonzero code gives onInit with the HTTP
     * status. A JSONException is only printed, so in that case the listener hears nothing.
     */
    @Override
    public int initialize(final Context inContext, ClientListener inListener)
    {
        mCtx = inContext;
        mListener = inListener;

        // The device identifier is stored globally in RtcConst before any network work starts.
        RtcConst.userTerminalSN = UuID.getInstance().getUDID(inContext);
        Utils.PrintLog(5, TAG, "initialize userTerminalSN:" + RtcConst.userTerminalSN);
        
        new Thread(){
            public void run()
            {
                super.run();
                // getServerAddress returns its result directly, so the lookup runs on this thread
                // rather than the caller's.
                HttpResult ret = HttpManager.getInstance().getServerAddress();
                Utils.PrintLog(5, TAG, "getServerAddress status:" + ret.getStatus());
                String params = (String)ret.getObject();
                if( params != null && !params.equals("") )
                {
                    try {
                        JSONObject jsonrsp = new JSONObject(params);
                        // getString throws JSONException when code or reason is missing, which
                        // lands in the catch below without any callback.
                        String code = jsonrsp.getString("code");
                        String reason = jsonrsp.getString("reason");
                        Utils.PrintLog(5, TAG, "getServerAddress code:" + code + " reason:" + reason);
                        if( code.equals("0"))
                        {
                            // BIND_AUTO_CREATE starts SdkService if needed; success is reported
                            // later by onServiceConnected, not here.
                            inContext.bindService(new Intent(inContext, SdkService.class), mConnection,
                                    Context.BIND_AUTO_CREATE);
                        }
                        else
                        {
                            if(mListener != null)
                                mListener.onInit(ret.getStatus());
                            Utils.PrintLog(5, TAG, "获取服务器地址失败 ["+"status:"+ret.getStatus()+"]"
                                    + ret.getErrorMsg());
                        }
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                }
                else
                {
                    if(mListener != null)
                        mListener.onInit(ret.getStatus());
                    Utils.PrintLog(5, TAG, "获取服务器地址失败:"+ ret.getStatus());
                }
            }
        }.start();

        return 0;
    }
    
    @Override
    public boolean isInitialized()
    {
        return mSvr != null;
    }
    
    @Override
    public DeviceImpl createDevice(String parameters, DeviceListener inListener)
    {
        // Returns null until the service is bound, for example right after initialize returns but
        // before onServiceConnected runs.
        if(!isInitialized())
            return null;
        return new DeviceImpl(parameters, inListener);
    }
    
    @Override
    public void release()
    {
        // Unbinds only when bound; the binder, context and listener are cleared either way.
        if(isInitialized())
            mCtx.unbindService(mConnection);
        mSvr = null;
        mCtx = null;
        mListener = null;
    }

    @Override
    public void enableLog(String sFile)
    {
        try {
            JSONObject opt = new JSONObject();
            // A null or empty path sends {"enable":0}; otherwise {"enable":1,"file":path} goes to
            // the native option call.
            if( sFile != null && !sFile.isEmpty() )
            {
                opt.put("enable", 1);
                opt.put("file", sFile);
            }
            else
                opt.put("enable", 0);
            JniLib.OptVal(JniLib.OptID_EnableLog, opt.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Times one fixed loop of a million floating-point steps and adds the elapsed ms to diff_ms.
     * Because the method is synchronized, the ten probe threads from setVideoAttr run it one at a
     * time. Each timing therefore covers a single loop, and the updates to diff_ms and test_num
     * never interleave.
     */
    public synchronized void estimateCPUCapability()
    {
        long tick = System.currentTimeMillis();
        
        double p = 1.1;
        for(int i = 0; i < 1000000; i++) {
            p = (p*1.01 + 1.02) / 2;
        }
        // The loop result is kept and logged below, so the computation has an observable use.
        p += 1;
        
        diff_ms += System.currentTimeMillis() - tick;
        test_num++;
        Utils.PrintLog(5, TAG, "gslv debug: estimateCPUCapbility " + diff_ms + p);
    }
    
    @Override
    public void setVideoAttr(String attr)
    {
        // Fills width, height and frameRate, which every branch below reads.
        parseVideoAttr(attr);
        // The benchmark runs only on the first call; cpuEvaluated is set after this block
        // whichever branch follows.
        if(!cpuEvaluated) {
            diff_ms = 0;
            for(int i = 0; i< 10; i++) {
                // Ten threads each run one probe; since they queue on the synchronized method,
                // diff_ms becomes the sum of ten loop timings.
                new Thread(){
                    public void run()
                    {
                        super.run();
                        estimateCPUCapability();
                    }
                }.start();
            }
        
            // Polls every 100 ms until all ten probes have counted themselves. On interruption the
            // method returns early, leaving cpuEvaluated false and test_num as it was, and no
            // attribute reaches the native layer.
            while(test_num < 10) { 
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        
            // The manufacturer mapping is applied here and again before sending. The sizes it
            // produces match none of its own patterns, so the second pass leaves them alone; for
            // example, 352x288 becomes 320x240 only once.
            attr = capabilityVerifyForManufacturer(attr);
            Utils.PrintLog(5, TAG + " ", "gslv debug: diff_ms =" + diff_ms);
        }        
        cpuEvaluated = true;

        // 704*576 is 405504 pixels. At or above that, a supported device keeps 4CIF and has larger
        // sizes cut to 4CIF; an unsupported one may get a lower frame rate and then drops to CIF.
        // For example, 1280x720 on an unsupported device with diff_ms 600 becomes
        // {"w":1280,"h":720,"f":3,"nack":1} and then {"w":352,"h":288,"f":3,"nack":1}.
        if(width * height >= 704*576) {
            boolean bSupport = is4CIFSupported();             
            if(bSupport && width * height > 704*576)
                attr = convertVideoAttrFromHiTo4Cif(attr);
            else if(!bSupport) {
                // CPUThresholdMax is 450 ms total, about 45 ms per probe; slower devices also get a
                // lower frame rate.
                if(diff_ms > RtcConst.CPUThresholdMax) { 
                    attr = DowngradeVideoFramerate(attr, diff_ms);
                }
                attr = convertVideoAttrFromHiToCif(attr);
            }
        }
        else if(diff_ms > RtcConst.CPUThresholdMax && width * height > 176*144)
        {
            // Below 4CIF only the frame rate can change, and only when the probe was slow and the
            // size is above 176*144, so QCIF keeps its rate.
            attr = DowngradeVideoFramerate(attr, diff_ms);
        }
        
        attr = capabilityVerifyForManufacturer(attr);
        JniLib.OptVal(JniLib.OptID_SetVideoAttr, attr);
        // Reset so that a later probe run would count from zero; diff_ms is kept for later calls.
        test_num = 0;
    }
    
    private void parseVideoAttr(String attr)
    {


        // Lower-cases the string once so key lookup ignores case. For each of w, h and f, the
        // first occurrence of that letter starts a substring. The number is read from offset 3,
        // skipping the letter, quote and colon, up to the next comma or, for the last key, the
        // closing brace. For example, {"w":640,"h":480,"f":15} yields 640, 480 and 15.
        String s = attr.toLowerCase(); 
        int indexOfWbegin = s.indexOf("w");
        int indexOfWend = 0;
        String substr = s.substring(indexOfWbegin);
        indexOfWend = substr.indexOf(",");
        
        if(indexOfWend <= 0)
            indexOfWend = substr.indexOf("}");
        width = Integer.parseInt(substr.substring(3, indexOfWend));
        
        int indexOfHbegin = s.indexOf("h");
        substr = s.substring(indexOfHbegin);
        
        int indexOfHend = 0;
        indexOfHend = substr.indexOf(",");
        if(indexOfHend <= 0)
            indexOfHend = substr.indexOf("}");
        height = Integer.parseInt(substr.substring(3, indexOfHend));
        
        int indexOfFrameratebegin = s.indexOf("f");
        substr = s.substring(indexOfFrameratebegin);
        int indexOfFramerateend = 0;
        indexOfFramerateend = substr.indexOf(",");
        if(indexOfFramerateend <= 0)
            indexOfFramerateend = substr.indexOf("}");
        frameRate = Integer.parseInt(substr.substring(3, indexOfFramerateend));
        Utils.PrintLog(5, TAG, "gslv debug: framerate " + frameRate + "height " + height + "width " + width);

    }
    
    
    /**
     * Builds a new attribute from width and height with a fixed rate chosen by the summed probe
     * time: over 550 ms gives 3, over 500 gives 5, and anything else gives 8, so 520 gives f 5.
     * The input's other keys, including its frame rate, are dropped and nack is set to 1.
     */
    private String DowngradeVideoFramerate(String attr, int diff_ms)
    {
        String s;
        if(diff_ms > 550) {
            s = "{\"w\":"+width+",\"h\":"+height+",\"f\":3,\"nack\":1}";
        }
        else if(diff_ms > 500) {
            s = "{\"w\":"+width+",\"h\":"+height+",\"f\":5,\"nack\":1}";
        }
        else         {
            s = "{\"w\":"+width+",\"h\":"+height+",\"f\":8,\"nack\":1}";
        }
        Utils.PrintLog(5, TAG, "gslv debug: attr " + s);
        return s;
    }
    
    /**
     * Counts entries of /sys/devices/system/cpu named cpu plus exactly one digit, so cpu0 to cpu7
     * give 8 while cpufreq or cpuidle are skipped. Any exception, including one from a null
     * listing, falls back to 1.
     */
    private int getNumCores() {
        //Private Class to display only CPU devices in the directory listing
        int numCores;
        try{
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    //Check if filename is "cpu", followed by a single digit number
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }     
            }

            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            Log.d(TAG, "CPU Count: "+files.length);
            numCores = files.length;
        }  
        catch(Exception e)  
        {  
            //Default to return 1 core  
            Log.d(TAG, "CPU Count: Failed.");  
            e.printStackTrace();  
            numCores = 1;  
        }          
        return numCores;
    }

    // Get the maximum frequency of CPU0
    public static long getCpuFrequence() {
        // Reads the first line that cat prints for cpu0's cpuinfo_max_freq, which the kernel
        // reports in kHz. An I/O or number error, including a missing line, leaves 0, so the
        // frequency test in is4CIFSupported then fails.
        String[] args = { "/system/bin/cat",
                "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
        long result = 0;
        try {
            ProcessBuilder cmd = new ProcessBuilder(args);
            Process process = cmd.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = reader.readLine();
            Log.d(TAG, "CPU Max Frep: "+line);
            result = Long.parseLong(line);
        } catch (IOException | NumberFormatException ex) {
            ex.printStackTrace();  
        }
        return result;
    }
    
    // Get current CPU frequency
    public static String getCurCpuFreq() {
        // Returns the first line of the file trimmed, or keeps "N/A" when the file cannot be
        // opened or read.
        String result = "N/A";
        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "CPU Cur Frep: "+result);
        return result;
    }
    
 // Get CPU Name
    public static String getCpuName() {
    	try {
            // Splits the first line of /proc/cpuinfo at the first colon followed by whitespace
            // into at most two parts and returns the second, so "Processor\t: X" gives "X". An
            // open or read failure returns null.
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            	 
            }
            Log.d(TAG, "CPU Name: "+array[1]);
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    	return null;
    }
    
    /**
     * Uses the same device-list and CPU test that setVideoAttr applies to sizes at or above 4CIF.
     */
    @Override
    public boolean isHighResolutionSupported()
    {
        return is4CIFSupported();
    }
    
    private boolean is720PSupported()    {
        return RtcConst.VideoResolution.equalsIgnoreCase("720P");
    }
    
    private boolean isHWCodecSupported()
    {
        boolean bSupport = true;
        Utils.PrintLog(5, TAG, "MANUFACTURER is " + Build.MANUFACTURER + 
            "!!! DEVICE is " + Build.MODEL + " !!! " + RtcConst.sDevicesOf4CIF.length);
        
        String sManufacturerName = Build.MANUFACTURER;
        String sDeviceName = Build.MODEL;
        sManufacturerName = sManufacturerName.trim();
        sDeviceName = sDeviceName.trim();
        
        for(int i = 0; i < RtcConst.sDevicesOf4CIF.length; i++)
        {
            if( sManufacturerName.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][0]) && sDeviceName.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][1]) )
                return bSupport;
        }
        
        bSupport = false;
        
        return bSupport;
        
    }
    
    /**
     * True when the trimmed manufacturer and model match a pair in RtcConst.sDevicesOf4CIF,
     * ignoring case. Otherwise it needs at least 4 cores and a cpu0 maximum of at least 1600000
     * kHz; the CPU name is only logged. For example, an unlisted 8-core device at 1400000 returns
     * false.
     */
    private boolean is4CIFSupported()    {
    	boolean bSupport = true;
        //parsing supported devicelist
        Utils.PrintLog(5, TAG, "MANUFACTURER is " + Build.MANUFACTURER + 
            "!!! DEVICE is " + Build.MODEL + " !!! " + RtcConst.sDevicesOf4CIF.length);
        
        String sManufacturerName = Build.MANUFACTURER;
        String sDeviceName = Build.MODEL;
        sManufacturerName = sManufacturerName.trim();
        sDeviceName = sDeviceName.trim();
        
        for(int i = 0; i < RtcConst.sDevicesOf4CIF.length; i++)
        {
            if( sManufacturerName.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][0]) && sDeviceName.equalsIgnoreCase(RtcConst.sDevicesOf4CIF[i][1]) )
                return bSupport;
        }
        
        int numCore = getNumCores();
        long cpuFreq = getCpuFrequence();
        String cpuName = getCpuName();
        Utils.PrintLog(5, TAG, " numCore is " + numCore + " cpuFreq is " + cpuFreq + " cpuName is " + cpuName); 
    	
        if(numCore >= 4 && cpuFreq >= 1600000)
        {
        	bSupport = true;
        }
        else
        	bSupport = false;
        
        return bSupport;
    }
    
    
    /**
     * Only one manufacturer and device pair is rewritten to a nearby size; every other device gets
     * the string back unchanged.
     */
    private String capabilityVerifyForManufacturer(String attr)
    {
        if(Build.MANUFACTURER.equals("TP-LINK") && Build.DEVICE.equals("rk30sdk"))
        {
            attr = convertVideoAttrToVga(attr);
        }
        
        return attr;
    }
    
    /**
     * Checks size pairs in order and rewrites the first one found to 352x288 by replacing every
     * ":value" occurrence as plain text. For example, {"w":704,"h":576,"f":15} becomes
     * {"w":352,"h":288,"f":15}. A string with none of the pairs is returned unchanged.
     */
    private String convertVideoAttrFromHiToCif(String attr)
    {
        if( attr.contains(":704") && attr.contains(":576") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 4cif to cif");
            attr = attr.replace(":704", ":352");
            attr = attr.replace(":576", ":288");
        }
        else if( attr.contains(":1080") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 720p to cif");
            attr = attr.replace(":1080", ":352");
            attr = attr.replace(":720", ":288");
        }
        else if( attr.contains(":1280") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 720p to cif");
            attr = attr.replace(":1280", ":352");
            attr = attr.replace(":720", ":288");
        }
        else if( attr.contains(":1920") && attr.contains(":1080") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 1080p to cif");
            attr = attr.replace(":1920", ":352");
            attr = attr.replace(":1080", ":288");
        }
        
        return attr;
    }
    
    /**
     * Same scheme as convertVideoAttrFromHiToCif but targeting 704x576; 4CIF input has no branch
     * here and passes through unchanged.
     */
    private String convertVideoAttrFromHiTo4Cif(String attr)
    {
        if( attr.contains(":1080") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 720p to cif");
            attr = attr.replace(":1080", ":704");
            attr = attr.replace(":720", ":576");
        }
        else if( attr.contains(":1280") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 720p to cif");
            attr = attr.replace(":1280", ":704");
            attr = attr.replace(":720", ":576");
        }
        else if( attr.contains(":1920") && attr.contains(":1080") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from 1080p to cif");
            attr = attr.replace(":1920", ":704");
            attr = attr.replace(":1080", ":576");
        }
        
        return attr;
    }
    
    /**
     * Maps 176x144 to 240x160, 352x288 to 320x240, 704x576 to 640x480, and 1080x720 or 1280x720 to
     * 1024x768. Order matters because only the first matching pair is rewritten.
     */
    private String convertVideoAttrToVga(String attr)
    {       
        if( attr.contains(":176") && attr.contains(":144") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from cif to 240*160");
            attr = attr.replace(":176", ":240");
            attr = attr.replace(":144", ":160");
        }        
        else if( attr.contains(":352") && attr.contains(":288") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from cif to QVGA");
            attr = attr.replace(":352", ":320");
            attr = attr.replace(":288", ":240");
        }
        else if( attr.contains(":704") && attr.contains(":576") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from cif to 640*480");
            attr = attr.replace(":704", ":640");
            attr = attr.replace(":576", ":480");
        }     
        else if( attr.contains(":1080") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from cif to 1024*768");
            attr = attr.replace(":1080", ":1024");
            attr = attr.replace(":720", ":768");
        } 
        else if( attr.contains(":1280") && attr.contains(":720") )
        {
            Utils.PrintLog(5, TAG, "convert video attr from cif to 1024*768");
            attr = attr.replace(":1280", ":1024");
            attr = attr.replace(":720", ":768");
        }                
        
        return attr;
    }

    /**
     * Both codec setters forward their string unchanged to JniLib.OptVal, each under its own
     * option ID.
     */
    @Override
    public void setAudioCodec(String codecAttr) {
        JniLib.OptVal(JniLib.OptID_SetAudioCodec, codecAttr);
    }

    @Override
    public void setVideoCodec(String codecAttr) {
         JniLib.OptVal(JniLib.OptID_SetVideoCodec, codecAttr);
    }
    
    private boolean isCompatible(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Listed product and device names, device names starting with GT-S, and API levels below 4 all
     * take the setRouting path in enableSpeaker.
     */
    private boolean shouldUseRoutingApi() {
        Utils.PrintLog(5, "RtcCall", "Current device " + Build.BRAND + " - " + Build.DEVICE);
        return Build.PRODUCT.equalsIgnoreCase("htc_supersonic") ||
               Build.DEVICE.equalsIgnoreCase("joe")
               || Build.DEVICE.equalsIgnoreCase("hwC8813Q")
               || Build.DEVICE.toUpperCase().startsWith("GT-S")
               || !isCompatible(4);
    }
    
    //true enable speaker
    //false enable receiver
    @Override
    public int enableSpeaker(AudioManager mAudioManager, Boolean isSpeakerOn) {
        // On this path the speaker or earpiece route is set for MODE_IN_CALL across all routes,
        // and the audio mode itself is left alone.
        if (shouldUseRoutingApi()) {
            Utils.PrintLog(5, "RtcCall","Use route api to enable/disable speaker");
            mAudioManager.setRouting(AudioManager.MODE_IN_CALL,
                isSpeakerOn ? AudioManager.ROUTE_SPEAKER : AudioManager.ROUTE_EARPIECE,
                AudioManager.ROUTE_ALL);
        } else {
            // The mode changes only when it differs from the target. API 11 and above use
            // MODE_IN_COMMUNICATION; older releases use it only for listed build fingerprints and
            // MODE_IN_CALL otherwise.
            if(Build.VERSION.SDK_INT >= 11)
            {
                if(mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                    mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                Utils.PrintLog(5, "RtcCall", "enableSpeaker: set audiomode to MODE_IN_COMMUNICATION");
            }
            else
            {
                if(Build.FINGERPRINT.contains("Xiaomi") || Build.FINGERPRINT.contains("MIUI")
                    || Build.FINGERPRINT.contains("MOTO/dinara_cmcc/dinara_td"))
                {
                    if(mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    Utils.PrintLog(5, "RtcCall", "enableSpeaker: set audiomode to MODE_IN_COMMUNICATION for XiaoMi");
                } 
                else
                {
                    if(mAudioManager.getMode() != AudioManager.MODE_IN_CALL)
                        mAudioManager.setMode(AudioManager.MODE_IN_CALL);
                }                
            }
            
            //force mode to ensure speaker on for android 2.x
            if(Build.VERSION.SDK_INT < 9)
            {
                if(mAudioManager.getMode() != AudioManager.MODE_IN_CALL)
                    mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            }
            
            // In every non-routing case this runs only after the mode is settled.
            mAudioManager.setSpeakerphoneOn(isSpeakerOn ? true : false);
        }
        
        // The return value is 0 whichever path ran.
        return 0;
    }
}

package com.telriren.android.location.probe;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.Method;
import java.util.List;

import com.telriren.android.location.permission.PermissionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationProbe
{
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;

    private static FirstProviderListener firstListener;
    private static SecondProviderListener secondListener;

    // Without a fix, updates and the handler thread are released after this time
    private static final long LOCATION_UPDATE_TIMEOUT_MS = 60 * 1000L;

    public static final String encodedTextB = decryptString("",6);
    public static final String encodedTextA = decryptString("",120);

    public static String getLocationJson(final Context context, final LocationManager locationManager, boolean withCollectLocation,int locationExpireLimitSeconds)
    {
        if (!withCollectLocation
            || !(PermissionChecker.hasPermission(context, decryptString("", 75))
            || PermissionChecker.hasPermission(context, decryptString("", 42))))
        {
            return "";
        }

        final JSONObject locationObj = new JSONObject();
        final List enabledProviders = getEnabledProviders(locationManager);
        if(enabledProviders == null){
            return "";
        }
        // 无缓存定位或校验命中时，异步请求一次定位更新
        Location location = null;
        String locationProvider = null;

        for (String provider : new String[]{decryptString("", 121), decryptString("", 18)})
        {
            try
            {
                location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                {
                    locationProvider = provider;
                    break;
                }
            }
            catch (Throwable ignored)
            {

            }
        }
        if(location == null)
        {
            scheduleLocationUpdates(locationManager, context);
            return "";
        }
        boolean flagged = checkLocation(location,locationProvider,locationExpireLimitSeconds);
        if(flagged)
        {
            scheduleLocationUpdates(locationManager,context);
        }

        try
        {
            locationObj.put(decryptString("", 62), location.getProvider());
            locationObj.put(decryptString("", 13), location.getLatitude());
            locationObj.put(decryptString("", 50), location.getLongitude());
            locationObj.put(decryptString("", 21), location.getAccuracy());
            if(flagged)
                locationObj.put(decryptString("", 65), 1);
            return locationObj.toString();
        }

        catch (JSONException e)
        {
            return "";
        }
    }

    // Invokes an externally provided check by reflection; false when it is unavailable
    private static boolean checkLocation(Location location,String locationProvider,int locationExpireLimitSeconds)
    {
        Object ret = null;
        try
        {
            Class clz = Class.forName(decryptString("",109));
            Method checkMethod = clz.getDeclaredMethod(decryptString("",110), int.class, Object.class);
            ret = checkMethod.invoke(clz, locationExpireLimitSeconds, new Object[]{location, locationProvider});
        }
        catch (Throwable ignored)
        {

        }
        return ret == null ? false : (boolean) ret;
    }

    public static int getLocationStatus(Context context, LocationManager locationManager,boolean collectLocation)
    {
        if(!collectLocation)
            return -1;
        int statusFlag = 0;
        boolean hasPermissions =  PermissionChecker.hasAnyPermission(context, decryptString("", 52), decryptString("", 92));
        boolean firstProviderEnabled = locationManager.isProviderEnabled(decryptString("",105));
        boolean secondProviderEnabled = locationManager.isProviderEnabled(decryptString("",110));
        if((firstProviderEnabled || secondProviderEnabled)){
            statusFlag = statusFlag | 1 << 0;
        }
        if(Build.VERSION.SDK_INT < 23){
            statusFlag = statusFlag | 1 << 1;
        }else {
            if(hasPermissions){
                statusFlag = statusFlag | 1 << 1;
            }
        }
        if(Build.VERSION.SDK_INT > 28) {
            statusFlag = PermissionChecker.hasPermission(context, decryptString("", 98)) ? statusFlag | 1 << 2 : statusFlag;
        }
        return statusFlag;
    }




    private static synchronized void scheduleLocationUpdates(final LocationManager manager, final Context context)
    {
        if (handlerThread == null)
        {
            handlerThread = new HandlerThread(decryptString("",68));
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                startLocationUpdates(manager, context);
            }
        });
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stopLocationUpdates(manager);
                stopHandlerThread();
            }
        }, LOCATION_UPDATE_TIMEOUT_MS);
    }


    private static List getEnabledProviders(final LocationManager locationManager)
    {
        if (locationManager == null)
        {
            return null;
        }

        List enabledProviders = null;
        try
        {
            enabledProviders = locationManager.getProviders(true);
        }
        catch (Throwable ignored)
        {

        }
        return enabledProviders;
    }

    private static void startLocationUpdates(final LocationManager manager, final Context context)
    {
        if (manager == null)
        {
            return;
        }

        List enabledProviders = getEnabledProviders(manager);

        if (enabledProviders == null)
        {
            return;
        }

        try
        {

            if (manager.isProviderEnabled(decryptString("", 117)))
            {
                if (firstListener == null)
                {
                    firstListener = new FirstProviderListener(manager);
                }

                manager.requestLocationUpdates(decryptString("", 114), 0L, 1.0F, firstListener);
            }

        }
        catch (Throwable ignored)
        {

        }

        try
        {

            if (manager.isProviderEnabled(decryptString("", 121)))
            {
                if (secondListener == null)
                {
                    secondListener = new SecondProviderListener(manager);
                }

                manager.requestLocationUpdates(decryptString("", 108), 0L, 1.0F, secondListener);
            }

        }
        catch (Throwable ignored)
        {

        }

    }

    public static String getWifiSsid(WifiInfo wifiInfo)
    {
        if(wifiInfo != null)
            return wifiInfo.getSSID();
        return "";
    }

    public static String getWifiBssid(WifiInfo wifiInfo)
    {
        if(wifiInfo != null)
            return wifiInfo.getBSSID();
        return "";
    }

    public static String getWifiScanResults(WifiManager wifiManager)
    {
        List<ScanResult> scanResults;
        try
        {
            scanResults = wifiManager.getScanResults();
            if (scanResults == null)
            {
                return null;
            }
            int size = scanResults.size();
            if (size <= 0)
            {
                return null;
            }
            int len = size > 10 ? 10 : size;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < len; i++)
            {
                JSONArray scanResultArray = new JSONArray();
                scanResultArray.put(scanResults.get(i).BSSID);
                scanResultArray.put(scanResults.get(i).SSID);
                scanResultArray.put(scanResults.get(i).level);
                jsonArray.put(scanResultArray);
            }

            return jsonArray.toString();
        }
        catch (Exception e)
        {
            return null;
        }

    }


    private static void stopLocationUpdates(final LocationManager manager)
    {
        if (manager == null)
        {
            return;
        }

        if (secondListener != null)
        {
            manager.removeUpdates(secondListener);
            secondListener = null;
        }

        if (firstListener != null)
        {
            manager.removeUpdates(firstListener);
            firstListener = null;
        }

    }

    private static void stopHandlerThread()
    {
        synchronized (LocationProbe.class)
        {
            if (handlerThread != null)
            {
                handler.removeCallbacksAndMessages(null);
                handlerThread.quit();
                handlerThread = null;
                handler = null;
            }
        }

    }

    private static final class FirstProviderListener implements LocationListener
    {

        private final LocationManager locationManager;

        private FirstProviderListener(final LocationManager locationManager)
        {
            this.locationManager = locationManager;
        }

        public void onLocationChanged(Location location)
        {
            stopLocationUpdates(locationManager);
            stopHandlerThread();
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {


        }

        public void onProviderEnabled(String provider)
        {

        }

        public void onProviderDisabled(String provider)
        {
            stopLocationUpdates(locationManager);
            stopHandlerThread();

        }

        @Override
        public void onFlushComplete(int requestCode)
        {

        }

    }

    private static final class SecondProviderListener implements LocationListener
    {

        private final LocationManager locationManager;

        private SecondProviderListener(final LocationManager locationManager)
        {
            this.locationManager = locationManager;
        }

        public void onLocationChanged(Location location)
        {
            stopLocationUpdates(locationManager);
            stopHandlerThread();
        }

        public void onStatusChanged(String provider, int status, Bundle extras)
        {


        }

        public void onProviderEnabled(String provider)
        {

        }

        public void onProviderDisabled(String provider)
        {
            stopLocationUpdates(locationManager);
            stopHandlerThread();
        }

        @Override
        public void onFlushComplete(int requestCode)
        {

        }
    }

    // Decodes a hex-encoded, chained-XOR obfuscated string
    private static String decryptString(String key, int keynum) {
        try {
            byte[] bytesrc = null;
            int len = key.length() / 2;
            char[] chars = key.toCharArray();
            bytesrc = new byte[len];
            for (int i = 0; i < len; i++) {
                byte high = (byte) ("".indexOf(chars[2 * i]) << 4);
                byte low = (byte) ("".indexOf(chars[2 * i + 1]));
                bytesrc[i] = (byte) (high | low);
            }

            byte keygen = 63;
            keygen = (byte) (keygen ^ keynum);

            bytesrc[0] = (byte) (bytesrc[0] ^ 48);

            byte temp = bytesrc[0];

            for (int i = 1; i < bytesrc.length; i++) {
                temp = bytesrc[i] = (byte) (bytesrc[i] ^ temp ^ keygen);

            }

            return new String(bytesrc, "");

        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }



}

package com.telriren.android.location;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telriren.android.location.probe.LocationProbe;

public class LocationFacade
{
    // direct forwarding:
    private static int getLocationStatus(Context context, LocationManager manager, boolean liveCollect)
    {
        return LocationProbe.getLocationStatus(context, manager, liveCollect);
    }

    private static void noop()
    {

    }

    private static String getLocationJson(Context context, LocationManager locationManager, boolean liveCollect, int maxTrustableSeconds)
    {
        return LocationProbe.getLocationJson(context, locationManager, liveCollect,maxTrustableSeconds);
    }

    private static String getWifiSsid(WifiInfo wifiInfo)
    {
        return LocationProbe.getWifiSsid(wifiInfo);
    }

    private static String getWifiBssid(WifiInfo wifiInfo)
    {
        return LocationProbe.getWifiBssid(wifiInfo);
    }

    private static String getWifiScanResults(WifiManager wifiManager)
    {
        return LocationProbe.getWifiScanResults(wifiManager);
    }

}

/*
 * Robolectric tests for LocationProbe's Wi-Fi and location helpers and for LocationFacade's BSSID
 * getter. Wi-Fi input comes from shadow WifiManager and WifiInfo objects. The location tests use
 * the application's LocationManager without granting any location permission. Private static
 * members are reached by reflection. The scheduling test advances the probe's handler thread
 * looper in fake time, then checks that the thread has ended and the static field is null.
 */
package com.telriren.android.location.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.HandlerThread;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.telriren.android.location.LocationFacade;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class LocationProbeTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = context.getSystemService(LocationManager.class);

    /**
     * Builds a shadow-backed WifiInfo that carries only the given SSID and BSSID, for the tests
     * that read those two values back.
     */
    private static WifiInfo wifiInfo(String ssid, String bssid)
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        return info;
    }

    @Test
    public void scanResultsGiveTheFirstTenAsBssidSsidLevel() throws Exception
    {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        // Before any scan results are set, the expected result is null, not an empty JSON array.
        assertNull(LocationProbe.getWifiScanResults(wifiManager));

        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < 11; i++)
        {
            ScanResult result = new ScanResult();
            // The suffixes run from 10 to 20, so every BSSID is distinct and two digits long.
            // Levels run from -40 to -50, and the eleventh entry, net10, is the one expected to be
            // dropped.
            result.BSSID = "00:00:00:00:00:" + (10 + i);
            result.SSID = "net" + i;
            result.level = -40 - i;
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);

        JSONArray json = new JSONArray(LocationProbe.getWifiScanResults(wifiManager));
        assertEquals(10, json.length());
        for (int i = 0; i < 10; i++)
        {
            // Each entry must be a three-element array of BSSID, SSID and level. Comparing
            // toString output also checks the types, so the level must be a number and not a
            // string.
            assertEquals(new JSONArray().put("00:00:00:00:00:" + (10 + i)).put("net" + i).put(-40 - i).toString(),
                    json.getJSONArray(i).toString());
        }
    }

    @Test
    public void ssidAndBssidComeFromTheWifiInfo()
    {
        WifiInfo info = wifiInfo("home", "12:34:56:78:9a:bc");
        // The SSID is expected wrapped in literal double quotes, while the BSSID comes back
        // unchanged.
        assertEquals("\"home\"", LocationProbe.getWifiSsid(info));
        assertEquals("12:34:56:78:9a:bc", LocationProbe.getWifiBssid(info));
        // A null WifiInfo is expected to give an empty string rather than null or an exception.
        assertEquals("", LocationProbe.getWifiSsid(null));
        assertEquals("", LocationProbe.getWifiBssid(null));
    }

    @Test
    public void facadeForwardsToTheNativeCaller() throws Exception
    {
        // The getter is private and static, so it is looked up with its WifiInfo parameter type
        // and invoked with a null receiver.
        Method method = LocationFacade.class.getDeclaredMethod("getWifiBssid", WifiInfo.class);
        method.setAccessible(true);
        assertEquals("12:34:56:78:9a:bc", method.invoke(null, wifiInfo("home", "12:34:56:78:9a:bc")));
    }

    @Test
    public void locationJsonIsEmptyWhenOffOrWithoutPermission()
    {
        // No location permission is granted here, so both the false and the true flag are expected
        // to produce an empty string.
        assertEquals("", LocationProbe.getLocationJson(context, locationManager, false, 60));
        assertEquals("", LocationProbe.getLocationJson(context, locationManager, true, 60));
    }

    @Test
    public void locationStatusFlags()
    {
        // With the flag false, the status is -1. With the flag true but location disabled on the
        // shadow manager, the status is 0.
        assertEquals(-1, LocationProbe.getLocationStatus(context, locationManager, false));
        shadowOf(locationManager).setLocationEnabled(false);
        assertEquals(0, LocationProbe.getLocationStatus(context, locationManager, true));
    }

    @Test
    public void scheduledUpdatesStopWhenNoFixComes() throws Exception
    {
        // Invoked with a null receiver because the method is static. The same call is what fills
        // the static handlerThread field read below.
        Method schedule = LocationProbe.class.getDeclaredMethod("scheduleLocationUpdates", LocationManager.class, Context.class);
        schedule.setAccessible(true);
        schedule.invoke(null, locationManager, context);
        Field field = LocationProbe.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(null);
        // Two minutes of fake time pass with no fix delivered, and join then waits up to five
        // seconds of real time for the thread to finish.
        shadowOf(thread.getLooper()).idleFor(Duration.ofMinutes(2));
        thread.join(5000);
        assertFalse(thread.isAlive());
        // After updates stop, the static thread reference is expected to be null.
        assertNull(field.get(null));
    }
}

/*
 * Tests PermissionChecker under Robolectric. Coarse location is granted on the shadow application,
 * and the test then checks that both the single check and the any-of check report that permission
 * as held and report the others as denied.
 */
package com.telriren.android.location.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest
{
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void grantedAndDeniedPermissions()
    {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Fine location was never granted, so the check reports it as denied even though the
        // related coarse permission is held.
        assertFalse(PermissionChecker.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION));
        assertTrue(PermissionChecker.hasAnyPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION));
        // Neither permission in this pair was granted, so the loop runs through both without a
        // match and returns false.
        assertFalse(PermissionChecker.hasAnyPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }
}

/*
 * Reports whether the current process holds a permission, either a single one or any one of
 * several. It asks the Context to check the permission against this process's pid and uid.
 */
package com.telriren.android.location.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionChecker
{
    // checkPermission by pid and uid answers on every API level, before and after 23
    public static boolean hasPermission(Context context, String permission)
    {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasAnyPermission(Context context, String... permissions)
    {
        // Returns at the first granted permission in argument order, so the remaining ones are
        // never checked, and an empty argument list yields false.
        for (String permission : permissions)
        {
            if (hasPermission(context, permission))
            {
                return true;
            }
        }
        return false;
    }
}

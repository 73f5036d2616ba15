/*
 * Static helpers for finding, adding and replacing support-library fragments and committing
 * transactions. Commit failures are logged to CrashReporter instead of propagating.
 */
package com.application.zomato.utils;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.zomato.logging.CrashReporter;
import com.zomato.resources.utils.DeviceUtils;

public class FragmentUtils
{

    public FragmentUtils()
    {
    }

    /**
     * Once the activity is destroyed, this returns null without touching the fragment manager.
     * Otherwise it returns the fragment tagged s, or null if there is none.
     */
    public static Fragment getFragmentByTag(AppCompatActivity appcompatactivity, String s)
    {
        if (!DeviceUtils.isActivityDestroyed(appcompatactivity))
            return appcompatactivity.getSupportFragmentManager().findFragmentByTag(s);
        else
            return null;
    }

    /**
     * Returns false when no fragment carries tag s; otherwise returns whether that fragment is
     * currently added.
     */
    public static boolean isFragmentAdded(String s, FragmentManager fragmentmanager)
    {
        Fragment fragment = fragmentmanager.findFragmentByTag(s);
        if (fragment != null)
            return fragment.isAdded();
        else
            return false;
    }

    /**
     * Replaces whatever is in container i with the fragment tagged s. commit can throw
     * IllegalStateException after the host has saved its state, and such an exception is logged
     * and the transaction dropped.
     */
    public static void replaceFragment(@NonNull Fragment fragment, int i, FragmentManager fragmentmanager, String s)
    {
        try
        {
            FragmentTransaction fragmenttransaction = 
                    fragmentmanager.beginTransaction();
            fragmenttransaction.replace(i, fragment, s)
                    .commit();
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
        }  
    }
    
    /**
     * Same as replaceFragment, but adds the fragment on top of those already in container i.
     */
    public static void addFragment(@NonNull Fragment fragment, int i, FragmentManager fragmentmanager, String s)
    {
        try
        {
            FragmentTransaction fragmenttransaction = 
                    fragmentmanager.beginTransaction();
            fragmenttransaction.add(i, fragment, s).commit();
        }
        catch (Exception e)
        {
            CrashReporter.logException(e);
        }  
    }
    
    /**
     * Returns the commit id, which is negative when nothing was added to the back stack, or -1
     * when commit throws IllegalStateException.
     */
    public static int commitTransaction(FragmentTransaction fragmenttransaction)
    {
        int i;
        try 
        {
            i = fragmenttransaction.commit();
        }
        catch (IllegalStateException e)
        {
            CrashReporter.logException(e);
            i = -1;
        }    
        return i;
    }
}

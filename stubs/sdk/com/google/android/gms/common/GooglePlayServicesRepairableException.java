// Stand-in for the device services' "user can repair" error (com.google.android.gms.common.GooglePlayServicesRepairableException).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

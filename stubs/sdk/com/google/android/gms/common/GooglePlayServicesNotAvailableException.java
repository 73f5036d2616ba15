// Stand-in for the device services' "not available" error (com.google.android.gms.common.GooglePlayServicesNotAvailableException).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

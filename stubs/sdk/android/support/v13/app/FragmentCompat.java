// Stand-in for the support library's platform-fragment helper (android.support.v13.app.FragmentCompat),
// which no registry serves: the permission request goes to the platform fragment, whose
// onRequestPermissionsResult gets the answer.
package android.support.v13.app;

import android.app.Fragment;

public class FragmentCompat {

    public interface OnRequestPermissionsResultCallback {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        fragment.requestPermissions(permissions, requestCode);
    }
}

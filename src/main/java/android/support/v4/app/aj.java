package android.support.v4.app;

/**
 * Sits in the support package to read the package-private Fragment.mIndex, which PermissionUtils
 * puts into the request code of a nested fragment's permission request.
 */
public class aj {

    public static int a(Fragment fragment) {
        return fragment.mIndex;
    }
}

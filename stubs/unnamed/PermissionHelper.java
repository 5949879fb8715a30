// Stand-in for a runtime permission library: reports granted at once, or shows the message and asks the
// host activity (a FragmentActivity) for the missing permissions through a headless fragment.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    private final Context context;
    private PermissionCallback callback;
    private String message;
    private String[] permissions;

    private PermissionHelper(Context context) {
        this.context = context;
    }

    public static PermissionHelper with(Context context) {
        return new PermissionHelper(context);
    }

    public PermissionHelper setCallback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public PermissionHelper setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(fragment, "permission_request").commitNow();
        fragment.requestPermissions(missing.toArray(new String[0]), 1);
    }

    /** Receives the answer to the request and removes itself. */
    public static class RequestFragment extends Fragment {

        private PermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            // An interrupted request answers with no permissions at all: nothing was granted.
            if (permissions.length > 0 && denied.isEmpty()) {
                callback.onGranted();
            } else {
                callback.onDenied(denied);
            }
        }
    }
}

// Stand-in for a runtime permission library's callback: the outcome of one PermissionHelper check.
package unnamed;

import java.util.List;

public interface PermissionCallback {

    void onGranted();

    void onDenied(List<String> deniedPermissions);
}

// Stand-in for the selection sidebar library's builder: collects the host, mount point, sidebar width
// and the two adapters for a SelectionManager.
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

public class SelectionManagerBuilder<T> {

    private Activity activity;
    private ViewGroup mountPoint;
    private float sidebarWidth;
    private SectionAdapter<T> sectionAdapter;
    private IndexAdapter<T> indexAdapter;

    /** The class only fixes T. */
    public SelectionManagerBuilder(Class<T> type) {
    }

    public SelectionManagerBuilder<T> setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public SelectionManagerBuilder<T> setMountPoint(ViewGroup mountPoint) {
        this.mountPoint = mountPoint;
        return this;
    }

    /** In dp. */
    public SelectionManagerBuilder<T> setSidebarWidth(float sidebarWidth) {
        this.sidebarWidth = sidebarWidth;
        return this;
    }

    /** The full list. */
    public SelectionManagerBuilder<T> setSectionAdapter(SectionAdapter<T> sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
        return this;
    }

    /** The sidebar of picks. */
    public SelectionManagerBuilder<T> setIndexAdapter(IndexAdapter<T> indexAdapter) {
        this.indexAdapter = indexAdapter;
        return this;
    }

    public SelectionManager<T> build() {
        return new SelectionManager<>(activity, mountPoint, sidebarWidth, sectionAdapter, indexAdapter);
    }
}

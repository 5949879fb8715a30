// Stand-in for the selection sidebar library: in the mount point, the full list (with the section of its
// top row) and, at the side, the picks; a pick moves an item into the sidebar, a tap there gives it back.
package unnamed;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SelectionManager<T> {

    private final SectionAdapter<T> sectionAdapter;
    private final IndexAdapter<T> indexAdapter;

    SelectionManager(Activity activity, ViewGroup mountPoint, float sidebarWidth, SectionAdapter<T> sectionAdapter,
                     IndexAdapter<T> indexAdapter) {
        this.sectionAdapter = sectionAdapter;
        this.indexAdapter = indexAdapter;

        final LinearLayoutManager fullLayout = new LinearLayoutManager(activity);
        RecyclerView fullList = new RecyclerView(activity);
        fullList.setLayoutManager(fullLayout);
        fullList.setAdapter(sectionAdapter);
        final TextView sectionLabel = new TextView(activity);
        fullList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int first = fullLayout.findFirstVisibleItemPosition();
                sectionLabel.setText(first == RecyclerView.NO_POSITION ? "" : sectionAdapter.getSectionName(first));
            }
        });
        FrameLayout fullFrame = new FrameLayout(activity);
        fullFrame.addView(fullList);
        fullFrame.addView(sectionLabel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        RecyclerView sidebar = new RecyclerView(activity);
        sidebar.setLayoutManager(new LinearLayoutManager(activity));
        sidebar.setAdapter(indexAdapter);

        LinearLayout row = new LinearLayout(activity);
        row.addView(fullFrame, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        row.addView(sidebar, new LinearLayout.LayoutParams(
                (int) (sidebarWidth * activity.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.MATCH_PARENT));
        mountPoint.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** A click in the full list: the item at this position moves into the sidebar. */
    public void select(int position) {
        T item = sectionAdapter.getItem(position);
        sectionAdapter.setPositionSelected(position);
        indexAdapter.setItemSelected(item, true);
    }

    /** A click in the sidebar: the pick at this position goes back into the full list. */
    public void toggle(int position) {
        sectionAdapter.restoreItem(indexAdapter.removePosition(position));
    }

    /** The picks in the order they were made. */
    public List<T> getSelectedItems() {
        return new ArrayList<>(indexAdapter.getItems());
    }
}

/*
 * Base for the My Studio pages, whose host activity must be MyStudio because the search callbacks
 * cast it. onCreateView inflates fragment_studio and finds the shared views, and
 * onCreateOptionsMenu adds the search item. Expanding the search attaches this fragment as the
 * SearchView's query listener, hides the host's tabs and calls onSearchExpanded. Each text change
 * then goes to onQueryChanged. Collapsing detaches the listener, shows the tabs and calls
 * onSearchCollapsed, so subclasses only implement the three hooks.
 */
package com.sydetor.videoeditor.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydetor.videoeditor.R;
import com.sydetor.videoeditor.view.activity.MyStudio;

/**
 * A My Studio page: the list, its progress bar and empty text, and a search item. While the
 * search is open the studio's tabs are hidden.
 */
public abstract class BaseFragment extends Fragment
        implements MenuItem.OnActionExpandListener, SearchView.OnQueryTextListener {

    /**
     * These views are null until onCreateView has run, so subclasses must not touch them earlier.
     */
    protected RecyclerView rvMyStudioList;
    protected ProgressBar progressBar;
    protected TextView tvEmpty;
    /**
     * Null until the options menu has been created.
     */
    protected MenuItem searchMenuItem;

    public abstract void onSearchExpanded();

    public abstract void onSearchCollapsed();

    public abstract boolean onQueryChanged(String query);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the search
        // item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_studio, container, false);
        rvMyStudioList = view.findViewById(R.id.rvMyStudioList);
        progressBar = view.findViewById(R.id.progressBar);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The same search-only menu the video selectors use.
        inflater.inflate(R.menu.menu_video_multi, menu);
        // The expand listener is set on the item here, while the query listener is set only on
        // expand, so typing does nothing until the search is opened.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setOnActionExpandListener(this);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Queries reach the page only while the search is open: collapsing clears the text.
        ((SearchView) item.getActionView()).setOnQueryTextListener(this);
        ((MyStudio) getActivity()).hideTabs();
        // Runs after the tabs are hidden, so the hook sees the search layout.
        onSearchExpanded();
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        ((SearchView) item.getActionView()).setOnQueryTextListener(null);
        ((MyStudio) getActivity()).showTabs();
        // Runs after the listener is removed, so clearing the text on collapse does not reach
        // onQueryChanged.
        onSearchCollapsed();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView's default handling; filtering
        // happens on each change instead.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The subclass's boolean tells the SearchView whether the change was handled.
        return onQueryChanged(newText);
    }
}

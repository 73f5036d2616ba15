package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.zomato.library.payments.common.ZomatoFragment;
import com.zomato.resources.listeners.RefreshClickListener;
import com.zomato.commons.network.params.ApiParams;
import com.zomato.ui.android.EmptyStates.NoContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens of the ordering container (addresses, past orders, stamps): the rows are loaded
 * in the background for the signed-in user, each shown as a title and a line below it; a failed
 * load offers a retry and an empty one shows the screen's own empty state.
 */
public abstract class OrderingListFragment<T> extends ZomatoFragment {

    protected final ArrayList<T> rows = new ArrayList<>();
    protected ListView list;
    private ArrayAdapter<T> adapter;
    private NoContentView noContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        list = (ListView) getView().findViewById(R.id.ordering_list);
        noContentView = (NoContentView) getView().findViewById(R.id.no_content_layout);
        adapter = new ArrayAdapter<T>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(title(getItem(position)));
                ((TextView) row.findViewById(android.R.id.text2)).setText(subtitle(getItem(position)));
                return row;
            }
        };
        addHeaders(list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < list.getHeaderViewsCount()) {
                    onHeaderClicked(view);
                } else {
                    onRowClicked((T) parent.getItemAtPosition(position));
                }
            }
        });
        if (!rows.isEmpty()) {
            getView().findViewById(R.id.ordering_list_progress).setVisibility(View.GONE);
        }
        load();
    }

    /** The loads started so far; only the latest one's answer is shown. */
    private int loads;

    /** Loads the rows again; the rows shown so far stay until the new ones arrive. */
    protected void load() {
        noContentView.setVisibility(View.GONE);
        final int load = ++loads;
        new AsyncTask<Void, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Void... voids) {
                return loadRows();
            }

            @Override
            protected void onPostExecute(List<T> loaded) {
                if (!isAdded() || load != loads) { // a later load's answer is the one shown
                    return;
                }
                getView().findViewById(R.id.ordering_list_progress).setVisibility(View.GONE);
                if (loaded == null) {
                    // offline: the no-connection kind, as the open orders list (OrderStatusFragment) shows it
                    noContentView.setNoContentViewType(ApiParams.isNetworkAvailable(getActivity()) ? 1 : 0);
                    noContentView.setOnRefreshClickListener(new RefreshClickListener() {
                        @Override
                        public void onClick(@Nullable View v) {
                            load();
                        }
                    });
                    noContentView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    return;
                }
                rows.clear();
                rows.addAll(loaded);
                adapter.notifyDataSetChanged();
                if (rows.isEmpty() && list.getHeaderViewsCount() == 0) {
                    noContentView.setNoContentViewType(2);
                    showEmpty(noContentView);
                    noContentView.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Rows above the loaded ones (none unless a screen adds some). */
    protected void addHeaders(ListView list) {
    }

    protected void onHeaderClicked(View header) {
    }

    /** The rows from the server, or null when they could not be had. Runs in the background. */
    protected abstract List<T> loadRows();

    protected abstract String title(T row);

    protected abstract String subtitle(T row);

    protected abstract void onRowClicked(T row);

    /** Sets the screen's empty-state message (and picture). */
    protected abstract void showEmpty(NoContentView noContentView);

    @Override
    public boolean onFragmentResult(Bundle bundle) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

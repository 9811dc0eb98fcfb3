package com.mivitra.mdispatch.client.feature.queue;

import android.content.Intent;
import android.os.Bundle;

import com.gojo.dispatcher.R;
import com.mivitra.mdispatch.client.core.app.DispatchActivity;
import com.squareup.otto.Subscribe;

import unnamed.QueueItemSelectedEvent;

/**
 * Picks a driver of the queue for a booking: QueueListFragment in assign mode. A tapped driver is
 * returned with RESULT_OK as the extra "results"; back returns RESULT_CANCELED.
 */
public class QueueListActivity extends DispatchActivity {

    @Override
    public int getLayoutId() {
        return R.layout.queue_list_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            QueueListFragment fragment = new QueueListFragment();
            Bundle args = new Bundle();
            args.putSerializable("type", QueueListFragment.QueueMode.ASSIGN);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.queueContainer, fragment).commit();
        }
    }

    @Subscribe
    public void onQueueItemSelected(QueueItemSelectedEvent event) {
        setResult(RESULT_OK, new Intent().putExtra("results", event.getDriver()));
        finish();
    }
}

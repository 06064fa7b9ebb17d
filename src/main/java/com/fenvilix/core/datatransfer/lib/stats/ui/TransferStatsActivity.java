package com.fenvilix.core.datatransfer.lib.stats.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.stats.StatsCollector;
import com.fenvilix.core.datatransfer.lib.stats.StatsListAdapter;
import com.fenvilix.core.datatransfer.lib.stats.TransferResultsStats;
import com.fenvilix.framework.hub.BaseActivity;

/**
 * Lists transfer stats of one type, chosen by the STATS_TYPE_EXTRA extra.
 */
public class TransferStatsActivity extends BaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like back, which here just finishes the activity.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Key that callers put the StatsType under. The value is cast straight to StatsType, so it
     * must be that enum.
     */
    public static String STATS_TYPE_EXTRA = "StatsType";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datatransfer_stats);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListView listView = (ListView) findViewById(R.id.dt_stats_list);
        // Default used when the intent carries no stats type extra.
        TransferResultsStats.StatsType statsType = TransferResultsStats.StatsType.Wifi_Stats;
        if(getIntent().getExtras() != null){
            Bundle extras = getIntent().getExtras();
            if(extras.containsKey(STATS_TYPE_EXTRA)){
                statsType = (TransferResultsStats.StatsType) getIntent().getExtras().get(STATS_TYPE_EXTRA);
            }
        }

        StatsCollector statsCollector = new StatsCollector();
        StatsListAdapter adapter = new StatsListAdapter(this,statsCollector.buildItems(statsType));
        listView.setAdapter(adapter);

    }
}

package com.fenvilix.common.listview.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.common.WebView;
import com.fenvilix.framework.hub.data.ListViewItem;
import com.fenvilix.framework.player.PlayerActivity;

import java.util.ArrayList;

/**
 * Shows the "listItems" extra under the "listTitle" extra. Headers and text rows can't be tapped;
 * a url row opens the page, a command row runs it and a row with a sub list opens that list.
 */
public class ListViewActivity extends AppCompatActivity {

    public static final String LIST_ITEMS = "listItems";
    public static final String LIST_TITLE = "listTitle";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(LIST_TITLE));

        @SuppressWarnings("unchecked")
        ArrayList<ListViewItem> items = (ArrayList<ListViewItem>) getIntent().getSerializableExtra(LIST_ITEMS);
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(new ItemAdapter(items != null ? items : new ArrayList<ListViewItem>()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open((ListViewItem) parent.getItemAtPosition(position));
            }
        });
    }

    void open(ListViewItem item) {
        if (item.getExecute() != null) {
            item.getExecute().execute(this);
        } else if (item.getUrl() != null) {
            PlayerActivity.run(this, WebView.getPlay(item.getTitle(), item.getUrl()));
        } else if (item.getSubList() != null) {
            Intent intent = new Intent(this, ListViewActivity.class);
            intent.putExtra(LIST_ITEMS, item.getSubList());
            intent.putExtra(LIST_TITLE, item.getTitle());
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ItemAdapter extends ArrayAdapter<ListViewItem> {

        ItemAdapter(ArrayList<ListViewItem> items) {
            super(ListViewActivity.this, android.R.layout.simple_list_item_1, items);
        }

        @Override
        public boolean isEnabled(int position) {
            ListViewItem item = getItem(position);
            return !item.isHeader() && !item.isText();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            ListViewItem item = getItem(position);
            view.setText(item.getTitle());
            view.setTypeface(null, item.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
            return view;
        }
    }
}

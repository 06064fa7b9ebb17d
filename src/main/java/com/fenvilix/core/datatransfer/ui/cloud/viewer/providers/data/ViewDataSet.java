package com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.util.SortedList;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.fenvilix.core.datatransfer.R;
import com.fenvilix.core.datatransfer.lib.content.enums.ContentType;
import com.fenvilix.core.datatransfer.lib.database.model.ViewData;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards.PlaceHolderCard;
import com.fenvilix.core.datatransfer.ui.cloud.viewer.providers.cards.ViewHeaderCard;
import com.fenvilix.framework.cardbuilder.Card;

import java.util.ArrayList;
import java.util.List;

public class ViewDataSet {
    private final Context context;
    private final ContentType contentType;
    private final String tagCode;
    private SortedList<ViewData> items;
    private final RecyclerView.Adapter adapter;
    private Card itemCard;
    private Card headerCard;
    private Card noDataCard;
    private boolean update;
    private boolean noData;

    public ViewDataSet(Context context, ContentType contentType, String tagCode, RecyclerView.Adapter adapter, Card itemCard) {
        this.context = context;
        this.contentType = contentType;
        this.tagCode = tagCode;
        this.adapter = adapter;
        this.itemCard = itemCard;
        this.update = true;
        this.noData = false;
        items = new SortedList<>(ViewData.class, new SortedList.Callback<ViewData>() {
            @Override
            public int compare(ViewData lData, ViewData rData) {
                int _return;
                switch(rData.type) {
                    case Contacts:
                    case Sms:
                        //sort by name, header at top
                        String _lValue = new StringBuilder()
                                .append((lData.id < 0) ? "1" : "2")
                                .append(TextUtils.isEmpty(lData.title) ? "" : lData.title).toString();

                        String _rValue = new StringBuilder()
                                .append((rData.id < 0) ? "1" : "2")
                                .append(TextUtils.isEmpty(rData.title) ? "" : rData.title).toString();

                        _return = _lValue.compareTo(_rValue);
                        break;
                    default:
                        //sort by date, header at top
                        String _lId = new StringBuilder()
                                .append((lData.id < 0) ? "2" : "1")
                                .append((lData.createDate == null) ? 0 : lData.createDate.getTime()).toString();

                        String _rId = new StringBuilder()
                                .append((rData.id < 0) ? "2" : "1")
                                .append((rData.createDate == null) ? 0 : rData.createDate.getTime()).toString();

                        _return = _rId.compareTo(_lId);
                }

                return _return;
            }

            @Override
            public void onInserted(int position, int count) {
                if (update)
                    adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                if (update)
                    adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                if (update)
                    adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onChanged(int position, int count) {
                if (update)
                    adapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(ViewData lData, ViewData rData) {
                return lData.toString().equals(rData.toString());
            }

            @Override
            public boolean areItemsTheSame(ViewData lData, ViewData rData) {
                return lData.tagCode.equals(rData.tagCode)
                        && lData.md5.equals(rData.md5);
            }
        });
    }

    public Card getCard(int position) {
        final ViewData data = items.get(position);

        Card card;
        if (data.id == -1)
            card = headerCard;
        else if (data.id == -2)
            card = noDataCard;
        else {
            itemCard.param("data", data);
            card = itemCard;
        }

        return card;
    }

    public int count() {
        return items.size();
    }

    public ViewData getItem(int position) {
        //out of range positions return null instead of failing
        return (position > -1 && position < items.size()) ? items.get(position) : null;
    }

    synchronized public void setData(List<ViewData> data) {
        update = false;
        noData = false;
        items.beginBatchedUpdates();
        items.clear();
        items.addAll(data);

        headerCard = new ViewHeaderCard().getCard(context, contentType, tagCode);

        if (data.size() == 0) {
            noData = true;
            String _caption = "";
            switch(contentType) {
                case Contacts:
                    _caption = context.getString(R.string.ctx__no_contacts_backed_up);
                    break;
                case Sms:
                    _caption = context.getString(R.string.ctx__no_sms_backed_up);
                    break;
                case Images:
                    _caption = context.getString(R.string.ctx__no_images_backed_up);
                    break;
                case Videos:
                    _caption = context.getString(R.string.ctx__no_videos_backed_up);
                    break;
            }

            noDataCard = new PlaceHolderCard().getCard(context, _caption);

            ViewData _viewData = new ViewData();
            _viewData.id = -2;
            _viewData.type = contentType;
            _viewData.md5 = "nodata";
            _viewData.title = "\u0000__nodata";
            _viewData.tagCode = _viewData.title;

            items.add(_viewData);
        }

        //add header
        ViewData _viewData = new ViewData();
        _viewData.id = -1;
        _viewData.type = contentType;
        _viewData.md5 = "header";
        _viewData.title = "\u0000__header";
        _viewData.tagCode = _viewData.title;

        items.add(_viewData);

        items.endBatchedUpdates();

        //notify the adapter on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });

        update = true;
    }

    synchronized public void add(ViewData item) {
        //check if item belong this slot
        if (item.tagCode.equals(tagCode)) {
            if (noData) {
                List<ViewData> _items = new ArrayList<>();
                _items.add(item);
                setData(_items);
            }
            else {
                items.add(item);
            }
        }
    }

    synchronized public void remove(ViewData item) {
        items.remove(item);
    }

    synchronized public void replace(ViewData oldItem, ViewData newItem) {
        int _index = items.indexOf(oldItem);
        if (_index >= 0) {
            if (newItem == null)
                items.removeItemAt(_index);
            else
                items.updateItemAt(_index, newItem);
        }
    }
}

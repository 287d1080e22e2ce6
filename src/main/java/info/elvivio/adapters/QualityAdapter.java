/*
 * Shows a channel's quality variants from Realm results. Each row is a TextView with the variant's
 * name, the item is the Channel itself, and the item id is the channel's own id rather than the
 * position.
 */
package info.elvivio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.elvivio.R;
import info.elvivio.models.Channel;
import info.elvivio.utils.FontUtils;

import io.realm.RealmResults;

/**
 * One row per quality variant, with its name.
 */
public class QualityAdapter extends BaseAdapter {
    private final Context context;
    private final RealmResults<Channel> channels;

    public QualityAdapter(Context context, RealmResults<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // With the channel id as item id, a click handler gets the picked variant's id straight
        // from its id argument, whatever the row's position.
        return channels.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given; the root of row_item must be a TextView for the cast.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_item, parent, false));
        FontUtils.setText(context.getAssets(), row, channels.get(position).getName());
        return row;
    }
}

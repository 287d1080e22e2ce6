/*
 * Backs a list of player package names. Each row is a recycled or newly inflated row_item TextView
 * whose label and start icon come from the package manager. The raw package name serves as both
 * the fallback label and the item.
 */
package info.elvivio.adapters;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.elvivio.R;
import info.elvivio.utils.FontUtils;

/**
 * One row per player package, with the app's label and icon, or the package name when it is not
 * installed. getItem gives the very String that was passed in.
 */
public class PlayerAdapter extends BaseAdapter {
    private final Context context;
    private final String[] packages;

    public PlayerAdapter(Context context, String[] packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public int getCount() {
        return packages.length;
    }

    @Override
    public Object getItem(int position) {
        return packages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list hands one back, so scrolling inflates only as many rows
        // as are visible. The root of row_item must be a TextView, or the cast fails.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_item, parent, false));
        PackageManager pm = context.getPackageManager();
        String label = packages[position];
        Drawable icon = null;
        // A package that is not installed throws NameNotFoundException before label or icon
        // change, so the row shows the package name with no icon.
        try {
            ApplicationInfo info = pm.getApplicationInfo(packages[position], 0);
            label = pm.getApplicationLabel(info).toString();
            icon = pm.getApplicationIcon(info);
            // The drawable is drawn at its bounds, so fixing them at 48 by 48 pixels keeps every
            // icon the same size, whatever size the app ships.
            icon.setBounds(0, 0, 48, 48);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // Passing null on a recycled row clears the icon left by the row it showed before.
        row.setCompoundDrawablesRelative(icon, null, null, null);
        FontUtils.setText(context.getAssets(), row, label);
        return row;
    }
}

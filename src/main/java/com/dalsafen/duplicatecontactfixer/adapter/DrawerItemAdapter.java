/*
 * Supplies the rows of a navigation drawer list from a title array and a parallel icon TypedArray,
 * both indexed by list position. Positions 4 and 9 render as header rows with only a title; every
 * other position renders as an item row with title, icon, divider and an extra label.
 * getItemViewType and getView use the same position test, so the list only hands a recycled view
 * to the branch that created it. Row 8 is special: its divider and label are hidden and, on
 * purchased builds, its name and icon too.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

public class DrawerItemAdapter extends BaseAdapter {

    /**
     * Its length sets the row count; the array is used as passed, not copied.
     */
    private String drawerItemTitle[] = null;
    /**
     * Looked up by the same position as the title, so its entries must line up with the title
     * array; a header position's entry is never read.
     */
    private TypedArray drawerItemIcon = null;
    private LayoutInflater layoutInflater;
    private Context context;


    public DrawerItemAdapter(Context context, String drawerItemTitle[], TypedArray drawerItemIcon) {
        this.context = context;
        this.drawerItemTitle = drawerItemTitle;
        this.drawerItemIcon = drawerItemIcon;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return drawerItemTitle.length;
    }

    @Override
    public String getItem(int position) {
        return drawerItemTitle[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 for items and 1 for headers.
        return 2;
    }

    // The list recycles a view only for a row of the same type, so each holder cast holds.
    @Override
    public int getItemViewType(int position) {
        return position == 4 || position == 9 ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Positions 4 and 9 are section headers
        if (position == 4 || position == 9) {
            final ViewHolderHeader holderHeader;
            if (convertView == null) {
                holderHeader = new ViewHolderHeader();
                convertView = layoutInflater.inflate(R.layout.header_item, null);
                holderHeader.header_name = convertView.findViewById(R.id.header_name);
                convertView.setTag(holderHeader);
            } else {
                holderHeader = (ViewHolderHeader) convertView.getTag();
            }

            holderHeader.header_name.setText(drawerItemTitle[position]);

        } else {
            final ViewHolderItem holderItem;
            if (convertView == null) {
                holderItem = new ViewHolderItem();
                convertView = layoutInflater.inflate(R.layout.drawer_adapter_item, null);
                holderItem.item_name = convertView.findViewById(R.id.item_name);
                holderItem.icon = convertView.findViewById(R.id.icon);
                holderItem.view = convertView.findViewById(R.id.view);
                holderItem.txtAds= convertView.findViewById(R.id.txtAds);
                convertView.setTag(holderItem);
            } else {
                holderItem = (ViewHolderItem) convertView.getTag();
            }
            holderItem.item_name.setText(drawerItemTitle[position]);
            // getResourceId returns the fallback -1 when the entry at that position holds no
            // resource.
            holderItem.icon.setImageResource(drawerItemIcon.getResourceId(position, -1));
            if (position == 8) {
                holderItem.txtAds.setVisibility(View.VISIBLE);
            }
            if(position == 8){
                holderItem.view.setVisibility(View.GONE);
                holderItem.txtAds.setVisibility(View.GONE);
                // Utils.isPurchasedBuild decides whether row 8 shows its name and icon; it is
                // called once for each of the two fields on every bind.
                holderItem.item_name.setVisibility(Utils.isPurchasedBuild(context)?View.GONE:View.VISIBLE);
                holderItem.icon.setVisibility(Utils.isPurchasedBuild(context)?View.GONE:View.VISIBLE);
            } else {
                // A view recycled from row 8 gets its divider, name and icon back.
                holderItem.view.setVisibility(View.VISIBLE);
                holderItem.item_name.setVisibility(View.VISIBLE);
                holderItem.icon.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolderItem {
        TextView item_name;
        ImageView icon;
        View view;
        TextView txtAds;
    }

    class ViewHolderHeader {
        TextView header_name;
    }
}

/*
 * Shows a card list of ApplicationDetailWrapper entries and turns a tap into either a store page
 * or a launch of the named package. onBindViewHolder fills each card from albumList, loads its
 * image from a local file path with Glide, and sets a status label by the same three-way check
 * that CallToPlayStore uses: package missing, package equal to the running app, or another
 * installed app. Both the card itself and the overflow menu's add-favourite item lead to
 * CallToPlayStore. IsPackageExistOrNot scans the whole installed-application list on each call, so
 * every bind and every tap repeats that scan.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.model.ApplicationDetailWrapper;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Stored by reference from the constructor, so later edits the caller makes to this list show
     * up once the adapter is notified.
     */
    ArrayList<ApplicationDetailWrapper> albumList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count;
        public ImageView thumbnail, overflow;
        private CardView card_view;
        public TextView category_value;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            count = view.findViewById(R.id.count);
            thumbnail = view.findViewById(R.id.thumbnail);
            overflow = view.findViewById(R.id.overflow);
            card_view = view.findViewById(R.id.card_view);
            category_value = view.findViewById(R.id.category_value);
        }
    }


    public AlbumsAdapter(Context mContext, ArrayList<ApplicationDetailWrapper> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the card itself; passing parent
        // still lets the card's layout params be resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);

        return new MyViewHolder(itemView);
    }

    private void showPopupMenu(View view, ApplicationDetailWrapper album) {
        // inflate menu
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        // A fresh listener per popup carries the album of the row whose overflow icon was tapped.
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener(album));
        popup.show();
    }

    public void CallToPlayStore(ApplicationDetailWrapper album) {

        // Three outcomes: a missing package opens its store page when online and otherwise shows a
        // toast, this app's own package shows a toast, and any other installed package is
        // launched.
        if (!IsPackageExistOrNot(album.getAppPkgName())) {
            if (Utils.isInternetOn(mContext)) {
                try {

                    // The market scheme targets an installed store app; if no activity handles it,
                    // the catch retries with the web details URL carrying the same query.
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + album.getAppPkgName() + "&referrer=utm_source%3Dandroid_app_dcf_home_ads%26utm_medium%3Dinside_android_app%26utm_term%3Ddcf%26utm_content%3Ddcf_data%26utm_campaign%3Dandroid_app_dcf_home_ads%26anid%3Dadmob")));
                } catch (ActivityNotFoundException anfe) {

                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + album.getAppPkgName() + "&referrer=utm_source%3Dandroid_app_dcf_home_ads%26utm_medium%3Dinside_android_app%26utm_term%3Ddcf%26utm_content%3Ddcf_data%26utm_campaign%3Dandroid_app_dcf_home_ads%26anid%3Dadmob")));
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
            }
        } else {
            // Compared case-insensitively with this app's package name, so a card for the running
            // app never tries to relaunch it.
            if (mContext.getApplicationContext().getPackageName().equalsIgnoreCase(album.getAppPkgName())) {
                Toast.makeText(mContext, "Current app is already running", Toast.LENGTH_SHORT).show();
            } else {
                Intent LaunchIntent = mContext.getPackageManager()
                        .getLaunchIntentForPackage(album.getAppPkgName());
                // An installed app without a launcher activity has nothing to open.
                if (LaunchIntent != null) {
                    mContext.startActivity(LaunchIntent);
                }
            }
        }

    }

    /**
     * Returns true on the first installed application whose trimmed package name equals
     * PackageName exactly; the argument itself is not trimmed and case must match.
     */
    public final boolean IsPackageExistOrNot(String PackageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = mContext.getPackageManager();
        packages = pm.getInstalledApplications(0);
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.trim().equals(PackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        ApplicationDetailWrapper item;

        public MyMenuItemClickListener(ApplicationDetailWrapper album) {
            this.item = album;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int id = menuItem.getItemId();
            // Only add-favourite does work, routing to CallToPlayStore and returning false;
            // play-next returns true with no action, and any other id returns false.
            if (id == R.id.action_add_favourite) {

                    CallToPlayStore(item);
                    return false;
            } else if (id == R.id.action_play_next) {
                    return true;
            }
            return false;
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Captured as final so the click listeners created below keep this row's album rather than
        // re-reading a position later.
        final ApplicationDetailWrapper album = albumList.get(position);

        holder.title.setText(album.getTittle());
        // The rate is shown followed by a star marker; a rate of 4.5 becomes "4.5 *".
        holder.count.setText(album.getRate() + " *");

        // loading album cover using Glide library
        Uri img = Uri.fromFile(new File(album.getImgAppLink()));

        // Glide ties the request to the holder's ImageView, so a recycled view gets this row's
        // image in place of the previous one.
        Glide.with(mContext).load(img).into(holder.thumbnail);

        // Listeners are set on every bind so a recycled holder always acts on the album now shown.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow, album);
            }
        });


        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CallToPlayStore(album);


            }
        });


        // The label mirrors CallToPlayStore's branches: Install when missing, Installed for this
        // app itself, Launch for other installed apps.
        if (!IsPackageExistOrNot(album.getAppPkgName())) {
            holder.category_value.setText("Install");

        } else {
            if (mContext.getApplicationContext().getPackageName().equalsIgnoreCase(album.getAppPkgName())) {
                holder.category_value.setText("Installed");
            } else {
                holder.category_value.setText("Launch");

            }
        }

    }

    @Override
    public int getItemCount() {
        // Read live from the shared list, so it tracks the caller's changes.
        return albumList.size();
    }


}

/*
 * Lists backup vCard files as ListView rows and offers delete, open and share actions for each.
 * getView reuses rows through a ViewHolder stored as the row tag and tags each action button with
 * its row position; the shared onClick reads that tag, rebuilds the file path from
 * Utils.vcfFolderPath and the item's alt name, and dispatches by view id. Delete goes through a
 * confirmation dialog, removes the list entry only after the file itself is deleted, and tells
 * BackUpFragment once the list is empty. Open and share hand the file to other apps through a
 * FileProvider content URI.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.fragments.BackUpFragment;
import com.dalsafen.duplicatecontactfixer.model.BackUpFileModel;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackUpAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;

    private ArrayList<BackUpFileModel> backUpFileList;

    private LayoutInflater inflater = null;

    /**
     * Told through noBackupAvailable when the last entry is deleted.
     */
    BackUpFragment backUpFragment;


    public BackUpAdapter(Context context, ArrayList<BackUpFileModel> backUpFileList, BackUpFragment backUpFragment) {
        this.context = context;
        this.backUpFileList = backUpFileList;
        this.backUpFragment = backUpFragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return backUpFileList.size();
    }

    @Override
    public BackUpFileModel getItem(int position) {
        return backUpFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are told apart by the position tags set in getView instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent; the holder is then kept in the row's tag so recycled rows
            // skip the findViewById lookups.
            rowView = inflater.inflate(R.layout.backup_file_row, null);
            holder = new ViewHolder(rowView, position);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) convertView.getTag();

        }

        holder.setDataToViews(getItem(position));

        // Listeners and tags are reset on every call because a recycled row may still carry the
        // position of an earlier item.
        holder.delFile.setOnClickListener(this);
        holder.restore.setOnClickListener(this);
        holder.share.setOnClickListener(this);


        holder.delFile.setTag(position);
        holder.restore.setTag(position);
        holder.share.setTag(position);


        return rowView;
    }


    @Override
    public void onClick(final View v) {
        // getView tags each of the three buttons with its Integer position, which is unboxed here
        // to find the item.
        final int tag = (int) v.getTag();

        Log.e("position", "" + tag);
        Log.e("accountName", "" + getItem(tag).getCount());
        // The file is located by the item's alt name, not its displayed file name, inside the
        // folder given by Utils.vcfFolderPath.
        File vcfFile = new File(Utils.vcfFolderPath(context) + "/" + getItem(tag).getAltName());
        Log.e("File Name", "" + vcfFile.getName());


        if (v.getId() == R.id.delFile) {
            // The position goes along to the dialog so its yes button removes the matching list
            // entry.
            showDialog(context.getResources().getString(R.string.are_you_sure_delete), vcfFile, tag);
        }

        if (v.getId() == R.id.restore) {
            exportVcfFile(vcfFile);

        }
        if (v.getId() == R.id.share) {

            shareVcfFIle(vcfFile);

        }

    }

    private void deleteVcfFile(File vcfFile, int pos) {


        // The list, toast and refresh happen only when File.delete returns true; a failed delete
        // leaves everything as it was.
        if (vcfFile.delete()) {

            Toast.makeText(context, vcfFile.getName() + " " + context.getResources().getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();

            // Removal is by index, using the position captured when the dialog was opened.
            backUpFileList.remove(pos);
            // Deleting the only backup leaves a count of 0, so the fragment is told before the
            // list is redrawn.
            if (getCount() == 0) {
                backUpFragment.noBackupAvailable();
            }
            notifyDataSetChanged();

        }

    }

    private void exportVcfFile(File vcfFile) {

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        // The authority string has to match a FileProvider declared for the app, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "com.dalsafen.duplicatecontactfixer",   vcfFile);
        intent.setDataAndType(uri, "text/x-vcard");
        // The read grant lets the viewing app open the content URI without needing its own file
        // access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    private void shareVcfFIle(File vcfFile) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(context, "com.dalsafen.duplicatecontactfixer", vcfFile);

        // The query runs while the intent holds only the SEND action, and every package it finds
        // is granted read and write access to the URI before the chooser opens.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.setData(uri);
        intent.setType("text/x-vcard"); // vcf file type


        // NEW_TASK lets the chooser start even when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        context.startActivity(Intent.createChooser(intent, "Share Using"));

    }


    /**
     * Builds and shows the confirmation in one chain; only the positive button deletes, the
     * negative one just closes the dialog.
     */
    public void showDialog(String msg, final File vcfFile, final int pos) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)

                .setTitle(context.getResources().getString(R.string.app_name))

                .setMessage(msg)

                .setPositiveButton(context.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        deleteVcfFile(vcfFile, pos);

                    }

                })


                .setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })

                .show();
    }


    private class ViewHolder {

        /**
         * Looked up once per inflated row; no_item is found here but never filled in by
         * setDataToViews.
         */
        private TextView fileName, fileSize, accountName, no_item, filePath, delFile, restore, share, time;


        ViewHolder(View rowView, int position) {

            fileName = rowView.findViewById(R.id.fileName);
            fileSize = rowView.findViewById(R.id.fileSize);
            accountName = rowView.findViewById(R.id.accountName);
            no_item = rowView.findViewById(R.id.no_item);
            filePath = rowView.findViewById(R.id.filePath);
            delFile = rowView.findViewById(R.id.delFile);
            restore = rowView.findViewById(R.id.restore);
            share = rowView.findViewById(R.id.share);
            time = rowView.findViewById(R.id.time);


        }

        /**
         * Fills the text views from one BackUpFileModel; the accountName view shows the item's
         * count value.
         */
        public void setDataToViews(BackUpFileModel quickearn) {

            fileName.setText(quickearn.getFileName());
            fileSize.setText(quickearn.getSize());
            accountName.setText(quickearn.getCount());
            filePath.setText(quickearn.getFolderPath());
            time.setText(quickearn.getFileTime());


        }


    }


}

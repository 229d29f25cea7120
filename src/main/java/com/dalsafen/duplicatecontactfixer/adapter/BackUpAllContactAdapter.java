/*
 * Lists backup vCard files as ListView rows with delete, open and share actions, much like
 * BackUpAdapter but locating files under Utils.backupFolderPath by their file name. getView
 * recycles rows through a tagged ViewHolder and tags each action button with its position; the
 * shared onClick resolves the file from that position, logs its path, existence and length, and
 * dispatches by view id. Deletion needs confirmation and edits the list only after the file is
 * removed, notifying BackupAllContactFragment when nothing remains. Sharing is wrapped in a catch
 * that only prints the stack trace, and rows hide the account-name view.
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
import com.dalsafen.duplicatecontactfixer.fragments.BackupAllContactFragment;
import com.dalsafen.duplicatecontactfixer.model.BackUpFileModel;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackUpAllContactAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Starts as an empty list but the constructor replaces it with the caller's list, so both
     * refer to the same entries.
     */
    public ArrayList<BackUpFileModel> backUpFileList = new ArrayList<>();

    private Context context;


    private LayoutInflater inflater = null;

    /**
     * Receives noBackupAvailable once deletions empty the list.
     */
    BackupAllContactFragment backUpFragment;


    public BackUpAllContactAdapter(Context context, ArrayList<BackUpFileModel> backUpFileList, BackupAllContactFragment backUpFragment) {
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
        // Every row reports id 0; identity comes from the position tags set in getView.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent; the holder kept in the tag lets recycled rows skip the
            // view lookups.
            rowView = inflater.inflate(R.layout.backup_file_row, null);
            holder = new BackUpAllContactAdapter.ViewHolder(rowView, position);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (BackUpAllContactAdapter.ViewHolder) convertView.getTag();

        }

        holder.setDataToViews(getItem(position));

        // Reassigned on each call since a recycled row may still hold the position of an earlier
        // item.
        holder.delFile.setOnClickListener(this);
        holder.restore.setOnClickListener(this);
        holder.share.setOnClickListener(this);


        holder.delFile.setTag(position);
        holder.restore.setTag(position);
        holder.share.setTag(position);


        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


    @Override
    public void onClick(final View v) {
        // Each of the three buttons carries its Integer row position from getView, unboxed here.
        final int tag = (int) v.getTag();

        Log.e("file name", "file name: " + getItem(tag).getFileName());
        Log.e("position", "" + tag);
        Log.e("count", "" + getItem(tag).getCount());
        // Unlike BackUpAdapter, the path is built from the backup folder and the item's plain file
        // name, so getFileName must match the name on disk.
        File vcfFile = new File(Utils.backupFolderPath(context) + "/" + getItem(tag).getFileName());
        Log.e("getAbsolutePath ", "getAbsolutePath " + vcfFile.getAbsolutePath());
        Log.e("exists ", "exists " + vcfFile.exists());
        Log.e("length ", "length " + vcfFile.length());


        Log.e("File Name", "" + vcfFile.getName());


        if (v.getId() == R.id.delFile) {
            // The position is handed to the dialog so the yes button removes the matching entry.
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


        // Nothing changes unless File.delete returns true, so a failed delete keeps the row and
        // shows no message.
        if (vcfFile.delete()) {

            // The file name is trimmed before being joined with the deleted-successfully string.
            Toast.makeText(context, vcfFile.getName().trim() + " " + context.getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();

            // Removal is by index, using the position captured when the dialog opened.
            backUpFileList.remove(pos);
            // Removing the last backup leaves a count of 0, and the fragment is told before the
            // list refreshes.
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
        Uri uri = FileProvider.getUriForFile(context, "com.dalsafen.duplicatecontactfixer", vcfFile);
        intent.setDataAndType(uri, "text/x-vcard");
        // The read grant lets the viewing app open the content URI without its own file access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }


    private void shareVcfFIle(File vcfFile) {

        // Any exception, including a failed URI lookup or chooser start, is printed and the share
        // is dropped with no message to the user.
        try {

            Intent intent = new Intent(Intent.ACTION_SEND);
            Uri uri = FileProvider.getUriForFile(context, "com.dalsafen.duplicatecontactfixer", vcfFile);

            // The query runs while the intent holds only the SEND action; each package it returns
            // is granted read and write access to the URI.
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            intent.setData(uri);
            intent.setType("text/x-vcard"); // vcf file type

            // Unlike BackUpAdapter, no NEW_TASK flag is added, so the chooser is started directly
            // from context.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, uri);

            // The chooser lets the user pick the receiving app each time.
            context.startActivity(Intent.createChooser(intent, "Share Using"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds and shows the confirmation in one chain; the negative button returns without
     * deleting.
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

                        return;

                    }

                })

                .show();
    }


    private class ViewHolder {

        /**
         * Looked up once per inflated row; no_item is found but never set.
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

        public void setDataToViews(BackUpFileModel quickearn) {

            fileName.setText(quickearn.getFileName());
            fileSize.setText(quickearn.getSize());
            // The account-name view is hidden for every row here, whereas BackUpAdapter fills it
            // with the item's count.
            accountName.setVisibility(View.GONE);
            filePath.setText(quickearn.getFolderPath());
            time.setText(quickearn.getFileTime());


        }


    }


}

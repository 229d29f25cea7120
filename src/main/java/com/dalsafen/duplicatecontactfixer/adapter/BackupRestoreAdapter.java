/*
 * Shows one card per contact account in a RecyclerView, with a single-choice radio button for
 * picking an account to back up or restore. Each row shows an account label, a name and a contact
 * count, taken from a BackupRestorePoJo. During binding, a label is worked out from the account
 * type string and stored back into the model with setLastName. Selection lives in
 * lastCheckedPosition and is also shared through static fields here and in CustomDialogClass,
 * which hosts the "all accounts" option. Tapping a row's lock area opens StartOfferPage.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.dialog.CustomDialogClass;
import com.dalsafen.duplicatecontactfixer.model.BackupRestorePoJo;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.utils.DataController;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class BackupRestoreAdapter extends RecyclerView.Adapter<BackupRestoreAdapter.ViewHolder> {

    public ArrayList<BackupRestorePoJo> backupRestorePoJoArrayList = new ArrayList<>();
    public LinkedHashMap<Integer, CheckInstalledApp_Model> linkedHashMap = new LinkedHashMap<>();
    Context context;
    CheckInstalledApp_Model app_model = null;

    private LayoutInflater inflater;
    /**
     * Adapter position of the single checked row; -1 means no row has been tapped yet in this
     * adapter.
     */
    private int lastCheckedPosition = -1;
    DataController datacontrollerObj = DataController.getInstance();
    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * These statics are shared by every adapter instance, so whichever adapter last set them
     * determines what other classes read.
     */
    public static boolean isAsyncTaskActive = false;
    public static RadioButton radio_button_backup_Global;
    /**
     * Set to the tapped row's adapter position on each row click.
     */
    public static int globalPosition = 0;

    public BackupRestoreAdapter(Context context, ArrayList<BackupRestorePoJo> backupRestorePoJoArrayList) {
        this.context = context;
        this.backupRestorePoJoArrayList = backupRestorePoJoArrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    @Override
    public int getItemCount() {
        return backupRestorePoJoArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView accountType;
        private TextView accountName;
        private TextView count;
        private CardView accountCard;
        private TextView textView_name_;
        private TextView contacts;

        RadioButton radio_button_backup;
        ImageView app_icon , img_lock;
        RelativeLayout rl_lock;
        private TextView tv_click_unlock;

        public ViewHolder(View view) {
            super(view);


            accountType = view.findViewById(R.id.accountType);
            accountName = view.findViewById(R.id.accountName);
            rl_lock = view.findViewById(R.id.rl_lock);
            img_lock = view.findViewById(R.id.img_lock);
            tv_click_unlock = view.findViewById(R.id.tv_click_unlock);

            count = view.findViewById(R.id.count);
            accountCard = view.findViewById(R.id.accountCard);
            contacts = view.findViewById(R.id.contacts);

            app_icon = view.findViewById(R.id.app_icon);
            textView_name_ = view.findViewById(R.id.textView_name_);

            radio_button_backup = view.findViewById(R.id.radio_button_backup);
            // The button ignores its own clicks, so checking only happens through the row listener
            // and lastCheckedPosition.
            radio_button_backup.setClickable(false);

            // Selecting a row makes it the single checked account and clears the "all" option
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking one account cancels the dialog's "all" choice and marks that an
                    // individual account is chosen.
                    globalPosition = getAdapterPosition();
                    CustomDialogClass.all_radioButton.setChecked(false);
                    CustomDialogClass.isAnyAccountSelected = true;

                    // The old position is saved before it is overwritten so both rows rebind: the
                    // old one unchecks and the new one checks. For example, moving from row 2 to
                    // row 5 refreshes rows 2 and 5.
                    int copyOfLastCheckedPosition = lastCheckedPosition;
                    lastCheckedPosition = getAdapterPosition();
                    notifyItemChanged(copyOfLastCheckedPosition);
                    notifyItemChanged(lastCheckedPosition);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The flag is cleared by the first bind that sees it, so only that bind unchecks its
        // holder and clears its model's checkbox.
        if (CustomDialogClass.isAllRadioButtonSelected) {
            CustomDialogClass.isAllRadioButtonSelected = false;
            holder.radio_button_backup.setChecked(false);

            backupRestorePoJoArrayList.get(position).setCheckBox(false);
        }
        // The checked state is set on every bind from lastCheckedPosition alone, so a recycled
        // holder never keeps another row's check.
        if (lastCheckedPosition == position)
            holder.radio_button_backup.setChecked(true);
        else
            holder.radio_button_backup.setChecked(false);

        // Holds the button of the most recently bound holder, which follows bind order rather than
        // the selected row.
        radio_button_backup_Global = holder.radio_button_backup;



        // The row whose position matches DataController.SELECTED_TAB is dimmed to 60% opacity.
        if (DataController.SELECTED_TAB == position) {
            holder.accountCard.setAlpha((float) 0.6);
        } else {
            holder.accountCard.setAlpha((float) 1);
        }
        if (!backupRestorePoJoArrayList.get(position).getAccountName().isEmpty()) {
            holder.accountName.setVisibility(View.VISIBLE);
            holder.accountName.setText(backupRestorePoJoArrayList.get(position).getAccountName());
        } else {
            // A recycled holder must not keep the previous row's name.
            holder.accountName.setVisibility(View.GONE);
        }

        String type = backupRestorePoJoArrayList.get(position).getAccountType();
        // Keeps the text after the last dot. For example, "com.google" gives "google" and
        // "Google". With no dot, lastIndexOf returns -1, so the whole string is kept. The type
        // must leave at least one character here, because substring(0, 1) needs it.
        String typeName = type.substring(type.lastIndexOf(".") + 1);
        String typeNameCap = typeName.substring(0, 1).toUpperCase() + typeName.substring(1).toLowerCase();
        // Phone and Google accounts show the capitalised suffix as their label, and that label is
        // stored as lastName.
        if (typeName.equalsIgnoreCase("phone")) {
            holder.accountType.setText(typeNameCap);
            backupRestorePoJoArrayList.get(position).setLastName(typeNameCap);
        } else if (typeName.equalsIgnoreCase("google")) {
            holder.accountType.setText(typeNameCap);
            backupRestorePoJoArrayList.get(position).setLastName(typeNameCap);
        } else if (typeName.equalsIgnoreCase("whatsapp")) {
            holder.accountName.setText(backupRestorePoJoArrayList.get(position).getAccountType());
            holder.accountType.setText(backupRestorePoJoArrayList.get(position).getAccountName());
            backupRestorePoJoArrayList.get(position).setLastName(typeName);
        } else if (typeName.equalsIgnoreCase("tachyon")) {
            holder.accountName.setText(backupRestorePoJoArrayList.get(position).getAccountType());
            holder.accountType.setText(backupRestorePoJoArrayList.get(position).getAccountName());
            backupRestorePoJoArrayList.get(position).setLastName(typeName);
        } else if (type.equalsIgnoreCase("com.whatsapp.w4b")) {
            holder.accountName.setText(context.getResources().getString(R.string.whats_app_business));
            holder.accountType.setText(backupRestorePoJoArrayList.get(position).getAccountName());
            backupRestorePoJoArrayList.get(position).setLastName(holder.accountName.getText().toString());
        } else if (typeName.equalsIgnoreCase("raider")) {
            holder.accountName.setText(backupRestorePoJoArrayList.get(position).getAccountType());
            holder.accountType.setText(backupRestorePoJoArrayList.get(position).getAccountName());
            backupRestorePoJoArrayList.get(position).setLastName(typeName);
        } else {
            holder.accountName.setText(backupRestorePoJoArrayList.get(position).getAccountType());
            holder.accountType.setText(typeNameCap);
            backupRestorePoJoArrayList.get(position).setLastName(typeNameCap);
        }
        if (backupRestorePoJoArrayList.get(position).getCount() < 2) {
            holder.contacts.setText(context.getResources().getString(R.string.contacts));
            holder.contacts.setTextSize(12);
        } else {
            holder.contacts.setText(context.getResources().getString(R.string.contacts));
            holder.contacts.setTextSize(12);
        }
        // The count is shown as plain digits, so 0 appears as "0".
        holder.count.setText(String.valueOf(backupRestorePoJoArrayList.get(position).getCount()));

        // The listener is replaced on each bind. It starts StartOfferPage from the adapter's
        // context, not from the clicked view.
        holder.rl_lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, StartOfferPage.class));

            }
        });
    }

    @Override
    public BackupRestoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_restore_list, parent, false);
        return new ViewHolder(view);
    }
}

/*
 * Settings screen with two rows: the language choice and a backup option stored under
 * `create_backup`. The language row opens a single-choice list with the current language checked;
 * OK stores the chosen position under `multilangcode`, applies it and restarts the app through
 * `SplashActivity`. The backup row opens a checkbox dialog bound to `create_backup` (1 checked, 0
 * unchecked), and unchecking the box opens a confirmation dialog. `fontalert` is shared by both
 * dialogs, and the confirmation dialog closes whichever of them was created last.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.SplashActivity;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.adapter.FontArrayAdpter;
import com.dalsafen.duplicatecontactfixer.model.ListData;
import com.dalsafen.duplicatecontactfixer.utils.Session;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private View view;
    private RelativeLayout rel_lang_tab, rel_backup_tab;
    private String[] languageItem;
    private TextView language;
    private SharedPreferences sharedPreferences;
    private int languageCode;
    private AlertDialog fontalert = null;
    private FontArrayAdpter adpter;
    private LinearLayout here_here_no_ads;
    private AlertDialog alert = null;

    /**
     * Shows the current language's label. The stored code is used directly as an index into
     * `languageItem`, so it must stay within that array; `initialization` must run first to load
     * the array and bind `language`.
     */
    private void exectution() {
        sharedPreferences = Utils.getLanguageSharedPrefrences(getActivity());
        languageCode = sharedPreferences.getInt("multilangcode", 0);
        language.setText(languageItem[languageCode]);
    }

    /**
     * Loads the language names and binds both rows, with this fragment as their click handler.
     */
    private void initialization() {
        languageItem = getResources().getStringArray(R.array.language_arrays);

        rel_lang_tab = view.findViewById(R.id.rel_lang_tab);
        language = view.findViewById(R.id.language);
        rel_backup_tab = view.findViewById(R.id.rel_backup_tab);

        rel_lang_tab.setOnClickListener(this);
        rel_backup_tab.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_fragment, container, false);

        initialization();
        exectution();

        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_backup_tab) {
            opencontactBackupDialog();
        } else if (id == R.id.rel_lang_tab) {
            openAlertDialogFont();
        }
    }

    /**
     * Builds one unchecked item per language name, then checks the one matching the current code's
     * tag: "en" maps to index 0, "ar" to 1 and so on up to "el" at 8, e.g. a code whose tag is
     * "de" checks item 3. These fixed indexes assume the language array has at least nine entries.
     */
    private void openAlertDialogFont() {
        ArrayList<ListData> listData = new ArrayList<ListData>();
        for (String aLanguageItem : languageItem) {
            listData.add(new ListData(aLanguageItem, false));
        }

        View convertViewfont = this.getActivity().getLayoutInflater().inflate(R.layout.alert_list, null);
        ListView listView = convertViewfont.findViewById(R.id.listview);

        String lang = Utils.setLangID(this.languageCode);

        if (lang.equals("en")) {
            listData.get(0).val = true;

        } else if (lang.equals("ar")) {
            listData.get(1).val = true;

        } else if (lang.equals("pt")) {
            listData.get(2).val = true;

        } else if (lang.equals("de")) {
            listData.get(3).val = true;

        } else if (lang.equals("ru")) {
            listData.get(4).val = true;

        } else if (lang.equals("zh")) {
            listData.get(5).val = true;

        } else if (lang.equals("fr")) {
            listData.get(6).val = true;
        } else if (lang.equals("es")) {
            listData.get(7).val = true;
        } else if (lang.equals("el")) {
            listData.get(8).val = true;
        } else {
            // Any tag not listed above checks item 1.
            listData.get(1).val = true;
        }

        adpter = new FontArrayAdpter(listData, 1);

        listView.setAdapter(adpter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_ur_choice);

        builder.setMessage(getResources().getString(R.string.app_restart_language));

        builder.setView(convertViewfont);

        builder.setPositiveButton(getResources().getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The adapter's checked position is stored as the new code, so the list order and
                // the `multilangcode` numbering must match.
                int position = adpter.getCheckedItemPos();

                new Session(getActivity()).setFirstRunPurchased(true);

                sharedPreferences.edit().putInt("multilangcode", position).apply();
                Utils.changeLang(Utils.setLangID(position), getActivity());

                // Starting `SplashActivity` and finishing the current activity rebuilds the UI
                // under the newly applied language.
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });

        fontalert = builder.create();
        fontalert.show();
    }

    /**
     * Opened when the backup checkbox is unchecked, and not cancelable. "Yes" writes
     * `create_backup` = 0 and closes both this dialog and `fontalert`, which at that moment holds
     * the backup dialog because `opencontactBackupDialog` assigned it. "No" closes only this
     * dialog and leaves the checkbox unchecked.
     */
    private void openSafetyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.safety_dialog, null);
        builder.setView(convertView);

        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Utils.getSharedPrefrences(getActivity()).edit().putInt("create_backup", 0).apply();
                dialog.dismiss();
                fontalert.dismiss();

            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert = builder.create();
        alert.show();

    }

    /**
     * Both OK and Cancel save the checkbox state to `create_backup`, so Cancel does not discard a
     * change. Because the dialog is not cancelable, it closes only through one of these buttons or
     * the safety dialog.
     */
    private void opencontactBackupDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View convertView = getActivity().getLayoutInflater().inflate(R.layout.backup_deletecontact_dialog, null);
        builder.setTitle(R.string.delete_contact_backup);
        builder.setView(convertView);
        builder.setCancelable(false);

        final CheckBox check_delete = convertView.findViewById(R.id.check_delete);

        // Any stored value other than 1, including a missing key, shows the box unchecked.
        if (Utils.getSharedPrefrences(getActivity()).getInt("create_backup", 0) == 1) {
            check_delete.setChecked(true);
        } else {
            check_delete.setChecked(false);
        }

        check_delete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only unchecking opens the safety dialog; checking the box again does not.
                if (!isChecked) {
                    openSafetyDialog();
                }
            }
        });

        builder.setPositiveButton(getResources().getString(R.string.ok_alert), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (check_delete.isChecked()) {
                    Utils.getSharedPrefrences(getActivity()).edit().putInt("create_backup", 1).apply();

                } else {
                    Utils.getSharedPrefrences(getActivity()).edit().putInt("create_backup", 0).apply();

                }
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (check_delete.isChecked()) {

                    Utils.getSharedPrefrences(getActivity()).edit().putInt("create_backup", 1).apply();
                } else {
                    Utils.getSharedPrefrences(getActivity()).edit().putInt("create_backup", 0).apply();
                }
                dialog.dismiss();
            }
        });

        // Overwrites any earlier `fontalert`, so a later safety dialog dismisses this backup
        // dialog.
        fontalert = builder.create();
        fontalert.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // As in the feedback screen, both views come from the host activity's layout and must
        // exist there before the listener is set.
        LinearLayout hold = getActivity().findViewById(R.id.ad_holder);

        here_here_no_ads = getActivity().findViewById(R.id.here_here_no_ads);

        here_here_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StartOfferPage.class));
            }
        });

        Utils.checkPayment(this.getActivity(), hold, getActivity(), here_here_no_ads);
    }
}

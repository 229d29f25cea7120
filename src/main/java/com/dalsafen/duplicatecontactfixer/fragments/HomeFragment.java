/*
 * Lists the device's contact accounts with their contact counts and feeds the same data to
 * DataController. getAccountNames starts an AccountsTask whose background step calls readAccounts.
 * Its onPostExecute rebuilds DataController.contactAccountMap and then, if the fragment is still
 * added, shows either the list or the empty message. AccountListAdapter.isAsyncTaskActive is
 * raised before the task starts and lowered when its result arrives. Taps that need unlocking, and
 * the no-ads link, open StartOfferPage.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.adapter.AccountListAdapter;
import com.dalsafen.duplicatecontactfixer.listener.ClickToUnlockInterface;
import com.dalsafen.duplicatecontactfixer.model.BackupRestorePoJo;
import com.dalsafen.duplicatecontactfixer.model.ContactAccountDetails;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Home: every contact account with the number of its contacts. It also fills DataController.contactAccountMap,
 * from which the full backup dialog offers the accounts.
 */
public class HomeFragment extends Fragment implements ClickToUnlockInterface {
    private ListView accountDetailsList;
    private TextView noAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment, container, false);
        accountDetailsList = root.findViewById(R.id.accountDetailsList);
        noAccount = root.findViewById(R.id.noAccount);
        // The views are assigned first, because getAccountNames returns early while
        // accountDetailsList is null.
        getAccountNames(false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both views are looked up in the host activity, not in this fragment's view, so the
        // activity's layout must contain both ids.
        LinearLayout ad_holder = getActivity().findViewById(R.id.ad_holder);
        LinearLayout here_here_no_ads = getActivity().findViewById(R.id.here_here_no_ads);

        here_here_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), StartOfferPage.class));

            }
        });
        Utils.checkPayment(getActivity(), ad_holder, getActivity(), here_here_no_ads);
    }

    /** Reads the accounts again; the refresh icon's call (refresh true) and the first load read alike. */
    public void getAccountNames(boolean refresh) {
        // Skips the read when the fragment is detached or its list view is not built yet; the busy
        // flag is then left as it was.
        if (getActivity() == null || accountDetailsList == null) return;
        AccountListAdapter.isAsyncTaskActive = true;
        // Passes the application context, so the background read holds no reference to the
        // activity.
        new AccountsTask(getActivity().getApplicationContext()).execute();
    }

    @Override
    public void clickToUnlock(int position, ContactAccountDetails contactAccountDetails) {
        startActivity(new Intent(getActivity(), StartOfferPage.class));
    }

    /**
     * Contacts per account: each account's raw contacts that are not deleted, counted by contact, and the device's
     * accounts that hold none.
     */
    static ArrayList<ContactAccountDetails> readAccounts(Context context) {
        // Each account maps to a set of contact ids, so raw contacts joined into one contact count
        // once. For example, raw contacts with CONTACT_ID 7, 7 and 9 give a count of 2.
        Map<String, Set<Long>> contacts = new LinkedHashMap<>();
        Map<String, String> types = new HashMap<>();
        // Seeding the map with AccountManager's accounts makes accounts without contacts appear
        // with a count of 0.
        for (Account account : AccountManager.get(context).getAccounts()) {
            contacts.put(account.name, new HashSet<>());
            types.put(account.name, account.type);
        }
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.RawContacts.CONTACT_ID},
                ContactsContract.RawContacts.DELETED + " = ?", new String[]{"0"}, null)) {
            // A null cursor leaves only the seeded accounts.
            while (cursor != null && cursor.moveToNext()) {
                // Raw contacts with no account name are grouped under the name "Phone".
                String name = cursor.getString(0) == null ? "Phone" : cursor.getString(0);
                contacts.computeIfAbsent(name, k -> new HashSet<>()).add(cursor.getLong(2));
                // The last row read decides an account's type, replacing the one AccountManager
                // gave; a null type becomes an empty string.
                types.put(name, cursor.getString(1) == null ? "" : cursor.getString(1));
            }
        }
        Map<String, String> labels = authenticatorLabels(context);
        ArrayList<ContactAccountDetails> accounts = new ArrayList<>();
        for (Map.Entry<String, Set<Long>> entry : contacts.entrySet()) {
            String type = types.get(entry.getKey());
            // The alias is the authenticator label for the type, or empty when none exists; the
            // last argument then falls back to the account name.
            String alias = labels.containsKey(type) ? labels.get(type) : "";
            accounts.add(new ContactAccountDetails(entry.getKey(), type, alias, String.valueOf(entry.getValue().size()),
                    alias.isEmpty() ? entry.getKey() : alias));
        }
        Collections.sort(accounts, ContactAccountDetails.contactComprator);
        return accounts;
    }

    /** The label that each account type's authenticator shows, such as "Google". */
    private static Map<String, String> authenticatorLabels(Context context) {
        Map<String, String> labels = new HashMap<>();
        PackageManager pm = context.getPackageManager();
        for (AuthenticatorDescription description : AccountManager.get(context).getAuthenticatorTypes()) {
            // getText gives null when the package or label cannot be resolved, and such types get
            // no label.
            CharSequence label = pm.getText(description.packageName, description.labelId, null);
            if (label != null) labels.put(description.type, label.toString());
        }
        return labels;
    }

    private class AccountsTask extends AsyncTask<Void, Void, ArrayList<ContactAccountDetails>> {
        private final Context context;

        AccountsTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<ContactAccountDetails> doInBackground(Void... voids) {
            return readAccounts(context);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactAccountDetails> accounts) {
            // Lowered before any check, so the flag drops even when the fragment has since been
            // detached.
            AccountListAdapter.isAsyncTaskActive = false;
            HashMap<String, BackupRestorePoJo> accountMap = DataController.getInstance().contactAccountMap;
            // Cleared and refilled on every run, keyed by account name, so the map reflects only
            // the latest read.
            accountMap.clear();
            for (ContactAccountDetails account : accounts) {
                // parseInt gets a count that String.valueOf wrote from a set size.
                accountMap.put(account.getAccountName(), new BackupRestorePoJo(account.getAccountName(), account.getAccountType(),
                        account.getAccountAlias(), Integer.parseInt(account.getCount()), account.getTempAccountName(), false,
                        account.getTempAccountName()));
            }
            // Only the view updates need the fragment attached; the shared map above is filled in
            // any case.
            if (!isAdded()) return;
            noAccount.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
            accountDetailsList.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
            accountDetailsList.setAdapter(new AccountListAdapter(getActivity(), accounts, HomeFragment.this));
        }
    }
}

/*
 * Shows frequently asked questions in an expandable list. onCreateView applies the saved language,
 * then inflates the layout. onViewCreated builds a header list and a header-to-answer map from
 * string arrays and hands them to a FAQExpandableListAdapter. It also wires the host activity's ad
 * views.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.adapter.FAQExpandableListAdapter;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqFragment extends Fragment {

    private TextView verstoinTextView;
    private View view;
    private Context context;
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, String> listDataChild;
    private LinearLayout here_here_no_ads;

    /**
     * Defaults to 0 and is read only by prepareListData; only 0 selects the page-one arrays.
     */
    int pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reads the language code stored under multilangcode, or 0 when absent, maps it with
        // Utils.setLangID and applies it through Utils.changeLang. This happens before the layout
        // is inflated, so inflation follows the language change.
        SharedPreferences sharedPreferences = Utils.getLanguageSharedPrefrences(getActivity());
        int mCode = sharedPreferences.getInt("multilangcode", 0);

        String lngg = Utils.setLangID(mCode);
        Utils.System_out_println("lngg = " + lngg);
        Utils.changeLang(lngg, getActivity());

        view = inflater.inflate(R.layout.faq_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);

        LinearLayout ad_holder = getActivity().findViewById(R.id.ad_holder);
        here_here_no_ads = getActivity().findViewById(R.id.here_here_no_ads);

        here_here_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getActivity(), StartOfferPage.class));

            }
        });
        Utils.checkPayment(getActivity(), ad_holder, getActivity(), here_here_no_ads);

    }

    private void findView(View view) {

        expListView = view.findViewById(R.id.lvExp);
        prepareListData();
        // prepareListData must run before the adapter is built, since the adapter takes both
        // collections.
        listAdapter = new FAQExpandableListAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    FAQExpandableListAdapter listAdapter;

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, String>();

        String[] arrAge = null;

        // Any pos other than 0 leaves both collections empty.
        if (pos == 0) {
            arrAge = getResources().getStringArray(R.array.faq_headersPG1);
            for (String str_age : arrAge) {
                listDataHeader.add(str_age);
            }

            arrAge = getResources().getStringArray(R.array.faq_detailPG1);
            // Answers are paired with headers by index, so both arrays must be in the same order.
            // Two equal headers share one map key, and the later answer wins.
            for (int i = 0; i < arrAge.length; i++) {
                listDataChild.put(listDataHeader.get(i), arrAge[i]);
            }
        }
    }
}

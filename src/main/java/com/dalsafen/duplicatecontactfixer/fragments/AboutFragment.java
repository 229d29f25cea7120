package com.dalsafen.duplicatecontactfixer.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.Calendar;

public class AboutFragment extends Fragment {

    private TextView verstoinTextView,copyRight;
    private View view;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.about_fragment, container, false);

        exectution();
        return view;
    }

    private void exectution() {

        verstoinTextView = view.findViewById(R.id.version);
        copyRight = view.findViewById(R.id.copyRight);

        verstoinTextView.setText("Version "+Utils.getAppVersion(getActivity()));
        // The year is read from the device calendar when the view is built. The line reads:
        // resource text, a space, the current year, a space, then the rights text.
        copyRight.setText(getResources().getString(R.string.copyright_dalsafen_software_2017_all_rights_reserved)+" "+
                Calendar.getInstance().get(Calendar.YEAR)+" "+getResources().getString(R.string.rights_reserved));
        Utils.Log("AboutFragment : ","Version "+Utils.getAppVersion(getActivity()));


    }
}

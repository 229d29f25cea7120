/*
 * Lists every entry in the folder from Utils.backupFolderPath, newest first, with size, time and a
 * count that reads Calculating.. at first. inBackGround parses each file with Ezvcard and stores
 * the real count on the same model. The list view and empty view are public static so other code
 * can reach them. The create button passes both, with the adapter, to a CustomDialogClass.
 * updateView refreshes the adapter after the counts change.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.adapter.BackUpAllContactAdapter;
import com.dalsafen.duplicatecontactfixer.dialog.CustomDialogClass;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;
import com.dalsafen.duplicatecontactfixer.model.BackUpFileModel;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Session;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import ezvcard.Ezvcard;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class BackupAllContactFragment extends Fragment implements ContactListener, View.OnClickListener {

    private View view;
    /**
     * These static fields are reassigned on each onCreateView, so they point at the views of the
     * most recently created instance.
     */
    public static ListView backUpListView;
    private Button createBackupButton;
    private TextView txtShowMore, txtShareContact;
    private LinearLayout here_here_no_ads;
    public static LinearLayout no_item;
    private ArrayList<BackUpFileModel> backUpFileList;
    private BackUpAllContactAdapter backUpAllAdapter;
    Session session;
    String pretxt, posttxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.backup_all_frag, container, false);


        initialization();

        execution();
        return view;
    }

    private void execution() {

        getVcfFileName();

        setDataToAdapter();
    }

    private void getVcfFileName() {

        // The list is cleared first so a repeated scan does not add the same files twice.
        backUpFileList.clear();

        // No filter is used here, so subfolders are listed alongside files. A null result from a
        // missing or unreadable folder, or an empty folder, shows the empty view and hides the
        // list.
        File[] arrayVcf = new File(Utils.backupFolderPath(getActivity())).listFiles();
        DecimalFormat df = new DecimalFormat("0.00");

        if (arrayVcf != null && arrayVcf.length >= 1) {

            Arrays.sort(arrayVcf, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int i = 0; i < arrayVcf.length; i++) {


                // Size is bytes divided by 1000, to two decimals: 1536 bytes gives 1.54KB.
                String fileSize = df.format((float) arrayVcf[i].length() / 1000.0) + "KB";
                String time = Utils.convertLongToHourMin(new Date(arrayVcf[i].lastModified()).getTime());


                backUpFileList.add(
                        new BackUpFileModel(
                                arrayVcf[i].getName().trim(),
                                fileSize,
                                "Calculating..",
                                arrayVcf[i].getParent(), time
                        ));

            }

        } else {

            no_item.setVisibility(View.VISIBLE);
            backUpListView.setVisibility(View.GONE);
        }
    }

    private void initialization() {

        backUpListView = view.findViewById(R.id.fullBackupListView);
        createBackupButton = view.findViewById(R.id.createBackup);
        no_item = view.findViewById(R.id.ll_no_backup);
        txtShowMore = view.findViewById(R.id.txtShowMore);
        txtShareContact = view.findViewById(R.id.txtShareContact);

        // Clears the shared DataController contactMap and sets SELECTED_TAB to -1 whenever this
        // view is built.
        DataController.getInstance().contactMap.clear();
        DataController.SELECTED_TAB = -1;

        backUpFileList = new ArrayList<BackUpFileModel>();

        createBackupButton.setOnClickListener(this);

        session = new Session(getActivity());
        // The notice text is assembled with the newline in st_pre_msg turned into an HTML break,
        // then the view is set to GONE.
        String preMsg = String.format(getResources().getString(R.string.st_pre_msg).replace("\n", "%s"), "<br>");
        txtShowMore.setText(preMsg + " " + getResources().getString(R.string.st_old_version_msg) + " " + getResources().getString(R.string.st_old_path));
        txtShowMore.setVisibility(View.GONE);
        txtShareContact.setText(getActivity().getResources().getString(R.string.st_share_contacts));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ad views live in the host activity's layout. Tapping here_here_no_ads opens
        // StartOfferPage.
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

    private void setDataToAdapter() {
        // An empty folder leaves the adapter null; onClick creates it on demand.
        if (backUpFileList.size() > 0) {

            backUpAllAdapter = new BackUpAllContactAdapter(getActivity(), backUpFileList, this);
            backUpListView.setAdapter(backUpAllAdapter);
        }
    }


    @Override
    public void inBackGround() {

        for (int i = 0; i < backUpFileList.size(); i++) {

            try {

                // The path is the folder, a slash, then the stored trimmed name. A file that fails
                // to parse keeps Calculating.., and the loop continues.
                int totalCount = Ezvcard.parse(new File(backUpFileList.get(i).getFolderPath() + "/" + backUpFileList.get(i).getFileName()).getAbsoluteFile()).all().size();

                String count = "";

                // Only counts above one take the plural: 0 and 1 give Contact.
                if (totalCount > 1) {

                    count = totalCount + " Contacts";

                } else {

                    count = totalCount + " Contact";
                }

                Utils.Log("BackUpFragment : ", count + " Contacts");

                backUpFileList.get(i).setCount(count);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }

    /**
     * Cuts tv to maxLine lines plus expandText, or keeps all of it for a negative maxLine, and
     * makes the label a toggle. The first call stores the full text in the tag, which every toggle
     * restores from. The work runs once after the next layout, because line ends are unknown
     * before then.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                ViewTreeObserver obs = tv.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                String text;
                int lineEndIndex;
                if (maxLine == 0) {
                    lineEndIndex = tv.getLayout().getLineEnd(0);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else if (maxLine > 0 && tv.getLineCount() >= maxLine) {
                    lineEndIndex = tv.getLayout().getLineEnd(maxLine - 1);
                    text = tv.getText().subSequence(0, lineEndIndex - expandText.length() + 1) + " " + expandText;
                } else {
                    lineEndIndex = tv.getLayout().getLineEnd(tv.getLayout().getLineCount() - 1);
                    text = tv.getText().subSequence(0, lineEndIndex) + " " + expandText;
                }

                // Here the replaced path includes the FullBackup folder. It is wrapped in bold
                // black tags, like the session date.
                pretxt = String.format(text.replace("06.01.2022", "%s"), "<font color='#000000'><b>" + session.getCurrentDate() + "</b></font>");
                posttxt = String.format(pretxt.replace("File Manager>Internal Storage>ContactsVcf>FullBackup", "%s"), "<font color='#000000'><b>File Manager>Internal Storage>ContactsVcf>FullBackup</b></font>");

                tv.setText(HtmlCompat.fromHtml(posttxt, HtmlCompat.FROM_HTML_MODE_LEGACY));
                // Without LinkMovementMethod the ClickableSpan would not respond to taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(new SpannableString(HtmlCompat.fromHtml(posttxt, HtmlCompat.FROM_HTML_MODE_LEGACY)), tv, lineEndIndex, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }

    /**
     * Spans only the first occurrence of expandText. If the label is missing, no toggle is added.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned spanTxt, final TextView tv, final int lineEndIndex, final String expandText, final boolean viewMore) {
        String s = spanTxt.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(spanTxt);

        if (s.contains(expandText)) {

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap puts back the full tagged text and reruns the layout pass in the
                    // opposite mode.
                    tv.setLayoutParams(tv.getLayoutParams());
                    tv.setText(tv.getTag().toString(), TextView.BufferType.SPANNABLE);
                    tv.invalidate();
                    if (viewMore) {
                        makeTextViewResizable(tv, -1, "View Less", false);
                    } else {
                        makeTextViewResizable(tv, 2, "View More", true);
                    }
                }
            }, s.indexOf(expandText), s.indexOf(expandText) + expandText.length(), 0);

        }
        return ssb;

    }

    /**
     * Public, so outside callers can switch to the empty state. It acts on the static views of the
     * latest instance.
     */
    public void noBackupAvailable() {

        Utils.Log("BackUpFragment : ", "No Backup");
        no_item.setVisibility(View.VISIBLE);
        backUpListView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // Creates the adapter on demand when the folder was empty, so CustomDialogClass always
        // gets a non-null adapter along with the empty view and the list.
        if (backUpAllAdapter == null) {
            backUpAllAdapter = new BackUpAllContactAdapter(getActivity(), backUpFileList, this);
            backUpListView.setAdapter(backUpAllAdapter);
        }


        CustomDialogClass cdd = new CustomDialogClass(getActivity(), backUpAllAdapter,no_item,backUpListView);
        cdd.show();

    }

    @Override
    public void updateView(boolean isUpdated) {
        // Redraws the rows from the same models that inBackGround updated.
        if (backUpAllAdapter != null) {

            backUpAllAdapter.notifyDataSetChanged();
        }
    }


}

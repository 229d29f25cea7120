/*
 * Lists the .vcf files in the folder given by Utils.vcfFolderPath, newest first, showing each
 * one's display name, account, size, time and contact count. onCreateView binds the views and
 * resets shared DataController state, then scans the folder into backUpFileList. It puts a
 * BackUpAdapter over that list and starts a CommanAsync with this fragment as its ContactListener.
 * inBackGround writes Ezvcard counts into the same model objects, and updateView redraws them. A
 * notice text collapses to two lines behind a tappable View More label.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.adapter.BackUpAdapter;
import com.dalsafen.duplicatecontactfixer.listener.ContactListener;
import com.dalsafen.duplicatecontactfixer.model.BackUpFileModel;
import com.dalsafen.duplicatecontactfixer.utils.CommanAsync;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Session;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import ezvcard.Ezvcard;

import java.io.File;
import java.io.FileFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

public class BackUpFragment extends Fragment implements ContactListener {

    private View view;
    private ListView backUpListView;
    private TextView txtShowMore;
    private LinearLayout here_here_no_ads, no_item;
    private ArrayList<BackUpFileModel> backUpFileList;
    private BackUpAdapter backUpAdapter;
    private CommanAsync commanAsync;
    Session session;
    String pretxt, posttxt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.backup_fragment, container, false);


        initialization();

        execution();
        return view;
    }

    private void execution() {

        getVcfFileName();

        setDataToAdapter();
        commanAsync = new CommanAsync(this, false);
        commanAsync.execute();
    }

    private void getVcfFileName() {

        FileFilter directoryFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                // Only regular files pass the filter, so subfolders in the backup folder are not
                // listed.
                return file.isFile();
            }
        };

        File[] arrayVcf = new File(Utils.vcfFolderPath(getActivity())).listFiles(directoryFilter);
        DecimalFormat df = new DecimalFormat("0.00");

        // listFiles gives null when the folder is missing or unreadable. That case and an empty
        // folder both show the no-backup view and hide the list.
        if (arrayVcf != null && arrayVcf.length >= 1) {

            // Sorted by newest modification first, so the latest backup is at the top.
            Arrays.sort(arrayVcf, LastModifiedFileComparator.LASTMODIFIED_REVERSE);

            for (int i = 0; i < arrayVcf.length; i++) {


                String fileName = arrayVcf[i].getName();
                String accountName = "Google";

                // Text before the first underscore becomes the display name with ".vcf" added.
                // Text between that underscore and the last dot after it becomes the account, or
                // the rest of the name when no dot follows it. For example, "Backup_work.vcf" gives
                // "Backup.vcf" and "work". A name with no underscore keeps its full name and the
                // account "Google".
                if (arrayVcf[i].getName().contains("_")) {
                    int lastIndex = arrayVcf[i].getName().indexOf("_");
                    int dotIndex = arrayVcf[i].getName().lastIndexOf(".");
                    fileName = arrayVcf[i].getName().substring(0, lastIndex) + ".vcf";
                    accountName = arrayVcf[i].getName().substring(lastIndex + 1, dotIndex > lastIndex ? dotIndex : arrayVcf[i].getName().length());
                }

                // Size is the byte count divided by 1000, to two decimals, so a 2500-byte file
                // shows as 2.50KB.
                String fileSize = df.format((float) arrayVcf[i].length() / 1000.0) + "KB";
                String time = Utils.convertLongToHourMin(new Date(arrayVcf[i].lastModified()).getTime());


                backUpFileList.add(
                        new BackUpFileModel(
                                arrayVcf[i].getName(),
                                fileName,
                                fileSize,
                                accountName,
                                arrayVcf[i].getParent(), time
                        ));

            }

        } else {

            no_item.setVisibility(View.VISIBLE);
            backUpListView.setVisibility(View.GONE);
        }
    }

    private void initialization() {

        backUpListView = view.findViewById(R.id.backupFileListView);
        no_item = view.findViewById(R.id.ll_no_backup);
        txtShowMore = view.findViewById(R.id.txtShowMore);

        // Clears the shared contactMap and sets SELECTED_TAB to -1 each time this view is built.
        // This state lives in the DataController singleton, not in the fragment.
        DataController.getInstance().contactMap.clear();
        DataController.SELECTED_TAB = -1;

        backUpFileList = new ArrayList<BackUpFileModel>();

        session = new Session(getActivity());
        // A newline in st_pre_msg becomes an HTML line break. pretxt and posttxt put the session
        // date and the folder path, wrapped in black font tags, in place of their fixed text.
        String preMsg=String.format(getResources().getString(R.string.st_pre_msg).replace("\n", "%s"),"<br>");
        pretxt = String.format(getResources().getString(R.string.st_old_version_msg).replace("06.01.2022", "%s"), "<font color='#000000'>" + session.getCurrentDate() + "</font>");
        posttxt = String.format(getResources().getString(R.string.st_old_path_deleted).replace("File Manager>Internal Storage>ContactsVcf", "%s"), "<font color='#000000'>File Manager>Internal Storage>ContactsVcf</font>");
        txtShowMore.setText(preMsg+" "+getResources().getString(R.string.st_old_version_msg)+" "+getResources().getString(R.string.st_old_path_deleted));

        // The view first gets the raw resource strings. The HTML styling and the two-line cut with
        // a View More label are applied after layout.
        makeTextViewResizable(txtShowMore, 2, "View More", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These views are looked up in the host activity, not in the fragment layout, so the
        // activity's layout must contain ad_holder and here_here_no_ads. Tapping the latter opens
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
        backUpAdapter = new BackUpAdapter(getActivity(), backUpFileList, this);
        backUpListView.setAdapter(backUpAdapter);
    }


    @Override
    public void inBackGround() {

        // Each failing file is caught on its own. Its stack trace is printed, its model keeps
        // whatever count it had, and the loop goes on to the next file.
        for (int i = 0; i < backUpFileList.size(); i++) {

            try {

                // The path is rebuilt as folder + "/" + the file's own name. The count is the number
                // of vCards Ezvcard parses from that file.
                int totalCount = Ezvcard.parse(new File(backUpFileList.get(i).getFolderPath() + "/" + backUpFileList.get(i).getAltName()).getAbsoluteFile()).all().size();

                String count = "";

                // Only counts above one take the plural, so 0 and 1 both read as Contact.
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
     * Cuts tv to maxLine lines plus expandText, or shows all of it when maxLine is negative, and
     * makes the label tappable. The first call saves the full text in the view's tag. Every later
     * toggle restores from that tag, so the tag must hold the uncut text.
     */
    public void makeTextViewResizable(final TextView tv, final int maxLine, final String expandText, final boolean viewMore) {

        if (tv.getTag() == null) {
            tv.setTag(tv.getText());
        }
        ViewTreeObserver vto = tv.getViewTreeObserver();
        // Line positions exist only after layout, so the work waits for the next global layout.
        // The listener removes itself so it runs once per call.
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

                // The fixed date text is replaced by the session date, and the folder path by
                // itself. Both are wrapped in bold black font tags before HtmlCompat turns the
                // string into styled text.
                pretxt = String.format(text.replace("06.01.2022", "%s"), "<font color='#000000'><b>" + session.getCurrentDate() + "</b></font>");
                posttxt = String.format(pretxt.replace("File Manager>Internal Storage>ContactsVcf", "%s"), "<font color='#000000'><b>File Manager>Internal Storage>ContactsVcf</b></font>");

                tv.setText(HtmlCompat.fromHtml(posttxt, HtmlCompat.FROM_HTML_MODE_LEGACY));
                // LinkMovementMethod lets the ClickableSpan added next receive taps.
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(
                        addClickablePartTextViewResizable(new SpannableString(HtmlCompat.fromHtml(posttxt, HtmlCompat.FROM_HTML_MODE_LEGACY)), tv, lineEndIndex, expandText,
                                viewMore), TextView.BufferType.SPANNABLE);
            }
        });

    }

    /**
     * Makes the first occurrence of expandText in the plain text clickable. If the label is
     * absent, the text comes back with no span and cannot toggle.
     */
    private SpannableStringBuilder addClickablePartTextViewResizable(final Spanned spanTxt, final TextView tv, final int lineEndIndex, final String expandText, final boolean viewMore) {
        String s = spanTxt.toString();

        SpannableStringBuilder ssb = new SpannableStringBuilder(spanTxt);

        if (s.contains(expandText)) {

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // A tap restores the full text from the tag and reruns the layout pass in the
                    // opposite mode. View More leads to maxLine -1 with View Less, and View Less
                    // leads back to two lines with View More.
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
     * Shows the empty view but leaves the list visible, unlike the empty-folder case in
     * getVcfFileName.
     */
    public void noBackupAvailable() {

        Utils.Log("BackUpFragment : ", "No Backup");
        no_item.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateView(boolean isUpdated) {
        // inBackGround changes the models in place, so redrawing the existing adapter shows the
        // new counts. Before the adapter exists there is nothing to refresh.
        if (backUpAdapter != null) {

            backUpAdapter.notifyDataSetChanged();
        }
    }
}

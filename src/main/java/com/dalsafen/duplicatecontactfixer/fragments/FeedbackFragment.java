/*
 * Collects a feedback form (title, email, feedback type, description), checks it, builds an XML
 * document from the `feedback.xml` asset and uploads it over SOAP on a background task. A tap on
 * the submit button calls `SaveFeedback`, which validates the fields and the connection and then
 * calls `submitFeedback`. `submitFeedback` copies the asset's tag structure into a serializer,
 * fills each element's text from the form or the device, and stores the result in the `input`
 * field before starting `GetFileTaskCall`. The task's background step runs `FeedbackSoap.call`,
 * which reads that shared `input` field, so the field must be written before the task starts. On
 * success the task switches the host `MainActivity` to item 0 and shows a toast.
 */
package com.dalsafen.duplicatecontactfixer.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dalsafen.duplicatecontactfixer.MainActivity;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.utils.Connectivity;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class FeedbackFragment extends DialogFragment {

    /**
     * Form widgets, all bound by `findView` from the inflated layout; every other method assumes
     * `findView` has already run.
     */
    EditText email_edit, titleEdit, descriptionEdit;
    /**
     * Serialized feedback XML. `submitFeedback` writes it on the main thread and
     * `FeedbackSoap.call` reads it on the task's worker thread; it stays an empty string until the
     * first submission is built.
     */
    private String input = "";
    Spinner feedbacktype_sppiner;
    Button feeedback;
    private LinearLayout here_here_no_ads;

    /**
     * Returns true when the trimmed text is empty, and in that case also puts the "field required"
     * error on the widget and focuses it. Whitespace-only input counts as empty, e.g. "   " trims
     * to "" and returns true.
     */
    private boolean CheckEmpty(EditText text) {
        boolean check = false;
        if (TextUtils.isEmpty(text.getText().toString().trim())) {
            check = true;
            text.setError(this.getActivity().getResources().getString(R.string.err_fieldrequire));
            text.requestFocus();
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Clears the error marker, so a field that failed an earlier attempt shows no stale error.
     */
    private void RemoveEmptycheck(EditText text) {
        text.setError(null);
    }

    /**
     * Binds the widgets, fills the type spinner from the `submit_feedback_array` resource and
     * routes the submit button to `SaveFeedback`.
     */
    private void findView(View v) {
        feeedback = v.findViewById(R.id.feeedback);
        titleEdit = v.findViewById(R.id.feedbacktitle_edit);
        email_edit = v.findViewById(R.id.email_edit);
        descriptionEdit = v.findViewById(R.id.feedbacktbriefedit);
        feedbacktype_sppiner = v.findViewById(R.id.feedbacktype_sppiner);

        String[] feedbackType = getResources().getStringArray(R.array.submit_feedback_array);
        ArrayAdapter adapter = new ArrayAdapter(this.getActivity(), android.R.layout.simple_spinner_item, feedbackType);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        feedbacktype_sppiner.setAdapter(adapter);
        // Preselects the first type, so `getSelectedItem` in `submitFeedback` returns that entry
        // when the user never touches the spinner.
        feedbacktype_sppiner.setSelection(0);
        feeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveFeedback();
            }
        });
    }

    /**
     * Walks the template with a pull parser and echoes every start and end tag into a serializer,
     * writing exactly one text value right after each start tag. Only `START_TAG` and `END_TAG`
     * events are handled, so the template's own text and whitespace are dropped. Any exception is
     * printed and no upload is started.
     */
    private void submitFeedback() {
        XmlPullParserFactory pullParserFactory;

        try {
            pullParserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = pullParserFactory.newPullParser();
            InputStream in_s = getActivity().getAssets().open("feedback.xml");

            // A null encoding lets the parser detect the input encoding itself.
            parser.setInput(in_s, null);

            XmlSerializer xmlSerializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            xmlSerializer.setOutput(writer);

            xmlSerializer.startDocument("UTF-8", true);
            int eventType = parser.getEventType();

            // Declared outside the loop so its value carries over between tags; the `utm_source`
            // branch relies on this.
            String value = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        xmlSerializer.startTag("", parser.getName());

                        // Maps tag names to values: form fields, the app name, the OS release
                        // string and the app version. The other listed tags get an empty string.
                        if (parser.getName().equals("appname")) {
                            value = getString(R.string.app_name);
                        } else if (parser.getName().equals("email")) {
                            value = email_edit.getText().toString();
                        } else if (parser.getName().equals("feedback_type")) {
                            value = feedbacktype_sppiner.getSelectedItem().toString();
                        } else if (parser.getName().equals("content")) {
                            value = descriptionEdit.getText().toString();
                        } else if (parser.getName().equals("feedback_title")) {
                            value = titleEdit.getText().toString();
                        } else if (parser.getName().equals("logs_Data")) {
                            value = "";
                        } else if (parser.getName().equals("os_version")) {
                            value = Build.VERSION.RELEASE;
                        } else if (parser.getName().equals("proc_name")) {
                            value = "";
                        } else if (parser.getName().equals("ram_info")) {
                            value = "";
                        } else if (parser.getName().equals("keyvalue")) {
                            value = "";
                        } else if (parser.getName().equals("machineid")) {
                            value = "";
                        } else if (parser.getName().equals("registered_email_id")) {
                            value = "";
                        } else if (parser.getName().equals("affiliateid")) {
                            value = "";
                        } else if (parser.getName().equals("utm_campaign")) {
                            value = "";
                        } else if (parser.getName().equals("utm_content")) {
                            value = "";
                        } else if (parser.getName().equals("utm_medium")) {
                            value = "";
                        } else if (parser.getName().equals("utm_source")) {
                            // keeps the value written for the previous tag
                        } else if (parser.getName().equals("utm_term")) {
                            value = "";
                        } else if (parser.getName().equals("x-at")) {
                            value = "";
                        } else if (parser.getName().equals("URL_BUYNOW")) {
                            value = "";
                        } else if (parser.getName().equals("app_ver")) {
                            value = Utils.getAppVersion(getActivity());
                        } else {
                            value = "";
                        }

                        // The text is written before any child tag is echoed, so a parent
                        // element's value comes before its children.
                        xmlSerializer.text(value);
                        break;

                    case XmlPullParser.END_TAG:
                        xmlSerializer.endTag("", parser.getName());
                        break;
                }
                eventType = parser.next();
            }

            xmlSerializer.endDocument();
            in_s.close();

            // The XML is stored before the task is created, because the task's background call
            // reads this field rather than taking an argument.
            input = writer.toString();
            new GetFileTaskCall(getActivity()).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears old errors, then checks the title, then the email and the description, then the email
     * format, and finally connectivity. Each check runs only if the earlier ones passed, so focus
     * lands on the first failing field.
     */
    protected void SaveFeedback() {

        RemoveEmptycheck(titleEdit);
        RemoveEmptycheck(email_edit);
        RemoveEmptycheck(descriptionEdit);

        if (!(CheckEmpty(titleEdit))) {
            // Because `&&` short-circuits, an empty email stops the description check, so the
            // description gets no error marker in that case.
            if (!(CheckEmpty(email_edit)) && !(CheckEmpty(descriptionEdit))) {
                // The trimmed email is validated here, but `submitFeedback` sends the untrimmed
                // text.
                if (Utils.isEmailValid(email_edit.getText().toString().trim())) {
                    if (Connectivity.isInternetOn(this.getActivity())) {
                        submitFeedback();

                    } else {
                        Toast.makeText(this.getActivity(), getResources().getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
                    }
                } else {
                    email_edit.setError(this.getActivity().getResources().getString(R.string.err_email));
                    email_edit.requestFocus();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.feedback_view, container, false);
        findView(root);
        return root;
    }

    /**
     * Cancels the fragment's own dialog if one exists, then dismisses the interface passed in.
     */
    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getDialog() != null)
            getDialog().cancel();
        dialog.dismiss();
    }

    /**
     * `getDialog` is null when the fragment is not shown as a dialog; otherwise the window is
     * stretched to fill the screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * `onPreExecute` shows a modal spinner on the main thread, `doInBackground` names the file and
     * makes the blocking SOAP call, and `onPostExecute` closes the spinner and reports success.
     * The context passed in is the host activity.
     */
    private class GetFileTaskCall extends AsyncTask<Void, Void, Boolean> {

        Context context;
        String mTAG = "GetFileTask";
        ProgressDialog pdialog;

        public GetFileTaskCall(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // `nextInt(100000)` yields a value from 0 to 99999 inclusive, and adding 0 leaves the
            // range unchanged.
            int randomNum = new Random().nextInt((99999 - 0) + 1) + 0;

            Date d = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmm");
            String datestring = sdf.format(d);

            // The name holds 8 date digits, a space, 4 time digits, a space, then the random
            // number, e.g. it ends in " 42.xml" when the random number is 42.
            String FileName = "DuplicateContactFixer-Feedback" + datestring + " " + randomNum + ".xml";

            FeedbackSoap feedbackSoap = new FeedbackSoap(FileName);

            return feedbackSoap.call();

        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.d(mTAG, "Inside onPostExecute");

            // `pdialog` is always created in `onPreExecute`, which runs before this callback, so
            // it is non-null here.
            pdialog.dismiss();
            Utils.dismissDialog();

            // When the call returns false, only the dialogs close and no message is shown.
            if (result) {
                Log.e("Tag", "" + result);
                // `onPostExecute` already runs on the main thread, so `runOnUiThread` executes the
                // runnable at once. The cast requires the host to be a `MainActivity`.
                FeedbackFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) FeedbackFragment.this.getActivity()).selectItem(0);
                        Toast.makeText(context, R.string.SubmitFeedbacksuccessfully, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            Log.d(mTAG, "Hello from onPreExecute");

            pdialog = new ProgressDialog(context);
            pdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pdialog.setMessage(FeedbackFragment.this.getResources().getString(R.string.list_wait));
            pdialog.show();
            // Not cancelable, so the user cannot close the spinner while the upload is running.
            pdialog.setCancelable(false);
        }
    }

    /**
     * Builds a SOAP 1.1 request with two string properties, `input` (the outer fragment's XML
     * field) and `filename`, and posts it with `HttpTransportSE`. Returns true only when the
     * response text contains "OK". Returns false on a `SoapFault`, an `IOException` or an
     * `XmlPullParserException`.
     */
    public class FeedbackSoap {

        private String fileName;

        public FeedbackSoap(String fileName1) {
            this.fileName = fileName1;
        }

        public boolean call() {
            // 10 × 60 × 1000 = 600000 ms, a ten-minute transport timeout.
            int TIMEOUT = 10 * 60 * 1000;
            String NAMESPACE = "http://vendor.example/";
            String METHOD_NAME = "UploadFeedback";
            String URL = Utils.serverUrl("https://updateservice1.vendor.example/miscserviceDPR/MiscService.asmx");
            String SOAP_URL = "http://vendor.example/UploadFeedback";

            try {
                SoapObject soapObj = new SoapObject(NAMESPACE, METHOD_NAME);

                PropertyInfo Input = new PropertyInfo();
                Input.setName("input");
                // Reads the outer fragment's field at call time, which is the value
                // `submitFeedback` stored before starting the task.
                Input.setValue(input);
                Input.setType(String.class);

                soapObj.addProperty(Input);

                PropertyInfo FileName = new PropertyInfo();
                FileName.setName("filename");
                FileName.setValue(fileName);
                FileName.setType(String.class);

                soapObj.addProperty(FileName);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // Selects ksoap2's .NET-compatible serialization of the request parameters.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(soapObj);

                HttpTransportSE trnObj = new HttpTransportSE(URL, TIMEOUT);

                trnObj.call(SOAP_URL, soapEnvelope);
                Object response = soapEnvelope.getResponse();
                // This is a substring test, so any response text containing "OK", such as "OK
                // saved", counts as success.
                if (response.toString().contains("OK")) {
                    return true;
                } else {

                    return false;
                }
            } catch (SoapFault soapFault) {
                soapFault.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (XmlPullParserException e) {
                return false;
            }
        }
    }

    /**
     * Looks up the ad holder and the no-ads button in the host activity's layout, not in this
     * fragment's view. Tapping the button opens `StartOfferPage`, and both views are then handed
     * to `Utils.checkPayment`. The activity layout must contain `here_here_no_ads`, because the
     * listener is set on it without a null check.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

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

/*
 * Backs a list of contacts, taking them either from the list passed in or from the one stored in
 * DataController under a key, and draws one row per ContactsWrapper. getView reuses row views
 * through ViewHolder and stamps the position onto the name fields, checkbox and see-more button.
 * It then calls setDataToViews, which fills in the names, avatar, checkbox and colors, and
 * rebuilds the phone, email and address sub-rows each time. Each contact's seeMore flag decides
 * whether its email and address sections are open. The see-more button flips that flag and calls
 * notifyDataSetChanged, so every visible row rebinds from the flags.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.listener.ViewChangeListener;
import com.dalsafen.duplicatecontactfixer.model.AddressModel;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;
import com.dalsafen.duplicatecontactfixer.utils.ColorGenerator;
import com.dalsafen.duplicatecontactfixer.utils.ContactDetailsQueryClass;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.ExpandableLayout;
import com.dalsafen.duplicatecontactfixer.utils.TextDrawable;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * getCount, getItem and setDataToViews all read contactsList directly, so it must be non-null
 * before the adapter is attached to a list.
 */
public class ContactRow extends BaseAdapter {
    /** Activity */
    Context context;
    /** List of ContactWrapper */
    private ArrayList<ContactsWrapper> contactsList;
    /** LayoutInflator */
    private LayoutInflater inflater = null;
    /**
     * ContactDetailsQueryClass objects - it contains all queries
     * required for retrieviing contact details
     */
    private ContactDetailsQueryClass cntctDtlQry;
    /** View Holder Class */
    private ViewHolder viewHolder;
    /**
     * Only the second constructor sets this; instances built with the first constructor leave it
     * null.
     */
    private ViewChangeListener viewChangeListener;
    private int groupId=-1;
    public static int UNSELECTED_COUNT;
    CheckInstalledApp_Model app_model = null;
    /**
     * Maps an integer key to an app model; updateHashMapAndGetNewModel works on a map of this same
     * shape.
     */
    public LinkedHashMap<Integer,CheckInstalledApp_Model> linkedHashMap = new LinkedHashMap<>();

    /**
     * Constructor
     * Initializing Activity context,List of ContactWrapper
     * ,LayoutInflator, ContactDetailsQueryClass objects
     *
     * @param con      Activity
     * @param activity key of the contact list in DataController
     */
    public ContactRow(Context con, String activity) {
        context = con;
        // The key must already have a list in DataController.contactMap, because the loop below
        // dereferences the result without a check.
        contactsList = DataController.getInstance().contactMap.get(activity);
        // Every contact starts collapsed when the adapter is built this way, so no email or
        // address section opens on first display; the other constructor keeps whatever flags the
        // wrappers already carry.
        for (ContactsWrapper contactsWrapper : contactsList) {
            contactsWrapper.setSeeMore(false);
        }
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        cntctDtlQry = new ContactDetailsQueryClass();
    }

    /**
     * Constructor
     * Initializing Activity context,List of ContactWrapper
     * ,LayoutInflator, ContactDetailsQueryClass objects
     *
     * @param con      Activity
     * @param contacts List of ContactsWrapper
     */
    public ContactRow(Context con, ArrayList<ContactsWrapper> contacts) {
        context = con;
        contactsList = contacts;
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        cntctDtlQry = new ContactDetailsQueryClass();
        // The context given here must also implement ViewChangeListener, otherwise this cast
        // throws ClassCastException while the adapter is being built.
        viewChangeListener= (ViewChangeListener) con;
    }

    @Override
    public int getCount() {
        return contactsList.size();
    }

    @Override
    public ContactsWrapper getItem(int position) {
        return contactsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so nothing may rely on item ids to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A fresh view is inflated and given a holder only when the list has no recycled view to
        // offer; otherwise the holder saved in the view's tag is reused, so all per-row state must
        // be reset on each bind.
        if (convertView == null) {

            vi = inflater.inflate(R.layout.contact_row, null);
            // The field must be assigned before findViewById runs, because bind() inside it
            // collapses the sections through this outer field rather than through the holder
            // itself.
            viewHolder = new ViewHolder();
            viewHolder.findViewById(vi, position);
            vi.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) vi.getTag();

        }

        // Tags are rewritten on every bind because a recycled view may now show a different
        // position than when it was created.
        viewHolder.last_name.setTag(position);
        viewHolder.first_name.setTag(position);
        viewHolder.mid_name.setTag(position);
        viewHolder.suffix.setTag(position);
        viewHolder.prefix.setTag(position);
        viewHolder.contactCB.setTag(position);
        viewHolder.see_more.setTag(position);
        Log.e("Data_Usage->","pos->"+position);
        setDataToViews(viewHolder, position);
        // The app section is hidden on every row, and its tag is set to the adapter-wide
        // app_model.
        viewHolder.adnaglist.setVisibility(View.GONE);
        viewHolder.adnaglist.setTag(app_model);
        viewHolder.adnaglist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Utils.group_pos = 0;


                // The click handler reads the model back from the view's tag, so that tag must
                // hold a CheckInstalledApp_Model whenever the section can be clicked.
                CheckInstalledApp_Model model = (CheckInstalledApp_Model) view.getTag();
                Utils.openPlayStore(context, model.getLink(), false);
            }
        });


        return vi;
    }


    /**
     * Removes the entry at oldPosition and returns the model stored
     * three slots further on, if any.
     */
    private CheckInstalledApp_Model updateHashMapAndGetNewModel(LinkedHashMap<Integer, CheckInstalledApp_Model> mList, int oldPosition) {
        // The int key is autoboxed, so this removes the entry by key through Map.remove(Object),
        // not by index.
        mList.remove(oldPosition);
        // The lookup key is oldPosition + 3. For example, oldPosition 0 looks up key 3 and
        // oldPosition 5 looks up key 8; a missing key gives null.
        int newPosition = 3;
        if (oldPosition != 0) {
            newPosition = newPosition + oldPosition;
        }
        if (mList.containsKey(newPosition)) {
            return mList.get(newPosition);
        }
        return null;
    }


    public void setSearchResult(ArrayList<ContactsWrapper> envelopes) {
        // Only swaps the backing list. The caller must call notifyDataSetChanged afterwards for
        // the list to redraw with the new results.
        this.contactsList = envelopes;
    }

    /**
     * View Holder Class
     * Find views of single contact row using Id
     *
     */
    private class ViewHolder implements ExpandableLayout.OnExpansionUpdateListener {
        private ImageView contactImg;
        private TextView contactName;
        private ImageView app_icon_list;
        private TextView tv_app_des;
        private TextView tv_install_now;
        private TextView tv_app_tagline;
        private TextView textView_name_list;
        private TextView first_name;
        private TextView last_name;
        private TextView mid_name;
        private TextView prefix;
        private TextView suffix;
        Button see_more;
        View viewLine;
        ExpandableLayout expandableLayout_email;
        ExpandableLayout expandable_layout_address;
        private LinearLayout ll_lastname,ll_firstname,ll_midname,ll_suffix,ll_prefix;
        private LinearLayout ll_dynamic_contact,ll_dynamic_email,ll_dynamic_address;
        private CheckBox contactCB;
        private LinearLayout adnaglist;



        private void bind() {
            // Both sections start collapsed when a holder is created. setDataToViews later expands
            // or collapses them again from each contact's seeMore flag.
            viewHolder.expandableLayout_email.collapse(false);
            viewHolder.expandable_layout_address.collapse(false);
        }

        public void findViewById(View itemRow,int pos) {
            adnaglist=itemRow.findViewById(R.id.adnaglist);
            tv_app_tagline = itemRow.findViewById(R.id.tv_app_tagline);
            tv_install_now = itemRow.findViewById(R.id.tv_install_now);
            tv_app_des = itemRow.findViewById(R.id.tv_app_des);
            contactName = itemRow.findViewById(R.id.contactName);
            app_icon_list = itemRow.findViewById(R.id.app_icon_list);
            textView_name_list = itemRow.findViewById(R.id.textView_name_list);
            first_name = itemRow.findViewById(R.id.first_name);
            last_name = itemRow.findViewById(R.id.last_name);
            mid_name = itemRow.findViewById(R.id.mid_name);
            prefix = itemRow.findViewById(R.id.prefix);
            suffix = itemRow.findViewById(R.id.suffix);
            viewLine = itemRow.findViewById(R.id.viewLine);
            see_more = itemRow.findViewById(R.id.see_more);
            ll_lastname = itemRow.findViewById(R.id.ll_lastname);
            ll_midname = itemRow.findViewById(R.id.ll_midname);
            ll_firstname = itemRow.findViewById(R.id.ll_firstname);
            ll_suffix = itemRow.findViewById(R.id.ll_suffix);
            ll_prefix = itemRow.findViewById(R.id.ll_prefix);
            ll_dynamic_contact = itemRow.findViewById(R.id.ll_dynamic_contact);
            ll_dynamic_email = itemRow.findViewById(R.id.ll_dynamic_email);
            ll_dynamic_address = itemRow.findViewById(R.id.ll_dynamic_address);
            contactCB = itemRow.findViewById(R.id.contactChkBox);
            contactImg = itemRow.findViewById(R.id.contactImg);
            expandableLayout_email = itemRow.findViewById(R.id.expandable_layout_email);
            expandable_layout_address = itemRow.findViewById(R.id.expandable_layout_address);

            // The holder registers itself for expansion updates, but onExpansionUpdate takes no
            // action, so these registrations have no effect on the row.
            expandableLayout_email.setOnExpansionUpdateListener(this);
            expandable_layout_address.setOnExpansionUpdateListener(this);
            bind();
        }

        @Override
        public void onExpansionUpdate(float expansionFraction, int state) {

        }
    }
    private void setDataToViews(final ViewHolder viewHolder, final int position)  {
        // getDisplayName must not return null, since the checks below call equals on it directly.
        String contactName = getItem(position).getDisplayName();

        String prefix=getItem(position).getPrefix();
        String suffix=getItem(position).getSuffix();
        String fName=getItem(position).getFirstName();
        String midName=getItem(position).getMiddleName();
        String lName=getItem(position).getLastName();

        // A display name of exactly "0" shows as "Empty contact", and an empty one shows as "No
        // name". That substitution also guarantees the name is non-empty, which the later
        // substring(0,1) relies on.
        if (!contactName.equals("") && contactName.equals("0")) {
            contactName = "Empty contact";
        } else if (contactName.equals("") || contactName.isEmpty()) {
            contactName = "No name";

        }

        // A name part is shown only if it is non-null, non-empty and not the literal text "null"
        // in any case. For example, a suffix of "NULL" hides the suffix block. Each branch sets
        // visibility explicitly so that a recycled row does not keep the previous contact's
        // visibility.
        if (suffix!=null && !suffix.equals("") && !suffix.equalsIgnoreCase("null")){


            viewHolder.ll_suffix.setVisibility(View.VISIBLE);
            viewHolder.suffix.setText(suffix);
        }
        else
        {
            viewHolder.ll_suffix.setVisibility(View.GONE);
        }

        if(prefix!=null && !prefix.equals("") && !prefix.equalsIgnoreCase("null")){


            viewHolder.ll_prefix.setVisibility(View.VISIBLE);
            viewHolder.prefix.setText(prefix);
        }
        else
        {
            viewHolder.ll_prefix.setVisibility(View.GONE);
        }

        if (fName!=null && !fName.equals("") && !fName.equalsIgnoreCase("null")){

            viewHolder.ll_firstname.setVisibility(View.VISIBLE);
            viewHolder.first_name.setText(fName);
        }
        else
        {
            viewHolder.ll_firstname.setVisibility(View.GONE);
        }

        if (lName!=null && !lName.equals("") && !lName.equalsIgnoreCase("null")){

            viewHolder.ll_lastname.setVisibility(View.VISIBLE);
            viewHolder.last_name.setText(lName);
        }
        else
        {
            viewHolder.ll_lastname.setVisibility(View.GONE);
        }


        if (midName!=null && !midName.equals("") && !midName.equalsIgnoreCase("null")){

            viewHolder.ll_midname.setVisibility(View.VISIBLE);
            viewHolder.mid_name.setText(midName);
        }
        else
        {
            viewHolder.ll_midname.setVisibility(View.GONE);
        }

        // The divider line appears only when at least one of the five name-part blocks is visible,
        // so a contact with no prefix, first, middle, last or suffix shows no line.
        if (viewHolder.ll_prefix.getVisibility()==View.GONE && viewHolder.ll_firstname.getVisibility()==View.GONE
                && viewHolder.ll_midname.getVisibility()==View.GONE && viewHolder.ll_lastname.getVisibility()==View.GONE
                && viewHolder.ll_suffix.getVisibility()==View.GONE)
        {
            viewHolder.viewLine.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        viewHolder.contactName.setText(contactName);

        final Bitmap contact_img = getItem(position).getContactPhoto();

        // A contact whose visible flag is false gets no checkbox at all. Otherwise the box mirrors
        // isSelected, which must be set on every bind because the checkbox view is reused.
        if(!getItem(position).isVisible()){
            viewHolder.contactCB.setVisibility(View.GONE);
        }else{
            viewHolder.contactCB.setVisibility(View.VISIBLE);
            viewHolder.contactCB.setChecked(getItem(position).isSelected());
        }

        // Contacts with the visible flag draw all name texts in their own color code; the others
        // fall back to fixed black colors from the resources.
        if(contactsList.get(position).isVisible()){
            viewHolder.contactName.setTextColor(contactsList.get(position).getColorCode());
            viewHolder.first_name.setTextColor(contactsList.get(position).getColorCode());
            viewHolder.mid_name.setTextColor(contactsList.get(position).getColorCode());
            viewHolder.last_name.setTextColor(contactsList.get(position).getColorCode());
            viewHolder.prefix.setTextColor(contactsList.get(position).getColorCode());
            viewHolder.suffix.setTextColor(contactsList.get(position).getColorCode());
        }else{
            viewHolder.contactName.setTextColor(ContextCompat.getColor(context,R.color.colorDarkBlack));
            viewHolder.first_name.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            viewHolder.mid_name.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            viewHolder.last_name.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            viewHolder.prefix.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
            viewHolder.suffix.setTextColor(ContextCompat.getColor(context,R.color.colorBlack));
        }

        // A stored photo is cropped to a circle. Without a photo, "No name" rows get the generic
        // user icon, and every other row gets a round letter avatar made from the first character
        // of the shown name.
        if (contact_img != null) {
            viewHolder.contactImg.setImageBitmap(Utils.getCircleBitmap(contact_img));
            viewHolder.contactImg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {

            if (contactName.equalsIgnoreCase("No name")) {
                viewHolder.contactImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.usericondrawable));
            } else {

                TextDrawable drawable;
                // A color code of 0 counts as unset, so ColorGenerator.MATERIAL picks a color from
                // the item instead. A contact shown as "Empty contact" with code 0 gets the letter
                // "E" on that generated color.
                if (contactsList.get(position).getColorCode()!= 0) {

                    drawable = TextDrawable.builder()
                            .buildRound(contactName.substring(0,1), contactsList.get(position).getColorCode());

                } else {

                    drawable = TextDrawable.builder()
                            .buildRound(contactName.substring(0, 1), ColorGenerator.MATERIAL.getColor(getItem(position)));
                }
                viewHolder.contactImg.setImageDrawable(drawable);
            }
        }

        // Old phone sub-rows are cleared first; without this, a recycled row would keep the
        // previous contact's numbers and add new ones after them.
        viewHolder.ll_dynamic_contact.removeAllViews();
        try {
            if (getItem(position).getContactTypeWithNumber() != null && getItem(position).getContactTypeWithNumber().size() > 0) {
                for (TypeValueModel typeValueModel : getItem(position).getContactTypeWithNumber()) {
                    LinearLayout linearLayout=new LinearLayout(context);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    // The weights add up to the sum of 6: icon 0.5, number 3.5 and type label 2.0.
                    // TableRow.LayoutParams extends LinearLayout.LayoutParams, so these weights
                    // apply inside the plain LinearLayout.
                    linearLayout.setWeightSum(6);

                    LinearLayout imagehr = new LinearLayout(context);
                    imagehr.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                    imagehr.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(imagehr);

                    ImageView imageView=new ImageView(context);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_icon));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    imagehr.addView(imageView);

                    TextView textView=new TextView(context);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    textView.setTextSize(14);
                    textView.setText(""+typeValueModel.getValue());
                    textView.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3.5f));
                    linearLayout.addView(textView);

                    LinearLayout cc_datahr = new LinearLayout(context);
                    cc_datahr.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                    cc_datahr.setOrientation(LinearLayout.HORIZONTAL);


                    TextView textViewP=new TextView(context);
                    textViewP.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                    // The label text combines "Phone" with whatever name
                    // ContactDetailsQueryClass.getContactType returns for the stored type value.
                    textViewP.setText("Phone (" + cntctDtlQry.getContactType(typeValueModel.getType()) + ")");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(10,0,0,0);
                    textViewP.setLayoutParams(layoutParams);
                    cc_datahr.addView(textViewP);
                    linearLayout.addView(cc_datahr);
                    viewHolder.ll_dynamic_contact.addView(linearLayout);

                }
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // The row's open or closed state is restored from the contact's seeMore flag on every
        // bind, because a recycled view still carries the state of the contact it showed before.
        if(!contactsList.get(position).isSeeMore()){
            viewHolder.expandable_layout_address.collapse();
            viewHolder.expandableLayout_email.collapse();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_more));


        }
        else {
            viewHolder.expandable_layout_address.expand();
            viewHolder.expandableLayout_email.expand();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_less));


        }

        // The listener is replaced on every bind so that it captures this bind's position and
        // holder rather than those of the view's earlier contact.
        viewHolder.see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                viewHolder.expandableLayout_email.toggle();
                viewHolder.expandable_layout_address.toggle();



                // Flips the contact's seeMore flag. notifyDataSetChanged then rebinds the rows,
                // and the check above expands or collapses both sections from the new flag value.
                if(!contactsList.get(position).isSeeMore()){
                    viewHolder.see_more.setSelected(false);
                    contactsList.get(position).setSeeMore(true);
                    viewHolder.see_more.setText(context.getResources().getString(R.string.see_more));
                }else{
                    viewHolder.see_more.setSelected(true);
                    contactsList.get(position).setSeeMore(false);
                    viewHolder.see_more.setText(context.getResources().getString(R.string.see_less));
                }


                notifyDataSetChanged();
            }
        });

        // The button starts hidden and is shown only when the contact has at least one email or
        // postal address; phone numbers alone never make it appear.
        viewHolder.see_more.setVisibility(View.GONE);

        // Email sub-rows are rebuilt from scratch, just like the phone sub-rows, using the same
        // 0.5 / 3.5 / 2.0 split of a weight sum of 6.
        viewHolder.ll_dynamic_email.removeAllViews();
        if (getItem(position).getEmailByTypeList() != null && getItem(position).getEmailByTypeList().size() > 0) {
            viewHolder.see_more.setVisibility(View.VISIBLE);
            for (TypeValueModel emailByType : getItem(position).getEmailByTypeList()) {



                LinearLayout linearLayout=new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setWeightSum(6);

                LinearLayout imagehr = new LinearLayout(context);
                imagehr.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                imagehr.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(imagehr);

                ImageView imageView=new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_icon));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imagehr.addView(imageView);

                RelativeLayout relativeLayout=new RelativeLayout(context);
                relativeLayout.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 3.5f));


                TextView textView=new TextView(context);
                textView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                textView.setText(""+emailByType.getValue());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);

                relativeLayout.addView(textView);

                linearLayout.addView(relativeLayout);


                LinearLayout linhr = new LinearLayout(context);
                linhr.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 2.0f));
                linhr.setOrientation(LinearLayout.HORIZONTAL);


                TextView textViewP=new TextView(context);
                textViewP.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                // The label text combines "Email" with the name
                // ContactDetailsQueryClass.getEmailType returns for the stored type value.
                textViewP.setText("Email (" + cntctDtlQry.getEmailType(emailByType.getType()) + ")");
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.setMargins(10,0,0,0);
                textViewP.setLayoutParams(layoutParams2);
                linhr.addView(textViewP);
                linearLayout.addView(linhr);

                viewHolder.ll_dynamic_email.addView(linearLayout);

            }
        }
        // Each address becomes one sub-row: a 0.5-weight icon and a 5.5-weight vertical column,
        // again adding up to 6. The column holds the address type label followed by one field per
        // non-empty part.
        viewHolder.ll_dynamic_address.removeAllViews();
        if (getItem(position).getPostalAddressList() != null && getItem(position).getPostalAddressList().size() > 0) {


            viewHolder.see_more.setVisibility(View.VISIBLE);
            for (AddressModel addressModel : getItem(position).getPostalAddressList()) {

                LinearLayout linearLayout=new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setWeightSum(6);



                LinearLayout imagehr = new LinearLayout(context);
                imagehr.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 0.5f));
                imagehr.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(imagehr);

                ImageView imageView=new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.address));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                imagehr.addView(imageView);

                LinearLayout lin_dt = new LinearLayout(context);
                lin_dt.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 5.5f));
                lin_dt.setOrientation(LinearLayout.VERTICAL);

                TextView textViewP=new TextView(context);
                textViewP.setTextSize(16);
                textViewP.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                // The address type label is the text ContactDetailsQueryClass.getAddType returns
                // for the stored type.
                textViewP.setText(""+cntctDtlQry.getAddType(addressModel.getAddType()));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textViewP.setLayoutParams(layoutParams);
                lin_dt.addView(textViewP);

                // One shared params object gives every address field the full column width with
                // content height.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each address part becomes a disabled EditText, so it reads like a form field but
                // cannot be edited. Its hint names the part, and parts that are null or empty are
                // skipped. The order is always street, PO box, neighbourhood, city, state, zip
                // code, then country.
                if (addressModel.getStreet()!=null && !addressModel.getStreet().isEmpty()){
                    EditText editText=new EditText(context);
                    editText.setHint("street");
                    editText.setTextSize(14);
                    editText.setText(addressModel.getStreet());
                    editText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText.setText(addressModel.getStreet());
                    editText.setLayoutParams(layoutParams1);
                    editText.setEnabled(false);
                    lin_dt.addView(editText);
                }

                if (addressModel.getPoBox()!=null && !addressModel.getPoBox().isEmpty()){
                    EditText editText1=new EditText(context);
                    editText1.setHint("PO box");
                    editText1.setTextSize(14);
                    editText1.setText(addressModel.getPoBox());
                    editText1.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText1.setLayoutParams(layoutParams1);
                    editText1.setEnabled(false);
                    lin_dt.addView(editText1);
                }

                if (addressModel.getNeighbourHood()!=null && !addressModel.getNeighbourHood().isEmpty()){
                    EditText editText2=new EditText(context);
                    editText2.setHint("Neighbourhood");
                    editText2.setText(addressModel.getNeighbourHood());
                    editText2.setTextSize(14);
                    editText2.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText2.setLayoutParams(layoutParams1);
                    editText2.setEnabled(false);
                    lin_dt.addView(editText2);
                }

                if (addressModel.getCity()!=null && !addressModel.getCity().isEmpty()){
                    EditText editText3=new EditText(context);
                    editText3.setHint("City");
                    editText3.setText(addressModel.getCity());
                    editText3.setTextSize(14);
                    editText3.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText3.setLayoutParams(layoutParams1);
                    editText3.setEnabled(false);
                    lin_dt.addView(editText3);
                }

                if (addressModel.getState()!=null && !addressModel.getState().isEmpty()){
                    EditText editText4=new EditText(context);
                    editText4.setHint("State");
                    editText4.setText(addressModel.getState());
                    editText4.setTextSize(14);
                    editText4.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText4.setLayoutParams(layoutParams1);
                    editText4.setEnabled(false);
                    lin_dt.addView(editText4);
                }

                if (addressModel.getPostCode()!=null && !addressModel.getPostCode().isEmpty()){
                    EditText editText5=new EditText(context);
                    editText5.setHint("Zip code");
                    editText5.setText(addressModel.getPostCode());
                    editText5.setTextSize(14);
                    editText5.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText5.setLayoutParams(layoutParams1);
                    editText5.setEnabled(false);
                    lin_dt.addView(editText5);
                }

                if (addressModel.getCountry()!=null && !addressModel.getCountry().isEmpty()){
                    EditText editText6=new EditText(context);
                    editText6.setHint("Country");
                    editText6.setText(addressModel.getCountry());
                    editText6.setTextSize(14);
                    editText6.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    editText6.setLayoutParams(layoutParams1);
                    editText6.setEnabled(false);
                    lin_dt.addView(editText6);
                }
                // The filled column is attached only after all its fields are added, and the whole
                // sub-row then goes into the address container.
                linearLayout.addView(lin_dt);
                viewHolder.ll_dynamic_address.addView(linearLayout);
            }
        }

    }
}

/*
 * Feeds an ExpandableListView with groups of duplicate contacts. Each group has an integer header,
 * and each child is a contact card built from a ContactsWrapper. Group keys and contact lists come
 * from the DataController singleton and can be swapped through setSearchResult. getGroupView
 * labels a group with its header number, while getChildView inflates or recycles a card, fills it
 * through setDataToViews and wires its selection box. Selecting flips the flag on the shared
 * wrapper, refuses any change that would select a whole group, and reports the static count to the
 * hosting context, which must implement ViewChangeListener.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class ContactExpandbleAdapter extends BaseExpandableListAdapter {

    /**
     * Used for inflating, resources, colours, drawables, toasts and building every dynamic row, so
     * it must outlive the adapter's views.
     */
    private Context context;
    /**
     * Turns the numeric type codes of phones, emails and addresses into the label text shown
     * beside each value.
     */
    private ContactDetailsQueryClass cntctDtlQry;
    /**
     * Maps each group header to its contacts. It is the same map object held by DataController, so
     * edits made there show here after a refresh.
     */
    private LinkedHashMap<Integer, ArrayList<ContactsWrapper>> _listDataChild;
    /**
     * Group order as the list shows it. Position i in the list reads the map entry whose key is
     * headerList.get(i).
     */
    private ArrayList<Integer> headerList;
    /**
     * Static, so every adapter instance and any other class share one counter. It rises when a
     * selected contact is unticked and falls when one is ticked, and each accepted change is sent
     * to viewChangeListener.
     */
    public static int  UNSELECTED_COUNT;
    LayoutInflater infalInflater;
    /**
     * The hosting context cast to the listener type. It receives the new counter value after every
     * accepted selection change.
     */
    private ViewChangeListener viewChangeListener;
    /**
     * Holder of whichever card was bound last. The click listeners below read it at click time
     * rather than capturing the holder of their own row.
     */
    private ViewHolder viewHolder;
    public boolean flag = false;
    /**
     * Attached as the tag of each card's adnag view. It is null unless set elsewhere.
     */
    CheckInstalledApp_Model app_model = null;
    /**
     * Keyed by group position. updateHashMapAndGetNewModel removes from and reads this kind of
     * map.
     */
    public LinkedHashMap<Integer,CheckInstalledApp_Model> linkedHashMap = new LinkedHashMap<>();
    /**
     * Needs a context that also implements ViewChangeListener, or the cast in the last line throws
     * ClassCastException. The data fields copy references from DataController, not the
     * collections.
     */
    public ContactExpandbleAdapter(Context context) {
        this.context = context;
        cntctDtlQry=new ContactDetailsQueryClass();
        this._listDataChild = DataController.getInstance().duplicateMap;
        this.headerList = DataController.getInstance().headerList;
        infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewChangeListener=(ViewChangeListener)context;
    }

    @Override
    public ContactsWrapper getChild(int groupPosition, int childPosititon) {
        // Resolves the header key of the group first, then indexes that group's contact list. For
        // example, headers [7, 12] with groupPosition 1 reads map.get(12).get(childPosition).
        return this._listDataChild.get(headerList.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are just positions, so they shift whenever contacts are added or removed. This
        // fits hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The wrapper is the live object from the shared map, so selection and see-more flags
        // written to it persist across rebinds.
        final ContactsWrapper contactWrapper = getChild(groupPosition, childPosition);
        // Inflates only when the list offers no recycled view. A recycled card keeps its holder in
        // the tag, which avoids repeating every findViewById lookup.
        if (convertView == null) {
            // Inflated with a null parent, so layout parameters on the root of contact_item are
            // not applied against the list.
            convertView = infalInflater.inflate(R.layout.contact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.findViewById(convertView);
            convertView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) convertView.getTag();


        // Every field is reset on each bind, because a recycled card still shows the previous
        // contact's data and dynamic rows.
        setDataToViews(viewHolder, contactWrapper);

        // Hides adnag on the first card of groups 0, 3, 6 and so on. For example, group 4 keeps
        // it, and group 6 child 0 hides it.
        if ( groupPosition % 3 == 0 && childPosition == 0){
            viewHolder.adnag.setVisibility(View.GONE);
        }

        
        viewHolder.adnag.setTag(app_model);
        // Each bind replaces the click listener, so a recycled card never keeps an old handler.
        viewHolder.adnag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.group_pos = 0;/// reset value to 0;
                CheckInstalledApp_Model model = (CheckInstalledApp_Model) view.getTag();
                // No model is ever set on this adapter's entry, so there is no store page to open.
                if (model != null)
                    Utils.openPlayStore(context, model.getLink(),false);
            }
        });


        viewHolder.delCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks the group up by its position in the map's key order rather than through
                // headerList. The two agree only when headerList lists keys in the map's insertion
                // order.
                ArrayList<ContactsWrapper> list = getElementByIndex(_listDataChild, groupPosition);
                // status is the state before the click. The new state is its opposite, written to
                // the model first so that isAllChecked sees it.
                boolean status = list.get(childPosition).isSelected();
                list.get(childPosition).setSelected(!status);
                viewHolder.contactCB.setChecked(!status);
                // every contact of a group selected is not allowed, so undo the change
                if (isAllChecked(list)) {
                    list.get(childPosition).setSelected(status);
                    viewHolder.contactCB.setChecked(status);
                    notifyDataSetChanged();
                    Toast.makeText(context, "Atleast 1 contact must be unselected in each group", Toast.LENGTH_SHORT).show();
                } else {
                    // status true means the contact was selected and is now unselected, so the
                    // counter rises. Otherwise the contact was just selected and the counter
                    // falls.
                    if (status) {
                        UNSELECTED_COUNT++;
                    } else {
                        UNSELECTED_COUNT--;
                    }
                    // The host gets the new total before the list redraws. notifyDataSetChanged
                    // then rebinds every visible card, so the checkbox of the clicked row matches
                    // its model.
                    viewChangeListener.onClickViewChanged(UNSELECTED_COUNT);
                    notifyDataSetChanged();
                }

            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the header has no entry in the map, so every key in headerList must be present
        // in _listDataChild.
        return this._listDataChild.get(headerList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // The group object is the Integer header key itself, not a display string.
        final Integer headerTitle = (Integer) getGroup(groupPosition);
        final GroupViewHolder holder;
        // The same recycle-or-inflate pattern as the child cards, keeping a GroupViewHolder in the
        // tag.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.contact_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ExpandableListView expandableListView = (ExpandableListView) parent;

        // The label is the duplicategroup string with the header number appended. Header 5 shows
        // that text followed directly by "5", with no separator added here.
        holder.group.setText(context.getResources().getString(R.string.duplicategroup) + (headerTitle));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so the list cannot track items across data changes and relies on
        // positions after each notifyDataSetChanged.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children stay selectable so the list can deliver child clicks. The selection logic
        // itself lives in the delCheckbox listener.
        return true;
    }

    /**
     * Swaps only the references. The caller must call notifyDataSetChanged afterwards, and the
     * headers must all be keys of the new map.
     */
    public void setSearchResult(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> childList, ArrayList<Integer> headers) {
        _listDataChild = childList;
        headerList = headers;
    }

    /**
     * Copies the key set to an array on every call and picks the key at index, which relies on the
     * map keeping insertion order. An index at or past the group count throws.
     */
    public ArrayList<ContactsWrapper> getElementByIndex(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> map, int index) {
        return map.get(map.keySet().toArray()[index]);
    }

    /**
     * Caches the header label of a group row.
     */
    private class GroupViewHolder {
        public TextView group;
        LinearLayout layout;

        GroupViewHolder(View view) {
            group = view.findViewById(R.id.contactListHeader);
            layout = view.findViewById(R.id.layout);
        }
    }

    /**
     * Counts selected contacts and compares with the list size. An empty list counts 0 of 0 and so
     * reports true.
     */
    private boolean isAllChecked(ArrayList<ContactsWrapper> list) {
        int i = 0;
        for (ContactsWrapper contactsWrapper : list) {
            if (contactsWrapper.isSelected())
                i++;
        }
        return i == list.size();
    }

    /**
     * Fills one card from a wrapper: name fields, avatar, phone rows, the collapsible email and
     * address sections, and the see-more button.
     */
    private void setDataToViews(final ViewHolder viewHolder, final ContactsWrapper contactWrapper) {
        String displayName = contactWrapper.getDisplayName();
        String prefix = contactWrapper.getPrefix();
        String suffix = contactWrapper.getSuffix();
        String firstName = contactWrapper.getFirstName();
        String middleName = contactWrapper.getMiddleName();
        String lastName = contactWrapper.getLastName();

        // A display name stored as "0" is shown as "Empty contact". This runs before the empty
        // check, so the two substitutions never apply to one name.
        if (displayName.equals("0")) {
            displayName = "Empty contact";
        }

        // An empty name becomes "No name". The avatar branch below tests for this exact text to
        // pick the default user icon.
        if (displayName.equals("") || displayName.isEmpty()) {
            displayName = "No name";
        }

        // Each name part shows only when it is non-null, non-empty and not the text "null" in any
        // case. For example, a suffix of "NULL" hides the suffix row.
        if (suffix != null && !suffix.equals("") && !suffix.equalsIgnoreCase("null")) {
            viewHolder.ll_suffix.setVisibility(View.VISIBLE);
            viewHolder.suffix.setText(suffix);
        } else {
            viewHolder.ll_suffix.setVisibility(View.GONE);
        }

        if (prefix != null && !prefix.equals("") && !prefix.equalsIgnoreCase("null")) {
            viewHolder.ll_prefix.setVisibility(View.VISIBLE);
            viewHolder.prefix.setText(prefix);
        } else {
            viewHolder.ll_prefix.setVisibility(View.GONE);
        }

        if (firstName != null && !firstName.equals("") && !firstName.equalsIgnoreCase("null")) {
            viewHolder.ll_firstname.setVisibility(View.VISIBLE);
            viewHolder.first_name.setText(firstName);
        } else {
            viewHolder.ll_firstname.setVisibility(View.GONE);
        }

        if (lastName != null && !lastName.equals("") && !lastName.equalsIgnoreCase("null")) {
            viewHolder.ll_lastname.setVisibility(View.VISIBLE);
            viewHolder.last_name.setText(lastName);
        } else {
            viewHolder.ll_lastname.setVisibility(View.GONE);
        }

        if (middleName != null && !middleName.equals("") && !middleName.equalsIgnoreCase("null")) {
            viewHolder.ll_midname.setVisibility(View.VISIBLE);
            viewHolder.mid_name.setText(middleName);
        } else {
            viewHolder.ll_midname.setVisibility(View.GONE);
        }


        // The separator line is hidden only when all five name rows are hidden, so it never sits
        // above an empty name block.
        if(viewHolder.ll_prefix.getVisibility() == View.GONE
                && viewHolder.ll_firstname.getVisibility() == View.GONE
                && viewHolder.ll_midname.getVisibility() == View.GONE
                && viewHolder.ll_lastname.getVisibility() == View.GONE
                && viewHolder.ll_suffix.getVisibility() == View.GONE){
            viewHolder.viewLine.setVisibility(View.GONE);
        }else{
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        viewHolder.contactName.setText(displayName);


        Bitmap contactImageBitmap =contactWrapper.getContactPhoto();
        // The checkbox mirrors the model on every bind, which is what keeps recycled cards from
        // showing another contact's tick.
        viewHolder.contactCB.setChecked(contactWrapper.isSelected());
        viewHolder.contactName.setTextColor(ContextCompat.getColor(context, R.color.colorDarkBlack));
        viewHolder.first_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.mid_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.last_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.prefix.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.suffix.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));

        // Avatar precedence is photo first, then the default icon for "No name", then a round
        // letter badge.
        if (contactImageBitmap != null) {
            // A real photo is cropped to a circle and stretched to fill the image view.
            Bitmap circularBMWithText = Utils.getCircleBitmap(contactImageBitmap);
            viewHolder.contactImg.setImageBitmap(circularBMWithText);
            viewHolder.contactImg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if(displayName.equalsIgnoreCase("No name")){
            viewHolder.contactImg.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.usericondrawable));
        }else{
            TextDrawable drawable;
            // A stored colour code of 0 means none was chosen. In that case
            // ColorGenerator.MATERIAL picks a colour from the wrapper. Otherwise the stored code
            // is used, so "Anna" with code 0 gets an "A" badge in a generated colour.
            int code=contactWrapper.getColorCode();
            if(code !=0){
                // Takes the first character of the name. The name is non-empty by now, since an
                // empty one became "No name", and "Empty contact" shows "E".
                drawable = TextDrawable.builder().buildRound(displayName.substring(0, 1), code);

            }else {
                drawable = TextDrawable.builder().buildRound(displayName.substring(0, 1), ColorGenerator.MATERIAL.getColor(contactWrapper));
            }

            viewHolder.contactImg.setImageDrawable(drawable);
        }


        // Recycled cards still hold the previous contact's phone rows, so the container is emptied
        // before adding new ones.
        viewHolder.ll_dynamic_contact.removeAllViews();

        // A NullPointerException while building phone rows is printed and swallowed, so the
        // remaining sections of the card still bind.
        try {
            if (contactWrapper.getContactTypeWithNumber() != null && contactWrapper.getContactTypeWithNumber().size() > 0) {
                ArrayList<TypeValueModel> mNumberList = contactWrapper.getContactTypeWithNumber();
                for (TypeValueModel typeValueModel : mNumberList) {

                    // Each phone row is a horizontal strip with a weight sum of 6: 0.5 for the
                    // icon, 3.5 for the number and 2 for the type label.
                    LinearLayout linearLayout1 = new LinearLayout(context);
                    linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.setWeightSum(6.0f);

                    LinearLayout linearLayoutFirst = new LinearLayout(context);
                    linearLayoutFirst.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
                    linearLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout1.addView(linearLayoutFirst);

                    ImageView imageView = new ImageView(context);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_icon));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                    linearLayoutFirst.addView(imageView);

                    TextView txtView = new TextView(context);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setTextSize(14);
                    // The appended empty string turns the value into text even when it is not a
                    // String.
                    txtView.setText(typeValueModel.getValue() + "");
                    txtView.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.5f));
                    linearLayout1.addView(txtView);

                    LinearLayout linearLayoutThird = new LinearLayout(context);
                    linearLayoutThird.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                    linearLayoutThird.setOrientation(LinearLayout.HORIZONTAL);

                    TextView txtTypeView = new TextView(context);
                    txtTypeView .setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                    // Shows "Phone" followed by the looked-up type in parentheses, such as "Phone
                    // (Mobile)" when getContactType returns that label.
                    txtTypeView.setText("Phone"+" ("+cntctDtlQry.getContactType(typeValueModel.getType())+")");
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(10,0,0,0);
                    txtTypeView.setLayoutParams(params);
                    linearLayoutThird.addView(txtTypeView);

                    linearLayout1.addView(linearLayoutThird);
                    viewHolder.ll_dynamic_contact.addView(linearLayout1);

                }
            }

        }catch (NullPointerException e){
            e.printStackTrace();
        }
        // Expansion follows the flag saved on the wrapper, so a card reopened after scrolling
        // keeps its expanded or collapsed state.
        if (contactWrapper.isSeeMore()) {
            viewHolder.expandableLayout_email.expand();
            viewHolder.expandable_layout_address.expand();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_less));
        } else {
            viewHolder.expandableLayout_email.collapse();
            viewHolder.expandable_layout_address.collapse();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_more));
        }

        // The handler toggles both sections at once and flips the wrapper's flag.
        // notifyDataSetChanged then rebinds the card, and the label set earlier in this method
        // wins, since it is derived from the updated flag.
        viewHolder.see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewHolder.expandableLayout_email.toggle();
                viewHolder.expandable_layout_address.toggle();
                if (!contactWrapper.isSeeMore()) {
                    viewHolder.see_more.setSelected(false);
                    contactWrapper.setSeeMore(true);
                    viewHolder.see_more.setText(context.getResources().getString(R.string.see_more));
                } else {
                    viewHolder.see_more.setSelected(true);
                    contactWrapper.setSeeMore(false);
                    viewHolder.see_more.setText(context.getResources().getString(R.string.see_less));
                }

                notifyDataSetChanged();
            }
        });

        // The button starts hidden on every bind. Only a non-empty email or address list below
        // shows it again.
        viewHolder.see_more.setVisibility(View.GONE);

        // The same reset as for phones, since recycled cards keep their old email rows.
        viewHolder.ll_dynamic_email.removeAllViews();
        if(contactWrapper.getEmailByTypeList() !=null && contactWrapper.getEmailByTypeList().size()>0){
            viewHolder.see_more.setVisibility(View.VISIBLE);
            ArrayList<TypeValueModel> mEmailList = contactWrapper.getEmailByTypeList();
            for (TypeValueModel typeValue : mEmailList) {

                // The weights match the phone rows (0.5, 3.5, 2), but the address sits inside a
                // RelativeLayout at its natural width.
                LinearLayout linearLayout1 = new LinearLayout(context);

                linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout1.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout1.setWeightSum(6.0f);
                LinearLayout linearLayoutFirst = new LinearLayout(context);
                linearLayoutFirst.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
                linearLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.addView(linearLayoutFirst);

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_icon));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                linearLayoutFirst.addView(imageView);


                RelativeLayout relativeLayoutSecond = new RelativeLayout(context);
                relativeLayoutSecond.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT , 3.5f));

                linearLayout1.addView(relativeLayoutSecond);

                TextView txtView = new TextView(context);
                txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                txtView.setText(typeValue.getValue() + "");
                txtView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                relativeLayoutSecond.addView(txtView);

                LinearLayout linearLayoutThird = new LinearLayout(context);
                linearLayoutThird.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));
                linearLayoutThird.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.addView(linearLayoutThird);
                TextView txtTypeView = new TextView(context);
                txtTypeView.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                // The label reads "Email" followed by the type returned by getEmailType in
                // parentheses.
                txtTypeView.setText("Email"+" ("+cntctDtlQry.getEmailType(typeValue.getType())+")");

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(10,0,0,0);
                txtTypeView.setLayoutParams(params);
                linearLayoutThird.addView(txtTypeView);
                viewHolder.ll_dynamic_email.addView(linearLayout1);
            }
        }

        // Address rows are cleared and rebuilt like the other dynamic sections.
        viewHolder.ll_dynamic_address.removeAllViews();
        if (contactWrapper.getPostalAddressList() != null && contactWrapper.getPostalAddressList().size() > 0) {
            viewHolder.see_more.setVisibility(View.VISIBLE);
            ArrayList<AddressModel> mAddressList = contactWrapper.getPostalAddressList();
            for (AddressModel addressModel : mAddressList) {

                // Address rows use only two columns: 0.5 for the icon and 5.5 for a vertical
                // column holding the type label and one line per address part.
                LinearLayout linearLayout1 = new LinearLayout(context);
                linearLayout1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.setWeightSum(6.0f);

                LinearLayout linearLayoutFirst = new LinearLayout(context);
                linearLayoutFirst.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f));
                linearLayoutFirst.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout1.addView(linearLayoutFirst);

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.address));
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                linearLayoutFirst.addView(imageView);

                LinearLayout linearLayoutSecond = new LinearLayout(context);
                linearLayoutSecond.setLayoutParams(new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT , 5.5f));
                linearLayout1.addView(linearLayoutSecond);
                linearLayoutSecond.setOrientation(LinearLayout.VERTICAL);

                TextView txtTypeView = new TextView(context);
                txtTypeView.setTextSize(16);
                txtTypeView.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                txtTypeView.setText(cntctDtlQry.getAddType(addressModel.getAddType())+"");
                txtTypeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayoutSecond.addView(txtTypeView);
                // One params object is shared by every field line of this address, each filling
                // the column width at its own height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Each part is added only when non-null and non-empty, in the fixed order street,
                // PO box, neighbourhood, city, state, post code, country. An address with only a
                // city and a country gives two lines.
                if (addressModel.getStreet() != null && !addressModel.getStreet().isEmpty()) {
                    // Disabled EditTexts display the values read-only, with hints naming each
                    // part.
                    EditText txtView = new EditText(context);
                    txtView.setHint("street");

                    txtView.setTextSize(14);
                    txtView.setText(addressModel.getStreet());
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setText(addressModel.getStreet());
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                if (addressModel.getPoBox() != null && !addressModel.getPoBox().isEmpty()) {

                    EditText txtView = new EditText(context);
                    txtView.setHint("PO box");
                    txtView.setTextSize(14);
                    txtView.setText(addressModel.getPoBox());
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                if (addressModel.getNeighbourHood() != null && !addressModel.getNeighbourHood().isEmpty()) {

                    EditText txtView = new EditText(context);
                    txtView.setHint("Neighbourhood");
                    txtView.setText(addressModel.getNeighbourHood());
                    txtView.setTextSize(14);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                if (addressModel.getCity() != null && !addressModel.getCity().isEmpty()) {

                    EditText txtView = new EditText(context);
                    txtView.setHint("City");
                    txtView.setText(addressModel.getCity());
                    txtView.setTextSize(14);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);

                }

                if (addressModel.getState() != null && !addressModel.getState().isEmpty()) {

                    EditText txtView = new EditText(context);
                    txtView.setHint("State");
                    txtView.setText(addressModel.getState());
                    txtView.setTextSize(14);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                if (addressModel.getPostCode() != null && !addressModel.getPostCode().isEmpty()) {

                    EditText txtView = new EditText(context);
                    txtView.setHint("Zip code");
                    txtView.setText(addressModel.getPostCode());
                    txtView.setTextSize(14);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                if (addressModel.getCountry() != null && !addressModel.getCountry().isEmpty()) {


                    EditText txtView = new EditText(context);
                    txtView.setHint("Country");
                    txtView.setText(addressModel.getCountry());
                    txtView.setTextSize(14);
                    txtView.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    txtView.setLayoutParams(params);
                    txtView.setEnabled(false);
                    linearLayoutSecond.addView(txtView);
                }

                viewHolder.ll_dynamic_address.addView(linearLayout1);
            }
        }
    }

    /**
     * Drops the entry for group_pos and returns the model stored three positions later, or null.
     * For example, group_pos 2 removes key 2 and returns the value at key 5. Both branches compute
     * the same key.
     */
    private CheckInstalledApp_Model updateHashMapAndGetNewModel(LinkedHashMap<Integer,CheckInstalledApp_Model> linkedHashMap,int group_pos) {
        linkedHashMap.remove(group_pos);
        int temp;
        if(group_pos != 0){
            temp = group_pos+3;
            if(linkedHashMap.containsKey(temp)){
                return linkedHashMap.get(temp);
            }
        }else {
            temp = group_pos+3;
            if(linkedHashMap.containsKey(temp)){
                return linkedHashMap.get(temp);
            }
        }
        return null;
    }

    /**
     * Holds every lookup made in findViewById so rebinds avoid searching the view tree. It
     * registers itself as the expansion listener of both collapsible sections.
     */
    private class ViewHolder implements ExpandableLayout.OnExpansionUpdateListener{
        private TextView contactName;
        private TextView textView_name_;
        private TextView tv_install_now;
        private TextView tv_app_des;
        private TextView tv_app_tagline;
        private TextView contacts;
        private TextView count;
        private TextView accountName;
        private TextView accountType;
        private TextView first_name;
        private TextView last_name;
        private TextView mid_name;
        private TextView prefix;
        private TextView suffix;
        private CheckBox contactCB;
        private ImageView contactImg;
        private LinearLayout delCheckbox;
        Button see_more;
        View viewLine;
        private LinearLayout ll_prefix, ll_suffix, ll_firstname, ll_lastname, ll_midname;
        private LinearLayout ll_dynamic_contact, ll_dynamic_address, ll_dynamic_email;
        LinearLayout adnag;
        ImageView app_icon;
        ExpandableLayout expandableLayout_email;
        ExpandableLayout expandable_layout_address;
        /**
         * Collapses both sections without animation. It reaches them through the adapter's
         * viewHolder field, which getChildView points at this holder just before calling
         * findViewById.
         */
        private void bind() {
            viewHolder.expandableLayout_email.collapse(false);
            viewHolder.expandable_layout_address.collapse(false);
        }
        /**
         * Must run once per inflated card before any bind, since setDataToViews dereferences these
         * fields without null checks.
         */
        public void findViewById(View view) {
            contactName = view.findViewById(R.id.contactName);
            tv_install_now = view.findViewById(R.id.tv_install_now);
            tv_app_des = view.findViewById(R.id.tv_app_des);
            tv_app_tagline = view.findViewById(R.id.tv_app_tagline);
            first_name = view.findViewById(R.id.first_name);
            last_name = view.findViewById(R.id.last_name);
            mid_name = view.findViewById(R.id.mid_name);
            prefix = view.findViewById(R.id.prefix);
            suffix = view.findViewById(R.id.suffix);
            viewLine = view.findViewById(R.id.viewLine);
            adnag = view.findViewById(R.id.adnag);
            app_icon = view.findViewById(R.id.app_icon);
            textView_name_ = view.findViewById(R.id.textView_name_);
            see_more = view.findViewById(R.id.see_more);
            delCheckbox = view.findViewById(R.id.delCheckbox);
            ll_lastname = view.findViewById(R.id.ll_lastname);
            ll_midname = view.findViewById(R.id.ll_midname);
            ll_firstname = view.findViewById(R.id.ll_firstname);
            ll_suffix = view.findViewById(R.id.ll_suffix);
            ll_prefix = view.findViewById(R.id.ll_prefix);
            ll_dynamic_contact = view.findViewById(R.id.ll_dynamic_contact);
            ll_dynamic_email = view.findViewById(R.id.ll_dynamic_email);
            ll_dynamic_address = view.findViewById(R.id.ll_dynamic_address);
            contactCB = view.findViewById(R.id.contactChkBox);
            contactImg = view.findViewById(R.id.contactImg);
            expandableLayout_email = view.findViewById(R.id.expandable_layout_email);
            expandable_layout_address = view.findViewById(R.id.expandable_layout_address);
            // Listeners are set before bind collapses the sections, so the initial collapse also
            // reports through onExpansionUpdate.
            expandableLayout_email.setOnExpansionUpdateListener(this);
            expandable_layout_address.setOnExpansionUpdateListener(this);
            bind();
        }

        @Override
        public void onExpansionUpdate(float expansionFraction, int state) {
        }
    }


}

/*
 * Adapts duplicate-contact groups for an ExpandableListView. Each group is an integer key in a
 * LinkedHashMap whose list holds the contacts of that group; headerList gives the display order of
 * the keys. getGroupView renders a header label, and getChildView renders a contact card through
 * setDataToViews: name parts, a photo or a letter avatar, and phone, email and address rows built
 * in code. Tapping a card's checkbox area flips the contact's selected flag and reports the static
 * UNSELECTED_COUNT to the hosting Context. Outside "zombie" mode, a flip that would select every
 * contact in a group is reverted. setSearchResult replaces the whole data set in place.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
 * Group ids are positions and ids are not stable, so after every notifyDataSetChanged the list
 * rebinds each visible row from the model flags (isSelected, isSeeMore) and not from widget state.
 */
public class ContactExpandbleAdapter2 extends BaseExpandableListAdapter {


    /**
     * Static, so every instance of this adapter shares it and it survives across them. It goes up
     * by one when a selected contact is unselected and down by one on the reverse, so it counts
     * net unselections since it was last reset elsewhere.
     */
    public static int UNSELECTED_COUNT = 0;
    public boolean flag = false;
    /**
     * Turns the numeric type codes stored in TypeValueModel and AddressModel into the label text
     * shown beside each phone, email and address.
     */
    private ContactDetailsQueryClass cntctDtlQry;
    LayoutInflater infalInflater;
    /**
     * Keyed by the same integers stored in headerList. Each value list is read by child position,
     * so the order of the contacts inside a list is their display order.
     */
    private LinkedHashMap<Integer, ArrayList<ContactsWrapper>> _listDataChild;
    /**
     * Group order for display. getChild and getChildrenCount map a group position to a map key
     * through this list, while the click handler maps it through the map's own key order, so both
     * orders must match.
     */
    private ArrayList<Integer> headerList;
    private Context context;
    /**
     * Holds the holder of the row bound most recently, not one per row. The click listeners read
     * this field when they run, not when they were created.
     */
    private ViewHolder viewHolder;
    /**
     * The host that is told the new unselected count after each accepted checkbox toggle.
     */
    private ViewChangeListener viewChangeListener;

    /**
     * The Context doubles as the listener, so it must implement ViewChangeListener, or the cast
     * below throws ClassCastException at construction. The map and list are kept by reference, not
     * copied, so later changes by the caller show up in the adapter and the reverse.
     */
    public ContactExpandbleAdapter2(Context context, LinkedHashMap<Integer, ArrayList<ContactsWrapper>> listDataChild, ArrayList<Integer> headerList) {
        this.context = context;
        this.cntctDtlQry = new ContactDetailsQueryClass();
        this._listDataChild = listDataChild;
        this.headerList = headerList;
        infalInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewChangeListener = (ViewChangeListener) context;
    }


    @Override
    public ContactsWrapper getChild(int groupPosition, int childPosititon) {
        // Uses headerList to turn the group position into a map key, then indexes that group's
        // list. A key missing from the map gives null here and a NullPointerException on the get.
        return this._listDataChild.get(headerList.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Only unique inside a group. This is acceptable because hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ContactsWrapper contactWrapper = getChild(groupPosition, childPosition);
        // A new row is inflated without a parent, and its holder is stored as the tag so later
        // recycles can skip the findViewById lookups.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.contact_item, null);
            viewHolder = new ViewHolder();
            viewHolder.findViewById(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // All visible state, including the checkbox, comes from the model here, so a recycled row
        // carries no stale state from its previous contact.
        setDataToViews(viewHolder, contactWrapper);


        // The tap target is the surrounding delCheckbox layout and not the CheckBox itself. Both
        // branches flip the model flag first, then update the counter and notify.
        viewHolder.delCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In zombie mode a group may end up fully selected, so no revert check runs here.
                if (DataController.value.equalsIgnoreCase("zombie")) {
                    // Finds the group by the map's insertion order rather than through headerList,
                    // so this only reaches the shown group while the two orders agree.
                    ArrayList<ContactsWrapper> arrSub = getElementByIndex(_listDataChild, groupPosition);
                    boolean checked_item = (arrSub.get(childPosition).isSelected());
                    arrSub.get(childPosition).setSelected(!checked_item);
                    viewHolder.contactCB.setChecked(!checked_item);
                    // checked_item is the state before the flip. For example, a contact that was
                    // selected becomes unselected, so the count goes from 0 to 1. Unselecting it
                    // again would bring it back to 0.
                    if (checked_item) {
                        UNSELECTED_COUNT++;
                    } else UNSELECTED_COUNT--;
                    viewChangeListener.onClickViewChanged(UNSELECTED_COUNT);
                    // Rebinds the visible rows so every checkbox matches its model flag, since the
                    // direct setChecked above goes through the shared holder field.
                    notifyDataSetChanged();
                } else {
                    ArrayList<ContactsWrapper> arrSub = getElementByIndex(_listDataChild, groupPosition);
                    boolean checked_item = (arrSub.get(childPosition).isSelected());
                    arrSub.get(childPosition).setSelected(!checked_item);
                    viewHolder.contactCB.setChecked(!checked_item);
                    // Each group must keep at least one contact unselected; revert the toggle otherwise
                    if (isAllChecked(arrSub)) {
                        // Puts back the original flag and checkbox state. The counter and the
                        // listener are left alone, because the net change is nothing.
                        arrSub.get(childPosition).setSelected(checked_item);
                        viewHolder.contactCB.setChecked(checked_item);
                        notifyDataSetChanged();
                        Toast.makeText(context, "Atleast 1 contact must be unselected in each group", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached only when the toggle keeps at least one contact unselected. The
                        // counter is updated the same way as in zombie mode.
                        if (checked_item) {
                            UNSELECTED_COUNT++;
                        } else UNSELECTED_COUNT--;
                        viewChangeListener.onClickViewChanged(UNSELECTED_COUNT);
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Counts selected entries and compares the total with the list size. For example, with 3
     * contacts of which 2 are selected, selecting the third gives 3 == 3, so it returns true. An
     * empty list returns true too, because 0 == 0.
     */
    private boolean isAllChecked(ArrayList<ContactsWrapper> arrSub) {
        int selectedCount = 0;
        boolean allSelected = false;
        for (ContactsWrapper contactsWrapper : arrSub) {
            if (contactsWrapper.isSelected()) {
                selectedCount++;
            }
        }
        if (selectedCount == arrSub.size()) {
            allSelected = true;
        }
        return allSelected;
    }

    /**
     * Fills every part of a recycled row from one contact. Each dynamic container is cleared
     * before it is refilled, and each optional section gets its visibility set both ways, so
     * nothing from the previous contact remains.
     */
    private void setDataToViews(ViewHolder viewHolder, final ContactsWrapper contactWrapper) {
        String name = contactWrapper.getDisplayName();
        String prefix = contactWrapper.getPrefix();
        String suffix = contactWrapper.getSuffix();
        String firstname = contactWrapper.getFirstName();
        String midname = contactWrapper.getMiddleName();
        String lastname = contactWrapper.getLastName();
        // The display name "0" and the empty name get placeholder text. After this, name is never
        // empty, which the substring(0, 1) used for the avatar letter depends on.
        if (name.equals("0")) {
            name = "Empty contact";
        } else if (name.equals("") || name.isEmpty()) {
            name = "No name";
        }
        // A name part is hidden when it is null, empty, or the literal text "null" in any letter
        // case, since such a value can come from string conversion of a missing field.
        if (suffix == null || suffix.equals("") || suffix.equalsIgnoreCase("null")) {
            viewHolder.ll_suffix.setVisibility(View.GONE);
        } else {
            viewHolder.ll_suffix.setVisibility(View.VISIBLE);
            viewHolder.suffix.setText(suffix);
        }
        if (prefix == null || prefix.equals("") || prefix.equalsIgnoreCase("null")) {
            viewHolder.ll_prefix.setVisibility(View.GONE);
        } else {
            viewHolder.ll_prefix.setVisibility(View.VISIBLE);
            viewHolder.prefix.setText(prefix);
        }
        if (firstname == null || firstname.equals("") || firstname.equalsIgnoreCase("null")) {
            viewHolder.ll_firstname.setVisibility(View.GONE);
        } else {
            viewHolder.ll_firstname.setVisibility(View.VISIBLE);
            viewHolder.first_name.setText(firstname);
        }
        if (lastname == null || lastname.equals("") || lastname.equalsIgnoreCase("null")) {
            viewHolder.ll_lastname.setVisibility(View.GONE);
        } else {
            viewHolder.ll_lastname.setVisibility(View.VISIBLE);
            viewHolder.last_name.setText(lastname);
        }
        if (midname == null || midname.equals("") || midname.equalsIgnoreCase("null")) {
            viewHolder.ll_midname.setVisibility(View.GONE);
        } else {
            viewHolder.ll_midname.setVisibility(View.VISIBLE);
            viewHolder.mid_name.setText(midname);
        }

        // The divider shows only when at least one of the five name parts is visible. This relies
        // on the visibilities set just above, so it must stay after them.
        if (viewHolder.ll_prefix.getVisibility() == View.GONE
                && viewHolder.ll_firstname.getVisibility() == View.GONE
                && viewHolder.ll_midname.getVisibility() == View.GONE
                && viewHolder.ll_lastname.getVisibility() == View.GONE
                && viewHolder.ll_suffix.getVisibility() == View.GONE) {
            viewHolder.viewLine.setVisibility(View.GONE);
        } else {
            viewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        viewHolder.contactName.setText(name);
        Bitmap contact_img = contactWrapper.getContactPhoto();
        // Only writes a log line in email mode. It changes no view.
        if (DataController.value.equalsIgnoreCase("email")) {
            Log.e("checked_item->", "checked_item->" + contactWrapper.isSelected());
        }

        // Always set from the model, so the checkbox follows isSelected even on a recycled row.
        viewHolder.contactCB.setChecked(contactWrapper.isSelected());
        viewHolder.contactName.setTextColor(ContextCompat.getColor(context, R.color.colorDarkBlack));
        viewHolder.first_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.mid_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.last_name.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.prefix.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
        viewHolder.suffix.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));

        // A stored photo is shown cropped to a circle. Without one, the "No name" placeholder gets
        // a generic icon, and any other name gets a round badge with its first character.
        if (contact_img != null) {
            viewHolder.contactImg.setImageBitmap(Utils.getCircleBitmap(contact_img));
            viewHolder.contactImg.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            if (name.equalsIgnoreCase("No name")) {
                viewHolder.contactImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.usericondrawable));
            } else {
                TextDrawable drawable;
                // A colour code of 0 means no colour has been assigned, so ColorGenerator picks
                // one from the contact instead.
                if (contactWrapper.getColorCode() != 0) {
                    drawable = TextDrawable.builder()
                            .buildRound(name.substring(0, 1), contactWrapper.getColorCode());
                } else {
                    drawable = TextDrawable.builder()
                            .buildRound(name.substring(0, 1), ColorGenerator.MATERIAL.getColor(contactWrapper));
                }
                viewHolder.contactImg.setImageDrawable(drawable);
            }
        }

        // Phone rows are added in code, so the container is emptied first. Otherwise a reused row
        // would pile up rows from earlier contacts.
        viewHolder.ll_dynamic_contact.removeAllViews();

        try {
            // A null or empty phone list leaves the container empty. Each TypeValueModel becomes
            // one horizontal row of icon, number and type label.
            if (contactWrapper.getContactTypeWithNumber() != null && contactWrapper.getContactTypeWithNumber().size() > 0) {

                for (TypeValueModel typeValueModel : contactWrapper.getContactTypeWithNumber()) {
                    LinearLayout linearLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(layoutParams);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                    // The child weights add up to this sum: 0.5 for the icon, 3.5 for the number
                    // and 2 for the label, which makes 6. Each child has width 0, so it gets its
                    // share of the row width. TableRow.LayoutParams extends
                    // LinearLayout.LayoutParams, so the weights apply inside this LinearLayout.
                    linearLayout.setWeightSum(6);

                    LinearLayout linearLayout1 = new LinearLayout(context);
                    TableRow.LayoutParams layoutParams11 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 0.5);
                    linearLayout1.setLayoutParams(layoutParams11);
                    linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(linearLayout1);

                    ImageView imageView = new ImageView(context);
                    imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone_icon));
                    LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    imageView.setLayoutParams(layoutParams4);
                    linearLayout1.addView(imageView);

                    TextView number = new TextView(context);
                    number.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    number.setTextSize(14);
                    number.setText("" + typeValueModel.getValue());
                    TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3.5);
                    number.setLayoutParams(layoutParams3);
                    linearLayout.addView(number);

                    LinearLayout linearLayout2 = new LinearLayout(context);
                    TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 2);
                    linearLayout2.setLayoutParams(layoutParams1);
                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(linearLayout2);

                    TextView type = new TextView(context);
                    type.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                    type.setText("Phone (" + cntctDtlQry.getContactType(typeValueModel.getType()) + ")");
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    layoutParams2.setMargins(10, 0, 0, 0);
                    type.setLayoutParams(layoutParams2);
                    linearLayout2.addView(type);
                    viewHolder.ll_dynamic_contact.addView(linearLayout);
                }
            }

        } catch (NullPointerException e) {
            // A NullPointerException thrown partway through the loop is only logged. Rows already
            // added stay, and the rest of the binding goes on.
            e.printStackTrace();
        }


        // Email and address panels open or close together, following the contact's isSeeMore flag,
        // so the expansion state survives recycling. The button label reads "see less" while they
        // are open.
        if (!contactWrapper.isSeeMore()) {
            viewHolder.expandableLayout_email.collapse();
            viewHolder.expandable_layout_address.collapse();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_more));
        } else {
            viewHolder.expandableLayout_email.expand();
            viewHolder.expandable_layout_address.expand();
            viewHolder.see_more.setText(context.getResources().getString(R.string.see_less));
        }

        // Toggles both panels, flips isSeeMore, then notifies. The rebind that follows runs the
        // block above with the new flag, which sets the final expansion and label text.
        viewHolder.see_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


        // Hidden by default. It becomes visible only if the contact has at least one email or
        // address, so there is something to expand.
        viewHolder.see_more.setVisibility(View.GONE);


        viewHolder.ll_dynamic_email.removeAllViews();

        // Built the same way as the phone rows, with weights 0.5, 3.5 and 2 out of 6. The address
        // block below may also make the button visible, so either list alone is enough.
        if (contactWrapper.getEmailByTypeList() != null && contactWrapper.getEmailByTypeList().size() > 0) {
            viewHolder.see_more.setVisibility(View.VISIBLE);


            for (TypeValueModel typeValueModel : contactWrapper.getEmailByTypeList()) {
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout.setWeightSum(6);

                LinearLayout linearLayout1 = new LinearLayout(context);
                TableRow.LayoutParams layoutParams11 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 0.5);
                linearLayout1.setLayoutParams(layoutParams11);
                linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(linearLayout1);

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email_icon));
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams4);
                linearLayout1.addView(imageView);


                // The email text sits in a RelativeLayout, which takes the middle 3.5 weight. The
                // text wraps its own content inside that slot.
                RelativeLayout relativeLayout = new RelativeLayout(context);
                TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 3.5);
                relativeLayout.setLayoutParams(layoutParams3);

                TextView email = new TextView(context);
                email.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                email.setText("" + typeValueModel.getValue());
                RelativeLayout.LayoutParams layoutParamsRL1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                email.setLayoutParams(layoutParamsRL1);
                relativeLayout.addView(email);

                linearLayout.addView(relativeLayout);

                LinearLayout linearLayout2 = new LinearLayout(context);
                TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 2);
                linearLayout2.setLayoutParams(layoutParams1);
                linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(linearLayout2);

                TextView type = new TextView(context);
                type.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                type.setText("Email (" + cntctDtlQry.getEmailType(typeValueModel.getType()) + ")");
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.setMargins(10, 0, 0, 0);
                type.setLayoutParams(layoutParams2);
                linearLayout2.addView(type);
                viewHolder.ll_dynamic_email.addView(linearLayout);
            }
        }


        // One row per address: a 0.5-weight icon and a 5.5-weight vertical column, 6 in total. The
        // column holds the type label, then one line per non-empty address part.
        viewHolder.ll_dynamic_address.removeAllViews();
        if (contactWrapper.getPostalAddressList() != null && contactWrapper.getPostalAddressList().size() > 0) {
            viewHolder.see_more.setVisibility(View.VISIBLE);

            for (AddressModel addressModel : contactWrapper.getPostalAddressList()) {
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearLayout.setLayoutParams(layoutParams);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                linearLayout.setWeightSum(6);

                LinearLayout linearLayout1 = new LinearLayout(context);
                TableRow.LayoutParams layoutParams11 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 0.5);
                linearLayout1.setLayoutParams(layoutParams11);
                linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.addView(linearLayout1);

                ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.address));
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(layoutParams4);
                linearLayout1.addView(imageView);


                // Each address part is added to this column only when it is non-null and
                // non-empty. So a contact with only a city and a country shows two lines under the
                // type label.
                LinearLayout linearLayout5 = new LinearLayout(context);
                TableRow.LayoutParams layoutParams5 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, (float) 5.5);
                linearLayout5.setLayoutParams(layoutParams5);
                linearLayout5.setOrientation(LinearLayout.VERTICAL);
                linearLayout.addView(linearLayout5);

                TextView type = new TextView(context);
                type.setTextSize(16);
                type.setTextColor(ContextCompat.getColor(context, R.color.colorGreyText));
                type.setText("" + cntctDtlQry.getAddType(addressModel.getAddType()));
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                type.setLayoutParams(layoutParams2);
                linearLayout5.addView(type);

                // One variable is reused for every part. Each branch creates a fresh EditText
                // before adding it, so each part gets its own view.
                EditText data;
                LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (addressModel.getStreet() != null && !addressModel.getStreet().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("street");
                    data.setTextSize(14);
                    data.setText(addressModel.getStreet());
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setText(addressModel.getStreet());
                    data.setLayoutParams(layoutParams10);
                    // Disabled, so the fields show the address as read-only text. The hint labels
                    // each field only when its text is empty, which cannot happen here because
                    // empty parts are skipped.
                    data.setEnabled(false);
                    linearLayout5.addView(data);

                }

                if (addressModel.getPoBox() != null && !addressModel.getPoBox().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("PO box");
                    data.setTextSize(14);
                    data.setText(addressModel.getPoBox());
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }


                if (addressModel.getNeighbourHood() != null && !addressModel.getNeighbourHood().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("Neighbourhood");
                    data.setText(addressModel.getNeighbourHood());
                    data.setTextSize(14);
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }

                if (addressModel.getCity() != null && !addressModel.getCity().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("City");
                    data.setText(addressModel.getCity());
                    data.setTextSize(14);
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }
                if (addressModel.getState() != null && !addressModel.getState().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("State");
                    data.setText(addressModel.getState());
                    data.setTextSize(14);
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }

                if (addressModel.getPostCode() != null && !addressModel.getPostCode().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("Zip code");
                    data.setText(addressModel.getPostCode());
                    data.setTextSize(14);
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }

                if (addressModel.getCountry() != null && !addressModel.getCountry().isEmpty()) {
                    data = new EditText(context);
                    data.setHint("Country");
                    data.setText(addressModel.getCountry());
                    data.setTextSize(14);
                    data.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    data.setLayoutParams(layoutParams10);
                    data.setEnabled(false);
                    linearLayout5.addView(data);
                }

                viewHolder.ll_dynamic_address.addView(linearLayout);
            }
        }
    }

    /**
     * Copies the key set into an array and picks the key at that position, so the cost grows with
     * the number of groups. For example, with keys inserted as 5, 2, 9, index 1 gives key 2. An
     * index past the end throws ArrayIndexOutOfBoundsException.
     */
    public ArrayList<ContactsWrapper> getElementByIndex(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> linkedhmap, int index) {
        Object key = linkedhmap.keySet().toArray()[index];
        return linkedhmap.get(key);
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Like getChild, this goes through headerList. Every key in headerList must therefore be
        // present in the map.
        return this._listDataChild.get(headerList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.headerList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.headerList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The group object is the Integer key itself, so the header shows the duplicategroup
        // string followed by that number, for example the label followed by 3 for key 3.
        final int headerTitle = (Integer) getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.contact_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ExpandableListView mExpandableListView = (ExpandableListView) parent;
        // The text is rebuilt on every call, so a recycled header never keeps the previous group's
        // title.
        holder.group.setText(context.getResources().getString(R.string.duplicategroup) + headerTitle);
        Log.e("checked_item->", "group_active" + headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions that change when the data is replaced, so this must stay false.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Empties and refills the collections the adapter already holds, so the caller's original map
     * and list change too. Passing the same instances that the adapter holds would clear them
     * before the copy, which leaves the adapter empty. headerList should list the map's keys in
     * the map's order.
     */
    public void setSearchResult(LinkedHashMap<Integer, ArrayList<ContactsWrapper>> listDataChild, ArrayList<Integer> arrGroups) {
        _listDataChild.clear();
        headerList.clear();
        headerList.addAll(arrGroups);
        _listDataChild.putAll(listDataChild);
        notifyDataSetChanged();
    }


    /**
     * Caches the views of one contact row. It is stored as the row's tag, and its panels start out
     * collapsed.
     */
    private class ViewHolder implements ExpandableLayout.OnExpansionUpdateListener {

        ExpandableLayout expandableLayout_email;
        ExpandableLayout expandable_layout_address;
        Button see_more;
        View viewLine;
        private LinearLayout ll_dynamic_contact, ll_dynamic_email, ll_dynamic_address, ll_firstname, ll_suffix, ll_prefix, ll_midname, ll_lastname;
        private TextView contactName;
        private TextView first_name;
        private TextView last_name;
        private TextView mid_name;
        private TextView prefix;
        private TextView suffix;
        private LinearLayout delCheckbox;
        private CheckBox contactCB;
        private ImageView contactImg;

        /**
         * Must run after the outer viewHolder field is assigned to this holder, because bind()
         * goes through that field rather than this.
         */
        public void findViewById(View v) {

            contactName = v.findViewById(R.id.contactName);
            first_name = v.findViewById(R.id.first_name);
            last_name = v.findViewById(R.id.last_name);
            mid_name = v.findViewById(R.id.mid_name);
            prefix = v.findViewById(R.id.prefix);
            suffix = v.findViewById(R.id.suffix);
            viewLine = v.findViewById(R.id.viewLine);
            see_more = v.findViewById(R.id.see_more);
            delCheckbox = v.findViewById(R.id.delCheckbox);
            ll_lastname = v.findViewById(R.id.ll_lastname);
            ll_midname = v.findViewById(R.id.ll_midname);
            ll_firstname = v.findViewById(R.id.ll_firstname);
            ll_suffix = v.findViewById(R.id.ll_suffix);
            ll_prefix = v.findViewById(R.id.ll_prefix);
            ll_dynamic_contact = v.findViewById(R.id.ll_dynamic_contact);
            ll_dynamic_email = v.findViewById(R.id.ll_dynamic_email);
            ll_dynamic_address = v.findViewById(R.id.ll_dynamic_address);
            contactCB = v.findViewById(R.id.contactChkBox);
            contactImg = v.findViewById(R.id.contactImg);
            expandableLayout_email = v.findViewById(R.id.expandable_layout_email);
            expandable_layout_address = v.findViewById(R.id.expandable_layout_address);
            // The holder registers itself for expansion progress callbacks. Its handler does
            // nothing.
            expandableLayout_email.setOnExpansionUpdateListener(this);
            expandable_layout_address.setOnExpansionUpdateListener(this);
            bind();

        }

        /**
         * Collapses both panels, with false passed to collapse. The first setDataToViews call then
         * sets the real state from isSeeMore.
         */
        private void bind() {
            viewHolder.expandableLayout_email.collapse(false);
            viewHolder.expandable_layout_address.collapse(false);
        }

        @Override
        public void onExpansionUpdate(float v, int i) {

        }
    }

    /**
     * Caches the header views of a group row, so recycled headers skip the lookups.
     */
    private class GroupViewHolder {
        public TextView group;
        LinearLayout layout;


        GroupViewHolder(View view) {
            group = view.findViewById(R.id.contactListHeader);
            layout = view.findViewById(R.id.layout);
        }
    }
}

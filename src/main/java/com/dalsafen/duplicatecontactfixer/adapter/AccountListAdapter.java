/*
 * Binds a list of contact accounts to card rows that show a readable account label and a contact
 * count, and opens a contact screen for the account whose card is tapped. In builds without a
 * purchase, every row after the first gets a lock overlay that opens an offer page. In those
 * builds rows 3, 6 and so on up to 21 also pick a promoted-app model, cached per position in
 * linkedHashMap, while Utils.group_pos counts the fetches. A static isAsyncTaskActive flag, set
 * outside this class, blocks opening an account while it is true.
 */
package com.dalsafen.duplicatecontactfixer.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalsafen.duplicatecontactfixer.ContactActivityCopy2;
import com.dalsafen.duplicatecontactfixer.MainActivity;
import com.dalsafen.duplicatecontactfixer.R;
import com.dalsafen.duplicatecontactfixer.StartOfferPage;
import com.dalsafen.duplicatecontactfixer.listener.ClickToUnlockInterface;
import com.dalsafen.duplicatecontactfixer.model.CheckInstalledApp_Model;
import com.dalsafen.duplicatecontactfixer.model.ContactAccountDetails;
import com.dalsafen.duplicatecontactfixer.utils.DataController;
import com.dalsafen.duplicatecontactfixer.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AccountListAdapter extends BaseAdapter {

	Context context;
	ArrayList<ContactAccountDetails> contactsList;
	private LayoutInflater inflater;
	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * Cache of promoted-app models keyed by row position, so rebinding a row reuses its model
	 * until that app is installed.
	 */
	public LinkedHashMap<Integer, CheckInstalledApp_Model> linkedHashMap = new LinkedHashMap<>();
	/**
	 * Static, so it is shared by every adapter instance; it is checked on each card tap.
	 */
	public static boolean isAsyncTaskActive;
	/**
	 * A field rather than a local, so it keeps the model from the last promo row bound, and the
	 * adnag tag below uses that value on every row.
	 */
	CheckInstalledApp_Model app_model = null;
	private ClickToUnlockInterface clickToUnlockInterface;

	public AccountListAdapter(Context context, ArrayList<ContactAccountDetails> contactsList, ClickToUnlockInterface clickToUnlockInterface) {
		this.context = context;
		this.contactsList = contactsList;
		this.clickToUnlockInterface = clickToUnlockInterface;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	@Override
	public int getCount() {
		return contactsList.size();
	}

	@Override
	public ContactAccountDetails getItem(int position) {
		return contactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// View-holder pattern: views are looked up once per inflated row and taken from the tag
		// when the ListView recycles a row.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.account_list_row, null);
			viewHolder = new ViewHolder();
			viewHolder.accountType = convertView.findViewById(R.id.accountType);
			viewHolder.accountName = convertView.findViewById(R.id.accountName);
			viewHolder.rl_lock = convertView.findViewById(R.id.rl_lock);
			viewHolder.img_lock = convertView.findViewById(R.id.img_lock);
			viewHolder.tv_click_unlock = convertView.findViewById(R.id.tv_click_unlock);
			viewHolder.count = convertView.findViewById(R.id.count);
			viewHolder.adnag = convertView.findViewById(R.id.adnag);
			viewHolder.accountCard = convertView.findViewById(R.id.accountCard);
			viewHolder.account_dalsafen_ads = convertView.findViewById(R.id.account_dalsafen_ads);
			viewHolder.contacts = convertView.findViewById(R.id.contacts);
			viewHolder.app_icon = convertView.findViewById(R.id.app_icon);
			viewHolder.textView_name_ = convertView.findViewById(R.id.textView_name_);

			viewHolder.accountCard.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(!Utils.isPurchasedBuild(context)){
			// Position 0 stays unlocked. Each later row shows the overlay and underlined unlock
			// text, rendered through Html.fromHtml.
			if(position == 0){
				viewHolder.rl_lock.setVisibility(View.GONE);
				viewHolder.img_lock.setVisibility(View.GONE);
				viewHolder.img_lock.setImageResource(R.drawable.lock);
			}else{
				viewHolder.rl_lock.setVisibility(View.VISIBLE);
				viewHolder.img_lock.setVisibility(View.VISIBLE);
				viewHolder.img_lock.setImageResource(R.drawable.lock);
				String html_click_to_unlock = "<u>" + context.getResources().getString(R.string.click_to_unlock) + "</u>";
				viewHolder.tv_click_unlock.setText(Html.fromHtml(html_click_to_unlock));
			}
			// Promo slots fall on every third row from 3 to 21; every other row hides the ad
			// views.
			if (position == 3 || position == 6 || position == 9 || position == 12 || position == 15 || position == 18
					|| position == 21) {
				if (linkedHashMap.get(position) != null) {
					app_model = linkedHashMap.get(position);
					// If the cached app has since been installed, its model is swapped for the one
					// cached three rows further on, or for null.
					if (Utils.appInstalledOrNot(context, app_model.getLink()))
						app_model = updateHashMapAndGetNewModel(linkedHashMap, position);
				} else {
					// Fetches a fresh model and advances group_pos. A null result is stored too,
					// but get returns null for it, so the next bind of this row fetches again and
					// advances group_pos again.
					app_model = Utils.checkInstalledOrNotDuplicates(context);
					Utils.group_pos = Utils.group_pos + 1;
					linkedHashMap.put(position, app_model);
				}
				if (app_model != null) {
					viewHolder.textView_name_.setText(app_model.getName());
					viewHolder.app_icon.setImageResource(app_model.getImage());
					viewHolder.account_dalsafen_ads.setVisibility(View.GONE);
					viewHolder.adnag.setVisibility(View.GONE);
				} else {
					viewHolder.account_dalsafen_ads.setVisibility(View.GONE);
					viewHolder.adnag.setVisibility(View.GONE);
					viewHolder.adnag.setTag(app_model);
				}
			} else {
				viewHolder.account_dalsafen_ads.setVisibility(View.GONE);
				viewHolder.adnag.setVisibility(View.GONE);
			}
		}
		// The row matching DataController.SELECTED_TAB is dimmed to 0.6 alpha to mark it.
		if (DataController.SELECTED_TAB == position)
			viewHolder.accountCard.setAlpha(0.6f);
		else
			viewHolder.accountCard.setAlpha(1);

		// With an alias, the row shows both name and alias. Otherwise the name line is hidden and
		// the label is derived from the account name.
		if (!getItem(position).getAccountAlias().isEmpty()) {
			viewHolder.accountName.setVisibility(View.VISIBLE);
			viewHolder.accountName.setText(getItem(position).getAccountName());
			viewHolder.accountType.setText(getItem(position).getAccountAlias());
		} else {
			viewHolder.accountName.setVisibility(View.GONE);
			// "sim2" is tested before "sim" because any name containing "sim2" also contains
			// "sim". For example, "sim2_x" gives Sim2 and "sim_x" gives Sim1; the matching is
			// case-sensitive.
			if (getItem(position).getAccountName().contains("sim2")) {
				viewHolder.accountType.setText("Sim2");
			} else if (getItem(position).getAccountName().contains("sim")) {
				viewHolder.accountType.setText("Sim1");
			} else if (getItem(position).getAccountName().contains("phone")) {
				viewHolder.accountType.setText("Phone");
			} else {
				viewHolder.accountType.setText(getItem(position).getAccountName());
			}
		}
		// getCount returns text that must be a decimal integer, or parseInt throws while the row
		// is bound.
		if (Integer.parseInt(getItem(position).getCount()) < 2) {
			viewHolder.contacts.setText(context.getResources().getString(R.string.contacts));
			viewHolder.contacts.setTextSize(12);
		}
		else {
			viewHolder.contacts.setText(context.getResources().getString(R.string.contacts));
			viewHolder.contacts.setTextSize(12);
		}
		viewHolder.count.setText(getItem(position).getCount());
		// Listeners are reattached on every bind, so a recycled row always acts for its current
		// position.
		viewHolder.rl_lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				context.startActivity(new Intent(context, StartOfferPage.class));
			}
		});

		if(!Utils.isPurchasedBuild(context)){
			viewHolder.adnag.setTag(app_model);
			viewHolder.adnag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets group_pos, then opens the store page for the link of the model tagged
					// on the clicked view.
					Utils.group_pos = 0;
					CheckInstalledApp_Model model = (CheckInstalledApp_Model) v.getTag();
					Utils.openPlayStore(context, model.getLink(), false);
				}
			});
		}
		viewHolder.accountCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The count is compared as text, so only the exact string "0" shows the
				// no-contacts toast.
				if (getItem(position).getCount().equals("0")) {
					Toast.makeText(context, R.string.no_contacts, Toast.LENGTH_SHORT).show();
				} else {
					Bundle params = new Bundle();
					String str_id = "DCFDalsafen";
					params.putString(FirebaseAnalytics.Param.ITEM_ID, str_id);
					String str_name = "AcountHomePage";
					params.putString(FirebaseAnalytics.Param.ITEM_NAME, str_name);
					String str_image = "image";
					params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, str_image);
					// An analytics event is logged on each tap of a non-empty account, even when
					// opening is then blocked.
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

					// Passes the position and the account's name, type and alias as extras, and
					// starts the screen for a result with request code 2. The cast throws if
					// context is not a MainActivity.
					if (!isAsyncTaskActive) {
						Intent intent = new Intent(context, ContactActivityCopy2.class);
						intent.putExtra("selected_tab", position);
						intent.putExtra("account_name", getItem(position).getAccountName());
						intent.putExtra("account_type", getItem(position).getAccountType());
						intent.putExtra("alias", getItem(position).getAccountAlias());
						((MainActivity) context).startActivityForResult(intent, 2);
					} else {
						Toast.makeText(context, context.getResources().getString(R.string.plz_wait_account_refresh), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private TextView accountType, accountName, count, contacts, textView_name_;
		private CardView accountCard, account_dalsafen_ads;
		ImageView app_icon;
		RelativeLayout adnag;
		RelativeLayout rl_lock;
		ImageView img_lock;
		private TextView tv_click_unlock;
	}

	/**
	 * Drops the entry for position and returns the model already cached at position + 3, without
	 * fetching a new one. For example, 6 looks up 9, while 21 looks up 24, which getView never
	 * fills, so it returns null.
	 */
	private CheckInstalledApp_Model updateHashMapAndGetNewModel(LinkedHashMap<Integer, CheckInstalledApp_Model> linkedHashMap,
																int position) {
		linkedHashMap.remove(position);
		int pos;
		if (position == 0) {
			pos = 3;
		} else
			pos = 3 + position;
		if (linkedHashMap.containsKey(pos)) {
			return linkedHashMap.get(pos);
		}
		return null;
	}
}

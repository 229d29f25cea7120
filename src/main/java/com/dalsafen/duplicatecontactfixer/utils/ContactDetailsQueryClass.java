/*
 * Reads one contact's details from the contacts provider and turns the provider's integer type
 * codes into display labels. The constructor that takes a ContentResolver acquires a provider
 * client, and every query method goes through that client. The no-argument constructor leaves the
 * client null, so it only suits the label methods. Each query filters rows by contact id, and most
 * also filter by a MIME type. Lists come back as TypeValueModel pairs of a raw type code string
 * and a value, which the matching get...Type method can turn into a label. Methods that return a
 * single string keep whichever matching row the cursor yields last.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.dalsafen.duplicatecontactfixer.model.ContactsWrapper;
import com.dalsafen.duplicatecontactfixer.model.TypeValueModel;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class ContactDetailsQueryClass 
{

	   private ContentResolver cResolver;

	   /**
	    * Acquired for the contacts authority; the Data, Email and StructuredPostal URIs queried
	    * below share that authority, so one client serves them all.
	    */
	   ContentProviderClient mCProviderClient;


	   public ContactDetailsQueryClass() {

	   }


	   public ContactDetailsQueryClass(ContentResolver contentResolver) {
	       this.cResolver = contentResolver;
	       mCProviderClient = cResolver.
	    		   acquireContentProviderClient(ContactsContract.
	    				   Contacts.CONTENT_URI);
	   }
	   
	   
	   /**
	    * A null code is shown as "Home". Any text that is not an integer makes parseInt throw
	    * NumberFormatException. For example, "2" matches TYPE_WORK and gives "Work", while an
	    * unlisted code such as "9" falls through to "Custom".
	    */
	   public String getAddType(String value) {
	       int type;
	       if (value == null) {
	           return "Home";
	       } else {
	           type = Integer.parseInt(value);

	           switch (type) {
	               case StructuredPostal.TYPE_CUSTOM:
	                   return "Custom";

	               case StructuredPostal.TYPE_HOME:

	                   return "Home";

	               case StructuredPostal.TYPE_OTHER:
	                   return "Other";

	               case StructuredPostal.TYPE_WORK:
	                   return "Work";

	               case 4:
	                   return "Mobile";
	               default:
	                   return "Custom";
	           }
	       }
	   }
	   
	   
	   /**
	    * Queries postal rows for the contact. The id is a long and is joined straight into the
	    * selection, so no quoting is needed.
	    */
	   public ArrayList<TypeValueModel> getAddressFromId(long contactId) {

	       ArrayList<TypeValueModel> addressList = new ArrayList<TypeValueModel>();
	       Cursor c = null;
	       try {
				c = mCProviderClient.query(StructuredPostal.
	                   CONTENT_URI,
	                   new String[]{
	                           StructuredPostal.STREET,
	                           StructuredPostal.CITY,
	                           StructuredPostal.COUNTRY, StructuredPostal.
	                   	TYPE},
	                   StructuredPostal.CONTACT_ID + " = "
	                           + String.valueOf(contactId), null, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	       while (c.moveToNext()) {
	           String street = c.getString(c.getColumnIndex
	        		   (StructuredPostal.STREET));
	           String city = c.getString(c.getColumnIndex
	        		   (StructuredPostal.CITY));
	           String country = c.getString(c.getColumnIndex
	        		   (StructuredPostal.COUNTRY));
	           final String type = c.getString(c.getColumnIndex
	        		   (StructuredPostal.TYPE));

	           // Missing parts become empty strings, but the single spaces are still added. With
	           // street "1 Main", city null and country "X", the result is "1 Main  X" with two
	           // spaces.
	           if (street == null) {
	               street = "";
	           }
	           if (city == null) {
	               city = "";
	           }
	           if (country == null) {
	               country = "";
	           }

	           String finalAddress = street + " " + city + " " + country;
	           // The type is stored as the provider's raw code string, which getAddType can turn
	           // into a label.
	           addressList.add(new TypeValueModel(type, finalAddress));

	       }
	       c.close();
	       return addressList;
	   }


	   /**
	    * A null projection returns every Data column. The MIME type argument keeps only
	    * instant-message rows.
	    */
	   public ArrayList<TypeValueModel> getContactIMList(long contactId) {


	       ArrayList<TypeValueModel> imList = new ArrayList<TypeValueModel>();

	       Cursor imCursor = null;
	       try {
				imCursor = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   null,
	                   CommonDataKinds.Im.MIMETYPE + " = ?" + " AND "
	                           + CommonDataKinds.Im.CONTACT_ID
	                           + " = ? ",
	                   new String[]{CommonDataKinds.Im.CONTENT_ITEM_TYPE,
	                           String.valueOf(contactId)}, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	       while (imCursor.moveToNext()) {

	           // Im.DATA holds the account address and PROTOCOL holds the service code, which
	           // getImType turns into a label.
	           String ImAddress = imCursor.getString(imCursor.
	                   getColumnIndex(CommonDataKinds.Im.DATA));

	           String imType = imCursor.getString(imCursor.
	                   getColumnIndex(CommonDataKinds.Im.PROTOCOL));

	           imList.add(new TypeValueModel(imType, ImAddress));

	       }
	       imCursor.close();

	       return imList;
	   }

	   /**
	    * Unlike getAddType, a null value is not handled: parseInt(null) throws
	    * NumberFormatException. Codes that match no case return an empty string.
	    */
	   public String getContactType(String value) {

	       int type = Integer.parseInt(value);
	       String typeString = "";
	       switch (type) {

	           case CommonDataKinds.Phone.TYPE_ASSISTANT:
	               typeString = "Assistant";
	               break;

	           case CommonDataKinds.Phone.TYPE_CALLBACK:
	               typeString = "callback";
	               break;

	           case CommonDataKinds.Phone.TYPE_CAR:
	               typeString = "car";
	               break;

	           case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
	               typeString = "company main";
	               break;

	           case CommonDataKinds.Phone.TYPE_CUSTOM:
	               typeString = "custom";
	               break;

	           case CommonDataKinds.Phone.TYPE_FAX_HOME:
	               typeString = "home fax";
	               break;

	           case CommonDataKinds.Phone.TYPE_FAX_WORK:
	               typeString = "work fax";
	               break;

	           case CommonDataKinds.Phone.TYPE_HOME:
	               typeString = "home";
	               break;

	           case CommonDataKinds.Phone.TYPE_ISDN:
	               typeString = "isdn";
	               break;

	           case CommonDataKinds.Phone.TYPE_MAIN:
	               typeString = "main";
	               break;

	           case CommonDataKinds.Phone.TYPE_MOBILE:
	               typeString = "mobile";
	               break;

	           case CommonDataKinds.Phone.TYPE_OTHER:
	               typeString = "other";

	               break;

	           case CommonDataKinds.Phone.TYPE_MMS:
	               typeString = "mms";
	               break;

	           case CommonDataKinds.Phone.TYPE_OTHER_FAX:
	               typeString = "other fax";
	               break;

	           case CommonDataKinds.Phone.TYPE_PAGER:
	               typeString = "pager";
	               break;

	           case CommonDataKinds.Phone.TYPE_RADIO:
	               typeString = "radio";
	               break;

	           case CommonDataKinds.Phone.TYPE_TELEX:
	               typeString = "telex";
	               break;

	           case CommonDataKinds.Phone.TYPE_TTY_TDD:
	               typeString = "tty tdd";
	               break;

	           case CommonDataKinds.Phone.TYPE_WORK:
	               typeString = "work";
	               break;

	           case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
	               typeString = "work mobile";
	               break;


	           case CommonDataKinds.Phone.TYPE_WORK_PAGER:
	               typeString = "work pager";
	               break;

	       }
	       return typeString;
	   }

	   /**
	    * A null cursor returns null, not an empty list, so callers must check for both cases.
	    */
	   public ArrayList<TypeValueModel> getEmailIdFromContactId(long contactId) {

	       Cursor emailCursor = null;
	       ArrayList<TypeValueModel> emailIdList = new ArrayList<TypeValueModel>();

	       try {
				emailCursor = mCProviderClient.query(CommonDataKinds.
	                   Email.CONTENT_URI, new String[]{CommonDataKinds.Email.DATA,
	                                   CommonDataKinds.Email.TYPE},
	                   CommonDataKinds.Email.CONTACT_ID + " = " + contactId, null,
	                   null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	       if (emailCursor == null)
	           return null;
	       while (emailCursor.moveToNext()) {
	           String emailIdString = emailCursor.getString(emailCursor.
	                   getColumnIndex(CommonDataKinds.Email.DATA));
	           String emailType = emailCursor.getString(emailCursor.
	                   getColumnIndex(CommonDataKinds.Email.TYPE));
	           // A missing type is stored as "1", which is Email.TYPE_HOME, so getEmailType later
	           // shows it as "home".
	           if (emailType == null)
	               emailIdList.add(new TypeValueModel("1", emailIdString));
	           else
	               emailIdList.add(new TypeValueModel(emailType, emailIdString));
	       }
	       emailCursor.close();
	       return emailIdList;
	   }

	   /**
	    * Any code that is not listed, including unknown ones, gives "custom", the same label as
	    * TYPE_CUSTOM.
	    */
	   public String getEmailType(String value) {

	       int type = Integer.parseInt(value);

	       switch (type) {

	           case CommonDataKinds.Email.TYPE_HOME:
	               return "home";

	           case CommonDataKinds.Email.TYPE_CUSTOM:
	               return "custom";

	           case CommonDataKinds.Email.TYPE_OTHER:
	               return "other";

	           case CommonDataKinds.Email.TYPE_WORK:
	               return "work";

	           case CommonDataKinds.Email.TYPE_MOBILE:
	               return "mobile";

	           default:
	               return "custom";
	       }
	   }

	   /**
	    * Each event row becomes a pair of its type code and its START_DATE text, exactly as the
	    * provider stores it.
	    */
	   public ArrayList<TypeValueModel> getEvent(long contactId) {
	       ArrayList<TypeValueModel> contactEventList = new ArrayList<TypeValueModel>();

	       String[] PROJECTION_EVENT =
	               new String[]{
	                       ContactsContract.CommonDataKinds.Event.START_DATE,
	                       ContactsContract.CommonDataKinds.Event.TYPE};


	       // The order of the arguments must match the selection: the MIME type fills the first
	       // placeholder and the contact id the second.
	       String[] eventParam = new String[]{ContactsContract.
	               CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.
	               valueOf(contactId)};

	       Cursor eCursor = null;
	       try {
				eCursor = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   PROJECTION_EVENT,//Which columns to return.
	                   ContactsContract.CommonDataKinds.Event.MIMETYPE + " = ?"
	                           + " AND " + ContactsContract.CommonDataKinds.
	                           Event.CONTACT_ID
	                           + " = ? ",
	                   eventParam,
	                   null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

	       if (eCursor.moveToFirst()) {
	           eCursor.moveToFirst();
	           while (!eCursor.isAfterLast()) {
	               String contactNumber = eCursor.getString(eCursor.
	                       getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
	               String type = eCursor.getString(eCursor.
	                       getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));

	               contactEventList.add(new TypeValueModel(type, contactNumber));

	               eCursor.moveToNext();
	           }
	       }
	       eCursor.close();
	       return contactEventList;
	   }

	   /**
	    * Only anniversary and birthday have labels; every other code, custom included, gives an
	    * empty string.
	    */
	   public String getEventType(String value) {

	       int type = Integer.parseInt(value);
	       String labelName = "";
	       switch (type) {
	           case ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY:
	               labelName = "Anniversary";
	               break;

	           case ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY:
	               labelName = "Birthday";
	               break;

	           default:
	               break;
	       }
	       return labelName;
	   }


	   /**
	    * Each protocol code maps to a fixed name. Codes not listed give an empty string rather
	    * than a fallback label.
	    */
	   public String getImType(String value) {

	       int type = Integer.parseInt(value);
	       String labelName = "";
	       switch (type) {
	           case CommonDataKinds.Im.PROTOCOL_AIM:
	               labelName = "AIM";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
	               labelName = "Hangout";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_ICQ:
	               labelName = "ICQ";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_JABBER:
	               labelName = "Jabber";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_MSN:
	               labelName = "MSN";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_NETMEETING:
	               labelName = "NetMeeting";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_QQ:
	               labelName = "QQ";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_SKYPE:
	               labelName = "Skype";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_YAHOO:
	               labelName = "Yahoo";
	               break;

	           case CommonDataKinds.Im.PROTOCOL_CUSTOM:
	               labelName = "Custom";
	               break;
	           default:
	               break;
	       }

	       return labelName;
	   }


	   /**
	    * Here the contact id comes first in the arguments, matching this selection's order of
	    * placeholders.
	    */
	   public String getNotesFromContact(long contactId) {

	       Cursor cur = null;
	       try {
				cur = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   null,
	                   ContactsContract.Data.CONTACT_ID + " = ? "
	                           + " AND "
	                           +
	                           ContactsContract.Data.MIMETYPE + " = ? ",
	                   new String[]
	                           {
	                                   String.valueOf(contactId),
	                                   ContactsContract.CommonDataKinds.
	                                           Note.CONTENT_ITEM_TYPE
	                           }
	                   , null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

	       String com = "";
	       // Each row overwrites the last, so a contact with several notes returns only the final
	       // row's note.
	       while (cur.moveToNext()) {

	           com = cur.getString(cur.getColumnIndex(ContactsContract.
	                   CommonDataKinds.Note.NOTE));

	       }
	       // A note row whose NOTE column is null still gives an empty string, as does a contact
	       // with no note rows.
	       com = com != null ? com : "";

	       cur.close();
	       return com;
	   }


	   public String getOrganisationFromContact(long contactId) {

	       String orgWhere = ContactsContract.Data.MIMETYPE + " = ?" +
	               " AND " + ContactsContract.Data.CONTACT_ID + " = ? ";

	       String[] cols = new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY
	               , ContactsContract.CommonDataKinds.Organization.TITLE};

	       String[] whereParameters = new String[]{
	               ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
	               String.valueOf(contactId)
	       };

	       String com = null;
	       String title = null;

	       Cursor orgCr = null;
	       try {
				orgCr = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   cols,
	                   orgWhere,
	                   whereParameters,
	                   null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

	       // Both columns are overwritten together, so the company and the title always come from
	       // the same, last organisation row.
	       while (orgCr.moveToNext()) {

	           com = orgCr.getString(orgCr.getColumnIndex(ContactsContract.
	                   CommonDataKinds.
	                   Organization.COMPANY));
	           title = orgCr.getString(orgCr.getColumnIndex(ContactsContract.
	                   CommonDataKinds.Organization.TITLE));
	       }
	       orgCr.close();
	       // Both parts null gives "" and a null title gives the company alone, a null company the
	       // title alone; otherwise the result is "company, title", for example "X, Manager".
	       if (com == null && title == null)
	           return "";
	       if (title == null)
	           return com;
	       if (com == null)
	           return title;
	       else
	           return com + ", " + title;
	   }


	   public Bitmap getPhoto(long contactId) {
	       Bitmap photo = null;

	       // Appending the photo directory to the contact's URI addresses that contact's photo
	       // row. The single projected column is read below as index 0.
	       Uri myContactUri = ContentUris.withAppendedId(ContactsContract.
	               Contacts.CONTENT_URI, contactId);
	       Uri myContactPhotoUri = Uri.
	               withAppendedPath(myContactUri, ContactsContract.
	                       Contacts.Photo.CONTENT_DIRECTORY);
	       Cursor cursor = null;
	       try {
				cursor = mCProviderClient.query(myContactPhotoUri,
	                   new String[]{ContactsContract.Contacts.Photo.PHOTO}, null,
	                   null, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	       // A missing cursor or an empty result returns null instead of a bitmap.
	       if (cursor == null) {
	           return null;
	       }
	       // Decoding errors are caught and printed, and the finally block closes the cursor on
	       // every path past this point.
	       try {
	           if (cursor.moveToNext()) {
	               byte[] data = cursor.getBlob(0);
	               // A row whose photo blob is null leaves the result null.
	               if (data != null) {
	                   photo = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
	                   photo.compress(Bitmap.CompressFormat.PNG, 10, System.out);
	               }
	           }
	       } catch (Exception e) {
	           e.printStackTrace();
	       } finally {
	           cursor.close();
	       }

	       return photo;
	   }

	   public String getWebsiteFromContacts(long contactId) {

	       String websiteString = "";

	       String[] cols = new String[]{ContactsContract.CommonDataKinds.Website.URL
	               , ContactsContract.CommonDataKinds.Website.TYPE};

	       // The id comes first here, because the selection below tests CONTACT_ID before
	       // MIMETYPE.
	       String[] whereParameters = new String[]{String.valueOf(contactId),
	               ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};

	       Cursor siteCr = null;
	       try {
				siteCr = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   cols,
	                   ContactsContract.CommonDataKinds.Website.CONTACT_ID + " = ? "
	                           + " AND " +
	                           ContactsContract.Data.MIMETYPE + " = ? ",
	                   whereParameters,
	                   null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

	       // Only the URL column is read; the last row's URL wins, and the empty default stays
	       // when there are no rows.
	       while (siteCr.moveToNext()) {

	           websiteString = siteCr.getString(siteCr.getColumnIndex(ContactsContract.
	                   CommonDataKinds.
	                   Website.
	                   URL));

	       }

	       siteCr.close();
	       return websiteString;
	   }

	   /**
	    * Fills the wrapper's five name parts from the contact's structured-name row, using the id
	    * already stored in the wrapper.
	    */
	   public void setStructureNames(ContactsWrapper contactsWrapper, Context context) {

	       String[] PROJECTION_NAME =
	               new String[]{
	                       CommonDataKinds.StructuredName.PREFIX, // prefix
	                       CommonDataKinds.StructuredName.GIVEN_NAME, // first name
	                       CommonDataKinds.StructuredName.MIDDLE_NAME, // middle name
	                       CommonDataKinds.StructuredName.FAMILY_NAME, // last name
	                       CommonDataKinds.StructuredName.SUFFIX, // suffix
	               };

	       String selection = CommonDataKinds.StructuredName.MIMETYPE + " = ?" + " AND "
	               + CommonDataKinds.StructuredName.CONTACT_ID + " = ?";

	       String[] selectionArgs = new String[2];

	       selectionArgs[0] = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	       selectionArgs[1] = String.valueOf(contactsWrapper.getContactId());

	       Cursor c = null;
	       try {
				c = mCProviderClient.query(ContactsContract.Data.CONTENT_URI,
	                   PROJECTION_NAME,
	                   selection,
	                   selectionArgs,
	                   null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}

	       String firstName = "";
	       String prefix = "";
	       String middleName = "";
	       String lastName = "";
	       String suffix = "";
	       // Only the first row is read. When no row exists, all five parts stay as empty strings.
	       // When a row exists, getString can return null for an empty column, and that null is
	       // passed on to the wrapper.
	       if (c.moveToFirst()) {
	           suffix = c.getString(c.getColumnIndex(CommonDataKinds.StructuredName.SUFFIX));
	           prefix = c.getString(c.getColumnIndex(CommonDataKinds.
	                   StructuredName.PREFIX));
	           firstName = c.getString(c.getColumnIndex(CommonDataKinds.
	                   StructuredName.GIVEN_NAME));
	           middleName = c.getString(c.getColumnIndex(CommonDataKinds.
	                   StructuredName.MIDDLE_NAME));
	           lastName = c.getString(c.getColumnIndex(CommonDataKinds.
	                   StructuredName.FAMILY_NAME));

	       }

	       c.close();

	       contactsWrapper.setSuffix(suffix);
	       contactsWrapper.setPrefix(prefix);
	       contactsWrapper.setFirstName(firstName);
	       contactsWrapper.setMiddleName(middleName);
	       contactsWrapper.setLastName(lastName);
	   }
	   
}

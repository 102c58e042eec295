/*
 * Collects phone contacts that look like doctors and hands them to a listener through the support
 * LoaderManager. When the loader runs, loadInBackground performs two content-resolver searches,
 * one on display names and one on email addresses, and appends the email results after the name
 * results in a single list. onLoadFinished then logs each entry and passes the list to the
 * listener set through setContactLoadedListener. With no listener set, the results are only
 * logged.
 */
package com.rentavik.clinical.database.callbacks;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.rentavik.clinical.loader.ObjectAsyncLoader;
import com.rentavik.clinical.models.PhoneContact;
import com.rentavik.clinical.utils.L;

import java.util.ArrayList;

public class ContactsCallback implements LoaderManager.LoaderCallbacks<ObjectAsyncLoader.Result> {

    private Context mContext;

    private OnContactLoadedListener mLoadedListener;

    public void setContactLoadedListener(OnContactLoadedListener l) {
        mLoadedListener = l;
    }

    public ContactsCallback(Context context) {
        mContext = context;
    }

    @Override
    public Loader<ObjectAsyncLoader.Result> onCreateLoader(int id, Bundle args) {
        // The anonymous loader keeps a reference to mContext and builds a new result object on
        // every load.
        return new ObjectAsyncLoader(mContext) {

            // Both observer hooks are empty, so this loader registers no ContentObserver on the
            // contacts provider.
            @Override
            protected void registerContentObserver(ContentObserver contentObserver) {

            }

            @Override
            protected void unRegisterContentObserver(ContentObserver contentObserver) {

            }

            @Override
            public Result loadInBackground() {

                ArrayList<PhoneContact> basedOnName = getPhoneContactBasedOnName();
                ArrayList<PhoneContact> basedOnEmail = getPhoneContactBasedOnEmail();
                // The two lists are not merged by id. A contact whose name and email both match
                // appears once from each search, with the name hits first.
                basedOnName.addAll(basedOnEmail);

                Result result = new Result();
                result.object = basedOnName;
                return result;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<ObjectAsyncLoader.Result> loader, ObjectAsyncLoader.Result data) {
        // loadInBackground always stores a non-null ArrayList, so the cast and loop need no null
        // check. An empty list skips the loop and still reaches the listener.
        ArrayList<PhoneContact> contacts = (ArrayList<PhoneContact>) data.object;
        for(PhoneContact c:contacts){
            L.d("Contact:"+c.toString());
        }
        if (mLoadedListener != null)
            mLoadedListener.onLoaded(contacts);
    }

    @Override
    public void onLoaderReset(Loader<ObjectAsyncLoader.Result> loader) {

    }

    public interface OnContactLoadedListener {
        void onLoaded(ArrayList<PhoneContact> contacts);
    }

    /**
     * Queries phone rows whose display name matches any pattern, then runs a second query per row
     * for that contact's email. The provider returns one phone row per number, so a contact with
     * two numbers yields two entries with the same id.
     */
    private ArrayList<PhoneContact> getPhoneContactBasedOnName() {
        ArrayList<PhoneContact> contacts = new ArrayList<>();
        try {
            String[] PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            // Each LIKE ? binds to the args element at the same position. The number of
            // placeholders must equal args.length, or the query fails.
            String filter = " UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? OR UPPER(display_name) LIKE ? ";
            // The patterns are uppercase and are matched against UPPER(display_name), so matching
            // ignores case and hits anywhere in the name. For example, "Dr. Rao" becomes "DR. RAO"
            // and matches "%DR%", and "Andrew" also matches it through "ANDREW".
            String[] args = new String[]{"%DR%", "%DOCTOR%", "%PEADS%", "%CARDIO%", "%GASTRO%", "%NEPHRO%", "%GYNEC%", "%MEDICINE%", "%ORTHO%", "%DOC%", "%ONCO%", "%ONCOLOGY%", "%ORTHO%", "%NEURO%", "%ORTHO%", "%SURG%", "%SURGERY%", "%MED%"};
            Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, filter, args, null);
            if (phones != null && phones.moveToFirst()) {
                do {
                    String id = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    String number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Stays an empty string when the contact has no email row.
                    String email="";
                    Cursor emails =
                            mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                                    new String[]{id}, null);

                    if(emails!=null){
                        // Only the first email row the provider returns is used.
                        if(emails.moveToFirst()){
                            email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        }
                        emails.close();
                    }

                    PhoneContact contact =new PhoneContact();
                    contact.id=id;
                    contact.name=name;
                    contact.phone=number;
                    contact.email=email;
                    contacts.add(contact);
                } while (phones.moveToNext());
            }
            if (phones != null) {
                phones.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contacts;
    }

    /**
     * Works the other way from the name search. It finds email rows whose value starts with "dr"
     * in any case, then looks up that contact's phone row by CONTACT_ID.
     */
    private ArrayList<PhoneContact> getPhoneContactBasedOnEmail(){
        ArrayList<PhoneContact> contacts=new ArrayList<>();
        String[] PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};

        try{
            String filter=" UPPER(data1) LIKE ? ";
            // The pattern has no leading %, so the match is anchored at the start: a value
            // beginning "drsen" matches, while one beginning "adr" does not.
            String[] args=new String[]{"DR%"};
            Cursor emails =
                    mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,ContactsContract.CommonDataKinds.Email.DATA},
                            filter,args, null);

            if(emails!=null && emails.moveToFirst()){
                do{
                    String id = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    String email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    // Name and number stay empty strings when the contact has no phone row.
                    String name="";
                    String number="";
                    Cursor phones = mContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    if(phones!=null){
                        // Only the first phone row is taken. The result therefore has one entry
                        // per matching email row, not one per phone number.
                        if(phones.moveToFirst()){
                            name =  phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        phones.close();
                    }
                    PhoneContact contact=new PhoneContact();
                    contact.id=id;
                    contact.name=name;
                    contact.phone=number;
                    contact.email=email;
                    contacts.add(contact);
                }while(emails.moveToNext());
            }
            if(emails!=null){
                emails.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return contacts;
    }
}

/*
 * Shows the device's phone contacts in a searchable list and lets the user send each one an
 * invitation text through a messaging app. Once the activity is created, the view setup checks the
 * contacts permission: it requests the permission through EasyPermissions if it is missing, and
 * otherwise restarts a CursorLoader over phone data rows. The load callback sorts those rows
 * through a set, refills the list the adapter shows, and sets a count header. Typing in the header
 * search box filters the adapter, which reports its count back. Sending an invite starts an
 * observer, opens the composer and, on a reported send, marks that contact invited.
 */
package com.renretia.android.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.renretia.android.R;
import com.renretia.android.activity.HomeActivity;
import com.renretia.android.adapter.ContactSmsListFriendsArrayAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.callbacks.SmsNotifyListener;
import com.renretia.android.callbacks.SmsSentListener;
import com.renretia.android.pojo.ContactDetails;
import com.renretia.android.utils.SmsSendObserver;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ContactSmsListFriendsFragment extends BaseFragment implements View.OnClickListener,
        ContactSmsListFriendsArrayAdapter.ContactFilterAction, SmsSentListener, SmsSendObserver.SmsSendListener, EasyPermissions.PermissionCallbacks {
    public static final String TAG = ContactSmsListFriendsFragment.class.getSimpleName();

    /**
     * Static, so one reference is shared by every instance of this fragment. Each onCreate
     * reassigns it from the library singleton.
     */
    private static ImageLoader imageLoader;

    private LoadMoreListView listView;
    /**
     * Backing list handed to the adapter. The load, reset and error paths clear and refill it in
     * place, and onSmsSendEvent indexes it by position, so it must exist before inItView builds
     * the adapter.
     */
    private List<ContactDetails> contactDetailsList;
    private ContactSmsListFriendsArrayAdapter listAdapter;
    private LoaderManager loaderManager;
    private TextView txtNoRecordFound;
    private TextView headerText;
    private ProgressBar progressBar;
    /**
     * Both ids share the single contactsLoader callbacks, and onCreateLoader picks the selection
     * by id. The query id adds a name match taken from the search box.
     */
    private static final int CONTACT_LOADER_ID = 0x00000101;
    private static final int CONTACT_QURERY_LOADER_ID = 0x00000201;

    /**
     * Set by the latest sendSms and called in onSmsSendEvent, so a send event is only handled
     * after a sendSms call.
     */
    private SmsNotifyListener mSmsNotifyListener;

    /**
     * Request codes passed to EasyPermissions and matched in the permission callbacks and in
     * onActivityResult.
     */
    private int RC_READ_CONTACTS = 0x01;
    private int RC_SEND_SMS = 0x02;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contactDetailsList = new ArrayList<>();

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for the contacts request code with RESULT_OK reloads the list. Other codes
        // and cancelled results are ignored.
        if (requestCode == RC_READ_CONTACTS) {
            if (resultCode == Activity.RESULT_OK) {
                resetQueryLoaderAndStartEmailContactSearch();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaders come from the activity's LoaderManager, so the load is tied to the activity and
        // not only to this fragment's view.
        this.loaderManager = getActivity().getSupportLoaderManager();

        // These are header widgets inherited from BaseFragment. onDestroy resets them to the
        // navigation state, so any change here must be mirrored there.
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        txtHeader.setText(getString(R.string.header_friends));
        imgBttnLeft.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        setTextChangeListenrer();

        // getView() is non-null here because onCreateView returned the inflated layout before
        // onActivityCreated runs.
        inItView(getView());
    }

    private void inItView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        listView.setTextFilterEnabled(true);
        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
        headerText = (TextView) view.findViewById(R.id.textview_header_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoRecordFound.setText(R.string.no_contact_message_address_book);
        // The adapter gets contactDetailsList and this fragment as its ContactFilterAction, which
        // is how filter counts reach onContactFiltered.
        listAdapter = new ContactSmsListFriendsArrayAdapter(this, 0, contactDetailsList, this);
        listView.setAdapter(listAdapter);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only hides the keyboard and consumes the event. Filtering
                // already happens on each text change through searchTextWatcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftInputKeyboard(getActivity(), searchBox);
                    return true;
                }
                return false;
            }
        });
        searchBox.addTextChangedListener(searchTextWatcher);
        searchBox.setHint(R.string.hint_search_addressbook);

        // The spinner shown here is hidden in onLoadFinished, or in onPermissionsDenied when the
        // user refuses.
        showProgressDialog();
        resetQueryLoaderAndStartEmailContactSearch();
    }

    /**
     * With the permission, this drops any name-query loader and restarts the full-list loader, so
     * the whole phone list is reloaded each time. Without it, it asks for the permission, and the
     * answer comes back through onRequestPermissionsResult to onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void resetQueryLoaderAndStartEmailContactSearch(){
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {

            loaderManager.destroyLoader(CONTACT_QURERY_LOADER_ID);
            loaderManager.restartLoader(CONTACT_LOADER_ID, null, contactsLoader);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(
                    new PermissionRequest.Builder(this, RC_READ_CONTACTS, Manifest.permission.READ_CONTACTS)
                            .setRationale(R.string.read_contacts_rationale)
                            .setPositiveButtonText(R.string.ok)
                            .setNegativeButtonText(R.string.cancel)
                            .setTheme(R.style.AlertDialogCustom)
                            .build());
        }
    }

    @Override
    public void onRefresh() {
        // Not Used
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar views are shown only when no search text remains. onPause undoes the same
        // views under the same condition.
        if (TextUtils.isEmpty(searchBox.getText())) {
            setVisibleVisibleActionBarView();
        }

        // Reloads on every resume while the permission is held, so contacts edited outside the app
        // appear on return. On the first resume this repeats the load started from inItView, and
        // restartLoader replaces it.
        if (EasyPermissions.hasPermissions(getActivity(), Manifest.permission.READ_CONTACTS)) {
            resetQueryLoaderAndStartEmailContactSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (TextUtils.isEmpty(searchBox.getText())) {
            hideSearchButtonFromHeader();
            setBackButtonVisibility();
            headerEdtitTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtnLeft:
                // Detaches the watcher from the header search box before popping, so later edits
                // in that box no longer filter this fragment's adapter.
                searchBox.removeTextChangedListener(searchTextWatcher);
                activity.getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.search_btn:
                // setSearchButtonVisibility runs only while the fragment is attached to an
                // activity.
                if (activity != null)
                    setSearchButtonVisibility();
                break;
            case R.id.btn_back:
                setBackButtonVisibility();
                break;
            case R.id.crossButton:
                setCrossBtnVisibility();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the header title, the navigation icon and listener, and hides the search field,
        // undoing what onActivityCreated set. The cast requires the host to be HomeActivity.
        txtHeader.setText(getString(R.string.sidebar_inner_circle));
        imgBttnLeft.setImageResource(R.drawable.ic_nav_app);
        ((HomeActivity) activity).setNavigationListenrer();
        hideSearchButtonFromHeader();
        setBackButtonVisibility();
        headerEdtitTextLayout.setVisibility(View.GONE);
    }

    @Override
    public void showProgressDialog() {
        super.showProgressDialog();
    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
    }

    private LoaderManager.LoaderCallbacks<Cursor> contactsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String contactSelection = null;
            String[] contactSelectionArgs = null;

            // Phone.NUMBER, which onLoadFinished reads, names the same column as Phone.DATA, so it
            // is covered by this projection.
            String projection[] = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.DATA, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};

            if (id == CONTACT_LOADER_ID) {
                // Skips rows whose number is empty. There is one row per phone number, so a
                // contact with two numbers yields two rows.
                contactSelection = ContactsContract.CommonDataKinds.Phone.DATA + " NOT LIKE ''";
            } else if (id == CONTACT_QURERY_LOADER_ID) {
                contactSelection = ContactsContract.CommonDataKinds.Phone.DATA + " NOT LIKE '' AND " + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " LIKE ?";
                // For example, the search text "ann" becomes the argument "%ann%", which matches
                // names containing ann anywhere. The text is bound as an argument, but % or _
                // typed by the user still act as wildcards.
                contactSelectionArgs = new String[]{"%" + searchBox.getText().toString() + "%"};
            }
            // No sort order is requested; the TreeSet in onLoadFinished sets the order.
            return new CursorLoader(StylApplication.getInstance(), ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, contactSelection, contactSelectionArgs, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            try {
                contactDetailsList.clear();
                // Order and duplicate removal follow ContactDetails' compareTo, so rows that
                // compare equal collapse into one entry.
                SortedSet<ContactDetails> contactDetails = new TreeSet<>();
                hideProgressDialog();

                // An empty cursor already reports isAfterLast, so the loop below is skipped and
                // the list stays empty.
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                }

                while (!cursor.isAfterLast()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    // This column and the one read into number are the same, so both constructor
                    // arguments carry the same value.
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    String thumbUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                    contactDetails.add(new ContactDetails(name, phoneNumber, thumbUri, number, id));
                    cursor.moveToNext();
                }
                contactDetailsList.addAll(contactDetails);

                // A count of 1 uses the singular format with "1", 5 uses the plural format with
                // "5", and 0 uses the no-contacts string. onContactFiltered applies the same rule.
                headerText.setText(contactDetailsList.size() == 1 ? String.format(getString(R.string.text_contact_count), String.valueOf(contactDetailsList.size())) : contactDetailsList.size() > 0 ? String.format(getString(R.string.text_contacts_count), String.valueOf(contactDetailsList.size())) : getString(R.string.no_contacts_found));
                headerText.setVisibility(View.VISIBLE);
                txtNoRecordFound.setVisibility(contactDetailsList.size() > 0 ? View.GONE : View.VISIBLE);
                listAdapter.swapCursor(contactDetailsList);
            } catch (Exception ex) {
                Log.e(TAG, "Failed to read contacts", ex);
                contactDetailsList.clear();
                listAdapter.swapCursor(contactDetailsList);
                headerText.setText(R.string.no_contacts_found);
                headerText.setVisibility(View.VISIBLE);
                txtNoRecordFound.setVisibility(View.VISIBLE);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            // Clears the shared list so the adapter holds no rows from a reset loader.
            contactDetailsList.clear();
            listAdapter.swapCursor(contactDetailsList);
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            if (listAdapter != null) {
                // Each change passes the full current text to the adapter's filter instead of
                // restarting a loader. The resulting count returns through onContactFiltered.
                listAdapter.getFilter().filter(s);
            } else {
                Log.d("filter", "no filter availible");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public boolean isNetworkAvailable() {
        return super.isNetworkAvailable();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onContactFiltered(int filteredRecordCount) {
        // getString needs an attached fragment, so a filter result that arrives without an
        // activity leaves the header unchanged.
        if (activity != null) {
            headerText.setText(filteredRecordCount == 1 ? String.format(getString(R.string.text_contact_count), String.valueOf(filteredRecordCount)) : filteredRecordCount > 0 ? String.format(getString(R.string.text_contacts_count), String.valueOf(filteredRecordCount)) : getString(R.string.no_contacts_found));
        }
    }

    @Override
    public void sendSms(ContactDetails contact, int position, SmsNotifyListener smsNotifyListener) {
        String remainder = contact.getNumber();
        // Spaces are stripped only for the number the observer watches; for example, "555 0100"
        // becomes "5550100". The smsto URI below uses the number unchanged.
        final String phoneNumber = remainder.replaceAll(" ", "");
        this.mSmsNotifyListener = smsNotifyListener;

        // Started before the composer opens, with a limit of 30000. It reports through
        // onSmsSendEvent with the same list position.
        SmsSendObserver contentObserver = new SmsSendObserver(getActivity(), this, phoneNumber, 30000L, position);
        contentObserver.start();

        String smstext = "Join me on Outfitly to receive and provide honest but kind outfit advice. Tap the link to download Outfitly - www.outfitly.example/get";
        Uri uri = Uri.parse("smsto:" + contact.getNumber());
        // ACTION_SENDTO with an smsto URI opens a messaging app addressed and prefilled through
        // sms_body. The user sends from there, and this fragment learns of it only through the
        // observer.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smstext);
        startActivity(intent);
    }

    @Override
    public void onSmsSendEvent(boolean smsSentEvent, int position) {
        // Only a true event marks the contact invited, at the index the observer carried in
        // contactDetailsList.
        if (smsSentEvent) {
            contactDetailsList.get(position).setIsInvited(true);
            mSmsNotifyListener.notifyList();
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A contacts grant reloads the list, while the SMS request code takes no action here.
        if (requestCode == RC_READ_CONTACTS) {
            resetQueryLoaderAndStartEmailContactSearch();
        } else if (requestCode == RC_SEND_SMS) {
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_READ_CONTACTS) {
            // The settings dialog appears only for a permanent denial. An ordinary denial shows
            // nothing, and the request is made again on the next load.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(getActivity()).setRationale(R.string.read_contacts_rationale).setPositiveButton(R.string.open_settings).setThemeResId(R.style.AlertDialogCustom).build().show();
            }
        } else if (requestCode == RC_SEND_SMS) {
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(getActivity()).setRationale(R.string.send_sms_rationale).setPositiveButton(R.string.open_settings).setThemeResId(R.style.AlertDialogCustom).build().show();
            }
        }
        // On any denial the spinner ends, and the empty message shows if no contacts were loaded
        // earlier.
        hideProgressDialog();
        txtNoRecordFound.setVisibility(contactDetailsList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}

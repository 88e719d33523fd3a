/*
 * Shows the device's address-book contacts that have an email address as a sorted, searchable
 * list. Once the view is built, the READ_CONTACTS permission is checked: if it is held, a
 * CursorLoader queries the email data table; if not, EasyPermissions asks for it and
 * onPermissionsGranted starts the same load. onLoadFinished copies the cursor rows into a sorted
 * set, refills the shared contactDetailsList and hands it to the adapter. Typing in the search box
 * drives the adapter's filter, which reports the match count back through onContactFiltered. The
 * header widgets inherited from the base fragment are reset on resume, pause and destroy.
 */
package com.renretia.android.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import com.renretia.android.adapter.ContactListFriendsArrayAdapter;
import com.renretia.android.app.StylApplication;
import com.renretia.android.pojo.ContactDetails;
import com.renretia.android.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ContactListFriendsFragment extends BaseFragment implements View.OnClickListener, ContactListFriendsArrayAdapter.ContactFilterAction, EasyPermissions.PermissionCallbacks {

    public static final String TAG = "ContactListFriendsFragment";
    /**id of the contact loader*/
    private static final int CONTACT_LOADER_ID = 256;
    /**id of the contact query loader*/
    private static final int CONTACT_QURERY_LOADER_ID = 512;
    /**
     * Request code for the contacts permission
     */
    private int RC_READ_CONTACTS = 1;

    private static ImageLoader imageLoader;
    /**
     * Assigned only in inItView, which is why the text watcher checks it for null before
     * filtering.
     */
    private ContactListFriendsArrayAdapter listAdapter;
    /**
     * loader manager to load the contacts from system.
     */
    private LoaderManager loaderManager;

    private TextView txtNoRecordFound;
    /**
     * List view to display the email contacts
     */
    private LoadMoreListView listView;
    /**
     * holds the info about the contact details
     */
    private List<ContactDetails> contactDetailsList;
    /**
     * progress view
     */
    private ProgressBar progressBar;
    /**
     * used to handle the search through filter.
     * as soon as the character is entered and send to the filter
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (listAdapter != null) {
                // Each change passes the whole current text, so the filter always sees the full
                // query rather than just the last character typed.
                listAdapter.getFilter().filter(s);
            } else {
                Log.d("filter", "no filter availible");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * loader call back to load the contact details from the contacts store.
     */
    private LoaderManager.LoaderCallbacks<Cursor> contactsLoader = new LoaderManager.LoaderCallbacks<Cursor>() {
        @NonNull
        @Override
        public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
            Loader<Cursor> loader = null;
            /** The columns we are interested in from the database.*/
            String[] PROJECTION = new String[]
                    {
                            ContactsContract.Data._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Email.DATA,
                            ContactsContract.CommonDataKinds.Email.CONTACT_ID
                    };

            /** The defines the text expression */
            String SELECTION = null;

            // Selection arguments
            String[] SELECTION_ARGS = null;

            // The plain loader selects every non-empty email row, and the query loader also keeps
            // only names containing the search text. Any other id leaves SELECTION null, so all
            // email rows are queried.
            if (id == CONTACT_LOADER_ID) {

                // NOT LIKE '' drops rows whose email is an empty string. Rows with a NULL email
                // are dropped too, because a comparison with NULL yields NULL in SQL.
                SELECTION = "" + ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

            } else if (id == CONTACT_QURERY_LOADER_ID) {
                SELECTION = "" + ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''" +
                        " AND " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?";

                // The search text is wrapped in % wildcards and bound as an argument rather than
                // concatenated into the SQL. For example, typing "an" binds "%an%", which matches
                // display names such as "Dana" or "Jordan".
                SELECTION_ARGS = new String[]{"%" + searchBox.getText().toString() + "%"};
            }
            // Sort order is null because the rows are re-sorted through a TreeSet in
            // onLoadFinished.
            loader = new CursorLoader(
                    StylApplication.getInstance(),
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    PROJECTION,
                    SELECTION,
                    SELECTION_ARGS,
                    null);

            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
            // The same list instance is shared with the adapter, so it is cleared and refilled in
            // place rather than replaced.
            contactDetailsList.clear();
            // TreeSet orders contacts by ContactDetails' natural ordering and keeps only one of
            // any entries that compare as equal under it.
            SortedSet<ContactDetails> sortedContactSet = new TreeSet<ContactDetails>();

            hideProgressDialog();

            // A zero-row cursor is not moved, and isAfterLast already reports true for an empty
            // cursor, so the loop below does not run.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
            }

            while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String emailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                String imgUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_THUMBNAIL_URI));

                // Only the name, email and thumbnail URI are read from each row. The _ID and
                // CONTACT_ID columns in the projection are not used here.
                ContactDetails details = new ContactDetails(name, emailAddress, imgUri, null, null);
                sortedContactSet.add(details);
                cursor.moveToNext();
            }

            // The loader owns the cursor; it is not closed here.
            if (cursor != null) {
                cursor.isClosed();
            }

            contactDetailsList.addAll(sortedContactSet);

            // Uses the singular text for exactly one contact, the plural text for more than one,
            // and the no-contacts text for zero. For example, a size of 1 formats
            // text_contact_count with "1", and a size of 12 formats text_contacts_count with "12".
            headerText.setText(contactDetailsList.size() == 1 ? String.format(getString(R.string.text_contact_count), String.valueOf(contactDetailsList.size())) :
                    contactDetailsList.size() > 0 ? String.format(getString(R.string.text_contacts_count), String.valueOf(contactDetailsList.size())) :
                            getString(R.string.no_contacts_found));
            headerText.setVisibility(View.VISIBLE);

            txtNoRecordFound.setVisibility(contactDetailsList.size() > 0 ? View.GONE : View.VISIBLE);
            // This call is passed the rebuilt ContactDetails list, not the Cursor.
            listAdapter.swapCursor(contactDetailsList);

        }

        @Override
        public void onLoaderReset(@NonNull Loader<Cursor> loader) {
            // When the loader is reset, the shared list and the adapter are emptied so that no
            // stale contacts stay on screen.
            contactDetailsList.clear();
            listAdapter.swapCursor(contactDetailsList);
        }

    };
    private TextView headerText;
    private long twitterId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Created before any view exists, so the loader callbacks and the adapter built later
        // share this single list instance.
        contactDetailsList = new ArrayList<>();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friends, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        loaderManager = getLoaderManager();
        imgBttnLeft.setImageResource(R.drawable.ic_back);
        txtHeader.setText(getString(R.string.header_friends));
        imgBttnLeft.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        crossBtn.setOnClickListener(this);
        // inItView runs after the header listeners are wired, and it is what triggers the first
        // contacts load.
        setTextChangeListenrer();
        inItView(getView());

    }

    private void inItView(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.list);
        listView.setTextFilterEnabled(true);
        txtNoRecordFound = (TextView) view.findViewById(R.id.txtNoRecordFound);
        headerText = (TextView) view.findViewById(R.id.textview_header_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        txtNoRecordFound.setText(R.string.no_contact_message_address_book);

        // The fragment is passed as the ContactFilterAction, so filter results come back through
        // onContactFiltered.
        listAdapter = new ContactListFriendsArrayAdapter(this, 0, contactDetailsList);
        listView.setAdapter(listAdapter);
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only hides the keyboard, because searchTextWatcher has already
                // filtered the list on every keystroke.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utility.hideSoftInputKeyboard(getActivity(), ContactListFriendsFragment.this.searchBox);
                    return true;
                }
                return false;
            }
        });
        searchBox.addTextChangedListener(searchTextWatcher);
        searchBox.setHint(R.string.hint_search_addressbook);
        // The progress view stays visible until onLoadFinished hides it.
        showProgressDialog();
        resetQueryLoaderAndStartEmailContactSearch();
    }

    /**
     * Starts the email contact loader if the contacts permission is granted, otherwise requests it
     */
    private void resetQueryLoaderAndStartEmailContactSearch() {
        boolean isPermissionGranted = EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.READ_CONTACTS);
        if (isPermissionGranted) {
            // Destroying the query loader first means only the unfiltered email loader delivers
            // results. restartLoader drops any earlier CONTACT_LOADER_ID load and runs a fresh
            // query.
            loaderManager.destroyLoader(CONTACT_QURERY_LOADER_ID);
            loaderManager.restartLoader(CONTACT_LOADER_ID, null, contactsLoader);
        } else {
            // Nothing loads in this branch. The user's answer arrives through
            // onRequestPermissionsResult, which EasyPermissions turns into onPermissionsGranted or
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_READ_CONTACTS, android.Manifest.permission.READ_CONTACTS)
                    .setRationale(R.string.read_contacts_rationale)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setTheme(R.style.AlertDialogCustom)
                    .build());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action-bar views are reset only when the search box is empty, so an active search
        // keeps its header state.
        if (TextUtils.isEmpty(searchBox.getText())) {
            setVisibleVisibleActionBarView();
        }
        // Reloads on every resume while the permission is held, so contacts changed while the
        // fragment was paused are picked up.
        if (EasyPermissions.hasPermissions(getActivity(), android.Manifest.permission.READ_CONTACTS)) {
            resetQueryLoaderAndStartEmailContactSearch();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Header search views are hidden only when no search text is pending, mirroring the check
        // in onResume.
        if (TextUtils.isEmpty(searchBox.getText())) {
            hideSearchButtonFromHeader();
            setBackButtonVisibility();
            headerEdtitTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgbtnLeft:
                // The watcher is removed before popping, so later edits to the shared search box
                // no longer call this fragment's filter.
                searchBox.removeTextChangedListener(searchTextWatcher);
                activity.getSupportFragmentManager().popBackStackImmediate();
                break;
            case R.id.search_btn:
                if (activity != null) {
                    setSearchButtonVisibility();
                }
                break;
            case R.id.btn_back:
                setBackButtonVisibility();
                break;
            case R.id.crossButton:
                setCrossBtnVisibility();
                break;
        }
    }

    /**
     * restores the header when the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cast assumes the host activity is a HomeActivity. Any other host would throw a
        // ClassCastException here.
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

    @Override
    public boolean isNetworkAvailable() {
        return super.isNetworkAvailable();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onContactFiltered(int contacts) {
        // Skipped when activity is null, because getString needs the fragment to be attached.
        if (activity == null) {
            return;
        }
        // Applies the same singular, plural and zero wording as onLoadFinished, but to the
        // filtered count. For example, a count of 3 shows text_contacts_count with "3".
        if (contacts == 1) {
            headerText.setText(String.format(getString(R.string.text_contact_count), String.valueOf(contacts)));
        } else if (contacts > 0) {
            headerText.setText(String.format(getString(R.string.text_contacts_count), String.valueOf(contacts)));
        } else {
            headerText.setText(R.string.no_contacts_found);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions dispatch to onPermissionsGranted or
        // onPermissionsDenied, with this fragment as the callback.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // A granted result runs the same permission check again, which now passes and starts the
        // email loader.
        if (requestCode == RC_READ_CONTACTS) {
            resetQueryLoaderAndStartEmailContactSearch();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == RC_READ_CONTACTS) {
            // Only a permanent denial opens the app-settings dialog. An ordinary denial does
            // nothing further here.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                new AppSettingsDialog.Builder(getActivity())
                        .setRationale(R.string.read_contacts_rationale)
                        .setPositiveButton(R.string.open_settings)
                        .setThemeResId(R.style.AlertDialogCustom)
                        .build()
                        .show();
            }
        }
    }
}

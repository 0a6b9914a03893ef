/*
 * Shows a copy of the cached address-book contacts, one row per contact with the name over a
 * "+"-prefixed number. A tap stores that contact's number and name in KeypadFragment's static
 * fields and closes the screen. The picked values reach the keypad only through those statics, not
 * through a result intent.
 */
package solnevio.com.voice.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.AddressBookController;
import solnevio.com.voice.controller.AddressBookController.CachedAddressBookContact;

import java.util.ArrayList;

/**
 * Lists the address book's numbers; the one picked goes to the keypad.
 */
public class ContactPickerActivity extends AbstractFragmentActivity implements OnItemClickListener
{
	ArrayList<CachedAddressBookContact> contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_picker);
		// The copy keeps positions stable: the rows and the tap lookup index the same snapshot
		// even if the shared cache changes while the list is shown.
		contacts = new ArrayList<CachedAddressBookContact>(AddressBookController.cachedAddressBookContacts);
		ArrayList<String> rows = new ArrayList<String>();
		for (CachedAddressBookContact contact : contacts)
			rows.add(contact.contactName + "\n+" + contact.contactNumber);
		ListView listView = (ListView) findViewById(R.id.contactList);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		KeypadFragment.selectedNumber = contacts.get(position).contactNumber;
		KeypadFragment.participantName = contacts.get(position).contactName;
		finish();
	}
}

/*
 * Shows the details of the recent entry held in RecentController.selectedRecent, which must be set
 * before this screen opens. The entry and its grouped entries fill a list whose height is fixed to
 * its row count, and a header shows the number, type icon and type label. Other numbers of the
 * same address book contact load on a worker thread and are posted back through the handler.
 * Tapping one of those numbers offers call or message actions, and a long press deletes a row from
 * the Call or Transactions store. initialize must run first, because every later step uses the
 * views it finds.
 */
package solnevio.com.voice.view;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.RecentController;
import solnevio.com.voice.model.AddressBookContact;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Recent;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Activity that is created after a recent entry has been picked; clicks on its own views go to the
 * empty onClick below.
 */
public class RecentDetails extends AbstractFragmentActivity implements
		View.OnClickListener {
	public static final String MethodTag = "RecentDetails , Method==> ";
	public static final String ExceptionTag = "RecentDetails , Exception==> ";
	TextView callType;
	/**
	 * Static so the dialog listener reads the number chosen by the latest tap; it holds the number
	 * without its leading plus sign.
	 */
	static String phone;
	ImageView typeIcon;
	ArrayList<Recent> recents = new ArrayList<Recent>();
	public RecentDetailsAdapter mAdapter;
	TextView titleBar;
	RelativeLayout phoneNumbersLayout;
	TextView recentNumbers;
	ListView listviewforrecents, listviewfornumbers;
	String participantNumber;
	Handler handler;
	/**
	 * Menu ids that onCreateOptionsMenu assigns and onOptionsItemSelected switches on; the two
	 * must stay equal.
	 */
	final int CALL_ITEM = 6;
	final int MESSAGE = 9;
	ArrayList<String> namesList = new ArrayList<String>();

	public SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
	public SimpleDateFormat formatterDate = new SimpleDateFormat(
			"EE, dd MMMM yyyy");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("com.solneVio", MethodTag + " onCreate()");
		super.onCreate(savedInstanceState);
		try {
			handler = new Handler();

			// Sets the content view and finds every view field, so it has to come before any of
			// them is touched.
			initialize();
			// Kept with a leading plus sign for the options menu Message action, while the menu
			// Call action uses the bare number.
			participantNumber = "+" + RecentController.selectedRecent.contactNumber;

			mAdapter = new RecentDetailsAdapter(RecentDetails.this);
			// The selected entry is always row 0, followed by its grouped entries in their stored
			// order.
			recents.add(RecentController.selectedRecent);
			if (RecentController.selectedRecent != null) {
				for (int i = 0; i < RecentController.selectedRecent.groupedRecent.size(); i++) {
					recents.add(RecentController.selectedRecent.groupedRecent.get(i));
				}

			}

			mAdapter.setData(recents);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listviewforrecents
					.getLayoutParams();
			float scale = getResources().getDisplayMetrics().density;
			// Both branches give 40dp per row, so the list shows every row without scrolling; at
			// density 2.0 that is (int)(80+0.5)=80px, and 3 entries give 240px.
			if (RecentController.selectedRecent.recentType <= Call.TYPE_MISSED
					&& RecentController.selectedRecent.recentType != Call.TYPE_OUTGOING) {
				int pixels = (int) (40 * scale + 0.5f);
				lp.height = (pixels) * recents.size();
			} else {
				int pixels = (int) (40 * scale + 0.5f);
				lp.height = (pixels) * recents.size();
			}

			listviewforrecents.setLayoutParams(lp);
			listviewforrecents.setAdapter(mAdapter);
			mediumAnimationDuration = getResources().getInteger(
					android.R.integer.config_mediumAnimTime);
			// Needs selectedRecent and the views from initialize, so it runs after both.
			InitializeView();

			getAllNumbers();
			listviewfornumbers
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								final View arg1, final int pos, long arg3) {

							phone = (String) listviewfornumbers
									.getAdapter().getItem(pos);
							// Drops the plus sign that getAllNumbers added to each shown number.
							phone=phone.substring(1);
							final CharSequence[] items = {
									getString(R.string.blaba_to_phone_call),
									getString(R.string.Phone_to_Phone),
									getString(R.string.Message) };
							AlertDialog.Builder builder = new AlertDialog.Builder(
									RecentDetails.this);
							builder.setTitle("Actions on +" + phone);
							builder.setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int item) {

											// The chosen label is compared with the literal texts
											// Call and Message; a label that matches neither does
											// nothing.
											if (items[item]
													.equals("Call")) {
												BlaBlaApplication
														.getCallController()
														.makeCall(phone);
											} else if (items[item]
													.equals("Message")) {
												 
												Intent chatIntent = new Intent(
														RecentDetails.this,
														ChatFragment.class);
												chatIntent.putExtra("participant",
														phone);
												chatIntent.putExtra("isSms",
														true);

												startActivity(chatIntent);
												// Only the Message choice closes this screen; the
												// call choice leaves it open.
												finish();
											}
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}

					});
			// With a single entry no long-press handler is set, so the only row cannot be deleted
			// here.
			if (recents.size() > 1) {
				listviewforrecents
						.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> arg0,
									View arg1, int pos, long arg3) {
								AlertDialog.Builder builderone = new AlertDialog.Builder(
										RecentDetails.this);
								builderone.setTitle("Action");
								// Copied into a final local so that the nested dialog listeners
								// can read the pressed row.
								final int position = pos;
								CharSequence[] item =
								{ "Delete" };
								builderone
										.setItems(
												item,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														AlertDialog alertDialog = new AlertDialog.Builder(
																RecentDetails.this)
																.create();
														alertDialog
																.setTitle(R.string.Delete_Record);
														alertDialog
																.setMessage(getString(R.string.delete_record_ques));
														alertDialog
																.setButton(
																		getString(R.string.Dialog_yes),
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				Recent recent =  (Recent) listviewforrecents
																						.getAdapter()
																						.getItem(
																								position);
																				
																				// Types above Call.TYPE_MISSED are transactions, so
																				// the row is deleted through Transactions; call
																				// types are deleted through Call, in both cases by
																				// id alone.
																				if (recent.recentType > Call.TYPE_MISSED) {
																					Transactions transaction = new Transactions();
																					transaction.id =  recent.id;
																					transaction.delete();
																				} else {
																					Call call = new Call();
																					call.id =  recent.id;
																					call.delete();
																				}
			 
																				// Removed from both recents and the adapter, because
																				// recents.size() drives the list height below while
																				// the adapter drives the rows shown.
																				recents.remove(mAdapter
																						.getItem(position));
																				mAdapter.remove(mAdapter
																						.getItem(position));

																				mAdapter.notifyDataSetChanged();
																				LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) listviewforrecents
																						.getLayoutParams();
																				float scale = getResources()
																						.getDisplayMetrics().density;
																		
																				// Recomputes the height for one fewer row; at
																				// density 2.0, going from 3 rows to 2 shrinks the
																				// list from 240px to 160px.
																				int pixels = (int) (40 * scale + 0.5f);
																				lps.height = (pixels)
																						* recents
																								.size();
																				listviewforrecents
																						.setLayoutParams(lps);
																				listviewforrecents
																						.setAdapter(mAdapter);

			 
																			}
																		});
																alertDialog
																		.setButton2(
																				getString(R.string.Dialog_no),
																				(DialogInterface.OnClickListener) null);
																
																alertDialog
																		.show();

															}
														});

								AlertDialog alert = builderone.create();

								alert.show();

								// Reports the long press as not consumed.
								return false;
							}
						});
			}

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	private void getAllNumbers() {

		// Read now, since onDestroy may clear the shared selection before the thread runs.
		final Recent selectedRecent = RecentController.selectedRecent;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread; the lookup is keyed by the selected number without its
				// plus sign.
				ArrayList<AddressBookContact> addressBookContacts = AddressBookContact
						.getNumbersForSameContact(selectedRecent.contactNumber);

				for (int i = 0; i < addressBookContacts.size(); i++) {
					// Skips the selected number itself, so only the contact's other numbers are
					// listed, each with a plus sign added.
					if (!selectedRecent.contactNumber.equals(addressBookContacts.get(i).phoneNumber)) {
						namesList.add("+" +addressBookContacts.get(i).phoneNumber);
					}
				}
				// View changes must run on the main thread, so they are posted to the handler that
				// onCreate created there.
				handler.post(new Runnable() {

					@Override
					public void run() {
						// The number section stays in its layout state when the contact has no
						// other numbers.
						if (namesList.size() > 0) {
							phoneNumbersLayout.setVisibility(View.VISIBLE);
							listviewfornumbers.setVisibility(View.VISIBLE);
						}

						numbersAdapter = new ArrayAdapter<String>(
								RecentDetails.this,
								android.R.layout.simple_list_item_1, namesList);
						LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) listviewfornumbers
								.getLayoutParams();
						float scale = getResources().getDisplayMetrics().density;
						// Each number row is given 45dp; at density 1.5 that is
						// (int)(67.5+0.5)=68px, so two numbers give 136px.
						int pixels = (int) (45 * scale + 0.5f);
						lps.height = (pixels) * namesList.size();
						listviewfornumbers.setLayoutParams(lps);
						listviewfornumbers.setAdapter(numbersAdapter);
					}
				});
			}
		});
		thread.start();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared selection so that a later open needs a fresh selection. A screen
		// recreated for a configuration change keeps it.
		if (!isChangingConfigurations())
			RecentController.selectedRecent = null;
		super.onDestroy();

	}

	@Override
	public void onClick(View arg0) {

	}

	private Animator mCurrentAnimator;
	private int mediumAnimationDuration;

	@Override
	public void onBackPressed() {
		  
		super.onBackPressed();
	}

	boolean isNotContactOrIsFrom = true;

	private void InitializeView() {

		// Reset here so the check below depends only on the number comparison.
		isNotContactOrIsFrom = false;

		titleBar.setText("+" + RecentController.selectedRecent.contactNumber);
		recentNumbers.setText("+" + RecentController.selectedRecent.contactNumber);
		
		getSupportActionBar().setTitle("Log Details");
		typeIcon.setImageBitmap(BlaBlaApplication.getRecentController()
				.getTypeIcon(RecentController.selectedRecent.recentType));

		// Compares the selected number with the logged-in number minus its first two characters;
		// when they differ, the title shows the number without a plus sign and the second number
		// line is hidden.
		if (!RecentController.selectedRecent.contactNumber
				.equals((UserProfile.loggedInAccount.userNumber.substring(2)))
				&& !isNotContactOrIsFrom) {
			titleBar.setText(RecentController.selectedRecent.contactNumber);
			recentNumbers.setVisibility(View.GONE);
		}
		// Maps the entry type to a label; a type not listed keeps the layout's default text.
		if (RecentController.selectedRecent.recentType == Call.TYPE_MISSED) {
			callType.setText("Missed Call");
		} else if (RecentController.selectedRecent.recentType == Call.TYPE_OUTGOING) {
			callType.setText("Outgoing Call");
		} else if (RecentController.selectedRecent.recentType == Call.TYPE_INCOMING) {
			callType.setText("Incoming Call");
		} else if (RecentController.selectedRecent.recentType == Transactions.TYPE_VOUCHER) {
			callType.setText("Voucher Recharge");
		} else if (RecentController.selectedRecent.recentType == Transactions.TYPE_BLABLA_TOPUP) {
			callType.setText("Balance Transfer");
		} else if (RecentController.selectedRecent.recentType == Transactions.TYPE_INTERNATIONAL_TOPUP) {
			callType.setText("Topup");
		}

	}

	/**
	 * Rounds half up by scaling to a whole number: round(3.14159, 2) gives factor 100, 314.159
	 * rounds to 314, and 314/100 is 3.14. A negative places value throws.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	/**
	 * List adapter that draws one row per Recent, showing call and transaction rows with different
	 * fields.
	 */
	public static class RecentDetailsAdapter extends ArrayAdapter<Recent> {

		private final Context context;

		public RecentDetailsAdapter(Context context) {
			super(context, R.layout.recent_details_item);
			this.context = context;
		}

		/**
		 * Replaces the contents with data in order; null data leaves the adapter empty, and an
		 * exception while adding is only logged.
		 */
		public void setData(ArrayList<Recent> data) {
			try {
				clear();
				if (data != null) {
					for (Recent recent : data) {
						add(recent);
					}
				}
			} catch (Exception exc) {
				Log.d("com.solneVio", ExceptionTag, exc);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;
			ViewHolder holder;
			try {
				// A row is inflated and its views are looked up only once, then cached in the tag;
				// recycled rows reuse the holder.
				if (rowView == null) {

					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					rowView = inflater.inflate(R.layout.recent_details_item,
							parent, false);

					holder = new ViewHolder();

					holder.value = (TextView) rowView.findViewById(R.id.value);
					holder.trxID = (TextView) rowView.findViewById(R.id.trxID);
				  

					holder.date = (TextView) rowView.findViewById(R.id.date);
					holder.status = (TextView) rowView
							.findViewById(R.id.status);
					holder.transactionId = (TextView) rowView.findViewById(R.id.tranactionID);

					
					
					rowView.setTag(holder);
				}
				holder = (ViewHolder) rowView.getTag();

				Recent recent = getItem(position);

				
				 
				Date transactionDate = recent.date;
				String result = Utils
						.compareWithCurrentDate(transactionDate);
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

				
				// Reset on every bind because recycled rows may carry visibility set for an
				// earlier item.
				holder.transactionId.setVisibility(View.GONE);
				holder.trxID.setVisibility(View.INVISIBLE);
				 

				
				String date = "";
				
					
					// Utils.compareWithCurrentDate decides the form: Today gives "Today at 4:07
					// PM", another result gives "Yesterday at 4:07 PM", and the last branch gives
					// dd/MM/yyyy, two spaces, then the time.
					if (result.trim().equals("Today")) {
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"h:mm a");
						date =  "Today at "
								+ formatter1.format(transactionDate.getTime());

					} else if (result != "") {
						 
						formatter = new SimpleDateFormat("h:mm a");
						date = "Yesterday at "
								+ formatter.format(transactionDate.getTime());

					} else {
						String days = formatter.format((recent.date.getTime()));
						SimpleDateFormat formatter1 = new SimpleDateFormat(
								"h:mm a");
						String time = formatter1.format(transactionDate.getTime());
						date = days + "  " + time;

					}
				 
				// For transaction rows, a status other than failed, succeeded or pending leaves the
				// row's previous text in place, since views are recycled.
				if (recent.recentType > Call.TYPE_MISSED) {
					// Failed transactions hide the amount and push the date and status down by
					// 10dp.
					if (recent.status == Transactions.STATUS_FAILED) {
						holder.date.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
						holder.status.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
						holder.status
								.setText("Failed");
						holder.trxID.setVisibility(View.INVISIBLE);
						 
						holder.value.setVisibility(View.GONE);
						
						if (recent.recentType == Transactions.TYPE_VOUCHER) {
							holder.date.setText(date);
							 
						}else {
							holder.date.setText(date);
						}
					} else if (recent.status == Transactions.STATUS_SUCCESS) {
						 
						// Only successful transactions show the transaction id line, taken from
						// extra_data as HTML.
						holder.transactionId.setVisibility(View.VISIBLE);
						 
						holder.status
								.setText("succeeded");
						holder.date.setText(date);
						  
							holder.value.setVisibility(View.VISIBLE);
							holder.value.setText(Html.fromHtml(recent.value));
						 
						  
						holder.transactionId.setText("Transaction id: " + Html.fromHtml( recent.extra_data));
					} else if (recent.status == Transactions.STATUS_PENDING) {
			 
						holder.status
								.setText("Pending");
						
						holder.trxID.setVisibility(View.GONE);
						
						// Pending vouchers show their code from extra_data in the value line
						// instead of an amount.
						if (recent.recentType == Transactions.TYPE_VOUCHER) {
							holder.value.setText(Html.fromHtml("<b>Voucher code: </b>" + recent.extra_data));
						 
							holder.date.setText(date);
						}else {
							holder.date.setVisibility(View.VISIBLE);
							holder.date.setText(date);
						}
						 
						
					}

				} else {

					
					   
					// Call rows always reset the value and date to visible before choosing what to
					// show.
					holder.value.setVisibility(View.VISIBLE);
				 
					holder.date.setVisibility(View.VISIBLE);
					holder.trxID.setVisibility(View.GONE);

					
					
					holder.date.setText(date);
				
					// A non-null value other than "0" is a connected call whose duration, in
					// milliseconds, appears in the status text.
					if (recent.value != null
							&& !recent.value.equals("0")) { 
					   // For outgoing calls a non-empty extra_data is parsed as a number and shown
					   // as a dollar value with two decimal places.
					   if (recent.recentType == Call.TYPE_OUTGOING && recent.extra_data != null && !recent.extra_data.equals("")) {
						   holder.value.setVisibility(View.VISIBLE);
							holder.value.setText(Html.fromHtml("Value : $ "+round(Double.parseDouble(recent.extra_data), 2)));
						    
							
						}
						if (recent.recentType == Call.TYPE_INCOMING) {
							holder.date.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
							holder.status.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
							holder.date.setText(date);
							// Incoming connected calls show no value line, only the date and
							// duration.
							holder.value.setVisibility(View.GONE);
						   
						}
						
						// Call duration in milliseconds shown as hh:mm:ss
						Long value_long=Long.parseLong(recent.value);
						// Each unit subtracts the larger units: 3725000 ms is 1 hour, 62-60=2
						// minutes and 3725-3720=5 seconds, giving 01:02:05.
						String hms = String.format("%02d:%02d:%02d",  
							    TimeUnit.MILLISECONDS.toHours(value_long),  
							    TimeUnit.MILLISECONDS.toMinutes(value_long) -   
							    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value_long)),  
							    TimeUnit.MILLISECONDS.toSeconds(value_long) -  
							    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value_long))); 
						
						holder.status.setText(hms);
						
						
						
					} else {

						// A null or "0" value is a call that never connected, so the status gives
						// the outcome instead of a duration.
						holder.date.setText(date);
						holder.date.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
						holder.status.setPadding(0, BlaBlaHome.dpToPx(10), 0, 0);
						holder.value.setVisibility(View.GONE);
						if (recent.recentType == Call.TYPE_INCOMING) {
							holder.status
									.setText("Rejected");
						} else if (recent.recentType == Call.TYPE_OUTGOING) {
							// Other outgoing call outcomes leave the status text unchanged.
							if(recent.status == Call.STATUS_CANCELLED)
								holder.status.setText("Cancelled");
							else if(recent.status == Call.STATUS_BUSY)
								holder.status.setText("Busy");
							else if(recent.status == Call.STATUS_DECLINED)
								holder.status.setText("Declined");
							else if(recent.status == Call.STATUS_NO_ANSWER)
								holder.status.setText("No Answer");
							else if(recent.status == Call.STATUS_FAILED)
								holder.status.setText("Failed");
						} else if (recent.recentType == Call.TYPE_MISSED) {
							holder.status.setText("Missed Call");
						}
					}

				}

			} catch (Exception exc) {
				// On any failure the row is logged and handed to CrashedHandler, and it is still
				// returned with whatever was set so far.
				Log.d("com.solneVio", ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}
			return rowView;
		}

		static class ViewHolder {
			public TextView date;
			public TextView value;
			public TextView status;
			public TextView trxID;
			public TextView transactionId;
			 
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		int MAINOPTION = 5;
		// One overflow submenu, always shown in the action bar, that holds the Call and Message
		// items.
		SubMenu recentDetailMenu = menu.addSubMenu(0, MAINOPTION, 2, "Options");
		recentDetailMenu.setIcon(R.drawable.icon_more);
		recentDetailMenu.getItem().setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		recentDetailMenu
				.addSubMenu(0, CALL_ITEM, 0, "Call")
				.setIcon(R.drawable.call_profile);
		 
			recentDetailMenu
					.addSubMenu(0, MESSAGE, 0, "Message")
					.setIcon(R.drawable.sms);
		 
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case CALL_ITEM:
			// Dials the bare number stored in the selection, not participantNumber.
			BlaBlaApplication
			.getCallController().makeCall(RecentController.selectedRecent.contactNumber);
			break;
			
		case MESSAGE:
			Intent fragmentIntent = new Intent(RecentDetails.this, ChatFragment.class);
			fragmentIntent.putExtra("participant", participantNumber);
			// Cleared before the chat opens, and this screen stays open, unlike the Message choice
			// in the number dialog.
			BlaBlaHome.extraMessage = null;
			fragmentIntent.putExtra("isSms", true);
			startActivity(fragmentIntent);
			
		}
		return super.onOptionsItemSelected(item);
	}
	 
	ArrayAdapter<String> numbersAdapter;
	int MAINOPTION = 5;
	private void initialize() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setIcon(
				new ColorDrawable(getResources().getColor(
						android.R.color.transparent)));

		LayoutInflater li = LayoutInflater.from(this);
		// Inflated without a parent because the action bar takes it as its custom view; the title
		// text field comes from this view, not from the content layout.
		View customView = li.inflate(R.layout.home_action_bar, null);

		titleBar = (TextView) customView.findViewById(R.id.ActionBarName);
		titleBar.setPadding(BlaBlaHome.dpToPx(35), 0, 0, 0);

		getSupportActionBar().setCustomView(customView);

		// Must run before the findViewById calls below, which only find views in the layout set
		// here.
		setContentView(R.layout.recent_details);
		phoneNumbersLayout = (RelativeLayout) findViewById(R.id.phoneNumbersLayout);
		recentNumbers = (TextView) findViewById(R.id.recenr_numbers);
		typeIcon = (ImageView) findViewById(R.id.typeIcon);
		callType = (TextView) findViewById(R.id.callType);
		listviewfornumbers = (ListView) findViewById(R.id.listViewNumbers);
		listviewforrecents = (ListView) findViewById(R.id.listViewRecents);

	}

}

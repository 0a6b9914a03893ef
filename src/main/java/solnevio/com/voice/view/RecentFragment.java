/*
 * Shows the recent calls and transactions in a list, loads them on a background thread, and
 * renders each row. onResume, the options menu and the three top-up webservice callbacks all call
 * setAdapter. setAdapter starts an AdapterThread, which fetches into the static recents and then
 * posts a runnable that refills the static mAdapter while keeping the scroll position. Static
 * fields hold the list, the adapter, the scroll position and the filter, so every fragment
 * instance shares them. Long-press menu actions delete rows from the database and the adapter
 * together. Tapping a row hands it to RecentDetails through RecentController.selectedRecent.
 */
package solnevio.com.voice.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.RecentController;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.Recent;
import solnevio.com.voice.model.Transactions;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Host activity whose own onCreate only runs the superclass; the list logic lives in the nested
 * static classes.
 */
@SuppressLint("ValidFragment")
public class RecentFragment extends SherlockFragmentActivity
{
	/**
	 * Latest list fetched by AdapterThread; the delete handlers remove from it alongside the
	 * adapter so that both stay in step until the next reload.
	 */
	static ArrayList<Recent>	recents;
	/**
	 * Prefixes for log messages, also used by the nested adapter and thread.
	 */
	public final static String	MethodTag		= "RecentFragment , Method==> ";
	public final static String	ExceptionTag	= "RecentFragment , Exception==> ";

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// A failure in the superclass is logged and reported to CrashedHandler instead of
		// propagating.
		try
		{
			super.onCreate(savedInstanceState);
		}
		catch (Exception ex)
		{
			Log.d(BlaBlaApplication.LogTag, ExceptionTag, ex);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
	}

	/**
	 * A list fragment that also listens for webservice results; only the top-up, voucher and
	 * balance-transfer callbacks react, each by reloading with the current filter.
	 */
	public static class RecentListFragment extends SherlockListFragment implements WebserviceListener
	{
		RelativeLayout							emptyView;
		/**
		 * Stays at -1 until a position is recorded or restored; the UI runnable restores the
		 * scroll only for values of 0 or more.
		 */
		public static int						savedPosition	= -1;
		/**
		 * Ids of the long-press menu items, both added in group 1, which onContextItemSelected
		 * checks before switching on them.
		 */
		public static final int					MENU_ITEM_DELETE_RAW		= Menu.FIRST;
		public static final int					MENU_ITEM_DELETE_ALL			= Menu.FIRST + 1;

		/**
		 * Replaced in every onActivityCreated, so it refers to the latest fragment's adapter;
		 * setAdapter refuses to load while it is still null.
		 */
		public static RecentAdapter				mAdapter;
		/**
		 * Pixel offset of the first visible row's top, paired with savedPosition for
		 * setSelectionFromTop.
		 */
		public static int						savedListTop;
		/**
		 * Bound to the looper of the thread that constructs the fragment; AdapterThread posts its
		 * UI update through it.
		 */
		private final MyHandler					handler			= new MyHandler();
		/**
		 * True while a load is running, so overlapping calls to setAdapter start no second thread.
		 */
		public boolean							setAdapter		= false;
		/**
		 * Cached list view; the posted runnable falls back to getListView() when it is still null.
		 */
		public ListView							listView;
		/**
		 * Last options-menu item id chosen. In delete-all, 20 clears only calls, 30 clears only
		 * transactions, and any other value, such as 10, clears both.
		 */
		public static int						filter			= RecentListFragment.SUB_MENU_ITEM_ALL;
		public static final int					SUB_MENU_ITEM_ALL = 10;
		public static final int					SUB_MENU_ITEM_CALLS = 20;
		public static final int					SUB_MENU_ITEM_TRANSACTIONS	= 30;
		/**
		 * Static nested class, so it holds no reference to the fragment.
		 */
		private static class MyHandler extends Handler
		{
		}

		DataBaseCreator	db	= BlaBlaApplication.getDataBaseCreator();

		/**
		 * Runs the fetch off the UI thread and holds the fragment only weakly, so a load still
		 * running does not keep a destroyed fragment alive.
		 */
		private static class AdapterThread extends Thread
		{
			private WeakReference<RecentListFragment> recentListFragment;
			int flag;
			public AdapterThread(RecentListFragment recentListFragment, int flag)
			{
				this.recentListFragment = new WeakReference<RecentListFragment>(recentListFragment);
				this.flag = flag;
			}

			@Override
			public void run ()
			{
				// If the fetch throws, recents keeps its previous value and the UI update below
				// still shows that value.
				try
				{
					recents = BlaBlaApplication.getRecentController().getRecentCalls();
				}
				catch (Exception exc)
				{
					Log.d(BlaBlaApplication.LogTag, ExceptionTag, exc);
					CrashedHandler.handle(BlaBlaApplication.context);
				}
				// Cleared before the UI update is posted, so the next setAdapter call can start a
				// new load. A fragment collected meanwhile needs neither.
				RecentListFragment fragment = recentListFragment.get();
				if (fragment == null)
					return;
				fragment.setAdapter = false;
				// The runnable runs on the handler's looper, where the list and adapter may be
				// touched.
				fragment.handler.post(new Runnable()
				{
					
					@Override
					public void run ()
					{
						// Any exception in the UI update is only logged, and the list keeps
						// whatever state it reached.
						try
						{
							if (recentListFragment.get().listView == null)
								recentListFragment.get().listView = recentListFragment.get().getListView();
							// The scroll position is read before setData clears the adapter. For
							// example, if row 5 is first on screen with its top at -12 px,
							// setSelectionFromTop(5, -12) puts it back after the refill.
							savedPosition = recentListFragment.get().listView.getFirstVisiblePosition();
							View firstVisibleView = recentListFragment.get().listView.getChildAt(0);
							// An empty list has no child views, so the offset falls back to 0.
							savedListTop = firstVisibleView == null ? 0 : firstVisibleView.getTop();
							mAdapter.setData(recents);
							mAdapter.notifyDataSetChanged();
							if (savedPosition >= 0)
								recentListFragment.get().listView.setSelectionFromTop(savedPosition, savedListTop);
						} catch(Exception exc)
						{
							Log.d(BlaBlaApplication.LogTag, ExceptionTag, exc);
						}
					}
				});

			}
		}

		/**
		 * Starts a load only if none is running, the adapter exists and the fragment is attached.
		 * Any other request is dropped, not queued, so a second call made while a thread runs has
		 * no effect.
		 */
		public void setAdapter(int flag)
		{
			if (!setAdapter && mAdapter != null && getActivity() != null)
			{
				setAdapter = true;
				new AdapterThread(this, flag).start();
			}
		}

		@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The view is inflated without attaching it; the fragment framework adds it to the
			// container.
			View v = inflater.inflate(R.layout.log_fragment, container, false);
			return v;
		}

		@Override
		public void onViewCreated (View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			// Looked up here but attached in onActivityCreated, where the list view is available.
			emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);

		}

		@Override
		public void onActivityCreated (Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			getListView().setEmptyView(emptyView);
			getListView().setDivider(null);
			// A cache colour hint of 0 makes it transparent, so the row background shows through
			// while scrolling.
			getListView().setCacheColorHint(0);
			// setFriction exists only from API level 11 (Honeycomb), hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getListView().setFriction(0.01F);
			getListView().setScrollingCacheEnabled(false);
			// Long-pressing a row opens the menu built in onCreateContextMenu.
			registerForContextMenu(getListView());
			// Restores the values written by onSaveInstanceState under the same keys; the first
			// reload in onResume then scrolls back to them.
			if (savedInstanceState != null)
			{
				savedListTop = savedInstanceState.getInt("savedListTop");
				savedPosition = savedInstanceState.getInt("savedPosition");
			}
			// Created here, before onResume runs, so the setAdapter guard in onResume finds a
			// non-null adapter.
			mAdapter = new RecentAdapter(getActivity(), R.layout.recent_item);
			setListAdapter(mAdapter);
			// Without this, onCreateOptionsMenu would not be called for this fragment.
			setHasOptionsMenu(true);
			listView = getListView();
		}

		@Override
		public void onDestroy ()
		{
			super.onDestroy();
		}

		@Override
		public void onSaveInstanceState (Bundle outState)
		{
			outState.putInt("savedPosition", savedPosition);
			outState.putInt("savedListTop", savedListTop);
			super.onSaveInstanceState(outState);
		}

		@Override
		public void onResume ()
		{
					// Reloads on every resume, for example on return from RecentDetails; the
					// filter field is left unchanged.
					setAdapter(SUB_MENU_ITEM_ALL);
					super.onResume();
		}

		@Override
		public void onPause ()
		{
			super.onPause();

		}

		@Override
		public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			menu.add(1, MENU_ITEM_DELETE_RAW, 0, R.string.Delete_this_record);
			menu.add(1, MENU_ITEM_DELETE_ALL, 0, R.string.Delete_all_records);
		}

		@Override
		public void onListItemClick (ListView l, View v, int position, long id)
		{
			Log.d(BlaBlaApplication.LogTag, MethodTag + " onListItemClick");
			// The tapped row is passed through the static RecentController.selectedRecent, not
			// through intent extras, so it must be set before the activity starts.
			Recent typeData = mAdapter.getItem(position);
			RecentController.selectedRecent = typeData;
			Intent recentDetails = new Intent(getActivity(), RecentDetails.class);
			startActivity(recentDetails);

		}

		@Override
		public void onCreateOptionsMenu (Menu menu, MenuInflater inflater)
		{
			try
			{
				// Two empty, disabled items with the same id 302, always in the action bar.
				MenuItem newMessageItem = menu.add(0, 302, 1, "");
				newMessageItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				newMessageItem.setEnabled(false);
				MenuItem newMessageItem2 = menu.add(0, 302, 1, "");
				newMessageItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				newMessageItem2.setEnabled(false);
			}
			catch (Exception exc)
			{
				Log.d(BlaBlaApplication.LogTag, ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}

		}

		@Override
		public boolean onOptionsItemSelected (MenuItem item)
		{
			// Any item id becomes the filter. A value other than 20 or 30 makes delete-all clear
			// both tables. Returning true marks the selection as handled.
			filter = item.getItemId();
			setAdapter(filter);
			return true;
		}

		/**
		 * This and the other empty callbacks ignore their responses.
		 */
		@Override
		public void OnReceiveAliasResponse (String alias)
		{

		}

		/**
		 * Takes a platform MenuItem because context menus bypass the Sherlock menu classes. The
		 * dialogs only confirm the action, and rows are deleted only in the Yes handlers. The
		 * method returns false on every path.
		 */
		@Override
		public boolean onContextItemSelected (final android.view.MenuItem item)
		{
			try
			{
				AlertDialog alertDialog;
				// Group 1 holds only the two items this fragment adds.
				if (item.getGroupId() == 1)
				{
					switch (item.getItemId())
					{
					case MENU_ITEM_DELETE_RAW:
						alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle(R.string.Delete_Record);
						alertDialog.setMessage(getString(R.string.delete_record_ques));
						alertDialog.setButton(getString(R.string.Dialog_yes), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick (DialogInterface dialog, int which)
							{
								// The menu info still names the long-pressed row's adapter
								// position when Yes is pressed.
								AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
								Recent recent = mAdapter.getItem(info.position);
								// Types above TYPE_MISSED are transactions and the rest are calls;
								// the adapter uses the same test.
								if (recent.recentType > Call.TYPE_MISSED)
								{
									// Each grouped entry is deleted by its own id and removed from
									// the adapter, then the head row is deleted. For example, a
									// head row with two grouped entries makes three delete calls.
									if (recent.groupedRecent.size() > 0)
									{
										for (int i = 0; i < recent.groupedRecent.size(); i++)
										{
											Transactions transaction = new Transactions();
											transaction.id = recent.groupedRecent.get(i).id;
											transaction.delete();
											mAdapter.remove(recent.groupedRecent.get(i));
										}
										Transactions transaction = new Transactions();
										transaction.id = recent.id;
										transaction.delete();
									}
									else
									{
										Transactions transaction = new Transactions();
										transaction.id = recent.id;
										transaction.delete();
									}
								}
								else
								{
									if (recent.groupedRecent.size() > 0)
									{
										for (int i = 0; i < recent.groupedRecent.size(); i++)
										{
											Call call = new Call();
											call.id = recent.groupedRecent.get(i).id;
											call.delete();
											mAdapter.remove(recent.groupedRecent.get(i));
										}
										Call call = new Call();
										call.id = recent.id;
										call.delete();
									}
									else
									{
										Call call = new Call();
										call.id = recent.id;
										call.delete();
									}
								}
								// The head row is dropped from recents and from the adapter, so
								// the list updates without a reload.
								recents.remove(mAdapter.getItem(info.position));
								mAdapter.remove(mAdapter.getItem(info.position));
								mAdapter.notifyDataSetChanged();

							}
						});
						alertDialog.setButton2(getString(R.string.Dialog_no), (DialogInterface.OnClickListener) null);
						alertDialog.show();
						break;
					case MENU_ITEM_DELETE_ALL:
						alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle(R.string.Delete_Record);
						alertDialog.setMessage(getString(R.string.delete_All_record_ques));
						alertDialog.setButton(getString(R.string.Dialog_yes), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick (DialogInterface dialog, int which)
							{
								AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
								
								// The filter decides which tables lose their rows; see the filter
								// field for the mapping.
								if (filter == SUB_MENU_ITEM_TRANSACTIONS)
								{
									Transactions transaction = new Transactions();
									transaction.deleteAll();
								}
								else if (filter == SUB_MENU_ITEM_CALLS)
								{	
										Call call = new Call();
										call.deleteAll();
									}
								else
								{
									
									Transactions transaction = new Transactions();
									transaction.deleteAll();
									
									Call call = new Call();
									call.deleteAll();
								}
								// The adapter and recents are emptied whatever the filter was, so
								// rows in the untouched table reappear only after the next reload.
								mAdapter.clear();
								mAdapter.notifyDataSetChanged();
								recents.clear();
							}

						});
						alertDialog.setButton2(getString(R.string.Dialog_no), (DialogInterface.OnClickListener) null);
						alertDialog.show();
						break;
					}
				}
			}
			catch (Exception exc)
			{
				Log.d(BlaBlaApplication.LogTag, ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}

			return false;
		}

		@Override
		public void OnReceiveVersionUpToDateResponse (VersionUpToDateResponse versionWebservicesResponse)
		{

		}

		@Override
		public void OnReceiveAccountInfoResponse (ProfileInfoResponse ProfileInfoResponse)
		{

		}

		@Override
		public void OnReceiveUpdateInfoResponse (Boolean Status)
		{

		}

		@Override
		public void OnReceiveFullNameResponse (String fullName)
		{			
		}

		@Override
		public void OnReceiveBalanceResponse(String balance)
		{
		}

		@Override
		public void OnReceiveRateResponse(String rate)
		{		
		}

		@Override
		public void OnReceiveSmsMessageResponse(WebservicesResponse webservicesResponse, Object extraFields)
		{
		}

		@Override
		public void OnReceiveCountriesResponse(ArrayList<Country> countries)
		{			
		}

		@Override
		public void OnReceiveOperatorsResponse(ArrayList<Operator> countries)
		{
		}

		@Override
		public void OnReceiveProductsResponse(ArrayList<Product> countries)
		{
		}

		@Override
		public void OnReceiveTopupResponse(
				WebservicesResponse webservicesResponse, Object transactionId)
		{
			// Reloads with the current filter; the reload is dropped if one is already running or
			// the fragment is detached.
			setAdapter(filter);
		}

		@Override
		public void OnReceivevoucherRechargeResponse(WebservicesResponse webservicesResponse, Object transactionId)
		{
			setAdapter(filter);
		}

		@Override
		public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object transactionId)
		{
			setAdapter(filter);
		}

		@Override
		public void onLocationImageDownloaded()
		{}
	}

	/**
	 * Array adapter of Recent rows that caches each row's child views in a ViewHolder stored as
	 * the row's tag.
	 */
	public static class RecentAdapter extends ArrayAdapter<Recent>
	{
		Context	context;

		public RecentAdapter(Context context, int layout)
		{
			super(context, layout);
			this.context = context;
		}

		static class ViewHolder
		{
			public TextView		contactName;
			public TextView		value;
			public TextView		date;
			public TextView		status;
			public ImageView	typeIcon;
		}

		/**
		 * Replaces the whole contents. Null data leaves the adapter empty, and an exception is
		 * logged, which can leave only part of the data added.
		 */
		public void setData (ArrayList<Recent> data)
		{
			try
			{
				clear();
				if (data != null)
				{
					for (Recent recent : data)
					{
						add(recent);
					}
				}
			}
			catch (Exception ex)
			{
				Log.d(BlaBlaApplication.LogTag, ExceptionTag, ex);
			}
		}

		@Override
		public View getView (int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			try
			{
				// Inflation and view lookups happen only when no recycled row is available; reused
				// rows take their holder from the tag.
				if (rowView == null)
				{
					LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.recent_item, parent, false);
					// configure view holder
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.contactName = (TextView) rowView.findViewById(R.id.contact_name);
					viewHolder.value = (TextView) rowView.findViewById(R.id.value);
					viewHolder.date = (TextView) rowView.findViewById(R.id.date);
					viewHolder.typeIcon = (ImageView) rowView.findViewById(R.id.typeIcon);
					viewHolder.status = (TextView) rowView.findViewById(R.id.status);
					rowView.setTag(viewHolder);
				}
				// fill data
				ViewHolder holder = (ViewHolder) rowView.getTag();
				Recent typeData = getItem(position);

				// Picks the icon by type; a cancelled outgoing call replaces it further down.
				holder.typeIcon.setImageBitmap(BlaBlaApplication.getRecentController().getTypeIcon(
					typeData.recentType));
				if (typeData.contactName != null)
					holder.contactName.setText(typeData.contactName);
				else
				{
					// Without a contact name, the number is shown with a leading "+". It is
					// swapped for the user's own name when it equals the logged-in number minus
					// its first two characters; for example, a userNumber of "00987" matches a
					// contactNumber of "987".
					holder.contactName.setText("+" + typeData.contactNumber);
					if (typeData.contactNumber.equals(UserProfile.loggedInAccount.userNumber.substring(2)))
						holder.contactName.setText(UserProfile.loggedInAccount.userName);
				}
				String value = "";
				if (typeData.recentType > Call.TYPE_MISSED)
				{
					holder.status.setVisibility(View.VISIBLE);
					// Any status other than failed or success shows as Pending.
					if (typeData.status == Transactions.STATUS_FAILED) 
					{
						holder.status.setText("Failed");
					}
					else if (typeData.status == Transactions.STATUS_SUCCESS) 
					{
						holder.status.setText("Succeeded");
					}
					else 
					{
						holder.status.setText("Pending");
					}
					// The count includes the head row, so two grouped entries give "Topup (3)". A
					// grouped transaction of any other type leaves the value empty.
					if (typeData.groupedRecent.size() > 0)
					{
						if (typeData.recentType == Transactions.TYPE_INTERNATIONAL_TOPUP)
						{
							value = "Topup (" + (typeData.groupedRecent.size() + 1) + ")";
						}
						else if (typeData.recentType == Transactions.TYPE_BLABLA_TOPUP)
						{
							value = "Transfer Balance (" + (typeData.groupedRecent.size() + 1) + ")";
						}
						else if (typeData.recentType == Transactions.TYPE_VOUCHER)
						{
							value = "Voucher Recharge (" + (typeData.groupedRecent.size() + 1) + ")";
						}
					}
					else
					{
						value = typeData.value;
						// A failed voucher row shows a fixed label instead of its value.
						if (typeData.recentType == Transactions.TYPE_VOUCHER && typeData.status == Transactions.STATUS_FAILED)
						{
							value = "Voucher recharge";
						}
					}
				}
				else
				{
					// Hidden by default for calls; only a single outgoing call can show it again,
					// with Free Call or a cost.
					holder.status.setVisibility(View.GONE);
					
					// A value of null or "0" is treated as a call with no duration and handled in
					// the else branch by type and status.
					if(typeData.value != null && !(typeData.value.equals("0")))
					{
						if (typeData.groupedRecent.size() == 0 && typeData.recentType==Call.TYPE_OUTGOING)
						{
							if(typeData.isBlaBlaCall)
							{
								holder.status.setVisibility(View.VISIBLE);
								holder.status.setText("Free Call");
							}
							else
							{
								if(typeData.extra_data != null && !typeData.extra_data.equals(""))
								{
									holder.status.setVisibility(View.VISIBLE);
									// The cost is rounded to two places and printed without
									// padding, so "0.1234" shows as $0.12 and "0.1" as $0.1.
									holder.status.setText("$"+round(Double.parseDouble(typeData.extra_data),2));
								}
							}
						}
						// The value is a duration in milliseconds. For example, 3725000 gives 1
						// hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, which prints as
						// "01:02:05". A non-numeric value throws and reaches the outer catch.
						Long value_long = Long.parseLong(typeData.value);
						String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(value_long),
					    TimeUnit.MILLISECONDS.toMinutes(value_long) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value_long)), 
					    TimeUnit.MILLISECONDS.toSeconds(value_long) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value_long)));
						
						// Grouped calls show a count that includes the head row in place of the
						// duration.
						if (typeData.groupedRecent.size() > 0)
						{
							if(typeData.recentType == Call.TYPE_INCOMING) 
							{
								value = "Incoming Call ("+(typeData.groupedRecent.size()+1) + ")";
							}else if(typeData.recentType == Call.TYPE_OUTGOING) 
							{
								value = "Outgoing Call ("+(typeData.groupedRecent.size()+1) + ")";
							}
						}
						else
						{
							value = hms;
						}
					}
					else
					{
						// With no duration, a single incoming call reads Rejected, and a single
						// outgoing call is labelled by its status; an unlisted status leaves the
						// value empty.
						if(typeData.recentType == Call.TYPE_INCOMING)
						{   
							if (typeData.groupedRecent.size() > 0)
							{
							
								value = "Incoming Call ("+(typeData.groupedRecent.size()+1) + ")";
							}
							else
							{
								value = "Rejected";
							}
							
						}
						else if(typeData.recentType == Call.TYPE_MISSED)
						{
							if (typeData.groupedRecent.size() > 0)
							{
							
								value = "Missed Call ("+(typeData.groupedRecent.size()+1) + ")";
							}
							else
							{
								value = "Missed Call";
							}
						}
						else if(typeData.recentType == Call.TYPE_OUTGOING)
						{
							if (typeData.groupedRecent.size() > 0)
							{
								value = "OutGoing Call ("+(typeData.groupedRecent.size()+1) + ")";
							}
							else 
							{
								if (typeData.status == Call.STATUS_CANCELLED)
								{
									value = "Cancelled";
									// A cancelled call also swaps the type icon for the canceled
									// drawable.
									holder.typeIcon.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.canceled));
								}else if(typeData.status == Call.STATUS_BUSY)
								{
									value = "Busy";
								}else if(typeData.status == Call.STATUS_DECLINED)
								{
									value = "Declined";
								}else if(typeData.status == Call.STATUS_NO_ANSWER)
								{
									value = "No Answer";
								}else if(typeData.status == Call.STATUS_FAILED)
								{
									  
									value = "Failed";
								}
							}
				
						}
					}
				}

				holder.value.setText(value);
				SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
				Date transactionDate = typeData.date;
				// Today's entries show only the time, such as "3:05 PM". Other results choose
				// between Yesterday and the full dd/MM/yyyy date through the two comparisons with
				// the empty literal below.
				String result = Utils.compareWithCurrentDate(transactionDate);

				if (result.trim().equals("Today"))
				{
					SimpleDateFormat formatter1 = new SimpleDateFormat("h:mm a");
					holder.date.setText(formatter1.format(transactionDate.getTime()));
				}
				else if (result !="")
					holder.date.setText("Yesterday");
				else if (result == "")
					holder.date.setText(formatter.format(typeData.date.getTime()));
			}
			catch (Exception ex)
			{
				Log.d(BlaBlaApplication.LogTag, ExceptionTag, ex);
				CrashedHandler.handle(BlaBlaApplication.context);
			}
			return rowView;
		}
	}
	/**
	 * Scales by 10^places, rounds half up with Math.round, then scales back. For example, 0.1234
	 * with 2 places becomes 12.34, then 12, then 0.12. Negative places throw, and 0 places rounds
	 * to a whole number.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();

	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
}

/*
 * Shows the list of recent chats in a fragment that fills the activity's content area, loads the
 * chats from storage on a background thread and opens a one-to-one or group chat screen when a row
 * is tapped. A resume starts an AdapterThread load, which stores the result on the fragment and
 * sends dataSetChanged to MyHandler; on the handler's thread MyHandler hands the list to
 * RecentChatAdapter, refreshes it and restores the saved scroll position. The static savedPosition
 * and savedListTop are shared by every fragment instance and survive rotation through the
 * saved-state bundle. Typing goes through textWatcher to the adapter's ItemFilter, which narrows
 * the rows by name and last message.
 */
package solnevio.com.voice.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.DataBaseCreator;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.RecentChats;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentChatSlidingMenu extends SherlockFragmentActivity {

	public static final String ExceptionTag = "RecentChatSlidingMenu , Exception==> ";
	public static final String MethodTag = "RecentChatSlidingMenu , Method==> ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentManager fm = getSupportFragmentManager();
		// The FragmentManager restores an existing fragment after recreation, so a new one is
		// added only when the content container is empty; otherwise a rotation would stack a
		// second list.
		if (fm.findFragmentById(android.R.id.content) == null) {
			RecentChatListFragment list = new RecentChatListFragment();
			fm.beginTransaction().add(android.R.id.content, list).commit();
		}

	}

	public static class RecentChatListFragment extends SherlockListFragment implements WebserviceListener {
		// This is the Adapter being used to display the list's data.
		public RecentChatAdapter mAdapter;
		// If non-null, this is the current filter the user has provided.
		String mCurFilter;
		public ListView listView;
		RelativeLayout emptyView;
		DataBaseCreator db = BlaBlaApplication.getDataBaseCreator();
		public TextWatcher textWatcher;

		public RecentChatListFragment() {
			// An empty query becomes a null filter, which ItemFilter treats as "show every chat";
			// any other query is lowercased because ItemFilter compares it against lowercased
			// text. mAdapter is created in onActivityCreated, so this watcher must not fire before
			// then.
			textWatcher = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence newText, int start, int before, int count) {
					mCurFilter = !TextUtils.isEmpty(newText.toString()) ? newText.toString() : null;
					if (mCurFilter != null) {
						mAdapter.getFilter().filter(mCurFilter.toLowerCase());
					} else {
						mAdapter.getFilter().filter(mCurFilter);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			};
			// Handler's no-argument constructor binds to the looper of the thread that builds the
			// fragment, and handleMessage runs there.
			myHandler = new MyHandler(this);
		}
		
		@Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	        
			View v = inflater.inflate(R.layout.log_fragment, container, false);
	       
	        return v;
	    }

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Only looked up here; onActivityCreated, which runs after this, attaches it to the
			// list so it shows while the adapter has no rows.
			emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
			
		}


		/**
		 * What value AdapterThread sends to MyHandler once a load finishes.
		 */
		public static final int dataSetChanged = 1;
 		
		public static final int MENU_ITEM_DELETE_RAW= 1;
		public static final int MENU_ITEM_DELETE_ALL= 2;


		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			Log.d("com.solneVio", MethodTag+"onActivityCreated==>"+new Date().getSeconds());
			super.onActivityCreated(savedInstanceState);

			// emptyView must already have been found in onViewCreated; a null here leaves the list
			// with no empty state.
			getListView().setEmptyView(emptyView);

			/*
			 * Hide divider faster Scrolling
			 */
			getListView().setDivider(null);

			setHasOptionsMenu(true);

			/*
			 * hide cache BG when scroll
			 */
			getListView().setCacheColorHint(0);

			/*
			 * Lower fling friction where supported.
			 */
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getListView().setFriction(0.01F);

			getListView().setScrollingCacheEnabled(false);

			/*
			 * Restores the position and the listView top saved before a
			 * device rotation.
			 */
			if (savedInstanceState != null) {
				// Reads back what onSaveInstanceState wrote; because both fields are static, this
				// overwrites the values for every instance.
				savedListTop = savedInstanceState.getInt("savedListTop");
				savedPosition = savedInstanceState.getInt("savedPosition");
			}

			// Create an empty adapter we will use to display the loaded data.
			mAdapter = new RecentChatAdapter(this);
			setListAdapter(mAdapter);
			listView = getListView();

		}

		@Override
		public void onDestroy() {
			Log.d("com.solneVio", MethodTag+" onDestrooooooy ??????");

			super.onDestroy();
		}

		/**
		 * -1 means no position has been captured yet, and MyHandler skips the scroll restore when
		 * it is negative.
		 */
		public static int savedPosition = -1;
		public static  int savedListTop;

		@Override
		public void onSaveInstanceState(Bundle outState) {

			/*
			 * Writes the position and the listView top that can then be
			 * retrieved after a device rotation.
			 */
			outState.putInt("savedPosition", savedPosition);
			outState.putInt("savedListTop", savedListTop);
			super.onSaveInstanceState(outState);
		}

		/**
		 * setAdapter needs mAdapter and an attached activity; onActivityCreated runs before
		 * onResume, so both exist here and each resume reloads the chats.
		 */
		@Override
		public void onResume() {
			
			setAdapter();
			
			super.onResume();
		}

		@Override
		public void onPause() {
			
				super.onPause();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Only MENU_ITEM_DELETE_RAW does anything. It switches the pager to the recent tab,
			// which needs the host activity to be a BlaBlaHome or the cast throws. Every item,
			// handled or not, returns true.
			switch (item.getItemId()) {
			case MENU_ITEM_DELETE_RAW:
				BlaBlaHome blablaHome = (BlaBlaHome) getActivity();
				blablaHome.mViewPager.setCurrentItem(BlaBlaHome.RECENT_INDEX);
				break;
			
			}
			return true;
		}
		
		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			try {
				if (listView != null) {
					// Captures the first visible row and its pixel offset, so a later reload can
					// put the list back at the same spot. An empty list has no child and records a
					// top of 0.
					savedPosition = listView.getFirstVisiblePosition();
					View firstV = listView.getChildAt(0);
					savedListTop = firstV == null ? 0 : firstV.getTop();
					RecentChats recentChat = mAdapter.getItem(position);
					Intent chatIntent = new Intent(getActivity(), ChatFragment.class);
					// A contact's participantType opens a one-to-one chat. Any other value opens the
					// same jid as a group.
					if (recentChat.participantType==RecentChats.PARTICIPANT_TYPE_CONTACT){
						chatIntent.putExtra("participant", recentChat.jid);
					}else{
						chatIntent.putExtra("participant", recentChat.jid);
						chatIntent.putExtra("isGroup", true);
					}
						
					// A pending message held by BlaBlaHome is forwarded so the chat screen
					// receives it too.
					if (BlaBlaHome.extraMessage != null) {
						chatIntent.putExtra("ExtraMessage",BlaBlaHome.extraMessage);
					}
					
					
					startActivity(chatIntent);
				}
			} catch (Exception exc) {
				// Any failure while building or starting the intent is logged and passed to
				// CrashedHandler instead of crashing the list.
				Log.d("com.solneVio", ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);

			}
		}

		/**
		 * Made with the no-argument constructor, so it posts to the looper of the thread that
		 * built the fragment.
		 */
		private final Handler handler = new Handler();
		public ArrayList<RecentChats> recentChats = new ArrayList<RecentChats> ();
		NotifyDataSetChanged notifyDataSetChanged;
		
		/**
		 * Safe to call from any thread. One NotifyDataSetChanged runnable is created on first use
		 * and reused, and each call posts it, so the adapter refresh always runs on the handler's
		 * thread.
		 */
		public void notifyDataSetChanged(){
			
			if (notifyDataSetChanged==null)
				notifyDataSetChanged = new NotifyDataSetChanged(this);
			handler.post(notifyDataSetChanged);
			
		}
		
		private static class NotifyDataSetChanged implements Runnable{

			 WeakReference<RecentChatListFragment> recentChatListFragment;
			 public NotifyDataSetChanged(RecentChatListFragment recentChatListFragment) {
				 this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
				
			}
			
			@Override
			public void run() {
				// Uses the weak reference without a null check, so it assumes the fragment is
				// still reachable when the runnable runs.
				recentChatListFragment.get().mAdapter.notifyDataSetChanged();
				
			}
			
		}

		public boolean setAdapter = false;
		SetAdapterRunnable setAdapterRunnable ;
		/**
		 * The flag stops a second load from starting while one is running. AdapterThread clears it
		 * on success and on failure, so after a failed load the next resume can try again.
		 */
		public void setAdapter() {
			if (!setAdapter && mAdapter != null && getActivity()!=null) {
				setAdapter = true;
				// load the recent chats off the UI thread
				AdapterThread adapterThread = new AdapterThread(this);
				adapterThread.start();
				
			}
		}
		/**
		 * Holds a strong reference to the fragment until the load finishes. It writes recentChats
		 * from its own thread and leaves all view work to MyHandler.
		 */
		private static class AdapterThread extends Thread {
			private RecentChatListFragment recentChatListFragment;

			public AdapterThread(RecentChatListFragment recentChatListFragment) {
				
				this.recentChatListFragment = recentChatListFragment;
			}

			@Override
			public void run() {
				try {
					recentChatListFragment.recentChats = RecentChats.getAllRecentChats();
					recentChatListFragment.setAdapter = false;
					// The list is only handed over on the handler's thread, because the adapter
					// and ListView must be touched there.
					recentChatListFragment.myHandler.sendEmptyMessage(dataSetChanged);			
				} catch (Exception exc) {
					Log.d("com.solneVio", ExceptionTag, exc);
					CrashedHandler.handle(BlaBlaApplication.context);
					// A failed load must not block the next one.
					recentChatListFragment.setAdapter = false;
				}
			}
		};
		
		MyHandler myHandler ;
		/**
		 * Inner and created in the constructor, so it runs on the fragment's creating thread. Only
		 * the dataSetChanged message does work; any other value goes straight to the base Handler.
		 */
		public class MyHandler extends Handler {
			
			 WeakReference<RecentChatListFragment> recentChatListFragment ;
			
			 public MyHandler(RecentChatListFragment recentChatListFragment) {
					
					 this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
					 
			}

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
		    		case dataSetChanged:	    	
		    			try {
		    				if (recentChatListFragment.get().listView == null) {
		    					recentChatListFragment.get().listView = recentChatListFragment.get().getListView();
		    				}

		    				// Takes the current scroll before swapping the data, so the refresh
		    				// keeps the user's place. For example, with row 5 at the top shifted
		    				// up 12 px, savedPosition is 5 and savedListTop is -12, and
		    				// setSelectionFromTop(5, -12) puts it back.
		    				savedPosition = recentChatListFragment.get().listView.getFirstVisiblePosition();
		    				View firstV = recentChatListFragment.get().listView.getChildAt(0);
		    				savedListTop = firstV == null ? 0 : firstV.getTop();
				        
		    			
		    				// Hands the adapter the fragment's own list rather than a copy, so
		    				// later changes to recentChats show up in the adapter.
		    				recentChatListFragment.get().mAdapter.updateRecentChats(recentChatListFragment.get().recentChats);
		    				recentChatListFragment.get().mAdapter.notifyDataSetChanged();
		    				if (savedPosition >= 0) {
		    					recentChatListFragment.get().listView.setSelectionFromTop(savedPosition, savedListTop);
		    				}
		    			} catch (Exception exc) {
				            Log.d("com.solneVio", ExceptionTag, exc);
		    			}			    	
				    	break;
		    	}
				super.handleMessage(msg);
			}
		}
		
		
		/**
		 * Repeats MyHandler's dataSetChanged steps as a Runnable with a weak reference: capture
		 * the scroll, swap in recentChats, refresh the adapter, then restore the position.
		 */
		private static class SetAdapterRunnable implements Runnable {

			WeakReference<RecentChatListFragment> recentChatListFragment;
			
			public   SetAdapterRunnable(RecentChatListFragment recentChatListFragment) {
				 this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
				
			}

			@Override
			public void run() {
				try {
					if (recentChatListFragment.get().listView == null) {
						recentChatListFragment.get().listView = recentChatListFragment.get().getListView();
					}

					savedPosition = recentChatListFragment.get().listView.getFirstVisiblePosition();
					View firstV = recentChatListFragment.get().listView.getChildAt(0);
					savedListTop = firstV == null ? 0 : firstV.getTop();
					
						recentChatListFragment.get().mAdapter.updateRecentChats(recentChatListFragment.get().recentChats);
						recentChatListFragment.get().mAdapter.notifyDataSetChanged();
						
						if (savedPosition >= 0) {
							recentChatListFragment.get().listView.setSelectionFromTop(savedPosition, savedListTop);
						}
					
				} catch (Exception exc) {
					Log.d("com.solneVio", ExceptionTag, exc);
				}
			}

		};
		

		final int NEWMESSAGEITEM=1;
		final int NEWGROUP=2;

		@Override
		public void OnReceiveFullNameResponse(String fullName) {

		}

		@Override
		public void OnReceiveBalanceResponse(String balance) {

		}

		@Override
		public void OnReceiveRateResponse(String rate) {

		}

		/**
		 * extraFields must be the XmppMessage that was sent. Only the first row whose jid equals
		 * its participant is updated; the loop stops at that match. If no row matches, the list is
		 * still refreshed.
		 */
		@Override
		public void OnReceiveSmsMessageResponse(WebservicesResponse webservicesResponse, Object extraFields) {
			try{	
					XmppMessage xmppMessage = (XmppMessage) extraFields;
					for (int i = 0; i < mAdapter.getCount(); i++) {
						if (xmppMessage.participant.equals(mAdapter.getItem(i).jid)){
							mAdapter.getItem(i).messageType = 3;
							// delivery is delivered only when the response id is "0", otherwise
							// undelivered. getView shows the delivered icon just for delivered.
							if (webservicesResponse.id.equals("0")) {
								mAdapter.getItem(i).delivery = XmppMessage.MESSAGE_DELIVERD;
							}
							else {
								mAdapter.getItem(i).delivery = XmppMessage.MESSAGE_UNDELIVERD;
							}
							break;
					}
				}
			
				// This callback may arrive off the UI thread, so the refresh is posted instead of
				// calling the adapter directly.
				notifyDataSetChanged();
			} catch (Exception exc) {
				// Any failure here, such as a cast error, a null participant or a null response
				// id, is logged and passed to CrashedHandler.
				Log.d("com.solneVio", ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);

			}
		}

		@Override
		public void OnReceiveCountriesResponse(ArrayList<Country> countries) {

		}

		@Override
		public void OnReceiveOperatorsResponse(ArrayList<Operator> Operators) {

		}

		@Override
		public void OnReceiveProductsResponse(ArrayList<Product> Products) {

		}

		@Override
		public void OnReceiveTopupResponse(WebservicesResponse TopupResponse,Object TopupExtraFields) {

		}

		@Override
		public void OnReceivevoucherRechargeResponse(WebservicesResponse TopupResponse,Object TopupExtraFields) {

		}

		@Override
		public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object extraFields) {

		}

		@Override
		public void OnReceiveAliasResponse(String alias) {

		}

		@Override
		public void OnReceiveVersionUpToDateResponse(VersionUpToDateResponse versionWebservicesResponse) {

		}

		@Override
		public void onLocationImageDownloaded() {

		}

		@Override
		public void OnReceiveAccountInfoResponse(ProfileInfoResponse ProfileInfoResponse) {

		}

		@Override
		public void OnReceiveUpdateInfoResponse(Boolean Status) {

		}

	}

	/**
	 * Serves rows from recentChats, which is either the fragment's full list or a filtered list
	 * from ItemFilter. Only a weak reference to the fragment is kept, and getView and the filter
	 * reach back through it.
	 */
	public static class RecentChatAdapter extends BaseAdapter implements Filterable {

		private ArrayList<RecentChats> recentChats = new ArrayList<RecentChats>();
		private ItemFilter mFilter = new ItemFilter();
		private final WeakReference<RecentChatListFragment> recentChatListFragment;

		public RecentChatAdapter(RecentChatListFragment recentChatListFragment) {
			this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
            
		}

		/**
		 * Keeps the given list by reference and refreshes the rows straight away.
		 */
		public void updateRecentChats(ArrayList<RecentChats> messages) {
			this.recentChats = messages;
			RecentChatAdapter.this.notifyDataSetChanged();
		}

		/**
		 * Unlike the remove methods this does not refresh, so the caller must call
		 * notifyDataSetChanged afterwards.
		 */
		public void add(RecentChats message) {
			recentChats.add(message);
		}

		public void remove(int postion) {
			recentChats.remove(postion);
			notifyDataSetChanged();
		}

		public void remove(RecentChats message) {
			recentChats.remove(message);
			notifyDataSetChanged();
		}

		public boolean isEmpty() {
			return recentChats.isEmpty();
		}

		public List<RecentChats> getArray() {
			return recentChats;
		}

		public int getCount() {
			return recentChats.size();
		}

		public RecentChats getItem(int position) {
			return recentChats.get(position);
		}

		/**
		 * The id is just the row's position, so it changes whenever the list is filtered or
		 * reloaded.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;
			try {
				// Inflates a row and its ViewHolder only when no recycled view is passed in;
				// recycled rows reuse the holder stored in the tag, which avoids repeated
				// findViewById calls.
				if (rowView == null) {
					LayoutInflater inflater = (LayoutInflater) recentChatListFragment.get().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView = inflater.inflate(R.layout.recent_chat_item, parent, false);
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.contactName = (TextView) rowView.findViewById(R.id.contact_name);
					viewHolder.msg = (TextView) rowView.findViewById(R.id.contactMsg);
					viewHolder.unReadMsgNumber = (TextView) rowView.findViewById(R.id.unReadMsgNumber);
					viewHolder.date = (TextView) rowView.findViewById(R.id.msgDate);
					viewHolder.directIndicatorImage = (ImageView) rowView.findViewById(R.id.direction);
					viewHolder.muteIcon = (ImageView) rowView.findViewById(R.id.mute);

					// store the holder with the view.
					rowView.setTag(viewHolder);
				}

				ViewHolder holder = (ViewHolder) rowView.getTag();
				RecentChats recentChat = getItem(position);

				// Any delivery value other than delivered shows the undelivered icon.
				if (recentChat.delivery==XmppMessage.MESSAGE_DELIVERD){
					holder.directIndicatorImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.msg_dir_out_deliv));
				}else{
					holder.directIndicatorImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.msg_dir_out_undeliv));
				}
				
				// The row title is the jid with a leading "+", while ItemFilter matches on name
				// and last message instead.
				holder.contactName.setText("+" + recentChat.jid);
				holder.msg.setText(recentChat.messageBody);
				
				Date chatDate = recentChat.date;
				
				String result = Utils.compareWithCurrentDate(chatDate);
				// Chats from today show only the time, for example 3:05 PM.
				if (result.trim().equals("Today")){
					SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
					holder.date.setText(formatterTime.format(chatDate.getTime()));
				} else if (result!=""){
					holder.date.setText("Yesterday");
				}else{
				
					// This branch formats the full date as day/month/year, for example 07/03/2014.
					SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
					holder.date.setText(formatter.format(chatDate.getTime()));
				     
				}
						
			} catch (Exception exc) {
				// An error in one row is logged and the view is still returned, possibly only
				// partly filled.
				Log.d("com.solneVio", ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);

			}
			return rowView;
		}

			
		static class ViewHolder {
			public TextView				contactName;
			public TextView				msg;
			public TextView				unReadMsgNumber;
			public TextView				date;
			public ImageView			directIndicatorImage;
			public ImageView			muteIcon;
		}

		@Override
		public Filter getFilter() {
			return mFilter;
		}

		/**
		 * performFiltering runs on the Filter's worker thread and reads the fragment's full list;
		 * publishResults runs on the UI thread and swaps in the result.
		 */
		private class ItemFilter extends android.widget.Filter{
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();

				ArrayList<RecentChats> list = recentChatListFragment.get().recentChats;

				int count = list.size();
				final ArrayList<RecentChats> nlist = new ArrayList<RecentChats>(count);

				String filterableString;

				// An empty or null constraint returns the fragment's list itself, which restores
				// every row.
				if (constraint == null || constraint.length() == 0) {
					results.count = list.size();
					results.values = list;
				} else {
					for (int i = 0; i < count; i++) {
						// Matches against the lowercased name and last message joined by a space.
						// For example, the query "ann" keeps a chat named "Anna" whose last
						// message is "Hi", because "anna hi" contains it. A null name or
						// lastMessage throws here.
						filterableString = list.get(i).name.toLowerCase() + " " + list.get(i).lastMessage.toLowerCase();
						if (filterableString.contains(constraint)) {
							nlist.add(list.get(i));
						}
					}
					results.values = nlist;
					results.count = nlist.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Replaces the adapter's list with the filter result, which is the fragment's own
				// list when the filter is empty.
				recentChats = (ArrayList<RecentChats>) results.values;
				notifyDataSetChanged();
			}
			
		}

	}

}

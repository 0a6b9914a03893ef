/*
 * Shows the user's recent conversations in a list hosted by a single-fragment activity. On resume,
 * the list fragment loads every RecentChats record on a background thread and posts the result
 * back through its Handler. The adapter's list is then swapped, and the scroll position is kept in
 * static fields. Tapping a row opens ChatFragment, asking first to attach content pending in
 * BlaBlaHome. Long-pressing offers deleting one conversation or all of them, and web-service
 * delivery callbacks update a row's delivery state before a posted refresh.
 */
package solnevio.com.voice.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import solnevio.com.voice.utilities.EmojiUtils;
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
import java.util.List;

public class RcentChatFragment extends SherlockFragmentActivity 
{
	public final static String MethodTag = "RcentChatFragment , Method==> ";
	public final static String ExceptionTag = "RcentChatFragment , Exception==> ";
	public static EmojiUtils emojiUtils;
	static boolean isGroip;


	/**
	 * List fragment that owns the loaded chat list, the adapter and the Handler that moves
	 * background results onto the thread that created the fragment; it also receives
	 * WebserviceListener callbacks, of which only the SMS response changes anything.
	 */
	public static class RecentChatListFragment
	extends SherlockListFragment implements WebserviceListener {

		public ListView listView;
		/**
		 * Full list last loaded by AdapterThread; ItemFilter always filters from this list, not
		 * from the adapter's current, possibly filtered, copy.
		 */
		public ArrayList<RecentChats> recentChats = new ArrayList<RecentChats>();

		public final static int MENU_ITEM_DELETE_RAW = 1;
		public final static int MENU_ITEM_DELETE_ALL = 2;
		public final static int MENU_ITEM_DELETE_GROUP = 3;
		public final static int MENU_ITEM_PRIVATE_CHAT = 4;

		private final Handler handler = new Handler();
		/**
		 * Shared by every instance because they are static; -1 means no position is known, and
		 * SetAdapterRunnable only restores the scroll when the value is zero or more.
		 */
		public static int savedPosition = -1;
		public static int savedListTop=0;

		DataBaseCreator db = BlaBlaApplication.getDataBaseCreator();	
		public RecentChatAdapter mAdapter;

		final int NEWMESSAGEITEM = 1;
		final int NEWGROUP = 2;

		RelativeLayout emptyView;
		
		
		/**
		 * Set while an AdapterThread is loading so repeated setAdapter calls start at most one
		 * load at a time; the thread clears it before posting its result.
		 */
		public boolean setAdapter = false;
		String mCurFilter;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.recent_chat_fragment, container, false);

			return v;
		}
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			emptyView=(RelativeLayout)view.findViewById(R.id.emptyView);
			
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The empty view is looked up in onViewCreated, so it exists here, and the ListView
			// shows it whenever the adapter has no rows.
			getListView().setEmptyView(emptyView);
			setHasOptionsMenu(true);
			getListView().setCacheColorHint(0);

			 // ListView.setFriction exists only from API 11, so older devices keep the default
			 // fling friction.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			        getListView().setFriction(0.01f);
			    }
			getListView().setScrollingCacheEnabled(false);


			// Register the list for context menus
			registerForContextMenu(getListView());
			// Restores the scroll position that onSaveInstanceState wrote, overwriting whatever
			// the static fields held.
			if (savedInstanceState != null) {

				savedListTop = savedInstanceState.getInt("savedListTop");
				savedPosition = savedInstanceState.getInt("savedPosition");
			}

			mAdapter=new RecentChatAdapter(this);

			setListAdapter(mAdapter);		
			listView=getListView();			
		}

		/**
		 * Removing both posted runnables stops a pending load result or refresh from running
		 * against this destroyed fragment.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mAdapter = null;
			recentChats.clear();
			recentChats = null;
			handler.removeCallbacks(setAdapterRunnable);
			handler.removeCallbacks(notifyDataSetChanged);
			mAdapter = null;
			setAdapterRunnable = null;
			notifyDataSetChanged = null;
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {

			outState.putInt("savedPosition", savedPosition);
			outState.putInt("savedListTop", savedListTop);

			super.onSaveInstanceState(outState);
		}

		@Override
		public void onResume() {
			// Runs on every resume, so returning from a chat reloads the list and picks up
			// messages sent or received meanwhile.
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
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

			try {
				// Both action-bar items are added with empty titles, forced to always show and
				// then disabled, so they take space but cannot be tapped.
				MenuItem dummyItem = menu.add(100, MENU_ITEM_DELETE_ALL, Menu.NONE, "");	
				dummyItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
				MenuItem dummyItem2 = menu.add(102, MENU_ITEM_DELETE_GROUP,Menu.NONE, "");
				dummyItem.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
						);	
				dummyItem2.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);

				dummyItem.setEnabled(false);
				dummyItem2.setEnabled(false);

			}
			catch (Exception exc){
				Log.d("com.solneVio",ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			// Only MENU_ITEM_DELETE_RAW is handled, switching the home pager to the recent-chats
			// page; every id returns true, consuming the selection.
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

					// Records the scroll offset before leaving, so the reload that runs on the
					// next onResume can put the list back where it was.
					savedPosition = listView.getFirstVisiblePosition();
					View firstVisibleView = listView.getChildAt(0);
					savedListTop = firstVisibleView == null ? 0 : firstVisibleView.getTop();

					final RecentChats recentChat = mAdapter.getItem(position) ;
					final Intent chatIntent=new Intent(getActivity(),ChatFragment.class);
					// Any participantType but a contact's opens the chat with the isGroup extra set.
					if (recentChat
							.participantType==RecentChats.PARTICIPANT_TYPE_CONTACT)
					{
						chatIntent.putExtra("participant",recentChat.jid);  
					}
					else
					{
						chatIntent.putExtra("participant",recentChat.jid);
						chatIntent.putExtra("isGroup",true);						
					}
					// With no pending shared message, image or video the chat opens at once;
					// otherwise the user must confirm sharing with this contact first.
					if(BlaBlaHome.extraMessage==null && BlaBlaHome.extraImage==null && BlaBlaHome.extraVideo==null)
					{
						startActivity(chatIntent);
					}
					else
					{
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity()).create();
						alertDialog.setTitle("Confirmation");
						alertDialog.setMessage("Share with " + recentChat.name
								+ "?");
						alertDialog.setButton(
								getString(R.string.Dialog_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Only one pending item is attached, checked in the order
										// message, image, video, and each is cleared once used so
										// it is not shared again.
										if (BlaBlaHome.extraMessage != null) {
											chatIntent.putExtra(
													"ExtraMessage",
													BlaBlaHome.extraMessage);
											BlaBlaHome.extraMessage = null;
										}
										else if(BlaBlaHome.extraImage !=null)
										{
											
											String path=Utils.getPath(BlaBlaHome.extraImage) ;
											if(path==null){
											String imagePath = BlaBlaHome.extraImage.toString();
											if (imagePath.startsWith("file")) {
												imagePath = imagePath.substring(7);
											} else if (imagePath.startsWith("content")) {
												
												imagePath = imagePath.substring(9);
											}
											imagePath = imagePath.replaceAll("%20", " ");
											chatIntent.putExtra(
													"ExtraImage",
													imagePath);
											}
											else
											{
												chatIntent.putExtra(
														"ExtraImage",
														path);
											}
											BlaBlaHome.extraImage=null;
											
										}
										else if (BlaBlaHome.extraVideo !=null)
										{
											String videoPath=Utils.getPath(BlaBlaHome.extraVideo) ;
											chatIntent.putExtra(
													"ExtraVideo",
													videoPath);
											BlaBlaHome.extraVideo=null;
											
										}
										startActivity(chatIntent);
									}
								});
						alertDialog.setButton2(getString(R.string.Dialog_no),
								(DialogInterface.OnClickListener) null);
						alertDialog.show();
					}

				}
			}

			catch (Exception exc){
				Log.d("com.solneVio",ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}

		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {

			super.onCreateContextMenu(menu, v, menuInfo);

			// Both entries use group 0, which onContextItemSelected checks before acting on the
			// id.
			menu.add(0, MENU_ITEM_DELETE_RAW, 0, R.string.delete_convesation);
			menu.add(0, MENU_ITEM_DELETE_ALL, 0, R.string.delete_allConversation);
		}
		@Override
		public boolean onContextItemSelected(final android.view.MenuItem item) {
			try{
				// info.position is the row long-pressed in the list, read through the adapter, so
				// it indexes the adapter's current, possibly filtered, list.
				final AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				final RecentChats recentChat=mAdapter.getItem(info.position);


				if (item.getGroupId()==0){
					switch (item.getItemId()) {

					case MENU_ITEM_DELETE_RAW:
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity()).create();
						alertDialog
						.setTitle(R.string.delete_convesation);
						alertDialog
						.setMessage(getString(R.string.conferm_deleting_converstion));
						alertDialog.setButton(
								getString(R.string.Dialog_yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										BlaBlaApplication.getDataBaseCreator().deleteConversation(
												recentChat.jid);
										// The stored conversation is deleted for every
										// participantType, but the row and its record leave the
										// list only when it is not a group.
										if (recentChat
												.participantType != RecentChats.PARTICIPANT_TYPE_GROUP) {

											recentChat
											.delete();
											mAdapter.remove(mAdapter.getItem(info.position));
											mAdapter.notifyDataSetChanged();
										}
									}
								});
						alertDialog
						.setButton2(getString(R.string.Dialog_no),
								(DialogInterface.OnClickListener) null);
						alertDialog.show();

						break;

					case MENU_ITEM_DELETE_ALL:
						// Clears the stored conversations, deletes each RecentChats record, then
						// gives the adapter a fresh empty list so the empty view appears.
						alertDialog = new AlertDialog.Builder(getActivity()).create();
						alertDialog.setTitle(R.string.delete_allConversation);
						alertDialog.setMessage(getString(R.string.confirm_deleting_all_conversations));
						alertDialog.setButton(getString(R.string.Dialog_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BlaBlaApplication.getDataBaseCreator().deleteAllConversation();
								for (RecentChats chat : RecentChats.getAllRecentChats())
									chat.delete();
								mAdapter.updateRecentChats(new ArrayList<RecentChats>());
							}
						});
						alertDialog.setButton2(getString(R.string.Dialog_no), (DialogInterface.OnClickListener) null);
						alertDialog.show();
						break;

					default:
						break;
					}

				}

			}catch(Exception exc)
			{
				Log.d("com.solneVio",ExceptionTag, exc);
			}
			// Returns false for every item, including the two handled here.
			return false;
		}
		NotifyDataSetChanged notifyDataSetChanged;
		/**
		 * Safe to call from any thread: the single runnable is created lazily and posted to the
		 * Handler, so the adapter is refreshed on the Handler's thread.
		 */
		public void notifyDataSetChanged(){
			if (notifyDataSetChanged ==null)
			{
				notifyDataSetChanged = new NotifyDataSetChanged(this);

			}

			handler.post(notifyDataSetChanged);
		}

		SetAdapterRunnable setAdapterRunnable;

		public void setAdapter(){

			
			// Skips loading while a load is running, before the adapter exists, or when the
			// fragment is detached and has no activity.
			if ( !setAdapter && mAdapter != null && getActivity() != null ) {

				setAdapter = true;
				AdapterThread adapterThread = new AdapterThread(this);
				adapterThread.start();
				
			}
			
		}
		private final TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Blank text becomes null, which ItemFilter treats as no filter and answers with
				// the full list; other text is lowercased to match the lowercased name and message
				// it is compared with.
				mCurFilter = !TextUtils.isEmpty(s.toString()) ? s.toString() : null;

				if(mCurFilter != null)

					mAdapter.getFilter().filter(mCurFilter.toLowerCase());

				else

					mAdapter.getFilter().filter(mCurFilter);


			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after){}

			public void afterTextChanged(Editable s){}
		};
		@Override
		public void OnReceiveFullNameResponse(String fullName) {
		}
		@Override
		public void OnReceiveBalanceResponse(String balance) {
		}

		@Override
		public void OnReceiveOperatorsResponse(ArrayList<Operator> operator) {
		}

		@Override
		public void OnReceiveCountriesResponse(ArrayList<Country> country) {
		}

		@Override
		public void OnReceiveRateResponse(String rate) {
		}

		@Override
		public void OnReceiveAliasResponse(String modifyAliasWebservicesResponse) {
			
		}

		@Override
		public void OnReceiveBlaBlaTopupResponse(
				WebservicesResponse customerTransferBalanceWebservicesResponse,
				Object extraFields) {
			
		}
		@Override
		public void OnReceiveSmsMessageResponse(WebservicesResponse newMessageArrivedWebservicesResponse,Object extraFields){
			try{
				XmppMessage xmppMessage=(XmppMessage) extraFields;

				// Updates only the first row whose jid equals the message participant; a response
				// id of "0" marks it delivered, any other id undelivered.
				for (int i=0;i<mAdapter.getCount();i++){
					if(xmppMessage.participant.equals(mAdapter.getItem(i).jid)){

						mAdapter.getItem(i).messageType=3;
						if(newMessageArrivedWebservicesResponse.id.equals("0"))
							mAdapter.getItem(i).delivery=XmppMessage.MESSAGE_DELIVERD;
						else mAdapter.getItem(i).delivery=XmppMessage.MESSAGE_UNDELIVERD;


						break;
					}

				}      
				notifyDataSetChanged();

			} catch (Exception exc) {
				Log.d("com.solneVio",ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}
		}


		@Override
		public void OnReceiveVersionUpToDateResponse(
				VersionUpToDateResponse versionWebservicesResponse) {
			
		}
		@Override
		public void onLocationImageDownloaded() {

		}
		/**
		 * Reads all RecentChats off the UI thread, then hands the result to SetAdapterRunnable
		 * through the fragment's Handler.
		 */
		private static class AdapterThread extends Thread{

			private RecentChatListFragment recentChatListFragment;
		
			public AdapterThread(RecentChatListFragment recentChatListFragment){
				this.recentChatListFragment = recentChatListFragment;
			}
			@Override
			public void run() {
				// If loading throws, recentChats keeps its earlier value, and the flag below is
				// still cleared so a later setAdapter can try again.
				try {
					recentChatListFragment.recentChats = RecentChats.getAllRecentChats();
				} catch (Exception exc) {
					Log.d("com.solneVio", ExceptionTag, exc);
					CrashedHandler.handle(BlaBlaApplication.context);
				}			
				recentChatListFragment.setAdapter = false;
				if (recentChatListFragment.setAdapterRunnable == null) {
					recentChatListFragment.setAdapterRunnable = new SetAdapterRunnable(recentChatListFragment);
				}
				
				recentChatListFragment.handler.post(recentChatListFragment.setAdapterRunnable);
			
			}
		}
		/**
		 * Holds the fragment weakly so a queued post does not keep it alive; any exception, a
		 * cleared reference included, is logged and the update dropped.
		 */
		private static class SetAdapterRunnable implements Runnable{

			WeakReference<RecentChatListFragment> recentChatListFragment;
		
			public SetAdapterRunnable(RecentChatListFragment recentChatListFragment){
				this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
			}
			@Override
			public void run() {
				try {
						
					if (recentChatListFragment.get().listView == null)
							recentChatListFragment.get().listView = recentChatListFragment.get().getListView();
					// The current scroll is captured before the list is replaced, because swapping
					// data can move the list, and it is restored afterwards.
					savedPosition = recentChatListFragment.get().listView.getFirstVisiblePosition();
					View firstVisibleView = recentChatListFragment.get().listView.getChildAt(0);
					savedListTop = firstVisibleView == null ? 0 : firstVisibleView.getTop();

					
					recentChatListFragment.get().mAdapter.updateRecentChats(recentChatListFragment.get().recentChats);
					recentChatListFragment.get().mAdapter.notifyDataSetChanged();
					
					if (savedPosition >= 0) 
						recentChatListFragment.get().listView.setSelectionFromTop(savedPosition, savedListTop);

					
				} catch (Exception exc) {
					Log.d("com.solneVio", ExceptionTag, exc);
				}
			}
		
		}
		/**
		 * Posted by notifyDataSetChanged so a refresh asked for from another thread runs on the
		 * Handler's thread.
		 */
		private static class NotifyDataSetChanged implements Runnable{

			WeakReference<RecentChatListFragment> recentChatListFragment;
		
			public NotifyDataSetChanged(RecentChatListFragment recentChatListFragment){
				this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
			}
			@Override
			public void run() {
				recentChatListFragment.get().mAdapter.notifyDataSetChanged();
			}
		
		}
		@Override
		public void OnReceiveProductsResponse(ArrayList<Product> products) {
			
		}
		@Override
		public void OnReceiveAccountInfoResponse(
				ProfileInfoResponse ProfileInfoResponse) {
			
		}
		@Override
		public void OnReceivevoucherRechargeResponse(
				WebservicesResponse voucherRechargeWebservicesResponse,
				Object extraFields) {
			
		}
		@Override
		public void OnReceiveUpdateInfoResponse(Boolean Status) {
			
		}
		@Override
		public void OnReceiveTopupResponse(
				WebservicesResponse extraFields,
				Object extraFields2) {
			
		}



	}


	/**
	 * The FragmentManager restores an existing fragment when the activity is recreated, so a new
	 * one is added only when the content slot is empty, never stacking two lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) {
             RecentChatListFragment list = new RecentChatListFragment();
             fm.beginTransaction().add(android.R.id.content, list).commit();

        }
    }

	/**
	 * Adapter whose backing list is replaced wholesale by updateRecentChats and by filter results
	 * rather than copied, so later changes to the passed list show in the rows.
	 */
	public static class RecentChatAdapter extends BaseAdapter  implements Filterable
	{
		
		private ArrayList<RecentChats> recentChats = new ArrayList<RecentChats>();
		
		private ItemFilter mFilter = new ItemFilter();
		
		private final WeakReference<RecentChatListFragment> recentChatListFragment;

		public RecentChatAdapter(RecentChatListFragment recentChatListFragment){
			this.recentChatListFragment = new WeakReference<RecentChatListFragment>(recentChatListFragment);
		}
		public void updateRecentChats(ArrayList<RecentChats> messages) {
			recentChats = messages;
			notifyDataSetChanged();		
		}

		/**
		 * Unlike remove, this does not notify the list, so callers must refresh afterwards.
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

		public boolean isEmpty(){
			return recentChats.isEmpty();
		}
		/**
		 * Returns the live backing list, not a copy.
		 */
		public List<RecentChats> getArray(){
			return recentChats;
		}


		@Override
		public int getCount() {
			return recentChats.size();
		}

		@Override
		public RecentChats getItem(int position) {
			return recentChats.get(position);
		}

		/**
		 * The id is just the position, so ids are not stable across reloads or filtering.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.
			View rowView = convertView;
			try
			{// When convertView is not null, we can reuse it directly, there is no need
				// to reinflate it. We only inflate a new View when the convertView supplied
				// by ListView is null.
				if (rowView== null ) {	   

					LayoutInflater inflater = (LayoutInflater) recentChatListFragment.get().getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					rowView= inflater.inflate(R.layout.recent_chat_item , parent, false);
					// Use a ViewHolder and store references to children in it to avoid repeated lookups
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.contactName = (TextView) rowView.findViewById(R.id.contact_name);					
					viewHolder.msg = (TextView) rowView.findViewById(R.id.contactMsg);
					viewHolder.unReadMsgNumber = (TextView) rowView.findViewById(R.id.unReadMsgNumber);
					viewHolder.date = (TextView) rowView.findViewById(R.id.msgDate);
					viewHolder.directIndicatorImage = (ImageView) rowView.findViewById(R.id.direction);
					viewHolder.muteIcon = (ImageView) rowView.findViewById(R.id.mute);

					rowView.setTag(viewHolder);
				}

		// Fill Data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		RecentChats recentChat = getItem(position);
		// Any state other than MESSAGE_DELIVERD, undelivered included, gets the undelivered arrow.
		if(recentChat.delivery==XmppMessage.MESSAGE_DELIVERD)
			holder.directIndicatorImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.msg_dir_out_deliv));
		else 			holder.directIndicatorImage.setImageBitmap(BlaBlaHome.getImageManager().getBitmap(R.drawable.msg_dir_out_undeliv));

		// The title is the jid with a plus sign in front, not the chat's name.
		holder.contactName.setText("+"+recentChat.jid);
		holder.msg.setText(recentChat.messageBody);

		// Get date
		Date chatDate= recentChat.date;
		// The comparison helper's text picks the label: "Today" after trimming shows the time in
		// the "h:mm a" pattern, such as 3:05 PM; the next branch shows Yesterday; the last shows
		// the date in day/month/four-digit-year form.
		String result=Utils.compareWithCurrentDate(chatDate);


		if (result.trim().equals("Today")){

			SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");


			holder.date.setText(formatterTime.format(chatDate.getTime()));

		}
		else if(result !="") {
			holder.date.setText("Yesterday");
		}
		else{

			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

			holder.date.setText(formatter.format(chatDate.getTime()));
		}}
			catch(Exception exc)
			{
				Log.d("com.solneVio",ExceptionTag, exc);
				CrashedHandler.handle(BlaBlaApplication.context);
			}
		return rowView;
	}

	

	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * Filters against the fragment's full list, so narrowing and then widening a search always
	 * starts from every loaded chat.
	 */
	private class ItemFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();

			ArrayList<RecentChats> list = recentChatListFragment.get().recentChats;
			int count = list.size();
						
			final ArrayList<RecentChats> nlist = new ArrayList<RecentChats>(count);
			if (constraint == null || constraint.length() == 0) {
				
				results.count = list.size();
				results.values = list;
				
			}else{
				for (int i = 0; i < count; i++) {
					// Each chat is matched on its lowercased name and last message joined by a
					// space: name "Anna" with message "Hi" gives "anna hi", which the constraint
					// "na h" matches.
					String body = list.get(i).name.toLowerCase() + " " + list.get(i).lastMessage.toLowerCase();
					if (body.contains (constraint)) 
						nlist.add(list.get(i));
				}   
				results.values = nlist;
				results.count = nlist.size();
		
			}
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Makes the filtered list the adapter's backing list until the next filter result or
			// updateRecentChats replaces it.
			recentChats = (ArrayList<RecentChats>) results.values;
			
		
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		public TextView contactName;
		public TextView msg;
		public TextView date;
		public TextView unReadMsgNumber;
		public ImageView directIndicatorImage;
		public ImageView muteIcon;
	}
}}

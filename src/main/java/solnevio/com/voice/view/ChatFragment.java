/*
 * Displays and sends the SMS conversation with one phone number, inside a screen that also hosts a
 * sliding menu of recent chats. History is read from the database on a DrawChatHistoryThread,
 * which builds the rows with getConversation and posts them to adapterHandler. That handler is the
 * single path by which background work reaches ChatsAdapter and the ListView: history loads, new
 * rows, status changes, keyboard, counter and title-bar updates all arrive as message codes.
 * Sending passes through a confirmation dialog and the SMS controller. The result comes back
 * through OnReceiveSmsMessageResponse, which updates the matching row's delivery status by its
 * xmppId.
 */
package solnevio.com.voice.view;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.ActivityStatus;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.RecentChats;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.model.XmppMessage;
import solnevio.com.voice.utilities.CollapsibleMenuUtils;
import solnevio.com.voice.utilities.ConnectionDetector;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.LayoutManager;
import solnevio.com.voice.utilities.MyLinearLayout;
import solnevio.com.voice.utilities.RoundedImageView;
import solnevio.com.voice.utilities.Utils;
import solnevio.com.voice.utilities.ViewHolders.ChatMessageViewHolder;
import solnevio.com.voice.utilities.ViewHolders.DateViewHolder;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChatFragment extends MainActivities implements View.OnClickListener,
		TextWatcher, MyLinearLayout.Listener, ActivityStatus, View.OnLongClickListener, android.view.View.OnTouchListener {
	static final int PICK_CONTACT = 1000;
	/**
	 * Context-menu item ids. They are matched only in onContextItemSelected, so sharing the value
	 * 3 with MAINOPTION, which goes through onOptionsItemSelected, does not clash.
	 */
	public static final int MENU_ITEM_DELETE_MESSAGE = 1;
	public static final int MENU_ITEM_COPY_MESSAGE = 3;
	public static final int MAINOPTION = 3;

	public static final int SUB_MENU_BLABLA_TO_BLABLA = 4;
	public static final int SUB_MENU_BLABLA_TO_PHONE = 6;
	public static final int SUB_MENU_PHONE_TO_PHONE = 7;
	static final int contact_Picker_Image = 5;
	static final int contact_Picker_Audio = 6;
	static final int contact_Picker_Video = 7;
	static final int contact_Picker_VoiceMessage = 8;
	static final int contact_Picker_Location = 9;
	static final int contact_Picker_Vcard = 10;
	static final int handleShowTyping = 10;
	static final int handleHideTyping = 11;
	static final int handleShowToastMessage = 15;
	static final int handleDrawChatHistory = 16;
	static final int handleSetListSlelection = 17;
	static final int handleFillInChatBarView = 18;
	static final int handleStopTyping = 19;
	static final int handleShowSMSLayout = 20;
	static final int handleHideSMSLayout = 21;
	static String actVideoBath;
	public static final String ExceptionTag = "ChatFragment , Exception==> ";
	public static final String MethodTag = "ChatFragment , Method==> ";
	/**
	 * Message codes for adapterHandler. Every code that AdapterHandler.handleMessage switches on
	 * must differ from every other code in that switch, or two cases would collide.
	 */
	public static final int updateForMessage = 0;
	public static final int updateForAckMessage = 1;
	public static final int updateForDliveryMessage = 2;
	public static final int updateForDownloadStatus = 3;
	public static final int updateForUploadStatus = 4;
	public static final int updateForDownloadComplete = 5;
	public static final int updateForUploadComplete = 6;
	/**
	 * Created while the activity is being constructed, so it binds to the main thread's looper.
	 * Posting through it is how other threads get list and view changes onto the UI thread.
	 */
	AdapterHandler adapterHandler = new AdapterHandler(this);
	public static final int notifyDataSetChanged = 7;
	public static final int showKeyboard = 8;
	public static final int hideKeyboard = 9;
	public static DisplayMetrics displayMetrics;

	public ListView listView;
	public ChatsAdapter mAdapter;
	ImageButton sendButton;
	ImageButton recentButton;
	EditText mSendText;
	SimpleDateFormat comparedFormat = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Time label under each bubble, for example "3:07 PM". formatterDate is the fallback text for
	 * date separators when Utils.compareWithCurrentDate returns an empty string.
	 */
	public static SimpleDateFormat formatterTime = new SimpleDateFormat("h:mm a");
	public static SimpleDateFormat formatterDate = new SimpleDateFormat("EE, dd MMMM yyyy");
	Animation toLeftAnimation;
	Animation toRightAnimation;
	Animation openRecordAnimation;
	Animation closeRecordAnimation;
	Animation toUpAnimation;
	Animation toDownAnimation;
	TextView noMoreMessagesTextView;
	TextView barContactName;
	TextView smsCounter;
	TextView smsRate;
	View titleBarView;

	RelativeLayout contactInfo;

	Drawable keyboardDrawable;

	public String contactLastSeen;

	/**
	 * Static, so it outlives the instance. It is set when the keyboard is requested, and cleared
	 * on back press or when onSoftKeyboardShown reports the keyboard hidden.
	 */
	static boolean isKeyboardShowBefore = false;

	RelativeLayout normalMessage;
	ProgressBar loadMoreProgressBar;
	/**
	 * Static flag that onCreate and onNewIntent reset to false.
	 */
	static boolean getResult = false;
	public Bitmap participantIcon;
	public String participantNumber;

	public String participantName;
	DrawChatHistoryThread drawChatHistoryThread;
	/**
	 * The value openedSlidingMenu takes while the recent-chats menu is open. 0 means the
	 * conversation is showing. onPrepareOptionsMenu builds different items for each.
	 */
	public static int recentChatMenu = 1;
	public static MenuItem searchMenuItem;
	/**
	 * Static. It is true from onCreate or onResume until onPause.
	 */
	public static boolean isRunning = false;
	SlidingMenu sm;
	RecentChatSlidingMenu.RecentChatListFragment recentChatListFragment;
	int openedSlidingMenu = 0;
	public boolean isSMS = true;
	Animation hideSendButton;
	Animation showSendButton;
	Animation hidRecorder;
	Animation showRecorder;
	public final int CONTACT_ITEM = 15;
	public int loadMoreCounter = 0;
	/**
	 * A value of -1 or less makes handleSetListSlelection jump to the last row. A value of 0 or
	 * more restores that row, offset by savedListTop. updateForMessage overwrites it with the last
	 * visible position.
	 */
	public int savedPosition = -1;
	public int savedListTop = -1;
	private RelativeLayout smsLayout;

	int keyboardHeight = 0;
	/**
	 * Set by onNewIntent and consumed once by handleSetListSlelection, which closes the sliding
	 * menu after the list is positioned.
	 */
	boolean showMainScreen = false;

	/**
	 * Only the participant number is kept across re-creation. On restore, participantName is not
	 * re-read, and the number is used without the prefix stripping done for a fresh intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.e("com.solneVio", MethodTag + participantNumber + " onSaveInstanceState()");
		outState.putString("participant", participantNumber);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			Log.e("com.solneVio", MethodTag + " onCreate()");
			super.onCreate(savedInstanceState);
			setContentView(R.layout.chat_activity);
			// Everything below runs inside one try. A failure anywhere, such as a missing
			// "participant" extra, is logged and handed to CrashedHandler instead of propagating.
			getResult = false;

			// initialize must run before the listeners and list setup below, because they use the
			// views it looks up.
			initialize();
			isRunning = true;
			hideKeyboard();

			if (getIntent().hasExtra("isSms")) {
				isSMS = getIntent().getBooleanExtra("isSms", false);
			}

			if (savedInstanceState != null) {
				participantNumber = savedInstanceState.getString("participant");
			} else {
				participantNumber = getIntent().getStringExtra("participant");
				participantName = getIntent().getStringExtra("participantName");

				// The number is normalised to bare digits without an international prefix.
				// "0044123" loses "00" and becomes "44123", "0123" becomes "123", and "+44123"
				// becomes "44123". The "00" test has to come before the single "0" test, or
				// "0044123" would keep a leading zero.
				if (participantNumber.startsWith("00")) {
					participantNumber = participantNumber.substring(2);
				} else if (participantNumber.startsWith("0")) {
					participantNumber = participantNumber.substring(1);
				}
				if (participantNumber.startsWith("+")) {
					participantNumber = participantNumber.substring(1);
				}
				// With no name extra, the normalised number doubles as the display name.
				if (participantName == null) {
					participantName = participantNumber;
				}
			}

			listView.setFastScrollEnabled(false);
			listView.setVerticalScrollBarEnabled(false);
			// The adapter must exist before any history load: drawChatHistory returns without
			// starting a thread while mAdapter is null.
			mAdapter = new ChatsAdapter(this);

			// ListView.setFriction exists only from Honeycomb on. The low friction lets a fling
			// travel further through long histories.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				listView.setFriction(0.01f);
			}
			listView.setDivider(null);
			listView.setAdapter(mAdapter);
			listView.setSelector(R.drawable.transparent);

			// Long-pressing a row now calls onCreateContextMenu with that row's position in
			// menuInfo.
			registerForContextMenu(listView);

			displayMetrics = getResources().getDisplayMetrics();

			// Process.setThreadPriority(int) changes the calling thread, here the main thread, to
			// the highest priority value.
			android.os.Process.setThreadPriority(-20);

			toLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.to_left);
			toRightAnimation = AnimationUtils.loadAnimation(this, R.anim.to_right);
			openRecordAnimation = AnimationUtils.loadAnimation(this, R.anim.open_recorder_anim);
			closeRecordAnimation = AnimationUtils.loadAnimation(this, R.anim.close_record_anim);
			toUpAnimation = AnimationUtils.loadAnimation(this, R.anim.to_up_anim);
			toDownAnimation = AnimationUtils.loadAnimation(this, R.anim.to_down);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			keyboardDrawable = BlaBlaHome.getImageManager().getDrawable(R.drawable.keyboard);
			mSendText.setFocusableInTouchMode(true);
			// From here isSMS is true whatever the "isSms" extra held.
			isSMS = true;

			// Shows the SMS counter at its full budget of 160 characters left before any text is
			// typed. onTextChanged sends later updates in the same format.
			Message msg = new Message();
			msg.what = handleShowSMSLayout;
			msg.obj = 160 + "";
			adapterHandler.sendMessage(msg);

			// The listener is attached before the shared text is set. Setting that text therefore
			// fires onTextChanged and updates the counter for it.
			mSendText.addTextChangedListener(this);
			// Text shared into the app arrives in the composer, ready to send.
			mSendText.setText(getIntent().getStringExtra("ExtraMessage"));

			contactInfo.setOnClickListener(this);
			recentButton.setOnClickListener(this);

			getSupportActionBar().setCustomView(titleBarView);

			Log.d("com.solneVio", "ChatFragment , Method==> onCreate()");
			setBehindContentView(R.layout.recent_sliding_frame);

			sm = getSlidingMenu();
			sm.setSoundEffectsEnabled(true);
			sm.setShadowWidthRes(R.dimen.shadow_width);
			sm.setShadowDrawable(R.drawable.shadow);
			sm.setSecondaryShadowDrawable(R.drawable.secondry_shadow);
			sm.setBehindScrollScale(0.0f);
			sm.setMode(SlidingMenu.LEFT);
			sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
			sm.setFadeDegree(0.40f);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			setSlidingActionBarEnabled(false);

			FragmentManager fragmentManager = getSupportFragmentManager();
			// On a fresh start, the recent-chat list fragment is created into R.id.menu_frame.
			// After re-creation, the fragment manager has already restored it, so it is looked up
			// by container id rather than added a second time.
			if (savedInstanceState == null) {
				FragmentTransaction slidingMenuTransaction = fragmentManager.beginTransaction();

				recentChatListFragment = new RecentChatSlidingMenu.RecentChatListFragment();
				slidingMenuTransaction.replace(R.id.menu_frame, recentChatListFragment);
				slidingMenuTransaction.commit();
			} else {
				recentChatListFragment = (RecentChatSlidingMenu.RecentChatListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.menu_frame);
			}

			// Opening or closing the menu switches openedSlidingMenu. invalidateOptionsMenu then
			// makes onPrepareOptionsMenu rebuild the action bar for the new state: search while
			// open, call while closed.
			sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
				@Override
				public void onOpened() {
					openedSlidingMenu = recentChatMenu;
					invalidateOptionsMenu();
					hideKeyboard();

				}
			});

			sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					openedSlidingMenu = 0;
					hideKeyboard();
					invalidateOptionsMenu();
				}
			});

			hideKeyboard();

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}

	}

	/**
	 * The chat views live in the content layout. The recent button, contact area and name label
	 * live in the custom title bar, which onCreate later installs as the action bar's custom view.
	 */
	public void initialize() {
		titleBarView = getLayoutInflater().inflate(R.layout.inchat_title_bar, null);

		recentButton = (ImageButton) titleBarView.findViewById(R.id.recentButton);
		contactInfo = (RelativeLayout) titleBarView.findViewById(R.id.contact_info);
		barContactName = (TextView) titleBarView.findViewById(R.id.barContactName);

		smsLayout = (RelativeLayout) findViewById(R.id.smsLayout);
		smsCounter = (TextView) findViewById(R.id.smsCounter);
		smsRate = (TextView) findViewById(R.id.smsRate);

		listView = (ListView) findViewById(R.id.chat_list);

		sendButton = (ImageButton) findViewById(R.id.send);
		sendButton.setOnClickListener(this);
		mSendText = (EditText) findViewById(R.id.sendText);

		showRecorder = AnimationUtils.loadAnimation(this, R.anim.show_recorder);
		hidRecorder = AnimationUtils.loadAnimation(this, R.anim.hide_recorder);
		showSendButton = AnimationUtils.loadAnimation(this, R.anim.show_send_button);
		hideSendButton = AnimationUtils.loadAnimation(this, R.anim.hide_send_button);

		normalMessage = (RelativeLayout) findViewById(R.id.normalMessage_layout);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("com.solneVio", MethodTag + " onNewIntent()");
		super.onNewIntent(intent);
		
		// Makes the next handleSetListSlelection close the sliding menu, so the conversation, not
		// the recent list, is shown after the intent.
		showMainScreen = true;

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 10.
		notificationManager.cancel(10);
		getResult = false;
		String number = intent.getStringExtra("participant");

		// A different number reloads the whole history as a new participant and refreshes the
		// title bar. drawChatHistory starts no thread while an earlier load is still alive, so in
		// that case this reload does not happen. The same number only redraws rows and slides the
		// menu closed.
		if (!participantNumber.equals(number)) {
			participantNumber = number;
			intent.getBooleanExtra("isGroup", false);
			
			drawChatHistory(true);
			adapterHandler.sendEmptyMessage(handleFillInChatBarView);
			
		} else {
			mAdapter.notifyDataSetChanged();
			sm.showContent(true);
		}
	}

	@Override
	protected void onPause() {
		Log.e("com.solneVio", MethodTag + " onPause()");
		super.onPause();
		isRunning = false;

		// The keyboard is hidden 100 ms later through adapterHandler, using the decor view's
		// window token.
		adapterHandler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager im = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		}, 100);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		try {
			hideKeyboard();
			Log.e("com.solneVio", MethodTag + " onResume()");
			super.onResume();

			// The removal runs on every resume.
			BlaBlaApplication.getUserController().removeMainActivities(this);

			isRunning = true;
			startService(new Intent(this, BlaBlaService.class));
			
			// Reloads history on each resume, with newParticipant false. This only starts a load
			// if none is running.
			drawChatHistory(false);
			adapterHandler.sendEmptyMessage(handleFillInChatBarView);
			

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}

	}

	@Override
	public void onDestroy() {
		Log.e("com.solneVio", "OnDestroy ahoooo ()");
		super.onDestroy();
		// release all objects
		destroyAllRefrencies();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(0, MENU_ITEM_DELETE_MESSAGE, 0, "Delete");
		menu.add(0, MENU_ITEM_COPY_MESSAGE, 0, "Copy");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position indexes ChatsAdapter rows, so the chosen row can be a date separator
		// rather than a message.
		XmppMessage myMessage = mAdapter.getItem(info.position);

		// Copy is offered for every content type but media, voice messages, locations and cards.
		if (myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_IMAGE
				|| myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_AUDIO
				|| myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_VIDEO
				|| myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_VOICE_MESSAGE
				|| myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_LOCATION
				|| myMessage.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_VCARD) {
			menu.removeItem(MENU_ITEM_COPY_MESSAGE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		try {
			final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final int realPosition = info.position;
			// Get the message
			final XmppMessage selectedMessage = mAdapter.getItem(realPosition);
			// Keeps the chosen row in the static tempMessage, which outlives this screen.
			tempMessage = selectedMessage;
			switch (item.getItemId()) {
			case MENU_ITEM_DELETE_MESSAGE:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.Confirmation).setMessage(R.string.delete_message_ques).setCancelable(false)
						.setPositiveButton(R.string.Dialog_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								selectedMessage.delete();
								
								// If the last row is deleted, the recent-chats entry must move to
								// the new latest message. Separators have a non-null stringDate,
								// so one step further back is taken past them. For rows [sepD1,
								// m1, sepD2, m2], deleting m2 at 3 finds sepD2 at 2 and uses m1 at
								// 1. For rows [sep, m1], deleting m1 at 1 finds only the
								// separator, so the recent entry is deleted.
								if (realPosition == mAdapter.getCount() - 1 && realPosition - 1 >= 0) {
									// this message is the last message. This
									// message will be delete , so we should be
									// get new latest message according to real
									// position.
									boolean getmessage = true;
									RecentChats recent = new RecentChats();
									XmppMessage beforeLastMessag = mAdapter.getItem(realPosition - 1);
									if (beforeLastMessag.stringDate != null) {
										if (realPosition - 2 >= 0) {
											beforeLastMessag = mAdapter.getItem(realPosition - 2);
										} else {
											recent.jid = participantNumber;
											recent.delete();
											getmessage = false;
										}
									}
									if (getmessage) {
										String body = beforeLastMessag.body;

										RecentChats recent2 = new RecentChats(beforeLastMessag.xmppId,
												beforeLastMessag.participant, participantNumber, body,
												beforeLastMessag.date, beforeLastMessag.deliveryStatus,
												beforeLastMessag.type, 0, RecentChats.PARTICIPANT_TYPE_CONTACT, 0, 0);
										recent2.update();
									}
								} else if (realPosition == mAdapter.getCount() - 1) {
									// The deleted row was the only row, so no message remains to
									// show among recent chats.
									RecentChats recent = new RecentChats();
									recent.jid = participantNumber;
									recent.delete();
								}

								// A separator directly before the deleted message is removed too.
								// Removing by index first is fine because removing the message,
								// which sits later in the list, does not shift that index. The first
								// row has nothing before it.
								if (realPosition - 1 >= 0) {
									XmppMessage beforeMessage = mAdapter.getItem(realPosition - 1);
									if (beforeMessage.stringDate != null) {
										mAdapter.remove(realPosition - 1);
									}
								}

								// Removed by object, not by index: if a separator was just
								// removed, the index of this message has already moved down by
								// one.
								mAdapter.remove(selectedMessage);
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.Dialog_no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				break;
			case MENU_ITEM_COPY_MESSAGE:
				// This is the android.text ClipboardManager, whose setText is deprecated; hence
				// the @SuppressWarnings on this method. Only text bodies reach this branch,
				// because onCreateContextMenu removes Copy for media-like types.
				ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				clipboard.setText(selectedMessage.body);
				break;
			}

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// The menu is cleared and rebuilt on every prepare, so exactly one state's items are
			// present. In content mode that is the call button. With the recent menu open it is a
			// search item wired to that fragment's textWatcher, and it is stored in the static
			// searchMenuItem.
			menu.clear();
			if (openedSlidingMenu == 0) {
				MenuItem contactmenu = menu.add(0, MAINOPTION, 2, "call");
				contactmenu.setIcon(R.drawable.call_incall);
				contactmenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else if (openedSlidingMenu == recentChatMenu) {
				searchMenuItem = CollapsibleMenuUtils.addSearchMenuItem(menu, false, recentChatListFragment.textWatcher,
						false);
			}

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			switch (item.getItemId()) {
			case MAINOPTION:
				// Places a call to the normalised number. The result is always false, and
				// exceptions are only logged, without CrashedHandler.
				BlaBlaApplication.getCallController().makeCall(participantNumber.trim());
				break;
			}
		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		}

		return false;
	}

	@Override
	public void onClick(View view) {
		try {

			// Both the up button and the title bar's recent button open or close the sliding menu.
			if (view.getId() == R.id.homeAsUp || view.getId() == R.id.recentButton) {
				sm.toggle();
			}

			if (view.getId() == R.id.sendText) {
				// While the composer is tapped, ALWAYS_SCROLL keeps the newest row visible when
				// the keyboard shrinks the list.
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				isKeyboardShowBefore = true;
				showKeyboard();
			} else {
				if (view.getId() == R.id.send) {

					// Text made only of spaces and line breaks counts as empty. "  \n " becomes ""
					// and nothing is sent. Other whitespace, such as tabs, is kept. Without a
					// network, a toast is shown and no dialog opens.
					if (mSendText.getText().toString().replaceAll("\\r|\\n", "").replaceAll(" ", "").equals("")) {
						return;
					} else if (!ConnectionDetector.checkNetworkAvailability()) {
						Toast.makeText(this, R.string.no_internet_connection, Toast.LENGTH_LONG).show();
						return;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.send_sms).setCancelable(false)
							.setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Sending happens only after the user confirms. Cancel leaves
									// the text in the composer.
									sendAction();
								}
							}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();

				}
				// Runs after the send button and after any other click except the composer itself.
				listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			}

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		}
	}

	/**
	 * Keyboard changes are queued on adapterHandler rather than done inline, so they run on the
	 * main thread after the current work. The show request is dropped while listView is null.
	 */
	public void showKeyboard() {
		if (listView != null) {
			adapterHandler.sendEmptyMessage(showKeyboard);
		}
	}

	public void hideKeyboard() {
		adapterHandler.sendEmptyMessage(hideKeyboard);
	}

	private void sendAction() {
		try {
			// The controller returns the outgoing message. It is shown at once through addMessage,
			// and its final status arrives later in OnReceiveSmsMessageResponse. Clearing the text
			// then fires onTextChanged, which resets the counter to "160".
			XmppMessage message = BlaBlaApplication.getSMSController().sendSms(participantNumber,
					mSendText.getText().toString());
			addMessage("", message);
			mSendText.setText("");

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
	}

	public void addMessage(String participant, XmppMessage xmppMessage) {
		try {
			if (mAdapter == null) {
				return;
			}
			// A date separator is needed when the list is empty or the new message falls on a
			// later calendar day than the last row, with times of day ignored. It is posted at the
			// front of the queue, so it is added before the message posted below, and before
			// anything else already waiting.
			if (mAdapter.isEmpty()
					|| Utils.getZeroTimeDate(xmppMessage.date).after(
							Utils.getZeroTimeDate(mAdapter.getItem(mAdapter.getCount() - 1).date))) {
				XmppMessage dateMessage = new XmppMessage();
				String stringDate = Utils.compareWithCurrentDate(xmppMessage.date);
				if (!stringDate.equals("")) {
					dateMessage.stringDate = stringDate;
				} else {
					dateMessage.stringDate = formatterDate.format(xmppMessage.date);
				}

				Message msg = new Message();
				msg.what = updateForMessage;
				msg.obj = dateMessage;
				adapterHandler.sendMessageAtFrontOfQueue(msg);
			}

			// The separator request above has already been queued before this check, so it can be
			// added without its message.
			if (listView == null) {
				return;
			}

			Message msg = new Message();
			msg.what = updateForMessage;
			msg.obj = xmppMessage;
			adapterHandler.sendMessage(msg);

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
			CrashedHandler.handle(BlaBlaApplication.context);
		}
	}

	/**
	 * Clearing the drawable's callback and the view's images drops the links between the drawable
	 * and this view.
	 */
	private void removeImageViewReferenceis(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		imageView.setImageDrawable(null);
		imageView.setBackgroundDrawable(null);
	}

	/**
	 * Runs from onDestroy. Setting mAdapter to null makes addMessage and drawChatHistory return
	 * early, and makes the handler's null-checked cases skip work. Any exception here is ignored.
	 */
	private void destroyAllRefrencies() {
		try {
			sendButton.setOnClickListener(null);
			mSendText.setOnClickListener(null);
			mSendText.addTextChangedListener(null);
			sm.setOnOpenListener(null);
		
			removeImageViewReferenceis(recentButton);
			removeImageViewReferenceis(recentButton);
			mAdapter = null;
		} catch (Exception e) {

		}
	}

	@Override
	public void onBackPressed() {
		isKeyboardShowBefore = false;
		Log.d("com.solneVio", MethodTag + " onBackPressed");
		Intent intent = new Intent(this, BlaBlaHome.class);
		startActivity(intent);
		finish();
	}

	public void fillInChatBarView() {
		try {
			Log.d("com.solneVio", MethodTag + "fillInChatBarView()");

			// The stored number has no "+", so it is added back for display: "44123" shows as
			// "+44123". The title bar then slides in with toLeftAnimation.
			barContactName.setText("+" + participantNumber);
			
			titleBarView.startAnimation(toLeftAnimation);

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		}

	}
	

	/**
	 * Builds list rows in cursor order, with a separator inserted after any row whose day is later
	 * than the next row's day, and after the last row. It peeks at the next row and then steps
	 * back, so the loop's own moveToNext still lands on that row. If rows come newest first, [m3
	 * day2, m2 day1, m1 day1] becomes [m3, sepD2, m2, m1, sepD1]. The caller reverses this, so
	 * each separator sits above its day. Errors are only logged. The rows gathered so far are
	 * returned, and the cursor is closed in every case.
	 */
	public static ArrayList<XmppMessage> getConversation(String contactNumber, Date date) {

		Cursor cursor = BlaBlaApplication.getDataBaseCreator().getConversation(contactNumber, null);

		ArrayList<XmppMessage> messages = new ArrayList<XmppMessage>();

		try {
			if (cursor.moveToFirst()) {
				do {
					ContentValues args = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(cursor, args);
					XmppMessage message = new XmppMessage(args);

					messages.add(message);
					
					if (cursor.moveToNext()) {
						Date previousDate = new Date(cursor.getLong(cursor.getColumnIndex(XmppMessage.FIELD_DATE)));
						cursor.getInt(cursor.getColumnIndex(XmppMessage.FIELD_READ));
						if (Utils.getZeroTimeDate(message.date).after(Utils.getZeroTimeDate(previousDate))) {
							XmppMessage dateMessage = new XmppMessage();
							String stringDate = Utils.compareWithCurrentDate(message.date);
							if (!stringDate.equals("")) {
								dateMessage.stringDate = stringDate;
							} else {
								dateMessage.stringDate = formatterDate.format(message.date);
							}
							messages.add(dateMessage);
						}
						cursor.moveToPrevious();
					} else {
						XmppMessage dateMessage = new XmppMessage();
						String stringDate = Utils.compareWithCurrentDate(message.date);
						if (!stringDate.equals("")) {
							dateMessage.stringDate = stringDate;
						} else {
							dateMessage.stringDate = formatterDate.format(message.date);
						}
						messages.add(dateMessage);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		} finally {
			cursor.close();
		}
		return messages;
		
	}

	public void drawChatHistory(boolean newParticipant) {
		try {

			// Only one load runs at a time. A call made while a DrawChatHistoryThread is alive is
			// dropped, including its newParticipant flag.
			if (drawChatHistoryThread == null || !drawChatHistoryThread.isAlive()) {
				if (mAdapter == null) {
					return;
				}
				drawChatHistoryThread = new DrawChatHistoryThread(this, newParticipant);
				drawChatHistoryThread.start();
			}
		} catch (Exception e) {
			Log.d("com.solneVio", ExceptionTag , e);
		}

	}

	@Override
	public void OnReceiveFullNameResponse(String fullNameWebservicesResponse) {

	}

	@Override
	public void OnReceivevoucherRechargeResponse(WebservicesResponse webservicesResponse, Object o) {

	}

	@Override
	public void OnReceiveAliasResponse(String aliasName) {

	}

	@Override
	public void OnReceiveBalanceResponse(String balanceWebservicesResponse) {

	}

	@Override
	public void OnReceiveRateResponse(String rateWebservicesResponse) {

	}

	public static XmppMessage tempMessage;

	/**
	 * Runs under the activity's lock. The list is searched from the end, where newly sent messages
	 * sit. Only the first match by xmppId is updated, and the redraw is posted through
	 * adapterHandler so it happens on the main thread.
	 */
	@Override
	public synchronized void OnReceiveSmsMessageResponse(WebservicesResponse webservicesResponse , Object xmppMessage) { 

		XmppMessage message = (XmppMessage)xmppMessage;
		// Response id "0" means delivered, "5" an insufficient balance, anything else failed.
		// getView shows delivered with sms_more and both failures with sms_failed.
		if (webservicesResponse.id.equals("0")) {
			message.deliveryStatus = XmppMessage.MESSAGE_DELIVERD;
		} else if (webservicesResponse.id.equals("5")) {
			message.deliveryStatus = XmppMessage.SMS_FAILED_INSUFFICIENT_BALANCE;
		} else {
			message.deliveryStatus = XmppMessage.MESSAGE_FAILED;
		}

		for (int i = mAdapter.getCount() - 1; i >= 0; i--) {
			if (message.xmppId.equals(mAdapter.getItem(i).xmppId)) {
				mAdapter.getItem(i).deliveryStatus = message.deliveryStatus;
				adapterHandler.sendEmptyMessage(notifyDataSetChanged);
				break;
			}
		}
	}

	@Override
	public void OnReceiveCountriesResponse(ArrayList<Country> result) {

	}

	@Override
	public void OnReceiveOperatorsResponse(ArrayList<Operator> result) {

	}

	@Override
	public void OnReceiveVersionUpToDateResponse(
			VersionUpToDateResponse versionWebservicesResponse) {

	}

	@Override
	public void OnReceiveProductsResponse(ArrayList<Product> result) {

	}

	@Override
	public void OnReceiveTopupResponse(WebservicesResponse webservicesResponse, Object o) {

	}

	@Override
	public void OnReceiveBlaBlaTopupResponse(WebservicesResponse webservicesResponse, Object o) {

	}

	@Override
	public void onAppClosed() {
		// finish is posted to the main looper, so it runs on the main thread whatever thread
		// reports the app closing.
		new Handler(getMainLooper()).post(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	@Override
	public void onSoftKeyboardShown(final boolean isShowing, final int keyboardHight) {
		// The height is stored in preferences only when the keyboard appears. Hiding it clears the
		// static flag instead.
		if (isShowing) {
			BlaBlaApplication.getBlaBlaPreferences().setKeyboardHight(keyboardHight);
		} else {
			isKeyboardShowBefore = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Counts SMS parts of 160 characters each. The counter shows what is left in the current part,
	 * plus the part count once more than one part is used. 0 characters shows "160". 160 shows
	 * "0". 200 becomes 40 after one pass, so it shows "120/2". 320 stops at 160 with 2 parts and
	 * shows "0/2". 321 shows "159/3".
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		try {
			Message msg = new Message();
			msg.what = handleShowSMSLayout;
			int stringSize = s.toString().length();
			int parts = 1;
			if (stringSize > 160) {
				while (stringSize > 160) {
					stringSize = stringSize - 160;
					parts = parts + 1;
				}
				msg.obj = ((160 - stringSize) + "/" + parts);
			} else {
				msg.obj = (160 - stringSize) + "";
			}
			adapterHandler.sendMessage(msg);

		} catch (Exception exc) {
			Log.d("com.solneVio", ExceptionTag, exc);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// NORMAL mode keeps the list from jumping to the bottom while the context menu is open.
		listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
		openContextMenu(v);
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The first touch on the composer turns on auto-scroll, asks for the keyboard, and swaps
		// the touch listener for the click listener, so later taps go through onClick. Returning
		// true consumes every touch on a view this is attached to.
		if (v.getId() == R.id.sendText) {
			listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			showKeyboard();
			mSendText.setOnTouchListener(null);
			mSendText.setOnClickListener(this);
		}
		return true;
	}

	/**
	 * Holds the rows for the ListView: messages, plus XmppMessage rows with stringDate set as day
	 * separators. Its references to the activity are weak, so the adapter does not keep a
	 * destroyed screen alive. add does not notify, so callers must call notifyDataSetChanged
	 * afterwards. The remove methods and updateMessages notify themselves.
	 */
	public static class ChatsAdapter extends BaseAdapter {
		WeakReference<Context> context;
		WeakReference<ChatFragment> chatFragment;
		LayoutInflater inflater;

		private ArrayList<XmppMessage> conversationMessages = new ArrayList<XmppMessage>();

		public static final int DATE_ITEM = 0;
		public static final int MESSAGE_ITEM = 1;

		public ChatsAdapter(ChatFragment chatFragment) {
			this.context = new WeakReference<Context>(chatFragment);
			this.chatFragment = new WeakReference<ChatFragment>(chatFragment);
			inflater = (LayoutInflater) context.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Keeps the given list itself rather than a copy. Later changes to that list show up in
		 * the adapter.
		 */
		public void updateMessages(final ArrayList<XmppMessage> messages) {
			conversationMessages = messages;
			notifyDataSetChanged();
		}

		public void add(final XmppMessage message) {
			conversationMessages.add(message);
		}

		/**
		 * Removes only the first unread section row.
		 */
		public void removeUnreadSection() {
			// Only the first row with contentType UN_READ_SECTION is removed. The loop stops
			// there, so the index shift from removal does not matter.
			for (int i = 0; i < conversationMessages.size(); i++) {
				if (conversationMessages.get(i).contentType == XmppMessage.UN_READ_SECTION) {
					remove(i);
					break;
				}
			}
		}

		public void remove(final int postion) {
			conversationMessages.remove(postion);
			notifyDataSetChanged();
		}

		public void remove(XmppMessage message) {
			conversationMessages.remove(message);
			notifyDataSetChanged();
		}

		@Override
		public boolean isEmpty() {
			return conversationMessages.isEmpty();
		}

	    /**
	     * Returns the live backing list. Changes through it bypass notifyDataSetChanged.
	     */
	    public List<XmppMessage> getArray(){
	        return this.conversationMessages;
	    }
		

		@Override
		public int getCount() {
			return conversationMessages.size();
		}

		@Override
		public XmppMessage getItem(final int position) {
			return conversationMessages.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			// The layout choice depends only on contentType. A separator therefore gets the date
			// layout as long as its contentType is neither a plain message nor an SMS.
			XmppMessage message = getItem(position);
			// Only plain and SMS messages are drawn as bubbles. Every other type, including
			// separators, uses the date layout.
			if (message.contentType != XmppMessage.MESSAGE_CONTENT_MESSAGE && message.contentType != XmppMessage.MESSAGE_CONTENT_TYPE_SMS) {
				return DATE_ITEM;
			}
			return MESSAGE_ITEM;
		}

		@Override
		public int getViewTypeCount() {
			// The ListView recycles views per type index. Only DATE_ITEM and MESSAGE_ITEM are
			// returned, so a recycled convertView always matches the layout its case expects.
			return 8;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {

				XmppMessage message = getItem(position);
				// Neighbours are passed to the LayoutManager helpers below, so a bubble's avatar
				// and spacing depend on the rows around it. They are null at the list's ends.
				XmppMessage nextMessage = (position != getCount() - 1) ? getItem(position + 1) : null;
				XmppMessage previousMessage = (position > 0) ? getItem(position - 1) : null;

				int itemType = getItemViewType(position);
				switch (itemType) {
				case DATE_ITEM:
					if (convertView == null) {
						convertView = inflater.inflate(R.layout.date_item, parent, false);

						convertView.setOnClickListener(null);
						convertView.setLongClickable(false);

						DateViewHolder dateViewHolder = new DateViewHolder();
						dateViewHolder.dateBubbleText = (TextView) convertView.findViewById(R.id.textChatDate);
						dateViewHolder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.dateLayout);

						convertView.setTag(dateViewHolder);
					}
					DateViewHolder dateViewHolder = (DateViewHolder) convertView.getTag();
					// Group and private-chat events reuse the centred date bubble to show their
					// own text. Every other row here shows stringDate.
					if (message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_CREATED
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_SUBJECT_CHANGED
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_IMAGE_CHANGED
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_JOINED
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_KICKED
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_GROUP_MEMBER_LEFT
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_DISABLE_PRIVATE_CHAT
							|| message.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_ENABLE_PRIVATE_CHAT) {
						dateViewHolder.dateBubbleText.setText(message.getEmojiText());

					} else {
						dateViewHolder.dateBubbleText.setText(message.stringDate);
					}

					RelativeLayout.LayoutParams dateBubbleLayout = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					// The first row gets an 8 dp top gap. Later separators get 10 dp, to space
					// them from the message above.
					if (position == 0) {
						dateBubbleLayout.setMargins(0, LayoutManager.dpToPx(8), 0, 0);
					} else {
						dateBubbleLayout.setMargins(0, LayoutManager.dpToPx(10), 0, 0);
					}
					dateBubbleLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
					dateBubbleLayout.addRule(RelativeLayout.BELOW, R.id.loadMoreButton);
					dateViewHolder.dateBubbleText.setLayoutParams(dateBubbleLayout);
					dateViewHolder.dateBubbleText.setPadding(LayoutManager.dpToPx(3), LayoutManager.dpToPx(2), LayoutManager.dpToPx(3), LayoutManager.dpToPx(2));

					break;

				case MESSAGE_ITEM:

					if (convertView == null) {
						convertView = inflater.inflate(R.layout.chat_item, parent, false);

						convertView.setLongClickable(true);

						ChatMessageViewHolder viewHolder = new ChatMessageViewHolder();

						viewHolder.messageBody = (TextView) convertView.findViewById(R.id.messageBody);

						viewHolder.messageLayout = (LinearLayout) convertView.findViewById(R.id.messageLayout);
						viewHolder.messageDateTextView = (TextView) convertView.findViewById(R.id.messageDate);

						viewHolder.senderImageView = (RoundedImageView) convertView.findViewById(R.id.senderAvatar);
						viewHolder.pendingIndicator = (ImageView) convertView.findViewById(R.id.pendingIndicator);
						viewHolder.privateImage = (ImageView) convertView.findViewById(R.id.private_image);
						viewHolder.memberName = (TextView) convertView.findViewById(R.id.memberItem);
						viewHolder.normalMessage = (RelativeLayout) convertView.findViewById(R.id.normalMessage_layout);

						convertView.setTag(viewHolder);
					}

					ChatMessageViewHolder holder = (ChatMessageViewHolder) convertView.getTag();
					LayoutManager.changeAvatarViewLayout(message, holder, nextMessage);
					LayoutManager.changeMessageBodyLayout(message, holder, previousMessage);
					LayoutManager.changeDateViewLayout(message, holder);
					LayoutManager.changePrivateForNormalMessage(message, holder);

					// Holders are reused across rows, so every field that varies is set on every
					// call, including the indicator's visibility in every branch below.
					holder.messageBody.setText(message.getEmojiText());
					holder.messageDateTextView.setText(formatterTime.format(message.date));

					holder.memberName.setVisibility(View.GONE);
					// Every bubble gets the logged-in account's photo as its avatar.
					holder.senderImageView.setImageBitmap(UserProfile.loggedInAccount.getPhoto());
					// Indicator rules: a delivered SMS shows sms_more and is clickable. An
					// undelivered SMS shows sms_more without a listener being set. A failed SMS,
					// including an insufficient balance, shows sms_failed. A pending message of
					// any other kind shows failed_message and is clickable. Everything else hides
					// the indicator.
					if (message.deliveryStatus == XmppMessage.MESSAGE_DELIVERD) {
						if (message.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_SMS) {
							holder.pendingIndicator.setVisibility(View.VISIBLE);
							holder.pendingIndicator.setMaxHeight(BlaBlaHome.dpToPx(45));
							holder.pendingIndicator.setMaxWidth(BlaBlaHome.dpToPx(60));
							holder.pendingIndicator.setImageResource(R.drawable.sms_more);
							holder.pendingIndicator.setOnClickListener(chatFragment.get());
						} else {
							holder.pendingIndicator.setVisibility(View.GONE);
						}
					} else if (message.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_SMS && message.deliveryStatus == XmppMessage.MESSAGE_UNDELIVERD) {
						holder.pendingIndicator.setVisibility(View.VISIBLE);
						holder.pendingIndicator.setMaxHeight(BlaBlaHome.dpToPx(45));
						holder.pendingIndicator.setMaxWidth(BlaBlaHome.dpToPx(60));
						holder.pendingIndicator.setImageResource(R.drawable.sms_more);
					} else if (message.contentType == XmppMessage.MESSAGE_CONTENT_TYPE_SMS && (message.deliveryStatus == XmppMessage.MESSAGE_FAILED || message.deliveryStatus == XmppMessage.SMS_FAILED_INSUFFICIENT_BALANCE)) {
						holder.pendingIndicator.setVisibility(View.VISIBLE);
						holder.pendingIndicator.setImageResource(R.drawable.sms_failed);
					} else if (message.type == XmppMessage.MESSAGE_TYPE_PENDING) {
						holder.pendingIndicator.setVisibility(View.VISIBLE);
						holder.pendingIndicator.setImageResource(R.drawable.failed_message);
						holder.pendingIndicator.setOnClickListener(chatFragment.get());
					} else {
						holder.pendingIndicator.setVisibility(View.GONE);
					}
				}

				// The entry animation plays once. updateForMessage sets the flag, and it is
				// cleared on the first draw, so scrolling back to the row does not replay it.
				// Incoming rows slide with toRightAnimation, all others with toLeftAnimation.
				if (message.showAnimation) {
					message.showAnimation = false;
					if (message.type == XmppMessage.MESSAGE_TYPE_INCOMING) {
						convertView.startAnimation(chatFragment.get().toRightAnimation);
					} else {
						convertView.startAnimation(chatFragment.get().toLeftAnimation);
					}
				}

			} catch (Exception exc) {
				// A failure while binding is only logged, and whatever convertView holds at that
				// point is still returned.
				Log.d("com.solneVio", ExceptionTag, exc);
			}
			return convertView;
		}

	}

	/**
	 * Keeps a strong reference to the activity for as long as the load runs. Its result is handed
	 * back only through adapterHandler.
	 */
	private static class DrawChatHistoryThread extends Thread {
		ChatFragment chatFragment;
		boolean newParticipant;

		public DrawChatHistoryThread(ChatFragment chatFragment, boolean newParticipant) {
			this.chatFragment = chatFragment;
			this.newParticipant = newParticipant;
		}

		public void run() {
			try {
				ArrayList<XmppMessage> messages;
				// A full load is done when the list is empty or the participant changed. Otherwise
				// the second row's date is passed along as well.
				if (chatFragment.mAdapter.isEmpty() || newParticipant) {
					messages = ChatFragment.getConversation(chatFragment.participantNumber, null);
				} else {
					messages = ChatFragment.getConversation(chatFragment.participantNumber, chatFragment.mAdapter.getItem(1).date);
				}
				// getConversation returns rows in cursor order with separators after each day.
				// Reversing puts each separator above its day's messages for display.
				Collections.reverse(messages);

				// This finds the index of the first UN_READ_SECTION row, or messages.size() if
				// there is none.
				int count = 0;
				// get the position of the unread section
				for (; count < messages.size(); count++) {
					if (messages.get(count).contentType == XmppMessage.UN_READ_SECTION) {
						break;
					}
				}

				Message message = new Message();
				message.obj = messages;
				message.what = ChatFragment.handleDrawChatHistory;
				// The list is handed to the main thread, which swaps it into the adapter in
				// handleDrawChatHistory.
				chatFragment.adapterHandler.sendMessage(message);
			} catch (Exception exc) {
				Log.d("com.solneVio", ExceptionTag, exc);
			}
		}
	}

	/**
	 * Runs every UI change requested from this screen, its callbacks and its worker threads on the
	 * main thread. It holds the activity only weakly.
	 */
	public static class AdapterHandler extends Handler {

		WeakReference<ChatFragment> chatFragment;

		public AdapterHandler(ChatFragment chatFragment) {
			this.chatFragment = new WeakReference<ChatFragment>(chatFragment);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Each message starts from NORMAL transcript mode. Cases that should auto-scroll
			// switch to ALWAYS_SCROLL themselves. A message for a collected screen is dropped.
			if (chatFragment.get() == null)
				return;
			// This reset happens before every case, so the modes set inside the cases are the ones
			// that last.
			chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
			switch (msg.what) {
			case updateForMessage:
				if (chatFragment.get() == null || chatFragment.get().mAdapter == null) {
					break;
				}
				// Taken before the add, so it describes what the user saw. The scroll test below
				// compares it with the count after the add.
				chatFragment.get().savedPosition = chatFragment.get().listView.getLastVisiblePosition();
				XmppMessage message = (XmppMessage) msg.obj;
				message.showAnimation = true;

				chatFragment.get().mAdapter.add(message);
				chatFragment.get().mAdapter.notifyDataSetChanged();
				// Scrolls to the new row when it is not incoming, or when the user was already at
				// the end. In the second case the last visible row was the old last item, count -
				// 2 once the new row is added.
				if (message.type != XmppMessage.MESSAGE_TYPE_INCOMING
						|| chatFragment.get().savedPosition == chatFragment.get().listView.getCount() - 2) {
					chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				}

				break;

			// An acknowledgement only copies the message type onto the first row with the same
			// xmppId, searching from the end.
			case updateForAckMessage:
				XmppMessage xmppMessage = (XmppMessage) msg.obj;
				for (int i = chatFragment.get().mAdapter.getCount() - 1; i >= 0; i--) {
					if (xmppMessage.xmppId.equals(chatFragment.get().mAdapter.getItem(i).xmppId)) {
						chatFragment.get().mAdapter.getItem(i).type = xmppMessage.type;
						chatFragment.get().mAdapter.notifyDataSetChanged();
						break;
					}
				}
				break;

			case updateForDliveryMessage:
				// A delivery update copies delivery status, type and read status onto the matching
				// row. An empty or missing list ends the case early.
				if (chatFragment.get().listView == null || (chatFragment.get().mAdapter == null || chatFragment.get().mAdapter.getCount() == 0)) {
					break;
				}

				xmppMessage = (XmppMessage) msg.obj;
				for (int i = chatFragment.get().mAdapter.getCount() - 1; i >= 0; i--) {
					if (xmppMessage.xmppId.equals(chatFragment.get().mAdapter.getItem(i).xmppId)) {
						chatFragment.get().mAdapter.getItem(i).deliveryStatus = xmppMessage.deliveryStatus;
						chatFragment.get().mAdapter.getItem(i).type = xmppMessage.type;
						chatFragment.get().mAdapter.getItem(i).readStatus = xmppMessage.readStatus;
						chatFragment.get().mAdapter.notifyDataSetChanged();
						break;
					}
				}

				break;

			case notifyDataSetChanged:
				Log.d("com.solneVio", "notifyDataSetChanged....");
				if (chatFragment.get() != null && chatFragment.get().mAdapter != null) {
					chatFragment.get().mAdapter.notifyDataSetChanged();
				}
				break;

			case handleFillInChatBarView:
				chatFragment.get().fillInChatBarView();
				break;

			case handleShowToastMessage:
				String messageToShow = (String) msg.obj;
				Toast.makeText(chatFragment.get().getApplicationContext(), messageToShow, Toast.LENGTH_SHORT).show();
				break;

			case showKeyboard:
				chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				isKeyboardShowBefore = true;
				CollapsibleMenuUtils.showKeyboard(chatFragment.get().mSendText);
				chatFragment.get().mSendText.requestFocus();
				break;

			case hideKeyboard:
				chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
				CollapsibleMenuUtils.hideKeyboard(chatFragment.get().mSendText);
				break;

			case handleDrawChatHistory:
				try {
					if (chatFragment.get() == null || chatFragment.get().listView == null) {
						return;
					}

					ArrayList<XmppMessage> messages = (ArrayList<XmppMessage>) msg.obj;

					chatFragment.get().mAdapter.updateMessages(messages);
					chatFragment.get().listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

					// Selection is posted as a separate message, so it runs after the list has
					// processed the new data set rather than during the swap.
					sendEmptyMessage(handleSetListSlelection);
				} catch (Exception exc) {
					Log.d("com.solneVio", ExceptionTag, exc);
				}
				break;

			case handleSetListSlelection:
				// A saved position restores that row at savedListTop pixels from the top. With -1
				// the view jumps to the last row, the newest message.
				if (chatFragment.get().savedPosition >= 0) {
					chatFragment.get().listView.setSelectionFromTop(chatFragment.get().savedPosition, chatFragment.get().savedListTop);
				} else {
					chatFragment.get().listView.setSelection(chatFragment.get().listView.getCount() - 1);
				}
				if (chatFragment.get().showMainScreen) {
					chatFragment.get().sm.showContent();
					chatFragment.get().showMainScreen = false;
				}

				break;
			case handleShowSMSLayout:
				// The text comes from onCreate or onTextChanged, such as "160" or "120/2". The
				// rate label is fixed text, and the counter layout is made visible each time.
				String lettersCount = (String) msg.obj;
				chatFragment.get().smsCounter.setText(lettersCount);
				chatFragment.get().smsRate.setText("USD $0.10");

				chatFragment.get().smsLayout.setVisibility(View.VISIBLE);
				break;

			case handleHideSMSLayout:
				// Clears the counter and removes its layout from the screen.
				chatFragment.get().smsCounter.setText("");
				chatFragment.get().smsLayout.setVisibility(View.GONE);

				break;

			}
			super.handleMessage(msg);
		}
	}
}

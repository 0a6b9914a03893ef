/*
 * Implements a phone dial pad as a fragment nested in an activity: key presses insert digits, "*",
 * "#" or "+" at the cursor of one shared number field, with a tone or vibration chosen from the
 * ringer mode. Every edit runs through afterTextChanged, which puts a leading "+" on the number,
 * asks the webservice controller for a call rate at some lengths and looks up a matching
 * address-book contact. Rate and balance answers arrive through the WebserviceListener callbacks
 * and are posted to the Handler before they touch views; the listener is registered in onStart and
 * removed in onStop. Static fields carry numbers in from other screens and are cleared once shown.
 */
package solnevio.com.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.AddressBookController;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Call;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.ConnectionDetector;
import solnevio.com.voice.utilities.CrashedHandler;
import solnevio.com.voice.utilities.Utils;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class KeypadFragment extends SherlockFragmentActivity {
	/**
	 * Last number worked out by afterTextChanged, without its leading "+", "0" or "00"; it is the
	 * value sent for rate and contact lookups.
	 */
	static String PhoneNumber;
	/**
	 * Number handed in from another screen; onStart shows it, requests its rate and sets it back
	 * to null so it is used once.
	 */
	public static String selectedNumber;
	/**
	 * Sent as the "participantName" extra of the SMS intent.
	 */
	static String participantName = null;
	public static final String MethodTag = "KeypadFragment , Method==> ";
	public static final String ExceptionTag = "KeypadFragment , Exception==> ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	// Only the superclass setup runs here.
    	super.onCreate(savedInstanceState);	    
    }
	
    @SuppressLint("NewApi")
	public static class Keypad extends SherlockFragment implements OnClickListener, WebserviceListener, TextWatcher {
	    /**
	     * Static so the static UpdateRateRunnable can read it; each onViewCreated replaces it with
	     * the field of the newest view.
	     */
	    public static EditText phoneNumberEditText;
	    private static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	    private static final int TONE_LENGTH_MS = 150;
	    private static final int TONE_RELATIVE_VOLUME = 200;
	    ToneGenerator toneGenerator;
	    private Vibrator vibrator;
	    private static final int VIBRATE_LENGTH_MS = 15;
	    /**
	     * Bound to the thread that builds the fragment; response callbacks post their view updates
	     * through it.
	     */
	    Handler handle = new Handler();
	    TextView rateTextView ,balanceTextView, contactNumber, contactName;
	    ImageButton contactPicker, smsButton, callButton, deleteButton;
	    ImageView contactImage;
	    LinearLayout contactInfoLayout;
	    /**
	     * Both runnables are made on first use and reused, each call overwriting the value they
	     * show.
	     */
	    UpdateBalanceRunnable updateBalanceRunnable;
	    UpdateRateRunnable updateRateRunnable;
	    
	    @Override
		public void onActivityCreated(final Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setHasOptionsMenu(true);
		}
	    
	    @Override
		public void onResume() {
			super.onResume();
			if(BlaBlaHome.ExraNumber != null){
				// "%2B" is the percent-encoded "+". Only that three-character prefix is removed.
				// ExraNumber is cleared once used, so a later resume keeps what the user typed or
				// picked.
				if(BlaBlaHome.ExraNumber.startsWith("%2B")){
					BlaBlaHome.ExraNumber = BlaBlaHome.ExraNumber.substring(3);
				}
				phoneNumberEditText.setText(BlaBlaHome.ExraNumber);
				BlaBlaHome.ExraNumber = null;
			}
		}

	    
	    @Override   
	    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {    	    	
	        final View v = inflater.inflate(R.layout.dialer, container, false);
	        return v;
	    }
	    
	    @Override
		public void onStart() {
			super.onStart();
			// Paired with the removal in onStop, so responses reach this fragment only while it is
			// started.
			BlaBlaApplication.getWebserviceController().addWebServiceViewListener(this);
			if (KeypadFragment.selectedNumber != null) {
				phoneNumberEditText.setText(KeypadFragment.selectedNumber);
				BlaBlaApplication.getWebserviceController().getRate(KeypadFragment.selectedNumber);
				// Puts the cursor after the last character so further key presses append.
				phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
				KeypadFragment.selectedNumber = null;				
			}			
		}
    	@Override
    	public void onStop() {
    		super.onStop();
    		// Without this the controller would keep calling a stopped fragment.
    		BlaBlaApplication.getWebserviceController().removeWebServiceViewListener(this);
    	}

    	@Override
    	public void onDestroyView() {
    		super.onDestroyView();
    		// The tone generator made with the view holds native audio resources.
    		if (toneGenerator != null)
    			toneGenerator.release();
    	}
    	
	    @SuppressWarnings("deprecation")
		@Override
	    public void onViewCreated(final View view, final Bundle savedInstanceState) {
    		// All view setup is in one try; if a lookup or cast fails, the views after it stay
    		// unbound and the exception goes to CrashedHandler.
    		try {
            	super.onViewCreated(view, savedInstanceState);
        	    callButton = (ImageButton) view.findViewById(R.id.callButton);
        	    smsButton = (ImageButton) view.findViewById(R.id.smsButton);
        	    contactPicker = (ImageButton) view.findViewById(R.id.contactPicker);
        	    contactPicker.setOnClickListener(this);
        	    smsButton.setOnClickListener(this);
        	    balanceTextView = (TextView) view.findViewById(R.id.balance);  
        	    contactName = (TextView) view.findViewById(R.id.contactName);
        	    contactNumber = (TextView) view.findViewById(R.id.contactNumber);
        	    contactInfoLayout = (LinearLayout) view.findViewById(R.id.contactInfoLayout);
        	    contactInfoLayout.setOnClickListener(this);
        	    contactImage = (ImageView) view.findViewById(R.id.contactImage);
        	    // Balance is shown with two decimals, for example "12.5" becomes "$12.50". A value
        	    // that is not a number shows "$--", as a balance response does.
        	    if((UserProfile.loggedInAccount.balance != null) && (!UserProfile.loggedInAccount.balance.equals(""))){
        	    	try {
        	    		balanceTextView.setText("$"+String.format("%.2f",Double.valueOf(UserProfile.loggedInAccount.balance)));
        	    	} catch (Exception e) {
        	    		balanceTextView.setText("$--");
        	    	}
        	    }        	    
        	    
        	    rateTextView = (TextView) view.findViewById(R.id.rateView);
        	    callButton.setOnClickListener(this);
        	    phoneNumberEditText = (EditText) view.findViewById(R.id.numberView);
        	    
        	    phoneNumberEditText.addTextChangedListener(this);
        	    // From API 11 the field takes text input type and selectable text; older releases
        	    // get no input type and are only made focusable.
        	    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
            		phoneNumberEditText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            		phoneNumberEditText.setTextIsSelectable(true);
            	} else {
            		phoneNumberEditText.setRawInputType(InputType.TYPE_NULL);
            		phoneNumberEditText.setFocusable(true);
            	}
        	    
        	    phoneNumberEditText.setOnTouchListener(new OnTouchListener() {
        	    	@SuppressWarnings("deprecation")
					@Override
        	    	public boolean onTouch(final View v, final MotionEvent event) {
        	    		switch(event.getAction())
		            	{
		            		case MotionEvent.ACTION_DOWN:
		            			// Maps the touch to a character on the first line, adding the
		            			// horizontal scroll so a scrolled field gives the right offset.
		            			Layout layout = ((EditText) v).getLayout();
		            		    float x = event.getX() + phoneNumberEditText.getScrollX();
		            		    int offset = layout.getOffsetForHorizontal(0, x);
		            		    if(offset>0){
		            		    	// A touch past the end of the text puts the cursor after the
		            		    	// last character; otherwise it goes one place before the
		            		    	// offset found.
		            		    	if(x > layout.getLineMax(0)){
		            		    		phoneNumberEditText.setSelection(offset);
		            		    	} else {
		            		    		phoneNumberEditText.setSelection(offset-1);
		            		    	}
		            		    }
		            		    int cursorPosition = phoneNumberEditText.getSelectionStart();
		            	        int lenght = phoneNumberEditText.length();
		            		    // With the cursor at the end the field is made unfocusable in
		            		    // touch mode; otherwise the text is set to itself, which runs the
		            		    // text watcher again, and the cursor is put back.
		            		    if (cursorPosition == lenght){
		            		        phoneNumberEditText.setFocusableInTouchMode(false);
		            		    }else {
		            		        phoneNumberEditText.setText(phoneNumberEditText.getText());
		            		    	phoneNumberEditText.setFocusableInTouchMode(true);
		            		    	phoneNumberEditText.setSelection(cursorPosition);
		            		    }
		            			break;
		            		default:
		            			break;
		            	}
	            	    // Returning false lets the EditText go on handling the touch.
	            	    return false;
	        	    }
        	    });
        	    
        	    deleteButton = (ImageButton) view.findViewById(R.id.backSpaceButton);
        	    toneGenerator = new ToneGenerator(DIAL_TONE_STREAM_TYPE, TONE_RELATIVE_VOLUME);
        	    vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        	    deleteButton.setOnClickListener(new OnClickListener() {        	    	
            		@Override
            		public void onClick(final View v) {
            			String phoneText = phoneNumberEditText.getText().toString();
    					// Does nothing on an empty field; otherwise vibrates unless the phone is
    					// silent, then deletes one character.
    					if(phoneNumberEditText.getText().length() > 0){
    						
    						final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    						switch (am.getRingerMode()) {
    						case AudioManager.RINGER_MODE_SILENT:
    							break;
    						case AudioManager.RINGER_MODE_VIBRATE:
    							vibrator.vibrate(VIBRATE_LENGTH_MS);
    							break;
    						case AudioManager.RINGER_MODE_NORMAL:
    							vibrator.vibrate(VIBRATE_LENGTH_MS);
    							break;
    						}
    						// Negative selection values, which mean no selection, are clamped to
    						// 0.
    						int    start = Math.max(phoneNumberEditText.getSelectionStart(), 0);
    				        int    end = Math.max(phoneNumberEditText.getSelectionEnd(), 0);
    				        String allText=phoneNumberEditText.getText().toString();
    				        //Cursor inside the text: remove the character before it
    				        if(allText.length()>1 && start!=allText.length() && start!=0){
    				        	phoneNumberEditText.getText().replace(Math.min(start - 1, end), Math.max((start - 1), end), "", 0, 0);
    				        }else if (start==allText.length()){
    				        	phoneNumberEditText.setText(phoneText.substring(0, phoneText.length()-1));
    		                    phoneNumberEditText.setSelection(start-1);
    				        }    				        				        
    					}
            		}
            	});
        	    
        	    deleteButton.setOnLongClickListener(new OnLongClickListener() {
            		@Override
            		public boolean onLongClick(final View v) {
            			String phoneText = "";
            			// Clears the whole field after a vibration; the text passes through "1" on
            			// the way, and each setText runs afterTextChanged, which empties the rate
            			// and contact views for short text.
            			if(!phoneNumberEditText.getText().toString().equals("")){
            				
            				final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    						switch (am.getRingerMode()) {
    						case AudioManager.RINGER_MODE_SILENT:
    							break;
    						case AudioManager.RINGER_MODE_VIBRATE:
    							vibrator.vibrate(VIBRATE_LENGTH_MS);
    							break;
    						case AudioManager.RINGER_MODE_NORMAL:
    							vibrator.vibrate(VIBRATE_LENGTH_MS);
    							break;
    						}
    					
    						phoneNumberEditText.setText("1");
	            			phoneNumberEditText.setFocusableInTouchMode(false);
	            			phoneNumberEditText.setText(phoneText);
            			}
            	      	// Returning false also lets the click listener run once the press is
            	      	// released.
            	      	return false;
            	    }
            	});
	    		    	        							
				final ImageButton dialPadBlabutton0 = (ImageButton) view.findViewById(R.id.button0);
				dialPadBlabutton0.setOnClickListener(this);
				final ImageButton dialPadBlabutton1 = (ImageButton) view.findViewById(R.id.button1);
				dialPadBlabutton1.setOnClickListener(this);
				final ImageButton dialPadBlabutton2 = (ImageButton) view.findViewById(R.id.button2);
				dialPadBlabutton2.setOnClickListener(this);
				final ImageButton dialPadBlabutton3 = (ImageButton) view.findViewById(R.id.button3);
				dialPadBlabutton3.setOnClickListener(this);
				final ImageButton dialPadBlabutton4 = (ImageButton) view.findViewById(R.id.button4);
				dialPadBlabutton4.setOnClickListener(this);
				final ImageButton dialPadBlabutton5 = (ImageButton) view.findViewById(R.id.button5);
				dialPadBlabutton5.setOnClickListener(this);
				final ImageButton dialPadBlabutton6 = (ImageButton) view.findViewById(R.id.button6);
				dialPadBlabutton6.setOnClickListener(this);
				final ImageButton dialPadBlabutton7 = (ImageButton) view.findViewById(R.id.button7);
				dialPadBlabutton7.setOnClickListener(this);
				final ImageButton dialPadBlabutton8 = (ImageButton) view.findViewById(R.id.button8);
				dialPadBlabutton8.setOnClickListener(this);
				final ImageButton dialPadBlabutton9 = (ImageButton) view.findViewById(R.id.button9);				    				    			
				// Long-pressing 9 puts "+" in place of the selection, or at the cursor if nothing
				// is selected.
				dialPadBlabutton9.setOnLongClickListener(new OnLongClickListener() {
            		@Override
            		public boolean onLongClick(final View v) {
            			String phoneText = "+";
    					int start;
    					int end;
    					start = Math.max(phoneNumberEditText.getSelectionStart(), 0);
    					end = Math.max(phoneNumberEditText.getSelectionEnd(), 0);
    					phoneNumberEditText.getText().replace(Math.min(start, end), Math.max(start, end),	phoneText, 0, 1);
            	      	// Returning true consumes the long press, so the click listener does not
            	      	// also add a "9".
            	      	return true;
            	    }				    	
            	});
				dialPadBlabutton9.setOnClickListener(this);
				final ImageButton dialPadBlabuttonpound = (ImageButton) view.findViewById(R.id.buttonpound);
				dialPadBlabuttonpound.setOnClickListener(this);
				
				final ImageButton dialPadBlabuttonstar = (ImageButton) view.findViewById(R.id.buttonstar);
				dialPadBlabuttonstar.setOnClickListener(this);
	    		}
	    		catch (Exception exc) {
	                // The exception is logged before CrashedHandler is called with the application
	                // context.
	                Log.d("com.solneVio", ExceptionTag, exc);
	                CrashedHandler.handle(BlaBlaApplication.context);
	            }
	    }
	    
	    @Override
		public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		    	
	    	// Adds two disabled items with empty titles, which always take space in the action
	    	// bar.
	    	MenuItem dummyItem =  menu.add(100, 2, 0, "");
	    	dummyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	MenuItem dummyItem2 =  menu.add(102, 3, 0, "");
	    	dummyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	dummyItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    	dummyItem.setEnabled(false);
	    	dummyItem2.setEnabled(false);
	    }
	    
	    @Override
	    public void onClick(final View v) {
			// Key cases set phoneText and play a tone, then break to the insertion at the end;
			// call, SMS and contact-picker cases return before it.
			String phoneText = "";
			int start;
			int end;
			switch (v.getId()) {
				case R.id.button1:
					phoneText = phoneText+"1"; 
					playKeyTone(1);
					break;
				case R.id.button2:
					phoneText = phoneText+"2";
					playKeyTone(2);
					break;
				case R.id.button3:
					phoneText = phoneText+"3";
					playKeyTone(3);
					break;
				case R.id.button4:
					phoneText = phoneText+"4";
					playKeyTone(4);
					break;
				case R.id.button5:
					phoneText = phoneText+"5";
					playKeyTone(5);
					break;
				case R.id.button6:
					phoneText = phoneText+"6";
					playKeyTone(6);
					break;
				case R.id.button7:
					phoneText = phoneText+"7";
					playKeyTone(7);
					break;
				case R.id.button8:
					phoneText = phoneText+"8";
					playKeyTone(8);
					break;
				case R.id.button9:
					phoneText = phoneText+"9";
					playKeyTone(9);
					break;
				case R.id.buttonstar:
					phoneText = phoneText+"*";
					// ToneGenerator's DTMF tones use 0 to 9 for the digits, so the argument is the
					// tone id.
					playKeyTone(ToneGenerator.TONE_DTMF_S);
					break;
				case R.id.button0:
					phoneText = phoneText+"0";
					playKeyTone(0);
					break;
				case R.id.buttonpound:
					phoneText = phoneText+"#";
					playKeyTone(ToneGenerator.TONE_DTMF_P);
					break;
				case R.id.callButton:
					String phoneNumber;
					// An empty field is filled with the contact of the last call and its rate is
					// requested, but nothing is dialed; a second press dials it.
					if(phoneNumberEditText.getText().toString().equals("")){
						phoneNumberEditText.setText(Call.getLastCall().contact);
						phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
						BlaBlaApplication.getWebserviceController().getRate(phoneNumberEditText.getText().toString());
					} else {
						// The typed text goes through Utils.adjustNumber before the call
						// controller dials it.
						phoneNumber = Utils.adjustNumber(phoneNumberEditText.getText().toString());
						BlaBlaApplication.getCallController().makeCall(phoneNumber);
					}
					return;
				case R.id.smsButton:
					if (phoneNumberEditText.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "Empty number!", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					final Intent messageIntent = new Intent(getActivity(), ChatFragment.class);
					String dialedPhoneNumber = phoneNumberEditText.getText().toString();
					// The participant id loses a leading "00" or "0", and a leading "+", each
					// checked on the original text. Example: "+4915" gives "4915" and "0049" gives
					// "49".
					if (phoneNumberEditText.getText().toString().startsWith("00")) {
						dialedPhoneNumber = phoneNumberEditText.getText().toString().substring(2);
					}
					else if (phoneNumberEditText.getText().toString().startsWith("0")) {
						dialedPhoneNumber = phoneNumberEditText.getText().toString().substring(1);
					}
					if(phoneNumberEditText.getText().toString().startsWith("+")) {
					    dialedPhoneNumber = phoneNumberEditText.getText().toString().substring(1);
				 	}
					messageIntent.putExtra("participant", dialedPhoneNumber);
					messageIntent.putExtra("participantName", participantName);
					messageIntent.putExtra("isSms", true);
					startActivity(messageIntent);
					return;
				case R.id.contactPicker:
					startActivity(new Intent(getActivity(), ContactPickerActivity.class));
					return;
				case R.id.contactInfoLayout:
					// Copies the number of the contact shown, requests its rate and puts the
					// cursor at the end; the insertion that follows is empty and changes nothing.
					phoneNumberEditText.setText(contactNumber.getText().toString());
					phoneNumberEditText.setSelection(phoneNumberEditText.getText().length());
					BlaBlaApplication.getWebserviceController().getRate(phoneNumberEditText.getText().toString());
					break;
	        }
			// The new character replaces the selection, or is inserted at the cursor if nothing is
			// selected. Example: in "+12345" with 2 to 4 selected, pressing 7 gives "+1745".
			start = Math.max(phoneNumberEditText.getSelectionStart(), 0);
			end = Math.max(phoneNumberEditText.getSelectionEnd(), 0);
			phoneNumberEditText.getText().replace(Math.min(start, end), Math.max(start, end), phoneText, 0, phoneText.length());		
	    }
	    
		/**
		 * Silent mode gives no feedback, vibrate mode only a 15 ms vibration, and normal mode both
		 * a 150 ms tone and the vibration.
		 */
		private void playKeyTone(int tone) {
			final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
			switch (am.getRingerMode()) {						
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					vibrator.vibrate(VIBRATE_LENGTH_MS);
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					toneGenerator.startTone(tone, TONE_LENGTH_MS);
					vibrator.vibrate(VIBRATE_LENGTH_MS);
					break;
			}  	    		
		}
	    
	    @Override
		public void OnReceiveFullNameResponse(final String fullName) {
	    	//nothing in this case
	    }
	    
	    @Override
	    public void OnReceiveBalanceResponse(final String balance) {
	    	// May run off the UI thread, so both view updates are posted to the Handler rather
	    	// than run here.
	    	if(updateBalanceRunnable == null){
				updateBalanceRunnable = new UpdateBalanceRunnable(this);
			}
			updateBalanceRunnable.balance = balance;
			handle.post(updateBalanceRunnable);    	
	    	
	    	// A second update for the same balance, skipped for an empty reply or "Authentication
	    	// Failed"; as it runs after the first, its text is what stays when it parses.
	    	handle.post(new Runnable() {
				@Override
				public void run() {
					try {
						if ((!balance.equals("")) && (!balance.equals("Authentication Failed"))) {
							balanceTextView.setText("$"+String.format("%.2f",Double.valueOf(balance)));
						}
					} catch (Exception e) {
						// updateBalanceRunnable has shown "$--" for it.
					}
				}
			});
	    }
	    
	    /**
	     * Static with a weak reference, so a queued update does not keep the fragment alive; it
	     * writes the balance with two decimals, or "$--" when it is not a number.
	     */
	    private static class UpdateBalanceRunnable implements Runnable {
			String balance;
			WeakReference<Keypad> keypad;
			
			public UpdateBalanceRunnable(Keypad keypad) {
				this.keypad = new WeakReference<Keypad>(keypad);
			}

			@Override
			public void run() {
				try {
					keypad.get().balanceTextView.setText("$"+String.format("%.2f",Double.valueOf(balance)));
				} catch (Exception e) {
					keypad.get().balanceTextView.setText("$--");
				}
			}
		};
	    
	    @Override
	    public void OnReceiveRateResponse(final String rate) {
	    	// Like the balance path, the latest rate is stored in one reused runnable and posted
	    	// to the Handler.
	    	if(updateRateRunnable == null){
				updateRateRunnable = new UpdateRateRunnable(this);
			}
			updateRateRunnable.rate = rate;
			handle.post(updateRateRunnable);
	    }
	    
	    private static class UpdateRateRunnable implements Runnable {
			String rate;
			WeakReference<Keypad> keypad;
			
			public UpdateRateRunnable(Keypad keypad) {
				this.keypad = new WeakReference<Keypad>(keypad);
			}

			@Override
			public void run() {
				// The rate is shown only while the field has text; null gives "$--" and "0.02"
				// gives "$0.02".
				if (!phoneNumberEditText.getText().toString().equals("")) {
					if(rate==null){
						keypad.get().rateTextView.setText("$--");
					} else {
		    			keypad.get().rateTextView.setText("$" + rate);
					}
				}
			}	    	
	    };
	    
	    	    
	    @Override
	    public void OnReceiveSmsMessageResponse(final WebservicesResponse webservicesResponse, final Object extraFields) {
			//nothing in this case
		}
		
		@Override
		public void OnReceiveCountriesResponse(final ArrayList<Country> countries) {
			//nothing in this case
		}
		@Override
		public void OnReceiveOperatorsResponse(final ArrayList<Operator> countries) {
			//nothing in this case
		}
		@Override
		public void OnReceiveProductsResponse(final ArrayList<Product> countries) {
			//nothing in this case
		}
		@Override
		public void OnReceiveTopupResponse(final WebservicesResponse webservicesResponse, final Object transactionId) {
			//nothing in this case
		}
		@Override
		public void OnReceivevoucherRechargeResponse(final WebservicesResponse webservicesResponse, final Object transactionId) {
			//nothing in this case
		}
		
		@Override
		public void OnReceiveBlaBlaTopupResponse(final WebservicesResponse webservicesResponse,	final Object transactionId) {
			//nothing in this case
		}
		
		@Override
		public void afterTextChanged(final Editable s) {
			// Starts from the raw text; the prefix branches below replace it with the number
			// without its prefix.
			PhoneNumber = phoneNumberEditText.getText().toString();
			// From 3 characters the text is made to start with "+": "00" or "0" is replaced, "*"
			// and "#" are kept, and any other start gets "+" in front. Each edit of s runs this
			// method again with the new text.
			if (s.toString().length() >= 3) {
				if (phoneNumberEditText.getText().toString().startsWith("00")) {
					PhoneNumber = phoneNumberEditText.getText().toString().substring(2);
					s.replace(0, 2, "+");				    				        	
				}
				else if (phoneNumberEditText.getText().toString().startsWith("+")) {
				    PhoneNumber = phoneNumberEditText.getText().toString().substring(1);
				}
				else if (phoneNumberEditText.getText().toString().startsWith("0")) {
					PhoneNumber = phoneNumberEditText.getText().toString().substring(1);
					s.replace(0, 1, "+");
				} else if (phoneNumberEditText.getText().toString().startsWith("*") || 
		        		phoneNumberEditText.getText().toString().startsWith("#")) {
		        	//DO nothing
		        } else {
					// Example: "123" becomes "+123", and the call that edit causes takes the "+"
					// branch, so PhoneNumber becomes "123".
					s.insert(0, "+");
				}	
				// Keeps the cursor at the end after the prefix is rewritten.
				phoneNumberEditText.setSelection(s.length());
			}
			// A rate is requested only when PhoneNumber has 5, 8 or 12 characters and the network
			// is up; "Loading..." shows until OnReceiveRateResponse replaces it.
			if (PhoneNumber.length() == 5 || PhoneNumber.length() == 8 || PhoneNumber.length() == 12) {
			   if (ConnectionDetector.checkNetworkAvailability()) {
				   rateTextView.setText("Loading...");
				   BlaBlaApplication.getWebserviceController().getRate(PhoneNumber);
			   }
			}
			// From 6 characters the contact lookup runs on each edit; below 5 the rate, contact
			// views and image are cleared; at exactly 5 they are left as they were.
			if (s.toString().length() >= 6) {
				AddressBookController.CachedAddressBookContact cachedContact = AddressBookController.getNameIfFound(PhoneNumber);
				if (cachedContact != null) {
        			contactName.setText(cachedContact.contactName);
        			// The cached contact number is shown with a "+" in front.
        			contactNumber.setText("+" + cachedContact.contactNumber);
				} else {
        			contactName.setText("");
        			contactNumber.setText("");
				}
			} else if (s.toString().length() < 5) {
				rateTextView.setText("");
				contactName.setText("");
				contactNumber.setText("");
				contactImage.setVisibility(View.GONE);
			}
    	}
	
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			// Before each edit the field is made unfocusable in touch mode when the cursor is at
			// the end, and focusable otherwise; onTextChanged does the same after the edit.
			int cursorPosition = phoneNumberEditText.getSelectionStart();
			 int lenght = phoneNumberEditText.length();
			 if (cursorPosition == lenght){
			        phoneNumberEditText.setFocusableInTouchMode(false);
			 }
			 else{
			        phoneNumberEditText.setFocusableInTouchMode(true);
			 }
	    }
	
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
			int cursorPosition = phoneNumberEditText.getSelectionStart();
			 int lenght = phoneNumberEditText.length();
			 if (cursorPosition == lenght){
			        phoneNumberEditText.setFocusableInTouchMode(false);
			 }
			 else{
			        phoneNumberEditText.setFocusableInTouchMode(true);
			 }    	
		}

		@Override
		public void OnReceiveAliasResponse(final String alias) {
			//nothing in this case			
			
		}

		@Override
		public void OnReceiveVersionUpToDateResponse(final VersionUpToDateResponse versionWebservicesResponse) {
			//nothing in this case	
			
		}

		@Override
		public void onLocationImageDownloaded() {
			//nothing in this case	
			
		}

		@Override
		public void OnReceiveAccountInfoResponse(final ProfileInfoResponse ProfileInfoResponse){
			//nothing in this case	
			
		}

		@Override
		public void OnReceiveUpdateInfoResponse(final Boolean Status) {
			//nothing in this case	
		}	
	}
}

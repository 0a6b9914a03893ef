/*
 * Builds the "more" screen, which shows the logged-in user's name, their balance to two decimals,
 * the connection status and a four-entry menu. The outer fragment only holds the log tag and the
 * nested fragment that does the work. The nested fragment registers with the user and webservice
 * controllers in onViewCreated and unregisters in onDestroy. Controller callbacks are posted
 * through a Handler before they touch any views. State is shared through the static
 * UserProfile.loggedInAccount and UserController.CONNECTION_STATUS. Menu taps are dispatched by
 * list position, so the order of the label array and the switch cases must match.
 */
package solnevio.com.voice.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import solnevio.com.voice.R;
import solnevio.com.voice.controller.UserController;
import solnevio.com.voice.controller.UserViewListener;
import solnevio.com.voice.controller.WebserviceListener;
import solnevio.com.voice.model.Country;
import solnevio.com.voice.model.Operator;
import solnevio.com.voice.model.Product;
import solnevio.com.voice.model.ProfileInfoResponse;
import solnevio.com.voice.model.UserProfile;
import solnevio.com.voice.model.VersionUpToDateResponse;
import solnevio.com.voice.model.WebservicesResponse;
import solnevio.com.voice.utilities.CollectLogs;
import solnevio.com.voice.utilities.CrashedHandler;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.ArrayList;

/**
 * The outer fragment adds nothing beyond a pass-through onCreate; it hosts the log tag and the
 * nested fragment below.
 */
public class moreTabFragment extends SherlockFragment {

	/**
	 * Passed as the message text when onLoginSuccess logs an exception.
	 */
	public static final String ExceptionTag = "moreTabFragment , Exception==> ";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The fragment that inflates more_screen and listens to both controllers; its view fields are
	 * null until onViewCreated runs.
	 */
	public static class moreFragment extends SherlockFragment implements
			UserViewListener, WebserviceListener, AdapterView.OnItemClickListener {

		TextView balanceValue, contactName;

		/**
		 * A no-argument Handler binds to the looper of the thread that constructs the fragment,
		 * and each callback below posts its view changes here instead of running them on the
		 * caller's thread.
		 */
		public Handler mHandler = new Handler();
		TextView personalMessage;
		String[] blablaMore;
		MoreAdapter mAdapter;
		ListView listView;
		ScrollView scrollView;
		/**
		 * Static, so it is shared by every instance. It holds the account number minus its first
		 * two characters, for example "12345" becomes "345".
		 */
		static String UserNumber;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			Log.e("com.solneVio", "onActivityCreated ahooooooooooooooooooooooo");

			super.onActivityCreated(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			Log.e("com.solneVio", "onCreateView ahooooooooooooooooooooooo");

			View v = inflater.inflate(R.layout.more_screen, container, false);
			return v;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Both registrations are undone in onDestroy, so callbacks can arrive any time between
			// these calls and that one.
			BlaBlaApplication.getUserController().addUserViewListener(this);
			BlaBlaApplication.getWebserviceController()
					.addWebServiceViewListener(this);

			// add the voucher number options
			blablaMore = new String[] { getString(R.string.invite_blabla),
					getString(R.string.about_blabla_word),
					getString(R.string.send_cash_report),
					"Change Voucher Number"

			};

			// Here we get the ListView from our XML layout
			listView = (ListView) view.findViewById(R.id.listView);
			// A zero cache colour hint is transparent, so the list background still shows while
			// the list scrolls.
			listView.setCacheColorHint(0);

			// The order of blablaMore fixes the positions that onItemClick switches on: 0 invite,
			// 1 about, 2 crash report, 3 change voucher number.
			mAdapter = new MoreAdapter(getActivity(), blablaMore);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(this);
			scrollView = (ScrollView) view.findViewById(R.id.scrollview);
			// Scrolls the page back to its top each time the view is built.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
			personalMessage = (TextView) view.findViewById(R.id.contactMsg);
			contactName = (TextView) view.findViewById(R.id.contact_name);

			// userNumber must be non-null and have at least two characters, or substring throws
			// here and the view setup stops.
			UserNumber = UserProfile.loggedInAccount.userNumber.substring(2);
			balanceValue = ((TextView) view.findViewById(R.id.balanceValue));

			// Each connection status maps to a label below. Any other value leaves the text from
			// the layout.
			if (UserController.CONNECTION_STATUS == UserController.CONNECTION_STATUS_DISCONNECTED)
				personalMessage.setText("Disconnected");
			else if (UserController.CONNECTION_STATUS == UserController.CONNECTION_STATUS_CONNECTING)
				personalMessage.setText("Connecting..");
			else if (UserController.CONNECTION_STATUS == UserController.CONNECTION_STATUS_WAITING)
				personalMessage.setText("Waiting for connection");
			else if (UserController.CONNECTION_STATUS == UserController.CONNECTION_STATUS_CONNECTED)
				personalMessage.setText("Connected");

			// Double.valueOf throws on text that isn't a number, and nothing here catches it.
			// Formatting uses the default locale, for example "12.5" becomes " $12.50".
			if ((UserProfile.loggedInAccount.balance != null)
					&& (!UserProfile.loggedInAccount.balance.equals(""))) {
				balanceValue
						.setText(" $"
								+ String.format("%.2f",
										Double.valueOf(UserProfile.loggedInAccount.balance)));

				contactName.setText(UserProfile.loggedInAccount.userName);
			} else {
				contactName.setText(UserProfile.loggedInAccount.userName);
				if (UserProfile.loggedInAccount.balance == null || UserProfile.loggedInAccount.balance.equals(""))
					balanceValue.setText(" $0.00");
				else
					balanceValue
							.setText(" $"
									+ String.format("%.2f",
											Double.valueOf(UserProfile.loggedInAccount.balance)));
			}

		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			Log.e("com.solneVio", "onCreate ahooooooooooooooooooooooo");

			super.onCreate(savedInstanceState);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();

			BlaBlaApplication.getUserController().removeUserViewListener(this);
			BlaBlaApplication.getWebserviceController()
					.removeWebServiceViewListener(this);

		}

		/**
		 * Refreshes the name on every resume, but the balance only when it is non-empty; otherwise
		 * the text already shown stays.
		 */
		public void onResume() {
			super.onResume();

			contactName.setText(UserProfile.loggedInAccount.userName);
			if ((UserProfile.loggedInAccount.balance != null)
					&& (!UserProfile.loggedInAccount.balance.equals(""))) {
				balanceValue
						.setText(" $"
								+ String.format("%.2f",
										Double.valueOf(UserProfile.loggedInAccount.balance)));
			}

		}

		@Override
		public void onPause() {
			super.onPause();

		}

		@Override
		public void OnReceiveFullNameResponse(final String fullName) {
			// Posted because views may only be changed on the Handler's looper; the name replaces
			// whatever onViewCreated set.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					contactName.setText(fullName);

				}
			});
		}

		@Override
		public void OnReceiveBalanceResponse(final String balance) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// An empty reply or "Authentication Failed" keeps the current balance, and
					// "Loading.." is only written when the view has no text at all. A reply that
					// isn't numeric falls into the empty catch and also keeps the old value. For
					// example, "7" shows " $7.00".
					if (balance.equals("") || balance.equals("Authentication Failed")) {
						// show old
						if (balanceValue.getText() == null)
							balanceValue.setText("Loading..");
					} else
						try {
							balanceValue
									.setText(" $"
											+ String.format("%.2f",
													Double.valueOf(balance)));
						} catch (Exception ex) {
						}
					// Makes the list re-run getView for its visible rows.
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * This callback and the ones through OnReceiveBlaBlaTopupResponse are empty, so rates,
		 * SMS, countries, operators, products, top-up and voucher recharge results change nothing
		 * on this screen.
		 */
		@Override
		public void OnReceiveRateResponse(final String rate) {

		}

		@Override
		public void OnReceiveSmsMessageResponse(
				WebservicesResponse webservicesResponse, Object extraFields) {
		}

		@Override
		public void OnReceiveCountriesResponse(ArrayList<Country> countries) {
		}

		@Override
		public void OnReceiveOperatorsResponse(ArrayList<Operator> countries) {
		}

		@Override
		public void OnReceiveProductsResponse(ArrayList<Product> countries) {
		}

		@Override
		public void OnReceiveTopupResponse(
				WebservicesResponse webservicesResponse, Object transactionId) {
		}

		@Override
		public void OnReceivevoucherRechargeResponse(
				WebservicesResponse webservicesResponse, Object transactionId) {
		}

		@Override
		public void OnReceiveBlaBlaTopupResponse(
				WebservicesResponse webservicesResponse, Object transactionId) {
		}

		/**
		 * Keeps its own reference to the label array so getView can read each label by position.
		 */
		public static class MoreAdapter extends ArrayAdapter<String> {
			private final String[] values;
			LayoutInflater inflater;

			public MoreAdapter(Context context, String[] values) {
				super(context, R.layout.more_item, values);
				this.values = values;
				inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				MoreTabHolder holder = null;

				// New rows are inflated once and cache their two views in a tag holder; recycled
				// rows reuse that holder instead of searching for the views again.
				if (row == null) {
					row = inflater.inflate(R.layout.more_item, parent, false);

					holder = new MoreTabHolder();
					holder.moreText = ((TextView) row
							.findViewById(R.id.moreText));
					holder.moreIcon = ((ImageView) row
							.findViewById(R.id.moreIcon));

					row.setTag(holder);
				} else
					holder = (MoreTabHolder) row.getTag();

				holder.moreText.setText(values[position]);
				// Icons are chosen by an exact, case-sensitive match on the label. A row whose
				// text matches none of the cases keeps the icon it already had, either from the
				// layout or from the row it was recycled from.
				if (values[position].equals("Invite friends to BlaBla"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.share_icon));

				if (values[position].equals("About BlaBla"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.about_icon));

				if (values[position].equals("Visit our Website"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.website_icon));

				if (values[position].equals("FAQ"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.faq_icon));

				if (values[position].equals("Terms and Conditions"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.licence_icon));

				if (values[position].equals("Send Crash Report"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.send_icon));

				if (values[position].equals("Change Voucher Number"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.logout_icon));

				// Social media
				if (values[position].equals("Follow us on Twitter"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.twitter_icon));

				if (values[position].equals("Like us on Facebook"))
					holder.moreIcon.setImageBitmap(BlaBlaHome.getImageManager()
							.getBitmap(R.drawable.facebook_icon));

				return row;
			}

			public static class MoreTabHolder {
				TextView moreText;
				ImageView moreIcon;
			}
		}

		/**
		 * A dialog with only an "Ok" button; passing a null listener means a tap just dismisses
		 * it.
		 */
		private void showComingSoonDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton("Ok", null);
			builder.setMessage("Coming Soon!");

			AlertDialog dialog = builder.create();

			dialog.show();
		}

		@Override
		public void OnReceiveAliasResponse(final String alias) {

		}

		@Override
		public void OnReceiveVersionUpToDateResponse(
				VersionUpToDateResponse versionWebservicesResponse) {

		}

		/**
		 * Updates only the label and leaves CONNECTION_STATUS as it is, unlike onloginFailed. An
		 * exception is logged with ExceptionTag.
		 */
		@Override
		public void onLoginSuccess() {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						personalMessage.setText("Connected");
					} catch (Exception exc) {
						Log.d("com.solneVio", ExceptionTag, exc);
					}
				}
			});
		}

		@Override
		public void onloginFailed(int failedType) {

			// Every failure type except ALREADY_CONNECTED marks the status disconnected and shows
			// "Disconnected". ALREADY_CONNECTED instead marks it connected and shows "Connected".
			if (failedType != UserController.ALREADY_CONNECTED) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The static status is written inside the posted runnable, so code that
						// reads it before the runnable runs still sees the previous value.
						UserController.CONNECTION_STATUS = UserController.CONNECTION_STATUS_DISCONNECTED;
						personalMessage.setText("Disconnected");
					}
				});
			} else {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						UserController.CONNECTION_STATUS = UserController.CONNECTION_STATUS_CONNECTED;
						personalMessage.setText("Connected");
					}
				});

			}

		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions outside 0 to 3 match no case and do nothing.
			switch (position) {
			case 0:

				// A plain-text share. If no app can take ACTION_SEND, the empty catch means the
				// tap does nothing.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT, "Join BlaBla Today!");
				i.putExtra(Intent.EXTRA_TEXT,
						"I started using BlaBla and it is awesome! Join me today.");
				try {
					startActivity(i);
	
				} catch (ActivityNotFoundException ex) {
					
	
				}
								

				break;
			case 1:

				Intent aboutIntent = new Intent(getActivity(), About.class);
				startActivity(aboutIntent);

				break;

			case 2:

				// Request code 0; the intent comes from CollectLogs with the prompt text as its
				// body.
				startActivityForResult(
						CollectLogs.getLogReportIntent(
								"<<<Tell us what went wrong>>>", getActivity()),
						0);

				break;

			case 3:

				// show dialog
				try {
					// setCancelable(false) means the dialog closes only through Yes or No, not
					// through the back key or an outside touch.
					AlertDialog.Builder logOffBuilder = new AlertDialog.Builder(
							getActivity());
					logOffBuilder
							.setMessage(
									"Are you sure you want to change voucher number?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// The order matters here. The current profile is
											// marked inactive and saved before loggedInAccount is
											// replaced with a fresh UserProfile, because updating
											// after the swap would save the empty profile instead.
											BlaBlaHome.getImageManager()
													.clearImages();
											// set in database that it is not
											// active
											UserProfile.loggedInAccount.active = false;
											UserProfile.loggedInAccount
													.updateUserProfile();
											UserProfile.loggedInAccount = new UserProfile();

											getActivity().stopService(
													new Intent(getActivity(),
															BlaBlaService.class));

											// Disables the component held in
											// BlaBlaApplication.component. DONT_KILL_APP keeps the
											// process alive so the login activity below can still
											// start.
											getActivity()
													.getPackageManager()
													.setComponentEnabledSetting(
															BlaBlaApplication.component,
															PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
															PackageManager.DONT_KILL_APP);

											startActivity(new Intent(
													getActivity(),
													LoginActivity.class));
											// Finishing the host activity takes this screen off
											// the back stack, so Back from login can't return to
											// it.
											getActivity().finish();

										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					AlertDialog logOffDialog = logOffBuilder.create();
					logOffDialog.show();

				} catch (Exception e) {
					// Any failure while building or showing the dialog is logged and then handed
					// to CrashedHandler with the application context.
					Log.d("com.solneVio", "Exception==>", e);
					CrashedHandler.handle(BlaBlaApplication.context);
				}

				break;
			}
		}

		@Override
		public void onLocationImageDownloaded() {

		}

		/**
		 * Sets only the label and leaves CONNECTION_STATUS as it is.
		 */
		@Override
		public void onConnecting() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					personalMessage.setText("Connecting..");
					mAdapter.notifyDataSetChanged();
				}
			});
		}
		/**
		 * Like onConnecting, this changes the label but not the stored status.
		 */
		@Override
		public void onWaiting() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.e("com.solneVio", "onWaiting fel moretab");
					personalMessage.setText("Waiting for connection");
					mAdapter.notifyDataSetChanged();
				}
			});
		}

		/**
		 * A null response keeps the current text, or writes "Loading.." if the view has none. The
		 * name is set before the balance is parsed, so a response with a bad balance still updates
		 * the name while the empty catch leaves the old balance.
		 */
		@Override
		public void OnReceiveAccountInfoResponse(
				final ProfileInfoResponse ProfileInfoResponse) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (ProfileInfoResponse != null)
						try {
							contactName.setText(ProfileInfoResponse.fullName);
							balanceValue
							.setText(" $"
									+ String.format("%.2f",
											Double.valueOf(ProfileInfoResponse.balance)));
						} catch (Exception ex) {
						}
					else
					
						
						if (balanceValue.getText() == null)
							balanceValue.setText("Loading..");

					mAdapter.notifyDataSetChanged();
				}
			});
		}
		/**
		 * Update-info results are ignored by this screen.
		 */
		@Override
		public void OnReceiveUpdateInfoResponse(Boolean Status) {
			
		}
	}
}

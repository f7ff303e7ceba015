/*
 * Lets the user type and send an SMS reply to a contact, then reports the outcome to the host
 * activity. onAttach registers a receiver for sent-result broadcasts. onCreateDialog builds the
 * dialog with a custom title and a container that addReplyField fills with the text field and a
 * hidden progress bar. onResume wires Send and Cancel. Send splits the text, sends each part with
 * a tagged pending intent and locks the input. The receiver counts results down in partsPending,
 * then either closes the dialog and records the message, or shows the not-sent alert with a Resend
 * button. The host must be a LockScreen or a SelectFavoriteContactsActivity, since the success and
 * cancel paths cast getActivity() to one of them.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlazo.phonecontrol.Resources2.Drawable2;
import com.fenlazo.phonecontrol.Resources2.Id;
import com.fenlazo.phonecontrol.Resources2.Layout;
import com.fenlazo.phonecontrol.Resources2.Strings;
import com.fenlazo.phonecontrol.Resources2.Style;
import com.fenlazo.phonecontrol.impl.sms.SMSAutoreplyManager;
import com.fenlazo.phonecontrol.ui.SelectFavoriteContactsActivity;
import com.fenlazo.util.android.AppEntry;
import com.fenlazo.util.java.Conf;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Dialog for typing and sending an SMS reply to a contact.
 */
public class ReplyDialogFragment extends DialogFragment {

	// identifies sent-result broadcasts that come from this process's own pending intents
	private static final String SENT_TOKEN = UUID.randomUUID().toString();

	/**
	 * Read from the arguments in onCreateDialog; its phone number is the SMS destination and the
	 * key passed back to the host.
	 */
	ContactDetails contact;
	/**
	 * Created and registered in onAttach and unregistered in onDestroy; it acts only on broadcasts
	 * carrying SENT_TOKEN.
	 */
	BroadcastReceiver sentReceiver;
	/**
	 * Fetched in onCreateDialog; used to hide the keyboard once sending starts and to show it
	 * again after a failure.
	 */
	private InputMethodManager imm;
	/**
	 * Parts of the reply whose sent result is still due; -1 once a part failed.
	 */
	private int partsPending;

	public static ReplyDialogFragment newInstance(final ContactDetails contactDetails, final String messageBody) {
		final ReplyDialogFragment replyDialogFragment = new ReplyDialogFragment();
		final Bundle args = new Bundle();
		args.putString("messageBody", messageBody);
		args.putParcelable("contactDetails", contactDetails);
		replyDialogFragment.setArguments(args);
		return replyDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), Style.custom_dialog));
		contact = getArguments().getParcelable("contactDetails");

		builder.setIcon(Drawable2.generic_profile_pic);

		// Get the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();

		// custom title
		final View title = inflater.inflate(Layout.dialog_title, null);

		final TextView contactTitle = (TextView) title.findViewById(Id.contact_title);
		if (contactTitle != null) {
			contactTitle.setText(contact.displayName);
		}

		final ImageView icon = (ImageView) title.findViewById(Id.contact_icon);
		if (icon != null) {
			icon.setImageDrawable(contact.photo);
		}

		builder.setCustomTitle(title);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View messageBody = inflater.inflate(Layout.dialog_reply, null);

		// stub_view is the container that addReplyField fills; getReplyEditText and the failure
		// path find the field through it again.
		final LinearLayout rootView = (LinearLayout) messageBody.findViewById(Id.stub_view);
		addReplyField(rootView);
		
		builder.setView(messageBody);

		// Returning false never consumes a key, so Back and other keys keep the dialog's default
		// handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			} 
		});
		
		// Send sits on the negative button and Cancel on the positive one; the text watcher,
		// onResume and the receiver all address them by those constants.
		builder.setNegativeButton(Strings.send, null);

		// using null here; the click handlers are set in onResume so the dialog isn't closed automatically
		builder.setPositiveButton(Strings.cancel, null);
				
		return builder.create();
	}

	/**
	 * Rebuilds the container from scratch. On a rebuild after a failed send, the previous text
	 * carries over trimmed; on the first call there is no field yet and the new one starts empty.
	 * Because the field is new, it is editable again even though sending set the old one to
	 * TYPE_NULL.
	 */
	private void addReplyField(LinearLayout rootView) {
		String oldText = null;
		// 1000 is the id of the reply text field, 1001 the id of the progress bar
		if (rootView.findViewById(1000) != null) {
			oldText = ((EditText) rootView.findViewById(1000)).getText().toString().trim();
		}
		
		rootView.removeAllViews();
		EditText replyField;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			replyField  = new EditText(new ContextThemeWrapper(getActivity(),Style.holo_edittext));
		} else {
			replyField  = new EditText(this.getActivity());
		} 
		replyField.setText(oldText);
		replyField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//ignore
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//ignore
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps Send disabled whenever the field is empty, for example after the last
				// character is deleted.
				if (s.toString().length() <= 0) {
					((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
				} else {
					((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
				}
			}
		});
		// These ids are what getReplyEditText and the send handler's progress bar lookup search
		// for, so they must match those lookups.
		replyField.setId(1000);
		replyField.setTag("replytext");
		replyField.setMaxLines(4);
		// The length filter caps the typed text at 160 characters.
		replyField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(160) });
		replyField.setGravity(Gravity.TOP | Gravity.LEFT);
		LinearLayout.LayoutParams replyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		replyParams.setMargins(10, 10, 10, 10);
		rootView.addView(replyField, replyParams);
		
		ProgressBar progressBar = new ProgressBar(getActivity());
		// Hidden until Send is pressed; the send handler in onResume makes it visible.
		progressBar.setVisibility(View.GONE);
		progressBar.setId(1001);

		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		progressParams.setMargins(0, 0, 0, 10);
		progressParams.gravity = Gravity.CENTER_HORIZONTAL;
		rootView.addView(progressBar, progressParams);
	}

	/**
	 * Works only once the dialog's content view exists, since it searches the dialog for
	 * stub_view.
	 */
	private EditText getReplyEditText(AlertDialog dialog) {
		final LinearLayout rootView = (LinearLayout) dialog.findViewById(Id.stub_view);
		return (EditText) rootView.findViewById(1000);
	}
	
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A sent broadcast without this process's token, from any other sender, is
				// ignored.
				if (!SENT_TOKEN.equals(intent.getStringExtra("sentToken"))) {
					return;
				}
				// RESULT_OK for the last part closes the dialog, tells the host and records the text
				// in the outbox after a configurable delay, 500 ms by default; any other code shows
				// the not-sent alert and restores the input.
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					// Each part reports separately. With three parts, partsPending goes 3, 2, 1,
					// 0, and only the third OK closes the dialog. After a failure it is -1, so
					// later OKs from that send give -2, -3 and never reach zero.
					if (--partsPending != 0) {
						break;
					}
					dismiss();
					// Any host that is not a LockScreen is cast to SelectFavoriteContactsActivity.
					if (getActivity() instanceof LockScreen) {
						final LockScreen lockScreen = (LockScreen) getActivity();
						lockScreen.onSmsDismissed(contact.phoneNumber);
					} else {
						final SelectFavoriteContactsActivity selectFavoriteActivity = (SelectFavoriteContactsActivity) getActivity();
						selectFavoriteActivity.onReplySent(contact.phoneNumber);
					}
					
					long outboxCheckDelay = Conf.getLong("LOCKSCREEN_SMS_SEND_OUTBOX_SEND_DELAY_MILLIS", 500);
					// The number and text come from the extras that the send handler put into each
					// pending intent.
					SMSAutoreplyManager.saveToOutbox(intent.getStringExtra("number"), intent.getStringExtra("replyBody"),
							outboxCheckDelay);
					break;
				default:
					partsPending = -1;
					final TextView error = (TextView) ((AlertDialog) getDialog()).findViewById(Id.not_sent_alert);
					error.setVisibility(View.VISIBLE);

					final AlertDialog alert = (AlertDialog) getDialog();

					// "resend sms" changes button label and re-adds reply field
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setText(Strings.resend);
					// Send comes back as Resend. Pressing it runs the same handler, which resets
					// partsPending from the new part count.
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
					// without this, button wont be enabled again
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					// The rebuild restores an editable field holding the earlier text, because
					// sending left the old field unfocusable.
					addReplyField((LinearLayout) alert.findViewById(Id.stub_view));
					imm.showSoftInput(alert.getWindow().getDecorView(), InputMethodManager.SHOW_IMPLICIT);
					// Maybe the focus is lost, therefore give it back.
					attachFocusListener(alert);
					break;
				}
			}
		};
		// register receiver for sms sending
		activity.registerReceiver(sentReceiver, new IntentFilter("com.fenlazo.controlengine.LL_ACTION_SMS_SENT"));
	}

	@Override
	public void onResume() {
		super.onResume();
		final AlertDialog alert = ((AlertDialog) getDialog());
		// Replaces the builder's null listener with one on the Button itself, so pressing Send
		// does not close the dialog while the result is still due.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsManager smsManager = SmsManager.getDefault();
				final EditText editText = getReplyEditText(alert);
				if (editText != null && !TextUtils.isEmpty(editText.getText().toString())) {
					// divideMessage splits the text into SMS-sized parts, and each part is sent
					// with a sent intent carrying the token and the whole reply.
					String reply = editText.getText().toString();
					ArrayList<String> parts = smsManager.divideMessage(reply);
					// Set before any part is sent, so the receiver's countdown starts from the
					// full count.
					partsPending = parts.size();
					for (String part : parts) {
                        // Each part's broadcast is limited to this app's package and carries the
                        // whole reply, the number and SENT_TOKEN, which the receiver checks.
                        PendingIntent sentIntent = PendingIntent.getBroadcast(AppEntry.getAppContext(),
                                0, new Intent("com.fenlazo.controlengine.LL_ACTION_SMS_SENT")
                                .putExtra("replyBody", reply).putExtra("number", contact.phoneNumber)
                                .putExtra("sentToken", SENT_TOKEN)
                                .setPackage(AppEntry.appPackage), PendingIntent.FLAG_UPDATE_CURRENT);
						smsManager.sendTextMessage(contact.phoneNumber, null, part, sentIntent, null);
					}
					
					// While results are pending, the field and both buttons are locked and the
					// progress bar shows; the receiver's failure branch unlocks them, and success
					// dismisses the dialog.
					editText.setFocusable(false);
					editText.setInputType(InputType.TYPE_NULL);
					alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
					((ProgressBar) alert.findViewById(1001)).setVisibility(View.VISIBLE);
					imm.hideSoftInputFromWindow(alert.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});

		// Cancel dismisses first, then tells the host: LockScreen refreshes its SMS dialog for the
		// number, while the other host gets onReplyCancelled.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (getActivity() instanceof LockScreen) {
					final LockScreen lockScreen = (LockScreen) getActivity();
					lockScreen.refreshSmsDialog(contact.phoneNumber);
				} else {
					final SelectFavoriteContactsActivity selectFavoriteActivity = (SelectFavoriteContactsActivity) getActivity();
					selectFavoriteActivity.onReplyCancelled(contact.phoneNumber);
				}
			}
		});

		// by default set button off, enable it after text was entered
		if (getReplyEditText(alert).getText().toString().length() == 0 ) {
			// When the field is still empty on resume, Send starts disabled until the text watcher
			// enables it.
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
		}
		
		attachFocusListener(alert);
	}
	
	private void attachFocusListener(final AlertDialog dialog) {
		// When the field gains focus, the window's soft input mode is set so the keyboard is
		// always shown.
		getReplyEditText(dialog).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {  
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made on the same activity in onAttach.
		getActivity().unregisterReceiver(sentReceiver);
	}
}

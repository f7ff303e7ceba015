/*
 * Shows one contact's SMS conversation in a dialog over the lock screen. newInstance packs the
 * contact, the message list and an optional window animation into the arguments. onCreateDialog
 * builds a title with the contact's name and photo, a message list scrolled to its end, and Reply
 * and Close buttons. setupFlipper reads the static LockScreen.smsContactOrder to show an "n/total"
 * position with arrows that ask the hosting LockScreen for the next or previous conversation. Each
 * button acts through the attached LockScreen, keyed by the contact's phone number; without a host
 * only Close does anything, by dismissing itself.
 */
package com.fenlazo.phonecontrol.impl.lock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlazo.phonecontrol.Resources2.Id;
import com.fenlazo.phonecontrol.Resources2.Layout;
import com.fenlazo.phonecontrol.Resources2.Strings;
import com.fenlazo.phonecontrol.Resources2.Style;

import java.util.ArrayList;

public class ConversationDialogFragment extends DialogFragment {

    /**
     * Messages shown in the list. onCreateDialog fills it from the arguments and uses an empty
     * list when the argument is missing, so the adapter always gets a non-null list.
     */
    private ArrayList<SMSRecord> smsList;
    /**
     * The contact's phone number, which also keys this conversation in LockScreen.smsContactOrder;
     * setupFlipper and its arrow callbacks read it.
     */
    private String conversationKey;

    /**
     * Passing -1 as intEnterStyle keeps the dialog's default window animation; any other value is
     * applied as the window animation style in onCreateDialog.
     */
    public static ConversationDialogFragment newInstance(final ContactDetails contactDetails, final ArrayList<SMSRecord>smsList , final int intEnterStyle) {
        final ConversationDialogFragment conversationDialogFragment = new ConversationDialogFragment();
        final Bundle args = new Bundle();
        args.putParcelable("contactDetails", contactDetails);
        args.putParcelableArrayList("smsList", smsList);
        args.putInt("_INTENT_ENTRY_STYLE", intEnterStyle);
        conversationDialogFragment.setArguments(args);
        return conversationDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), Style.sms_overlay_dialog_style));

        final ContactDetails details = getArguments().getParcelable("contactDetails");

        smsList = getArguments().getParcelableArrayList("smsList");

        // prevent calling functions from throwing NPE
        if (smsList == null) {
            smsList = new ArrayList<SMSRecord>(1);
        }

        final LayoutInflater inflater = getActivity().getLayoutInflater();

        // custom title
        final View title = inflater.inflate(Layout.dialog_title, null);

        final TextView contactTitle = (TextView) title.findViewById(Id.contact_title);
        contactTitle.setTag(details.phoneNumber);
        // Assigned here, ahead of setupFlipper below, because setupFlipper uses it to find this
        // conversation's position.
        conversationKey = details.phoneNumber;
        if (contactTitle != null) {
            contactTitle.setText(details.displayName);
        }

        final ImageView icon = (ImageView) title.findViewById(Id.contact_icon);
        if (icon != null) {
            icon.setImageDrawable(details.photo);
        }

        final LinearLayout flipper = (LinearLayout) title.findViewById(Id.flipper);
        if (flipper != null) {
            flipper.setVisibility(View.VISIBLE);
        }
        setupFlipper(flipper);

        builder.setCustomTitle(title);

        // regular message
        final View message = inflater.inflate(Layout.list_message, null);
        ListView content = (ListView) message.findViewById(Id.list_view);

        // SmsListAdapter inflates its own row layout in getView, so the simple_list_item_1 id only
        // satisfies the ArrayAdapter constructor.
        final SmsListAdapter messageHistoryAdapter = new SmsListAdapter(getActivity(), android.R.layout.simple_list_item_1, smsList);
        content.setAdapter(messageHistoryAdapter);
        // Selecting the last row scrolls the list to the final entry of smsList, so that entry is
        // in view when the dialog opens.
        content.setSelection(content.getCount()-1);

        builder.setView(message);

        // Reply sits on the negative button and hands the phone number to
        // LockScreen.openReplyDialog; the cast assumes the host activity is a LockScreen.
        builder.setNegativeButton(Strings.reply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LockScreen lockScreen = (LockScreen) getActivity();
                if (lockScreen != null) {
                    lockScreen.openReplyDialog(details.phoneNumber);
                }
            }
        });

        builder.setPositiveButton(Strings.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final LockScreen lockScreen = (LockScreen) getActivity();
                if (lockScreen == null) {
                    // no lock screen attached: just close the dialog
                    dismiss();
                } else {
                    // With a host attached, LockScreen.onSmsDialogClosed handles closing for this
                    // number instead of the fragment dismissing itself.
                    lockScreen.onSmsDialogClosed(details.phoneNumber);
                }
            }
        });

        final Dialog dialog = builder.create();

        // getInt with a default of -1 treats a missing argument and an explicit -1 the same way:
        // the theme's animation stays.
        if (getArguments().getInt("_INTENT_ENTRY_STYLE", -1) != -1) {
            dialog.getWindow().getAttributes().windowAnimations =
                    getArguments().getInt("_INTENT_ENTRY_STYLE");
        }
        return dialog;
    }

    /**
     * The position is 1-based. With three keys in smsContactOrder and conversationKey second,
     * indexOf returns 1 and the text reads "2/3"; a key missing from the order shows "0/3".
     */
    private void setupFlipper(final View flipper) {
        final int numConversations = LockScreen.smsContactOrder.size();
        final int currentPosition = LockScreen.smsContactOrder.indexOf(conversationKey) + 1;
        // With zero or one conversation there is nothing to flip to, so the whole flipper is
        // hidden.
        if (numConversations > 1) {
            final TextView flipperText = (TextView) flipper.findViewById(Id.flipper_text);
            final ImageView right = (ImageView) flipper.findViewById(Id.flip_right);
            final ImageView left = (ImageView) flipper.findViewById(Id.flip_left);
            flipperText.setText(getString(Strings.conversation) + " " + currentPosition  + "/" + numConversations);
            right.setVisibility(View.VISIBLE);
            left.setVisibility(View.VISIBLE);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LockScreen lockScreen = (LockScreen) getActivity();
                    if (lockScreen != null) {
                        // Each arrow passes the current key so LockScreen can pick the
                        // neighbouring conversation.
                        lockScreen.showNextSms(conversationKey);
                    }
                }
            });

            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final LockScreen lockScreen = (LockScreen) getActivity();
                    if (lockScreen != null) {
                        lockScreen.showPreviousSms(conversationKey);
                    }
                }
            });
        } else {
            flipper.setVisibility(View.GONE);
        }
    }
}

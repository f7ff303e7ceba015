/*
 * Builds the chain of parent-mode dialogs: entering the parent phone number, entering and
 * confirming a PIN, checking the PIN before changes, sending a backup PIN by SMS, and two
 * single-choice policy pickers. Only one dialog is live at a time; the dialog field holds it, and
 * each display dismisses the previous one. Buttons are added with no listeners and rewired after
 * show(), so a failed check can keep the dialog open. Results reach the caller through
 * DialogListener. A PIN typed in ENTER_PIN or CHANGE_PIN is kept in memory for the next confirm
 * dialog, and a backup PIN sent by SMS is accepted in MAKE_CHANGE alongside the stored hashed PIN.
 */
package com.fenlazo.dwd.red.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.fenlazo.dwd.utils.DeviceUtils;
import com.fenlazo.util.debug.Log;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Locale;

public class ParentModeSetupHandler {

    /**
     * The dialog currently on screen. Button handlers, the text watcher and the link span all look
     * up views through it, so it must already point at the shown dialog when they run.
     */
    private AlertDialog dialog;
    private Context context;
    private DialogListener listener;
    private PreferenceStore prefs;
    private final int pinLength = 4;
    private final int parentNumberLength = 10;
    /**
     * Set by the positive button of ENTER_PIN or CHANGE_PIN and compared by CONFIRM_PIN or
     * CONFIRM_NEW_PIN. A confirm dialog must therefore follow an enter dialog on this same
     * instance, because enteredPin is dereferenced.
     */
    private String enteredPin = null;
    /**
     * A plain four-digit code that lives only in memory for this instance. It is replaced on every
     * SMS send, so only the latest code is accepted.
     */
    private String backupPin = null;
    private final SecureRandom random = new SecureRandom();

    /**
     * Each constant carries the string resource ids for its positive and negative button labels,
     * which setButtons applies.
     */
    public enum DialogType {
        ASK_PARENT_NUMBER(R.string.next, R.string.cancel),
        CHANGE_PARENT_NUMBER(R.string.ok, R.string.cancel),
        ENTER_PIN(R.string.next, R.string.cancel),
        CONFIRM_PIN(R.string.next, R.string.cancel),
        CHANGE_PIN(R.string.next, R.string.cancel),
        CONFIRM_NEW_PIN(R.string.ok, R.string.cancel),
        MAKE_CHANGE(R.string.submit, R.string.cancel),
        TURN_ON_DRIVE_DETECTION(R.string.yes, R.string.skip),
        SEND_BKP_PIN(R.string.send, R.string.cancel),
        CUSTOMIZE_DRIVE_EXP(R.string.ok, R.string.cancel),
        EXIT_WHILE_DRIVING(R.string.ok, R.string.cancel);

        final int posButtonTextId;
        final int negButtonTextId;

        DialogType(int posButtonTextId, int negButtonTextId)
        {
            this.posButtonTextId = posButtonTextId;
            this.negButtonTextId = negButtonTextId;
        }

    }

    /**
     * onDialogConfirmed receives the edit field's text, or null when the dialog has no field.
     * onDialogCancelled always receives null.
     */
    public interface DialogListener {
        public void onDialogConfirmed(DialogType type, String value);
        public void onDialogCancelled(DialogType type, String value);
    }

    public ParentModeSetupHandler(Context context, DialogListener listener) {
        this.context = context;
        this.listener = listener;
        this.prefs = PreferenceStore.getInstance(context);
    }

    private AlertDialog.Builder createBuilder(DialogType dialogType)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        // Non-cancelable, so back and outside touches do nothing. Only the two buttons, or the
        // MAKE_CHANGE link, close a dialog.
        dialogBuilder.setCancelable(false);
        setButtons(dialogBuilder, dialogType);
        return dialogBuilder;
    }

    public void showDialog(DialogType dialogType) {
        this.showDialog(dialogType, null, null);
    }

    /**
     * Fills content only for the two single-choice types. Item taps go to the given listener,
     * while OK reaches DialogListener.onDialogConfirmed with a null value because these dialogs
     * have no edit field.
     */
    public void showDialog(DialogType dialogType, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialogBuilder = createBuilder(dialogType);

        switch (dialogType) {
            case CUSTOMIZE_DRIVE_EXP:
                setCustomizeDriveExpContent(dialogBuilder, dialogType, listener);
                break;
            case EXIT_WHILE_DRIVING:
                setExitWhileDrivingContent(dialogBuilder, dialogType, listener);
                break;
        }
        displayDialog(dialogBuilder, dialogType);
    }

    private void displayDialog(AlertDialog.Builder dialogBuilder, DialogType dialogType)
    {
        // Dismissing the old dialog before replacing the reference keeps only one parent-mode
        // dialog on screen.
        if (dialog != null ) {
            dialog.dismiss();
        }
        dialog = dialogBuilder.create();
        // Keeps the soft keyboard up, so text-entry dialogs open ready for typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
        // This must come after show(), because AlertDialog.getButton returns null until the dialog
        // is shown.
        setButtonListeners(dialogType);
    }

    /**
     * The title is used only by the four PIN types, and errorMessage only by those too, since
     * MAKE_CHANGE supplies its own. inputLength stays 0 for dialogs without an edit field.
     */
    public void showDialog(DialogType dialogType, String title, String errorMessage) {

        AlertDialog.Builder builder = createBuilder(dialogType);

        int inputLength = 0;
        switch (dialogType) {
            case TURN_ON_DRIVE_DETECTION:
                setTurnOnDriveDetectionContent(builder, dialogType);
                break;
            case ENTER_PIN:
            case CONFIRM_PIN:
            case CHANGE_PIN:
            case CONFIRM_NEW_PIN:
                setPinContent(builder, dialogType, title, errorMessage);
                // PIN dialogs require exactly 4 characters, while parent-number dialogs below
                // require 10.
                inputLength = pinLength;
                break;
            case MAKE_CHANGE:
                setMakeChangeContent(builder, dialogType);
                inputLength = pinLength;
                break;
            case ASK_PARENT_NUMBER:
            case CHANGE_PARENT_NUMBER:
                setParentNumberContent(builder, dialogType);
                inputLength = parentNumberLength;
                break;
            case SEND_BKP_PIN:
                setSendBackupPinContent(builder);
                break;
        }

        displayDialog(builder, dialogType);
        // Runs after displayDialog, because the edit field is looked up on the shown dialog rather
        // than on the builder.
        if (inputLength > 0) {
            setupPinInput(inputLength);
        }
    }

    private void setSendBackupPinContent(AlertDialog.Builder dialogBuilder) {
        dialogBuilder.setTitle(R.string.send_backup_pin_dia_title);
        dialogBuilder.setMessage(context.getString(R.string.send_bkp_pin_dia_message, prefs.getParentPhoneNumber()));
    }

    private void setCustomizeDriveExpContent(AlertDialog.Builder dialogBuilder, DialogType dialogType, DialogInterface.OnClickListener listener) {
        dialogBuilder.setTitle(R.string.customize_drive_exp_dia_title);
        // The preselected row is the saved enum ordinal. The array resource must list items in
        // CustomizeDriveExperience declaration order, so row 0 is PERMISSIVE.
        dialogBuilder.setSingleChoiceItems(R.array.customize_drive_exp_dia_list, prefs.getCustomizeDriveExperience().ordinal(), listener);
    }

    private void setExitWhileDrivingContent(AlertDialog.Builder dialogBuilder, DialogType dialogType, DialogInterface.OnClickListener listener) {
        dialogBuilder.setTitle(R.string.exit_while_driving_dia_title);
        dialogBuilder.setSingleChoiceItems(R.array.exit_while_drive_dia_list, prefs.getExitWhileDriving().ordinal(), listener);
    }

    private void setButtons(AlertDialog.Builder dialogBuilder, DialogType dialogType) {
        // The null listeners stop AlertDialog from dismissing on click. setButtonListeners later
        // installs handlers that may leave the dialog open after a failed check.
        dialogBuilder.setPositiveButton(dialogType.posButtonTextId, null);
        dialogBuilder.setNegativeButton(dialogType.negButtonTextId, null);
    }

    private void setupPinInput(int inputLength) {
        // Returns null for dialogs built without the edit-text layout, such as
        // TURN_ON_DRIVE_DETECTION, so there is nothing to watch.
        EditText editText = (EditText) dialog.findViewById(R.id.parentDialogEditText);
        if (editText != null) {
            // Starts enabled only for a complete pre-filled entry; the length watcher takes over
            // from there.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(editText.length() == inputLength);
            addPinLengthWatcher(editText, inputLength);
        }
    }

    private void setTurnOnDriveDetectionContent(AlertDialog.Builder dialogBuilder, DialogType dialogType) {
        dialogBuilder.setTitle(R.string.turn_on_driving_detection_dia_title);
        dialogBuilder.setMessage(R.string.turn_on_driving_detection_dia_text);
    }

    private void setPinContent(AlertDialog.Builder dialogBuilder, DialogType dialogType, String title, String errorMessage) {
        if (title != null) {
            dialogBuilder.setTitle(title);
        }
        // The LengthFilter caps the field at pinLength characters. Only ENTER_PIN gets the
        // explanatory message, and every PIN type switches the field to masked numeric input.
        View view = inflateDialogView(dialogBuilder, dialogType, errorMessage, pinLength);
        if (dialogType == DialogType.ENTER_PIN) {
            TextView messageTextView = (TextView) view.findViewById(R.id.messageText);
            messageTextView.setText(R.string.enter_pin_dialog_message);
            messageTextView.setVisibility(View.VISIBLE);
        }
        ((EditText)view.findViewById(R.id.parentDialogEditText)).setInputType(InputType.TYPE_CLASS_NUMBER |
                                                                              InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    private void setMakeChangeContent(AlertDialog.Builder dialogBuilder, DialogType dialogType) {
        dialogBuilder.setTitle(R.string.make_changes_dia_title);
        // The error view is first given the plain error text, then overwritten below with that
        // text plus a tappable link. The positive handler only toggles its visibility.
        View view = inflateDialogView(dialogBuilder, dialogType, context.getString(R.string.make_changes_dia_error_text), pinLength);
        ((EditText)view.findViewById(R.id.parentDialogEditText)).setInputType(InputType.TYPE_CLASS_NUMBER |
                InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        String clickable = context.getString(R.string.make_changes_dia_error_clickable_text);
        SpannableString text = new SpannableString(context.getString(R.string.make_changes_dia_error_text) + " " + clickable);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The link swaps this dialog for SEND_BKP_PIN. The listener is not told, because
                // the handler, not the user, closed this dialog.
                dialog.dismiss();
                showDialog(DialogType.SEND_BKP_PIN);
            }
        };
        // The span covers only the trailing link words. For example, with an error text of 20
        // characters and link words of 8, the total is 29 and the span is 21..29.
        text.setSpan(clickableSpan, text.length() - clickable.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView errorTextView = (TextView) view.findViewById(R.id.error);
        errorTextView.setText(text);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        errorTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setParentNumberContent(AlertDialog.Builder dialogBuilder, DialogType dialogType) {
        dialogBuilder.setTitle(R.string.parent_number_dialog_title);
        View view = inflateDialogView(dialogBuilder, dialogType, null, parentNumberLength);
        TextView messageTextView = (TextView) view.findViewById(R.id.messageText);
        messageTextView.setText(R.string.parent_phone_number_dialog_message);
        messageTextView.setVisibility(View.VISIBLE);

        EditText editText = (EditText) view.findViewById(R.id.parentDialogEditText);
        // Pre-fills any saved number and puts the cursor at its end. A saved 10-digit number also
        // enables the positive button straight away in setupPinInput.
        final String parentPhoneNumber = prefs.getParentPhoneNumber();
        if (parentPhoneNumber != null) {
            editText.setText(parentPhoneNumber);
            editText.setSelection(editText.getText().length());
        }
    }

    private View inflateDialogView(final AlertDialog.Builder dialogBuilder, final DialogType dialogType, final String errorMessage, final int editTextInputSize) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.parent_tool_edittext_dialog_layout, null);

        EditText editText = (EditText) view.findViewById(R.id.parentDialogEditText);
        // Extra characters are cut off rather than rejected, so the positive button depends on
        // reaching the exact length, not on overflow.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editTextInputSize)});
        dialogBuilder.setView(view);

        if (errorMessage != null) {
            ((TextView) view.findViewById(R.id.error)).setText(errorMessage);
        }

        return view;
    }

    /**
     * Re-checks after every edit. The positive button is enabled only at exactly the required
     * length, for example 4 for a PIN and 10 for a parent number, and disabled at 3 or 9.
     */
    private void addPinLengthWatcher(final EditText editText, final int length) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateSaveButtonState(editText, length);
            }

            private void updateSaveButtonState(EditText editText, int length) {
                if (editText.getText().toString().length() == length) {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
    }

    /**
     * The positive handler runs its checks in order: it records the PIN, verifies the
     * confirmation, verifies the MAKE_CHANGE PIN, then dismisses and either sends the backup PIN
     * or reports to the listener.
     */
    private void setButtonListeners(final DialogType dialogType) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText editText = (EditText) dialog.findViewById(R.id.parentDialogEditText);
                        TextView errorTextView = (TextView) dialog.findViewById(R.id.error);
                        // The first entry is remembered so the next confirm dialog can compare
                        // against it.
                        if (dialogType == DialogType.ENTER_PIN || dialogType == DialogType.CHANGE_PIN) {
                            enteredPin = editText.getText().toString();
                        }

                        if (dialogType == DialogType.CONFIRM_PIN || dialogType == DialogType.CONFIRM_NEW_PIN) {
                            String confirmedPin = editText.getText().toString();
                            // On a mismatch, the field is cleared and an error is shown, and the
                            // early return keeps the dialog open without notifying the listener.
                            // enteredPin is kept, so the retry is compared with the same first
                            // entry.
                            if (!enteredPin.equals(confirmedPin)) {
                                errorTextView.setVisibility(View.VISIBLE);
                                editText.setText("");
                                return;
                            }
                            errorTextView.setVisibility(View.INVISIBLE);
                        }

                        // A wrong PIN or backup code clears the field and shows the error, and the
                        // dialog stays open. Only a valid PIN falls through to dismiss and notify.
                        if (dialogType == DialogType.MAKE_CHANGE && !isPinValid(editText.getText().toString())) {
                            editText.setText("");
                            errorTextView.setVisibility(View.VISIBLE);
                        } else {
                            dialog.dismiss();
                            // Sending the backup PIN returns the user to MAKE_CHANGE to type the
                            // received code. The listener is not told of this step.
                            if (dialogType == DialogType.SEND_BKP_PIN) {
                                sendBackupPinSms();
                                showDialog(DialogType.MAKE_CHANGE);
                            } else {
                                listener.onDialogConfirmed(dialogType, editText == null ? null : editText.getText().toString());
                            }
                        }
                    }
                }
        );

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (dialogType == DialogType.SEND_BKP_PIN) {
                    // Cancelling the backup PIN also returns to MAKE_CHANGE, and onDialogCancelled
                    // is still reported with SEND_BKP_PIN as the type.
                    showDialog(DialogType.MAKE_CHANGE);
                }
                listener.onDialogCancelled(dialogType, null);
            }
        });
    }

    /**
     * The in-memory backup code is checked in plain text first. Otherwise the entry is hashed with
     * DeviceUtils.hashString and compared with the stored value, so the stored PIN must be that
     * same hash form. A missing hash algorithm is logged and counts as invalid.
     */
    private boolean isPinValid(String pin) {
        boolean valid;
        if (backupPin != null && backupPin.equals(pin)) {
            valid = true;
        } else {
            try {
                valid = DeviceUtils.hashString(pin).equals(prefs.getParentalControlPin());
            } catch (NoSuchAlgorithmException e) {
                Log.e(e);
                valid = false;
            }
        }
        return valid;
    }

    private void sendBackupPinSms() {
        // nextInt(10000) yields 0 to 9999, and %04d zero-pads, so 42 becomes "0042", always four
        // characters to match pinLength. Locale.US keeps the digits ASCII.
        backupPin = String.format(Locale.US, "%04d", random.nextInt(10000));
        String text = context.getString(R.string.bkp_pin_sms_text, backupPin);
        // The code is stored in backupPin before the SMS is sent, and it goes to the saved parent
        // number.
        DeviceUtils.sendSms(context, prefs.getParentPhoneNumber(), text, null);
    }
}

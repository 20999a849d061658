/*
 * Shows a text-entry dialog whose title, hint and button labels are fetched from
 * NativeFunctions.getLocalizedString, chosen by which input screen it serves. OK sends the typed
 * text to native code, hides the soft keyboard and closes without reporting a cancel. Back, and
 * every path through the no-argument dismiss(), report NativeFunctions.onKeyboardCanceled instead.
 * setModal makes cancel() do nothing, and disableEnter strips newlines as they are typed.
 */
package com.garvetro.D14;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class DataInputDialog extends Dialog {

    /**
     * While true, cancel() is ignored, so the dialog cannot be cancelled through that path.
     */
    boolean mModal = false;

    public static enum VirtualKeyboardScreen
    {
        /**
         * The ordinal order matters, because the int constructor picks a screen by index into
         * values().
         */
        VKB_PROMO,
        VKB_SEALED_DECK_MANAGER,
        VKB_STORE_LOCATOR,
        VKB_PROFILE_ENTERING,
        /**
         * Has no case in setUpDialogLocalizedContent, so choosing it labels only the buttons.
         */
        VKB_COUNT
    }

    /**
     * Defaults to the promo screen but attaches no button listeners, so OK and back do nothing
     * here.
     */
    public DataInputDialog(Context context)
    {
        super(context);
        setContentView(R.layout.input_data);
        setUpDialogLocalizedContent(VirtualKeyboardScreen.VKB_PROMO);
    }

    public DataInputDialog(Context context,int screen) 
    {
        super(context);
        
        setContentView(R.layout.input_data);
        
        // Picks the screen by ordinal: 2 gives VKB_STORE_LOCATOR. A value below 0 or above 4
        // throws ArrayIndexOutOfBoundsException.
        setUpDialogLocalizedContent(VirtualKeyboardScreen.values()[screen]);
   
        // Declared final so the OK listener below can read it.
        final EditText editText = (EditText)findViewById(R.id.edittext_data);
        Button okButton = (Button)findViewById(R.id.button_ok);
        Button cancelButton = (Button)findViewById(R.id.button_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = editText.getText().toString();
                NativeFunctions.sendKeyboardInput(message);
                DuelsLoader.getInstance().hideVirtualKeyboard(getCurrentFocus().getWindowToken());
                // Passes false so that the dialog closes without calling onKeyboardCanceled, since
                // the input was already delivered.
                dismiss(false);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DuelsLoader.getInstance().hideVirtualKeyboard(getCurrentFocus().getWindowToken());
                // Passes true so that the dismiss() override runs and native code is told the
                // entry was cancelled.
                dismiss(true);
            }
        });
    }

    @Override
    public void cancel()
    {
        if(!mModal)
        super.cancel();
    }

    /**
     * Picks the closing path: true goes through the override below, which notifies native code;
     * false closes quietly.
     */
    public void dismiss(boolean doVkbCancel)
    {
        if(doVkbCancel)
        {
            dismiss();
        }
        else
        {
            super.dismiss();
        }
    }

    @Override
    public void dismiss()
    {
        // Android's Dialog.cancel ends in dismiss(), so a non-modal cancel reaches this
        // notification too.
        super.dismiss();
        NativeFunctions.onKeyboardCanceled();
    }

    private void setUpDialogLocalizedContent(VirtualKeyboardScreen screen)
    {
        TextView textView = (TextView)findViewById(R.id.textview_Title);
        Button okButton = (Button)findViewById(R.id.button_ok);
        Button cancelButton = (Button)findViewById(R.id.button_cancel);
        EditText editText = (EditText)findViewById(R.id.edittext_data);

        // Only the profile and store screens set a hint; the deck-name and promo screens keep the
        // layout's hint.
        switch(screen)
        {
            case VKB_PROFILE_ENTERING:
            {
                textView.setText(NativeFunctions.getLocalizedString("UI_ENTER_PLAYER_NAME")); 
                editText.setHint(NativeFunctions.getLocalizedString("UI_PLAYER_NAME_LIMITS_HINT"));
            } break;
            case VKB_STORE_LOCATOR:
            {
                textView.setText(NativeFunctions.getLocalizedString("UI_ENTER_STORE_LOCATION")); 
                editText.setHint(NativeFunctions.getLocalizedString("UI_DEFAULT_ENTER_STORES")); 
            } break;
            case VKB_SEALED_DECK_MANAGER:
            {
                textView.setText(NativeFunctions.getLocalizedString("UI_ENTER_NEW_DECK_NAME")); 
            } break;
            case VKB_PROMO:
            {
                textView.setText(NativeFunctions.getLocalizedString("UI_PROMOTIONAL_ENTER_UNLOCK_CODE")); 
            }break;
        }

        // Applied after the switch, so every screen gets the same localized button labels.
        okButton.setText(NativeFunctions.getLocalizedString("OK"));
        cancelButton.setText(NativeFunctions.getLocalizedString("BACK"));
    }

    /**
     * Each call adds another watcher, so calling it twice strips the text twice per edit.
     */
    public void disableEnter()
    {
        EditText editText = (EditText)findViewById(R.id.edittext_data);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Walks backwards so removing a character does not shift the positions still to be
                // checked. Each replace re-enters afterTextChanged, and that nested call strips the
                // newlines left and shortens the text, so the index is kept within its length.
                for(int i = s.length();i>0;i = Math.min(i-1, s.length())) 
                {
                     if(s.subSequence(i-1, i).toString().equals("\n")) s.replace(i-1, i, "");
                }
            }
        });
    }

	/**
	 * Only affects cancel(); the OK and back buttons close the dialog whatever this is set to.
	 */
	public void setModal(boolean modal) {
		mModal  = modal;
	}
}

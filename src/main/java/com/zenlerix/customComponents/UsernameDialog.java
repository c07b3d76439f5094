/*
 * Dialog with a name field and a confirm button; onCreate inflates the layout before findViews
 * looks up its views. Confirm picks between register and rename by comparing the saved username
 * with "Guest". Because "Guest" is also the default when no name is saved, a first-time player
 * always registers.
 */
package com.zenlerix.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenlerix.R;
import com.zenlerix.helpers.PreferencesManager;
import com.zenlerix.helpers.SoundManager;
import com.zenlerix.helpers.WGCenter;

/**
 * Asks for a player name. A player still named "Guest" registers it, anyone else renames. The
 * answer goes to the game center listener the screen set, and that screen closes this dialog.
 */
public class UsernameDialog extends Dialog {

    private EditText usernameEditText;

    private void findViews(){

        usernameEditText = findViewById(R.id.usernameEditText);

        ImageView confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(getContext()).playSounds(R.raw.click);
                // Only surrounding whitespace is removed; an empty or unchanged name is still
                // sent.
                String name = usernameEditText.getText().toString().trim();
                if(PreferencesManager.getInstance(getContext()).getStringValue("usernameValue","Guest").equals("Guest")){
                    // The call chain runs getInstance before its argument WGCenter.identityID is
                    // read, so the identity is already set even when this is the first use of
                    // WGCenter.
                    WGCenter.getInstance(getContext()).getWbgcWorker().registerUser(WGCenter.identityID,name);
                }
                else{
                    WGCenter.getInstance(getContext()).getWbgcWorker().changeUsername(WGCenter.identityID,name);
                }
            }
        });
    }

    public UsernameDialog(Context context) {
        super(context, R.style.AnimatingDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_username);
        findViews();
    }
}

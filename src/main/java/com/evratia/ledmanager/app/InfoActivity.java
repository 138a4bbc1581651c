/*
 * Shows the current terminal's name and address, starts a connection to it, and allows a rename
 * only after the observable reports the session ready. Every way out goes through
 * finishWithResult, which always sets RESULT_OK with all three extras, so the caller can tell the
 * cases apart only by the extras. The send-card switch writes its preference at once. The activity
 * observes getObservable() from onCreate until onDestroy.
 */
package com.evratia.ledmanager.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.base.LedApplication;
import com.evratia.ledmanager.util.PreferenceHelper;

import java.util.Observable;
import java.util.Observer;

/**
 * 终端信息: shows the current terminal (LedApplication.terminateInfo), renames it over a session
 * (NMChangeTermName) and switches the send-card tab of TerminalHandleFragment. Started for result
 * 11; AdvancedActivity.onActivityResult reads the extras it returns.
 */
public class InfoActivity extends BaseActivity implements Observer {

    private LedApplication app;
    private PreferenceHelper prefs;
    private EditText nameEdit;
    private Button renameButton;
    /**
     * True only while the switch differs from the value read in onCreate, so switching it twice
     * reports no change.
     */
    private boolean changedSenderCardConfig = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        app = (LedApplication) getApplication();
        prefs = PreferenceHelper.getInstance(this, null);

        ((TextView) findViewById(R.id.tv_terminal_name)).setText(app.terminateInfo.getStrName());
        ((TextView) findViewById(R.id.tv_terminal_ip)).setText(app.terminateInfo.getIpAddress());
        nameEdit = (EditText) findViewById(R.id.et_terminal_name);
        nameEdit.setText(app.terminateInfo.getStrName());

        // The rename is sent over a session: the button is enabled once the terminal reports the
        // session ready (what 2011).
        renameButton = (Button) findViewById(R.id.btn_rename_terminal);
        renameButton.setEnabled(false);
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rename();
            }
        });

        // Read once and kept final, so the listener always compares with the state the screen
        // opened with.
        final boolean sendCardEnabled = prefs.getBoolean("enable_send_card_config", false);
        Switch sendCardSwitch = (Switch) findViewById(R.id.switch_send_card_config);
        sendCardSwitch.setChecked(sendCardEnabled);
        sendCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean("enable_send_card_config", isChecked);
                // Example: opened with true and switched off gives true; switched back on gives
                // false again, although the preference was written both times.
                changedSenderCardConfig = isChecked != sendCardEnabled;
            }
        });

        // Added before connect is called, so events sent from then on reach update.
        getObservable().addObserver(this);
        app.ledApi.connect(app.terminateInfo.getIpAddress());
    }

    /**
     * An empty name is refused; otherwise the terminal is renamed and the new name returned.
     */
    private void rename() {
        // Trimmed first, so a name of only spaces counts as empty, and the trimmed text is what
        // gets sent.
        String newName = nameEdit.getText().toString().trim();
        if (newName.isEmpty()) {
            nameEdit.setError(getString(R.string.str_empty_terminal_name));
            return;
        }
        // The activity finishes right after sending and does not wait for the terminal to answer.
        app.ledApi.setTerminalName(app.terminateInfo.getIpAddress(), newName);
        finishWithResult(true, newName);
    }

    private void finishWithResult(boolean changedTerminalName, String newName) {
        Intent data = new Intent();
        data.putExtra("changed_terminal_name", changedTerminalName);
        data.putExtra("new_terminal_name", newName);
        data.putExtra("changed_sender_card_config", changedSenderCardConfig);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK, with no name change and a null name, but it still reports
        // the send-card switch.
        finishWithResult(false, null);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Every payload from the observable must be an ActivityEvent; any other type makes this
        // cast throw ClassCastException.
        AdvancedActivity.ActivityEvent event = (AdvancedActivity.ActivityEvent) data;
        // Other events are ignored, so the rename button stays disabled until this one arrives.
        if (event.type == 1 && event.message.what == 2011) {
            app.setConnected(true);
            renameButton.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal, the observable would keep a reference to this activity and go on
        // calling update after it is destroyed.
        getObservable().deleteObserver(this);
    }
}

/*
 * Lets the user change the current terminal's volume, input mode and screen state, and shows what
 * the terminal reports back. Every command and every refresh is posted to one HandlerThread, so a
 * command reaches the terminal before the refresh queued right after it reads the result.
 * refreshTerminal fetches three values off the UI thread and hands them to showValues through
 * mainHandler; readValue maps failure texts to null so showValues leaves those views alone.
 * currentInputMode records the mode last sent or shown, keeping the spinner from echoing a
 * programmatic selection back as a command.
 */
package com.evratia.ledmanager.app.terminalHandle;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.evratia.ledmanager.R;
import com.evratia.ledmanager.app.device.DeviceApiClient;
import com.evratia.ledmanager.base.LedApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端控制页签: volume, input mode and screen on/off of the current terminal, and its power status.
 * Every request runs in order on one background looper; the answers are shown on the UI thread.
 */
public class TerminalControlFragment extends Fragment {

    private SeekBar volumeBar;
    private TextView volumeText;
    private Spinner inputModeSpinner;
    private Switch screenSwitch;
    private TextView powerStatusText;
    private String[] inputModes;
    private String currentInputMode;
    private DeviceApiClient deviceApi;
    private Handler workHandler;
    /**
     * Bound to the looper of the thread that constructs the fragment; results return to the views
     * through it.
     */
    private Handler mainHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terminal_control, container, false);
        volumeBar = (SeekBar) view.findViewById(R.id.sb_volume);
        volumeText = (TextView) view.findViewById(R.id.tv_volume);
        inputModeSpinner = (Spinner) view.findViewById(R.id.spinner_input_mode);
        screenSwitch = (Switch) view.findViewById(R.id.switch_screen);
        powerStatusText = (TextView) view.findViewById(R.id.tv_power_status);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        deviceApi = new DeviceApiClient(getActivity());
        // The thread is started before getLooper, giving the single ordered queue that every
        // request goes through.
        HandlerThread t = new HandlerThread("terminalControl");
        t.start();
        workHandler = new Handler(t.getLooper());
        inputModes = getResources().getStringArray(R.array.input_modes);
        // The spinner starts on the first mode, so its first selection sends nothing.
        currentInputMode = inputModes[0];
        setListeners();
        refreshTerminal();
    }

    private void setListeners() {
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is read when the finger lifts, so a drag sends one command rather
                // than one per step.
                final String volume = String.valueOf(seekBar.getProgress());
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceApi.setVolume(terminalIp(), volume);
                    }
                });
                refreshTerminal();
            }
        });

        inputModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String mode = inputModes[position];
                // A selection equal to currentInputMode, whether the initial one or one made by
                // showValues, sends nothing.
                if (!mode.equals(currentInputMode)) {
                    currentInputMode = mode;
                    workHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            deviceApi.setInputMode(terminalIp(), mode);
                        }
                    });
                    refreshTerminal();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A click (not a checked change) sends, so showing the fetched status sends nothing.
        screenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already reflects the toggle made by the click, so the command is the
                // state the user just chose.
                final String command = screenSwitch.isChecked() ? "open" : "close";
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deviceApi.setScreenStatus(terminalIp(), command);
                    }
                });
                refreshTerminal();
            }
        });
    }

    /**
     * Read fresh for each request, so commands follow whichever terminal is current.
     */
    private String terminalIp() {
        return LedApplication.getInstance().terminateInfo.getIpAddress();
    }

    /**
     * Reads volume, input mode and power status from the terminal and shows them.
     */
    public void refreshTerminal() {
        // The address is taken once, so all three reads of this refresh go to the same terminal.
        final String ip = terminalIp();
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                // The reads run one after another on the work thread; a failed one only nulls its
                // own value.
                final String volume = readValue(deviceApi.fetchVolume(ip), "musicvolume");
                final String inputMode = readValue(deviceApi.fetchInputMode(ip), "inputmode");
                final String powerStatus = readValue(deviceApi.fetchPowerStatus(ip), "command");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showValues(volume, inputMode, powerStatus);
                    }
                });
            }
        });
    }

    /**
     * A value the terminal did not report (null) leaves its view as it is.
     */
    private void showValues(String volume, String inputMode, String powerStatus) {
        if (volume != null) {
            volumeBar.setProgress(Integer.parseInt(volume));
            volumeText.setText(volume);
        }
        for (int i = 0; inputMode != null && i < inputModes.length; i++) {
            if (inputModes[i].equals(inputMode)) {
                // Set before setSelection, so the selection callback that follows sees no change
                // and sends nothing.
                currentInputMode = inputMode;
                inputModeSpinner.setSelection(i);
            }
        }
        if (powerStatus != null) {
            // Any reported status other than "open" counts as off.
            boolean screenOn = "open".equals(powerStatus);
            screenSwitch.setChecked(screenOn);
            powerStatusText.setText(screenOn ? R.string.screen_on : R.string.screen_off);
        }
    }

    /**
     * DeviceApiClient answers either the JSON body or a failure text; the latter gives null.
     */
    private static String readValue(String json, String key) {
        try {
            // getString also throws when the key is missing, and non-JSON text throws in the
            // constructor, so both give null.
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            return null;
        }
    }
}

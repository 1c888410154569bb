/*
 * Shows one online session of an account as a page: logon time, connection type, IP and MAC
 * addresses, device type, traffic counts and an editable device name. newInstance puts the session
 * and account info into the fragment's argument bundle, and onCreateView reads them back, fills
 * the views and wires the listeners. A fresh DeviceNameSaver saves name edits when the user
 * presses Enter, taps the save button or touches outside the field. The disconnect button hands
 * the session back to the hosting activity as its result. Settings made through configure are
 * static and shared by every instance.
 */
package mu.lab.tunet.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.backend.NetworkManagerProxy;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.AccountInfo.OnlineSession;
import mu.lab.tunet.util.Utilities;

public class SessionPagerFragment extends Fragment {

    /**
     * Log tag named after the hosting activity class rather than this fragment.
     */
    public static final String LogTag = SessionInfoPagerActivity.class.getName();
    /**
     * Static, so one configure call applies to all pages; logout stays allowed until configure
     * says otherwise.
     */
    private static NetworkManagerProxy serviceProxy = null;
    private static boolean isAllowLogout = true;
    private TextView time = null;
    private Button savebtn = null;
    private TextView ipaddress = null;
    private TextView macaddress = null;
    private TextView deviceType = null;
    private TextView transmittedbytes = null;
    private TextView receivedbytes = null;
    private Button disconnectButton = null;
    private TextView connectType = null;
    /**
     * Package-private so DeviceNameSaver can reach them; all three stay null until onCreateView
     * runs.
     */
    Context activity = null;
    EditText deviceEditText = null;
    InputMethodManager inputMethodManager = null;

    /**
     * The logout flag is read in onCreateView, so a change only affects pages whose views are
     * created afterwards.
     */
    public static void configure(NetworkManagerProxy proxy, boolean allowLogout) {
        serviceProxy = proxy;
        isAllowLogout = allowLogout;
    }

    /**
     * The two bundle keys must match the ones read in onCreateView. Both objects go in as
     * Parcelables, so they survive fragment recreation along with the arguments.
     */
    public static SessionPagerFragment newInstance(OnlineSession session, AccountInfo accountInfo) {
        SessionPagerFragment fragment = new SessionPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("mu.lab.tunet.ui.bunble.session", session);
        args.putParcelable("mu.lab.tunet.ui.bunble.accountInfo", accountInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, null);
        final OnlineSession session = (OnlineSession) getArguments().getParcelable("mu.lab.tunet.ui.bunble.session");
        final AccountInfo info = (AccountInfo) getArguments().getParcelable("mu.lab.tunet.ui.bunble.accountInfo");

        activity = getActivity();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        time = (TextView) view.findViewById(R.id.time);
        time.setText(Utilities.formatDate(session.getLogonTime(), activity));

        connectType = (TextView) view.findViewById(R.id.connect_type);
        // The pair holds a drawable resource id, drawn to the left of the label, and the label
        // text.
        Pair<Integer, String> type = session.getTypeLabel(info, activity);
        connectType.setText(type.second);
        connectType.setCompoundDrawablesWithIntrinsicBounds(type.first, 0, 0, 0);

        ipaddress = (TextView) view.findViewById(R.id.ipaddress);
        ipaddress.setText(session.getIpAddressText());

        macaddress = (TextView) view.findViewById(R.id.macaddress);
        // Without a MAC address there is no key for a stored name. The address shows an opaque red
        // notice, and the name field and save button are disabled further down.
        if (session.hasMacAddress()) {
            macaddress.setText(session.getMacAddress());
        } else {
            macaddress.setText(R.string.mac_address_not_available);
            macaddress.setTextColor(0xFFFF0000);
        }

        deviceType = (TextView) view.findViewById(R.id.deviceType);
        deviceType.setText(session.getDeviceType());

        transmittedbytes = (TextView) view.findViewById(R.id.transmittedbytes);
        transmittedbytes.setText(session.getTransmittedBytesText());

        receivedbytes = (TextView) view.findViewById(R.id.receivedbytes);
        receivedbytes.setText(session.getReceivedBytesText());

        deviceEditText = (EditText) view.findViewById(R.id.devicename);
        // A known router's name is filled in as editable text. For other sessions it is only a
        // hint, so the field stays empty until the user types or focuses it.
        if (session.isKnownRouter()) {
            deviceEditText.setText(session.getDeviceName(activity));
        } else {
            deviceEditText.setHint(session.getDeviceName(activity));
        }
        deviceEditText.setEnabled(session.hasMacAddress());
        deviceEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When an empty field of a non-router session gains focus, the saver's suggested
                // label is filled in as a starting point; if that label is empty the field stays
                // empty.
                if (hasFocus && !session.isKnownRouter()) {
                    if (deviceEditText.getText().toString().isEmpty()) {
                        deviceEditText.setText(new DeviceNameSaver(SessionPagerFragment.this, session, info)
                                .getDeviceLabel());
                    }
                }
            }
        });

        deviceEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Only the key-down of Enter saves, so one press saves once; returning true marks
                // that press as handled.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        new DeviceNameSaver(SessionPagerFragment.this, session, info)
                                .saveDeviceName(v);
                        result = true;
                    }
                }
                return result;
            }
        });

        savebtn = (Button) view.findViewById(R.id.savebtn);
        if (!session.hasMacAddress())
            savebtn.setEnabled(false);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeviceNameSaver(SessionPagerFragment.this, session, info)
                        .saveDeviceName(view);
            }
        });

        disconnectButton = (Button) view.findViewById(R.id.disconnectButton);
        if (!isAllowLogout)
            disconnectButton.setEnabled(false);
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session goes back to the caller under SESSION_RESULT with RESULT_OK, and the
                // activity closes so the caller can act on it.
                Intent resultData = new Intent();
                resultData.putExtra("SESSION_RESULT", session);
                getActivity().setResult(Activity.RESULT_OK, resultData);
                getActivity().finish();
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is read before the clearFocus call below, which would otherwise always
                // make it false.
                boolean editing = deviceEditText.hasFocus();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceEditText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // A save happens only if the field was being edited and its text differs from
                    // the stored name, with a missing name compared as the empty string. For
                    // example, an empty field with no stored name saves nothing, while emptying a
                    // field that had a stored name clears it.
                    if(editing) {
                        String saved = TUNetApplication.getDeviceName(session.getMacAddress());
                        saved = saved == null ? "" : saved;
                        if(!saved.equals(deviceEditText.getText().toString()))
                            new DeviceNameSaver(SessionPagerFragment.this, session, info)
                                .saveDeviceName(v);
                    }
                        
                }
                // Returning false leaves the touch unconsumed, so other touch handling on the page
                // still runs.
                return false;
            }
        });
        return view;
    }
}

/*
 * Shows the account's online sessions as RecyclerView rows. Each row has a device name, a type
 * icon picked from the session's classification, the time since logon and a logout button. Tapping
 * a row opens SessionInfoPagerActivity at that position. Tapping logout asks the
 * NetworkManagerProxy to disconnect that session through usereg, and SessionLogoutProgress reports
 * back to the activity through startOperation, endOperation and, on failure, a snackbar. The
 * activity's isOperationInProgress flag decides at bind time and at click time whether logout is
 * offered.
 */
package mu.lab.tunet.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.util.List;

import mu.lab.tunet.R;
import mu.lab.tunet.TUNetApplication;
import mu.lab.tunet.TUNetException;
import mu.lab.tunet.UserCredentialNotFoundError;
import mu.lab.tunet.backend.NetworkManagerProxy;
import mu.lab.tunet.backend.TaskConfiguration;
import mu.lab.tunet.backend.UseregDisconnectListener;
import mu.lab.tunet.protocol.AccountInfo;
import mu.lab.tunet.protocol.LocalDeviceInfo;
import mu.lab.tunet.util.Utilities;

public class OnlineSessionsAdapter extends RecyclerView.Adapter<OnlineSessionsAdapter.ViewHolder>{

    /**
     * Source of mSessions, and also passed to the detail activity and to every classification
     * call, so it must change together with mSessions.
     */
    AccountInfo mAccountInfo;
    /**
     * Null when no account info is set; getItemCount then reports zero rows, so populateViewHolder
     * is not asked to bind from it.
     */
    private List<AccountInfo.OnlineSession> mSessions;
    NetworkManagerProxy mProxy;
    TUNetActivity mActivity;

    public OnlineSessionsAdapter(AccountInfo accountInfo, NetworkManagerProxy proxy, TUNetActivity activity) {
        mAccountInfo = accountInfo;
        // A null account leaves the list null, which shows as an empty list instead of failing on
        // getCurrentSessions.
        if (accountInfo != null)
            mSessions = accountInfo.getCurrentSessions();
        else
            mSessions = null;
        mProxy = proxy;
        mActivity = activity;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        mAccountInfo = accountInfo;
        if (accountInfo != null)
            mSessions = accountInfo.getCurrentSessions();
        else
            mSessions = null;
        // Rebinds every row, since the whole session list may have been replaced.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    public ViewHolder inflateViewHolder(ViewGroup viewGroup, int i){
        // Clones the activity inflater over a themed context so the row layout is styled by
        // MaterialDrawerTheme_Light layered on the parent's context.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(viewGroup.getContext(),
                R.style.MaterialDrawerTheme_Light);
        LayoutInflater layoutInflater = mActivity.getLayoutInflater().cloneInContext(themeWrapper);

        // attachToRoot is false because RecyclerView attaches row views itself.
        View v = layoutInflater.inflate(R.layout.session_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        populateViewHolder(viewHolder, i);
    }

    public void populateViewHolder(ViewHolder viewHolder, int i) {
        final int ICON_TERMINAL_OFF_CAMPUS = R.drawable.ic_computer_black_24dp;
        final int ICON_TERMINAL_ON_CAMPUS = R.drawable.ic_cast_black_24dp;
        // Captured as final so both click listeners refer to the position this row was bound at;
        // notifyDataSetChanged in setAccountInfo rebinds rows so this stays in step with the list.
        final int position = i;
       final AccountInfo.OnlineSession session = mSessions.get(position);

        viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Start detail activity...
                Intent intent = new Intent(mActivity, SessionInfoPagerActivity.class);
                intent.putExtra("mu.lab.tunet.ui.AccountInfo", mAccountInfo);
                intent.putExtra("mu.lab.tunet.ui.position", position);
                // The detail screen allows logout only if no operation was running when the row
                // was tapped.
                intent.putExtra("mu.lab.tunet.ui.AllowLogout", !mActivity.isOperationInProgress());

                // The result comes back to mActivity.onActivityResult with request code 1.
                mActivity.startActivityForResult(intent, 1);

            }
        });

        // Unspecified devices fall back to their type label, or to the device type for routers
        String deviceName = session.getDeviceName(mActivity);
        if (deviceName.equals(mActivity.getString(R.string.device_name_unspecified)))
        {
            Pair<Integer, String> typeLabel = session.getTypeLabel(mAccountInfo, mActivity);
            if(typeLabel.second.equals(mActivity.getString(R.string.router)))
            {
                // A router whose device type is the empty string keeps the unspecified label; for
                // example, label router with type "" leaves deviceName unchanged.
                if(!session.getDeviceType().equals(""))
                    deviceName = session.getDeviceType();
            }
            else
            {
                deviceName = typeLabel.second;
            }
        }

        viewHolder.mDeviceNameText.setText(deviceName);
        // Sessions with a MAC address get dark gray text and the rest get light gray, so the two
        // kinds stand apart in the list.
        if (session.hasMacAddress()) {
            viewHolder.mDeviceNameText.setTextColor(mActivity.getResources().getColor(R.color.darkgray));
        }
        else {
            viewHolder.mDeviceNameText.setTextColor(mActivity.getResources().getColor(R.color.lightgray));
        }

        // This resource flag decides which icon the three local-device cases share; their colour
        // then tells current (red), stale (walnut) and other (dark magenta) apart.
        boolean useAlternativeOnCampusIcon = mActivity.getResources().getBoolean(R.bool.albFlag_useAltOnCampusIcon);
        switch (session.classify(mAccountInfo, mActivity)) {

            case LocalDeviceCurrent:
                viewHolder.mTypeImage.setImageResource(
                        useAlternativeOnCampusIcon ? ICON_TERMINAL_ON_CAMPUS : ICON_TERMINAL_OFF_CAMPUS);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.red));
                break;

            case LocalDeviceStale:
                viewHolder.mTypeImage.setImageResource(
                        useAlternativeOnCampusIcon ? ICON_TERMINAL_ON_CAMPUS : ICON_TERMINAL_OFF_CAMPUS);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.walnut));
                break;

            case LocalDeviceOther:
                viewHolder.mTypeImage.setImageResource(
                        useAlternativeOnCampusIcon? ICON_TERMINAL_ON_CAMPUS : ICON_TERMINAL_OFF_CAMPUS);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.darkMagenta));
                break;

            case RouterCurrent:
                viewHolder.mTypeImage.setImageResource(
                        R.drawable.ic_wifi_black_24dp);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.red));
                break;

            case RemoteDeviceStale:
                viewHolder.mTypeImage.setImageResource(
                        R.drawable.ic_desktop_windows_black_24dp);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.walnut));
                break;

            case UnspecifiedDevice:
            case RemoteDeviceOther:
                viewHolder.mTypeImage.setImageResource(
                        R.drawable.ic_desktop_windows_black_24dp);
                viewHolder.mTypeImage.setColorFilter(mActivity.getResources().getColor(R.color.darkGreen));
                break;
        }
        // Turns the wall-clock logon time into a point on the elapsedRealtime clock. The session's
        // age (now minus logon) is subtracted from elapsedRealtime: with a logon 90 s ago and
        // elapsedRealtime at 1,000,000 ms, 910,000 is passed.
        viewHolder.mLogonTimeText.setText(Utilities.formatElapsedTime(SystemClock.elapsedRealtime()
                - (System.currentTimeMillis() - session.getLogonTime().getTime()), mActivity));

        // The click handler checks the flag again because an operation may start between binding
        // and the click.
        if (mActivity.isOperationInProgress()) {
            viewHolder.mLogoutButton.setEnabled(false);
        }
        else {
            viewHolder.mLogoutButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    boolean isWireless;

                    if (!mActivity.isOperationInProgress()) {

                        try {
                            // A BSSID is sent only when the local device is online and this
                            // session is the current device; otherwise null is passed.
                            isWireless = mProxy.getLocalDeviceInfo().getStatus() == LocalDeviceInfo.Status.Online &&
                                    session.isCurrentDevice(mAccountInfo, mActivity);

                            // If UserCredentialNotFoundError is thrown here or by the request, no
                            // disconnect is made and the catch below shows the credential prompt.
                            final Pair<String, String> credentials = TUNetApplication.getCredentials();
                            mProxy.requestDisconnectThroughUsereg(session,
                                    credentials.first, credentials.second,
                                    isWireless ? Utilities.getBssid(mActivity) : null,
                                    TaskConfiguration.createUserRequest(15000000000L),
                                    new SessionLogoutProgress(OnlineSessionsAdapter.this)
                            );

                        }
                        catch (UserCredentialNotFoundError error){
                            mActivity.showCredentialPrompt(true);
                        }
                    }
                }
            });

            // Re-enabled after the listener is set, so a recycled row that was disabled during an
            // earlier operation becomes usable again.
            viewHolder.mLogoutButton.setEnabled(true);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (mSessions == null)
            return 0;
        else
            return mSessions.size();
    }


    /**
     * Follows one logout request. onRequestSent marks an operation as started on the activity, and
     * onDisconnectUsereg ends it. A snackbar is shown only when the result is false; success shows
     * nothing here.
     */
    static final class SessionLogoutProgress extends UseregDisconnectListener {

        final OnlineSessionsAdapter adapter;

        SessionLogoutProgress(OnlineSessionsAdapter adapter) {
            this.adapter = adapter;
        }

        @Override public void onRequestSent() {
            adapter.mActivity.startOperation(false);
        }

        @Override public void onDisconnectUsereg(boolean result, final TUNetException error) {
            adapter.mActivity.endOperation();

            Snackbar snackbar = Snackbar.with(adapter.mActivity);
            // With an error, a long snackbar carries a "more" action that opens a dialog with the
            // error abstract and details. Without one, a short generic failure message is shown.
            if (!result) {
                if (error != null) {
                    snackbar.text(adapter.mActivity.getString(R.string.text_operation_failed) + "\n" +
                            error.getErrorAbstract(adapter.mActivity.getApplicationContext()))
                            .duration(Snackbar.SnackbarDuration.LENGTH_LONG)
                            .actionLabel(R.string.text_operation_more)
                            .actionColorResource(R.color.jelly_snack_action_color)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    adapter.mActivity.showTitleDetailDialog(
                                            error.getErrorAbstract(adapter.mActivity.getApplicationContext()),
                                            error.getErrorDetails(adapter.mActivity.getApplicationContext()),
                                            adapter.mActivity.getSupportFragmentManager());
                                }
                            });
                } else {
                    snackbar.text(R.string.text_operation_failed)
                            .duration(Snackbar.SnackbarDuration.LENGTH_SHORT);
                }
                SnackbarManager.show(snackbar);

            }
        }
    }

    /**
     * Holds the row's child views, looked up once per inflated row so that binding does not search
     * the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View mItem;
        TextView mDeviceNameText;
        ImageView mTypeImage;
        TextView mLogonTimeText;
        Button mLogoutButton;

        public ViewHolder(View v) {
            super(v);
            mItem = v;
            mDeviceNameText = (TextView) v.findViewById(R.id.device_name);
            mTypeImage = (ImageView) v.findViewById(R.id.device_type);
            mLogonTimeText = (TextView) v.findViewById(R.id.logon_time);
            mLogoutButton = (Button) v.findViewById(R.id.logout_btn);
        }
    }
}

/*
 * Lets the user switch between the DEV, PRE and PRODUCTION servers with a radio group that starts
 * at the saved server. Each check change updates the pending choice. On confirm, the choice is
 * saved and a ServerChangeEvent is posted on the bus only if it differs from the server read in
 * onCreate; the dialog closes either way.
 */
package pl.norletro.mobile.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import pl.norletro.mobile.R;
import pl.norletro.mobile.data.SharedUserData;
import pl.norletro.mobile.data.statics.Server;
import pl.norletro.mobile.events.ServerChangeEvent;
import pl.norletro.mobile.fragments.base.BaseDialogFragment;
import pl.norletro.mobile.utils.BusProvider;

public class ServerChangeFragment extends BaseDialogFragment {

    public static final String EVENT_ID = "event_id";

    private View cancel;
    private View confirm;
    private View view;
    private RadioGroup radioGroup;

    private SharedUserData userData;

    /**
     * Pending selection, changed by the radio listener; originalServer keeps the value read at
     * creation for the change test.
     */
    private Server server;
    private Server originalServer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusProvider.getInstance().register(this);

        setStyle(STYLE_NO_TITLE, getTheme());

        userData = SharedUserData.getInstance(getActivity());
        // Both fields start from the stored server, so confirming without touching the radios
        // saves nothing.
        server = userData.getServer();
        originalServer = userData.getServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_server_change, null);

        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        super.onDestroy();
    }

    private void setupViews() {
        radioGroup = (RadioGroup) view.findViewById(R.id.dialog_server_change__radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Ids other than the three radios leave server unchanged.
                switch (id) {
                    case R.id.dialog_server_change__dev:
                        server = Server.DEV;
                        break;

                    case R.id.dialog_server_change__pre:
                        server = Server.PRE;
                        break;

                    case R.id.dialog_server_change__production:
                        server = Server.PRODUCTION;
                        break;
                }
            }
        });

        // The listener is already attached, so this initial check also runs it and sets server to
        // the value it already holds.
        switch (server) {
            case DEV:
                radioGroup.check(R.id.dialog_server_change__dev);
                break;

            case PRE:
                radioGroup.check(R.id.dialog_server_change__pre);
                break;

            case PRODUCTION:
                radioGroup.check(R.id.dialog_server_change__production);
                break;
        }

        confirm = view.findViewById(R.id.dialog_confirm__confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchanged choice skips both the save and the event, so subscribers only react
                // to a real switch.
                if (!server.equals(originalServer)) {
                    userData.saveServer(server);
                    BusProvider.getInstance().post(new ServerChangeEvent());
                }
                dismiss();
            }
        });
    }

    /////////////////////
    // Private Methods //
    /////////////////////

    /**
     * Returns ID of event triggered after confirmation.
     *
     * @return event ID passed in arguments
     */
    private Integer getEventId() {
        return getArguments().getInt(EVENT_ID);
    }
}

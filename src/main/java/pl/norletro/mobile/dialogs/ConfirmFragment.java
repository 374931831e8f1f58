/*
 * Shows a yes/no dialog. On confirm, it posts a ConfirmEvent on the shared bus carrying the int
 * passed in the arguments under EVENT_ID, then closes; cancel just closes it. The fragment is
 * registered on the bus from onCreate until onDestroy. The argument has to be set before the
 * dialog is created, because onCreate already reads it.
 */
package pl.norletro.mobile.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.norletro.mobile.R;
import pl.norletro.mobile.events.ConfirmEvent;
import pl.norletro.mobile.fragments.base.BaseDialogFragment;
import pl.norletro.mobile.utils.BusProvider;

public class ConfirmFragment extends BaseDialogFragment {

    /**
     * Argument key whose int value is echoed back in the ConfirmEvent, so the subscriber can tell
     * which confirmation was answered.
     */
    public static final String EVENT_ID = "event_id";

    private View cancel;
    private View confirm;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BusProvider.getInstance().register(this);

        setStyle(STYLE_NO_TITLE, getTheme());

        if (getEventId() == null) {
            throw new IllegalStateException("EVENT ID must be passed in arguments.");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupViews looks up both buttons inside this inflated view, so it has to run after the
        // assignment.
        view = inflater.inflate(R.layout.dialog_confirm, null);

        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        super.onDestroy();
    }

    private void setupViews() {
        confirm = view.findViewById(R.id.dialog_confirm__confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is posted before dismiss, while the fragment is still registered on
                // the bus and its arguments are reachable.
                BusProvider.getInstance().post(new ConfirmEvent(getEventId()));
                dismiss();
            }
        });

        cancel = view.findViewById(R.id.dialog_confirm__cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

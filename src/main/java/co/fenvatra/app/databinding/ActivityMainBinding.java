/*
 * Binds the main screen's layout to typed fields. An inflate call builds the view tree from the
 * layout resource, then bind looks up each required child by id and hands the results to the
 * private constructor. Every field is set once and never reassigned, so a caller keeps the
 * instance and reads views from it after showing getRoot(). If any required view is absent, bind
 * throws instead of returning a partial object, so code using the fields needs no null checks.
 */
package co.fenvatra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvatra.app.R;

/**
 * View binding for the main screen.
 */
public final class ActivityMainBinding implements ViewBinding {
    /**
     * Top of the inflated tree; bind casts the passed view to ScrollView, so the layout's
     * outermost element must be one.
     */
    private final ScrollView rootView;

    /**
     * Each of the twenty-one view fields is public and final, filled once from bind; they stay
     * tied to the tree they were found in, so binding a fresh inflation needs a new instance.
     */
    public final Button advance;
    public final Button clearMetrics;
    public final Button connect;
    public final Button endAll;
    public final Button lockScreen;
    public final TextView metricsStatus;
    public final Button permissionButton;
    public final LinearLayout permissionCard;
    public final Button pinWidget;
    public final EditText pulseTopic;
    public final Button refresh;
    public final Button startAlert;
    public final Button startMetrics;
    public final Button startProgress;
    public final Button startSegmented;
    public final Button startStats;
    public final Button startTimer;
    public final TextView status;
    public final TextView syncStatus;
    public final TextView versionCaption;
    public final TextView widgetHint;

    /**
     * Private so the only way in is bind, which calls it only after every lookup returned a
     * non-null view.
     */
    private ActivityMainBinding(
            ScrollView rootView,
            Button advance,
            Button clearMetrics,
            Button connect,
            Button endAll,
            Button lockScreen,
            TextView metricsStatus,
            Button permissionButton,
            LinearLayout permissionCard,
            Button pinWidget,
            EditText pulseTopic,
            Button refresh,
            Button startAlert,
            Button startMetrics,
            Button startProgress,
            Button startSegmented,
            Button startStats,
            Button startTimer,
            TextView status,
            TextView syncStatus,
            TextView versionCaption,
            TextView widgetHint) {
        this.rootView = rootView;
        this.advance = advance;
        this.clearMetrics = clearMetrics;
        this.connect = connect;
        this.endAll = endAll;
        this.lockScreen = lockScreen;
        this.metricsStatus = metricsStatus;
        this.permissionButton = permissionButton;
        this.permissionCard = permissionCard;
        this.pinWidget = pinWidget;
        this.pulseTopic = pulseTopic;
        this.refresh = refresh;
        this.startAlert = startAlert;
        this.startMetrics = startMetrics;
        this.startProgress = startProgress;
        this.startSegmented = startSegmented;
        this.startStats = startStats;
        this.startTimer = startTimer;
        this.status = status;
        this.syncStatus = syncStatus;
        this.versionCaption = versionCaption;
        this.widgetHint = widgetHint;
    }

    /**
     * Returns the same ScrollView that bind received, typed narrower than View so callers need no
     * cast.
     */
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is not
     * attached anywhere.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing attachToParent as true with a null parent fails at addView, so that flag needs a
     * non-null parent.
     */
    public static ActivityMainBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passes false even when attaching, so the inflater uses the parent only to build layout
        // parameters and returns the layout's own root; with true it would return the parent,
        // which bind would then wrongly cast to ScrollView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already inflated tree. Views are looked up in field order and the first missing
     * id ends the search, so only one missing view is reported even if several are absent. A view
     * found with the wrong type fails its cast with a ClassCastException rather than the
     * NullPointerException below.
     */
    public static ActivityMainBinding bind(View rootView) {
        // Holds the id of the check in progress; each block writes it before its lookup, so after
        // a break it still names the view that was not found.
        int id;
        // Any missing view breaks out with its id for the error message below.
        missingId:
        {
            id = R.id.advance;
            Button advance = (Button) ViewBindings.findChildViewById(rootView, id);
            if (advance == null) {
                break missingId;
            }

            id = R.id.clear_metrics;
            Button clearMetrics = (Button) ViewBindings.findChildViewById(rootView, id);
            if (clearMetrics == null) {
                break missingId;
            }

            id = R.id.connect;
            Button connect = (Button) ViewBindings.findChildViewById(rootView, id);
            if (connect == null) {
                break missingId;
            }

            id = R.id.end_all;
            Button endAll = (Button) ViewBindings.findChildViewById(rootView, id);
            if (endAll == null) {
                break missingId;
            }

            id = R.id.lock_screen;
            Button lockScreen = (Button) ViewBindings.findChildViewById(rootView, id);
            if (lockScreen == null) {
                break missingId;
            }

            id = R.id.metrics_status;
            TextView metricsStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (metricsStatus == null) {
                break missingId;
            }

            id = R.id.permission_button;
            Button permissionButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (permissionButton == null) {
                break missingId;
            }

            id = R.id.permission_card;
            // Not every lookup is a Button: this cast and the EditText and TextView ones must
            // match the element types in the layout, or they throw.
            LinearLayout permissionCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (permissionCard == null) {
                break missingId;
            }

            id = R.id.pin_widget;
            Button pinWidget = (Button) ViewBindings.findChildViewById(rootView, id);
            if (pinWidget == null) {
                break missingId;
            }

            id = R.id.pulse_topic;
            EditText pulseTopic = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (pulseTopic == null) {
                break missingId;
            }

            id = R.id.refresh;
            Button refresh = (Button) ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = R.id.start_alert;
            Button startAlert = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startAlert == null) {
                break missingId;
            }

            id = R.id.start_metrics;
            Button startMetrics = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startMetrics == null) {
                break missingId;
            }

            id = R.id.start_progress;
            Button startProgress = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startProgress == null) {
                break missingId;
            }

            id = R.id.start_segmented;
            Button startSegmented = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startSegmented == null) {
                break missingId;
            }

            id = R.id.start_stats;
            Button startStats = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startStats == null) {
                break missingId;
            }

            id = R.id.start_timer;
            Button startTimer = (Button) ViewBindings.findChildViewById(rootView, id);
            if (startTimer == null) {
                break missingId;
            }

            id = R.id.status;
            TextView status = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (status == null) {
                break missingId;
            }

            id = R.id.sync_status;
            TextView syncStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (syncStatus == null) {
                break missingId;
            }

            id = R.id.version_caption;
            TextView versionCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (versionCaption == null) {
                break missingId;
            }

            id = R.id.widget_hint;
            TextView widgetHint = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (widgetHint == null) {
                break missingId;
            }

            // Reached only when all lookups succeeded; the root cast happens here, so a root that
            // is not a ScrollView fails only after every child was found.
            return new ActivityMainBinding(
                    (ScrollView) rootView,
                    advance,
                    clearMetrics,
                    connect,
                    endAll,
                    lockScreen,
                    metricsStatus,
                    permissionButton,
                    permissionCard,
                    pinWidget,
                    pulseTopic,
                    refresh,
                    startAlert,
                    startMetrics,
                    startProgress,
                    startSegmented,
                    startStats,
                    startTimer,
                    status,
                    syncStatus,
                    versionCaption,
                    widgetHint);
        }
        // Turns the numeric id into its "package:type/entry" name, for example
        // "co.fenvatra.app:id/advance", so the message names the view.
        String missingId = rootView.getResources().getResourceName(id);
        // Joins the fixed prefix, which ends in a space, to that resource name and throws, so bind
        // never returns a binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the widget configuration layout, whose LinearLayout root holds an empty-state card and a
 * ListView, using the same lookup-then-construct pattern as the main screen's binding. bind checks
 * the card first, then the list, and returns only when both exist.
 */
package co.fenvatra.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.fenvatra.app.R;

/**
 * View binding for the widget configuration screen.
 */
public final class ActivityWidgetConfigBinding implements ViewBinding {
    /**
     * Must be a LinearLayout, since bind casts the passed view to one.
     */
    private final LinearLayout rootView;

    public final LinearLayout emptyCard;
    public final ListView metricList;

    private ActivityWidgetConfigBinding(
            LinearLayout rootView,
            LinearLayout emptyCard,
            ListView metricList) {
        this.rootView = rootView;
        this.emptyCard = emptyCard;
        this.metricList = metricList;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityWidgetConfigBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityWidgetConfigBinding inflate(
            LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the result is the layout's root rather than the parent,
        // before the optional addView.
        View root = inflater.inflate(R.layout.activity_widget_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityWidgetConfigBinding bind(View rootView) {
        // Set before each lookup so a break leaves the id of the missing view; with both absent
        // only empty_card is named.
        int id;
        // Any missing view breaks out with its id for the error message below.
        missingId:
        {
            id = R.id.empty_card;
            LinearLayout emptyCard = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (emptyCard == null) {
                break missingId;
            }

            id = R.id.metric_list;
            ListView metricList = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (metricList == null) {
                break missingId;
            }

            return new ActivityWidgetConfigBinding((LinearLayout) rootView, emptyCard, metricList);
        }
        // Builds the message from the resource name of that id, then throws instead of returning a
        // binding with null fields.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

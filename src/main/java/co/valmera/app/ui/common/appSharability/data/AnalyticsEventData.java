package co.valmera.app.ui.common.appSharability.data;

/**
 * The analytics event a share prompt is logged under, with the value that goes with it.
 */
public class AnalyticsEventData {

    private final String eventName;
    private final Object eventValue;

    public AnalyticsEventData(String eventName, Object eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public String getEventName() {
        return eventName;
    }

    public Object getEventValue() {
        return eventValue;
    }
}

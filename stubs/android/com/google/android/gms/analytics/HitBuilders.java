// Stand-in for Google Analytics of Play Services (not served by any registry): builders of the
// field maps that Tracker.send takes.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> fields = new HashMap<String, String>();

        HitBuilder(String type) {
            fields.put("type", type);
        }

        @SuppressWarnings("unchecked")
        protected T set(String name, Object value) {
            // Fields are keyed by plain names such as category, action or dimension1, unlike
            // Google Analytics, whose builders key them by measurement-protocol parameters such as
            // &ec or &cd1.
            fields.put(name, String.valueOf(value));
            return (T) this;
        }

        public T setCategory(String category) {
            return set("category", category);
        }

        public T setValue(long value) {
            return set("value", value);
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(fields);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setLabel(String label) {
            return set("label", label);
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            super("screenview");
        }

        public AppViewBuilder setCustomDimension(int index, String value) {
            return set("dimension" + index, value);
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }
    }

    static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {
        ExceptionBuilder(String description) {
            super("exception");
            set("description", description);
            set("fatal", true);
        }
    }
}

// Stand-in for the DecoView chart library (no registry serves it): an event that shows the series
// or moves one series to a new position.
package com.hookedonplay.decoviewlib.events;

public class DecoEvent {
    /**
     * Only show and move here; DecoView also has hide, effect and colour-change events.
     */
    public enum EventType {
        EVENT_SHOW, EVENT_MOVE
    }

    private final EventType eventType;
    private final float endPosition;
    private final int index;
    private final long duration;

    private DecoEvent(Builder builder) {
        eventType = builder.eventType;
        endPosition = builder.endPosition;
        index = builder.index;
        duration = builder.duration;
    }

    public EventType getEventType() {
        return eventType;
    }

    public float getEndPosition() {
        return endPosition;
    }

    public int getIndex() {
        return index;
    }

    public long getDuration() {
        return duration;
    }

    public static class Builder {
        private final EventType eventType;
        private float endPosition;
        private int index = -1;
        private long duration = 1000;

        public Builder(EventType eventType, boolean display) {
            this.eventType = eventType;
        }

        public Builder(float endPosition) {
            this.eventType = EventType.EVENT_MOVE;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}

package com.allevan.android.goevent.goframework.sqlite;

/**
 * Values the schedule queries compute into their columns.
 */
public final class SQLiteColumns {

    private SQLiteColumns() {
    }

    public static final class Venue {

        private Venue() {
        }

        /**
         * The DetailViewType column of the venue queries: a venue with a photo, description or
         * link opens its detail page, one that can hold shows opens its schedule, any other opens
         * nothing.
         */
        public enum DetailType {
            DETAIL(0),
            SCHEDULE(1),
            NONE(-1);

            private final int type;

            DetailType(int type) {
                this.type = type;
            }

            public int getType() {
                return type;
            }
        }
    }
}

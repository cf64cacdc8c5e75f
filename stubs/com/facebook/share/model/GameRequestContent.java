/*
 * Stand-in for the Facebook SDK 4 (see README): a game request; "to" holds comma-separated
 * recipients; the friend selector's filters and excluded ids are kept as the caller gives them.
 */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;
    private final String filters;
    private final String excludeIds;
    private final String data;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        to = builder.to;
        filters = builder.filters;
        excludeIds = builder.excludeIds;
        data = builder.data;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getTo() {
        return to;
    }

    public String getFilters() {
        return filters;
    }

    public String getExcludeIds() {
        return excludeIds;
    }

    public String getData() {
        return data;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String to;
        private String filters;
        private String excludeIds;
        private String data;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        /**
         * Filters is a plain String here, whereas the Facebook SDK's builder takes its Filters
         * enum.
         */
        public Builder setFilters(String filters) {
            this.filters = filters;
            return this;
        }

        public Builder setExcludeIds(String excludeIds) {
            this.excludeIds = excludeIds;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

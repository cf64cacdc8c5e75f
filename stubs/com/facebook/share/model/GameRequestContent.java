/* Stand-in for the Facebook SDK 4 (see README): a game request; "to" holds comma-separated recipients. */
package com.facebook.share.model;

public final class GameRequestContent {
    private final String title;
    private final String message;
    private final String to;
    private final String data;

    private GameRequestContent(Builder builder) {
        title = builder.title;
        message = builder.message;
        to = builder.to;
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

    public String getData() {
        return data;
    }

    public static final class Builder {
        private String title;
        private String message;
        private String to;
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

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}

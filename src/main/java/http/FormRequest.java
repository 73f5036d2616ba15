package http;

import okhttp3.FormBody;

/**
 * A url-encoded form for a POST request: the fields that callers add, built into the okhttp3
 * FormBody that the request wrappers send.
 */
public class FormRequest {

    public static class FormBuilder {
        private final FormBody.Builder builder = new FormBody.Builder();

        public FormBuilder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBuilder addField(String name, String value) {
            return add(name, value);
        }

        public FormBody build() {
            return builder.build();
        }
    }

    public static class Builder extends FormBuilder {
    }
}

/*
 * Assembles multipart form parts through one shared static OkHttp builder. Calls must go in order:
 * getInstance, then any addField and addFiles calls, then build. Each getInstance call replaces
 * the builder, so any parts added before it and not yet built are dropped.
 */
package com.evdarel.service.feedback;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartFormBuilder {
    private static MultipartFormBuilder instance = null;
    private static MultipartBody.Builder builder = null;


    private MultipartFormBuilder() {

    }

    public static MultipartFormBuilder getInstance() {
        if (instance == null) {
            instance = new MultipartFormBuilder();
        }
        // The builder is reset here on every call, not just on the first, so each form starts
        // empty.
        builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        return instance;
    }

    public MultipartFormBuilder addField(String key, String value) {

        // Null or empty values are skipped, so optional fields can be passed without checks.
        if (value != null && !value.equals("")) {
            builder.addFormDataPart(key, value);
        }

        return this;
    }


    public MultipartFormBuilder addFiles(String key, List<String> files) {
        File file;
        RequestBody body;
        // Each path becomes one part under the same key, named by the file's last path segment. A
        // null list throws NullPointerException.
        for (int i = 0; i < files.size(); i++) {
            file = new File(files.get(i));
            body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart(key, file.getName(), body);
        }

        return this;
    }

    /**
     * OkHttp's builder throws IllegalStateException when no part was added, for example when every
     * field value was empty.
     */
    public List<MultipartBody.Part> build() {
        MultipartBody body = builder.build();
        List<MultipartBody.Part> parts = body.parts();
        return parts;
    }

}

/*
 * Describes one API request as fixed request fields plus a mutable payload map and step counter,
 * with value equality over part of those fields. equals and hashCode use the same six fields:
 * type, mode, url, headers, postParameters and payload. fileSize, urlParameters and computedSteps
 * never affect equality or hashing.
 */
package com.talrerel.osmose.core.model.objects.runtime.api;

import com.talrerel.osmose.core.model.enums.api.APIHeader;
import com.talrerel.osmose.core.model.enums.api.ApiCallMode;
import com.talrerel.osmose.core.model.enums.api.ApiType;

import text.HashUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An API call descriptor.
 */
public final class ApiCall implements Serializable {
    public final ApiType type;
    public final ApiCallMode mode;
    public final String url;
    public final Long fileSize;
    public final Map<String, APIHeader> headers;
    public final String postParameters;
    public final Map<String, Object> urlParameters;
    public int computedSteps;
    /**
     * This map can be changed after construction, and it is part of equals and hashCode, so adding
     * entries changes the hash code of a call already held in a hash-based collection.
     */
    public final Map<String, Object> payload = new HashMap<>();

    public ApiCall(
            final ApiType type,
            final ApiCallMode mode,
            final String url,
            final Long fileSize,
            final Map<String, APIHeader> headers,
            final String postParameters,
            final Map<String, Object> urlParameters
    ) {
        this.type = type;
        this.mode = mode;
        this.url = url;
        this.fileSize = fileSize;
        this.headers = headers;
        this.postParameters = postParameters;
        // A null argument becomes an empty map, so readers of urlParameters never see null.
        this.urlParameters = urlParameters != null ? urlParameters : new HashMap<>();
    }

    @Override
    public boolean equals(final Object obj) {
        // The class is final, so this exact class check behaves like an instanceof test apart from
        // rejecting null.
        if (obj == null || obj.getClass() != ApiCall.class)
            return false;

        final ApiCall that = (ApiCall) obj;
        if (!HashUtils.equal(this.type, that.type))
            return false;
        if (!HashUtils.equal(this.mode, that.mode))
            return false;
        if (!HashUtils.equal(this.url, that.url))
            return false;
        if (!HashUtils.equal(this.headers, that.headers))
            return false;
        if (!HashUtils.equal(this.postParameters, that.postParameters))
            return false;
        return HashUtils.equal(this.payload, that.payload);
    }

    @Override
    public int hashCode() {
        // Each field is folded into a running hash in the same order and over the same fields as
        // equals, so equal calls get equal hashes.
        int hash = 0;
        hash = HashUtils.hash(hash, this.type);
        hash = HashUtils.hash(hash, this.mode);
        hash = HashUtils.hash(hash, this.url);
        hash = HashUtils.hash(hash, this.headers);
        hash = HashUtils.hash(hash, this.postParameters);
        hash = HashUtils.hash(hash, this.payload);
        return hash;
    }
}

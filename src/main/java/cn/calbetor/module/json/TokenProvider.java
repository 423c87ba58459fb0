package cn.calbetor.module.json;

import cn.calbetor.module.json.decode.JsonNode;

/**
 * Supplies a fallback node when a map lacks a member during decoding.
 */
public interface TokenProvider {
    JsonNode getToken();
}

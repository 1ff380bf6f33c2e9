/*
 * Thin static wrappers that route serialization and parsing through fastjson's JSON class, so
 * callers such as EmoParser can turn asset text into typed lists.
 */
package com.nordabex.meituan.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

public class FastjsonHelper {
    public static <T> String serialize(T t) {
        return JSON.toJSONString(t);
    }


    public static <T> T deserialize(String content, Class<T> classType) {
        return JSON.parseObject(content, classType);
    }


    public static <T> List<T> deserializeList(String content, Class<T> classType) {
        return JSON.parseArray(content, classType);
    }


    /**
     * A TypeReference keeps generic arguments, such as List<Face>, that a plain Class cannot
     * express.
     */
    public static <T> T deserializeAny(String content, TypeReference<T> typeReference) {
        return JSON.parseObject(content, typeReference);
    }
}

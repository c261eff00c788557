/*
 * Builds JsonPayload subclass instances from JSON text: each one is created reflectively through
 * its no-arg constructor and fills itself via parseJson. Four entry points cover a root object, a
 * root array, and an object or array wrapped under the key returned by getShortName. Every method
 * returns null on null input and on JSON, access or instantiation errors, which are printed rather
 * than thrown. Other exceptions from parseJson still propagate.
 */
package com.peldevik.overseas.sdk.common.util;

import java.lang.reflect.Array;

import com.peldevik.overseas.sdk.common.info.JsonPayload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 到 JsonPayload 实体的通用解析工具。
 * <p>
 * 支持多种列表/包装格式：根对象、根数组、带短名字段的对象以及其数组。
 * </p>
 */
public class JsonParser {

    /**
     * 将根级 JSON 对象解析为单个 {@link JsonPayload} 子类实例。
     *
     * @param entityClass 目标实体类型（需拥有无参构造函数）
     * @param rawJson  原始 JSON 字符串
     * @return 解析后的实体；任一异常则返回 null
     */
    public static <T extends JsonPayload> T parseObject(Class<T> entityClass, String rawJson) {

        if (rawJson == null) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            // newInstance needs an accessible no-arg constructor; without one, the
            // IllegalAccessException or InstantiationException below yields null.
            T entity = entityClass.newInstance();
            entity.parseJson(jsonObject);
            Logger.logMessage("Response Jason is all parsed without exceptions");
            return entity;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 将根级 JSON 数组解析为多个 {@link JsonPayload} 子类实例数组。
     *
     * @param entityClass 目标实体类型（需拥有无参构造函数）
     * @param rawJson  原始 JSON 数组字符串
     * @return 解析结果数组；任一异常则返回 null
     */
    public static <T extends JsonPayload> T[] parseObjectArray(Class<T> entityClass, String rawJson) {

        if (rawJson == null) {
            return null;
        }

        try {

            JSONArray jsonArray = new JSONArray(rawJson);

            // Array.newInstance makes a real T[], so the unchecked cast holds. An empty JSON array
            // gives a zero-length array, not null.
            T[] output = (T[]) Array.newInstance(entityClass, jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                T entity = entityClass.newInstance();
                // getJSONObject throws if any element is not an object, so one bad element makes
                // the whole result null.
                entity.parseJson(jsonArray.getJSONObject(i));
                output[i] = entity;
            }

            return output;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 解析带有短名字段的 JSON 对象为单个实体。
     * <p>
     * 格式：{"&lt;shortName&gt;":{...}}，其中 shortName 为 entity.getShortName()。
     * </p>
     *
     * @param entityClass 目标实体类型
     * @param rawJson  原始 JSON 字符串
     * @return 解析后的实体；失败返回 null
     */
    public static <T extends JsonPayload> T parseNamedObject(Class<T> entityClass, String rawJson) {
        if (rawJson == null) {
            return null;
        }
        //解析没有列表的短名实体对象
        try {
            JSONObject jsonObject = new JSONObject(rawJson);

            // This instance is both the source of the wrapper key and the result; e.g. with short
            // name "user", {"user":{"id":1}} parses the inner object into it.
            T entity = entityClass.newInstance();
            // isNull is true both for a missing key and for a JSON null value, and either case
            // ends with null.
            if (!jsonObject.isNull(entity.getShortName())) {
                entity.parseJson(jsonObject.getJSONObject(entity.getShortName()));
                return entity;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析带有短名字段且值为数组的 JSON 对象为实体数组。
     * <p>
     * 格式：{"&lt;shortName&gt;":[{...},{...}]}
     * </p>
     *
     * @param entityClass 目标实体类型
     * @param rawJson  原始 JSON 字符串
     * @return 解析结果数组；失败返回 null
     */
    public static <T extends JsonPayload> T[] parseNamedObjectArray(Class<T> entityClass, String rawJson) {

        if (rawJson == null) {
            return null;
        }

        //解析包含实体列表的短名实体
        try {
            JSONObject jsonObject = new JSONObject(rawJson);
            // Unlike parseNamedObject, this instance is used only to read the short name; each
            // element gets its own new instance.
            T entity = entityClass.newInstance();
            if (!jsonObject.isNull(entity.getShortName())) {
                // getJSONArray throws JSONException when the value is not an array, so
                // {"user":{...}} gives null while {"user":[{...},{...}]} gives a two-element
                // array.
                JSONArray jsonArray = jsonObject.getJSONArray(entity.getShortName());
                if (jsonArray != null) {
                    T[] output = (T[]) Array.newInstance(entityClass, jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        T item = entityClass.newInstance();
                        item.parseJson(jsonArray.getJSONObject(i));
                        output[i] = item;
                    }
                    return output;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }
}

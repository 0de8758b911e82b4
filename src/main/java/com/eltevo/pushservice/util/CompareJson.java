/*
 * Compares two JSON texts for equality without regard to key or element order. compare parses each
 * text into a JSONObject or a JSONArray, or leaves it as the raw string. When both sides are the
 * same kind, it hands them to compareJsonObject or compareJsonArray. Those walk nested structures
 * through compareJsonValue, which recurses back into them for nested objects and arrays.
 * Intermediate results are printed to standard output as the walk proceeds.
 */
package com.eltevo.pushservice.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompareJson {


    /**
     * 比较json字符串，不关心顺序
     */
    public boolean compare(String jsonStr1, String jsonStr2) {
        Object json1 = detectType(jsonStr1);
        Object json2 = detectType(jsonStr2);
        // Mixed kinds, such as an object against an array, skip both branches and end in false.
        if (json1.getClass().equals(json2.getClass())) {
            String className = detectType(jsonStr1).getClass().toString();
            boolean result;
            if (className.equals(JSONObject.class.toString())) {
                result = compareJsonObject((JSONObject) json1, (JSONObject) json2);
                System.out.println("main object:" + result);
                return result;
            } else if (className.equals(JSONArray.class.toString())) {
                result = compareJsonArray((JSONArray) json1, (JSONArray) json2);
                System.out.println("main array:" + result);
                return result;
            }
        }
        // Also reached when neither text parses as JSON, because detectType then returns the
        // String itself and neither class name matches.
        return false;
    }

    /**
     * object 类型比较
     */

    private boolean compareJsonObject(JSONObject json1, JSONObject json2) {
        // For each key of json1, this searches json2's key list for the same key and compares the
        // two values. The first key of json1 without a matching value stops the outer loop, so
        // true means every key of json1 found an equal value in json2. With an empty json1 the
        // loop never runs and the result stays false.
        System.out.print("object json1: " + json1 + " json2: " + json2 + "\n");
        List<String> fJsonKey = getKey(json1);
        List<String> sJsonKey = getKey(json2);
        // current holds the outcome for the last key checked, which is also what the method
        // returns.
        boolean current = false;
        for (int i = 0; i < fJsonKey.size(); i++) {
            current = false;
            for (int j = 0; j < sJsonKey.size(); j++) {
                if (fJsonKey.get(i).equals(sJsonKey.get(j))) {
                    try {
                        Object val1 = json1.get(fJsonKey.get(i));
                        Object val2 = json2.get(sJsonKey.get(j));
                        current = compareJsonValue(val1, val2);
                        if (current) {
                            break;
                        }
                    } catch (JSONException e) {
                        // A lookup failure is printed and leaves current false for this pair, so
                        // the key counts as unmatched unless a later pair matches.
                        e.printStackTrace();
                    }
                }
            }
            System.out.println("object:" + current);
            if (!current) {
                break;
            }
        }
        return current;
    }

    /**
     * array 类型比较
     */
    private boolean compareJsonArray(JSONArray json1, JSONArray json2) {
        // Element i of json1 matches if it equals any element of json2 through compareJsonValue,
        // and the first unmatched element ends the scan with false. For example, [1,2] against
        // [2,1] matches 1 at j=1 and 2 at j=0, giving true. An empty json1 returns false.
        System.out.print("array json1: " + json1 + " json2: " + json2 + "\n");
        boolean current = false;
        int length1 = json1.length();
        int length2 = json2.length();
        for (int i = 0; i < length1; i++) {
            current = false;
            for (int j = 0; j < length2; j++) {
                try {
                    Object val1 = json1.get(i);
                    Object val2 = json2.get(j);
                    current = compareJsonValue(val1, val2);
                    if (current) {
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            System.out.println("array:" + current);
            if (!current) {
                break;
            }
        }
        return current;
    }

    /**
     * 比较具体值
     */
    private boolean compareJsonValue(Object value1, Object value2) {
        // result starts true so that two null values count as equal.
        boolean result = true;
        if (value1 != null || value2 != null) {
            if (value1.getClass().equals(value2.getClass())) {
                String className = value1.getClass().toString();
                // Strings, doubles, integers and booleans need the same runtime class and equals.
                // Nested objects and arrays recurse, so a whole subtree is compared the same
                // order-insensitive way.
                if (className.equals(String.class.toString())) {
                    if (value1.equals(value2)) {
                        return result;
                    }
                } else if (className.equals(Double.class.toString())) {
                    if (value1.equals(value2)) {
                        return result;
                    }
                } else if (className.equals(Integer.class.toString())) {
                    if (value1.equals(value2)) {
                        return result;
                    }
                } else if (className.equals(Boolean.class.toString())) {
                    if (value1.equals(value2)) {
                        return result;
                    }
                } else if (className.equals(JSONObject.class.toString())) {
                    return compareJsonObject((JSONObject) value1, (JSONObject) value2);
                } else if (className.equals(JSONArray.class.toString())) {
                    return compareJsonArray((JSONArray) value1, (JSONArray) value2);
                }
            }
            // Reached when the classes differ, a scalar pair is unequal, or the type is none of
            // those listed above.
            result = false;
        }

        return result;
    }

    /**
     * 获取json对象的key
     */
    private List<String> getKey(JSONObject jsonObject) {
        // Copies the keys into a list so that the nested loops in compareJsonObject can index
        // them.
        List<String> keyList = new ArrayList<String>();
        Iterator iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            keyList.add(key);
        }
        return keyList;
    }

    /**
     * 判断类型
     */
    private Object detectType(String src) {
        // Tries an object first, then an array. If both fail, the input string itself is returned,
        // so callers can spot non-JSON text by its class.
        Object result = src;
        try {
            result = new JSONObject(src);

        } catch (JSONException e) {

            try {
                result = new JSONArray(src);

            } catch (JSONException e1) {
                // not json at all

            }

        }
        return result;
    }

}

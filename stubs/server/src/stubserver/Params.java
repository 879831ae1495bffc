package stubserver;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The parameters of one request: the query string and, for a form POST, the body (both UTF-8).
 * A key may repeat (a set sent by loopj), carry a "[]" or "[n]" suffix, or hold a comma-separated list.
 * Every reader that finds a bad value throws {@link Fail} with a readable message.
 */
final class Params {

    private final Map<String, List<String>> values = new LinkedHashMap<>();

    void parse(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(key, value);
        }
    }

    void add(String key, String value) {
        int bracket = key.indexOf('[');
        if (bracket > 0 && key.endsWith("]")) {
            String inside = key.substring(bracket + 1, key.length() - 1);
            if (inside.isEmpty() || inside.chars().allMatch(Character::isDigit)) {
                key = key.substring(0, bracket);
            }
        }
        values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    boolean has(String key) {
        String v = str(key);
        return v != null && !v.trim().isEmpty();
    }

    /** The first value of the key, or null. */
    String str(String key) {
        List<String> list = values.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** The first value trimmed, "" when absent. */
    String text(String key) {
        String v = str(key);
        return v == null ? "" : v.trim();
    }

    String required(String key) {
        String v = text(key);
        return present(key, v.isEmpty() ? null : v);
    }

    Integer intOrNull(String key) {
        return numberOrNull(key, Integer::valueOf, "整数");
    }

    int requiredInt(String key) {
        return present(key, intOrNull(key));
    }

    int intOr(String key, int fallback) {
        Integer v = intOrNull(key);
        return v == null ? fallback : v;
    }

    Long longOrNull(String key) {
        return numberOrNull(key, Long::valueOf, "整数");
    }

    long requiredLong(String key) {
        return present(key, longOrNull(key));
    }

    BigDecimal decimalOrNull(String key) {
        return numberOrNull(key, BigDecimal::new, "数字");
    }

    /** The value parsed, null when absent; a value that does not parse is refused as not a {@code kind}. */
    private <T> T numberOrNull(String key, Function<String, T> parse, String kind) {
        String v = text(key);
        if (v.isEmpty()) {
            return null;
        }
        try {
            return parse.apply(v);
        } catch (NumberFormatException e) {
            throw new Fail("参数 " + key + " 不是" + kind + "：" + v);
        }
    }

    /** The value of a required key; refused as missing when null. */
    private static <T> T present(String key, T v) {
        if (v == null) {
            throw new Fail("缺少参数 " + key);
        }
        return v;
    }

    boolean bool(String key) {
        return "true".equalsIgnoreCase(text(key)) || "1".equals(text(key));
    }

    /** All values of the key: repeated keys, k[]=, and comma-separated values alike; blanks dropped. */
    List<String> list(String key) {
        List<String> raw = values.get(key);
        if (raw == null) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>();
        for (String v : raw) {
            String s = v.trim();
            if (s.startsWith("[") && s.endsWith("]")) {
                s = s.substring(1, s.length() - 1);
            }
            for (String part : s.split(",")) {
                String p = part.trim();
                if (p.startsWith("\"") && p.endsWith("\"") && p.length() >= 2) {
                    p = p.substring(1, p.length() - 1);
                }
                if (!p.isEmpty()) {
                    out.add(p);
                }
            }
        }
        return out;
    }

    Set<String> set(String key) {
        return new LinkedHashSet<>(list(key));
    }

    Set<Long> longSet(String key) {
        Set<Long> out = new LinkedHashSet<>();
        for (String s : list(key)) {
            try {
                out.add(Long.valueOf(s));
            } catch (NumberFormatException e) {
                throw new Fail("参数 " + key + " 含有非法id：" + s);
            }
        }
        return out;
    }

    JSONObject jsonObject(String key) {
        return json(key, JSON::parseObject, "不是JSON对象", "不是合法的JSON");
    }

    JSONArray jsonArray(String key) {
        return json(key, JSON::parseArray, "不是JSON数组", "不是合法的JSON数组");
    }

    /**
     * The required value parsed as JSON; refused with {@code empty} when it parses to nothing, with {@code invalid}
     * when it does not parse.
     */
    private <T> T json(String key, Function<String, T> parse, String empty, String invalid) {
        String v = required(key);
        try {
            T parsed = parse.apply(v);
            if (parsed == null) {
                throw new Fail("参数 " + key + " " + empty);
            }
            return parsed;
        } catch (RuntimeException e) {
            if (e instanceof Fail) {
                throw e;
            }
            throw new Fail("参数 " + key + " " + invalid);
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

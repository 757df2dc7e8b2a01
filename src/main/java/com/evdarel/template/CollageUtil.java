package com.evdarel.template;

public class CollageUtil {
    /**
     * The cell count that a template's name carries as its second part: "c_2_1" has 2; 0 when
     * the name has none.
     */
    public static int parseCount(String name) {
        String[] parts = name == null ? new String[0] : name.split("_");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

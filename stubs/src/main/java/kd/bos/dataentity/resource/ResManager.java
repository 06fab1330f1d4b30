// Stands in for the receipt host framework: its resource manager, which here returns the text as is.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}

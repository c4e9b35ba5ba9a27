package f;

/**
 * Stand-in for an obfuscated helper of the Actions iBluz OTA SDK (no registry serves the SDK).
 * UpdatePartConfig calls b(name) to get the type of a part file: its suffix after the last dot,
 * or the whole name when it has no dot.
 */
public class c_2 {

    public static String b(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1) : name;
    }
}

// Stand-in for Minecraft's TypedActionResult (intermediary class_1271), not the real API.
package net.minecraft;

public final class class_1271<T> {
    private final boolean pass;
    private final T value;

    private class_1271(boolean pass, T value) {
        this.pass = pass;
        this.value = value;
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(true, value);
    }

    public static <T> class_1271<T> method_22427(T value) {
        return new class_1271<>(false, value);
    }

    /** True when the use was passed on to the next handler. */
    public boolean isPass() {
        return pass;
    }
}

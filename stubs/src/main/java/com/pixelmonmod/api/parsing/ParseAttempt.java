// Stand-in for Pixelmon's ParseAttempt: a parsed value or the error that stopped the parse.
package com.pixelmonmod.api.parsing;

public final class ParseAttempt<T> {
    private final T value;
    private final String error;

    private ParseAttempt(T value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <T> ParseAttempt<T> success(T value) { return new ParseAttempt<>(value, null); }

    public static <T> ParseAttempt<T> error(String error) { return new ParseAttempt<>(null, error); }

    public boolean wasSuccess() { return error == null; }

    public T get() { return value; }

    public String getError() { return error; }
}

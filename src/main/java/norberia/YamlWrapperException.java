package norberia;

import a6.b_2;

import com.fasterxml.jackson.core.k;

@Deprecated
public class YamlWrapperException extends YamlReadException {
    /**
     * The same object is passed to the superclass as the problem, and is also kept here under its
     * own type.
     */
    protected final b_2 source;

    protected YamlWrapperException(k p, b_2 source) {
        super(p, source);
        this.source = source;
    }

    public static YamlWrapperException create(k p, b_2 cause) {
        return new YamlWrapperException(p, cause);
    }
}

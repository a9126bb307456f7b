package norberia;

import org.yaml.snakeyaml.error.MarkedYAMLException;

import com.fasterxml.jackson.core.JsonParser;

@Deprecated
public class YamlWrapperException extends YamlReadException {
    /**
     * The same object is passed to the superclass as the problem, and is also kept here under its
     * own type.
     */
    protected final MarkedYAMLException source;

    protected YamlWrapperException(JsonParser p, MarkedYAMLException source) {
        super(p, source);
        this.source = source;
    }

    public static YamlWrapperException create(JsonParser p, MarkedYAMLException cause) {
        return new YamlWrapperException(p, cause);
    }
}

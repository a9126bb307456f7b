package norberia;

import org.yaml.snakeyaml.error.YAMLException;

import com.fasterxml.jackson.core.JsonParser;

@Deprecated
public class YamlReadException extends com.fasterxml.jackson.dataformat.yaml.JacksonYAMLParseException {

    /**
     * The problem's message becomes this exception's message, and the problem itself is kept as
     * its cause.
     */
    public YamlReadException(JsonParser p, YAMLException problem) {
        super(p, problem.getMessage(), problem);
    }
}

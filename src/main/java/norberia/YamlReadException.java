package norberia;

import a6.c_2;

import com.fasterxml.jackson.core.k;

@Deprecated
public class YamlReadException extends com.fasterxml.jackson.dataformat.yaml.a_2 {

    /**
     * The problem's message becomes this exception's message, and the problem itself is kept as
     * its cause.
     */
    public YamlReadException(k p, c_2 problem) {
        super(p, problem.getMessage(), problem);
    }
}

// Stand-in for a step chain of the maker's image-converter library, which is not served by any
// registry: the arguments of ImageMagick's convert that the steps stand for, in order.
package se.brandairport.imageconverter.operation;

import java.util.ArrayList;
import java.util.List;

public class Operation {

    private final List<String> arguments = new ArrayList<>();

    Operation(String... arguments) {
        this.arguments.addAll(List.of(arguments));
    }

    /** Appends the steps of the other chain after these ones. */
    public Operation add(Operation next) {
        arguments.addAll(next.arguments);
        return this;
    }

    public List<String> getArguments() {
        return arguments;
    }
}

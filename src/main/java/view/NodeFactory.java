/*
 * Declares one factory method that builds another NodeFactory from two value holders, a list and a
 * configuration.
 */
package view;

import values.ValueHolder;
import config.Config;
import model.Declaration;

import java.util.ArrayList;

public interface NodeFactory extends Declaration {
    NodeFactory create (ValueHolder valueHolder, ArrayList arrayList, ValueHolder valueHolder2, Config config);
}

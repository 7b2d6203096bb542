/*
 * A marker interface that makes a view element a TypeDeclaration and adds no members of its own.
 */
package view;

import model.TypeDeclaration;

public interface Element extends TypeDeclaration {
}
